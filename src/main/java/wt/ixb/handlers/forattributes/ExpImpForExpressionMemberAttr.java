package wt.ixb.handlers.forattributes;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.HashMap;
import java.util.Map;

import wt.facade.ixb.IxbElement;
import wt.fc.PersistenceHelper;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.option.ExpressionMember;
import wt.util.WTException;

/**
 * type - handlerType=Attribute className=wt.option.ExpressionMember
 * 
 */
@ExportableType(handlerType = "Attribute", className = ExpressionMember.class, generateCode = false)
public class ExpImpForExpressionMemberAttr extends _ExpImpForExpressionMemberAttr {
    /**
     * Appended to old IDs so that member entries in the importer's cache stay apart from other
     * entries keyed by the same old ID.
     */
    static final String MEMBER_KEY = "member_key";
    /**
     * The prefix is chosen by the new member's simple class name. A class not listed yields null,
     * which string concatenation turns into the text "null" before the id.
     */
    static Map<String, String> MEMBER_PREFIX_MAP = new HashMap<String, String>();

    static {
	MEMBER_PREFIX_MAP.put("ExpressionAliasMaster", "A");
	MEMBER_PREFIX_MAP.put("ChoiceMaster", "C");
    }

    /**
     * Maps uniqueMemberID from the XML to the prefix plus the new persisted id; for example, a
     * ChoiceMaster with id 4021 gives "C4021".
     */
    private static void cacheOldNewMemberIdPair(final IxbElement iElement, final Importer importer, final ExpressionMember newData)
	    throws WTException {
	if (newData == null) {
	    return;
	}

	final String oldID = iElement.getValue("uniqueMemberID");
	importer.addToModifiedObjects(oldID + MEMBER_KEY,
		MEMBER_PREFIX_MAP.get(newData.getClass().getSimpleName())
			+ PersistenceHelper.getObjectIdentifier(newData).getId());
    }

    /**
     * Cache the imported ExpressionMember along with the oldId imported from xml
     * 
     * @param iElement
     *            IxbElement from import package that describes the ExpressionMember object
     * @param elementId
     *            ID of the element at which the old member id is found in the IxbElement tree
     * @param importer
     *            The importer that we import from
     * @param newData
     *            the imported ExpressionMember
     * @throws WTException
     *             if caching fails
     */
    public static void cacheExpressionMember(final IxbElement iElement, final String elementId, final Importer importer,
	    final ExpressionMember newData) throws WTException {
	if (newData != null) {
	    // Adds two entries: the value at elementId maps to the member object, and uniqueMemberID
	    // maps to its new id string.
	    importer.addToModifiedObjects(iElement.getValue(elementId) + MEMBER_KEY, newData);
	    cacheOldNewMemberIdPair(iElement, importer, newData);
	}
    }

    /**
     * Get the new member id from the cache for reference purposes
     * 
     * @param importer
     *            the importer holding the cache
     * @param oldId
     *            the old member id
     * @return the new member id, or null if none is cached
     */
    public static String getNewMemberIdFor(final Importer importer, final String oldId) {
	// The cast expects the String entry from cacheOldNewMemberIdPair; a key whose entry holds the
	// member object throws ClassCastException.
	return (String) importer.getNewIdFromOldId(oldId + MEMBER_KEY);
    }

    public static ExpressionMember getCachedExpressionMember(final IxbElement iElement, final Importer importer) throws WTException {
	// An object already present for the ufid wins; the import cache is consulted only when none is
	// found.
	ExpressionMember obj = (ExpressionMember) IxbHndHelper.getObjectOfUfid(iElement.getValue("ObjectID/ufid"), false);

	if (obj == null) {
	    obj = (ExpressionMember) importer.getNewIdFromOldId(iElement.getValue("ObjectID/ufid") + MEMBER_KEY);
	}
	return obj;
    }
}
