/*
 * Holds a username and password, built directly, from the u and p request parameters, or from a
 * Triple DES cookie string. encrypt produces that string from the name, a tab and the password.
 */
package com.telrinia.sso.ssoc;

import com.telrinia.utils.strings.Base64;

import javax.servlet.http.HttpServletRequest;

class Credentials
{
	private static final String	USERNAME	= "u";
	private static final String	PASSWORD	= "p";

	private String				uname;
	private String				password;

	Credentials(String aUname, String aPassword)
	{
		this.uname = aUname;
		this.password = aPassword;
	}

	/**
	 * A null argument, or a decoded string with no tab, leaves both fields null, so isValid
	 * returns false.
	 */
	Credentials(String encryptedString) throws Exception
	{
		if (encryptedString != null)
		{
			String decodedString = Base64.decryptTripleDES(encryptedString);
			int index = decodedString.indexOf('\t');
			if (index >= 0)
			{
				uname = decodedString.substring(0, index);
				// The split is at the first tab, so later tabs stay in the password: "bob\tp\tq"
				// yields bob and "p\tq".
				password = decodedString.substring(index + 1);
			}
		}
	}

	Credentials(HttpServletRequest request)
	{
		this.uname = request.getParameter(Credentials.USERNAME);
		this.password = request.getParameter(Credentials.PASSWORD);
	}

	public String encrypt() throws Exception
	{
		StringBuilder sb = new StringBuilder();
		sb.append(uname).append('\t').append(password);
		return Base64.encryptTripleDES(sb.toString());
	}

	public String getUname()
	{
		return uname;
	}

	public String getPassword()
	{
		return password;
	}

	public boolean isValid()
	{
		// False for null or empty values, including the ("", "") fallback that BaseAction uses.
		return uname != null && !uname.isEmpty() && password != null && !password.isEmpty();
	}
}
