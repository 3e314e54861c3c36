/*
 * Builds a small part structure, a top part using a child master, and checks what the
 * partStructureNavigator generator returns from the top part's id. It checks that result
 * unfiltered, with filterByNumber and with filterByTime. set() reduces each result to
 * "SimpleClassName number" in a sorted set, so the assertions compare plain strings. The test then
 * checks the iteration order of a WTHashSet holding a supersede link and a master.
 */
package wt.ixb.objectset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.fc.WTReference;
import wt.inf.container.WTContainerHelper;
import wt.ixb.IxServices;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.part.WTPartUsageLink;
import wt.supersede.SupersedeLink;

/**
 * The object set of the part structure generator of the registry, cut by the filters by
 * number and by modification time; the export set orders objects by their handlers' export priority.
 */
class ObjectSetJobTest {

	/** The class and number of each object of the set. */
	private static Set<String> set(String top, String[] filters, String[] params) throws Exception {
		// A TreeSet keeps the entries sorted and drops duplicates.
		Set<String> result = new TreeSet<>();
		for (Object o : ObjectSetHelper.computeObjectSetForGivenGeneratorsAndFilters(new String[] { "partStructureNavigator" },
				new String[] { top }, filters, params, WTContainerHelper.getExchangeRef())) {
			// The generator may return references or the objects themselves; both are turned into
			// the object.
			Object object = o instanceof WTReference ? ((WTReference) o).getObject() : o;
			// Anything that is not a WTPart is cast to WTPartMaster, so the generator must return
			// only these two kinds.
			result.add(object.getClass().getSimpleName() + " "
					+ (object instanceof WTPart ? ((WTPart) object).getNumber() : ((WTPartMaster) object).getNumber()));
		}
		return result;
	}

	@Test
	void generatesThePartStructureAndFiltersItByNumberAndTime() throws Exception {
		try (IxServices s = new IxServices("")) {
			assertTrue(ObjectSetHelper.getListOfObjectSetFilters(true).containsAll(List.of("filterByNumber", "filterByTime")));

			WTPartMaster child = (WTPartMaster) PersistenceHelper.manager.store(WTPartMaster.newWTPartMaster("C-1", "Child"));
			// The pauses put afterChild strictly after the child's store time and strictly before
			// the top part's.
			Thread.sleep(20);
			Timestamp afterChild = new Timestamp(System.currentTimeMillis());
			Thread.sleep(20);
			WTPart top = WTPart.newWTPart("T-1", "Top");
			// The master is stored before the part that points to it.
			PersistenceHelper.manager.store(top.getMaster());
			top = (WTPart) PersistenceHelper.manager.store(top);
			PersistenceHelper.manager.store(WTPartUsageLink.newWTPartUsageLink(top, child));
			// The top part's id image is the start object for the generator.
			String topId = IxbHndHelper.getObjectIdImage(top);

			assertEquals(Set.of("WTPart T-1", "WTPartMaster C-1"), set(topId, new String[0], new String[0]));
			// filterByNumber with "T-1" drops the part numbered T-1, leaving only the child
			// master.
			assertEquals(Set.of("WTPartMaster C-1"), set(topId, new String[] { "filterByNumber" }, new String[] { "T-1" }));
			// The time parameter is afterChild + "#null#0". It drops the child, which was stored
			// before afterChild, and keeps T-1, which was stored after.
			assertEquals(Set.of("WTPart T-1"), set(topId, new String[] { "filterByTime" }, new String[] { afterChild + "#null#0" }));

			// a supersede link (its handler's priority 80) comes after a master (no handler, 0)
			WTHashSet ordered = new WTHashSet();
			ordered.add(PersistenceHelper.manager.store(SupersedeLink.newSupersedeLink(child, top.getMaster())));
			ordered.add(child);
			java.util.Iterator<wt.fc.Persistable> it = ordered.iterator();
			assertEquals(child, it.next());
			assertTrue(it.next() instanceof SupersedeLink);
		}
	}
}
