package com.telrinia.sso.ssoc.role;

import java.util.HashSet;
import java.util.Set;

/**
 * Helper abstract class to describe a role in the SSO foundation. An example of such a role would be "gae admin",
 * "gae admin/read" "gae read". etc
 */
public abstract class RoleImpl implements Role {
    private String cn;
    private String description;
    /**
     * These are protected so subclasses test them directly in checkPermission. Sets drop duplicate
     * entries, and lookups are exact and case-sensitive.
     */
    protected Set<String> permissions = new HashSet<String>();
    protected Set<String> applications = new HashSet<String>();
    private Set<String> members = new HashSet<String>();

    /**
     * The constructor is package-private, so only classes in this package can extend it.
     */
    RoleImpl() {
    }

    public String getCommonName() {
        return cn;
    }

    public void setCommonName(String aCn) {
        this.cn = aCn;
    }

    public void setDescription(String desc) {
        this.description = desc;
    }

    public String getDescription() {
        return description;
    }

    public void addApplication(String appName) {
        applications.add(appName);
    }

    /**
     * This returns the live set, so anything added through it changes what checkPermission allows.
     */
    public Set<String> getApplications() {
        return applications;
    }

    public void addMembers(String uid) {
        members.add(uid);
    }

    public void addPermission(String token) {
        permissions.add(token);
    }
}
