/*
 * Builds the SSO client's objects from a single instance holding a Spring application context
 * loaded from an XML bean file on the classpath. It maps type names to Group and Role classes,
 * user ids to UserImpl, and users to new Sessions. init must run before getInstance; until then
 * getInstance returns null. SSOClient.init calls it first.
 */
package com.telrinia.sso.ssoc;

import com.telrinia.sso.ssoc.role.AdminLogViewer;
import com.telrinia.sso.ssoc.role.LogViewer;
import com.telrinia.sso.ssoc.role.LogViewerReader;
import com.telrinia.sso.ssoc.role.Role;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Factory to obtain objects required by the SSO client
 */
public class SSOCFactory
{
    private static SSOCFactory		instance;
    private static Logger			logger					= Logger.getLogger(SSOCFactory.class);
    private ApplicationContext		ctx;
    private static final String		BEAN_DEFINITION_FILE	= "com/telrinia/sso/ssoc/springldap.xml";

    public static SSOCFactory getInstance()
    {
        return instance;
    }

    /**
     * A failed context load is logged and rethrown, and instance keeps its previous value, which
     * is null on the first call.
     */
    static void init(Properties p) throws Exception
    {
        try
        {
            ApplicationContext c = new ClassPathXmlApplicationContext(BEAN_DEFINITION_FILE);
            instance = new SSOCFactory(c);
        }
        catch (Exception t)
        {
        	logger.error("Error occurred while initializing SSOFactory", t);
        	throw t;
        }
    }

    /**
     * Matching ignores case, so "Agency" yields an Agency. Any unknown name falls back to
     * GenericGroup, and a null type throws NullPointerException.
     */
    public Group createGroup(String type)
    {
        if (type.equalsIgnoreCase(Group.Type.mediaPartner.name()))
        {
            return new Portal();
        }
        else if (type.equalsIgnoreCase(Group.Type.agency.name()))
        {
            return new Agency();
        }
        else if (type.equalsIgnoreCase(Group.Type.telriniaGroup.name()))
        {
            return new Corp();
        }
        else if (type.equalsIgnoreCase(Group.Type.advertiser.name()))
        {
            return new Advertiser();
        }
        else
        {
        	return new GenericGroup();
        }
    }

    /**
     * Case-insensitive like createGroup, but an unknown name returns null instead of a default
     * object.
     */
    public Role createRole(String type)
    {
        if (type.equalsIgnoreCase(Role.Type.adminLogViewer.name()))
        {
            return new AdminLogViewer();
        }
        else if (type.equalsIgnoreCase(Role.Type.logViewer.name()))
        {
            return new LogViewer();
        }
        else if (type.equalsIgnoreCase(Role.Type.logViewerReader.name()))
        {
            return new LogViewerReader();
        }
        else
        {
        	return null;
        }
    }

    public User createUser(String uid)
    {
        return new UserImpl(uid);
    }

    /**
     * @param u
     *            user for the session
     * @param sessionId
     *            session id to use, or null to keep the generated one
     * @return created session
     */
    public Session createSession(User u, String sessionId)
    {
        // The Session constructor has already generated a random id, which is replaced only when a
        // non-null id is passed. Start time and last access time share one timestamp.
        Session s = new Session();
        s.setUser(u);
        s.setStartTime(System.currentTimeMillis());
        s.setLastAccessTime(s.getStartTime());
        if (sessionId != null)
            s.setSessionId(sessionId);
        return s;
    }

    public ApplicationContext getCtx()
    {
        return this.ctx;
    }

    private SSOCFactory(ApplicationContext aCtx)
    {
        this.ctx = aCtx;
    }
}
