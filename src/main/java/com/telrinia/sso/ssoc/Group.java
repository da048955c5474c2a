package com.telrinia.sso.ssoc;

import java.util.Set;

public interface Group  {
    /**
     * SSOCFactory.createGroup matches these names without regard to case. Any other name yields
     * genericGroup, so renaming a constant changes which type strings are accepted.
     */
    public enum Type {
        advertiser, agency,  mediaPartner, telriniaGroup, genericGroup
    }

    /**
     * Directory attribute names used when reading and writing group entries.
     */
    public static final String COMMON_NAME         = "cn";
    public static final String DESCRIPTION         = "description";
    public static final String UNIQUE_MEMBER       = "uniqueMember";
    public static final String TYPE                = "telriniaPartnerType";
    public static final String UNIQUE_ADVERTISER   = "telriniaClientID";
    public static final String UNIQUE_PORTALS      = "uniquePortal";
    public static final String PERMISSIONS         = "permissions";

    /**
     * @return aCommonName name of this group
     */
    public String getCommonName();

    /**
     * @param aCommonName name of this group
     */
    public void setCommonName(String aCommonName);

    /**
     * @return description of this group
     */
    public String getDescription();

    /**
     * @param aDescription set description of this group
     */
    public void setDescription(String aDescription);

    /**
     * @return striung set of uids of users of this group
     */
    public Set<String> getUsers();

    /**
     *  @param uniqueMemberUid unique user (uid) to add to this group
     */
    public void addUser(String uniqueMemberUid);

    /**
     *  @return the type of this group - advertiser, partner etc.
     */
    public Group.Type getType();

    /**
     *  @return striung set of the advertisers belonging to this group
     */
    public Set<String> getAdvertisers();

    /**
     *  @return striung set of the roles belonging to this group
     */
    public Set<String> getRoles();

    /**
     * @param uniqueAdv unique advertiser to add to this group
     */
    public void addAdvertiser(String uniqueAdv);

    /**
     * @param role role to add to this group
     */
    public void addRole(String role);
}
