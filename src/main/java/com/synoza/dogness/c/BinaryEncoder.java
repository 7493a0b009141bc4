package com.synoza.dogness.c;

/**
 * Binary encoder interface.
 * 
 */
public abstract interface BinaryEncoder extends Encoder {
  /**
   * Encode an array of bytes into an array of bytes.
   * 
   * @param source
   *            An array of bytes to encode
   * @return byte[] a new array of bytes containing the encoded values
   * @throws EncodeException
   */
  public abstract byte[] encodeBytes(byte[] source) throws EncodeException;
}
