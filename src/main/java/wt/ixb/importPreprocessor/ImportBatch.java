package wt.ixb.importPreprocessor;

import java.util.ArrayList;
import java.util.List;

import wt.facade.ixb.IxbDocument;

/**
 * The documents of an import package that are imported together; a batch starts only when the
 * batches before it are done.
 */
public class ImportBatch {

	private final List<IxbDocument> ixbDocuments;

	public ImportBatch(List<IxbDocument> ixbDocuments) {
		this.ixbDocuments = new ArrayList<IxbDocument>(ixbDocuments);
	}

	public List<IxbDocument> getIxbDocuments() {
		return ixbDocuments;
	}
}
