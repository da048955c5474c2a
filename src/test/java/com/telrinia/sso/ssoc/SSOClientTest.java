/*
 * Tests the client against the in-memory directory, which is reloaded before each test with logins
 * under the OU External. The tests check the Spring context sources the client is initialized
 * with, and login by uid or mail along with the user attributes, groups and advertisers that come
 * back. They check which groups become roles and how each role answers checkPermission. They also
 * check session resume and replacement in the shared UserCache, lookup of a user by uid, and
 * password changes, including one for a uid that contains a comma.
 */
package com.telrinia.sso.ssoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.telrinia.sso.ssoc.role.AdminLogViewer;
import com.telrinia.sso.ssoc.role.LogViewer;
import com.telrinia.sso.ssoc.role.LogViewerReader;
import com.telrinia.sso.ssoc.role.Role;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.springframework.ldap.core.support.LdapContextSource;

public class SSOClientTest
{
    /**
     * Sessions are kept in the UserCache singleton and not in this client, so any SSOClient
     * instance can resume them.
     */
    private SSOClient client = new SSOClient();
    private Properties prop;

    @Before
    public void setUp() throws Exception
    {
        // prop keeps the server URL that the context-source test compares against.
        prop = Directory.start("External");
    }

    @Test
    public void initPointsBothContextSourcesAtTheServer()
    {
        for (String name : new String[] {"contextSource", "pwdChangeContextSource"})
        {
            // Both named sources in the factory's Spring context must point at the test server and
            // base DN.
            LdapContextSource src = (LdapContextSource) SSOCFactory.getInstance().getCtx().getBean(name);
            assertEquals(prop.getProperty("com.telrinia.ldap.server.url"), src.getUrls()[0]);
            assertEquals("dc=sso,dc=example", src.getBaseLdapPathAsString());
        }
    }

    @Test
    public void authenticateByUidOrMailUnderTheOu() throws Exception
    {
        // A user can log in by uid or by mail address, and both give the same entry.
        for (String uname : new String[] {"alice", "alice@agency.example"})
        {
            User u = client.authenticate(null, uname, "secret1").getUser();
            assertEquals("alice", u.getUid());
            assertEquals("uid=alice,ou=People,ou=External,dc=sso,dc=example", u.getDn());
            assertEquals("Alice Adams", u.getCommonName());
            assertEquals("Alice", u.getGivenName());
            assertEquals("Adams", u.getSurName());
            assertEquals("alice@agency.example", u.getEmail());
            assertTrue(u.isGroupAdmin());
            assertEquals(set("Acme Agency", "Newsletter"), u.getGroups());
            assertEquals(set("Acme Agency", "acme-101", "acme-102"), u.getAdvertisers());
        }
        // A wrong password returns null rather than throwing, while bob's correct password still
        // fails with NoGroupFoundException.
        assertNull(client.authenticate(null, "alice", "wrong"));
        assertThrows(NoGroupFoundException.class, () -> client.authenticate(null, "bob", "secret2"));

        // Under an empty OU, carol's advertisers hold "*" next to her group name.
        Directory.start("");
        User carol = client.authenticate(null, "carol", "secret3").getUser();
        assertEquals(set("Staff"), carol.getGroups());
        assertEquals(set("*", "Staff"), carol.getAdvertisers());
    }

    @Test
    public void rolesAnswerCheckPermission() throws Exception
    {
        Map<String, Role> roles = new HashMap<String, Role>();
        // The roles are keyed by common name so each one can be picked out below.
        for (Role r : client.authenticate(null, "alice", "secret1").getUser().getRoles())
        {
            roles.put(r.getCommonName(), r);
        }
        // the groups that list alice too are no roles
        assertEquals(set("Log Admins", "Log Viewers", "Log Readers"), roles.keySet());

        Role admin = roles.get("Log Admins");
        assertTrue(admin instanceof AdminLogViewer);
        // The admin role grants only the exact triple logviewer, readwrite, admin, and changing
        // any single argument gives false.
        assertTrue(admin.checkPermission("logviewer", "readwrite", "admin"));
        assertFalse(admin.checkPermission("logviewer", "readwrite", "nonadmin"));
        assertFalse(admin.checkPermission("logviewer", "read", "admin"));

        Role viewer = roles.get("Log Viewers");
        assertTrue(viewer instanceof LogViewer);
        assertTrue(viewer.checkPermission("logviewer", "read", "nonadmin"));
        assertFalse(viewer.checkPermission("logviewer", "read", "admin"));
        assertFalse(viewer.checkPermission("reports", "read", "nonadmin"));

        Role reader = roles.get("Log Readers");
        assertTrue(reader instanceof LogViewerReader);
        assertEquals(Role.Type.logViewerReader, ((LogViewerReader) reader).getType());
        assertTrue(reader.checkPermission("reports", "read", "nonadmin"));
        assertFalse(reader.checkPermission("reports", "read", "admin"));
    }

    @Test
    public void authenticateBySessionIdResumesTheCachedSession() throws Exception
    {
        Session s = client.authenticate(null, "alice", "secret1");
        // The last access time is pushed back one second so the test can see that a resume by
        // session id updates it.
        long before = s.getLastAccessTime() - 1000L;
        s.setLastAccessTime(before);
        assertSame(s, client.authenticate(s.getSessionId()));
        assertTrue(s.getLastAccessTime() > before);
        assertNull(client.authenticate("no-such-session"));
        // The cache also finds the session by uid and OU.
        assertSame(s, UserCache.getInstance().getUserSession("alice", "External"));

        // a new login replaces the user's earlier session
        Session again = client.authenticate(null, "alice", "secret1");
        // The earlier session id no longer resolves once alice logs in again.
        assertNull(client.authenticate(s.getSessionId()));
        assertSame(again, client.authenticate(again.getSessionId()));
    }

    @Test
    public void getUserLooksUpTheUid() throws Exception
    {
        assertEquals("uid=alice,ou=People,ou=External,dc=sso,dc=example", SSOClient.getUser("alice").getDn());
        assertThrows(NoUserFoundException.class, () -> SSOClient.getUser("nobody"));
    }

    @Test
    public void changePasswordBindsAsTheUser() throws Exception
    {
        User alice = client.authenticate(null, "alice", "secret1").getUser();
        // A wrong old password fails with Spring's AuthenticationException and leaves the stored
        // password as it was.
        assertThrows(org.springframework.ldap.AuthenticationException.class,
                () -> client.changePassword(alice, "wrong", "secret9"));
        assertNotNull(client.authenticate(null, "alice", "secret1"));

        client.changePassword(alice, "secret1", "secret9");
        assertNotNull(client.authenticate(null, "alice", "secret9"));
        assertNull(client.authenticate(null, "alice", "secret1"));

        // a uid with a comma in it
        User dave = client.authenticate(null, "dave, jr", "secret4").getUser();
        assertEquals(set("Newsletter"), dave.getGroups());
        assertEquals(1, dave.getRoles().size());
        client.changePassword(dave, "secret4", "secret8");
        assertNotNull(client.authenticate(null, "dave, jr", "secret8"));
    }

    static HashSet<String> set(String... aValues)
    {
        return new HashSet<String>(Arrays.asList(aValues));
    }
}
