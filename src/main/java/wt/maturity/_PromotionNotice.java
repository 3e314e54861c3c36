/*
 * Holds the stored fields of a promotion notice with plain accessors, and two setters refuse bad
 * input: the description is capped at 4000 characters and the configuration reference is required.
 * The configuration and the container are kept as references, and each getter resolves its
 * reference on every call. writeExternal writes a version number, then Managed's fields, then this
 * class's fields in a fixed order. readExternal checks that number and then hands the stream to
 * PromotionNotice.readVersion_7744214240381361482L, which has to read the fields back in that same
 * order.
 */
package wt.maturity;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.Timestamp;
import java.util.Vector;

import wt.access.IdentityAccessControlled;
import wt.change2.HttpContentOperationWrappers;
import wt.content.ContentHolder;
import wt.enterprise.Managed;
import wt.esi.Releasable;
import wt.fc.ObjectReference;
import wt.fc.UniquelyIdentified;
import wt.folder.history.Movable;
import wt.iba.value.AttributeContainer;
import wt.inf.container.WTContainedIdentified;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.introspection.PropertyDisplayName;
import wt.lifecycle.State;
import wt.org.OrganizationOwnedImpl;
import wt.org.WTOrganization;
import wt.org.WTPrincipalReference;
import wt.org.electronicIdentity.ElectronicallySignable;
import wt.recent.RecentlyVisited;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The generated part of PromotionNotice: its properties (number, name, description, promotion
 * date, maturity state, need-by date), the configuration (maturity baseline) and collected
 * baseline references, its container and organization, and the externalized form that
 * PromotionNotice.readVersion_7744214240381361482L reads back.
 */
public abstract class _PromotionNotice extends Managed implements ElectronicallySignable, ContentHolder, UniquelyIdentified,
		WTContainedIdentified, Typed, OrganizationOwnedImpl, RecentlyVisited, IdentityAccessControlled, Movable, Releasable,
		PromotionNoticeTypeInterface {
	static final long serialVersionUID = 1;

	static final String RESOURCE = "wt.maturity.maturityResource";
	static final String CLASSNAME = PromotionNotice.class.getName();

	public static final String NUMBER = "number";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String PROMOTION_DATE = "promotionDate";
	public static final String MATURITY_STATE = "maturityState";
	public static final String NEED_BY = "needBy";
	public static final String CONFIGURATION_REFERENCE = "configurationReference";
	public static final String COLLECTED_BASELINE_REFERENCE = "collectedBaselineReference";

	/**
	 * writeExternal writes this first and readExternal compares it; a stream carrying any other
	 * value is refused with InvalidClassException, so changing it stops streams written with the
	 * old value from being read.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = -7744214240381361482L;

	String number;
	String name;
	String description;
	Timestamp promotionDate;
	State maturityState;
	Timestamp needBy;
	ObjectReference configurationReference;
	ObjectReference collectedBaselineReference;
	WTContainerRef containerReference;
	WTPrincipalReference organizationReference;
	/**
	 * Created with the object, so getTypeDefinitionReference returns non-null until
	 * setTypeDefinitionReference replaces it, and that setter also accepts null.
	 */
	TypeDefinitionReference typeDefinitionReference = new TypeDefinitionReference();
	Vector contentVector;
	boolean hasContents;
	Vector httpVector;
	/**
	 * Held as a plain Object and never passed to output.writeObject directly; writeExternal hands
	 * it to HttpContentOperationWrappers.writeObject instead.
	 */
	Object operation;
	AttributeContainer theAttributeContainer;

	/** Sets up an empty content holder: no content items and no pending HTTP content operations. */
	protected void initialize() throws WTException {
		// Both vectors stay null until initialize runs; after it, writeExternal writes two empty
		// vectors and false for hasContents.
		contentVector = new Vector();
		httpVector = new Vector();
		hasContents = false;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		// Stored upper-cased in the default locale, so "pn-0042" is kept as "PN-0042"; a null
		// value stays null.
		this.number = number == null ? null : number.toUpperCase();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) throws WTPropertyVetoException {
		// The limit is on String.length, so 4000 characters pass and 4001 are vetoed; on a veto
		// the field keeps its old value, and the event carries both the old and the proposed text.
		if (description != null && description.length() > 4000) {
			Object[] params = { new PropertyDisplayName(CLASSNAME, DESCRIPTION), "4000" };
			throw new WTPropertyVetoException("wt.introspection.introspectionResource", "UPPER_LIMIT", params,
					new PropertyChangeEvent(this, DESCRIPTION, this.description, description));
		}
		this.description = description;
	}

	public Timestamp getPromotionDate() {
		return promotionDate;
	}

	public void setPromotionDate(Timestamp promotionDate) {
		this.promotionDate = promotionDate;
	}

	public State getMaturityState() {
		return maturityState;
	}

	public void setMaturityState(State maturityState) {
		this.maturityState = maturityState;
	}

	public Timestamp getNeedBy() {
		return needBy;
	}

	public void setNeedBy(Timestamp needBy) {
		this.needBy = needBy;
	}

	public MaturityBaseline getConfiguration() {
		ObjectReference ref = getConfigurationReference();
		// Resolves the reference on each call; the result is null only while no configuration
		// reference has been stored.
		return ref == null ? null : (MaturityBaseline) ref.getObject();
	}

	public void setConfiguration(MaturityBaseline configuration) throws WTPropertyVetoException, WTException {
		// Passing null hands null to setConfigurationReference, which vetoes it, so the
		// configuration cannot be cleared through this method.
		setConfigurationReference(configuration == null ? null : ObjectReference.newObjectReference(configuration));
	}

	public ObjectReference getConfigurationReference() {
		return configurationReference;
	}

	public void setConfigurationReference(ObjectReference configurationReference) throws WTPropertyVetoException {
		// Validation runs before the assignment, so a vetoed reference leaves the stored one
		// unchanged.
		configurationReferenceValidate(configurationReference);
		this.configurationReference = configurationReference;
	}

	void configurationReferenceValidate(ObjectReference reference) throws WTPropertyVetoException {
		// A reference that exists but names no referenced class is refused as well.
		if (reference == null || reference.getReferencedClass() == null) {
			Object[] params = { new PropertyDisplayName(CLASSNAME, CONFIGURATION_REFERENCE) };
			throw new WTPropertyVetoException("wt.fc.fcResource", "REQUIRED_ATTRIBUTE", params,
					new PropertyChangeEvent(this, CONFIGURATION_REFERENCE, this.configurationReference, reference));
		}
	}

	public ObjectReference getCollectedBaselineReference() {
		return collectedBaselineReference;
	}

	public void setCollectedBaselineReference(ObjectReference collectedBaselineReference) {
		this.collectedBaselineReference = collectedBaselineReference;
	}

	@Override
	public WTContainerRef getContainerReference() {
		return containerReference;
	}

	@Override
	public void setContainerReference(WTContainerRef containerReference) {
		this.containerReference = containerReference;
	}

	@Override
	public WTContainer getContainer() {
		// Returns null when no container reference is set; otherwise the container is resolved
		// from the reference on each call.
		return containerReference == null ? null : containerReference.getReferencedContainer();
	}

	@Override
	public void setContainer(WTContainer container) throws WTException {
		this.containerReference = WTContainerRef.newWTContainerRef(container);
	}

	@Override
	public String getContainerName() {
		return containerReference == null ? null : containerReference.getName();
	}

	@Override
	public WTPrincipalReference getOrganizationReference() {
		return organizationReference;
	}

	@Override
	public void setOrganizationReference(WTPrincipalReference organizationReference) {
		this.organizationReference = organizationReference;
	}

	@Override
	public abstract WTOrganization getOrganization();

	@Override
	public TypeDefinitionReference getTypeDefinitionReference() {
		return typeDefinitionReference;
	}

	@Override
	public void setTypeDefinitionReference(TypeDefinitionReference typeDefinitionReference) {
		this.typeDefinitionReference = typeDefinitionReference;
	}

	@Override
	public String getIdentity() {
		// Joins number and name with " - ", so number PN-7 and name Pump give "PN-7 - Pump"; a
		// null part appears as the text null.
		return number + " - " + name;
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		// The version number goes first because readExternal reads and checks it before anything
		// else.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		// Managed's fields come before this class's fields, so the reader must call
		// super_readExternal_PromotionNotice before it reads the ones below.
		super.writeExternal(output);
		// The fields follow in alphabetical order of their names; the reader must take them in
		// exactly this order, because the stream has no field names.
		output.writeObject(collectedBaselineReference);
		output.writeObject(configurationReference);
		output.writeObject(containerReference);
		output.writeObject(description);
		// The state is written as its string value rather than as the State object; a null state
		// is written as null.
		output.writeObject(maturityState == null ? null : maturityState.getStringValue());
		output.writeObject(name);
		// needBy is skipped when the output is a PDSObjectOutput, so that stream holds one object
		// fewer, and the reader has to skip needBy in the same case.
		if (!(output instanceof wt.pds.PDSObjectOutput))
			output.writeObject(needBy);
		output.writeObject(number);
		output.writeObject(organizationReference);
		output.writeObject(promotionDate);
		output.writeObject(typeDefinitionReference);
		// The content vector, its flag, the HTTP vector and the operation follow the plain fields,
		// and the attribute container comes last.
		output.writeObject(contentVector);
		output.writeBoolean(hasContents);
		output.writeObject(httpVector);
		HttpContentOperationWrappers.writeObject(output, operation);
		output.writeObject(theAttributeContainer);
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		long version = input.readLong();
		// Only the one current version is accepted; no other format is read.
		if (version != EXTERNALIZATION_VERSION_UID) {
			throw new java.io.InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID="
					+ version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
		}
		((PromotionNotice) this).readVersion_7744214240381361482L(input, version, false);
	}

	/**
	 * Calls Managed.readExternal, the counterpart of super.writeExternal above, without passing
	 * through this class's readExternal and its version check.
	 */
	void super_readExternal_PromotionNotice(ObjectInput input) throws IOException, ClassNotFoundException {
		super.readExternal(input);
	}
}
