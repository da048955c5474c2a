/*
 * Describes an SSO user through LDAP attribute name constants and accessors. The accessors cover
 * identity fields, group, advertiser and role sets, the group admin flag, a session id and the
 * directory DN.
 */
package com.telrinia.sso.ssoc;

import com.telrinia.sso.ssoc.role.Role;

import java.util.Set;

/**
 * User properties mapping to SSO
 */
public interface User
{
    // Standard LDAP objectclass attributes
    public static final String COMMON_NAME = "cn";
    public static final String GIVEN_NAME = "givenName";
    public static final String GROUP_ADMIN = "groupAdmin";
    public static final String SURNAME = "sn";
    public static final String EMAIL = "mail";
    public static final String UID = "uid";
    public static final String ORGANIZATIONAL_UNIT = "ou";

    // Custom attributes
    public static final String GROUP = "group";
    public static final String ADVERTISERS = "advertisers";
    public static final String PORTALS = "portals";

    // Custom objectclass
    public static final String USER = "User";

    public String getOu();

    public void setOu(String ou);

    public String getCommonName();

    public void setCommonName(String commonName);

    public String getGivenName();

    public void setGivenName(String givenName);

    public String getSurName();

    public void setSurName(String surName);

    /**
     * ChangePasswordAction passes this as the login name when it re-authenticates, and SSOClient
     * passes it as the uid when it changes a password.
     */
    public String getUid();

    public void setUid(String uid);

    public String getEmail();

    public void setEmail(String email);

    public void addGroup(String group);

    public Set<String> getGroups();

    public void addAdvertiser(String advertiser);

    public Set<String> getAdvertisers();

    public void addRole(Role role);

    public Set<Role> getRoles();

    public boolean isGroupAdmin();

    public void setGroupAdmin(boolean groupAdmin);

    public String getSessionId();

    public void setSessionId(String sessionId);

    /**
     * SSOClient.changePassword binds the password-change connection as this DN, using the user's
     * current password.
     */
    public String getDn();

    public void setDn(String dn);
}
