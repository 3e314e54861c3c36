package wt.ixb.parallelImport;

import java.util.List;

import wt.ixb.importPreprocessor.ImportBatch;
import wt.facade.ixb.staging.IxbReadRepository;

/**
 * The documents of an import package in the batches they are imported in (each batch only after
 * the batches before it), with the dispatcher that hands them out.
 */
public interface IxRespositoryStream {

	boolean isEmpty();

	Dispatcher getDispatcher();

	IxbReadRepository getFullRepository();

	List<ImportBatch> getAllImportBatches();
}
