package com.telrinia.sso.ssoc;

import com.telrinia.sso.ssoc.dao.LDAPUserDAO;
import com.telrinia.utils.strings.Base64;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.Cookie;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.LdapContextSource;

/**
 * This is the main class to access SSO information
 */
public class SSOClient
{
    private static final String COOKIE_PATH = "/";
    private static Logger logger = Logger.getLogger(Credentials.class);	
    private static final String LDAP_URL_PROP                                   = "com.telrinia.ldap.server.url";
    private static final String LDAP_BASE_PROP                                  = "com.telrinia.ldap.server.base";	
    private static final String LDAP_CONTEXT_SOURCE                             = "contextSource";
    private static final String LDAP_TEMPLATE_SOURCE                            = "ldapTemplate";
    private static final String LDAP_USERS_DAO_BEAN                             = "ldapUsers";
    private static final String LDAP_PWD_CHANGE_CONTEXT_SOURCE                  ="pwdChangeContextSource";
    private static final String LDAP_PWD_CHANGE_TEMPLATE_SOURCE                 ="pwdChangeLdapTemplate";
    private static final String LDAP_PWD_CHANGE_USERS_DAO_BEAN                  ="pwdChangeLdapUsers";
    private static Properties prop;
    /**
     * In seconds: 30 * 60 = 1800. Used as the cookie max age when the timeout property is missing
     * or not a number.
     */
    private static final int DEFAULT_SESSION_LENGTH = 30 * 60;
    private static final String SESSION_LENGTH = "com.telrinia.sso.session.timeout";
    private static final String OU = "com.telrinia.ldap.login.user.authorization.group";
    private static final String COOKIE_DOMAIN = "com.telrinia.sso.domain";
    private static final String DEFAULT_COOKIE_DOMAIN = ".sso.example";
    private static final String COOKIE_KEY = "com.telrinia.sso.cookie.key";
    
    /**
     * Initializes the client with the properties to connect to LDAP.
     * @param p -- Property bag containing connection properties.
     * @throws Exception
     */
    public static void init(Properties p) throws Exception
    {
    	// Order matters. The factory must exist before beans are fetched below, and the cookie key
    	// must be set before any Credentials are encrypted or decrypted.
    	prop = p;
    	SSOCFactory.init(prop);
    	Base64.setKey(prop.getProperty(COOKIE_KEY));

    	// Beans are overridden only when a URL or base is configured. Blank values keep the
    	// settings from the bean file.
    	if( prop.containsKey(LDAP_URL_PROP) || prop.containsKey(LDAP_BASE_PROP) )
    	{
    		LdapContextSource ldapCtxSrc = (LdapContextSource) SSOCFactory.getInstance().getCtx().getBean(LDAP_CONTEXT_SOURCE);
            
    		//Update URL if set.
    		String val = prop.getProperty(LDAP_URL_PROP);
    		if( val != null && !"".equals(val.trim()) )
    		{
    			ldapCtxSrc.setUrl(val);
    		}
            
    		//Update Base if set
    		val = prop.getProperty(LDAP_BASE_PROP);
    		if( val != null && !"".equals(val.trim()) )
    		{
    			ldapCtxSrc.setBase(val);
    		}

    		// Re-initialised after changing URL or base, and the template is then rebound so it
    		// uses the updated source.
    		ldapCtxSrc.afterPropertiesSet();

    		LdapTemplate ldapTemplate = (LdapTemplate)SSOCFactory.getInstance().getCtx().getBean(LDAP_TEMPLATE_SOURCE);
    		ldapTemplate.setContextSource(ldapCtxSrc);
    		ldapTemplate.afterPropertiesSet();
    	}
    	
    	// Same overrides for the password-change source. It is finalised only later, once a user's
    	// DN and password are known.
    	if( prop.containsKey(LDAP_URL_PROP) || prop.containsKey(LDAP_BASE_PROP) )
    	{
    		LdapContextSource ldapCtxSrc = (LdapContextSource) SSOCFactory.getInstance().getCtx().getBean(LDAP_PWD_CHANGE_CONTEXT_SOURCE);        

    		// Setting default URL if set.
    		String val = prop.getProperty(LDAP_URL_PROP);
    		if( val != null && !"".equals(val.trim()) )
    		{
    			ldapCtxSrc.setUrl(val);
    		}

    		// Setting default BASE if set
    		val = prop.getProperty(LDAP_BASE_PROP);
    		if( val != null && !"".equals(val.trim()) )
    		{
    			ldapCtxSrc.setBase(val);
    		}

    		// User and password are set later, in getPasswordChangeDao
    	}
    	
        // Creates the cache at startup rather than on the first request.
        UserCache.getInstance();
    }
    
    /**
     * Rebinds the shared password-change beans to this user's DN and password. Callers must hold
     * the SSOClient class lock, as changePassword does.
     */
    private LDAPUserDAO getPasswordChangeDao(String userDn, String password) throws Exception
    {
    	//Updating ldapTemplate with user and password
		LdapContextSource ldapCtxSrc = (LdapContextSource) SSOCFactory.getInstance().getCtx().getBean(LDAP_PWD_CHANGE_CONTEXT_SOURCE);
		ldapCtxSrc.setUserDn(userDn);
		ldapCtxSrc.setPassword(password);
		ldapCtxSrc.afterPropertiesSet();
		
        LdapTemplate ldapTemplate = (LdapTemplate)SSOCFactory.getInstance().getCtx().getBean(LDAP_PWD_CHANGE_TEMPLATE_SOURCE);
        ldapTemplate.setContextSource(ldapCtxSrc);
		ldapTemplate.afterPropertiesSet();
        
		LDAPUserDAO ldapUserDao = (LDAPUserDAO)SSOCFactory.getInstance().getCtx().getBean(LDAP_PWD_CHANGE_USERS_DAO_BEAN);
		ldapUserDao.setLdapTemplate(ldapTemplate);
		return ldapUserDao;
    }

    /**
     * Shutdown the client
     */
    public static void shutdown()
    {
        UserCache.getInstance().shutdown();
    }

    /**
     * @param sessionId session id
     * @return session associated with a sessionId.
     * @throws IOException
     */
    public Session authenticate(String sessionId) throws IOException
    {
        // Only the cache is consulted. A hit refreshes the last access time, which pushes back
        // expiry.
        Session session = UserCache.getInstance().getUserSession(sessionId);
        if (session != null)
            session.setLastAccessTime(System.currentTimeMillis());
        return session;
    }

    /**
     * Authenticates the user against the configured directory source using the
     * specified username and password. If authentication fails, returns null.
     * Otherwise, returns the populated Session for the user.
     *
     * @param sessionId session id to use, or null to generate one
     * @param uname user name
     * @param password password
     * @return authenticated session
     * @throws Exception exception
     */
    public Session authenticate(String sessionId, String uname, String password) throws Exception
    {
        // Returns null when the directory gives no user. On a match the new session is cached
        // under that user before returning.
        Session s = null;
        UserCache cache = UserCache.getInstance();
        String ou = getOu();
        try
        {
            ApplicationContext ctx = SSOCFactory.getInstance().getCtx();
            LDAPUserDAO dao = (LDAPUserDAO) ctx.getBean(LDAP_USERS_DAO_BEAN);
            User u = dao.authenticate(uname, ou, password);
            if (u != null)
            {
                s = SSOCFactory.getInstance().createSession(u, sessionId);
                cache.put(u, s);
            }
            return s;
        }
        catch (SSOException e)
        {
        	// Both branches only log and rethrow the same exception, so callers still see the
        	// original type.
        	logger.error(e.getMessage(), e);
            throw e;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            throw e; 
        }
    }

    /**
     * Change the password for the user.
     *
     * @param u user object
     * @param password user password
     * @param newPassword new password
     * @throws Exception exception
     */
    public void changePassword(User u, String password, String newPassword) throws Exception
    {
    	// Serialized because the password-change context source is shared
    	synchronized(SSOClient.class){
	    	String ou = getOu();
	    	try
	    	{
	    		// A null user does nothing and returns normally.
	    		if (u != null)
	    		{
					String userDn = u.getDn();
					LDAPUserDAO pwdChangeDAO = getPasswordChangeDao(userDn, password);
					pwdChangeDAO.changePassword(u.getUid(), ou, password, newPassword);
				}
			}
	    	catch (SSOException e)
			{
				logger.error(e.getMessage(), e);
				throw e;
			}
			catch (Exception e)
			{
				logger.error(e.getMessage(), e);
				throw e; 
			}
    	}
    }

    /**
     * Looks up uid and returns the user object
     * @param uid username
     * @return User object
     * @throws Exception exception
     */
    public static User getUser(String uid) throws Exception
    {
    	// Needs init to have run. Reads from the directory, not from UserCache.
    	LDAPUserDAO dao = (LDAPUserDAO)SSOCFactory.getInstance().getCtx().getBean(LDAP_USERS_DAO_BEAN);
        String ou = getOu();
        return dao.findUser(uid, ou);
    }

    private int getMaxInterval()
    {
        // Read each time a cookie is made, so a changed property applies to new cookies. For
        // example, 900 gives cookies that last 15 minutes.
        String s = prop.getProperty(SESSION_LENGTH, Integer.toString(DEFAULT_SESSION_LENGTH));
        int interval = DEFAULT_SESSION_LENGTH;
        try
        {
            interval = Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
        };             
        return interval; 
    }
    
    private static String getOu()
    {
        // Null when the property is unset, and passed on as is to the directory calls.
        return prop.getProperty(OU);
    }

    private static String getCookieDomain()
    {
        return prop.getProperty(COOKIE_DOMAIN);
    }

    Cookie createCookie(String name, String value)
    {
        Cookie c = new Cookie(name, value);
        String domain = getCookieDomain();
        // With no configured domain, the container's default cookie domain applies.
        if (domain != null && !domain.isEmpty())
            c.setDomain(domain);
        c.setPath(COOKIE_PATH);
        c.setMaxAge(getMaxInterval());
        return c;
    }
 
}
