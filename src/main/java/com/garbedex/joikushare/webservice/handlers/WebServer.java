package com.garbedex.joikushare.webservice.handlers;

import android.content.Context;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import b.b.a.b.af;
import b.b.a.e.ae;
import b.b.a.e.ap;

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
public class WebServer extends ap implements NotificationListener {
  private SessionManager cordovaBridge = null;
  private WebAppCatalog fileServer = null;
  private ServiceBuilder servicesRegistry = null;
  private AuthManager authService = null;
  private ProviderRegistry fileStore = null;
  private b.b.a.e.a.l handlers = null;
  private ServerSettings settings = null;
  private ServiceAdvertiser zeroconf = null;
  private Context context = null;
  private ArrayList messengers = null;

  public WebServer(Context context, ArrayList clients) {
    super();
    this.context = context;
    messengers = clients;

    handlers = new b.b.a.e.a.l();
    settings = new ServerSettings(this.context);
    settings.load();
    cordovaBridge = new SessionManager(this.context, settings);
    fileServer = new WebAppCatalog(this.context);
    servicesRegistry = new ServiceBuilder();
    authService = new AuthManager(settings, handlers);
    fileStore = new ProviderRegistry(this.context);
    zeroconf = new ServiceAdvertiser();

  }

  private void registerMimeTypes(af res) {
    res.a("flv",
        "video/x-flv");
    res.a("webm",
        "video/webm");
    res.a("mkv",
        "video/x-matroska");
    res.a("mka",
        "audio/x-matroska");
    res.a("ogx",
        "application/ogg");
    res.a("ogv",
        "video/ogg");
    res.a("oga",
        "audio/ogg");
    res.a("ogg",
        "audio/ogg");
    res.a("f4v",
        "video/mp4");
    res.a("f4p",
        "video/mp4");
    res.a("f4a",
        "video/mp4");
    res.a("f4b",
        "video/mp4");
    res.a("mp4",
        "video/mp4");
    res.a("mpa",
        "video/mpeg");
    res.a("mpe",
        "video/mpeg");
    res.a("mpeg",
        "video/mpeg");
    res.a("mpg",
        "video/mpeg");
    res.a("mpv2",
        "video/mpeg");
    res.a("mov",
        "video/quicktime");
    res.a("qt",
        "video/quicktime");
    res.a("avi",
        "video/x-msvideo");
    res.a("asf",
        "video/x-ms-asf");
    res.a("asx",
        "video/x-ms-asf");
    res.a("wma",
        "audio/x-ms-wma");
    res.a("wax",
        "audio/x-ms-wax");
    res.a("wmv",
        "audio/x-ms-wmv");
    res.a("wvx",
        "video/x-ms-wvx");
    res.a("wm",
        "video/x-ms-wm");
    res.a("wmx",
        "video/x-ms-wmx");
    res.a("wmz",
        "application/x-ms-wmz");
    res.a("wmd",
        "application/x-ms-wmd");
  }

  /**
   * Stops the server and releases its resources.
   */
  public void stop() {
    cordovaBridge.closeAll();
    try {
      O();
    } catch (Exception ex) {
    }
    zeroconf.stop();
    fileServer.release();
    fileStore.releaseAll();
  }

  /**
   * Reloads the server settings.
   */
  public void refreshSettings() {
    settings.load();
  }

  /**
   * Begins the server startup routine.
   */
  public void startServer() {
    // base folder lookup
    String basePath = "." + context.getFilesDir().getAbsolutePath()
        + "/.JoikuShare/www/";
    // root file handler/redirector
    b.b.a.e.a.c defaultHandler = new b.b.a.e.a.c();
    defaultHandler
        .e("/"); //$NON-NLS-1$
    defaultHandler.a(Thread
        .currentThread()
        .getContextClassLoader());
    defaultHandler.a((ae) new IndexRedirectFilter());

    // servlet handler(s)
    b.b.a.f.j servletHandler = new b.b.a.f.j(1);
    servletHandler.f(basePath);
    // register mime types
    af mimeTypes = servletHandler.r();
    registerMimeTypes(mimeTypes);
    servletHandler.a(mimeTypes);

    // create temp dir for multipart uploads
    String tempDirPath = Environment.getExternalStorageDirectory().toString()
        + "/" + ".JoikuShare" + "/" + "files" + "/" + "temp";

    File tempDirectory = new File(tempDirPath);
    if (!tempDirectory.exists()) {
      tempDirectory.mkdirs();
    }
    servletHandler.c().a("javax.servlet.context.tempdir",
        tempDirectory);

    b.b.a.f.p filesHandler = new b.b.a.f.p(
        new b.b.a.f.a_2()); //$NON-NLS-1$
    filesHandler
        .a("acceptRanges",
            "true"); //$NON-NLS-1$
    filesHandler
        .a("resourceBase",
            basePath); //$NON-NLS-1$
    filesHandler
        .a("etags",
            "true"); //$NON-NLS-1$
    filesHandler
        .a("dirAllowed",
            "false"); //$NON-NLS-1$
    servletHandler.a(filesHandler, "/");

    /*
     * auth handler
     */
    b.b.a.f.p ticketHandler = new b.b.a.f.p(
        new TicketHandler(authService));
    servletHandler.a(ticketHandler,
        "/auth/ticket");
    b.b.a.f.p authHandler = new b.b.a.f.p(
        new AuthHandler(authService));
    servletHandler.a(authHandler,
        "/auth/login");
    // log out
    b.b.a.f.p logoutHandler = new b.b.a.f.p(
        new LogoutHandler(authService));
    servletHandler.a(logoutHandler,
        "/auth/logout");
    /*
     * Cordova Lib handler(s)
     */
    // Cordova JS client actions
    b.b.a.f.p serviceCallHandler = new b.b.a.f.p(
        new ServiceCallHandler(cordovaBridge));
    servletHandler.a(serviceCallHandler,
        "/cordovalib/action");
    // Cordova JS client callbacks
    b.b.a.f.p evalPollHandler = new b.b.a.f.p(
        new EvalPollHandler(cordovaBridge));
    servletHandler.a(evalPollHandler,
        "/cordovalib/callback");
    // websocket channel
    b.b.a.f.p evalWebSocket = new b.b.a.f.p(
        new EvalStreamHandler(cordovaBridge));
    servletHandler.a(evalWebSocket,
        "/cordovalib/websocket");
    /*
     * webapp list config handler
     */
    // query web app list
    b.b.a.f.p webAppsHandler = new b.b.a.f.p(
        new WebAppListHandler(fileServer));
    servletHandler.a(webAppsHandler,
        "/webapps/listall");

    /*
     * service registry handler(s)
     */
    // query registered service modules
    b.b.a.f.p collectionHandler = new b.b.a.f.p(
        new CollectionHandler(servicesRegistry));
    servletHandler.a(collectionHandler,
        "/services/functions");
    // devices query (not implemented)
    b.b.a.f.p unimplementedHandler = new b.b.a.f.p(
        new NotImplementedHandler());
    servletHandler.a(unimplementedHandler,
        "/services/devices");

    /*
     * public file store (anonymous/guest access) handler(s)
     */
    // returns the latest files in public collection
    b.b.a.f.p publicCollectionHandler = new b.b.a.f.p(
        new PublicCollectionHandler(fileStore));
    servletHandler.a(publicCollectionHandler,
        "/public/collection");
    // returns specified file from public collection
    b.b.a.f.p publicFileHandler = new b.b.a.f.p(
        new PublicFileHandler(fileStore));
    servletHandler.a(publicFileHandler,
        "/public/files/*");
    // returns thumbnails of public files
    b.b.a.f.p publicThumbnailHandler = new b.b.a.f.p(
        new CacheHandler(fileStore));
    servletHandler.a(publicThumbnailHandler,
        "/public/thumbnails/*");
    // deletes a file in public collection
    b.b.a.f.p publicDeleteHandler = new b.b.a.f.p(
        new PublicDeleteHandler(fileStore));
    servletHandler.a(publicDeleteHandler,
        "/public/delete/*");
    // user info
    b.b.a.f.p userInfoHandler = new b.b.a.f.p(
        new UserInfoHandler(settings));
    servletHandler.a(userInfoHandler,
        "/public/userinfo");
    // settings update
    b.b.a.f.p pubUpdateHandler = new b.b.a.f.p(
        new SettingsHandler2(settings, this));
    servletHandler.a(pubUpdateHandler,
        "/public/update");

    /*
     * private file store handler(s)
     */
    // data_sources metadata (JSON/XML)
    b.b.a.f.p sourcesHandler = new b.b.a.f.p(
        new DataSourcesHandler(fileStore));
    servletHandler.a(sourcesHandler,
        "/filesys/sources");
    // files and directory listings
    b.b.a.f.p fileContentsHandler = new b.b.a.f.p(new FileHandler(
        fileStore, authService));
    servletHandler.a(fileContentsHandler,
        "/filesys/files/*");
    // return thumbnail handler
    b.b.a.f.p thumbnailHandler = new b.b.a.f.p(
        new FileThumbnailHandler(fileStore));
    servletHandler.a(thumbnailHandler,
        "/filesys/thumbnails/*");
    // uploads files or creates a folder
    b.b.a.f.p uploadHandler = new b.b.a.f.p(
        new FileUploadHandler(fileStore));
    servletHandler.a(uploadHandler,
        "/filesys/upload/*");
    // deletes an item
    b.b.a.f.p actionHandler = new b.b.a.f.p(
        new ItemActionHandler(fileStore));
    servletHandler.a(actionHandler,
        "/filesys/delete/*");
    b.b.a.f.p itemHandler = new b.b.a.f.p(
        new ItemHandler(fileStore));
    servletHandler.a(itemHandler,
        "/filesys/metadata/*");
    b.b.a.f.p metaUpdateHandler = new b.b.a.f.p(
        new MetadataUpdateHandler(fileStore));
    servletHandler.a(metaUpdateHandler,
        "/filesys/updatemeta/*");
    b.b.a.f.p searchHandler = new b.b.a.f.p(
        new SearchHandler(fileStore));
    servletHandler.a(searchHandler,
        "/filesys/search/*");
    b.b.a.f.b_2 uploadFilter = new b.b.a.f.b_2(
        new b.b.a.g.a_2());
    uploadFilter
        .a("deleteFiles",
            "true");
    uploadFilter
        .a("maxFormKeys",
            "100");
    servletHandler.a(uploadFilter,
        "/filesys/upload/*", EnumSet.of(a.b.d.REQUEST));

    /*
     * Hook it all up
     */
    b.b.a.e.a.f handlerList = new b.b.a.e.a.f();
    handlerList
        .a(new ae[] {
            handlers,
            defaultHandler,
            servletHandler,
            new b.b.a.e.a.g()
        });

    a((ae) handlerList);

  }

  @Override
  public void notifyClients() {
    for (int i = messengers.size() - 1; i >= 0; i--) {
      try {
        Messenger messenger = (Messenger) messengers.get(i);
        messenger.send(Message.obtain(null,
            300));
      } catch (RemoteException re) {
      }
    }
  }

  public AuthService getAuthService() {
    return authService;
  }

  public void registerZeroconf() {
    if (!settings.getPreferences().getBoolean(
        "settings_webserver_zeroconf_pref", true)) {
      return;
    }
    Object[] bindings = j();
    for (Iterator i = Arrays.asList(bindings).iterator(); i.hasNext();) {
      b.b.a.e.z address = (b.b.a.e.z) i.next();
      String addr = address.e();
      if (!"127.0.0.1".equals(addr)) { //$NON-NLS-1$
        zeroconf
            .start2(
                addr,
                settings.getAdminName(),
                address.h(),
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
    super.finalize();
    cordovaBridge = null;
    fileServer = null;
    servicesRegistry = null;
    fileStore = null;
    settings = null;
    zeroconf = null;
    messengers = null;

  }

}
