package com.telrinia.sso.ssoc;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.util.Properties;

/**
 * The stand-in directory of the tests: UnboundID's in-memory LDAP server on a free port,
 * loaded with stubs/directory.ldif.
 */
class Directory
{
    /**
     * The server is static, so it is started once and serves every test in the JVM.
     */
    private static InMemoryDirectoryServer server;

    /**
     * Reloads the sample directory and initializes the client on it.
     * @param aOu OU that users log in under
     * @return the properties the client was initialized with
     * @throws Exception
     */
    static Properties start(String aOu) throws Exception
    {
        if (server == null)
        {
            InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=sso,dc=example");
            // A null schema turns off schema checking, so the LDIF entries can use any attributes.
            config.setSchema(null);
            // Port 0 lets the system pick a free port, which getListenPort reads back.
            config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
            server = new InMemoryDirectoryServer(config);
            server.startListening();
        }
        // true clears the existing entries first, so every start restores the same sample data.
        server.importFromLDIF(true, "stubs/directory.ldif");
        Properties p = new Properties();
        p.setProperty("com.telrinia.ldap.server.url", "ldap://localhost:" + server.getListenPort());
        p.setProperty("com.telrinia.ldap.server.base", "dc=sso,dc=example");
        p.setProperty("com.telrinia.ldap.login.user.authorization.group", aOu);
        // The client is initialized again on each start so that it points at this server and the
        // given OU.
        SSOClient.init(p);
        return p;
    }
}
