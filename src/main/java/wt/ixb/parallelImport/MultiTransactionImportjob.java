package wt.ixb.parallelImport;

import java.util.concurrent.Callable;

import wt.facade.ixb.staging.IxbReadRepository;
import wt.ixb.publicforapps.ImportExecutor;
import wt.ixb.publicforapps.Importer;
import wt.method.MethodContext;

/**
 * Imports the documents of one bucket with the engine's importer, on the import thread that
 * fetched the bucket (inside the engine's transaction).
 */
public class MultiTransactionImportjob implements Callable<Boolean> {

	private final IxbReadRepository repository;

	private final ImportExecutor importExecutor;

	private final boolean isRepositoryImport;

	private final MethodContext methodContext;

	private final Importer importer;

	public MultiTransactionImportjob(IxbReadRepository repository, ImportExecutor importExecutor, boolean isRepositoryImport,
			MethodContext methodContext, Importer importer) {
		this.repository = repository;
		this.importExecutor = importExecutor;
		this.isRepositoryImport = isRepositoryImport;
		this.methodContext = methodContext;
		this.importer = importer;
	}

	public Boolean call() throws Exception {
		importer.importIxbDocuments(repository, true);
		return Boolean.TRUE;
	}
}
