/*
 * Stores and reads the content of a persistable item kept in a file folder of a vault. The item's
 * file name is its unique sequence number written as padded hex. Whether the folder's site is the
 * local master is looked up once and cached in isLocal. Reads use the local vault, or a local
 * replica when one exists, and otherwise fetch from the remote site. Large remote reads may be
 * wrapped so the content is also uploaded into a cache vault. That vault is found through a query
 * on the item's content holder, and storeAdHocStream writes incoming streams into such a vault.
 */
package wt.fv;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.content.HolderToContent;
import wt.content.Streamed;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fv.contentmover.Item;
import wt.fv.contentmover.LocalVaultItem;
import wt.fv.contentmover.RemoteVaultItem;
import wt.fv.master.MasterProperties;
import wt.fv.master.RemoteUploadInputStream;
import wt.fv.master.ReplicaFolder;
import wt.fv.master.ReplicaVault;
import wt.fv.master.ReplicatedItem;
import wt.fv.master.ReplicationStatus;
import wt.fv.master.StandardMasterService;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.log4j.LogR;
import wt.pds.StatementSpec;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;

@GenAsPersistable(
superClass = WTObject.class,
interfaces = { wt.fv.Revaultable.class },
	properties = {
			@GeneratedProperty(name = "uniqueSequenceNumber", type = long.class, columnProperties = @ColumnProperties( index = true) )
	} ,
	foreignKeys = {
	@GeneratedForeignKey(
		name = "FvFolderItemLink", 
		myRoleIsRoleA = false,
		foreignKeyRole = @ForeignKeyRole(
		name = "folder",
		type = FileFolder.class,
		constraints = @PropertyConstraints(
		required = true ) ),
		myRole = @MyRole( name = "item" ) ) },
	versions = -8612186087071757751L,
		tableProperties = @TableProperties(
		compositeIndex3 = "folderReference.key.id"
	)
)
public abstract class StoredItem extends _StoredItem {
    
	static final long serialVersionUID = 1;
	
    // Sets the fixed width of file names: fourteen characters, left-padded with zeroes.
    private static final String STRING_OF_ZEROES = "00000000000000";

    protected static final int NOT_SET = 0;
    protected static final int LOCAL = 1;
    protected static final int REMOTE = 2;
    
    // LOCAL when the folder's site is the local master, REMOTE otherwise; NOT_SET until first checked
    protected int isLocal = NOT_SET;

    private static final Logger logger = LogR.getLogger("wt.fv");

    static {
        // Any failure here is rethrown as ExceptionInInitializerError, so the class cannot be
        // loaded at all rather than running with a half-configured logger.
        try {

            if (FvProperties.VERBOSE) {
                logger.setLevel(Level.ALL);
            }

        } catch (Throwable thr) {
            System.err.println("Error initializing " + StoredItem.CLASSNAME);
            throw new ExceptionInInitializerError(thr);
        }
    }

    public String getName() {
        // The name is derived, not stored: it is recomputed from the sequence number on every
        // call.
        return buildFileName(getUniqueSequenceNumber());
    }

    @Override
    boolean readVersion_8612186087071757751L(ObjectInput input, long localVersionID, boolean doSuper) throws IOException , ClassNotFoundException
    {
      // Fields must be read in the exact order the matching write used: folder reference, revault
      // session id, then sequence number. The superclass part is read first only when doSuper is
      // false.
      if(!doSuper)
        super_readExternal_StoredItem(input);
      this.folderReference = (ObjectReference)input.readObject();
      this.revaultSessionId = input.readLong();
      this.uniqueSequenceNumber = input.readLong();
      return true;
    }

    public static String buildFileName(long nextSequenceNumber) {
        // Example: 255 gives hex "ff", the zero string is cut to its first 12 characters, and the
        // result is "000000000000ff". The hex form must fit in 14 digits; a negative number yields
        // 16 hex digits, and substring is then given a negative end and throws.
        String paddedSeq = STRING_OF_ZEROES;
        String value = Long.toHexString(nextSequenceNumber);
        paddedSeq = paddedSeq.substring(0, paddedSeq.length() - value.length());
        paddedSeq += value;

        return paddedSeq;
    }

	@Override
	public boolean isLocal() {
		// Resolved lazily on first call and kept for later calls on this instance.
		if(isLocal == NOT_SET) {
			populateIsLocal();
		}
		
		if(isLocal == LOCAL)
			return true;
		else
			return false;
	}
	
	private void populateIsLocal() {
        try {
            // The site comes from a cache keyed by folder reference. A missing site and any
            // WTException both surface as unchecked WTRuntimeException, so isLocal() can throw.
            Site siteForFolder = FvServerHelper.getSiteForFolderFromCache(this.getFolderReference());
            if (siteForFolder == null) {
				throw new WTRuntimeException("There is no site for the folder " + this.getFolderReference());
			}
            
            if(siteForFolder.isLocalMaster())
            	isLocal = LOCAL;
            else
            	isLocal = REMOTE;
        } catch (WTException e) {
            throw new WTRuntimeException(e);
        }  
	}

	public boolean markMoved(boolean updateEwstoring) throws WTPropertyVetoException {
		// The base implementation does nothing with the flag and always reports false.
		return false;
	}

    public StoredItem storeAdHocStream(InputStream in) throws WTException {
        Vault vault = null;
        LocalVaultItem item = null;

        // With FORCE_ONE_VAULT, the site's default target vault is used and this item's own
        // sequence number is kept, with removal of the old file allowed. Otherwise the cache vault
        // chosen for the content holder is used, and a fresh sequence number is drawn from the
        // pool.
        if (FvProperties.FORCE_ONE_VAULT) {
            // Site's default target vault
            vault = FvHelper.service.getDefaultSysTarget();
            item = new LocalVaultItem(vault, this.getStreamId(), this.getUniqueSequenceNumber());
            item.setAllowRemoveOfOldFile(true);
        } else {
            // This object's own id is passed along and matched against ApplicationData.streamData
            // in the query below.
            long appDataOid = this.getPersistInfo().getObjectIdentifier().getId();
            vault = getVaultForCaching(appDataOid); // vault for caching
            item = new LocalVaultItem(vault, this.getStreamId(), FileNameUSNPool.getNextUniqueSequenceNumber());
        }

        return item.storeStream(in);
    }

    /**
     * Gets the vault for caching for the content holder of the given application data.
     * 
     * @param appDataPersistableId
     * @throws WTException
     */
    private Vault getVaultForCaching(long appDataPersistableId) throws WTException {
        ContentHolder holder = null;
        // Joins ContentHolder to HolderToContent (role A) and ApplicationData (role B), limited to
        // application data whose streamData points at the given id. Only the holder column is
        // selected.
        QuerySpec qs = new QuerySpec();
        int holdIdx = qs.appendClassList(ContentHolder.class, true);
        int xrefIdx = qs.appendClassList(HolderToContent.class, false);
        int appDataIdx = qs.appendClassList(ApplicationData.class, false);

        SearchCondition sc3 = new SearchCondition(ContentHolder.class, "thePersistInfo.theObjectIdentifier.id",
                HolderToContent.class, "roleAObjectRef.key.id");
        qs.appendWhere(sc3, new int[] { holdIdx, xrefIdx });
        qs.appendAnd();
        SearchCondition sc4 = new SearchCondition(ApplicationData.class, "thePersistInfo.theObjectIdentifier.id",
                HolderToContent.class, "roleBObjectRef.key.id");
        qs.appendWhere(sc4, new int[] { appDataIdx, xrefIdx });
        qs.appendAnd();
        SearchCondition sc1 = new SearchCondition(ApplicationData.class, "streamData.key.id", "=",
                appDataPersistableId);
        // An index of -1 marks a condition on a single class instead of a join.
        qs.appendWhere(sc1, new int[] { appDataIdx, -1 });

        if (logger.isDebugEnabled()) {
            logger.debug("qs = " + qs);
        }

        QueryResult results = PersistenceHelper.manager.find((StatementSpec) qs);

        // Only the first row is used. If nothing matches, holder stays null and is still passed to
        // the master service.
        if (results.hasMoreElements()) {
            Object[] objects = (Object[]) results.nextElement();
            holder = ((ContentHolder) objects[0]);
        }
        Site localSite = InterSvrComHelper.service.getLocalSite();
        return StandardMasterService.getVaultForCaching(localSite, holder);
    }

    /*
    * This method leverages the File Vault Replication API to find the store item in a local replica and returns the replicated item.
    */
    public ReplicatedItem findLocalReplicatedItem() throws WTException {
			
        // Finds an item with this stream id whose replica folder's vault belongs to the local site
        // and whose status is REPLICATED. Both item and folder are selected, so each result row is
        // an array indexed by the class list positions.
        QuerySpec qs = new QuerySpec();
        qs.setAdvancedQueryEnabled(true);

        int replicatedItemIdx = qs.appendClassList(ReplicatedItem.class, true);
        int folderIdx = qs.appendClassList(ReplicaFolder.class, true);
        int vaultIdx = qs.appendClassList(ReplicaVault.class, false);

        // ReplicatedItem.streamId = streamId
        SearchCondition sc = new SearchCondition(ReplicatedItem.class, "streamId", "=", getStreamId());
        qs.appendWhere(sc, replicatedItemIdx, -1);
        qs.appendAnd();
        // ReplicatedItem.folderReference.key.id = Folder.PERSISTENCE_INFO.IDA2A2 
        SearchCondition sc1 = new SearchCondition(ReplicatedItem.class, "folderReference.key.id", ReplicaFolder.class, "thePersistInfo.theObjectIdentifier.id");
        qs.appendWhere(sc1, replicatedItemIdx, folderIdx);
        qs.appendAnd();
        // Folder.vaultReference.key.id = Vault.PERSISTENCE_INFO.IDA2A2
        SearchCondition sc2 = new SearchCondition(ReplicaFolder.class, "vaultReference.key.id", ReplicaVault.class, "thePersistInfo.theObjectIdentifier.id");
        qs.appendWhere(sc2, folderIdx, vaultIdx);
        qs.appendAnd();
        // ReplicaVault.siteReference.key.id = local site id
        SearchCondition sc3 = new SearchCondition(ReplicaVault.class, "siteReference.key.id", "=", PersistenceHelper.getObjectIdentifier(InterSvrComHelper.service.getLocalSite()).getId());
        qs.appendWhere(sc3, vaultIdx, -1);
        qs.appendAnd();
        // ReplicatedItem.replication = 'REPLICATED'
        SearchCondition sc4 = new SearchCondition(ReplicatedItem.class, "replication", "=", ReplicationStatus.REPLICATED);
        qs.appendWhere(sc4, replicatedItemIdx, -1);

        // Access checks are switched off so the lookup does not depend on the caller's
        // permissions. The previous state is restored in finally.
        boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
        try {
            QueryResult results = PersistenceHelper.manager.find(qs);

            if (results.hasMoreElements()) {
                Object[] objects = (Object[]) results.nextElement();
                ReplicatedItem ri = (ReplicatedItem) objects[replicatedItemIdx];
                ReplicaFolder rf = (ReplicaFolder) objects[folderIdx];
                // Return the item only if it is replicated
                if (ri.getReplication() == ReplicationStatus.REPLICATED) {
                    return ri;
                }
            }
            return null;
        } catch (WTException we) {
            // A failed query is treated like a missing replica, and the caller falls back to
            // reading from the remote site.
            return null;
        } finally {
            SessionServerHelper.manager.setAccessEnforced(enforce);
        }

    }

	/**
	 * Common retrieval code for file items.
	 * 
	 * @param debugLogger
	 * @throws WTException
	 */
    protected InputStream retrieveStreamCommon(Logger debugLogger) throws WTException {
        InputStream returnValue = null;
        // Local replica of this item; looked up only when the item belongs to a remote site.
        ReplicatedItem ritem = null;

        try {
            // The replica query runs only for items owned by another site.
            if (!this.isLocal()) {
                // check if an item is there in local replica for the storedItem
                // passed in.
                ritem = findLocalReplicatedItem();
            }
            boolean installLocalItem = false;

            // If its a file generated on this site or if local replica exists
            // for this file item passed in.
            if (this.isLocal()) {
                installLocalItem = true;
            } else if (ritem != null) {
                installLocalItem = true;
            }

            Item item = null;

            // Three outcomes: a local item is read from its own vault, a remote item with a local
            // replica is read through that replica, and anything else is fetched remotely.
            if (installLocalItem) {
                if (this.isLocal()) {
                    item = new LocalVaultItem(this);
                } else {
                    item = new LocalVaultItem(ritem);
                }
            } else {
                item = new RemoteVaultItem(this);
            }

            if (item instanceof LocalVaultItem) {
                returnValue = item.retrieveStream();
            } else {
                // The content comes from a remote site.
                // If adhoc caching is enabled and the file size is at least the threshold,
                // adhoc caching will be done. We are returning a wrapper
                // stream on the original down stream.
                InputStream downstream = item.retrieveStream();

                InputStream upload = null;
                try {
                // In this class getFileSize returns 0, so unless a subclass overrides it, caching
                // happens only when the threshold is 0 or less. ADHOC_CACHING_FLAG must be
                // positive.
                if (MasterProperties.ADHOC_CACHING_FLAG > 0 && getFileSize() >= FvProperties.FILE_SIZE_THRESHOLD) {
                    Vault vault = null;
                    long appDataOid = this.getPersistInfo().getObjectIdentifier().getId();
                    if (FvProperties.FORCE_ONE_VAULT) {
                        // Site's default target vault
                        vault = FvHelper.service.getDefaultSysTarget();
                    } else {
                        vault = getVaultForCaching(appDataOid);
                    }

                    // Whenever caching cannot proceed, the raw remote stream is returned
                    // unchanged, so the read still succeeds.
                    if (vault == null) {
                        debugLogger.warn("Adhoc caching for " + this
                                + " cannot be performed as an eligible cache vault could not be found.");
                        upload = downstream;
                    }
                    // Adhoc caching needs the site principal to have access to the content
                    else if (!FvServerHelper.hasSitePrincipalAccess(appDataOid, vault.getSite())) {
                        debugLogger.error("Adhoc caching for " + this
                                + " cannot be performed as site principal does not have access to this content.");
                        upload = downstream;
                    } else {
                        // Supply adhoc caching flow.
                        upload = new RemoteUploadInputStream(downstream, (Streamed) this);
                    }
                } else {
                    upload = downstream;
                    // don't do adhoc.
                }
                } catch (WTException e) {
                    // If choosing the cache vault or checking access fails, the already opened
                    // remote stream is closed before rethrowing. Otherwise it would be left open
                    // with no caller to close it.
                    if (downstream != null) {
                        try {
                            downstream.close();
                        } catch (IOException ioe) {
                            debugLogger.debug("Failed to close remote stream for " + this, ioe);
                        }
                    }
                    throw e;
                }
                returnValue = upload;
            }

            if (this instanceof Streamed) {
                Streamed syncStream = (Streamed) this;
                debugLogger.debug(
                        "Retrieved stream from replica for " + this + ", StreamId [" + syncStream.getStreamId() + "]");
            }

            return returnValue;
        } catch (WTException we) {
            debugLogger
                    .debug("Failed to retrieve stream from replica for " + this + ", StreamId [" + getStreamId() + "]");
            throw we;
        }
    }

    // The base value is always 0, and the setter below ignores its argument; subclasses that track
    // size must override both.
    public long getFileSize() {
        return 0;
    }

    public void setFileSize(long fileSize) {
        
    }


}
