package com.synoza.dogness.c;

/**
 * Encoder interface.
 * 
 */
public abstract interface Encoder {

  /**
   * Encodes an object.
   * 
   * @param source
   *            Object to encode
   * @return Object encoded with the current scheme
   * @throws EncodeException
   *             an encoder exception to be thrown
   */
  public abstract Object encode(Object source) throws EncodeException;
}
