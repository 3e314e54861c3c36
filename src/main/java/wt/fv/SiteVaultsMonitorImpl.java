package wt.fv;

/**
 * The monitor of the vaults of the sites.
 */
public class SiteVaultsMonitorImpl {
}
