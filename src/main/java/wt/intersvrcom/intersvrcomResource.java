package wt.intersvrcom;

import java.util.Collections;
import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * The message bundle of inter-site communication. Its texts are not part of this source: every
 * entry renders as the bundle name and its key (the site monitor reads its texts from it directly);
 * a text-less bundle of another package that extends it renders its own name.
 */
public class intersvrcomResource extends ResourceBundle {
	@Override
	protected Object handleGetObject(String key) {
		return getClass().getName() + "/" + key;
	}

	@Override
	public Enumeration<String> getKeys() {
		return Collections.emptyEnumeration();
	}
}
