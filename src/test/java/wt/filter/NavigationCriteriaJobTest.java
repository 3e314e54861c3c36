package wt.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import wt.fc.PersistenceHelper;
import wt.fc.ReferenceFactory;
import wt.fc.collections.CollectionsHelper;
import wt.filter.compare.NavCriteriaComparisonResult;
import wt.filter.compare.NavCriteriaDifference;
import wt.filter.compare.NavCriteriaDifferenceType;
import wt.part.WTPart;
import wt.part.WTPartConfigSpec;
import wt.services.PartServices;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.vc.config.ConfigSpec;
import wt.vc.config.LatestConfigSpec;

/** The navigation criteria service started by the services handler. */
class NavigationCriteriaJobTest {
	@RegisterExtension
	static final PartServices services = new PartServices("10110").withSettings().withContext().asAdministrator();
	private static NavigationCriteriaService service;

	@BeforeAll
	static void start() throws Exception {
		service = wt.services.ServiceFactory.getService(NavigationCriteriaService.class);
	}

	private static NavigationCriteria latestParts(String name) throws Exception {
		NavigationCriteria nc = new NavigationCriteria();
		nc.setName(name);
		nc.setApplicableType(WTPart.class.getName());
		WTPartConfigSpec partSpec = new WTPartConfigSpec();
		partSpec.setActive(new LatestConfigSpec());
		List<ConfigSpec> specs = new ArrayList<ConfigSpec>();
		specs.add(partSpec);
		nc.setConfigSpecs(specs);
		return nc;
	}

	@Test
	void savedFoundConvertedComparedCachedDefaultedAndDeleted() throws Exception {
		NavigationCriteria saved = service.saveNavigationCriteria(latestParts("Latest parts"));
		assertTrue(PersistenceHelper.isPersistent(saved));
		assertTrue(PersistenceHelper.isEquivalent(SessionHelper.manager.getPrincipal(), saved.getOwner()));
		// only the service stores criteria
		assertThrows(WTException.class, () -> PersistenceHelper.manager.store(latestParts("direct")));

		NavigationCriteria found = service.getNavigationCriteria("Latest parts", true);
		assertTrue(PersistenceHelper.isEquivalent(saved, found));
		assertEquals(1, found.getConfigSpecs().size());

		NavigationCriteria fromJson = service.getNavigationCriteriaFromJSON(service.getJSONFromNavigationCriteria(found));
		assertEquals("Latest parts", fromJson.getName());
		assertTrue(service.compare(found, fromJson).isEquivalent());
		fromJson.setCentricity(true);
		fromJson.getConfigSpecs().add(new LatestConfigSpec());
		NavCriteriaComparisonResult differs = service.compare(found, fromJson);
		assertTrue(differs.getDifferences().contains(new NavCriteriaDifference(NavCriteriaDifferenceType.ATTRIBUTE_VALUE, "centricity")));
		assertTrue(differs.getDifferences().contains(new NavCriteriaDifference(NavCriteriaDifferenceType.ADDITIONAL_ELEMENT, "configSpecs")));

		NavigationCriteria copy = service.getDeepCopy(found);
		assertFalse(PersistenceHelper.isPersistent(copy));
		assertTrue(service.compare(found, copy).isEquivalent());

		NavCriteriaCacheId cacheId = new NavCriteriaCacheId("ptc.pdm.ProductStructureExplorer");
		String key = service.cacheNavigationCriteria(copy, cacheId);
		assertEquals(copy, service.getCachedNavigationCriteria(key, cacheId));
		service.removeCachedNavigationCriteria(key, cacheId);
		assertNull(service.getCachedNavigationCriteria(key, cacheId));

		// another application whose name contains this one's keeps its own default
		NavigationCriteria other = service.saveNavigationCriteria(latestParts("Other"));
		String savedOid = new ReferenceFactory().getReferenceString(saved);
		NavCriteriaContext otherApp = new NavCriteriaContext();
		otherApp.setApplicationName("MyPSE");
		otherApp.getMap().put("userDefaultFilterOid", new ReferenceFactory().getReferenceString(other));
		service.setUserDefaultNavCriteria(otherApp);
		NavCriteriaContext pse = new NavCriteriaContext();
		pse.setApplicationName("PSE");
		pse.getMap().put("userDefaultFilterOid", savedOid);
		service.setUserDefaultNavCriteria(pse);
		assertEquals(savedOid, service.getUserDefaultNavCriteriaId(pse));
		assertEquals(new ReferenceFactory().getReferenceString(other), service.getUserDefaultNavCriteriaId(otherApp));
		pse.getMap().clear();
		NavigationCriteria userDefault = service.getUserDefaultNavigationCriteria(CollectionsHelper.singletonWTList(WTPart.newWTPart("P-1", "P-1")), pse);
		assertNotNull(userDefault);
		assertEquals("Latest parts", userDefault.getName());
		assertFalse(PersistenceHelper.isPersistent(userDefault));

		// without a delegate for the seeds' type: the latest iterations, for the seeds' type
		NavigationCriteria byDefault = service.getDefaultNavigationCriteria(CollectionsHelper.singletonWTList(WTPart.newWTPart("P-2", "P-2")), null);
		assertEquals(WTPart.class.getName(), byDefault.getApplicableType());
		assertTrue(byDefault.getConfigSpecs().get(0) instanceof LatestConfigSpec);

		service.deleteNavigationCriteria(saved);
		assertNull(service.getNavigationCriteria("Latest parts"));
	}

	/** A filter of the criteria, as the criteria hold one: by value, the criteria it belongs to set on it. */
	public static class PartFilter extends wt.fc.WTObject implements NavigationFilter2 {
		private transient NavigationCriteria navCriteria;
		private String number;

		@Override
		public NavigationCriteria getNavCriteria() {
			return navCriteria;
		}

		@Override
		public void setNavCriteria(NavigationCriteria navCriteria) {
			this.navCriteria = navCriteria;
		}
	}

	@Test
	void filtersComeBackFromJsonAndStateOfAnotherClassIsNotRead() throws Exception {
		NavigationCriteria nc = latestParts("Filtered");
		PartFilter filter = new PartFilter();
		filter.number = "P-1";
		nc.setFilters(new ArrayList<NavigationFilter2>(List.of(filter)));
		NavigationCriteria fromJson = service.getNavigationCriteriaFromJSON(service.getJSONFromNavigationCriteria(nc));
		PartFilter read = (PartFilter) fromJson.getFilters().iterator().next();
		assertEquals("P-1", read.number);
		assertEquals(fromJson, read.getNavCriteria());

		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
			out.writeObject(new java.io.File("criteria.json"));
		}
		String state = java.util.Base64.getEncoder().encodeToString(bytes.toByteArray());
		for (String json : new String[] { "{\"filters\":[{\"type\":\"java.io.File\",\"state\":\"" + state + "\"}]}",
				"{\"configSpecs\":[{\"type\":\"" + wt.vc.config.BaselineConfigSpec.class.getName() + "\",\"state\":\"" + state + "\"}]}" }) {
			WTException e = assertThrows(WTException.class, () -> service.getNavigationCriteriaFromJSON(json));
			assertTrue(e.getCause() instanceof java.io.InvalidClassException, String.valueOf(e.getCause()));
		}
	}
}
