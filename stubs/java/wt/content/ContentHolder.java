// Stand-in for the platform's content holder: a business object that holds content items (files, URLs).
package wt.content;

import wt.fc.Persistable;

public interface ContentHolder extends Persistable {
	String getIdentity();
}
