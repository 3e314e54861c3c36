/*
 * Tests the container service against the services that the PartServices extension starts, running
 * every test body as the administrator. One test walks a single ordered sequence: the exchange, an
 * organisation container and its path, spec searches, name uniqueness, administrator checks,
 * profile groups, and the path cache across create, rename and delete. The other two check that a
 * guest-only search stays inside the spec's search containers, and that a second access control
 * rule saved on a domain keeps the permissions granted by the first.
 */
package wt.inf.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import wt.fc.QueryResult;
import wt.org.OrganizationServicesHelper;
import wt.org.WTUser;
import wt.pom.UniquenessException;
import wt.services.PartServices;
import wt.session.SessionHelper;

/** The container service started by the services handler; exchange, organisation, path, spec, administrators. */
class ContainerJobTest {
	/**
	 * The extension starts the services that every test of the class uses.
	 */
	@RegisterExtension
	static final PartServices services = new PartServices("60");

	/**
	 * run() holds the steps, and their order matters, because each step relies on the containers
	 * that earlier steps created.
	 */
	@Test
	void exchangeAndOrganisationFoundByPathAndSpec() throws Exception {
		PartServices.asAdministrator(() -> {
			run();
		});
	}

	/** A guest-only container search keeps to the spec's search containers. */
	@Test
	void guestSearchKeepsToSearchContainers() throws Exception {
		PartServices.asAdministrator(() -> {
			WTContainerServerHelper.service.createExchange();
			// Passing null as the parent makes an organisation that is not created under the
			// exchange used in run().
			OrgContainer org = (OrgContainer) WTContainerHelper.service.create(OrgContainer.newOrgContainer("Guest Org", null));
			try {
				// Two libraries, and only library 0 is placed in the organisation; the running
				// principal becomes a guest of both, so membership alone would match both of them.
				WTContainerRef[] refs = new WTContainerRef[2];
				for (int i = 0; i < refs.length; i++) {
					wt.inf.library.WTLibrary lib = wt.inf.library.WTLibrary.newWTLibrary();
					lib.setName("Guest Library " + i);
					if (i == 0) {
						lib.setContainer(org);
					}
					lib = (wt.inf.library.WTLibrary) WTContainerHelper.service.create(lib);
					wt.inf.team.ContainerTeam team = wt.inf.team.ContainerTeam.newContainerTeam(lib.getName(), false);
					team.setContainer(lib);
					// The team is stored first so the library can hold a reference to it; the
					// library is then updated to keep that reference.
					team = (wt.inf.team.ContainerTeam) wt.fc.PersistenceHelper.manager.store(team);
					lib.getContainerTeamManagedInfo().setLocalTeamReference(wt.inf.team.ContainerTeamReference.newContainerTeamReference(team));
					wt.fc.PersistenceServerHelper.manager.update(lib);
					wt.inf.team.ContainerTeamHelper.service.addGuestMembers(team, java.util.List.of(SessionHelper.manager.getPrincipal()));
					refs[i] = WTContainerRef.newWTContainerRef(lib);
				}
				// Three conditions narrow the search: the type WTLibrary, search under the
				// organisation only, and guest membership.
				ContainerSpec spec = new ContainerSpec(wt.inf.library.WTLibrary.class);
				spec.addSearchContainer(WTContainerRef.newWTContainerRef(org));
				spec.setMembershipState(ContainerSpec.MEMBERSHIP_GUEST);
				QueryResult found = WTContainerHelper.service.getContainers(spec);
				// Library 1 also has the principal as a guest but lies outside the organisation,
				// so only library 0 is found.
				assertEquals(1, found.size());
				assertEquals(refs[0], WTContainerRef.newWTContainerRef((WTContainer) found.nextElement()));
			} finally {
				// The organisation is removed even when an assertion fails.
				wt.fc.PersistenceServerHelper.manager.remove(org);
			}
		});
	}

	/** A grant saved on a domain rule adds to the permissions the rule already grants. */
	@Test
	void savedGrantKeepsEarlierGrants() throws Exception {
		PartServices.asAdministrator(() -> {
			// A domain with no parent, so only rules saved on it apply.
			wt.admin.AdminDomainRef domain = wt.admin.AdminDomainRef.newAdminDomainRef((wt.admin.AdministrativeDomain) wt.fc.PersistenceHelper.manager
					.store(wt.admin.AdministrativeDomain.newAdministrativeDomain("Creators Domain", null, null)));
			wt.org.WTPrincipalReference pr = wt.org.WTPrincipalReference.newWTPrincipalReference(SessionHelper.manager.getPrincipal());
			String type = wt.inf.library.WTLibrary.class.getName();
			// Both saves use the same domain, type and principal, each with a single permission,
			// so the second save meets the rule the first one made.
			WTContainerServerHelper.saveAccessControlRule(domain, type, null, pr, true, new java.util.Vector<>(java.util.List.of(wt.access.AccessPermission.READ)));
			WTContainerServerHelper.saveAccessControlRule(domain, type, null, pr, true, new java.util.Vector<>(java.util.List.of(wt.access.AccessPermission.CREATE)));
			wt.access.AccessPermissionSet granted = wt.access.AccessControlHelper.manager.getAccessControlRule(domain, type, null, pr, false).getGrantPermissions();
			// Seeing READ next to CREATE shows that the second save added to the rule rather than
			// replacing its permissions.
			assertTrue(granted.includes(wt.access.AccessPermission.READ));
			assertTrue(granted.includes(wt.access.AccessPermission.CREATE));
		});
	}

	private void run() throws Exception {
		// The exchange comes first: getByPath("/") answers it, and Acme is created under it.
		ExchangeContainer exchange = WTContainerServerHelper.service.createExchange();
		assertEquals(WTContainerHelper.getExchangeRef(), WTContainerHelper.service.getByPath("/"));

		OrgContainer acme = OrgContainer.newOrgContainer("Acme", exchange);
		acme = (OrgContainer) WTContainerHelper.service.create(acme);
		WTContainerRef acmeRef = WTContainerRef.newWTContainerRef(acme);
		// A path has one segment per level, made of the class name, "=" and the container name.
		assertEquals("/wt.inf.container.OrgContainer=Acme", WTContainerHelper.getPath(acmeRef));
		assertEquals(acmeRef, WTContainerHelper.service.getByPath("/wt.inf.container.OrgContainer=Acme"));
		assertEquals("Acme", acme.getOrganization().getName());
		assertEquals(acmeRef, WTContainerHelper.service.getOrgContainerRef(acme.getOrganization()));

		ContainerSpec spec = new ContainerSpec(OrgContainer.class);
		spec.addSearchContainer(WTContainerHelper.getExchangeRef());
		// At this point Acme is the only organisation under the exchange, since Beta is created
		// later, so exactly one result is expected.
		QueryResult found = WTContainerHelper.service.getContainers(spec);
		assertEquals(1, found.size());
		assertEquals("Acme", ((OrgContainer) found.nextElement()).getName());

		// a second organisation of the same name in the same parent is refused
		assertThrows(UniquenessException.class, () -> WTContainerHelper.service.create(OrgContainer.newOrgContainer("Acme", exchange)));
		// An unknown path raises ContainerPathException instead of answering null.
		assertThrows(ContainerPathException.class, () -> WTContainerHelper.service.getByPath("/wt.inf.container.OrgContainer=Nobody"));

		// administrators: the creator (the site administrator) and members of the container's administrators group only
		WTUser carol = (WTUser) OrganizationServicesHelper.manager.createPrincipal(WTUser.newWTUser("carol"));
		// The session principal created Acme, so it is an administrator without any group
		// membership.
		assertTrue(WTContainerHelper.service.isAdministrator(acmeRef, SessionHelper.getPrincipal()));
		assertFalse(WTContainerHelper.service.isAdministrator(acmeRef, carol));
		acme.getAdministrators().addMember(carol);
		// Clears the value stored under this key in the method context, so the next check looks at
		// carol's new membership instead of answering from the earlier check.
		wt.method.MethodContext.getContext().remove(StandardWTContainerService.IS_ADMINISTRATOR_CONTEXT_KEY);
		assertTrue(WTContainerHelper.service.isAdministrator(acmeRef, carol));
		// Belonging to Acme's administrators group gives carol nothing on the exchange.
		assertFalse(WTContainerHelper.service.isAdministrator(WTContainerHelper.getExchangeRef(), carol));
		assertNotNull(WTContainerHelper.service.getDisplayPath(acmeRef, java.util.Locale.ENGLISH));

		// profile groups of the organisation, enabled and disabled; a user's profile groups follow its memberships
		assertTrue(WTContainerHelper.service.createProfileGroup("Designers", "designers of Acme", acme));
		assertFalse(WTContainerHelper.service.createProfileGroup("Designers", "again", acme));
		wt.org.WTGroup designers = WTContainerHelper.service.getProfileGroup("Designers", acme);
		// getProfileGroups answers a map keyed by Boolean.TRUE for enabled groups and
		// Boolean.FALSE for disabled ones, with enumerations as values.
		assertEquals(java.util.List.of(designers), java.util.Collections.list((java.util.Enumeration) WTContainerHelper.service.getProfileGroups(acme).get(Boolean.TRUE)));
		// carol is not yet in any group, so her enabled set is empty.
		assertTrue(((java.util.Set) WTContainerHelper.service.getProfileGroupsForUser(carol).get(Boolean.TRUE)).isEmpty());
		designers.addMember(carol);
		assertEquals(java.util.Set.of(designers), WTContainerHelper.service.getProfileGroupsForUser(carol).get(Boolean.TRUE));
		// Disabling the group moves it under the FALSE key, both in the organisation's map and in
		// carol's map.
		WTContainerHelper.service.disableProfileGroup(designers);
		assertEquals(java.util.List.of(designers), java.util.Collections.list((java.util.Enumeration) WTContainerHelper.service.getProfileGroups(acme).get(Boolean.FALSE)));
		assertEquals(java.util.Set.of(designers), WTContainerHelper.service.getProfileGroupsForUser(carol).get(Boolean.FALSE));
		// Once carol is removed, her disabled set is empty as well.
		OrganizationServicesHelper.manager.removeMember(designers, carol);
		assertTrue(((java.util.Set) WTContainerHelper.service.getProfileGroupsForUser(carol).get(Boolean.FALSE)).isEmpty());
		WTContainerHelper.service.enableProfileGroup(designers);
		// When no group is disabled the FALSE key is missing altogether rather than mapped to an
		// empty enumeration.
		assertFalse(WTContainerHelper.service.getProfileGroups(acme).containsKey(Boolean.FALSE));

		// the path cache follows create, rename and delete
		OrgContainer beta = (OrgContainer) WTContainerHelper.service.create(OrgContainer.newOrgContainer("Beta", exchange));
		// A new container can be found by its path straight after it is created.
		assertEquals(WTContainerRef.newWTContainerRef(beta), WTContainerHelper.service.getByPath("/wt.inf.container.OrgContainer=Beta"));
		assertTrue(WTContainerHelper.service.createProfileGroup("Designers", "designers of Beta", beta)); // unique within its container
		WTContainerIdentity identity = (WTContainerIdentity) beta.getIdentificationObject();
		identity.setName("Gamma");
		// The object that changeIdentity answers is used from here on, because it carries the new
		// name.
		beta = (OrgContainer) wt.fc.IdentityHelper.service.changeIdentity(beta, identity);
		assertEquals(WTContainerRef.newWTContainerRef(beta), WTContainerHelper.service.getByPath("/wt.inf.container.OrgContainer=Gamma"));
		// After the rename the old name no longer resolves.
		assertThrows(ContainerPathException.class, () -> WTContainerHelper.service.getByPath("/wt.inf.container.OrgContainer=Beta"));
		// After removal the current name no longer resolves either.
		wt.fc.PersistenceServerHelper.manager.remove(beta);
		assertThrows(ContainerPathException.class, () -> WTContainerHelper.service.getByPath("/wt.inf.container.OrgContainer=Gamma"));
		// a two-level path the cache does not hold (a rename clears it) is read from the database
		wt.projmgmt.admin.Project2 apollo = wt.projmgmt.admin.Project2.newProject2();
		apollo.setName("Apollo");
		apollo.setContainer(acme);
		// Apollo sits one level below Acme, so its path has two segments.
		apollo = (wt.projmgmt.admin.Project2) WTContainerHelper.service.create(apollo);
		identity = (WTContainerIdentity) apollo.getIdentificationObject();
		identity.setName("Artemis");
		apollo = (wt.projmgmt.admin.Project2) wt.fc.IdentityHelper.service.changeIdentity(apollo, identity);
		assertEquals(WTContainerRef.newWTContainerRef(apollo), WTContainerHelper.service.getByPath("/wt.inf.container.OrgContainer=Acme/wt.projmgmt.admin.Project2=Artemis"));
		// The old name of the project is refused, just as Beta's was.
		assertThrows(ContainerPathException.class, () -> WTContainerHelper.service.getByPath("/wt.inf.container.OrgContainer=Acme/wt.projmgmt.admin.Project2=Apollo"));
	}
}
