package com.garbedex.joikushare.auth;

/**
 * The service's view of the authentication: the PIN that friends log in with.
 */
public interface AuthService {

  /**
   * AuthManager returns null until a PIN is set.
   */
  public String getPin();

  public void setPin(String pin);
}
