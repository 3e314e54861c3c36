// Stand-in for the platform's document type enumeration: a document type is identified by its key ("$$Document",
// "$$Template", ...).
package wt.doc;

import java.io.Serializable;

public final class DocumentType implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String key;

	private DocumentType(String key) {
		this.key = key;
	}

	public static DocumentType toDocumentType(String key) {
		return key == null ? null : new DocumentType(key);
	}

	@Override
	public String toString() {
		return key;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DocumentType && ((DocumentType) o).key.equals(key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}
}
