package com.synoza.dogness.c;

/**
 * Decoder interface. A Decoder is able to decode an object using an appropriate decoding scheme as defined by each implementing class.
 *
 */

public abstract interface Decoder {

	
	/**
	 * Decodes an 'encoded' object.
	 * @param source Object to decode
	 * @return Object a 'decoded' object
	 * @throws DecodeException a decoder exception to be thrown
	 */
	public abstract Object decode(Object source) throws DecodeException;

}
