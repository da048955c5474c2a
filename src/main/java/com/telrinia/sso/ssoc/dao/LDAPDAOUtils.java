package com.telrinia.sso.ssoc.dao;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

/**
 * Helper methods shared by the LDAP DAO classes.
 *
 */
public class LDAPDAOUtils {

    /**
     * Constructs the base dn of the people entries based on the ou
     *
     * @param ou
     * @return base dn
     */
    static String getBase(String ou) {
        // For example, ou "Sales" gives "ou=People,ou=Sales", and a null or empty ou gives
        // "ou=People".
        StringBuilder sb = new StringBuilder();
        sb.append(LDAPUserDAO.ORGANIZATIONAL_UNIT).append('=').append(LDAPUserDAO.PEOPLE);
        if (ou != null && !ou.isEmpty()) {
            sb.append(',').append(LDAPUserDAO.ORGANIZATIONAL_UNIT).append('=').append(ou);
        }
        return sb.toString();
    }

    /**
     * For example, ou "Sales" gives "ou=Groups,ou=Sales", and a null or empty ou gives
     * "ou=Groups".
     */
    static String getGroupsBase(String ou) {
        StringBuilder sb = new StringBuilder();
        sb.append(LDAPUserDAO.ORGANIZATIONAL_UNIT).append('=').append(LDAPGroupDAO.GROUPS);
        if (ou != null && !ou.isEmpty()) {
            sb.append(',').append(LDAPUserDAO.ORGANIZATIONAL_UNIT).append('=').append(ou);
        }
        return sb.toString();
    }

    // roles are searched from an empty base, whatever the ou
    static String getRolesBase(String ou) {
        return "";
    }

    /**
     * Given the attrs and a property, this returns the value from LDAP
     *
     * @param attrs
     * @param name
     * @return string value from LDAP
     * @throws javax.naming.NamingException
     */
    static String getAttribute(Attributes attrs, String name) throws NamingException {
        Attribute attr = attrs.get(name);
        Object value = null;
        if (attr != null) {
            value = attr.get();

        }
        // Only the first value is used. A missing attribute or a non-String value gives "" rather
        // than null, so callers can compare the result without a null check.
        return (value instanceof String ? (String) value : "");
    }

    /**
     * This returns every value, and an empty list when the attribute is absent, never null.
     */
    static List<String> getAttributes(Attributes attrs, String name) throws NamingException {
        Attribute attr = attrs.get(name);
        List<String> list = new ArrayList<String>();
        if (attr != null) {
            NamingEnumeration<String> values = (NamingEnumeration<String>) attr.getAll();
            while (values.hasMore()) {
                String val = values.next();
                list.add(val);
            }
        }
        return list;
    }
}
