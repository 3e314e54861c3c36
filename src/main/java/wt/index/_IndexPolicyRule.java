/*
 * Holds the two persistent attributes of an index policy rule, the indexers and the selector, and
 * streams them through Externalizable with a version number ahead of the data. writeExternal
 * writes the version, then the superclass data, then indexers, then selector. readExternal reads
 * the version and passes reading to readVersion, which accepts only the current version and hands
 * the rest to the abstract per-version reader a subclass supplies.
 */
package wt.index;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.admin.Selector;
import wt.util.WTPropertyVetoException;

/**
 * Persistent base of IndexPolicyRule: the rule's selector (domain, type, state) and the indexers it
 * names.
 */
public abstract class _IndexPolicyRule extends wt.fc.Item implements java.io.Externalizable {
	static final long serialVersionUID = 1;
	static final String CLASSNAME = IndexPolicyRule.class.getName();

	public static final String INDEXERS = "indexers";
	IndexerSet indexers;
	public IndexerSet getIndexers() {
		return indexers;
	}
	public void setIndexers(IndexerSet _indexers) {
		indexers = _indexers;
	}

	public static final String SELECTOR = "selector";
	Selector selector;
	public Selector getSelector() {
		return selector;
	}
	protected void setSelector(Selector _selector) throws WTPropertyVetoException, java.beans.PropertyVetoException {
		selector = _selector;
	}

	public String getConceptualClassname() {
		return CLASSNAME;
	}

	/**
	 * writeExternal writes this first and readVersion compares against it; a stream carrying any
	 * other value fails with InvalidClassException.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = -6428705470019182286L;

	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(output);
		// A reader of this stream has to take the values in this order: superclass data, then
		// indexers, then selector.
		output.writeObject(indexers);
		output.writeObject(selector);
	}

	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		long readSerialVersionUID = input.readLong();
		readVersion((IndexPolicyRule) this, input, readSerialVersionUID, false, false);
	}

	/**
	 * Gives the per-version reader a way to read the Item data: a subclass calling
	 * super.readExternal would reach this class's readExternal and read the version number again.
	 */
	protected void super_readExternal_IndexPolicyRule(ObjectInput input) throws IOException, ClassNotFoundException {
		super.readExternal(input);
	}

	/**
	 * passThrough is not consulted; superDone goes on to the per-version reader as its skipSuper
	 * argument.
	 */
	boolean readVersion(IndexPolicyRule thisObject, ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone)
			throws IOException, ClassNotFoundException {
		if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID) {
			return readVersion_6428705470019182286L(input, readSerialVersionUID, superDone);
		}
		throw new java.io.InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID="
				+ readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	}

	abstract boolean readVersion_6428705470019182286L(ObjectInput input, long version, boolean skipSuper)
			throws IOException, ClassNotFoundException;
}
