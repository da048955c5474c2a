package com.telrinia.sso.ssoc.role;

/**
 * Non-admin Log Viewer reader role.
 */
public class LogViewerReader extends RoleImpl {

    private static final String USERTYPE = "nonadmin";

    public Type getType() {
        return Type.logViewerReader;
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
        // This is identical to the LogViewer check. The two roles differ only in their Type and in
        // the applications and permissions added to them.
        if (applications.contains(appName)
                && permissions.contains(permission)
                && userType.equals(USERTYPE)) {
            return true;
        } else {
            return false;
        }
    }
}
