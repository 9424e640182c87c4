package com.garbedex.joikushare.auth;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;

import org.eclipse.jetty.server.handler.HandlerCollection;

import com.garbedex.joikushare.webservice.handlers.ServerSettings;

/**
 * Challenge and response login. A ticket gives the client a nonce; the client answers with
 * user, cnonce and hash = hex(SHA-256(user + ":" + secret + ":" + nonce + ":" + cnonce)), where
 * the secret is the admin password for the admin name and the service PIN for anyone else. A
 * nonce serves one answer. With IP authentication on, the address a user logged in from keeps
 * that user's scope for requests that carry no session cookie, until it logs out.
 */
public class AuthManager implements AuthService {

  public static final String ALGORITHM = "SHA-256";

  private ServerSettings settings = null;
  private String pin = null;
  private final HashMap<String, String> nonces = new HashMap<String, String>();
  private final HashMap<String, ShareScope> logins = new HashMap<String, ShareScope>();
  private final SecureRandom random = new SecureRandom();

  /**
   * The handler collection is not kept.
   */
  public AuthManager(ServerSettings settings, HandlerCollection handlers) {
    this.settings = settings;
  }

  @Override
  public synchronized String getPin() {
    return pin;
  }

  @Override
  public synchronized void setPin(String pin) {
    this.pin = pin;
  }

  /**
   * Gives a fresh nonce for the client; it replaces any nonce the client had not used yet.
   */
  public synchronized Ticket createTicket(String client, String user, String realm) {
    // 16 random bytes give a 32-character hex nonce.
    byte[] bytes = new byte[16];
    random.nextBytes(bytes);
    String nonce = toHex(bytes);
    // One nonce per client: a second ticket before an answer makes the first nonce invalid.
    nonces.put(client, nonce);
    return new Ticket(ALGORITHM, nonce);
  }

  /**
   * Returns the admin or friends scope for a right answer to the client's nonce, else null.
   */
  public synchronized ShareScope authenticate(String client, String user, String cnonce, String hash) {
    // Removed before any check, so a wrong answer also uses up the nonce and the client must ask
    // for a new ticket.
    String nonce = nonces.remove(client);
    if (nonce == null) {
      return null;
    }
    // Any name other than the admin name is checked against the PIN. A null user throws.
    boolean admin = user.equals(settings.getAdminName());
    String secret = admin ? settings.getAdminPassword() : pin;
    // An unset or empty secret rejects every login of that kind.
    if (secret == null || secret.length() == 0) {
      return null;
    }
    String expected = digest(user + ":" + secret + ":" + nonce + ":" + cnonce);
    // The client's hash is lowercased so uppercase hex matches too, and isEqual compares the whole
    // arrays. A null hash throws.
    if (!MessageDigest.isEqual(expected.getBytes(), hash.toLowerCase().getBytes())) {
      return null;
    }
    String role = admin ? ShareScope.ADMIN : ShareScope.FRIENDS;
    // The role name doubles as the scope id.
    return new ShareScope(role, user, role);
  }

  public synchronized void login(String address, ShareScope scope) {
    logins.put(address, scope);
  }

  /**
   * Removes the address whatever scope is passed.
   */
  public synchronized void logout(String address, ShareScope scope) {
    logins.remove(address);
  }

  /**
   * The scope that logged in from this address, when IP authentication is on; else null.
   */
  public synchronized ShareScope getScope(String address) {
    // Read on every call, so turning IP authentication off takes effect at once, though the stored
    // logins stay.
    if (!settings.getIpAuth().booleanValue()) {
      return null;
    }
    return logins.get(address);
  }

  /**
   * The name of the session cookie, for clients that must add it to links themselves.
   */
  public String getCookie() {
    return org.eclipse.jetty.server.SessionManager.__DefaultSessionCookie;
  }

  private static String digest(String text) {
    try {
      return toHex(MessageDigest.getInstance(ALGORITHM).digest(text.getBytes("UTF-8")));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Two lowercase digits per byte, for example 10 gives "0a", matching the lowercased client hash.
   */
  private static String toHex(byte[] bytes) {
    StringBuilder hex = new StringBuilder();
    for (byte b : bytes) {
      hex.append(String.format("%02x", b & 0xff));
    }
    return hex.toString();
  }
}
