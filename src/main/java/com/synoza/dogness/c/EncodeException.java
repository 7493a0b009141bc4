package com.synoza.dogness.c;

/**
 * A general purpose encoding exception that can be thrown if any error occurs.
 *
 */
public class EncodeException extends Exception {
   
    /**
     * Fixed so that the serialized form does not change when the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new exception instance
     */
    public EncodeException() {
    }

    /**
     * Creates a new exception with an exception message
     * @param pMessage the exception message
     */
    public EncodeException(String pMessage) {
        super(pMessage);
    }

	
	/**
     * Creates a new exception instance with a nested exception
	 * @param pMessage An exception message
	 * @param pCause A Throwable
	 */
	public EncodeException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}
	
	/**
	 * Creates a new exception instance with a nested exception
	 * @param pCause a Throwable 
	 */
	public EncodeException(Throwable pCause) {
		super(pCause);
	}

}
