/*
 * Holds the server's settings read from the app's shared preferences, plus a language-country
 * locale tag. The constructor loads both. load() may be called again to reread the values, and it
 * replaces the preferences object that getPreferences returns.
 */
package com.garbedex.joikushare.webservice.handlers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class ServerSettings {
  private String adminName = null;
  private String adminPassword = null;
  private String privateDescription = null;
  private String publicDescription = null;
  private String theme = null;
  /**
   * These field defaults are overwritten by load() in the constructor, whose own defaults apply
   * instead; ipAuth, for one, ends as true when the preference is unset.
   */
  private Integer maxWebApps = 5;
  private Boolean ipAuth = false;
  private Boolean sslEnabled = false;
  private String locale = null;
  private Context context = null;
  private SharedPreferences preferences = null;
  
  public ServerSettings(Context context) {
    this.context = context;
    this.load();
    this.loadLocale();
  }
  
  private void loadLocale() {
    // Joins the default locale's language with the country of the resources' configuration, e.g.
    // "en" and "US" give "en-US"; an empty country leaves "en-".
    locale = new StringBuilder(Locale.getDefault().getLanguage()).
        append("-").append(context.getResources().getConfiguration().locale.getCountry()).toString();
  }
  public void load() {
    /* get the application's preferences */
    preferences = context.
        getSharedPreferences("com.garbedex.joikushare_preferences", 
            Context.MODE_MULTI_PROCESS);
  
    adminName          = preferences.getString("settings_admin_name_pref",         "");
    adminPassword      = preferences.getString("settings_admin_password_pref",     "");
    privateDescription = preferences.getString("settings_admin_desc_private_pref", "");
    publicDescription  = preferences.getString("settings_admin_desc_public_pref",  "");
    theme              = preferences.getString("settings_admin_theme_pref","a");
    // The count is stored as a string; a non-numeric value makes parseInt throw
    // NumberFormatException out of load() and the constructor.
    maxWebApps         = Integer.parseInt(
                            preferences.getString("settings_webapps_max_count_pref","5"));
    ipAuth             = preferences.getBoolean("settings_webserver_ipauth_pref", true);
    sslEnabled         = preferences.getBoolean("settings_webserver_ssl_pref", false);
  }
  
  public String getLocale() {
    return locale;
  }
  
  public String getAdminName() {
    return this.adminName;
  }

  public String getAdminPassword() {
    return this.adminPassword;
  }

  public String getPrivateDescription() {
    return this.privateDescription;
  }

  public String getPublicDescription() {
    return this.publicDescription;
  }

  public String getTheme() {
    return this.theme;
  }
  
  public Integer getMaxWebApps() {
    return maxWebApps;
  }

  public Boolean getIpAuth() {
    return ipAuth;
  }

  public Boolean getSslEnabled() {
    return sslEnabled;
  }

  public SharedPreferences getPreferences() {
    return this.preferences;
  }

}
