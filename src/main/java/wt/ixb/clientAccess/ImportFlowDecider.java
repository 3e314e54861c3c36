package wt.ixb.clientAccess;

import java.util.Set;

import wt.facade.ixb.staging.IxbReadRepository;
import wt.ixb.importPreprocessor.RepositoryReservoir;
import wt.ixb.publicforapps.ApplicationImportHandlerTemplate;
import wt.ixb.publicforapps.ImportContext;
import wt.ixb.publicforapps.ImportExecutor;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Runs an import the way its parameters ask. A repository handed in (a staged import) is imported
 * by the parallel import executor: its documents in batches by import priority, each batch in
 * buckets on the importer's threads, in one transaction. Otherwise the jar the application handler
 * reads is imported by the importer itself, or only previewed (always rolled back). A finished
 * import marks the status as succeeded.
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
		IxbReadRepository staged = importParams.getRepository();
		ImportContext context = ImportContext.newImportContext();
		try {
			if (importParams.isPreviewOnly()) {
				importer.previewRepository(staged != null ? staged : handler.getJarRepository());
			} else if (staged != null) {
				importWithExecutor(staged, context);
			} else {
				importer.importRepository(handler.getJarRepository());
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

	private void importWithExecutor(IxbReadRepository repository, ImportContext context) throws WTException {
		ImportExecutor executor = null;
		try {
			executor = ImportExecutor.newParallelExcutor(importer, repository, context);
			executor.execute(new RepositoryReservoir(repository, importer, IxbHndHelper.getBatchSize(importer)), true);
			Set<Throwable> errors = executor.getError();
			if (!errors.isEmpty()) {
				Throwable first = errors.iterator().next();
				throw first instanceof WTException ? (WTException) first : new WTException(first);
			}
		} catch (WTException e) {
			throw e;
		} catch (Exception e) {
			throw new WTException(e);
		} finally {
			if (executor != null) {
				executor.cleanAllServices();
			}
		}
	}
}
