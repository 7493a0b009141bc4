package com.synoza.dogness.c;

/**
 * A general purpose decoding exception that can be thrown if any error occurs.
 * 
 */

public class DecodeException extends Exception {

	/**
	 * Fixed so that the serialized form does not change when the class is recompiled.
	 */
	private static final long serialVersionUID = 1L;


	/**
     * Creates a new exception instance
     */
    public DecodeException() {
    }

	
	/**
     * Creates a new exception instance with an exception message
	 * @param pMessage Exception message
	 */
	public DecodeException(String pMessage) {
		super(pMessage);
	}


	/**
	 * Creates a new exception instance with a nested exception
	 * @param pMessage An exception message
	 * @param pCause A Throwable
	 */
	public DecodeException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}
	
	
	/**
     * Creates a new exception instance with a nested exception
	 * @param pCause A Throwable
	 */
	public DecodeException(Throwable pCause) {
		super(pCause);
	}
}
