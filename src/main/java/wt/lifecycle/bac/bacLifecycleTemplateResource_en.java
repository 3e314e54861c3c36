/*
 * English bundle with no entries, so every key resolves through the parent bundle.
 */
package wt.lifecycle.bac;

import java.util.ListResourceBundle;

public class bacLifecycleTemplateResource_en extends ListResourceBundle {
	
	public Object[][] getContents() {
		return _contents;
	}
	
	static final Object[][] _contents = {
		
	};
}
