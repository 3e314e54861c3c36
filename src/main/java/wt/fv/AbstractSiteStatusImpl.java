package wt.fv;

import wt.util.WTException;

/**
 * The status this site reports about itself: whether its storage configuration was updated and
 * the fraction of its vault space in use. One instance is registered per server; a replica
 * registers a fresh one when its service starts.
 */
public abstract class AbstractSiteStatusImpl {

    private static AbstractSiteStatusImpl registeredInstance;

    private final boolean storageUpdated;
    private final float usage;

    protected AbstractSiteStatusImpl(boolean storageUpdated, float usage) {
        this.storageUpdated = storageUpdated;
        this.usage = usage;
    }

    /** Makes a new status with the values given and registers it as this server's status. */
    public static synchronized AbstractSiteStatusImpl getNewRegisteredInstance(boolean storageUpdated, float usage)
        throws WTException {
        registeredInstance = new SiteStatusImpl(storageUpdated, usage);
        return registeredInstance;
    }

    /** The registered status; null before any was registered. */
    public static synchronized AbstractSiteStatusImpl getRegisteredInstance() {
        return registeredInstance;
    }

    public boolean isStorageUpdated() {
        return storageUpdated;
    }

    public float getUsage() {
        return usage;
    }

    private static final class SiteStatusImpl extends AbstractSiteStatusImpl {
        SiteStatusImpl(boolean storageUpdated, float usage) {
            super(storageUpdated, usage);
        }
    }
}
