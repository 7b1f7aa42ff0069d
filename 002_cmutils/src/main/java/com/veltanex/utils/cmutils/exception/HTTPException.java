package com.veltanex.utils.cmutils.exception;

/**
 * Incase of HTTP call failure
 *
 */
public class HTTPException extends Exception
{
    private static final long serialVersionUID = 1L;
    
    
    /**
     * Keeps only the cause; getMessage() then returns the cause's toString(), or null.
     */
    public HTTPException(Throwable e) {
        super(e);
    }

}
