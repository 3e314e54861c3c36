/*
 * Wraps a BaselineConfigSpec built from a promotion notice's configuration and keeps a reference
 * to that notice, so queries over promotables are filtered by the notice's baseline. The factory
 * checks that the notice is non-null and persisted before storing the reference, and search
 * criteria, result processing and the relational form are all delegated to the wrapped baseline
 * spec. Two readVersion methods restore the state from streams holding either a reference or the
 * notice object itself.
 */
package wt.maturity;

import com.ptc.windchill.annotations.metadata.GenAsObjectMappable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.GetAccess;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.SupportedAPI;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.ObjectInput;

import wt.fc.ObjectNoLongerExistsException;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.fcResource;
import wt.identity.IdentityFactory;
import wt.introspection.PropertyDisplayName;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;
import wt.vc.config.BaselineConfigSpec;
import wt.vc.config.ConfigSpec;

/**
 * Config spec that selects promotables through the baseline of a promotion notice.
 */
@GenAsObjectMappable(interfaces = ConfigSpec.class, versions = { -6985554584048401038L, 7501205512587187477L }, properties = {
        @GeneratedProperty(name = "baselineConfigSpec", type = BaselineConfigSpec.class, accessors = @PropertyAccessors(getAccess = GetAccess.PRIVATE)),
        @GeneratedProperty(name = "promotionNoticeRef", type = ObjectReference.class, accessors = @PropertyAccessors(getAccess = GetAccess.PRIVATE, setExceptions = {}), supportedAPI = SupportedAPI.PRIVATE) })
public final class PromotionNoticeConfigSpec extends _PromotionNoticeConfigSpec {


    // Property name used both for the display name in veto messages and for the property of the
    // change event raised by initialize.
    public static final String PROMOTION_NOTICE = "promotionNotice";


    public PromotionNotice getPromotionNotice() throws ObjectNoLongerExistsException {
        // Lookup failures arrive wrapped in WTRuntimeException; a deleted notice is unwrapped and
        // rethrown as the checked ObjectNoLongerExistsException declared here, and any other cause
        // rethrows the original runtime exception.
        try {
            return (PromotionNotice) promotionNoticeRef.getObject();
        } catch (WTRuntimeException e) {
            Throwable throwable = e.getNestedThrowable();
            if (throwable instanceof ObjectNoLongerExistsException)
                throw (ObjectNoLongerExistsException) throwable;
            else
                throw e;
        }
    }

    public static PromotionNoticeConfigSpec newPromotionNoticeConfigSpec(PromotionNotice promotionNotice) throws WTPropertyVetoException {
        PromotionNoticeConfigSpec promotionNoticeConfigSpec = new PromotionNoticeConfigSpec();
        promotionNoticeConfigSpec.initialize(promotionNotice);
        return promotionNoticeConfigSpec;
    }

    protected void initialize(PromotionNotice promotionNotice) throws WTPropertyVetoException {
        // The baseline spec is built before the persistence check, so an unsaved notice still gets
        // one, even though the veto that follows keeps the factory from returning the object.
        if (promotionNotice != null)
            baselineConfigSpec = BaselineConfigSpec.newBaselineConfigSpec(promotionNotice.getConfiguration());
        try {
            if ((promotionNotice == null) || (!PersistenceHelper.isPersistent(promotionNotice)))
                throw new WTException();
            else
                promotionNoticeRef = ObjectReference.newObjectReference(promotionNotice);
        } catch (WTException e) {
            Object params[] = { new PropertyDisplayName(CLASSNAME, PROMOTION_NOTICE) };
            // The resource key tells the two failures apart: a null notice gives "22" with a null
            // new value in the event, while an unsaved notice gives "7" with its display identity
            // as the new value.
            String resourceKey = promotionNotice == null ? "22" : "7";
            throw new WTPropertyVetoException(fcResource.class.getName(), resourceKey, params, new PropertyChangeEvent(
                    this, PROMOTION_NOTICE, null, promotionNotice == null ? null : IdentityFactory
                    .getDisplayIdentity(promotionNotice)));
        }
    }

    @Override
    public QuerySpec appendSearchCriteria(QuerySpec spec) throws WTException, QueryException {
        // Only a spec whose first class is Promotable or a subtype is delegated; a null spec, or
        // one rooted at a non-promotable class, throws WTInvalidParameterException naming
        // Promotable.
        if ((spec != null) && (Promotable.class.isAssignableFrom(spec.getClassAt(0))))
            return baselineConfigSpec.appendSearchCriteria(spec);
        Object params[] = { Promotable.class.getName() };
        throw new WTInvalidParameterException("wt.maturity.maturityResource", "0", params);
    }

    @Override
    public QueryResult process(QueryResult result) throws WTException {
        return baselineConfigSpec.process(result);
    }

    @Override
    boolean readVersion_6985554584048401038L(ObjectInput input, long version, boolean superDone) throws IOException, ClassNotFoundException {
        baselineConfigSpec = (BaselineConfigSpec) input.readObject();
        promotionNoticeRef = (ObjectReference) input.readObject();
        return true;
    }

    // In this stream form the notice object itself was stored: a reference is rebuilt from it, a
    // null notice leaves promotionNoticeRef unset, and a WTException while building the reference
    // is printed and not rethrown.
    boolean readVersion7501205512587187477L(ObjectInput input, long version, boolean superDone) throws IOException, ClassNotFoundException {
        baselineConfigSpec = (BaselineConfigSpec) input.readObject();
        PromotionNotice promotionNotice = (PromotionNotice) input.readObject();
        try {
            if (promotionNotice != null)
                promotionNoticeRef = ObjectReference.newObjectReference(promotionNotice);
        } catch (WTException e) {
            e.printStackTrace();
        }
        return true;
    }

    public Object getRelationalConfigSpec() throws WTException {
        return baselineConfigSpec.getRelationalConfigSpec();
    }

    static final long serialVersionUID = 1L;

}
