/*
 * Collects import conflicts in a map stored in the current MethodContext under CONFLICTS_KEY, so
 * conflicts are gathered per method context. addConflict keeps one element per class, key and
 * type, and processConflicts throws all of them in one IXConflictException and empties the map.
 * resolve reads the resolution the caller handed in through ConflictServerHelper, gets a resolver
 * class name from the settings and an instance from IXConflictResolverFactory, then calls it.
 */
package wt.ixb.conflictFramework.conflictResolution;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.conflict.ConflictServerHelper;
import wt.conflict.ConflictType;
import wt.conflict.ResolutionType;
import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Importer;
import wt.method.MethodContext;
import wt.util.WTException;
import wt.util.WTMessage;

/**
 * Conflicts met while restoring from an archive. They are collected per class, conflict key and
 * conflict type in the method context and thrown together by processConflicts; a resolution the
 * caller handed in for such a conflict is carried out by the resolver configured for it.
 */
public class IXConflictHelper {
	private static final Logger LOGGER = Logger.getLogger(IXConflictHelper.class.getName());
	private static final String CONFLICTS_KEY = "IX_ARCHIVE_RESTORE_CONFLICTS";

	/**
	 * For example, String.class with key "A" gives "java.lang.String|A|" followed by the type's
	 * string form.
	 */
	private static String conflictKey(Class cls, String key, ConflictType type) {
		return cls.getName() + "|" + key + "|" + type;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, IXBConflictElement> conflicts(boolean create) {
		MethodContext mc = MethodContext.getContext();
		Map<String, IXBConflictElement> map = (Map<String, IXBConflictElement>) mc.get(CONFLICTS_KEY);
		if (map == null && create) {
			map = new LinkedHashMap<String, IXBConflictElement>();
			mc.put(CONFLICTS_KEY, map);
		}
		return map;
	}

	public static IXBConflictElement addConflict(Class cls, String key, ConflictType type, ResolutionType[] resolutions,
			ResolutionType defaultResolution, String rb, String rbKey, Object[] params) throws WTException {
		Map<String, IXBConflictElement> map = conflicts(true);
		String ckey = conflictKey(cls, key, type);
		IXBConflictElement element = map.get(ckey);
		// A second call with the same class, key and type returns the first element unchanged; its
		// resolutions, message and parameters from the later call are dropped.
		if (element == null) {
			// The element's object is "class|key", the same string getResolution passes to
			// ConflictServerHelper, so a resolution given for this element can be found again.
			element = new IXBConflictElement(type, resolutions, defaultResolution, cls.getName() + "|" + key, rb, rbKey,
					params);
			map.put(ckey, element);
		}
		return element;
	}

	public static void addConflictAndThrowException(Class cls, String key, ConflictType type,
			ResolutionType[] resolutions, ResolutionType defaultResolution, String rb, String rbKey, Object[] params)
			throws WTException {
		IXBConflictElement element = addConflict(cls, key, type, resolutions, defaultResolution, rb, rbKey, params);
		// The exception holds only this element, but the element stays in the map, so a later
		// processConflicts throws it again along with the others.
		throw new IXConflictException(new IXBConflictElement[] { element });
	}

	/**
	 * The resolution the caller handed in for this conflict, or null.
	 */
	public static IXReferenceConflictResolution getResolution(Class cls, String key, ConflictType type) {
		ResolutionType resolution = ConflictServerHelper.getResolution(cls.getName() + "|" + key, type);
		// A resolution of any other ResolutionType, such as an IXBConflictResolution, yields null
		// here.
		return resolution instanceof IXReferenceConflictResolution ? (IXReferenceConflictResolution) resolution : null;
	}

	public static Object resolve(Class cls, String key, ConflictType type, IxbElement element, Importer importer,
			Map values) throws WTException {
		IXReferenceConflictResolution resolution = getResolution(cls, key, type);
		if (resolution == null) {
			throw new WTException("No resolution for conflict " + conflictKey(cls, key, type));
		}
		// The factory returns null when no resolver class is configured; a configured class that
		// does not implement IXBConflictResolver fails this cast with a ClassCastException.
		IXBConflictResolver resolver = (IXBConflictResolver) IXConflictResolverFactory.getConflictResolver(
				IXResolutionConfigHelper.getResolverId(cls.getName(), element, importer, resolution.toString()));
		if (resolver == null) {
			throw new WTException("No resolver configured for " + resolution + " of " + cls.getName());
		}
		return resolver.resolve(resolution, cls.getName(), element, importer, values);
	}

	/**
	 * Throws the conflicts collected so far, if any, and forgets them.
	 */
	public static void processConflicts() throws WTException {
		Map<String, IXBConflictElement> map = conflicts(false);
		if (map != null && !map.isEmpty()) {
			IXBConflictElement[] elements = map.values().toArray(new IXBConflictElement[map.size()]);
			// Cleared before the throw, so the next call finds no conflicts; the map itself stays
			// in the context.
			map.clear();
			throw new IXConflictException(elements);
		}
	}

	public static void logMessage(String rb, String key, Object[] params) {
		LOGGER.info(new WTMessage(rb, key, params).getLocalizedMessage());
	}
}
