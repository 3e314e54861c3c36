/*
 * Sorts the repository's documents into import batches, first by their handler's import priority
 * and then by the additional priority the handler gives each document. Both levels come out
 * ascending because TreeMap iterates its keys in order. For example, documents at (10,5), (20,0)
 * and (10,0) give three batches in the order (10,0), (10,5), (20,0). The finished list goes to a
 * BatchDispatcher, which reads it back through getAllImportBatches.
 */
package wt.ixb.importPreprocessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.staging.IxbReadRepository;
import wt.ixb.parallelImport.Dispatcher;
import wt.ixb.parallelImport.IxRespositoryStream;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ElementImporter;
import wt.util.WTException;

/**
 * The documents of a repository in the batches they are imported in: one batch per import
 * priority of their handlers (then their additional priority), lowest first. Documents without
 * a handler form no batch. The dispatcher hands the batches out in buckets.
 */
public class RepositoryReservoir implements IxRespositoryStream {

	private final IxbReadRepository repository;

	private final List<ImportBatch> batches = new ArrayList<ImportBatch>();

	private final BatchDispatcher dispatcher;

	public RepositoryReservoir(IxbReadRepository repository, Importer importer, int bucketSize) throws WTException {
		this.repository = repository;
		TreeMap<Integer, TreeMap<Integer, List<IxbDocument>>> byPriority = new TreeMap<Integer, TreeMap<Integer, List<IxbDocument>>>();
		for (IxbDocument doc : repository.getDocuments()) {
			ElementImporter handler = importer.getImportHandler(doc.getTag());
			// A document whose tag has no import handler joins no batch, so it is never
			// dispatched.
			if (handler == null) {
				continue;
			}
			TreeMap<Integer, List<IxbDocument>> byAdditional = byPriority.get(handler.getImportPriority());
			if (byAdditional == null) {
				byAdditional = new TreeMap<Integer, List<IxbDocument>>();
				byPriority.put(handler.getImportPriority(), byAdditional);
			}
			// The additional priority is asked for per document, so documents of one handler can
			// fall into several batches.
			int additional = handler.getAdditionalImportPriority(doc);
			List<IxbDocument> docs = byAdditional.get(additional);
			if (docs == null) {
				docs = new ArrayList<IxbDocument>();
				byAdditional.put(additional, docs);
			}
			docs.add(doc);
		}
		for (TreeMap<Integer, List<IxbDocument>> byAdditional : byPriority.values()) {
			for (Map.Entry<Integer, List<IxbDocument>> e : byAdditional.entrySet()) {
				batches.add(new ImportBatch(e.getValue()));
			}
		}
		// This must come last: the dispatcher's constructor already reads the batches to open the
		// first one, so it would see an empty list if built earlier.
		this.dispatcher = new BatchDispatcher(this, bucketSize);
	}

	public boolean isEmpty() {
		return batches.isEmpty();
	}

	public Dispatcher getDispatcher() {
		return dispatcher;
	}

	public IxbReadRepository getFullRepository() {
		return repository;
	}

	public List<ImportBatch> getAllImportBatches() {
		return batches;
	}
}
