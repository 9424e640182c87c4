package com.garbedex.joikushare.auth;

/**
 * The caller's access scope: a role ("public", "friends", "admin" or "private") and, after a login,
 * the user's name, id and HTTP session id. Stored in the HTTP session under "user" and handed to
 * every provider call.
 */
public class ShareScope {

  public static final String PUBLIC = "public";
  public static final String FRIENDS = "friends";
  public static final String ADMIN = "admin";
  public static final String PRIVATE = "private";

  private final String role;
  private String username;
  private String id = "";
  private String sessionId;

  /**
   * Without a login the user name equals the role name and the id is empty.
   */
  public ShareScope(String role) {
    this.role = role;
    this.username = role;
  }

  public ShareScope(String role, String username, String id) {
    this(role);
    this.username = username;
    this.id = id;
  }

  public String getUsername() {
    return username;
  }

  public String getId() {
    return id;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public boolean isAnonymous() {
    return PUBLIC.equals(role);
  }

  /**
   * isPublic and isRestricted both mean the public role.
   */
  public boolean isPublic() {
    return isAnonymous();
  }

  public boolean isRestricted() {
    return isAnonymous();
  }

  /**
   * An unknown role is neither authorized, anonymous nor full access.
   */
  public boolean isAuthorized() {
    return FRIENDS.equals(role) || ADMIN.equals(role) || PRIVATE.equals(role);
  }

  public boolean isFriend() {
    return FRIENDS.equals(role);
  }

  public boolean isIndexed() {
    return isFriend();
  }

  public boolean isAdmin() {
    return ADMIN.equals(role);
  }

  public boolean isPrivate() {
    return PRIVATE.equals(role);
  }

  /**
   * Admin and private share full access; writing and full scans follow it.
   */
  public boolean hasFullAccess() {
    return isAdmin() || isPrivate();
  }

  public boolean canWrite() {
    return hasFullAccess();
  }

  public boolean isFullScan() {
    return hasFullAccess();
  }
}
