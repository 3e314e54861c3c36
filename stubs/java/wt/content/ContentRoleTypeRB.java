// Stand-in for the platform's value set of the content roles (keys only; the display text is the key).
package wt.content;

import java.util.ListResourceBundle;

public class ContentRoleTypeRB extends ListResourceBundle {
	@Override
	protected Object[][] getContents() {
		return new Object[][] {
			{ "PRIMARY.order", "10" },
			{ "PRIMARY.defaultValue", "true" },
			{ "SECONDARY.order", "20" },
			{ "THUMBNAIL.order", "30" },
			{ "BUSINESS_JAR.order", "40" },
			{ "MULTI_PRIMARY.order", "50" },
		};
	}
}
