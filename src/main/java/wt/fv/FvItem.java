/*
 * FvItem is a vault item whose content lives in a file vault folder. Storing finds the holder's
 * FvVault at the local site and hands the stream to a LocalVaultItem or a RemoteVaultItem,
 * depending on whether that vault's site is the local master. Retrieval checks download access,
 * reports quarantined items, reads the stream, then dispatches a read-content event.
 * Deserialization accepts the current externalization version and one older layout.
 */
package wt.fv;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.IconProperties;
import com.ptc.windchill.annotations.metadata.OracleTableSize;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInput;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.content.ContentServerHelper;
import wt.content.QuarantinedContentManager;
import wt.content.StandardContentService;
import wt.content.Streamed;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fv.contentmover.LocalVaultItem;
import wt.fv.contentmover.RemoteVaultItem;
import wt.intersvrcom.InterSvrComHelper;
import wt.log4j.LogR;
import wt.pds.PDSObjectInput;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The versions value here is the same UID that readOldVersion and readVersion6450052307845684539L
 * test for as the current format.
 */
@GenAsPersistable(superClass = StoredItem.class,
    interfaces = { Streamed.class, Replicatable.class },
    versions = 6450052307845684539L,
    tableProperties = @TableProperties(compositeIndex1 = "thePersistInfo.theObjectIdentifier.id+thePersistInfo.theObjectIdentifier.classname",
                compositeIndex2 = "thePersistInfo.createStamp+thePersistInfo.theObjectIdentifier.id",
                oracleTableSize = OracleTableSize.HUGE),
    iconProperties = @IconProperties(standardIcon="wt/clients/images/generic.gif", openIcon="wt/clients/images/generic.gif")
)

public class FvItem extends _FvItem {

	/** Version serialization identifier. */
	static final long serialVersionUID = 1;

	private static final Logger logger = LogR.getLogger("wt.fv");
	static{
	    // Runs once at class load, so VERBOSE only takes effect if it is set before this class is
	    // first used.
	    if(FvProperties.VERBOSE)
		logger.setLevel(Level.ALL);
	}

    @Override
    boolean readOldVersion(ObjectInput in, long old_versionUID, boolean check, boolean throwException)
            throws IOException, ClassNotFoundException
    {
        boolean success = true;
        // The older layout holds file size, folder reference and unique sequence number, which
        // must be read in exactly this order.
        if (old_versionUID == 8372224463846607071L) {
            setFileSize(in.readLong());
            try {
                setFolderReference((ObjectReference) in.readObject());
                setUniqueSequenceNumber(in.readLong());
            } catch (WTPropertyVetoException e) {
                logger.error(e.getLocalizedMessage(), e);
                throw new IOException(e.getLocalizedMessage());
            }
        } else {
            // When throwException is set, any UID other than the old one is rejected outright.
            if (throwException) {
                throw new InvalidClassException(CLASSNAME,
                        new StringBuilder()
                        .append("Local class not compatible: stream classdesc externalizationVersionUID=").append(old_versionUID)
                        .append(" local class externalizationVersionUID=").append(6450052307845684539L).toString());
            }
            // Otherwise the superclass chain reads its part; if that worked, this is not a
            // check-only pass and the UID is not the current one, the next UID is read from the
            // stream and parsed strictly.
            success = super_readVersion_FvItem(this, in, old_versionUID, false, false);
            if (success && !check && old_versionUID != 6450052307845684539L) {
                readVersion(this, in, in.readLong(), false, true);
            }
        }
        return success;
	}

    public static FvItem newFvItem() throws WTException {
        FvItem item = new FvItem();
        // initialize() runs before the item is returned, so callers get a ready instance from this
        // factory rather than from the constructor.
        item.initialize();
        return item;
    }

    public Streamed storeStream(ContentHolder holder, ApplicationData data, InputStream stream) throws WTException {

        FvItem storeStream = null;

        // The vault is chosen by the holder and the local site; null means no vault applies.
        FvVault vault = (FvVault) StandardFvService.getVault(holder, InterSvrComHelper.service.getLocalSite(), FvVault.class.getName());

        // No vault, or one that is not write-enabled, refuses the store with message key 4 of the
        // fv resource bundle.
        if (vault == null || !vault.isWriteEnabled()) {
            throw new FvFileCanNotBeStored("wt.fv.fvResource", "4", null);
        }

        logger.debug("DEBUG: storeFile: The Vault is:"+vault.getName());

        // The result of either path is cast to FvItem.
        if (vault.getSite().isLocalMaster()) {
            storeStream = (FvItem) new LocalVaultItem(this, vault).storeStream(stream);
        } else {
            storeStream = (FvItem) new RemoteVaultItem(this, vault).storeStream(stream);
        }

        return storeStream;
    }

    /**
     * Quarantined items are reported to the QuarantinedContentManager before
     * their content is delivered.
     */
    @Override
    public InputStream retrieveStream() throws WTException {
        InputStream is = null;
        Long itemId = this.getPersistInfo().getObjectIdentifier().getId();
        // The access check runs before the quarantine report, so a denied caller never triggers
        // it.
        StandardContentService.checkDownloadAccess(itemId);
        if(this.isQuarantined()) {
            QuarantinedContentManager manager = QuarantinedContentManager.getQuarantinedContentManager();
            manager.onQuarantinedContentDownloadAttempt(this);
        }
		is = retrieveStreamCommon(logger);
		// dispatch the read content event for this item if configured
		if (itemId != null) {
			// The event is only sent for a persisted item that has an id.
			ContentServerHelper.service.checkPropAndDispatchReadContentEvent(itemId);
		}
        return is;
    }
    
	@Override
	public void removeStream() throws WTException {
		// Removing the stream deletes this item's persisted record.
		PersistenceHelper.manager.delete(this);
	}
	
	/**
	 * Returns the location where this content is stored for logging purpose.
	 * @throws WTException
	 */
	public String getInternalStorageLocation() throws WTException {
		// Stays empty for an item with no object identifier.
		String location = "";
		
		ObjectIdentifier oi = PersistenceHelper.getObjectIdentifier(this);		
		if (oi != null) {
			location += oi.toString() + "::";
			String fldrName = this.getFolder().getName();
			String vaultName = this.getFolder().getVault().getName();
			
			String siteName = this.getFolder().getVault().getSite().getName();
			
			// The result looks like "<oid>::|site|vault|folder|item", built from this item's
			// folder, that folder's vault and the vault's site.
			location += "|"+ siteName+"|"+vaultName+"|"+fldrName+"|"+this.getName();

		}
		return location;
	}

    @Override
    boolean readVersion6450052307845684539L(ObjectInput in, long old_versionUID, boolean check)
            throws IOException, ClassNotFoundException {

        // A check-only pass skips the superclass fields.
        if (!check) {
            super_readExternal_FvItem(in);
        }

        (this).quarantined = in.readBoolean();
        (this).streamId = in.readLong();
        // the file sizes are not part of the database format
        if(!(in instanceof PDSObjectInput)){
            (this).dbFileSize = in.readLong();
            (this).fileSize = in.readLong();
        }
        // For this version the read always succeeds unless the stream throws.
        return true;
    }

}
