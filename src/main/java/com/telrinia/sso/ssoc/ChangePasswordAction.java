/*
 * Lets subclass actions change the signed-in user's password. It then evicts the old cached
 * session and logs in with the new password to issue new cookies.
 */
package com.telrinia.sso.ssoc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ChangePasswordAction extends BaseAction
{
    protected final void doChangePassword(HttpServletRequest request, HttpServletResponse response,
    		String currPwd, String newPwd) throws Exception
    {
        SSOClient sc = new SSOClient();
        // Requires a session already set by exec or authenticate; otherwise getUser throws
        // NullPointerException.
        Session s = getSession();
        User u = s.getUser();
        sc.changePassword(u, currPwd, newPwd);
        UserCache.getInstance().remove(u, s);
        authenticate(request, response, u.getUid(), newPwd);   
    }
}
