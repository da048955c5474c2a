/*
 * Action whose run step does nothing, so calling exec only performs the authentication in
 * BaseAction.
 */
package com.telrinia.sso.ssoc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NullSSOAction extends BaseAction
{
	private static final long serialVersionUID = 1L;

	public final void run(HttpServletRequest req, HttpServletResponse response) throws Exception
	{
	}
}
