/*
 * Base for request handlers that must run only for an authenticated user. exec reads the sid
 * cookie and checks it against the session cache. If that fails, it logs in again from the
 * encrypted cr credentials cookie, and on success writes fresh sid and cr cookies before calling
 * the subclass's run. authenticate logs in from a username and password and sets the same two
 * cookies. logout blanks both cookies and removes the cached session. A session found by either
 * path is kept in authSession for later calls on the same instance.
 */
package com.telrinia.sso.ssoc;

import javax.naming.AuthenticationException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class BaseAction 
{   
    /**
     * Cookie names: cr carries the encrypted username and password, and sid carries the session
     * id.
     */
    private static final String CRED="cr";
    private static final String SESSIONID="sid";
    private static final String NULL_CREDENTIALS="";
    private static final String NULL_SESSION_ID="";
    /**
     * Set by exec or authenticate. Once it is non-null, exec reuses it without reading cookies or
     * consulting the cache.
     */
    private Session                 authSession = null;

    protected abstract void run(HttpServletRequest req, HttpServletResponse response) throws Exception;
    
     /**
     * <code>exec</code> authenticates the request from the session cookie or,
     * failing that, from the credentials cookie, and then gives the concrete
     * subclass a chance to perform its function via <code>run</code>.
     *
     * @param request a HttpServletRequest
     * @param response a HttpServletResponse
     * @exception Exception if an error occurs
     */
    public void exec(HttpServletRequest request, HttpServletResponse response)  throws Exception 
	{
        SSOClient sc = new SSOClient();
        Session s  =  authSession;
        if (s == null)
        {
            String sessionId = getSessionId(request);
            // Without an sid cookie no login is attempted, even when a cr cookie is present, so
            // exec ends in InvalidSessionException.
            if (sessionId != null)
            {
                s = sc.authenticate(sessionId);
                
                // If cant authenticate from sessionId, try to authenticate from credentials
                Credentials cr = getCredentials(request);
                // The stale sid is passed on, so through SSOCFactory.createSession the new session
                // keeps the id the browser already holds.
                if (s == null && cr.isValid())
                    s = sc.authenticate(sessionId, cr.getUname(), cr.getPassword());
                    
                if (s != null)
                {
                    authSession = s;
                    // Both cookies are rewritten even when the cache lookup succeeds, which resets
                    // their max age to the configured session length.
                    response.addCookie(sc.createCookie(SESSIONID, s.getSessionId()));
                    response.addCookie(sc.createCookie(CRED, cr.encrypt()));
                }
            }
        }
        // Still null when there is no sid cookie or neither check succeeded, and in that case run
        // is never called.
        if (s == null)
            throw new InvalidSessionException();
        run(request, response);
    }

    /**
     * Retrieves the current session. If there is no current session, this method
     * returns null. Check if the session is null to see if it exists.
     *
     * @return The current session.
     */
    public Session getSession()
    {
        return authSession;
    }    

    public void authenticate(HttpServletRequest request, HttpServletResponse response, String uname, String password) throws Exception
    {
        SSOClient sc = new SSOClient();
        // Only an empty password is rejected here; a null password is passed on to the directory
        // lookup.
        if( password != null && "".equals( password ) )
        {
            throw new AuthenticationException( "Empty password specified" );
        }
        // Passing null as the session id keeps the randomly generated one.
        authSession = sc.authenticate(null, uname, password);
        if (authSession != null)
        {
            Credentials cred = new Credentials(uname, password); 
            response.addCookie(sc.createCookie(SESSIONID, authSession.getSessionId()));
            response.addCookie(sc.createCookie(CRED,cred.encrypt()));
        }
        // Each call overwrites authSession, so a failed login clears any earlier session before
        // this throws.
        if (authSession == null)
        {
            throw new AuthenticationException();
        }
    } 

    public void logout(HttpServletRequest request, HttpServletResponse response) throws Exception    
    {
        SSOClient sc = new SSOClient();
        String sessionId = getSessionId(request);
        if (sessionId != null)
        {
            // The lookup happens before the cookies are cleared, so that a live cached session can
            // be removed from UserCache. The cookies are blanked whether or not the lookup
            // succeeds.
            Session s = sc.authenticate(sessionId);
            response.addCookie(sc.createCookie(SESSIONID, NULL_SESSION_ID));
            response.addCookie(sc.createCookie(CRED, NULL_CREDENTIALS));
            if (s != null)
            {
                UserCache.getInstance().remove(s.getUser(), s);
            }
        }
    }
    
    ////////////////////////////////////////////////////
    //
    //       Private methods
    //
    ////////////////////////////////////////////////////
    private String getSessionId(HttpServletRequest request)
    {
        // Returns the value of the first cookie named sid, or null when the request has no cookies
        // or none with that name.
        Cookie[] cookies = request.getCookies();
        if (cookies != null)
        {
            for (Cookie c : cookies)
            {
                if (c.getName().equals(SESSIONID))
                    return c.getValue();
            }
        }
        return null;
    }

    /**
     * A cr cookie that fails to decrypt is skipped and the search continues. If no cookie is
     * usable, empty credentials are returned, and isValid rejects them.
     */
    private Credentials getCredentials(HttpServletRequest request)
    {
        Cookie[] cookies = request.getCookies();
        if (cookies != null)
        {
            for (Cookie c : cookies)
            {
                if (c.getName().equals(CRED))
                {
                    try
                    {
                        return new Credentials(c.getValue());
                    }
                    catch (Exception e)
                    {}
                }
            }
        }
        return new Credentials("","");
    }
}
