/*
 * Adds a map of attribute names to values on top of Selector, and writes the selector as a version
 * number, its owner reference, type id, state name and event key, followed by the map.
 * readExternal checks the number and passes the stream to
 * AttributeValueSelector.readVersion_6970524611130645821L.
 * super_readExternal_AttributeValueSelector reads the four selector fields back in the order
 * writeExternal wrote them.
 */
package wt.notify;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.admin.Selector;
import wt.fc.WTStringMap;
import wt.util.WTException;

/**
 * The generated base of AttributeValueSelector: the map of attribute names to the values the
 * event target must hold, and the stream form (the selector's fields, then the map).
 */
public abstract class _AttributeValueSelector extends Selector implements java.io.Externalizable {
	static final long serialVersionUID = 1;

	public static final String ATTR_VALUE_MAP = "attrValueMap";
	public static final long EXTERNALIZATION_VERSION_UID = -6970524611130645821L;

	protected WTStringMap attrValueMap;

	protected void initialize() throws WTException {
	}

	protected WTStringMap getAttrValueMap() {
		return attrValueMap;
	}

	public void setAttrValueMap(WTStringMap attrValueMap) {
		this.attrValueMap = attrValueMap;
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		// Selector's fields are written through its getters, in the same order
		// super_readExternal_AttributeValueSelector reads them back.
		output.writeObject(getOwnerRef());
		output.writeObject(getTypeId());
		output.writeObject(getStateName());
		output.writeObject(getEventKey());
		output.writeObject(attrValueMap);
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		long version = input.readLong();
		if (version != EXTERNALIZATION_VERSION_UID) {
			// The message names the runtime class, so a subclass reports its own name.
			throw new InvalidClassException(getClass().getName(), "Local class not compatible: stream classdesc externalizationVersionUID=" + version
					+ " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
		}
		((AttributeValueSelector) this).readVersion_6970524611130645821L(input, version, false);
	}

	/** Reads the selector's own fields. */
	protected void super_readExternal_AttributeValueSelector(ObjectInput input) throws IOException, ClassNotFoundException {
		// These four reads must match the order in writeExternal; the map written after them is
		// not read in this method.
		setOwnerRef((wt.admin.AdminDomainRef) input.readObject());
		setTypeId((String) input.readObject());
		setStateName((String) input.readObject());
		setEventKey((String) input.readObject());
	}
}
