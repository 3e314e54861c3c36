package wt.ixb.objectset;

import java.util.Locale;

import wt.facade.ixb.IxbElement;
import wt.util.WTException;
import wt.util.WTMessage;

/**
 * Base of object set filters: the id, the applet class and the localized name come from the
 * filter's registry element (id, appletClassName, localizedName/resourceBundle and
 * localizedName/key; the id is the name when none is given).
 */
public abstract class ObjectSetFilterTemplate implements ObjectSetFilter {
	private String id;
	private String appletClassName;
	private String nameBundle;
	private String nameKey;

	public ObjectSetFilterTemplate() {
	}

	@Override
	public void initialize(IxbElement handler) throws WTException {
		id = handler.getValue("id");
		appletClassName = handler.getValue("appletClassName");
		nameBundle = handler.getValue("localizedName/resourceBundle");
		nameKey = handler.getValue("localizedName/key");
	}

	@Override
	public String getId() throws WTException {
		return id;
	}

	@Override
	public String getLocalizedName(Locale locale) throws WTException {
		if (nameBundle == null || nameKey == null) {
			return id;
		}
		return WTMessage.getLocalizedMessage(nameBundle, nameKey, null, locale);
	}

	@Override
	public String getAppletClassName() throws WTException {
		return appletClassName;
	}
}
