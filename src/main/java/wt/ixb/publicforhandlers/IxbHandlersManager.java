/*
 * Resolves, instantiates and drives the import and export handlers of the IXB framework. On first
 * lookup, a synchronized static loader reads a handlers setup XML file, merges it over the client
 * registry maps, and fills two static tables from string keys to handler classes. Keys are built
 * by makeKey from class or tag, DTD and, for exporters, target tag. Handler instances are created
 * reflectively and cached per calling thread. The prepare, reset and finalize methods fan out to
 * those handlers, casting expImporter to Exporter or Importer, so expImporter must be set through
 * the constructor or setExpImporter before they run.
 */
package wt.ixb.publicforhandlers;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.profile.ProfilePoint;
import wt.fc.collections.WTCollection;
import wt.ixb.automation.registry.ClientRegistryHandler;
import wt.ixb.publicforapps.ExpImporter;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.IxbHelper;
import wt.log4j.LogR;
import wt.util.WTException;

public class IxbHandlersManager {

	private static final Logger LOGGER = LogR.getLogger(IxbHandlersManager.class.getName());
	/**
	 * Static cache shared by every manager, from a key to a handler class; it is checked before
	 * the registry, but only getClassExporter stores into it.
	 */
	private static Map<String, Class> registryTable = new Hashtable<String, Class>();
	/**
	 * Per-instance map from thread to that thread's handler class and instance table, so handler
	 * objects are not shared across threads; the finalize methods walk every thread's table.
	 */
	private final Hashtable<Thread, Hashtable<Class, Object>> handlersTablePerThread = new Hashtable<>();
	private static final String TAG_IMPORT_HANDLER = "elementImporter";
	private static final String TAG_EXPORT_HANDLER = "classExporter";
	private static final String TAG_EXPORT_IMPORT_HANDLER = "ExporterImporter";
	private static final String TAG_TAG = "tag";
	private static final String TAG_DTD = "dtd";
	private static final String TAG_HANDLER = "handler";
	private static final String TAG_CLASS = "class";
	private static final String TAG_TARGET_TAG = "targetTag";
	/**
	 * Separator for makeKey; for example makeKey("com.x.Item", "d.dtd", "default") gives
	 * "com.x.Item--d.dtd--default".
	 */
	private static final String KEY_SEPRTR = "--";
	private static Hashtable<String, Class> exportHandlersInfo = null;
	private static Hashtable<String, Class> importHandlersInfo = null;
	private static ClientRegistryHandler clientRegistryHandler = null;
	protected ExpImporter expImporter;
	private final String PP_CLASSNAME = "IXB_" + IxbHandlersManager.class.getSimpleName();

	/**
	 * Two-part keys (tag, DTD) index import handlers; the three-part form below indexes export
	 * handlers.
	 */
	public static String makeKey(String className, String dtdName) {
		return className + KEY_SEPRTR + dtdName;
	}

	public static String makeKey(String className, String dtdName, String tag) {
		return className + KEY_SEPRTR + dtdName + KEY_SEPRTR + tag;
	}

	/**
	 * Being synchronized and static, only one thread loads the registry; a non-null
	 * exportHandlersInfo marks it as loaded, so later calls return at once.
	 */
	protected synchronized static void initIxbHandlersInfo() throws WTException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Handler Registry/Info initialization started.");
		}

		if (exportHandlersInfo != null) {
			return;
		}
		// If the setup file cannot be located, the error goes to LogHelper.userError and setupFile
		// stays null, yet it is still passed to newIxbDocument.
		InputStream setupFile = null;

		try {
			setupFile = IxbHndHelper.getSetupFileInputStream("handlersRegistry.Path", "handlers", "xml");
		} catch (WTException e) {
			LogHelper.userError("12");
		} catch (FileNotFoundException e) {
			LogHelper.userError("12");
		}

		IxbDocument root = IxbHelper.newIxbDocument(setupFile, false);

		IxbElement elem;
		Class cl;
		Object h = null;
		String fullName;
		String collectionClass;
		Hashtable<String, Class> elementImporterRegistry = new Hashtable<String, Class>();
		Hashtable<String, Class> classExporterRegistry = new Hashtable<String, Class>();

		// Each child of the root element is one registry entry, and its tag selects which of the
		// two local maps it feeds.
		for (Enumeration e = root.getRootElement().getElements(); e.hasMoreElements();) {
			elem = (IxbElement) e.nextElement();
			String dtdClass = elem.getValue(TAG_DTD);
			String itemClass = elem.getValue(TAG_HANDLER);

			try {
				switch (elem.getTag()) {
				case TAG_IMPORT_HANDLER:
					cl = Class.forName(itemClass);
					collectionClass = elem.getValue(TAG_TAG);
					// The type check only reports through LogHelper.userError; the class is still
					// registered below unless that call throws, in which case the catch skips the
					// entry.
					if (!ElementImporter.class.isAssignableFrom(cl)) {
						LogHelper.userError("6", itemClass);
					}
					// An import key pairs the element tag with the DTD, for example
					// "partTag--d.dtd".
					fullName = makeKey(collectionClass, dtdClass);
					elementImporterRegistry.put(fullName, cl);
					break;
				case TAG_EXPORT_HANDLER:
					cl = Class.forName(itemClass);
					h = null;
					String targetTag = elem.getValue(TAG_TARGET_TAG);
					if (!ClassExporter.class.isAssignableFrom(cl)) {
						LogHelper.userError("5", itemClass);
					}
					// One exporter class may be registered under several class names, each with
					// the same DTD and target tag.
					Enumeration classes = elem.getValues(TAG_CLASS);
					while (classes.hasMoreElements()) {
						collectionClass = (String) classes.nextElement();
						fullName = makeKey(collectionClass, dtdClass, targetTag);
						classExporterRegistry.put(fullName, cl);
					}
					break;
				case TAG_EXPORT_IMPORT_HANDLER:
					cl = Class.forName(itemClass);
					collectionClass = elem.getValue(TAG_TAG);
					// A missing tag falls back to "default". A missing targetTag is null and,
					// through string concatenation, produces keys ending in "--null".
					if (collectionClass == null) {
						collectionClass = "default";
					}
					targetTag = elem.getValue(TAG_TARGET_TAG);
					if (!ClassExporterImporter.class.isAssignableFrom(cl)) {
						LogHelper.userError("7", itemClass);
					}
					fullName = makeKey(collectionClass, dtdClass);
					elementImporterRegistry.put(fullName, cl);
					classes = elem.getValues(TAG_CLASS);
					while (classes.hasMoreElements()) {
						collectionClass = (String) classes.nextElement();
						fullName = makeKey(collectionClass, dtdClass, targetTag);
						classExporterRegistry.put(fullName, cl);
					}
					break;
				default:
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("Invalid tag - " + elem.getTag());
					}
				}
			} catch (Throwable e1) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Error occurred while Handlers Registry initialization - " + e1.getLocalizedMessage());
				}
			}
		}
		importHandlersInfo = new Hashtable<String, Class>();
		exportHandlersInfo = new Hashtable<String, Class>();
		clientRegistryHandler = new ClientRegistryHandler();
		// The client registry maps become the live tables and the file entries are put over them,
		// so on equal keys the setup file's class wins.
		exportHandlersInfo = clientRegistryHandler.getHashTableForExport();
		exportHandlersInfo.putAll(classExporterRegistry);
		importHandlersInfo = clientRegistryHandler.getHashTableForImport();
		importHandlersInfo.putAll(elementImporterRegistry);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Handlers Registry/Info initialization finished.");
		}
	}

	public IxbHandlersManager(ExpImporter importer) {
		expImporter = importer;
	}

	public IxbHandlersManager() {
	}

	/**
	 * Resolution order is the static class cache, then the loaded registry, then the per-thread
	 * instance. A registry failure is logged and yields null rather than an exception.
	 */
	public ClassExporter getClassExporter(String className, String dtdName, String tag) throws WTException {
		String collName = makeKey(className, dtdName, tag);
		Class cl = registryTable.get(collName);
		if (cl == null) {
			try {
				cl = getClassExporterFromRegistry(collName);
				if (cl != null) {
					registryTable.put(collName, cl);
				}
			} catch (WTException e) {
				logException(e, "getClassExporter:name=" + className + ", dtd=" + dtdName + ", tag=" + tag + ".");
				return null;
			}
		}
		ClassExporter res = null;
		if (cl != null) {
			res = getClassExporterByClass(cl);
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("getClassExporter res=" + cl);
		}
		return res;
	}

	/**
	 * Lazily creates the current thread's table on first use, so every later lookup from that
	 * thread reuses the same handler instances.
	 */
	private Hashtable<Class, Object> getHandlersTableForCurrentThread() {
		Thread t = Thread.currentThread();
		Hashtable<Class, Object> ht = handlersTablePerThread.get(Thread.currentThread());
		if (null == ht) {
			ht = new Hashtable<Class, Object>();
			handlersTablePerThread.put(t, ht);
		}
		return ht;
	}

	/**
	 * Only non-null exporters are cached, so a failed creation is retried on the next call; a
	 * reflection failure is logged and returns null.
	 */
	public ClassExporter getClassExporterByClass(Class cl) throws WTException {
		try {
			Hashtable<Class, Object> ht = getHandlersTableForCurrentThread();
			ClassExporter ce = (ClassExporter) ht.get(cl);
			if (ce == null) {
				ce = getClassExporterInstance(cl);
				if (ce != null) {
					ht.put(cl, ce);
				}
			}
			return ce;

		} catch (ReflectiveOperationException ex) {
			logException(ex, "getClassExporterByClass cl=" + cl);
			return null;
		}
	}

	/**
	 * Checks registration without creating an instance, keyed on the class's fully qualified name.
	 */
	public static boolean hasClassExporter(Class clazz, String importedDTD, String tag) throws WTException {
		String collName = makeKey(clazz.getName(), importedDTD, tag);
		return getClassExporterFromRegistry(collName) != null;
	}

	private static Class getClassExporterFromRegistry(String collName) throws WTException {
		initIxbHandlersInfo();
		Class res = exportHandlersInfo.get(collName);
		if (res == null) {
			LogHelper.devLog("Export handler not found: key=" + collName);
		}
		return res;
	}

	/**
	 * Unlike getClassExporter, a class found in the registry is not stored in registryTable, so
	 * uncached keys go to the registry on every call.
	 */
	public ElementImporter getElementImporter(String clType, String dtdName) throws WTException {
		String collName = makeKey(clType, dtdName);
		Class cl = registryTable.get(collName);
		if (cl == null) {
			try {
				cl = getElementImporterFromRegistry(collName);
			} catch (WTException e) {
				logException(e, "getElementImporter:tag=" + clType + ", dtd=" + dtdName + ".");
				return null;
			}
		}
		ElementImporter res;
		if (cl == null) {
			res = null;
		} else {
			res = getElementImporterByClass(cl);
		}
		return res;
	}

	public ElementImporter getElementImporterByClass(Class cl) throws WTException {
		try {
			Hashtable<Class, Object> ht = getHandlersTableForCurrentThread();
			ElementImporter ce = (ElementImporter) ht.get(cl);
			if (ce == null) {
				ce = getElementImporterInstance(cl);
				ht.put(cl, ce);
			}
			return ce;
		} catch (ReflectiveOperationException ex) {
			logException(ex, "getElementImporterByClass cl=" + cl);
			return null;
		}
	}

	private Class getElementImporterFromRegistry(String collName) throws WTException {
		initIxbHandlersInfo();
		Class res = importHandlersInfo.get(collName);
		if (res == null) {
			LogHelper.devLog("Import handler not found: key=" + collName);
		}
		return res;
	}

	public void finalizeExport() throws WTException {
		try (ProfilePoint pointIXBFinalize = ProfilePoint
				.profileAction("ProfAction_" + PP_CLASSNAME + "_finalizeExport")) {
			// Finalizing a handler may create further handlers. The table count is taken first so
			// that a new table for this thread can be detected afterwards.
			int tablesNumber = handlersTablePerThread.size();
			// complete handlers already created in all threads
			List<ClassExporter> handlersAlreadyProcessed = new ArrayList<>();
			Enumeration<Hashtable<Class, Object>> tables = handlersTablePerThread.elements();
			while (tables.hasMoreElements()) {
				Hashtable<Class, Object> ht = tables.nextElement();
				if (ht != null) {
					int initSize = ht.size();
					finalizeExportForAllHandlers(handlersAlreadyProcessed, ht, false);
					// If the first pass enlarged this table, a second pass runs with skipping on,
					// so only the newly added handlers get finalized.
					if (ht.size() > initSize) {
						finalizeExportForAllHandlers(handlersAlreadyProcessed, ht, true);
					}
				}
			}
			// if a handlers table was added for current thread
			if (tablesNumber < handlersTablePerThread.size()) {
				finalizeExportForAllHandlers(handlersAlreadyProcessed, getHandlersTableForCurrentThread(), true);
			}
		}
	}

	/**
	 * Every value is cast to ClassExporter. Each finalized handler is recorded in
	 * handlersAlreadyProcessed so that skipping passes do not finalize it twice.
	 */
	private void finalizeExportForAllHandlers(List<ClassExporter> handlersAlreadyProcessed, Hashtable<Class, Object> ht,
			boolean skipIfAlreadyProcessed) throws WTException {
		Enumeration<Object> obj = ht.elements();
		String methodName = PP_CLASSNAME;
		while (obj.hasMoreElements()) {
			ClassExporter h = (ClassExporter) obj.nextElement();
			boolean isProcessed = true;
			if (skipIfAlreadyProcessed && handlersAlreadyProcessed.contains(h)) {
				isProcessed = false;
			}
			if (isProcessed) {
				try (ProfilePoint pointFinalizeExport = ProfilePoint.profileAction("ProfAction_" + methodName + "__"
						+ h.getClass().getName() + "_finalizeExport")) {
					h.finalizeExport((Exporter) expImporter);
				}
				handlersAlreadyProcessed.add(h);
			}
		}
	}

	/**
	 * Looks up one importer per distinct element tag under expImporter's DTD, and hands each the
	 * whole element list, not only its own tag's elements.
	 */
	public void prepareForImport(List<IxbElement> elements) throws WTException {
		final String methodName = PP_CLASSNAME;
		try (ProfilePoint pointIXBPrepImport = ProfilePoint
				.profileAction("ProfAction_" + methodName + "_prepareForImport")) {
			if (elements == null || elements.isEmpty()) {
				return;
			}
			Set<String> tags = new HashSet<>();
			for (IxbElement elem : elements) {
				tags.add(elem.getTag());
			}
			for (String tag : tags) {
				ElementImporter helper = getElementImporter(tag, expImporter.getDTD());
				if (helper == null) {
					continue;
				}
				try (ProfilePoint pointPrepare = ProfilePoint.profileAction("ProfAction_" + methodName + "__"
						+ helper.getClass().getName() + "_prepareForImport")) {
					helper.prepareForImport(elements, (Importer) expImporter);
				}
			}
		}
	}

	public void prepareForCheckConflicts(List<IxbElement> elements) throws WTException {
		final String methodName = PP_CLASSNAME;
		try (ProfilePoint pointIXBPrepImport = ProfilePoint
				.profileAction("ProfAction_" + methodName + "_prepareForCheckConflicts")) {
			if (elements == null || elements.isEmpty()) {
				return;
			}
			Set<String> tags = new HashSet<>();
			// Groups elements by tag; for tags a, b, a this gives a=[e1, e3] and b=[e2], and each
			// importer receives only its own group.
			Map<String, List<IxbElement>> elementsByTags = new HashMap<>();
			List<IxbElement> elementsTemp;
			for (IxbElement elem : elements) {
				String tag = elem.getTag();
				tags.add(tag);
				elementsTemp = elementsByTags.get(tag);
				if (elementsTemp == null) {
					elementsTemp = new ArrayList<>();
					elementsTemp.add(elem);
					elementsByTags.put(tag, elementsTemp);
				} else {
					elementsTemp.add(elem);
				}
			}
			for (String tag : tags) {
				ElementImporter helper = getElementImporter(tag, expImporter.getDTD());
				elementsTemp = elementsByTags.get(tag);
				if (elementsTemp != null && helper != null) {
					try (ProfilePoint pointPrepare = ProfilePoint.profileAction("ProfAction_" + methodName + "__"
							+ helper.getClass().getName() + "_prepareForCheckConflicts")) {
						helper.prepareForCheckConflicts(elementsTemp, (Importer) expImporter);
					}
				}
			}
		}
	}

	/**
	 * Gathers ElementImporter instances from every thread's table, orders them by import priority,
	 * then finalizes them in that order.
	 */
	public void finalizeImport() throws WTException {
		final String methodName = PP_CLASSNAME;
		try (ProfilePoint pointIXBPrepImport = ProfilePoint
				.profileAction("ProfAction_" + methodName + "_finalizeImport")) {
			List<ElementImporter> handlers = new ArrayList<>();
			Enumeration<Hashtable<Class, Object>> tables = handlersTablePerThread.elements();
			while (tables.hasMoreElements()) {
				Hashtable<Class, Object> table = tables.nextElement();
				Enumeration obj = table.elements();
				while (obj.hasMoreElements()) {
					Object handler = obj.nextElement();
					if (handler instanceof ElementImporter) {
						addToHandlersListAsPerPriority(handlers, (ElementImporter) handler);
					}
				}
			}

			for (ElementImporter h : handlers) {
				try (ProfilePoint pointFinalizeImport = ProfilePoint.profileAction("ProfAction_" + methodName + "__"
						+ h.getClass().getName() + "_finalizeImport")) {
					h.finalizeImport((Importer) expImporter);
				}
			}
		}
	}

	/**
	 * Ordered insertion by ascending priority. With existing priorities [1, 3], inserting 3 gives
	 * [1, 3new, 3] because equal priorities go first; inserting 5 reaches the last index and is
	 * appended; inserting 0 lands at index 0.
	 */
	private void addToHandlersListAsPerPriority(List<ElementImporter> handlerList, ElementImporter handler)
			throws WTException {
		if (handlerList.isEmpty()) {
			handlerList.add(handler);
		} else {
			for (int i = 0; i < handlerList.size(); i++) {
				int importPriority = handlerList.get(i).getImportPriority();
				if (handler.getImportPriority() <= importPriority) {
					handlerList.add(i, handler);
					break;
				}
				if (i == handlerList.size() - 1) {
					handlerList.add(handler);
					break;
				}
			}
		}
	}

	/**
	 * Covers only the handlers created by the calling thread.
	 */
	public Enumeration getClassHandlers() {
		return getHandlersTableForCurrentThread().elements();
	}

	/**
	 * Creation uses Class.newInstance, which needs an accessible no-argument constructor;
	 * subclasses can override this to build handlers differently.
	 */
	public ClassExporter getClassExporterInstance(Class cl) throws ReflectiveOperationException, WTException {
		return (ClassExporter) cl.newInstance();
	}

	public ElementImporter getElementImporterInstance(Class cl) throws ReflectiveOperationException, WTException {
		return (ElementImporter) cl.newInstance();
	}

	public void setExpImporter(ExpImporter expImporter) {
		this.expImporter = expImporter;
	}

	protected static Hashtable getExportHandlersInfo() {
		return exportHandlersInfo;
	}

	/**
	 * Loads the first segment of a key as a class, so "com.x.Item--d.dtd--default" yields
	 * com.x.Item; a missing class is wrapped in WTException.
	 */
	protected Class decodeKey(String key) throws WTException {
		String[] parts = key.split(KEY_SEPRTR);
		try {
			return Class.forName(parts[0]);
		} catch (ClassNotFoundException ex) {
			throw new WTException(ex);
		}
	}

	/**
	 * Exporters are resolved with tag "default" before the profiling block opens. The set
	 * collapses classes that map to the same cached instance in this thread.
	 */
	public void prepareForExport(WTCollection col, String dtdName) throws WTException {
		String tag = "default";
		Set<ClassExporter> exporters = getClassExporters(col, dtdName, tag);
		final String methodName = PP_CLASSNAME;
		try (ProfilePoint pointIXBPrepExport = ProfilePoint
				.profileAction("ProfAction_" + methodName + "_prepareForExport")) {
			for (ClassExporter h : exporters) {
				try (ProfilePoint pointPrepareh = ProfilePoint.profileAction("ProfAction_" + methodName + "__"
						+ h.getClass().getName() + "_prepareForExport")) {
					h.prepareForExport(col, (Exporter) expImporter);
				}
			}
		}
	}

	public void resetHandlers(WTCollection col, String dtdName) throws WTException {
		String tag = "default";
		try (ProfilePoint point = ProfilePoint.profileAction("ProfAction_" + PP_CLASSNAME + "_resetHandlers")) {
			for (ClassExporter h : getClassExporters(col, dtdName, tag)) {
				h.reset();
			}
		}
	}

	/**
	 * classIterator yields the classes of the collection's members; classes with no registered
	 * exporter contribute nothing.
	 */
	public Set<ClassExporter> getClassExporters(WTCollection col, String dtdName, String tag) throws WTException {
		try (ProfilePoint point = ProfilePoint.profileAction("ProfAction_" + PP_CLASSNAME + "_getClassExporters")) {
			Set<ClassExporter> exporters = new HashSet<>();
			ClassExporter exp;
			for (Iterator iterator = col.classIterator(); iterator.hasNext();) {
				exp = getClassExporter(((Class) iterator.next()).getName(), dtdName, tag);
				if (exp != null) {
					exporters.add(exp);
				}
			}
			return exporters;
		}
	}

	/**
	 * Reports each exception both to the developer log and at error level on this class's logger.
	 */
	private void logException(Exception ex, String msg) throws WTException {
		LogHelper.devExc(ex, msg);
		LOGGER.error(msg, ex);
	}

}
