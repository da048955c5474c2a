/*
 * Tests the cookie handling of the session actions against the in-memory directory. Before each
 * test, alice logs in through a NullSSOAction, and her sid and cr cookies are kept in loggedIn for
 * later requests. The tests cover the cookies authenticate sets, under the default cookie key and
 * under a configured one. They also cover how exec resumes a session from sid alone or from cr,
 * what logout empties, and the cookies and login that follow a password change.
 */
package com.telrinia.sso.ssoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class BaseActionTest
{
    /**
     * JUnit 4 makes a new instance for each test, so every test starts with a fresh action and
     * response.
     */
    private NullSSOAction login = new NullSSOAction();
    private MockHttpServletResponse loggedIn = new MockHttpServletResponse();

    @Before
    public void setUp() throws Exception
    {
        // Reloading the directory and re-initializing the client undoes any password change or key
        // setting from an earlier test.
        Directory.start("External");
        login.authenticate(new MockHttpServletRequest(), loggedIn, "alice", "secret1");
    }

    @Test
    public void authenticateSetsBothCookies() throws Exception
    {
        Cookie sid = loggedIn.getCookie("sid");
        assertEquals("/", sid.getPath());
        // The sid value is the key under which the client's cache holds the very session object
        // the action keeps.
        assertSame(login.getSession(), new SSOClient().authenticate(sid.getValue()));
        Credentials cr = new Credentials(loggedIn.getCookie("cr").getValue());
        assertEquals("alice", cr.getUname());
        assertEquals("secret1", cr.getPassword());

        MockHttpServletRequest request = new MockHttpServletRequest();
        // An empty password and a wrong one are both refused with an AuthenticationException.
        assertThrows(AuthenticationException.class, () -> login.authenticate(request, loggedIn, "alice", ""));
        assertThrows(AuthenticationException.class, () -> login.authenticate(request, loggedIn, "alice", "wrong"));

        // under a configured key
        Properties p = Directory.start("External");
        // With a different cookie key, the same credentials give a different cr value, yet that
        // value still decodes to the password.
        p.setProperty("com.telrinia.sso.cookie.key", "another-cookie-key-24chr");
        SSOClient.init(p);
        MockHttpServletResponse response = new MockHttpServletResponse();
        login.authenticate(request, response, "alice", "secret1");
        assertNotEquals(loggedIn.getCookie("cr").getValue(), response.getCookie("cr").getValue());
        assertEquals("secret1", new Credentials(response.getCookie("cr").getValue()).getPassword());
    }

    @Test
    public void execRunsForACachedSessionOrGoodCredentials() throws Exception
    {
        CountingAction cached = new CountingAction();
        // Only a known sid is sent, so exec resumes the cached session without a new login and
        // runs once.
        cached.exec(request(loggedIn.getCookie("sid")), new MockHttpServletResponse());
        assertEquals(1, cached.runs);
        assertSame(login.getSession(), cached.getSession());

        CountingAction resumed = new CountingAction();
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The sid is unknown but cr holds good credentials, so exec logs in again, keeps
        // "forgotten" as the session id and sends both cookies anew.
        resumed.exec(request(new Cookie("sid", "forgotten"), loggedIn.getCookie("cr")), response);
        assertEquals(1, resumed.runs);
        assertEquals("forgotten", resumed.getSession().getSessionId());
        assertEquals("forgotten", response.getCookie("sid").getValue());
        assertEquals("alice", new Credentials(response.getCookie("cr").getValue()).getUname());

        CountingAction refused = new CountingAction();
        // With no cookies at all, exec throws before calling run, so the counter stays at 0.
        assertThrows(InvalidSessionException.class,
                () -> refused.exec(new MockHttpServletRequest(), new MockHttpServletResponse()));
        assertEquals(0, refused.runs);
    }

    @Test
    public void logoutEmptiesTheCookiesAndDropsTheSession() throws Exception
    {
        Cookie sid = loggedIn.getCookie("sid");
        MockHttpServletResponse response = new MockHttpServletResponse();
        login.logout(request(sid), response);
        // Logout sends both cookies with empty values.
        assertEquals("", response.getCookie("sid").getValue());
        assertEquals("", response.getCookie("cr").getValue());
        // The session is also dropped from the cache, so its id no longer resolves.
        assertNull(new SSOClient().authenticate(sid.getValue()));

        // once the session is gone, as after it expired, the cookies are emptied all the same
        MockHttpServletResponse again = new MockHttpServletResponse();
        // The sid no longer has a session here, and the cr cookie is still emptied.
        login.logout(request(sid, loggedIn.getCookie("cr")), again);
        assertEquals("", again.getCookie("cr").getValue());
    }

    @Test
    public void doChangePasswordLogsInWithTheNewPassword() throws Exception
    {
        ChangePasswordAction action = new ChangePasswordAction()
        {
            protected void run(HttpServletRequest aRequest, HttpServletResponse aResponse) throws Exception
            {
                doChangePassword(aRequest, aResponse, "secret1", "secret9");
            }
        };
        MockHttpServletResponse response = new MockHttpServletResponse();
        action.exec(request(loggedIn.getCookie("sid"), loggedIn.getCookie("cr")), response);

        Cookie[] sent = response.getCookies();
        // Relies on doChangePassword appending sid and then cr as the last two cookies of the
        // response.
        assertEquals(action.getSession().getSessionId(), sent[sent.length - 2].getValue());
        assertEquals("secret9", new Credentials(sent[sent.length - 1].getValue()).getPassword());
        // The directory now accepts the new password and refuses the old one, which yields null.
        assertNotNull(new SSOClient().authenticate(null, "alice", "secret9"));
        assertNull(new SSOClient().authenticate(null, "alice", "secret1"));
    }

    private static MockHttpServletRequest request(Cookie... aCookies)
    {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setCookies(aCookies);
        return request;
    }

    /**
     * Action that counts how often it runs
     */
    static class CountingAction extends BaseAction
    {
        /**
         * Tests read this count to see whether exec went on to call run.
         */
        int runs;

        protected void run(HttpServletRequest aRequest, HttpServletResponse aResponse)
        {
            runs++;
        }
    }
}
