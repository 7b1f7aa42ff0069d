package com.veltanex.utils.cmutils.exception;

/**
 * Incase of a failure in the utils (JSON, files)
 *
 */
public class UtilsException extends Exception
{
    private static final long serialVersionUID = 1L;


    public UtilsException(Throwable e) {
        super(e);
    }

}
