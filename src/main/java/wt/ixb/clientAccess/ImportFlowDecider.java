package wt.ixb.clientAccess;

import wt.facade.ixb.staging.IxbReadRepository;
import wt.ixb.clientAccess.IXBExpImpStatus;
import wt.ixb.clientAccess.ObjectImportParameters;
import wt.ixb.publicforapps.ApplicationImportHandlerTemplate;
import wt.ixb.publicforapps.ImportContext;
import wt.ixb.publicforapps.Importer;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Runs an import the way its parameters ask: the repository handed in, or else the one the
 * application handler reads (the uploaded jar); as a preview (always rolled back) or as the real
 * import in one transaction. A finished import marks the status as succeeded.
 */
public class ImportFlowDecider {

	private final Importer importer;

	private final ObjectImportParameters importParams;

	private final ApplicationImportHandlerTemplate handler;

	private final IXBExpImpStatus result;

	public ImportFlowDecider(Importer importer, ObjectImportParameters importParams, ApplicationImportHandlerTemplate handler,
			IXBExpImpStatus result) {
		this.importer = importer;
		this.importParams = importParams;
		this.handler = handler;
		this.result = result;
	}

	public void doImport() throws WTException {
		IxbReadRepository repository = importParams.getRepository() != null ? importParams.getRepository() : handler.getJarRepository();
		ImportContext.newImportContext();
		try {
			if (importParams.isPreviewOnly()) {
				importer.previewRepository(repository);
			} else {
				importer.importRepository(repository);
			}
		} finally {
			ImportContext.removeImportContext();
		}
		try {
			result.setOutcome(true);
		} catch (WTPropertyVetoException e) {
			throw new WTException(e);
		}
	}
}
