/*
 * Copies a notice's number and name into an identity object, lets them be changed, and writes them
 * back onto a notice through setToObject.
 */
package wt.maturity;

import wt.fc.IdentificationObject;
import wt.fc.Identified;
import wt.util.WTException;

/**
 * The identity of a promotion notice: its number and name, applied to the notice by the identity
 * service.
 */
public class PromotionNoticeIdentity extends IdentificationObject {
	private static final long serialVersionUID = 1L;

	private String number;
	private String name;

	public static PromotionNoticeIdentity newPromotionNoticeIdentity(PromotionNotice notice) throws WTException {
		PromotionNoticeIdentity identity = new PromotionNoticeIdentity();
		identity.number = notice.getNumber();
		identity.name = notice.getName();
		return identity;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	protected void setToObject(Identified obj) throws WTException {
		PromotionNotice notice = (PromotionNotice) obj;
		// Overwrites both fields of the notice with this identity's values, null ones included.
		notice.number = number;
		notice.name = name;
	}

	@Override
	public String getIdentity() {
		// Joins the two with a dash, e.g. number 0042 and name Release give "0042 - Release"; a
		// null part prints as null.
		return number + " - " + name;
	}
}
