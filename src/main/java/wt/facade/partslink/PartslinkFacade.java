/*
 * Gives callers one shared entry point for the operations in PartslinkFacadeIfc, forwarding every
 * call to an implementation chosen once when the singleton is built. The constructor asks the
 * service provider for a registered implementation. If that lookup or the cast throws, it falls
 * back to NoPTLInstalledImpl, whose methods return empty or null results. Because the choice is
 * fixed at construction, the delegate never changes for the life of the class.
 */
package wt.facade.partslink;

import com.ptc.core.meta.type.common.TypeInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.fc.Persistable;
import wt.log4j.LogR;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.util.WTException;

/**
 * This class initializes the Impl class in case PTL client is installed
 * A NOOP version is implemented in case PTL is not installed
 */
public class PartslinkFacade implements PartslinkFacadeIfc {
	private static final Logger logger = LogR.getLogger(PartslinkFacade.class.getName());

	private PartslinkFacadeIfc impl = null;

	/**
	 * Holder idiom: the JVM initializes this class, and so builds the instance, only on the first
	 * getInstance call, and class initialization guarantees that creation happens once across
	 * threads.
	 */
	static final class Singleton {
		static final PartslinkFacade instance;

		static {
			try {
				instance = new PartslinkFacade();
			} catch (Exception e) {
				// A failure here becomes an ExceptionInInitializerError on that first access;
				// later accesses then fail with NoClassDefFoundError, because the holder class is
				// left unusable.
				throw new ExceptionInInitializerError(e);
			}
		}
	}

	public static PartslinkFacade getInstance() {
		return Singleton.instance;
	}

	private PartslinkFacade() throws Exception {
		try {
			impl = (PartslinkFacadeIfc) DefaultServiceProvider.getService(PartslinkFacadeIfc.class);
		} catch (Exception e) {
			impl = new NoPTLInstalledImpl();
		}
	}

	@Override
	public Map<String, Integer> getClfNodePartCounts(Map<String, String> criteriaMap, String contextOID)
			throws WTException {
		return impl.getClfNodePartCounts(criteriaMap, contextOID);
	}

	@Override
	public String getClassificationNamespace() {
		return impl.getClassificationNamespace();
	}

	@Override
	public List findClassNodes(String className, Locale locale, int objectType, boolean isSearchByPartName,
			Map<String, Boolean> resultMap, String contextOID) {
		return impl.findClassNodes(className, locale, objectType, isSearchByPartName, resultMap, contextOID);
	}

	@Override
	public void overrideWTPartName(Object partNameObject, String partNameToBeSet) throws WTException {
		impl.overrideWTPartName(partNameObject, partNameToBeSet);
	}

	@Override
	public String getNewPartNameToBeSet(TypeInstance partslinkTypeInstance, String partNameAsProvidedInCreationForm)
			throws WTException {
		return impl.getNewPartNameToBeSet(partslinkTypeInstance, partNameAsProvidedInCreationForm);
	}

	@Override
	public TypeInstance populateTIForAutoNaming(Persistable persistable) {
		return impl.populateTIForAutoNaming(persistable);

	}

	@Override
	public void fireViewClfAdminEvent() {
		impl.fireViewClfAdminEvent();
	}

	@Override
	public void fireViewClfExplorerEvent() {
		impl.fireViewClfExplorerEvent();
	}

	@Override
	public void fireViewFindSimilarSearchEvent() {
		impl.fireViewFindSimilarSearchEvent();
	}

	@Override
	public void firePTLOverrideAutonameEvent() {
		impl.firePTLOverrideAutonameEvent();
	}

	/**
	 * Supplies only the three abstract methods, returning an empty map, a null namespace and an
	 * empty list. Every other call falls through to the interface defaults, which do nothing or
	 * return null.
	 */
	static final class NoPTLInstalledImpl implements PartslinkFacadeIfc {

		@Override
		public Map<String, Integer> getClfNodePartCounts(Map<String, String> criteriaMap, String contextOID)
				throws WTException {
			return new HashMap<>();
		}

		@Override
		public String getClassificationNamespace() {
			return null;
		}

		@Override
		public List findClassNodes(String className, Locale locale, int objectType, boolean isSearchByPartName,
				Map<String, Boolean> resultMap, String contextOID) {
			return new ArrayList();
		}
	}
}
