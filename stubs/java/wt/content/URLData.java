// Stand-in for the platform's URL content item.
package wt.content;

/**
 * Holds a URL string; newURLData ignores its holder.
 */
public class URLData extends ContentItem {
	private static final long serialVersionUID = 1L;

	String urlLocation;

	public String getUrlLocation() {
		return urlLocation;
	}

	public void setUrlLocation(String urlLocation) {
		this.urlLocation = urlLocation;
	}

	public static URLData newURLData(ContentHolder holder) throws wt.util.WTException {
		URLData d = new URLData();
		d.initialize();
		return d;
	}
}
