package com.garbedex.joikushare.auth;

/**
 * A login challenge: the digest algorithm and the nonce the client hashes its answer with.
 */
public class Ticket {

  private final String algorithm;
  private final String nonce;

  /**
   * The nonce is hex; the algorithm names the digest the client answers with.
   */
  public Ticket(String algorithm, String nonce) {
    this.algorithm = algorithm;
    this.nonce = nonce;
  }

  public String getAlgorithm() {
    return algorithm;
  }

  public String getNonce() {
    return nonce;
  }
}
