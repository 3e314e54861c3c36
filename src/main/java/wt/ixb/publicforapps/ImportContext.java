package wt.ixb.publicforapps;

import java.util.Map;

import wt.ixb.parallelImport.ImportObjectInfo;

/**
 * What the import running on this thread shares between its executor and its handlers: the cache
 * of the objects imported so far (by old object id) and the executor that runs the import's tasks.
 */
public class ImportContext {

	private static final ThreadLocal<ImportContext> CURRENT = new ThreadLocal<ImportContext>();

	private Map<String, ImportObjectInfo> cache;

	private ImportExecutor currentImportExceutor;

	/** The context of the import running on this thread, or null. */
	public static ImportContext getImportContext() {
		return CURRENT.get();
	}

	/** Starts a context for the import about to run on this thread. */
	public static ImportContext newImportContext() {
		ImportContext context = new ImportContext();
		CURRENT.set(context);
		return context;
	}

	/** Ends the context of this thread's import. */
	public static void removeImportContext() {
		CURRENT.remove();
	}

	public Map<String, ImportObjectInfo> getCache() {
		return cache;
	}

	public void setCache(Map<String, ImportObjectInfo> cache) {
		this.cache = cache;
	}

	public ImportExecutor getCurrentImportExceutor() {
		return currentImportExceutor;
	}

	public void setCurrentImportExceutor(ImportExecutor currentImportExceutor) {
		this.currentImportExceutor = currentImportExceutor;
	}
}
