/*
 * Builds and configures the embedded HTTP server. The constructor creates the settings, session
 * bridge, app catalog, service registry, auth manager, provider registry and discovery advertiser,
 * and startServer wires them into a handler tree. That tree is a HandlerList that offers each
 * request to the auth handler collection, then the root redirect, then a session-enabled servlet
 * context holding every endpoint plus a static-file fallback, and last a default handler.
 * startServer only installs handlers; starting, advertising through registerZeroconf and shutdown
 * are separate calls. notifyClients pushes a message to the caller's messenger list and drops each
 * messenger whose send fails.
 */
package com.garbedex.joikushare.webservice.handlers;

import android.content.Context;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.eclipse.jetty.http.MimeTypes;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;

import com.garbedex.joikushare.auth.AuthManager;
import com.garbedex.joikushare.auth.AuthService;
import com.garbedex.joikushare.core.ProviderRegistry;
import com.garbedex.joikushare.webservice.catalog.WebAppCatalog;
import com.garbedex.joikushare.webservice.session.SessionManager;
import com.garbedex.joikushare.webservice.collection.ServiceBuilder;
import com.garbedex.joikushare.webservice.discovery.ServiceAdvertiser;

/**
 * JoikuShare web server runtime.
 * 
 */
@SuppressWarnings("deprecation")
public class WebServer extends Server implements NotificationListener {
  /**
   * Shared by the three cordovalib servlets; shutdown calls closeAll on it before anything else.
   */
  private SessionManager cordovaBridge = null;
  private WebAppCatalog webAppCatalog = null;
  private ServiceBuilder servicesRegistry = null;
  private AuthManager authService = null;
  private ProviderRegistry fileStore = null;
  /**
   * Passed to the AuthManager before any handler is added here, and placed first in the
   * HandlerList, so whatever the auth manager puts in it sees each request before the other
   * handlers.
   */
  private org.eclipse.jetty.server.handler.HandlerCollection handlers = null;
  private ServerSettings settings = null;
  private ServiceAdvertiser zeroconf = null;
  private Context context = null;
  /**
   * The caller's own list is kept, not a copy, so removals in notifyClients change the caller's
   * list as well.
   */
  private ArrayList messengers = null;

  /**
   * Order matters: settings are loaded before SessionManager and AuthManager receive them. Nothing
   * is started here.
   */
  public WebServer(Context context, ArrayList clients) {
    super();
    this.context = context;
    messengers = clients;

    handlers = new org.eclipse.jetty.server.handler.HandlerCollection();
    settings = new ServerSettings(this.context);
    settings.load();
    cordovaBridge = new SessionManager(this.context, settings);
    webAppCatalog = new WebAppCatalog(this.context);
    servicesRegistry = new ServiceBuilder();
    authService = new AuthManager(settings, handlers);
    fileStore = new ProviderRegistry(this.context);
    zeroconf = new ServiceAdvertiser();

  }

  /**
   * Adds entries that map file extensions to types in the servlet context's table, so "mkv"
   * resolves to "video/x-matroska". f4v, f4p, f4a and f4b all map to "video/mp4".
   */
  private void registerMimeTypes(MimeTypes res) {
    res.addMimeMapping("flv",
        "video/x-flv");
    res.addMimeMapping("webm",
        "video/webm");
    res.addMimeMapping("mkv",
        "video/x-matroska");
    res.addMimeMapping("mka",
        "audio/x-matroska");
    res.addMimeMapping("ogx",
        "application/ogg");
    res.addMimeMapping("ogv",
        "video/ogg");
    res.addMimeMapping("oga",
        "audio/ogg");
    res.addMimeMapping("ogg",
        "audio/ogg");
    res.addMimeMapping("f4v",
        "video/mp4");
    res.addMimeMapping("f4p",
        "video/mp4");
    res.addMimeMapping("f4a",
        "video/mp4");
    res.addMimeMapping("f4b",
        "video/mp4");
    res.addMimeMapping("mp4",
        "video/mp4");
    res.addMimeMapping("mpa",
        "video/mpeg");
    res.addMimeMapping("mpe",
        "video/mpeg");
    res.addMimeMapping("mpeg",
        "video/mpeg");
    res.addMimeMapping("mpg",
        "video/mpeg");
    res.addMimeMapping("mpv2",
        "video/mpeg");
    res.addMimeMapping("mov",
        "video/quicktime");
    res.addMimeMapping("qt",
        "video/quicktime");
    res.addMimeMapping("avi",
        "video/x-msvideo");
    res.addMimeMapping("asf",
        "video/x-ms-asf");
    res.addMimeMapping("asx",
        "video/x-ms-asf");
    res.addMimeMapping("wma",
        "audio/x-ms-wma");
    res.addMimeMapping("wax",
        "audio/x-ms-wax");
    res.addMimeMapping("wmv",
        "video/x-ms-wmv");
    res.addMimeMapping("wvx",
        "video/x-ms-wvx");
    res.addMimeMapping("wm",
        "video/x-ms-wm");
    res.addMimeMapping("wmx",
        "video/x-ms-wmx");
    res.addMimeMapping("wmz",
        "application/x-ms-wmz");
    res.addMimeMapping("wmd",
        "application/x-ms-wmd");
  }

  /**
   * Stops the server and releases its resources.
   */
  public void shutdown() {
    // Shutdown runs in this order: the session bridge, then the server, then discovery, the app
    // catalog and the providers.
    cordovaBridge.closeAll();
    try {
      // Any exception from stop is swallowed so that the releases below still run.
      stop();
    } catch (Exception ex) {
    }
    zeroconf.stop();
    webAppCatalog.release();
    fileStore.releaseAll();
  }

  /**
   * Reloads the server settings.
   */
  public void refreshSettings() {
    // The same settings instance is held by the handlers and managers built earlier, so reloading
    // it needs no rewiring.
    settings.load();
  }

  /**
   * Begins the server startup routine.
   */
  public void startServer() {
    // base folder lookup
    String basePath = context.getFilesDir().getAbsolutePath()
        + "/.JoikuShare/www/";
    // root file handler/redirector
    org.eclipse.jetty.server.handler.ContextHandler defaultHandler = new org.eclipse.jetty.server.handler.ContextHandler();
    // Context path "/" lets IndexRedirectFilter see every request that reaches this handler.
    defaultHandler
        .setContextPath("/"); //$NON-NLS-1$
    defaultHandler.setClassLoader(Thread
        .currentThread()
        .getContextClassLoader());
    defaultHandler.setHandler(new IndexRedirectFilter());

    // servlet handler(s)
    org.eclipse.jetty.servlet.ServletContextHandler servletHandler = new org.eclipse.jetty.servlet.ServletContextHandler(org.eclipse.jetty.servlet.ServletContextHandler.SESSIONS);
    // Static files come from the www folder under the app's private files directory; the static
    // servlet below gets the same base.
    servletHandler.setResourceBase(basePath);
    // register mime types
    MimeTypes mimeTypes = servletHandler.getMimeTypes();
    // The extra mappings are added to the context's own table, which is then set back on the
    // context.
    registerMimeTypes(mimeTypes);
    servletHandler.setMimeTypes(mimeTypes);

    // create temp dir for multipart uploads
    String tempDirPath = Environment.getExternalStorageDirectory().toString()
        + "/" + ".JoikuShare" + "/" + "files" + "/" + "temp";

    // The upload temp folder lives on external storage and is created, with its parent folders,
    // when missing.
    File tempDirectory = new File(tempDirPath);
    if (!tempDirectory.exists()) {
      tempDirectory.mkdirs();
    }
    // MultiPartFilter reads this standard context attribute to decide where upload parts are
    // stored.
    servletHandler.getServletContext().setAttribute("javax.servlet.context.tempdir",
        tempDirectory);

    org.eclipse.jetty.servlet.ServletHolder filesHandler = new org.eclipse.jetty.servlet.ServletHolder(
        new org.eclipse.jetty.servlet.DefaultServlet()); //$NON-NLS-1$
    // Range requests and ETags are turned on, so clients can resume or revalidate static files;
    // directory listings are turned off below.
    filesHandler
        .setInitParameter("acceptRanges",
            "true"); //$NON-NLS-1$
    filesHandler
        .setInitParameter("resourceBase",
            basePath); //$NON-NLS-1$
    filesHandler
        .setInitParameter("etags",
            "true"); //$NON-NLS-1$
    filesHandler
        .setInitParameter("dirAllowed",
            "false"); //$NON-NLS-1$
    // Mapped to "/", the servlet default, so it takes any path that no more specific mapping below
    // matches.
    servletHandler.addServlet(filesHandler, "/");

    /*
     * auth handler
     */
    org.eclipse.jetty.servlet.ServletHolder ticketHandler = new org.eclipse.jetty.servlet.ServletHolder(
        new TicketHandler(authService));
    // All three auth endpoints share the single AuthManager built in the constructor.
    servletHandler.addServlet(ticketHandler,
        "/auth/ticket");
    org.eclipse.jetty.servlet.ServletHolder authHandler = new org.eclipse.jetty.servlet.ServletHolder(
        new AuthHandler(authService));
    servletHandler.addServlet(authHandler,
        "/auth/login");
    // log out
    org.eclipse.jetty.servlet.ServletHolder logoutHandler = new org.eclipse.jetty.servlet.ServletHolder(
        new LogoutHandler(authService));
    servletHandler.addServlet(logoutHandler,
        "/auth/logout");
    /*
     * Cordova Lib handler(s)
     */
    // Cordova JS client actions
    org.eclipse.jetty.servlet.ServletHolder serviceCallHandler = new org.eclipse.jetty.servlet.ServletHolder(
        new ServiceCallHandler(cordovaBridge));
    // The action, callback and websocket endpoints all share one SessionManager.
    servletHandler.addServlet(serviceCallHandler,
        "/cordovalib/action");
    // Cordova JS client callbacks
    org.eclipse.jetty.servlet.ServletHolder evalPollHandler = new org.eclipse.jetty.servlet.ServletHolder(
        new EvalPollHandler(cordovaBridge));
    servletHandler.addServlet(evalPollHandler,
        "/cordovalib/callback");
    // websocket channel
    org.eclipse.jetty.servlet.ServletHolder evalWebSocket = new org.eclipse.jetty.servlet.ServletHolder(
        new EvalStreamHandler(cordovaBridge));
    servletHandler.addServlet(evalWebSocket,
        "/cordovalib/websocket");
    /*
     * webapp list config handler
     */
    // query web app list
    org.eclipse.jetty.servlet.ServletHolder webAppsHandler = new org.eclipse.jetty.servlet.ServletHolder(
        new WebAppListHandler(webAppCatalog));
    servletHandler.addServlet(webAppsHandler,
        "/webapps/listall");

    /*
     * service registry handler(s)
     */
    // query registered service modules
    org.eclipse.jetty.servlet.ServletHolder collectionHandler = new org.eclipse.jetty.servlet.ServletHolder(
        new CollectionHandler(servicesRegistry));
    servletHandler.addServlet(collectionHandler,
        "/services/functions");
    // devices query (not implemented)
    org.eclipse.jetty.servlet.ServletHolder unimplementedHandler = new org.eclipse.jetty.servlet.ServletHolder(
        new NotImplementedHandler());
    servletHandler.addServlet(unimplementedHandler,
        "/services/devices");

    /*
     * public file store (anonymous/guest access) handler(s)
     */
    // returns the latest files in public collection
    org.eclipse.jetty.servlet.ServletHolder publicCollectionHandler = new org.eclipse.jetty.servlet.ServletHolder(
        new PublicCollectionHandler(fileStore));
    servletHandler.addServlet(publicCollectionHandler,
        "/public/collection");
    // returns specified file from public collection
    org.eclipse.jetty.servlet.ServletHolder publicFileHandler = new org.eclipse.jetty.servlet.ServletHolder(
        new PublicFileHandler(fileStore));
    servletHandler.addServlet(publicFileHandler,
        "/public/files/*");
    // returns thumbnails of public files
    org.eclipse.jetty.servlet.ServletHolder publicThumbnailHandler = new org.eclipse.jetty.servlet.ServletHolder(
        new PublicThumbnailHandler(fileStore));
    servletHandler.addServlet(publicThumbnailHandler,
        "/public/thumbnails/*");
    // deletes a file in public collection
    org.eclipse.jetty.servlet.ServletHolder publicDeleteHandler = new org.eclipse.jetty.servlet.ServletHolder(
        new PublicDeleteHandler(fileStore));
    // Although it sits in the public group, the delete handler accepts only admin scopes.
    servletHandler.addServlet(publicDeleteHandler,
        "/public/delete/*");
    // user info
    org.eclipse.jetty.servlet.ServletHolder userInfoHandler = new org.eclipse.jetty.servlet.ServletHolder(
        new UserInfoHandler(settings));
    servletHandler.addServlet(userInfoHandler,
        "/public/userinfo");
    // settings update
    org.eclipse.jetty.servlet.ServletHolder pubUpdateHandler = new org.eclipse.jetty.servlet.ServletHolder(
        new UserSettingsHandler(settings, this));
    // Receives the server itself along with the settings.
    servletHandler.addServlet(pubUpdateHandler,
        "/public/update");

    /*
     * private file store handler(s)
     */
    // data_sources metadata (JSON/XML)
    org.eclipse.jetty.servlet.ServletHolder sourcesHandler = new org.eclipse.jetty.servlet.ServletHolder(
        new DataSourcesHandler(fileStore));
    servletHandler.addServlet(sourcesHandler,
        "/filesys/sources");
    // files and directory listings
    org.eclipse.jetty.servlet.ServletHolder fileContentsHandler = new org.eclipse.jetty.servlet.ServletHolder(new FileHandler(
        fileStore, authService));
    // Of the filesys handlers, only the file handler also gets the auth manager.
    servletHandler.addServlet(fileContentsHandler,
        "/filesys/files/*");
    // return thumbnail handler
    org.eclipse.jetty.servlet.ServletHolder thumbnailHandler = new org.eclipse.jetty.servlet.ServletHolder(
        new FileThumbnailHandler(fileStore));
    servletHandler.addServlet(thumbnailHandler,
        "/filesys/thumbnails/*");
    // uploads files or creates a folder
    org.eclipse.jetty.servlet.ServletHolder uploadHandler = new org.eclipse.jetty.servlet.ServletHolder(
        new FileUploadHandler(fileStore));
    servletHandler.addServlet(uploadHandler,
        "/filesys/upload/*");
    // deletes an item
    org.eclipse.jetty.servlet.ServletHolder deleteHandler = new org.eclipse.jetty.servlet.ServletHolder(
        new ItemDeleteHandler(fileStore));
    servletHandler.addServlet(deleteHandler,
        "/filesys/delete/*");
    org.eclipse.jetty.servlet.ServletHolder itemHandler = new org.eclipse.jetty.servlet.ServletHolder(
        new ItemHandler(fileStore));
    servletHandler.addServlet(itemHandler,
        "/filesys/metadata/*");
    org.eclipse.jetty.servlet.ServletHolder metaUpdateHandler = new org.eclipse.jetty.servlet.ServletHolder(
        new MetadataUpdateHandler(fileStore));
    servletHandler.addServlet(metaUpdateHandler,
        "/filesys/updatemeta/*");
    org.eclipse.jetty.servlet.ServletHolder searchHandler = new org.eclipse.jetty.servlet.ServletHolder(
        new SearchHandler(fileStore));
    servletHandler.addServlet(searchHandler,
        "/filesys/search/*");
    org.eclipse.jetty.servlet.FilterHolder uploadFilter = new org.eclipse.jetty.servlet.FilterHolder(
        new org.eclipse.jetty.servlets.MultiPartFilter());
    // The filter runs only on upload URLs and only for direct requests, not forwards or includes.
    // deleteFiles removes stored parts after the request, and maxFormKeys caps form fields at 100.
    uploadFilter
        .setInitParameter("deleteFiles",
            "true");
    uploadFilter
        .setInitParameter("maxFormKeys",
            "100");
    servletHandler.addFilter(uploadFilter,
        "/filesys/upload/*", EnumSet.of(javax.servlet.DispatcherType.REQUEST));

    /*
     * Hook it all up
     */
    org.eclipse.jetty.server.handler.HandlerList handlerList = new org.eclipse.jetty.server.handler.HandlerList();
    // HandlerList passes each request down in this order and stops at the first handler that marks
    // it handled, and the closing DefaultHandler answers anything left. Reordering therefore
    // changes which handler sees a request first.
    handlerList
        .setHandlers(new Handler[] {
            handlers,
            defaultHandler,
            servletHandler,
            new org.eclipse.jetty.server.handler.DefaultHandler()
        });

    // Installs the tree only; the server still has to be started by the caller.
    setHandler(handlerList);

  }

  @Override
  public void notifyClients() {
    // Walks backwards so that removing index i leaves the indexes still to visit unchanged.
    // Example: with three messengers, a failure at index 1 removes it and the loop goes on to
    // index 0.
    for (int i = messengers.size() - 1; i >= 0; i--) {
      try {
        Messenger messenger = (Messenger) messengers.get(i);
        // Each send uses a freshly obtained message with no target handler and what code 300.
        messenger.send(Message.obtain(null,
            300));
      } catch (RemoteException re) {
        messengers.remove(i);
      }
    }
  }

  /**
   * AuthManager is returned through its AuthService type.
   */
  public AuthService getAuthService() {
    return authService;
  }

  public void registerZeroconf() {
    // Advertising is on unless the preference is explicitly set to false.
    if (!settings.getPreferences().getBoolean(
        "settings_webserver_zeroconf_pref", true)) {
      return;
    }
    Object[] bindings = getConnectors();
    for (Iterator i = Arrays.asList(bindings).iterator(); i.hasNext();) {
      org.eclipse.jetty.server.Connector connector = (org.eclipse.jetty.server.Connector) i.next();
      String host = connector.getHost();
      // Skips loopback-bound connectors, advertises only the first other one and then stops; a
      // connector with a null host also passes this test.
      if (!"127.0.0.1".equals(host)) { //$NON-NLS-1$
        // Jetty reports the bound port from getLocalPort only once the connector is open, so this
        // should run after the server has started.
        zeroconf
            .start(
                host,
                settings.getAdminName(),
                connector.getLocalPort(),
                settings.getSslEnabled());
        break;
      }
    }
  }

  public ServerSettings getSettings() {
    return settings;
  }

  @Override
  protected void finalize() throws Throwable {
    // Only drops references; releasing resources is left to shutdown.
    super.finalize();
    cordovaBridge = null;
    webAppCatalog = null;
    servicesRegistry = null;
    fileStore = null;
    settings = null;
    zeroconf = null;
    messengers = null;

  }

}
