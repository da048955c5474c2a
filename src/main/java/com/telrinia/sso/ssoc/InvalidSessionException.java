package com.telrinia.sso.ssoc;

/**
 * An InvalidSessionException is thrown when a client session is not valid
 */
public class InvalidSessionException extends Exception
{
    /**
     * Thrown by BaseAction.exec when no session can be found. It is not an SSOException, so
     * handlers catching only that miss it.
     */
    public InvalidSessionException()
    {
        super();
    }

    public InvalidSessionException(String s)
    {
        super(s);
    }

    public InvalidSessionException(String s, Throwable aThrowable)
    {
        super(s, aThrowable);
    }

    public InvalidSessionException(Throwable aThrowable)
    {
        super(aThrowable);
    }
}
