package wt.intersvrcom;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * A site of the installation: the master site or a replica site, reached at its URL. The site of
 * this server itself is marked local.
 */
public class Site extends AbstractSite {
	static final long serialVersionUID = 1L;

	public static final String MASTER = "master";
	public static final String REPLICA = "replica";
	public static final String LOCAL = "local";
	public static final String PROD_REPL_PEER = "prodReplPeer";

	boolean master;
	boolean replica;
	boolean local;
	boolean prodReplPeer;
	boolean localMaster;

	public static Site newSite() throws WTException {
		Site site = new Site();
		site.initialize();
		return site;
	}

	public boolean isMaster() {
		return master;
	}

	public void setMaster(boolean master) throws WTPropertyVetoException {
		this.master = master;
	}

	public boolean isReplica() {
		return replica;
	}

	public void setReplica(boolean replica) throws WTPropertyVetoException {
		this.replica = replica;
	}

	/**
	 * Whether this is the site of this server.
	 */
	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) throws WTPropertyVetoException {
		this.local = local;
	}

	/**
	 * The master site that this server runs (kept apart from the master flag, which the file
	 * vault service resets on the local site at start).
	 */
	public boolean isLocalMaster() {
		return localMaster;
	}

	public void setLocalMaster(boolean localMaster) throws WTPropertyVetoException {
		this.localMaster = localMaster;
	}

	public boolean isProdReplPeer() {
		return prodReplPeer;
	}

	public void setProdReplPeer(boolean prodReplPeer) throws WTPropertyVetoException {
		this.prodReplPeer = prodReplPeer;
	}

	public String getIdentity() {
		return getName();
	}
}
