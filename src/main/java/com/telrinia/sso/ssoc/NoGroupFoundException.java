package com.telrinia.sso.ssoc;

/**
 * Exception thrown to indicate a attempt was made to retrieve a group that does not exist.
 */
public class NoGroupFoundException extends SSOException
{
    /**
     * Mirrors the SSOException constructors, so catching SSOException also covers a missing group.
     */
    public NoGroupFoundException()
    {
        super();
    }

    public NoGroupFoundException(String s)
    {
        super(s);
    }

    public NoGroupFoundException(String s, Throwable aThrowable)
    {
        super(s, aThrowable);
    }

    public NoGroupFoundException(Throwable aThrowable)
    {
        super(aThrowable);
    }
}
