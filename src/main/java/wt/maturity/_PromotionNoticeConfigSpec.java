/*
 * Keeps the baseline config spec it delegates to, plus a reference to a promotion notice, and
 * writes both after a version number. readExternal accepts two version numbers. The current one
 * goes to the abstract readVersion_6985554584048401038L, and the older one goes to
 * PromotionNoticeConfigSpec.readVersion7501205512587187477L; any other number is refused.
 */
package wt.maturity;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.fc.ObjectReference;
import wt.vc.config.BaselineConfigSpec;
import wt.vc.config.ConfigSpec;

/**
 * The generated part of PromotionNoticeConfigSpec: the baseline config spec it delegates to and the
 * reference to its promotion notice, with the stream form of the current version
 * (-6985554584048401038) and the reader of the older one that held the whole notice.
 */
public abstract class _PromotionNoticeConfigSpec implements ConfigSpec {
	static final long serialVersionUID = 1;

	static final String RESOURCE = "wt.maturity.maturityResource";
	static final String CLASSNAME = PromotionNoticeConfigSpec.class.getName();

	public static final long EXTERNALIZATION_VERSION_UID = -6985554584048401038L;
	/**
	 * writeExternal never writes this value; it only selects the older reader when a stream
	 * carries it.
	 */
	protected static final long OLD_FORMAT_VERSION_UID = 7501205512587187477L;

	BaselineConfigSpec baselineConfigSpec;
	ObjectReference promotionNoticeRef;

	BaselineConfigSpec getBaselineConfigSpec() {
		return baselineConfigSpec;
	}

	public void setBaselineConfigSpec(BaselineConfigSpec baselineConfigSpec) {
		this.baselineConfigSpec = baselineConfigSpec;
	}

	ObjectReference getPromotionNoticeRef() {
		return promotionNoticeRef;
	}

	void setPromotionNoticeRef(ObjectReference promotionNoticeRef) {
		this.promotionNoticeRef = promotionNoticeRef;
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		// The spec goes first and the reference second; readVersion_6985554584048401038L must read
		// them in that order.
		output.writeObject(baselineConfigSpec);
		output.writeObject(promotionNoticeRef);
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		long version = input.readLong();
		// A stream that starts with the current number takes this branch, one with
		// OLD_FORMAT_VERSION_UID goes to the subclass reader, and any other number fails.
		if (version == EXTERNALIZATION_VERSION_UID) {
			readVersion_6985554584048401038L(input, version, false);
		} else if (version == OLD_FORMAT_VERSION_UID) {
			((PromotionNoticeConfigSpec) this).readVersion7501205512587187477L(input, version, false);
		} else {
			// The message reports only the current number as the local one, even though the older
			// number is accepted too.
			throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version
					+ " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
		}
	}

	/**
	 * readExternal passes false for superDone and ignores the boolean this returns.
	 */
	abstract boolean readVersion_6985554584048401038L(ObjectInput input, long version, boolean superDone) throws IOException, ClassNotFoundException;
}
