/*
 * Exercises the generic part service through the store listeners that the services extension
 * registers when it starts service 10100 with a context. One case stores parts and walks through
 * four areas in turn. Those are the cyclic-logic veto, configurable-part queries, the rule that a
 * collapsible part must be configurable, and setting, replacing, mapping and unsetting default
 * baselines.
 */
package wt.generic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.part.WTPart;
import wt.part.WTPartUsageLink;
import wt.util.WTException;
import wt.vc.VersionIdentifier;
import wt.vc.baseline.ManagedBaseline;
import wt.services.PartServices;

/** The generic service started by the services handler, with its store listeners. */
class GenericJobTest {
	/**
	 * Static, so one services instance serves the whole class.
	 */
	@RegisterExtension
	static final PartServices services = new PartServices("10100").withContext();

	/**
	 * The generic type is set on the master, which is stored before its version-A part.
	 */
	private static WTPart part(String number, GenericType type) throws WTException {
		WTPart part = WTPart.newWTPart(number, number);
		part.getMaster().setGenericType(type);
		part.getVersionInfo().setIdentifier(new VersionIdentifier("A"));
		PersistenceHelper.manager.store(part.getMaster());
		return (WTPart) PersistenceHelper.manager.store(part);
	}

	@Test
	void circularLogicVetoedConfigurableAnsweredDefaultBaselineKept() throws Exception {
		WTPart generic = part("GEN-1", GenericType.GENERIC);
		WTPart plain = part("STD-1", GenericType.STANDARD);

		// plain's external logic refers to the generic's master; the generic then using plain closes a cycle
		PersistenceHelper.manager.store(ExternalLogicLink.newExternalLogicLink(plain, generic.getMaster(), "logic"));
		// A lookup by reference name returns the link just stored.
		assertEquals("logic", GenericHelper.service.getExternalLogicLink(plain, "logic").getReference());
		WTException cycle = assertThrows(WTException.class, () -> PersistenceHelper.manager
				.store(WTPartUsageLink.newWTPartUsageLink(generic, plain.getMaster())));
		// Only the presence of 140 in the veto's message is checked.
		assertTrue(cycle.getMessage().contains("140"), cycle.getMessage());
		// The reverse usage, plain using the generic, closes no cycle and is stored.
		PersistenceHelper.manager.store(WTPartUsageLink.newWTPartUsageLink(plain, generic.getMaster()));
		// a link of a part to its own master is refused by the external logic listener
		assertThrows(WTException.class, () -> PersistenceHelper.manager
				.store(ExternalLogicLink.newExternalLogicLink(generic, generic.getMaster(), "self")));

		// Only the GENERIC-typed part and its master count as configurable here.
		assertTrue(GenericHelper.service.isConfigurablePart(ObjectReference.newObjectReference(generic)));
		assertFalse(GenericHelper.service.isConfigurablePart(ObjectReference.newObjectReference(plain)));
		assertTrue(GenericHelper.service.isConfigurablePartMaster(ObjectReference.newObjectReference(generic.getMaster())));
		assertFalse(GenericHelper.service.isConfigurablePartMaster(ObjectReference.newObjectReference(plain.getMaster())));

		// a collapsible part must be configurable
		WTPart collapsible = WTPart.newWTPart("STD-2", "STD-2");
		// Unlike parts made by part(), this one gets no generic type before being marked
		// collapsible.
		collapsible.setCollapsible(true);
		PersistenceHelper.manager.store(collapsible.getMaster());
		WTException notConfigurable = assertThrows(WTException.class, () -> PersistenceHelper.manager.store(collapsible));
		// Only the presence of 160 in the refusal's message is checked.
		assertTrue(notConfigurable.getMessage().contains("160"), notConfigurable.getMessage());

		ManagedBaseline first = (ManagedBaseline) PersistenceHelper.manager.store(new ManagedBaseline());
		ManagedBaseline second = (ManagedBaseline) PersistenceHelper.manager.store(new ManagedBaseline());
		GenericHelper.service.setDefaultBaseline(first, generic);
		// A second default for the same part replaces the first, which then reports as not
		// default.
		GenericHelper.service.setDefaultBaseline(second, generic);
		assertEquals(second, GenericHelper.service.getDefaultBaseline(generic));
		assertFalse(GenericHelper.service.isBaselineDefault(first));
		// The generic's revision has a single default-baseline entry.
		assertEquals(1, GenericHelper.service.getDefaultBaselineGPMapForGivenRevision(generic).size());
		// first becomes plain's default, so the map built from both baselines has two keys, with
		// plain under first.
		GenericHelper.service.setDefaultBaseline(first, plain);
		java.util.Map<wt.vc.baseline.Baseline, java.util.List> byBaseline = GenericHelper.service
				.buildDefaultBaselineGPMap(java.util.List.of(first, second));
		assertEquals(2, byBaseline.size());
		assertEquals(java.util.List.of(plain), byBaseline.get(first));
		GenericHelper.service.unsetDefaultBaseline(generic, second);
		// Unsetting the current default leaves the generic with none.
		assertNull(GenericHelper.service.getDefaultBaseline(generic));
	}
}
