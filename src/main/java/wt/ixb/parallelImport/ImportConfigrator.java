package wt.ixb.parallelImport;

import wt.facade.ixb.staging.IxbReadRepository;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.method.MethodContext;
import wt.util.WTException;

/**
 * Runs the import (or the preview) of one repository's documents by an importer. While it runs it
 * is the current configurator of the method context ({@link IxbHndHelper#getImportConfigrator()}).
 */
public class ImportConfigrator {

	private final IxbReadRepository repository;

	private final Importer importer;

	public ImportConfigrator(IxbReadRepository repository, Importer importer) {
		this.repository = repository;
		this.importer = importer;
	}

	public IxbReadRepository getRepository() {
		return repository;
	}

	public Importer getImporter() {
		return importer;
	}

	/** Imports the repository's documents, or only previews them when importToPTC is false. */
	public void doImport(boolean importToPTC) throws WTException {
		MethodContext mc = MethodContext.getContext();
		Object previous = mc == null ? null : mc.put(IxbHndHelper.IMPORT_CONFIGRATOR, this);
		try {
			importer.importIxbDocuments(repository, importToPTC);
		} finally {
			if (mc != null) {
				if (previous == null) {
					mc.remove(IxbHndHelper.IMPORT_CONFIGRATOR);
				} else {
					mc.put(IxbHndHelper.IMPORT_CONFIGRATOR, previous);
				}
			}
		}
	}
}
