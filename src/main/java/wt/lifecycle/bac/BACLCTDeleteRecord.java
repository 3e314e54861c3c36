/*
 * Persistent delete record for a lifecycle template. A factory creates it and initializes it under
 * the lifecycle-template collection category. Its annotations mark which attributes form its
 * identity and make it searchable by container, name, enabled flag, supported class, basic,
 * creator, modifier and routing.
 */
package wt.lifecycle.bac;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.bac.BACDeleteInfo;
import com.ptc.windchill.bac.BACDeleteRecord;
import com.ptc.windchill.bac.CollectionCategory;
import com.ptc.windchill.bac.annotation.Identity;
import com.ptc.windchill.bac.search.SearchableByContainer;
import com.ptc.windchill.bac.search.SearchableByCreator;
import com.ptc.windchill.bac.search.SearchableByISEnabled;
import com.ptc.windchill.bac.search.SearchableByModifier;
import com.ptc.windchill.bac.search.SearchableByName;

import wt.fc.ObjectReference;
import wt.lifecycle.bac.search.SearchableByBasic;
import wt.lifecycle.bac.search.SearchableByRouting;
import wt.lifecycle.bac.search.SearchableBySupportedClass;
import wt.util.WTException;

/**
 * The identity attributes listed here are a wider set than the fields printed by toString, which
 * leaves out containerPath and routing.
 */
@Identity(attributes = { "containerPath", "name", "isEnabled", "supportedClass", "basic", "creator", "creatorDn",
        "creatorEmail", "modifier", "modifierDn", "modifierEmail", "routing" })
@GenAsPersistable(superClass = BACDeleteRecord.class, interfaces = { SearchableByContainer.class,
        SearchableByName.class, SearchableByISEnabled.class, SearchableBySupportedClass.class,
        SearchableByBasic.class, SearchableByCreator.class, SearchableByModifier.class, SearchableByRouting.class })
public class BACLCTDeleteRecord extends _BACLCTDeleteRecord {

    public static final long serialVersionUID = 1L;

    // Builds an empty record and lets the inherited initialize fill it from the referenced object
    // and the delete info, tagging it as a lifecycle template record; any WTException from
    // initialize propagates to the caller.
    public static BACLCTDeleteRecord newBACLCTDeleteRecord(ObjectReference object, BACDeleteInfo deleteInoIn)
            throws WTException {
        BACLCTDeleteRecord record = new BACLCTDeleteRecord();
        record.initialize(object, CollectionCategory.LIFECYCLETEMPLATE, deleteInoIn);

        return record;
    }

    @Override
    public String toString() {
        return "BACLCTDeleteRecord [name=" + name + ", isEnabled=" + isEnabled + ", supportedClass=" + supportedClass
                + ", basic=" + basic + ", creator=" + creator + ", creatorEmail=" + creatorEmail + ", creatorDn="
                + creatorDn + ", modifier=" + modifier + ", modifierEmail=" + modifierEmail + ", modifierDn="
                + modifierDn + "]";
    }
}
