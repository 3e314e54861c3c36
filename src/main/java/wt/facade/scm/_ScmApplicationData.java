/*
 * Holds the extra attributes of SCM content: checkout status and stream type are ordinary fields,
 * while the icon path and the ClearCase path and location are transient. Each has a plain getter
 * and setter that stores the value as given.
 */
package wt.facade.scm;

import wt.content.ApplicationData;
import wt.util.WTPropertyVetoException;

/**
 * The generated base of ScmApplicationData: the checkout status and stream type, kept with the
 * object, and the icon path and the ClearCase path and location, which are not persistent.
 */
public abstract class _ScmApplicationData extends ApplicationData {

	static final long serialVersionUID = 1L;

	public static final String CHECKOUT_STATUS = "checkoutStatus";
	public static final String STREAM_TYPE = "streamType";
	public static final String ICON_PATH = "iconPath";
	public static final String CC_PATH = "ccPath";
	public static final String CC_LOCATION = "ccLocation";

	private String checkoutStatus;
	private String streamType;
	/**
	 * Transient fields are left out of Java serialization, so a copy read back from a stream has
	 * these three null until they are set again.
	 */
	private transient String iconPath;
	private transient String ccPath;
	private transient String ccLocation;

	public String getCheckoutStatus() {
		return checkoutStatus;
	}

	public void setCheckoutStatus(String checkoutStatus) throws WTPropertyVetoException {
		this.checkoutStatus = checkoutStatus;
	}

	public String getStreamType() {
		return streamType;
	}

	public void setStreamType(String streamType) throws WTPropertyVetoException {
		this.streamType = streamType;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) throws WTPropertyVetoException {
		this.iconPath = iconPath;
	}

	public String getCcPath() {
		return ccPath;
	}

	/**
	 * Unlike the other setters, the two ClearCase setters declare no veto exception.
	 */
	public void setCcPath(String ccPath) {
		this.ccPath = ccPath;
	}

	public String getCcLocation() {
		return ccLocation;
	}

	public void setCcLocation(String ccLocation) {
		this.ccLocation = ccLocation;
	}
}
