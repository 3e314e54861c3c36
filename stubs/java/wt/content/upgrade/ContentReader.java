// Stand-in for the platform's reader a content upgrade runs on a stored file's stream at the site
// that holds it.
package wt.content.upgrade;

import java.io.InputStream;
import java.io.Serializable;

public interface ContentReader {
	Serializable readContent(InputStream in) throws wt.util.WTException;
}
