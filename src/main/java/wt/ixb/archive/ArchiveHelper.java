package wt.ixb.archive;

import java.util.LinkedHashSet;
import java.util.Set;

import wt.fc.Persistable;
import wt.ixb.publicforapps.ExpImporter;
import wt.ixb.publicforapps.Importer;
import wt.method.MethodContext;

/**
 * Archive restore runs an import in the method context it marks with ARCHIVE_RESTORE_CONTEXT; the
 * objects that import creates are gathered in the context too.
 */
public class ArchiveHelper {
	public static final String ARCHIVE_RESTORE_CONTEXT = "wt.ixb.archive.restoreContext";
	private static final String RESTORED_OBJECTS = "wt.ixb.archive.restoredObjects";

	public static boolean isArchiveRestoreContext(ExpImporter expImporter) {
		MethodContext mc = MethodContext.getContext();
		return expImporter != null && mc != null && Boolean.TRUE.equals(mc.get(ARCHIVE_RESTORE_CONTEXT));
	}

	@SuppressWarnings("unchecked")
	public static void addToRestoredObjectsSet(Persistable object, Importer importer) {
		MethodContext mc = MethodContext.getContext();
		Set<Persistable> restored = (Set<Persistable>) mc.get(RESTORED_OBJECTS);
		if (restored == null) {
			restored = new LinkedHashSet<Persistable>();
			mc.put(RESTORED_OBJECTS, restored);
		}
		restored.add(object);
	}
}
