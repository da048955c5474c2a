package com.telrinia.sso.ssoc.dao;

import com.telrinia.sso.ssoc.Group;
import com.telrinia.sso.ssoc.NoGroupFoundException;
import com.telrinia.sso.ssoc.SSOCFactory;
import com.telrinia.sso.ssoc.SSOException;

import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

import org.apache.log4j.Logger;
import org.springframework.ldap.core.AttributesMapper;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.filter.EqualsFilter;
import org.springframework.ldap.filter.OrFilter;
import org.springframework.ldap.support.LdapEncoder;

public class LDAPGroupDAO {
    private Logger logger = Logger.getLogger(LDAPGroupDAO.class);
    private LdapTemplate ldapTemplate;

    public static final String GROUPS = "Groups";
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
     * Returns a list of groups to which the uid belongs to under the given organizational unit
     *
     * @param uid  user name
     * @param email
     * @param organizationUnit
     * @return List of groups to which the uid belongs to, under the given organizational unit
     * @throws com.telrinia.sso.ssoc.SSOException
     *
     */
    public List<Group> findUsersGroups(final String uid, String email, String organizationUnit) throws SSOException {
        String base = LDAPDAOUtils.getBase(organizationUnit);
        String groupsBase = LDAPDAOUtils.getGroupsBase(organizationUnit);

        // Build a filter to search attribute "uniqueMember" that contains the
        // user DN, either by uid or by email
        OrFilter orFilter = new OrFilter();
        // Members may be listed under either their uid or their email. For example, "u1" under ou
        // "Sales" gives "uid=u1,ou=People,ou=Sales,dc=sso,dc=example".
        orFilter.or(new EqualsFilter("uniqueMember", uniqueMember(uid, base)));
        orFilter.or(new EqualsFilter("uniqueMember", uniqueMember(email, base)));

        logger.debug("LDAP Query " + orFilter.encode());

        // The search runs under the groups branch, while the member DNs point into the people
        // branch of the same ou.
        List list = ldapTemplate.search(groupsBase, orFilter.encode()
                , new AttributesMapper() {
            public Object mapFromAttributes(Attributes attrs)
                    throws NamingException {

                // The group type comes from telriniaPartnerType. When the factory yields no group
                // for the type, null is returned for this entry and stays in the list.
                Group g = SSOCFactory.getInstance().createGroup(LDAPDAOUtils.getAttribute(attrs, "telriniaPartnerType"));
                if(g != null) {
                    g.setCommonName(LDAPDAOUtils.getAttribute(attrs, "cn"));
                    g.setDescription(LDAPDAOUtils.getAttribute(attrs, "description"));
                    List<String>items = LDAPDAOUtils.getAttributes(attrs, "uniqueMember");
                    for(String i : items) {
                        g.addUser(i);
                    }
                    // add common name as one of the advertisers
                    g.addAdvertiser(g.getCommonName());
                    items = LDAPDAOUtils.getAttributes(attrs, "telriniaClientID");
                    for(String i : items) {
                        g.addAdvertiser(i);
                    }
                    
                }

                return g;
            }
        }
        );
        // An empty result raises NoGroupFoundException, so callers never receive an empty list.
        if(list == null || list.size() == 0) {
            throw new NoGroupFoundException("uid=" + uid + COMMA + email);
        }
        return list;
    }

    /**
     * The uid parameter also receives the email. nameEncode escapes DN special characters, such as
     * ',' and '+', in the value.
     */
    private String uniqueMember(String uid, String base) {
        StringBuilder sb = new StringBuilder();
        sb.append("uid").append(EQUAL).append(LdapEncoder.nameEncode(uid)).
                append(COMMA).append(base).append(COMMA).
                append(DC).append(EQUAL).append(DOMAIN).
                append(COMMA).append(DC).append(EQUAL).
                append(TOP_LEVEL_DOMAIN);
        return sb.toString();
    }
}
