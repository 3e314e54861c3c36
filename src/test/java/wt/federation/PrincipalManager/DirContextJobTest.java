/*
 * Starts an in-memory LDAP server loaded from the shipped LDIF and sets the ie.ldap properties and
 * the directory services list to point at it. It then resets WTProperties so the new system
 * properties are read. The test checks DirContext's adapter lists, search bases, scopes, domains
 * and attribute mappings against the directory's entries. The AfterAll step shuts the server down,
 * clears the three properties and resets WTProperties again, so later tests see the previous
 * configuration.
 */
package wt.federation.PrincipalManager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import wt.util.WTProperties;

/** DirContext reads the adapters, search bases and mappings from an LDAP directory (the shipped LDIF). */
class DirContextJobTest {
	/**
	 * One directory server is shared by every test in the class.
	 */
	private static InMemoryDirectoryServer ds;

	@BeforeAll
	static void startDirectory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=wt");
		// A null schema turns off schema checking, so the LDIF entries load without matching
		// definitions.
		config.setSchema(null);
		// Port 0 lets the server choose a free port on loopback; the provider URL reads it back
		// with getListenPort.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getLoopbackAddress(), 0, null));
		ds = new InMemoryDirectoryServer(config);
		// The true argument clears any existing entries before the import; the path is relative to
		// the working directory.
		ds.importFromLDIF(true, "codebase/ldap/directory.ldif");
		ds.startListening();
		System.setProperty("ie.ldap.provider", "ldap://127.0.0.1:" + ds.getListenPort() + "/");
		System.setProperty("ie.ldap.searchBase", "ou=naming,o=wt");
		System.setProperty("wt.federation.org.directoryServices", "com.example.Ldap,Groups");
		// Needed after changing system properties, so that later property reads see the new
		// values.
		WTProperties.reset();
	}

	@AfterAll
	static void stopDirectory() {
		ds.shutDown(true);
		System.clearProperty("ie.ldap.provider");
		System.clearProperty("ie.ldap.searchBase");
		System.clearProperty("wt.federation.org.directoryServices");
		WTProperties.reset();
	}

	/**
	 * Turns an Enumeration into a List, so it can be compared with List.of or copied into a set.
	 */
	private static List<?> list(java.util.Enumeration<?> e) {
		return Collections.list(e);
	}

	@Test
	void adaptersSearchBasesDomainsAndMappings() throws Exception {
		// the pending-user adapter and the mail adapter are left out; read-only and group flags filter
		assertEquals(java.util.Set.of("com.example.Ldap", "com.example.Groups"), new java.util.HashSet<>(list(DirContext.getJNDIAdapterNames())));
		assertEquals(List.of("com.example.Ldap"), list(DirContext.getFilteredJNDIAdapterNames()));
		assertEquals(List.of("com.example.Groups"), list(DirContext.getFilteredJNDIAdapterNamesForGroups()));
		assertEquals(List.of("com.example.Ldap"), list(DirContext.getFilteredJNDIAdapterNamesWithUsersOrganizationSet()));

		assertEquals("ou=people,o=wt", DirContext.getJNDIAdapterSearchBase("Ldap"));
		// The DN lookup matches "OU=People, o=wt" to "ou=people,o=wt", so case and the space after
		// the comma do not matter.
		assertEquals("com.example.Ldap", DirContext.getJNDIAdapterName("OU=People, o=wt"));
		assertEquals("com.example.Groups", DirContext.getJNDIAdapterForDN("cn=Team,ou=groups,o=wt"));
		// The scope lookup accepts the full adapter name as well as the lowercase short name
		// "groups".
		assertEquals("subtree", DirContext.getJNDIAdapterSearchScope("com.example.Ldap"));
		assertEquals("onelevel", DirContext.getJNDIAdapterSearchScope("groups"));

		// domain from the adapter entry, else from the one repository definition naming the adapter
		assertEquals("example.com", DirContext.getDomain("ldap"));
		assertEquals("groups.example.com", DirContext.getDomain("com.example.Groups"));

		// The third argument is passed as null here; the two-argument form is used for the other
		// mappings.
		assertEquals("uid", DirContext.getMapping("Ldap", "user.uniqueIdAttribute", null));
		assertEquals("inetOrgPerson", DirContext.getMapping("com.example.Ldap", "user.objectClass"));
		assertEquals("cn", DirContext.getMapping("Groups", "group.cn"));
	}
}
