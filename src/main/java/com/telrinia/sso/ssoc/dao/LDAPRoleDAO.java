/*
 * Finds the role entries whose uniqueMember list names a given user and turns each one into a
 * Role. findUsersRoles builds two candidate member DNs, one from the uid and one from the email,
 * under the people base for the ou. It searches from the roles base with an OR of the two DNs,
 * maps each hit through the role factory and then drops the entries the factory rejected.
 * setLdapTemplate must be called before any search.
 */
package com.telrinia.sso.ssoc.dao;

import com.telrinia.sso.ssoc.SSOCFactory;
import com.telrinia.sso.ssoc.SSOException;
import com.telrinia.sso.ssoc.role.Role;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

import org.apache.log4j.Logger;
import org.springframework.ldap.core.AttributesMapper;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.filter.EqualsFilter;
import org.springframework.ldap.filter.OrFilter;
import org.springframework.ldap.support.LdapEncoder;

public class LDAPRoleDAO {
    private Logger logger = Logger.getLogger(LDAPRoleDAO.class);
    private LdapTemplate ldapTemplate;

    public static final String ROLES = "Roles";
    private static final String ORGANIZATIONAL_UNIT = "ou";
    private static final String DC = "dc";
    private static final String DOMAIN = "sso";
    private static final String TOP_LEVEL_DOMAIN = "example";
    private static final char EQUAL = '=';
    private static final char COMMA = ',';
    private static final String EXTERNAL = "External";


    public void setLdapTemplate(LdapTemplate aLdapTemplate) {
        this.ldapTemplate = aLdapTemplate;
    }

    /**
     * Returns a list of roles to which the uid belongs to under the given organizational unit
     *
     * @param uid  user name
     * @param email
     * @param organizationUnit
     * @return List of roles to which the uid belongs to, under the given organizational unit
     * @throws com.telrinia.sso.ssoc.SSOException
     *
     */
    public List<Role> findUsersRoles(final String uid, String email, String organizationUnit) throws SSOException {
        // The people base (for example "ou=People,ou=Acme", or just "ou=People" when the ou is
        // empty) goes into each member DN. The search itself starts from the roles base, which is
        // empty, so it runs from the template's own base.
        String base = LDAPDAOUtils.getBase(organizationUnit);
        String rolesBase = LDAPDAOUtils.getRolesBase(organizationUnit);

        // Build a filter to search attribute "uniqueMember" that contains user
        // DN
        OrFilter orFilter = new OrFilter();
        // A role matches if either DN appears among its uniqueMember values; for example, uid "u1"
        // in ou "Acme" gives "uid=u1,ou=People,ou=Acme,dc=sso,dc=example".
        orFilter.or(new EqualsFilter("uniqueMember", uniqueMember(uid, base)));
        orFilter.or(new EqualsFilter("uniqueMember", uniqueMember(email, base)));

        logger.debug("LDAP Query " + orFilter.encode());

        List list = ldapTemplate.search(rolesBase, orFilter.encode()
                , new AttributesMapper() {
            public Object mapFromAttributes(Attributes attrs)
                    throws NamingException {

                // The factory decides from the telriniaRole value whether a Role is made; a
                // missing attribute reaches it as an empty string, and a null result is returned
                // as is and removed below.
                Role role = SSOCFactory.getInstance().createRole(LDAPDAOUtils.getAttribute(attrs, "telriniaRole"));
                if(role != null) {
                    role.setCommonName(LDAPDAOUtils.getAttribute(attrs, "cn"));
                    role.setDescription(LDAPDAOUtils.getAttribute(attrs, "description"));
                    // Multi-valued attributes are copied value by value; an absent attribute gives
                    // an empty list and adds nothing.
                    List<String>items = LDAPDAOUtils.getAttributes(attrs, "uniqueMember");
                    for(String i : items) {
                        role.addMembers(i);
                    }
                    items = LDAPDAOUtils.getAttributes(attrs, "permissions");
                    for(String i : items) {
                        role.addPermission(i);
                    }
                    items = LDAPDAOUtils.getAttributes(attrs, "applications");
                    for(String i : items) {
                        role.addApplication(i);
                    }
                }

                return role;
            }
        }
        );
        //cleanup the list for null objects
        List<Role> roles = new ArrayList<Role>();
        // The mapper can return null, so only non-null entries are kept; when nothing matches, the
        // result is an empty list.
        for(Object rol : list) {
            Role r = (Role) rol;
            if(r != null) {
                roles.add(r);
            }
        }
        return roles;
    }

    public List<Role> findUserGroupRoles(String uid, String organizationUnit) throws SSOException {
        List<Role> roles = new ArrayList<Role>();
        return roles;
    }
    private String uniqueMember(String uid, String base) {
        StringBuilder sb = new StringBuilder();
        // Only the uid value is escaped for DN syntax; the base and the fixed domain components
        // are appended verbatim.
        sb.append("uid").append(EQUAL).append(LdapEncoder.nameEncode(uid)).
                append(COMMA).append(base).append(COMMA).
                append(DC).append(EQUAL).append(DOMAIN).
                append(COMMA).append(DC).append(EQUAL).
                append(TOP_LEVEL_DOMAIN);
        return sb.toString();
    }
}
