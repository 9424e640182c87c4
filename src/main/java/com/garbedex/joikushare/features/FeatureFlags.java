package com.garbedex.joikushare.features;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The licence state of this process: status 0 is the free edition, 0xFFFF the paid one. Its bits
 * enable the features (1 photos, 2 music, 4 videos, 8 files, 16 web apps). One instance per
 * process, changed in place, since the providers keep it from their constructors.
 */
public class FeatureFlags {

  public static final int PRO = 0xFFFF;

  /**
   * Created when the class loads, so getInstance never returns null.
   */
  private static final FeatureFlags instance = new FeatureFlags();

  /**
   * The free edition until setStatus is called.
   */
  private int status = 0;

  private FeatureFlags() {
  }

  public static FeatureFlags getInstance() {
    return instance;
  }

  public synchronized int getStatus() {
    return status;
  }

  public synchronized void setStatus(int status) {
    this.status = status;
  }

  /** The name the UI gives to setStatus. */
  public void setLevel(int level) {
    setStatus(level);
  }

  public int getFeatureMask() {
    return getStatus();
  }

  public boolean isEnabled(int bit) {
    // Every bit asked for must be set: isEnabled(6) needs both music and videos. A bit of 0 is
    // always enabled.
    return (getFeatureMask() & bit) == bit;
  }

  public boolean isFeatureEnabled(int bit) {
    return isEnabled(bit);
  }

  /** The digest that goes with a status from the UI to the service, bound to the service's PIN. */
  public static String createChecksum(String pin, int status) {
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      // The status is written in decimal, so the paid edition's text ends in ":65535".
      byte[] digest = md.digest(("com.garbedex.joikushare:" + pin + ":" + status).getBytes("UTF-8"));
      StringBuilder hex = new StringBuilder();
      for (byte b : digest) {
        hex.append(String.format("%02x", b & 0xff));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    } catch (java.io.UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  public static boolean isChecksumValid(String checksum, String pin, int status) {
    if (checksum == null) {
      return false;
    }
    // A null checksum fails; otherwise the whole digest is compared.
    return MessageDigest.isEqual(checksum.getBytes(), createChecksum(pin, status).getBytes());
  }
}
