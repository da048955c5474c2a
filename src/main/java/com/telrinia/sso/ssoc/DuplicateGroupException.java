package com.telrinia.sso.ssoc;

/**
 * Exception thrown to indicate a attempt was made to create a group was existing group name.
 */
public class DuplicateGroupException extends SSOException
{
    /**
     * Mirrors the SSOException constructors, so callers catching SSOException also catch this.
     */
    public DuplicateGroupException()
    {
        super();
    }

    public DuplicateGroupException(String s)
    {
        super(s);
    }

    public DuplicateGroupException(String s, Throwable aThrowable)
    {
        super(s, aThrowable);
    }

    public DuplicateGroupException(Throwable aThrowable)
    {
        super(aThrowable);
    }
}
