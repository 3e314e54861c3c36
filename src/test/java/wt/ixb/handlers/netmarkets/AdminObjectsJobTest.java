/*
 * Starts the IX services with extra services once for the whole class and runs three round trips
 * through them. The first stores a type based rule, a preference instance and two profiles,
 * snapshots them as sorted text lines, exports them in a BAC context, deletes them, imports the
 * jar and expects the same lines. The second writes a one-entry jar by hand that describes an
 * index policy rule and checks the rule found by domain and type after import. The third exports a
 * rule, stores another rule of the same type in its place, hands in a resolution and checks which
 * rule ends enabled.
 */
package wt.ixb.handlers.netmarkets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.inf.container.WTContainerHelper;
import wt.ixb.IxServices;
import wt.ixb.clientAccess.IXBHelper;
import wt.ixb.clientAccess.IXBStreamer;
import wt.ixb.clientAccess.ObjectImportParameters;
import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.admin.Selector;
import wt.index.IndexPolicyHelper;
import wt.index.IndexPolicyRule;
import wt.facade.netmarkets.ProfileHelper;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTPrincipal;
import wt.preference.PreferenceClient;
import wt.preference.PreferenceDefinition;
import wt.preference.PreferenceInstance;
import wt.conflict.ConflictResolution;
import wt.conflict.ConflictServerHelper;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictResolution;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictType;
import wt.query.QuerySpec;
import wt.rule.RuleType;
import wt.rule.TypeBasedRule;

/**
 * Through the IX service the services handler starts: admin objects (a type based rule, a
 * preference instance, a profile with its member and UI access, a licence profile with its UI access)
 * exported to a jar in a BAC context, removed and imported back from the jar;
 * an index policy rule imported from a package (its handler only imports) through the index policy
 * service (8000, with the queues it needs).
 */
class AdminObjectsJobTest {
	/**
	 * Shared by every test in the class: opened in start and closed in stop, so all tests run
	 * against one set of running services.
	 */
	private static IxServices services;

	@BeforeAll
	static void start() throws Exception {
		// Started before any test, so the exportBAC, importBAC and doImport calls in the tests
		// find the services running.
		services = new IxServices("", "|1500|1510|8000");
	}

	@AfterAll
	static void stop() throws Exception {
		services.close();
	}

	/** A line per stored type based rule, preference instance and profile of the test, sorted. */
	private static TreeSet<String> adminObjects() throws Exception {
		// A TreeSet sorts the lines and drops duplicates, so snapshots compare by content and not
		// by query order. Each line includes the modify stamp, so an imported object compares
		// equal only if it keeps the exported stamp.
		TreeSet<String> result = new TreeSet<>();
		QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(TypeBasedRule.class));
		while (qr.hasMoreElements()) {
			TypeBasedRule r = (TypeBasedRule) qr.nextElement();
			result.add(r.getName() + " " + r.getObjType() + " " + r.isEnabled() + " " + r.getContents() + " " + r.getPersistInfo().getModifyStamp());
		}
		qr = PersistenceHelper.manager.find(new QuerySpec(PreferenceInstance.class));
		while (qr.hasMoreElements()) {
			PreferenceInstance p = (PreferenceInstance) qr.nextElement();
			result.add(p.getPreferenceDefinition().getName() + " " + p.getClient().getName() + " " + p.getValue() + " " + p.getLocked() + " "
					+ p.getComments() + " " + p.getInstanceType() + " " + p.getPersistInfo().getModifyStamp());
		}
		// Only these two profile names are looked up; a profile that is missing adds no line, so a
		// failed profile import shows up as a smaller set.
		for (String name : new String[] { "Designers", "Viewers" }) {
			WTGroup profile = WTContainerHelper.service.getProfileGroup(name, WTContainerHelper.service.getExchangeContainer());
			if (profile != null) {
				StringBuilder members = new StringBuilder();
				for (java.util.Enumeration<?> e = OrganizationServicesHelper.manager.members(profile, false); e.hasMoreElements();) {
					members.append(((WTPrincipal) e.nextElement()).getName()).append(' ');
				}
				// The line is the group's class name, its name, each member's name followed by a
				// space, and the profile's access map.
				result.add(profile.getClass().getSimpleName() + " " + profile.getName() + " " + members + ProfileHelper.getFacade().getProfileAccessMap(profile));
			}
		}
		return result;
	}

	/** A profile of the exchange (listed by its profile groups holder) with a member and an enabled action. */
	private static WTGroup profile(String name, wt.org.Profile.Type type, String action, String role) throws Exception {
		wt.inf.container.WTContainer exchange = WTContainerHelper.service.getExchangeContainer();
		// A holder group is made for a role only when that role has no principal yet on the
		// exchange, so calling profile twice creates each holder once.
		for (String holder : new String[] { WTContainerHelper.PROFILE_GROUPS, WTContainerHelper.DISABLED_PROFILE_GROUPS }) {
			if (!wt.team.TeamHelper.service.findRolePrincipalMap(wt.project.Role.toRole(holder), null, (wt.team.WTRoleHolder2) exchange).hasMoreElements()) {
				WTGroup group = (WTGroup) OrganizationServicesHelper.manager.createPrincipal(WTGroup.newWTGroup(holder));
				wt.team.TeamHelper.service.addRolePrincipalMap(wt.project.Role.toRole(holder), group, (wt.team.WTRoleHolder2) exchange);
			}
		}
		WTContainerHelper.service.createProfileGroup(name, "profile", exchange, type);
		WTGroup profile = WTContainerHelper.service.getProfileGroup(name, exchange);
		// The action and role are put in a HashMap and an ArrayList, so processActions gets
		// mutable collections rather than the immutable ones Map.of and List.of return.
		ProfileHelper.getFacade().processActions(profile, new java.util.HashMap<>(java.util.Map.of(action, new java.util.ArrayList<>(java.util.List.of(role)))));
		return profile;
	}

	private static TypeBasedRule rule(String name, String type) throws Exception {
		// An INIT rule of the exchange whose contents set the name attribute to x for the given
		// type; the stored copy is returned for use in export collections.
		TypeBasedRule rule = TypeBasedRule.newTypeBasedRule(name, RuleType.INIT, WTContainerHelper.getExchangeRef());
		rule.setObjType(type);
		rule.setContents("<AttributeValues objType=\"" + type + "\"><AttrValue id=\"name\" value=\"x\"/></AttributeValues>");
		return (TypeBasedRule) PersistenceHelper.manager.store(rule);
	}

	/**
	 * Deletes each stored object of the type one at a time, through the server helper.
	 */
	private static void removeAll(Class<?> type) throws Exception {
		QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(type));
		while (qr.hasMoreElements()) {
			PersistenceServerHelper.manager.remove((wt.fc.Persistable) qr.nextElement());
		}
	}

	@Test
	void adminObjectsExportedAndImportedBack() throws Exception {
		WTHashSet objects = new WTHashSet();
		objects.add(rule("Part rule", "wt.part.WTPart"));
		PersistenceHelper.manager.store(new PreferenceDefinition("Display Name", "false"));
		PersistenceHelper.manager.store(PreferenceClient.newPreferenceClient("WINDCHILL"));
		// The instance names the definition and client stored on the two lines above.
		PreferenceInstance preference = new PreferenceInstance("Display Name", "WINDCHILL", null);
		preference.setValue("true");
		preference.setLocked(Boolean.TRUE);
		preference.setComments("site value");
		objects.add(PersistenceHelper.manager.store(preference));
		WTGroup profile = profile("Designers", wt.org.Profile.Type.STANDARD, "createPart", "Members");
		// The member is added after profile returns, so the Designers line lists the session
		// principal as a member.
		profile.addMember(wt.session.SessionHelper.manager.getPrincipal());
		objects.add(profile);
		objects.add(profile("Viewers", wt.org.Profile.Type.LICENSE, "viewPart", "Guests"));
		TreeSet<String> before = adminObjects();
		// Four lines are expected: one rule, one preference instance and the two profiles. This
		// assumes no other rule or preference instance is stored at this point.
		assertEquals(4, before.size());

		File jar = IxServices.exportBAC(objects);

		// Rules and preference instances are removed by query, and the profiles are deleted as
		// principals. The preference definition and client stay in place.
		removeAll(TypeBasedRule.class);
		removeAll(PreferenceInstance.class);
		OrganizationServicesHelper.manager.delete(WTContainerHelper.service.getProfileGroup("Designers", WTContainerHelper.service.getExchangeContainer()));
		OrganizationServicesHelper.manager.delete(WTContainerHelper.service.getProfileGroup("Viewers", WTContainerHelper.service.getExchangeContainer()));
		IxServices.importBAC(jar);
		// The whole snapshot, stamps and access maps included, must match the one taken before
		// export.
		assertEquals(before, adminObjects());
	}

	/** An index policy rule (import only) from a package a user wrote: the rule is made on the named domain. */
	@Test
	void indexPolicyRuleImportedFromAPackage() throws Exception {
		// A root domain is stored first, so the Indexed domain has a parent reference to point at.
		AdministrativeDomain root = (AdministrativeDomain) PersistenceHelper.manager.store(AdministrativeDomain.newAdministrativeDomain("root", null, null));
		AdministrativeDomain domain = AdministrativeDomain.newAdministrativeDomain("Indexed", AdminDomainRef.newAdminDomainRef(root), null);
		PersistenceHelper.manager.store(domain);
		// A package is written by hand as a single rule.xml entry that names the domain by name
		// and gives the type id and aclGroups text.
		File jar = new File("target/index-rule.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("rule.xml"));
			out.write(("<IndexPolicyRule><domainName>Indexed</domainName><typeId>wt.fc.WTObject</typeId>"
					+ "<aclGroups>wblib,wblib2</aclGroups></IndexPolicyRule>").getBytes(StandardCharsets.UTF_8));
		}
		ObjectImportParameters ip = new ObjectImportParameters();
		ip.setContainer(WTContainerHelper.getExchangeRef());
		ip.setDataFile(new IXBStreamer(jar));
		// getOutcome must be true, meaning the import service reported success for the package.
		assertTrue(IXBHelper.service.doImport(ip).getOutcome());
		// The rule is looked up by a selector built from the stored domain and the type id that
		// the XML gives, and its indexers must equal the aclGroups text as written.
		Selector selector = Selector.newSelector();
		selector.setOwnerRef(AdminDomainRef.newAdminDomainRef(domain));
		selector.setTypeId("wt.fc.WTObject");
		IndexPolicyRule rule = IndexPolicyHelper.manager.getIndexPolicyRule(selector);
		assertEquals("wblib,wblib2", rule.getIndexers().getIndexers());
	}

	/**
	 * The imported rule meets another enabled rule of its type; the conflict set finds the
	 * resolver of ANOTHER_OIR_WITH_ENABLED_STATUS_EXISTS, whose BAC default resolution disables the
	 * existing rule, and the import goes on.
	 */
	@Test
	void enabledRuleConflictResolvedByDisablingTheExistingRule() throws Exception {
		WTHashSet objects = new WTHashSet();
		objects.add(rule("New document rule", "wt.doc.WTDocument"));
		// The rule is exported and then removed along with every other type based rule, so only
		// the old rule below is stored when the import runs.
		File jar = IxServices.exportBAC(objects);
		removeAll(TypeBasedRule.class);
		// A rule of the same type as the exported one, stored under a different name, which the
		// import then meets.
		rule("Old document rule", "wt.doc.WTDocument");

		// the resolution the user picks for the conflict, handed in with the import
		ConflictServerHelper.setInputConflictResolutions(new ConflictResolution[] { new ConflictResolution(
				IXBConflictType.ANOTHER_OIR_WITH_ENABLED_STATUS_EXISTS, IXBConflictResolution.Disable_and_Import) });
		IxServices.importBAC(jar);
		// Only the name and enabled flag are collected, so the check does not depend on stamps or
		// contents.
		TreeSet<String> rules = new TreeSet<>();
		QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(TypeBasedRule.class));
		while (qr.hasMoreElements()) {
			TypeBasedRule r = (TypeBasedRule) qr.nextElement();
			rules.add(r.getName() + " " + r.isEnabled());
		}
		// The rules are removed before the assertion, so they are gone even when the assertion
		// fails.
		removeAll(TypeBasedRule.class);
		assertEquals(new TreeSet<>(java.util.List.of("New document rule true", "Old document rule false")), rules);
	}
}
