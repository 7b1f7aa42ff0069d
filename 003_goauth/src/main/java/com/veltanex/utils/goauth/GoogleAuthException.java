package com.veltanex.utils.goauth;

/**
 * An Exception Class For Google Auth Services.
 * 
 */
public class GoogleAuthException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * The only constructor, so the original failure is always kept as the cause.
	 */
	public GoogleAuthException(Throwable e)
	{
		super(e);
	}
	
}
