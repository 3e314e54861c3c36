/*
 * Defines the persistent promotion notice: the class annotation generates its stored properties,
 * foreign keys to a maturity baseline and a managed baseline, table indexes and icons, while the
 * class body adds factories, validation and custom deserialization. Factories construct the object
 * and run initialize before returning it, and checkAttributes rejects a missing name.
 * getConfigurationReference also drives the veto in configurationReferenceValidate, so a persisted
 * notice that has a configuration keeps it. readVersion restores the fields from a stream in a
 * fixed order, skipping some when the stream is a PDSObjectInput.
 */
package wt.maturity;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.IconProperties;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.OracleTableSize;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SetAccess;
import com.ptc.windchill.annotations.metadata.StringCase;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.ObjectInput;
import java.sql.Timestamp;
import java.util.Vector;

import wt.access.IdentityAccessControlled;
import wt.change2.HttpContentOperationWrappers;
import wt.content.ContentHolder;
import wt.enterprise.Managed;
import wt.esi.Releasable;
import wt.fc.EnumeratedTypeUtil;
import wt.fc.IdentificationObject;
import wt.fc.InvalidAttributeException;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.UniquelyIdentified;
import wt.folder.history.Movable;
import wt.iba.value.AttributeContainer;
import wt.inf.container.WTContainedIdentified;
import wt.inf.container.WTContainerRef;
import wt.introspection.PropertyDisplayName;
import wt.lifecycle.State;
import wt.org.OrganizationOwnedImpl;
import wt.org.WTOrganization;
import wt.org.WTPrincipalReference;
import wt.org.electronicIdentity.ElectronicallySignable;
import wt.pds.PDSObjectInput;
import wt.recent.RecentlyVisited;
import wt.type.TypeDefinitionInfo;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;
import wt.util.WTPropertyVetoException;
import wt.vc.baseline.ManagedBaseline;

/**
 * The number is stored upper case in the indexed PROMOTIONNOTICENUMBER column, the name is
 * required and capped at 160, compositeIndex20 indexes name by its upper-cased value, and both
 * baseline foreign keys are required; the single entry in versions is the stream version handled
 * by readVersion_7744214240381361482L, whose name has an underscore in place of the minus sign.
 */
@GenAsPersistable(superClass = Managed.class, interfaces = {ElectronicallySignable.class, ContentHolder.class, UniquelyIdentified.class, WTContainedIdentified.class, Typed.class,
        OrganizationOwnedImpl.class, RecentlyVisited.class, IdentityAccessControlled.class, Movable.class, Releasable.class, PromotionNoticeTypeInterface.class}, extendable = true, properties = {
		@GeneratedProperty(name = "number", type = String.class, constraints = @PropertyConstraints(stringCase = StringCase.UPPER_CASE), supportedAPI = SupportedAPI.PUBLIC, accessors = @PropertyAccessors(setAccess = SetAccess.PUBLIC, setExceptions = {}), columnProperties = @ColumnProperties(index = true, columnName = "PROMOTIONNOTICENUMBER")),
		@GeneratedProperty(name = "name", type = String.class, constraints = @PropertyConstraints(upperLimit = 160, required = true), columnProperties = @ColumnProperties(persistent = true), supportedAPI = SupportedAPI.PUBLIC, accessors = @PropertyAccessors(setAccess = SetAccess.PUBLIC, setExceptions = {})),
		@GeneratedProperty(name = "description", type = String.class, constraints = @PropertyConstraints(upperLimit = 4000), supportedAPI = SupportedAPI.PUBLIC),
		@GeneratedProperty(name = "promotionDate", type = Timestamp.class, supportedAPI = SupportedAPI.PUBLIC),
		@GeneratedProperty(name = "maturityState", type = State.class, supportedAPI = SupportedAPI.PUBLIC),
		@GeneratedProperty(name = "needBy", type = Timestamp.class, javaDoc = "The date by which this promotion notice should be completed", supportedAPI = SupportedAPI.PUBLIC) }, foreignKeys = {
		@GeneratedForeignKey(foreignKeyRole = @ForeignKeyRole(name = "configuration", type = MaturityBaseline.class, autoNavigate = true, constraints = @PropertyConstraints(required = true)), myRole = @MyRole(name = "thePromotionNotice", cardinality = Cardinality.ONE)),
		@GeneratedForeignKey(foreignKeyRole = @ForeignKeyRole(name = "collectedBaseline", type = ManagedBaseline.class, constraints = @PropertyConstraints(required = true)), myRole = @MyRole(name = "thePromotionNotice", cardinality = Cardinality.ONE)) },

versions = {-7744214240381361482L}, tableProperties = @TableProperties(oracleTableSize = OracleTableSize.LARGE, compositeIndex20 = "+UPPER(name)"), iconProperties = @IconProperties(standardIcon = "netmarkets/images/defer_default.gif", openIcon = "netmarkets/images/defer_default.gif"))
public class PromotionNotice extends _PromotionNotice {

    static final long serialVersionUID = 1L;


    // Runs initialize on the new instance before handing it out; the String overload does the same
    // through initialize(String).
    public static PromotionNotice newPromotionNotice() throws WTException {
        PromotionNotice notice = new PromotionNotice();
        notice.initialize();
        return notice;
    }

    public static PromotionNotice newPromotionNotice(String string) throws WTException {
        PromotionNotice notice = new PromotionNotice();
        notice.initialize(string);
        return notice;
    }

    // The base initialize runs first so default state is in place before the name is assigned, and
    // the name then goes through setName like any later change.
    protected void initialize(String string) throws WTException {
        initialize();
        setName(string);
    }

    @Override
    public void checkAttributes() throws InvalidAttributeException {
        super.checkAttributes();
        // Only null and the empty string fail; a name of spaces such as "  " passes, because the
        // check compares with "" and does not trim.
        if ((this.getName() == null) || (this.getName().equals("")))
            throw new InvalidAttributeException("wt.maturity.maturityResource", "0", null);
    } // checkAttributes()

    @Override
    public IdentificationObject getIdentificationObject() throws WTException {
        return PromotionNoticeIdentity.newPromotionNoticeIdentity(this);
    }

    public TypeDefinitionInfo getTypeDefinitionInfo() {
        return null;
    }

    public Object getValue() {
        return null;
    }

    public void setValue(String string1, String string2) {
    }

    public String getFlexTypeIdPath() {
        return null;
    }

    /**
     * Returns the organization referenced by this promotion notice, or null if there is no organization reference.
     */
    @Override
    public WTOrganization getOrganization() {
        WTOrganization orgObject = null;
        // With no organization reference, getOrganizationReference().getObject() throws
        // NullPointerException, which is caught here and turned into the null result instead of
        // propagating.
        try {
            orgObject = (WTOrganization) getOrganizationReference().getObject();
        } catch (NullPointerException e) {
            orgObject = null;
        }
        return orgObject;
    }

    public void setOrganization(WTOrganization wto) throws WTPropertyVetoException {
        // If building the principal reference throws WTException, the stack trace is printed and
        // the method returns normally without reaching setOrganizationReference, so the previous
        // reference stays.
        try {
            setOrganizationReference(WTPrincipalReference.newWTPrincipalReference(wto));
        } catch (WTException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not allow re-setting the configuration reference once the notice has been persisted.
     */
    @Override
    void configurationReferenceValidate(ObjectReference reference) throws WTPropertyVetoException {
        super.configurationReferenceValidate(reference);

        // The veto needs both a persisted notice and a non-null result from
        // getConfigurationReference: an unsaved notice accepts any reference, and a persisted
        // notice whose stored reference has no referenced class counts as having none, so it can
        // still be assigned.
        if ((PersistenceHelper.isPersistent(this)) && (getConfigurationReference() != null) && (PersistenceHelper.isPersistent(this))) {
            Object params[] = { new PropertyDisplayName(CLASSNAME, "configurationReference") };
            // The event carries the current reference as the old value and the refused one as the new value.
            throw new WTPropertyVetoException("wt.fc.fcResource", "36", params, new PropertyChangeEvent(this, "configurationReference", configurationReference, reference));
        }
    }


    @Override
    public ObjectReference getConfigurationReference() {
        // A reference whose getReferencedClass is null is reported as absent, so callers and the
        // veto check treat an empty reference the same as no reference.
        if ((this.configurationReference != null) && (this.configurationReference.getReferencedClass() != null))
            return this.configurationReference;

        return null;
    }


    boolean readVersion_7744214240381361482L(ObjectInput input, long version, boolean superDone) throws IOException, ClassNotFoundException {

        // When the superclass data has not been read yet it is consumed first, because it comes
        // before this class's fields in the stream.
        if (!superDone)
            super_readExternal_PromotionNotice(input);

        // Each readObject must match the order in which the fields were written; moving or
        // dropping one read shifts every later value into the wrong field and breaks the casts.
        collectedBaselineReference = (ObjectReference) input.readObject();
        configurationReference = (ObjectReference) input.readObject();
        containerReference = (WTContainerRef) input.readObject();
        description = (String) input.readObject();

        /*
         * Falls back to a plain State lookup when the value is not an enumerated type key.
         */

        String maturityStateStr = (String) input.readObject();

        try {
            maturityState = (State) EnumeratedTypeUtil.toEnumeratedType(maturityStateStr);
        } catch (WTInvalidParameterException wtipe) {
            maturityState = State.toState(maturityStateStr);
        }

        name = (String) input.readObject();
        // PDS input carries no needBy value, so for it the field keeps its current value and the
        // next read goes straight to number.
        if (!(input instanceof PDSObjectInput))
            needBy = (Timestamp) input.readObject();
        number = (String) input.readObject();
        organizationReference = (WTPrincipalReference) input.readObject();
        promotionDate = (Timestamp) input.readObject();
        typeDefinitionReference = (TypeDefinitionReference) input.readObject();

        // The content vectors, the content flag, the HTTP content operation and the attribute
        // container are read only from non-PDS streams, in exactly this order after the type
        // definition reference.
        if (!(input instanceof PDSObjectInput)) {
            this.contentVector = (Vector) input.readObject();
            this.hasContents = input.readBoolean();
            this.httpVector = (Vector) input.readObject();
            this.operation = HttpContentOperationWrappers.readObject(input);
            theAttributeContainer = (AttributeContainer) input.readObject();
        }

        return true;
    }

}
