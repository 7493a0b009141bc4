package com.synoza.dogness.c;

/**
 * Binary decoder interface.
 * 
 */
public abstract interface BinaryDecoder extends Decoder {
  /**
   * Decodes an array of bytes into an array of bytes.
   * 
   * @param source
   *            An array of bytes to decode
   * @return byte[] a new array of bytes containing the decoded values
   * @throws DecodeException
   *             when decode failed
   */
  public abstract byte[] decodeBytes(byte[] source) throws DecodeException;

}
