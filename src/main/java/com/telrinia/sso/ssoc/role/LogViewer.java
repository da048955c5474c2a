package com.telrinia.sso.ssoc.role;

/**
 * Non admin user. So this user cannot perform those operations that are common to admin users.
 */
public class LogViewer extends RoleImpl {

    private static final String USERTYPE = "nonadmin";

    public Type getType() {
        return Type.logViewer;
    }

    /**
     * Returns true if this role is allowed to do this permission on this application.
     *
     * @param appName    The name of the application being targeted
     * @param permission Can have a value of "read" or "readwrite"
     * @param userType   Can have a value of "admin" or "nonadmin"
     * @return if the user is permitted.
     */
    public boolean checkPermission(String appName, String permission, String userType) {
        // This is the same check as the admin role but requires "nonadmin", so an admin user is
        // refused here even with a matching application and permission.
        if (applications.contains(appName)
                && permissions.contains(permission)
                && userType.equals(USERTYPE)) {
            return true;
        } else {
            return false;
        }
    }
}
