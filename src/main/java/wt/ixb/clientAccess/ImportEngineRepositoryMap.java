/*
 * Keeps one process-wide map from repository to import engine in a ConcurrentHashMap, so threads
 * can register, look up and remove engines without extra locking.
 */
package wt.ixb.clientAccess;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import wt.facade.ixb.staging.IxbReadRepository;
import wt.ixb.parallelImport.ImportEngine;

/**
 * The import engine running on each repository, so that a running import can be stopped.
 */
public class ImportEngineRepositoryMap {

	private static final Map<IxbReadRepository, ImportEngine> ENGINES = new ConcurrentHashMap<IxbReadRepository, ImportEngine>();

	public static void put(IxbReadRepository repository, ImportEngine engine) {
		ENGINES.put(repository, engine);
	}

	public static ImportEngine getEngine(IxbReadRepository repository) {
		// A null repository returns null instead of reaching the map, which would throw on a null
		// key. put has no such check, so it needs a non-null repository and engine.
		return repository == null ? null : ENGINES.get(repository);
	}

	public static void removeEngine(IxbReadRepository repository) {
		if (repository != null) {
			ENGINES.remove(repository);
		}
	}
}
