package wt.fv;

/**
 * The one synchronizer of cache vaults of this server, created when the site monitor has started.
 */
public class CacheVaultSynchronizer {
	private static CacheVaultSynchronizer instance;

	private CacheVaultSynchronizer() {
	}

	public static synchronized CacheVaultSynchronizer getCacheVaultSynchronizerInstance() {
		if (instance == null) {
			instance = new CacheVaultSynchronizer();
		}
		return instance;
	}
}
