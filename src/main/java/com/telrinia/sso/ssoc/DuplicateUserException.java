package com.telrinia.sso.ssoc;

/**
 * Exception thrown to indicate a attempt was made to create a user was existing username.
 */
public class DuplicateUserException extends SSOException
{


    /**
     * Mirrors the SSOException constructors, so callers catching SSOException also catch this.
     */
    public DuplicateUserException()
    {
        super();
    }

    public DuplicateUserException(String s)
    {
        super(s);
    }

    public DuplicateUserException(String s, Throwable aThrowable)
    {
        super(s, aThrowable);
    }

    public DuplicateUserException(Throwable aThrowable)
    {
        super(aThrowable);
    }
}
