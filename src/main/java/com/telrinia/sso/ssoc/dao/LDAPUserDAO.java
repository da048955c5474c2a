/*
 * Reads and updates person entries under the people base of an organizational unit. authenticate
 * binds with the password against the entry selected by uid or mail and, on success, hands off to
 * findUser. findUser searches again, maps the single match into a User, then fills in its groups
 * and roles through new group and role DAOs that share the same template. changePassword writes
 * directly to the entry named by uid, and setLdapTemplate must be called before any of these.
 */
package com.telrinia.sso.ssoc.dao;

import com.telrinia.sso.ssoc.DuplicateUserException;
import com.telrinia.sso.ssoc.Group;
import com.telrinia.sso.ssoc.NoGroupFoundException;
import com.telrinia.sso.ssoc.NoUserFoundException;
import com.telrinia.sso.ssoc.SSOCFactory;
import com.telrinia.sso.ssoc.SSOException;
import com.telrinia.sso.ssoc.User;
import com.telrinia.sso.ssoc.role.Role;

import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

import org.apache.log4j.Logger;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.AbstractContextMapper;
import org.springframework.ldap.filter.AndFilter;
import org.springframework.ldap.filter.EqualsFilter;
import org.springframework.ldap.filter.OrFilter;
import org.springframework.ldap.support.LdapEncoder;

/**
 * DAO for the user entries in LDAP
 *
 */
public class LDAPUserDAO {
    private Logger logger = Logger.getLogger(LDAPUserDAO.class);
    private LdapTemplate ldapTemplate;
    private static final String PERSON = "person";
    private static final String OBJECTCLASS = "objectclass";
    static final String PEOPLE = "People";
    static final String ORGANIZATIONAL_UNIT = "ou";
    private static final char EQUAL = '=';
    private static final char COMMA = ',';
    private static final String ALL = "*";

    public void setLdapTemplate(LdapTemplate aLdapTemplate) {
        this.ldapTemplate = aLdapTemplate;
    }

    /**
     * Authenticate the user against the ldap
     *
     * @param uid          username
     * @param organizationalUnit
     * @param password   password
     * @return user object, null otherwise
     * @throws com.telrinia.sso.ssoc.SSOException
     *
     */
    public User authenticate(String uid, String organizationalUnit, String password) throws SSOException {
        // The filter selects person entries whose uid or mail equals the given value, so either
        // can be used to sign in. A false result from the bind gives null rather than an
        // exception.
        AndFilter andFilter = userFilter(uid);
        String base = LDAPDAOUtils.getBase(organizationalUnit);
        if (ldapTemplate.authenticate(base, andFilter.toString(), password)) {
            // After a successful bind, the full lookup runs, so a failure there, such as having no
            // group, is thrown even though the password was accepted.
            return findUser(uid, organizationalUnit);
        } else {
            return null;
        }
    }

    /**
     * Change the user's password
     *
     * @param uid
     * @param organizationalUnit
     * @param oldPassword
     * @param newPassword
     * @throws SSOException
     */
    public void changePassword(String uid, String organizationalUnit, String oldPassword, String newPassword) throws SSOException {
        String base = LDAPDAOUtils.getBase(organizationalUnit);
        Attribute newattr = new BasicAttribute("userPassword", newPassword);
        ModificationItem repitem = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, newattr);
        // The entry DN is built from the uid alone under the ou's people base, for example
        // "uid=u1,ou=People,ou=Acme"; the new value replaces all existing userPassword values.
        ldapTemplate.modifyAttributes("uid=" + LdapEncoder.nameEncode(uid) + "," + base, new ModificationItem[]{repitem});
    }

    /**
     * Get the User details based on the uid and ou
     *
     * @param uid - uid/email
     * @param organizationalUnit - OU the user belongs to
     * @return user details
     * @throws SSOException
     */
    public User findUser(final String uid, final String organizationalUnit) throws SSOException {
        AndFilter andFilter = userFilter(uid);
        String base = LDAPDAOUtils.getBase(organizationalUnit);

        List l = ldapTemplate.search(base, andFilter.encode(),
                new AbstractContextMapper() {
                    protected Object doMapFromContext(DirContextOperations dirContextOperations) {
                        Attributes attrs = dirContextOperations.getAttributes();
                        User u = null;
                        try {
                            String entryUid = LDAPDAOUtils.getAttribute(attrs, "uid");
                            String entryMail = LDAPDAOUtils.getAttribute(attrs, "mail");
                            // The filter match is checked again here, ignoring case, against the
                            // entry's uid and mail. An entry that fails this check, or whose
                            // attributes can't be read, maps to null.
                            if (entryUid.equalsIgnoreCase(uid) || entryMail.equalsIgnoreCase(uid)) {
                                // The user is created with the entry's own uid, so a lookup by
                                // email still gives a User keyed by the directory uid together
                                // with the ou passed in.
                                u = SSOCFactory.getInstance().createUser(entryUid);
                                u.setDn(dirContextOperations.getNameInNamespace());
                                u.setOu(organizationalUnit);
                                u.setCommonName(LDAPDAOUtils.getAttribute(attrs, "cn"));
                                u.setEmail(LDAPDAOUtils.getAttribute(attrs, "mail"));
                                u.setGivenName(LDAPDAOUtils.getAttribute(attrs, "givenName"));
                                u.setSurName(LDAPDAOUtils.getAttribute(attrs, "sn"));
                                // A missing groupAdmin attribute reads as an empty string and
                                // parses to false; only "true", in any letter case, gives true.
                                u.setGroupAdmin(Boolean.parseBoolean(LDAPDAOUtils.getAttribute(attrs,"groupAdmin")));
                            }
                        } catch (NamingException e) {
                            logger.error(e.getMessage(), e);
                            u = null;
                        }

                        return u;
                    }

                }
        );
        // Zero results, or a first result the mapper turned into null, means no user. Only after
        // that check is more than one result reported as a duplicate, whatever the later entries
        // hold.
        if (l == null || l.size() == 0 || l.get(0) == null) {
            throw new NoUserFoundException("uid=" + uid + COMMA + ORGANIZATIONAL_UNIT + EQUAL + organizationalUnit);
        }
        if (l.size() > 1) {
            throw new DuplicateUserException("uid=" + uid + COMMA + ORGANIZATIONAL_UNIT + EQUAL + organizationalUnit);
        }
        User u = (User) l.get(0);

        // Groups are loaded before roles, and setGroups throws when there is no group, so such a
        // user is never returned.
        setGroups(u, organizationalUnit);
        setRoles(u, organizationalUnit);
        return u;

    }

    /**
     * Encodes as "(&(objectclass=person)(|(uid=X)(mail=X)))", with X escaped by EqualsFilter, and
     * logs that string at debug level.
     */
    private AndFilter userFilter(String uid) {
        AndFilter andFilter = new AndFilter();
        andFilter.and(new EqualsFilter(OBJECTCLASS, PERSON));
        OrFilter orFilter = new OrFilter();
        orFilter.or(new EqualsFilter("uid", uid));
        orFilter.or(new EqualsFilter("mail", uid));
        andFilter.and(orFilter);

        logger.debug("LDAP Query " + andFilter.encode());
        return andFilter;
    }

    /**
     * Get the group details and populate the user object
     *
     * @param u
     * @param organizationalUnit
     * @throws SSOException
     */
    private void setGroups(User u, String organizationalUnit) throws SSOException {
        LDAPGroupDAO dao = new LDAPGroupDAO();
        dao.setLdapTemplate(ldapTemplate);
        // An empty ou grants the wildcard advertiser "*" in addition to whatever the groups
        // provide; the ou must not be null, because equals is called on it.
        if(organizationalUnit.equals("")) {
            u.addAdvertiser(ALL);
        }
        List<Group> groups = dao.findUsersGroups(u.getUid(), u.getEmail(), organizationalUnit);
        // A user with no group at all is treated as lacking privileges, and the lookup stops here.
        if(groups.size() == 0) {
            throw new NoGroupFoundException("User doesn't have sufficient privileges");
        }
        for (Group g : groups) {
            for (String a : g.getAdvertisers()) {
                u.addAdvertiser(a);
            }
            u.addGroup(g.getCommonName());
        }
    }
    private void setRoles(User u, String organizationalUnit) throws SSOException {
        LDAPRoleDAO dao = new LDAPRoleDAO();
        dao.setLdapTemplate(ldapTemplate);
        // Roles are matched by both uid and email, so the email must already be set, which the
        // mapper in findUser does.
        List<Role> roles = dao.findUsersRoles(u.getUid(), u.getEmail(), organizationalUnit);
        for(Role r : roles) {
            u.addRole(r);
        }
    }
    private void setGroupRoles(User u, Group g, String organizationalUnit) throws SSOException {
        LDAPRoleDAO dao = new LDAPRoleDAO();
        dao.setLdapTemplate(ldapTemplate);
        dao.findUserGroupRoles(g.getCommonName(), organizationalUnit);
    }
}
