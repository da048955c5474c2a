/*
 * Base exception for SSO errors; each constructor passes its message and cause unchanged to
 * Exception.
 */
package com.telrinia.sso.ssoc;

/**
 * Base class for all SSO related exceptions
 */
public class SSOException extends Exception
{
    public SSOException()
    {
        super();
    }

    public SSOException(String s)
    {
        super(s);
    }

    public SSOException(String s, Throwable aThrowable)
    {
        super(s, aThrowable);
    }

    public SSOException(Throwable aThrowable)
    {
        super(aThrowable);
    }
}
