// Stand-in for the platform's externally stored content item: content kept outside the vaults,
// known by its location.
package wt.content;

public class ExternalStoredData extends ContentItem {
	private static final long serialVersionUID = 1L;

	private String externalLocation;

	public String getExternalLocation() {
		return externalLocation;
	}

	public void setExternalLocation(String externalLocation) {
		this.externalLocation = externalLocation;
	}
}
