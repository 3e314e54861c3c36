package wt.ixb.clientAccess;

import java.io.Serializable;

/**
 * A top-level object a navigator found for the client: its object id image, localized image and
 * number.
 */
public class IXBObjectInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String objectId;

	private final String localizedImage;

	private final String number;

	public IXBObjectInfo(String objectId, String localizedImage, String number) {
		this.objectId = objectId;
		this.localizedImage = localizedImage;
		this.number = number;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getLocalizedImage() {
		return localizedImage;
	}

	public String getNumber() {
		return number;
	}

	@Override
	public String toString() {
		return objectId + " " + localizedImage;
	}
}
