package com.telrinia.sso.ssoc.role;

import java.util.Set;

/**
 * Interface to define a Role. Store roles as
 *
 * For instance::
 * <p/>
 * dn: uniqueMember=uid=someuser,ou=staff,ou=people,dc=example,dc=com, cn=admin, ou=roles, dc=example,dc=com
 * uniqueMember: uid=someuser,ou=staff,ou=people,dc=example,dc=com
 * description: admin
 * cn: admin
 * objectClass: groupOfUniqueNames
 * objectClass: top
 * objectClass: config
 */
public interface Role {

    /**
     * Permissions are held and compared as plain strings, so "readwrite" does not grant "read".
     * Each must be added on its own for checkPermission to pass it.
     */
    public enum Permission {
        read,
        readwrite,
    }

    // Constants
    public static final String COMMON_NAME = "cn";
    /**
     * These are attribute names of a stored role entry, matching the example above.
     */
    public static final String DESCRIPTION = "description";
    public static final String UNIQUE_MEMBER = "uniqueMember";
    public static final String APPLICATIONS = "applications";
    public static final String PERMISSIONS = "permissions";
    public static final String TYPE = "telriniaRole";

    /**
     * Each concrete role returns one fixed value from getType, one per subclass.
     */
    public enum Type {
        adminLogViewer,
        logViewer,
        logViewerReader,
    }

    /**
     * Gets the name or CN associated with this role.
     *
     * @return CN of this role.
     */
    public String getCommonName();

    /**
     * Sets the CN for this role. This is the name associated with this role.
     *
     * @param cn
     */
    public void setCommonName(String cn);

    /**
     * Description about this role.
     *
     * @param description
     */
    public void setDescription(String description);

    /**
     * Get the description of this role.
     *
     * @return the description associated with the role.
     */
    public String getDescription();

    /**
     * Add a member to this group/role.
     *
     * @param uid User id to be added to this role
     */
    public void addMembers(String uid);

    /**
     * Get the names of the applications associated with this role.
     *
     * @return The names
     */
    public Set<String> getApplications();

    /**
     * Add application to this group of applications.
     *
     * @param appName The name of the application
     */
    public void addApplication(String appName);

    /**
     * These are the list of permissions associated with this role.
     *
     * @param token Can have a value of "read" or "readwrite"
     */
    public void addPermission(String token);

    /**
     * Whether or not this role permits the given access.
     *
     * @param appName    The name of the application being targeted
     * @param permission Can have a value of "read" or "readwrite"
     * @param userType   Can have a value of "admin" or "nonadmin"
     * @return if the user is permitted.
     */
    public boolean checkPermission(String appName, String permission, String userType);


}
