/*
 * Runs an embedded Jetty server on port 8080 with this one servlet mapped to every path, and doGet
 * picks a page by the request's path info. "/login" and "/logout" call a NullSSOAction directly,
 * while "/password" and every other path go through an action's exec, which supplies the session
 * that run then reads. SSOClient.init must come before the server starts so the client is set up
 * for the first request. A missing or unknown session ends in 401, and any other failure ends in
 * 403 carrying the exception's message.
 */
package com.telrinia.sso.example;

import com.telrinia.sso.ssoc.BaseAction;
import com.telrinia.sso.ssoc.ChangePasswordAction;
import com.telrinia.sso.ssoc.InvalidSessionException;
import com.telrinia.sso.ssoc.NullSSOAction;
import com.telrinia.sso.ssoc.SSOClient;
import com.telrinia.sso.ssoc.User;
import com.telrinia.sso.ssoc.role.Role;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Example web application on embedded Jetty, the caller's part of the SSO client:
 * /login?u=..&amp;p=.., /logout, /password?old=..&amp;new=.., and any other path shows the
 * logged in user and each role's answer to ?app=..&amp;perm=..&amp;type=..
 */
public class ExampleServer extends HttpServlet
{
    public static void main(String[] aArgs) throws Exception
    {
        // The client is configured from the JVM's system properties, so the LDAP settings are
        // given as -D options on the command line.
        SSOClient.init(System.getProperties());
        Server server = new Server(8080);
        ServletContextHandler handler = new ServletContextHandler();
        handler.addServlet(ExampleServer.class, "/*");
        server.setHandler(handler);
        server.start();
        // join blocks the main thread until the server stops, which keeps the process alive.
        server.join();
    }

    @Override
    protected void doGet(HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException
    {
        aResponse.setContentType("text/plain");
        try
        {
            // A null path matches none of the equals checks below and falls through to the user
            // page.
            String path = aRequest.getPathInfo();
            if ("/login".equals(path))
            {
                NullSSOAction action = new NullSSOAction();
                // A missing u or p parameter is passed on as null, and a rejected login throws, so
                // it ends in 403 below.
                action.authenticate(aRequest, aResponse, aRequest.getParameter("u"), aRequest.getParameter("p"));
                aResponse.getWriter().println(action.getSession().getUser().getUid());
            }
            else if ("/logout".equals(path))
            {
                // Logout needs no live session: it empties the cookies even when the session is
                // already gone.
                new NullSSOAction().logout(aRequest, aResponse);
                aResponse.getWriter().println("logged out");
            }
            else if ("/password".equals(path))
            {
                new PasswordPage().exec(aRequest, aResponse);
            }
            else
            {
                new UserPage().exec(aRequest, aResponse);
            }
        }
        catch (InvalidSessionException e)
        {
            // This catch comes before the general one so a request without a usable session
            // answers 401 and not 403.
            aResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        }
        catch (Exception e)
        {
            aResponse.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
        }
    }

    /**
     * Changes the logged in user's password
     */
    static class PasswordPage extends ChangePasswordAction
    {
        /**
         * exec calls run only after it has found or restored a session, so doChangePassword acts
         * for that user and sends fresh sid and cr cookies.
         */
        protected void run(HttpServletRequest aRequest, HttpServletResponse aResponse) throws Exception
        {
            doChangePassword(aRequest, aResponse, aRequest.getParameter("old"), aRequest.getParameter("new"));
            aResponse.getWriter().println("password changed");
        }
    }

    /**
     * Shows the logged in user
     */
    static class UserPage extends BaseAction
    {
        /**
         * Any of app, perm or type that is absent reaches checkPermission as null.
         */
        protected void run(HttpServletRequest aRequest, HttpServletResponse aResponse) throws Exception
        {
            User u = getSession().getUser();
            PrintWriter out = aResponse.getWriter();
            out.println("uid: " + u.getUid());
            out.println("cn: " + u.getCommonName());
            out.println("mail: " + u.getEmail());
            out.println("groups: " + u.getGroups());
            out.println("advertisers: " + u.getAdvertisers());
            for (Role r : u.getRoles())
            {
                out.println("role " + r.getCommonName() + ": " + r.checkPermission(aRequest.getParameter("app"),
                        aRequest.getParameter("perm"), aRequest.getParameter("type")));
            }
        }
    }
}
