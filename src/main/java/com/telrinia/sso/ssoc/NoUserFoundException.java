package com.telrinia.sso.ssoc;

/**
 * Exception thrown to indicate a attempt was made to retrieve a user that does not exist.
 */
public class NoUserFoundException extends SSOException
{
    /**
     * Mirrors the SSOException constructors, so catching SSOException also covers a missing user.
     */
    public NoUserFoundException()
    {
        super();
    }

    public NoUserFoundException(String s)
    {
        super(s);
    }

    public NoUserFoundException(String s, Throwable aThrowable)
    {
        super(s, aThrowable);
    }

    public NoUserFoundException(Throwable aThrowable)
    {
        super(aThrowable);
    }
}
