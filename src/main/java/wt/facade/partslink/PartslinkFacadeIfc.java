/*
 * Declares the operations the facade forwards: three abstract lookups that every implementation
 * must supply, and seven default methods that do nothing or return null, so an implementation
 * overrides only the naming and event hooks it supports.
 */
package wt.facade.partslink;

import com.ptc.core.meta.type.common.TypeInstance;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import wt.fc.Persistable;
import wt.util.WTException;

/**
 * Facade interface that provides a set of Partslink methods
 */
public interface PartslinkFacadeIfc {

    public Map<String, Integer> getClfNodePartCounts(Map<String, String> criteriaMap, String contextOID)
            throws WTException;

    public String getClassificationNamespace();

    public List findClassNodes(String className, Locale locale, int objectType, boolean isSearchByPartName,
                               Map<String, Boolean> resultMap, String contextOID);

    /**
     * NoPTLInstalledImpl relies on these defaults, so callers of the returning ones must cope with
     * null when no implementation is registered.
     */
    default void overrideWTPartName(Object partNameObject, String partNameToBeSet) throws WTException {
    }

    default String getNewPartNameToBeSet(TypeInstance partslinkTypeInstance, String partNameAsProvidedInCreationForm)
            throws WTException {
        return null;
    }

    default TypeInstance populateTIForAutoNaming(Persistable persistable) {
        return null;
    }

    default void fireViewClfAdminEvent() {
    }

    default void fireViewClfExplorerEvent() {
    }

    default void fireViewFindSimilarSearchEvent() {
    }

    default void firePTLOverrideAutonameEvent() {
    }

}
