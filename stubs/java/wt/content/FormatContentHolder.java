// Stand-in for the platform's content holder with a primary content item and a format.
package wt.content;

import java.util.Vector;

public interface FormatContentHolder extends ContentHolder {
	ContentItem getPrimary();

	boolean isHasContents();

	Vector getContentVector();
}
