/*
 * Holds a group's name and description, plus string sets of member uids, advertisers and roles;
 * subclasses supply only getType. The getters return the live sets, so a caller that modifies one
 * changes the group itself.
 */
package com.telrinia.sso.ssoc;

import java.util.HashSet;
import java.util.Set;

/**
 * Basic functionality for the group interface
 */
public abstract class GroupImpl implements Group
{
    private String cn;
    private String description;
    /**
     * HashSet ignores duplicates, so adding the same uid twice keeps a single entry.
     */
    private Set<String> users = new HashSet<String>();
    private Set<String> advertisers = new HashSet<String>();
    private Set<String> roles = new HashSet<String>();

    /**
     * Package-private, so only classes in this package can extend GroupImpl.
     */
    GroupImpl()
    {
    }

    public String getCommonName()
    {
        return cn;
    }

    public void setCommonName(String aCn)
    {
        this.cn = aCn;
    }

    public void setDescription(String desc)
    {
        this.description = desc;
    }

    public String getDescription()
    {
        return this.description;
    }

    public Set<String> getUsers()
    {
        return this.users;
    }

    public void addUser(String uid)
    {
        this.users.add(uid);
    }

    public Set<String> getAdvertisers()
    {
    	return this.advertisers;
    }

    public void addAdvertiser(String adv)
    {
        this.advertisers.add(adv);
    }

    public void addRole(String role)
    {
        this.roles.add(role);
    }

    public Set<String> getRoles()
    {
    	return this.roles;
    }

}
