/*
 * Holds one directory user's profile (names, uid, ou, email, dn, admin flag) plus the advertisers,
 * group names and roles collected for them. Identity rests on uid and ou alone: equals and
 * hashCode ignore every other field, which lets the session cache find a session using a freshly
 * built user that carries only those two values. The collection getters return the internal sets
 * themselves, so anything a caller adds to them lands on this user.
 */
package com.telrinia.sso.ssoc;

import com.telrinia.sso.ssoc.role.Role;

import java.util.HashSet;
import java.util.Set;

/**
 * Implementing the User from SSOC
 */

public class UserImpl implements User {

    // simple properties
    private String commonName;
    private String givenName;
    private String surName;
    private String uid;
    private String ou;
    private String email;
    /**
     * These sets start empty and grow only through the add methods; being hash sets, repeated
     * values collapse into one.
     */
    private Set<String> advertisers = new HashSet<String>();
    private Set<String> groups = new HashSet<String>();
    private Set<Role> roles = new HashSet<Role>();
    private boolean groupAdmin;
    private String dn;

    // transient
    // This is the id that's created by SSOC and assigned to the user
    private transient String sessionId;

    public String getOu() {
        return ou;
    }

    /**
     * Changing ou or uid while this user is a key in a hash map changes its hash code and strands
     * that entry.
     */
    public void setOu(String aOu) {
        ou = aOu;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String aCommonName) {
        commonName = aCommonName;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String aGivenName) {
        givenName = aGivenName;
    }

    public String getSurName() {
        return surName;
    }

    public void setSurName(String aSurName) {
        surName = aSurName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String aUid) {
        uid = aUid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String aEmail) {
        email = aEmail;
    }

    public Set<String> getAdvertisers() {
        return advertisers;
    }

    public void addAdvertiser(String a) {
        advertisers.add(a);
    }

    public boolean isGroupAdmin() {
        return groupAdmin;
    }

    public void setGroupAdmin(boolean val) {
        groupAdmin = val;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String aSessionId) {
        sessionId = aSessionId;
    }

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    /**
     * The uid is the only value needed at creation; every other field is filled in afterwards
     * through the setters.
     */
    protected UserImpl(String aUid) {
        this();
        uid = aUid;
        groupAdmin = false;
    }

    private UserImpl() {
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        UserImpl lUser = (UserImpl) o;
        // The comparison is null-safe, so two users with null ou, or two with null uid, count as
        // equal; it is case-sensitive, so "Acme" and "acme" differ.
        if (ou != null ? !ou.equals(lUser.ou) : lUser.ou != null) return false;
        if (uid != null ? !uid.equals(lUser.uid) : lUser.uid != null)
            return false;
        return true;
    }

    public int hashCode() {
        int lresult;
        // Built from the same two fields as equals, so equal users share a hash; for example, uid
        // "a" with a null ou gives 31 * 97 + 0 = 3007.
        lresult = (uid != null ? uid.hashCode() : 0);
        lresult = 31 * lresult + (ou != null ? ou.hashCode() : 0);
        return lresult;
    }

    public void addGroup(String g) {
        groups.add(g);
    }

    public Set<String> getGroups() {
        return groups;
    }

    public Set<Role> getRoles() {
        return roles;
    }

    public void addRole(Role r) {
        roles.add(r);
    }

}
