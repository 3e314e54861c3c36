/*
 * Creates the link through initialize and casts the stored role objects back to their notice and
 * promotable types on read.
 */
package wt.maturity;

import wt.fc.ObjectToObjectLink;
import wt.util.WTException;

/**
 * Links a promotion notice (role A) to an iteration it promotes (role B).
 */
public class PromotionTarget extends ObjectToObjectLink {
	private static final long serialVersionUID = 1L;

	public static final String PROMOTION_NOTICE_ROLE = "promotionNotice";
	public static final String PROMOTABLE_ROLE = "promotable";

	public static PromotionTarget newPromotionTarget(PromotionNotice promotionNotice, Promotable promotable) throws WTException {
		PromotionTarget target = new PromotionTarget();
		target.initialize(promotionNotice, promotable);
		return target;
	}

	public PromotionNotice getPromotionNotice() {
		// The cast relies on the notice having been put in role A, as newPromotionTarget does.
		return (PromotionNotice) getRoleAObject();
	}

	public Promotable getPromotable() {
		return (Promotable) getRoleBObject();
	}
}
