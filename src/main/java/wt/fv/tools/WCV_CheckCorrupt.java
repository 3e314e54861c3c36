package wt.fv.tools;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.apache.log4j.Logger;

import wt.content.StreamData;
import wt.content.Streamed;
import wt.fc.PersistenceHelper;
import wt.fv.FileFolder;
import wt.fv.FvHelper;
import wt.fv.FvMount;
import wt.fv.RetrieveStreamHelper;
import wt.fv.StandardFvService;
import wt.fv.StoredItem;
import wt.fv.Vault;
import wt.fv.master.MasterLog;
import wt.fv.uploadtocache.BackupedFile;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.log4j.LogR;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.exception.ObjectStorageException;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;
import wt.wrmf.delivery.ActionShippingItem;
import wt.wrmf.delivery.MethodInvocationDesc;
import wt.wrmf.delivery.ShippingHelper;
import wt.wrmf.delivery.SiteAddress;
import wt.wrmf.delivery.TransportType;

public class WCV_CheckCorrupt implements Serializable {

	private static final long serialVersionUID = 1L;
	private static Logger logger = null;
	static {
		logger = LogR.getLogger("wt.fv.tools");
	}

	/**
	 * The result slot is filled by doCheckOnReplicaComplete and consumed by the pending-checksum
	 * loop. It is kept per thread: the replica's call back runs on the thread that sent the
	 * request, before the send returns, so each caller reads only its own answer.
	 */
	private static final ThreadLocal<HashMap<String, WCV_BaseInfo >>  mapOfInfosFromReplica =  new ThreadLocal<HashMap<String, WCV_BaseInfo>>();

	/**
	 * CRC32 of the stored file read through the mount type's content manager. Read and storage
	 * errors are printed and null is returned.
	 */
	protected static Long getCheckSum(String mountType,  String uniqueFolder, String localFile) {

		Checksum cs = new CRC32();
		InputStream in = null;

		try {

			in = ContentManagerFactory.getContentManager(mountType)
					.getContentFileReader(new BackupedFile(mountType, uniqueFolder, localFile).getFirstContentFile())
					.fetchContentStream();
			byte[] b = new byte[1024];
			int readbyte;

			while ((readbyte = in.read(b))  >= 0) {
				cs.update(b, 0, readbyte);
			}

			in.close();
		} catch (ObjectStorageException o) {
			o.printStackTrace();
			return null;
		} catch (IOException i) {
			i.printStackTrace();
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		return  cs.getValue();
	}

	/**
	 * Closing the buffered wrapper also closes the given stream.
	 */
	private static Long getCheckSum(InputStream in){
		Checksum cs = new CRC32();
		try{
			BufferedInputStream bin = new BufferedInputStream(in);
			byte[] b = new byte[1024];
			int readbyte;

			
				while((readbyte = bin.read(b)) >= 0){
				cs.update(b,0,readbyte);
			}
			bin.close();
		}catch (IOException i){
			i.printStackTrace();
			return null;
		}
		return cs.getValue();
	}

	/**
	 * Returns null when the item is neither StreamData nor StoredItem.
	 */
	protected static Long getCheckSumFromMaster(Streamed streamed) throws WTException {
			Long cs = null;
			if (streamed instanceof StreamData) {
				InputStream in = RetrieveStreamHelper.getStream(streamed);
				cs = getCheckSum(in);
				try {
					in.close();
				}catch(IOException i){
					i.printStackTrace();
				}
			}
			else if (streamed instanceof StoredItem) {
				cs = getCheckSumFromStoredItemOnMaster((StoredItem) streamed);
			}
			return cs;
	}

	/**
	 * Returns null unless the folder's vault is on the local master site. Throws when the folder
	 * has no mount on this host.
	 */
	protected static Long getCheckSumFromStoredItemOnMaster(StoredItem storedItem) throws WTException {
		Long checkSumMaster = null;
		FvMount mountPoint = null;
		if ( storedItem.getFolder().getVault().getSite().isLocalMaster() ){
			FileFolder myFolder = storedItem.getFolder();
			mountPoint = StandardFvService.getLocalMount(myFolder);
			String mountType = FvHelper.service.getMountType(myFolder);
			if( mountPoint == null ) {
			throw new WTException(
				"Not all External file folders are properly mounted !" +
				" Folder[" + myFolder.getName() + "] is not mounted on " +
				"host[" + StandardFvService.getMyFvHost().getHostName() + "]"
				);
			}
			String localFile = StoredItem.buildFileName( storedItem.getUniqueSequenceNumber() );
			checkSumMaster = getCheckSum(mountType ,  mountPoint.getPath() , localFile);
		}
	return checkSumMaster ;
	}

	 /**
	* Scans map of infos for Master checksum requested info. Groups them folder wise and fires
	* to correct replica for checking the checksum and returning the corrupted items
	* @param	mapOfInfos
	* 			The reference to currently present map of infos
	*
	* @throws	WTException
	*/

	protected static void _server_doPendingMasterChecksums( HashMap<String, WCV_BaseInfo> mapOfInfos ) throws WTRuntimeException, WTException {

		Iterator mapItr =  mapOfInfos.keySet().iterator();
		HashMap<FileFolder, Set<WCV_CorruptCheckReplInfo>> setOfInfosPerReplica =  new HashMap<FileFolder, Set<WCV_CorruptCheckReplInfo>>();
		Site currentSite =  InterSvrComHelper.service.getLocalSite();

		while(mapItr.hasNext()) {
			String key = (String) mapItr.next();
			WCV_BaseInfo infoPossible = mapOfInfos.get(key);
			if (infoPossible!= null && infoPossible instanceof WCV_CorruptCheckReplInfo) {
				WCV_CorruptCheckReplInfo info = (WCV_CorruptCheckReplInfo)infoPossible;
				if (info.isChecksumPending()) {
					if (info.getReplicatedChecksum()!= null) {
						Streamed masterItem= (Streamed) info.getApplicationData().getStreamData().getObject();
						if (masterItem instanceof StoredItem) {
							FileFolder masterContentFolder = ((StoredItem)masterItem).getFolder();
							if (PersistenceHelper.isEquivalent(masterContentFolder.getVault().getSite(), currentSite)){
								logger.debug("_server_doPendingMasterCheckSums has checksum check pending for a master item " +
											  "which is not on remote site. \n This should never happen");
							}
					  else {
							// group infos according to the folder on which they are present
					  				Set<WCV_CorruptCheckReplInfo> tempInfos = setOfInfosPerReplica.get(masterContentFolder);
									if(tempInfos == null){
									tempInfos = new LinkedHashSet<WCV_CorruptCheckReplInfo>();
									}
				  					tempInfos.add(info);
				  					setOfInfosPerReplica.put(masterContentFolder, tempInfos);
				  			 }
						}
					else {
						logger.debug("_server_doPendingMasterCheckSums has checksum check pending for master item " +
							 				"which is StreamData. \n This should never happen");
						}
					}
				else {
						logger.debug("_server_doPendingMasterCheckSums has checksum check pending for master item " +
										"but replicated checksum is null. \n This should never happen");
					}
				// Every pending entry is taken out of the map, including the ones only logged
				// above. The iterator's remove is used so the key set can change during the loop.
				// Checked entries return to the map only through the replica result merged below.
				mapItr.remove();
				}
			}
		}
		Set replicas = setOfInfosPerReplica.keySet();
		for (Iterator it= replicas.iterator();it.hasNext();) {
			FileFolder replicaFolder = (FileFolder)it.next();
			Set<WCV_CorruptCheckReplInfo> infoSet = setOfInfosPerReplica.get(replicaFolder);
			Vector<WCV_ReplInfo> replInfosWithChecksum = new Vector<WCV_ReplInfo>();
			replInfosWithChecksum.addAll(infoSet);
			// The replica's reply is in this thread's mapOfInfosFromReplica by the time this
			// returns. If nothing arrived, this folder's removed entries are not put back.
			_serverRequester_doCheckMasterChecksumOnReplica(replicaFolder, replInfosWithChecksum);
			if (mapOfInfosFromReplica.get() != null) {
				mapOfInfos.putAll(mapOfInfosFromReplica.get());
				// Cleared so one folder's result is never merged again for the next folder.
				mapOfInfosFromReplica.remove();
			}
		}
	}

		/**
	* sends the infos with master checksums as vector, the master's site url and the folder id to the replica to be checked with actual checksums
	* @param	replicaFolder
	*			folder associated with replica
	*
	* @param	replInfosWithChecksum
	*			infos with master checksums of each content on which it should be verified
	*
	* @throws	WTException
	*/

	private static void _serverRequester_doCheckMasterChecksumOnReplica(FileFolder replicaFolder,
									 Vector<WCV_ReplInfo> replInfosWithChecksum ) throws WTException {
		Vault replVault =  replicaFolder.getVault();
		Long replicaFolderId = PersistenceHelper.getObjectIdentifier(replicaFolder).getId();
		String masterSiteUrl = InterSvrComHelper.service.getLocalSite().getUrl();

		try {

			MethodInvocationDesc mid = MethodInvocationDesc.newMethodInvocationDesc();
			// The replica invokes this class and method by name. Renaming either on the replica
			// side breaks the call.
			mid.setTargetClass("wt.fv.tools.WCV_Replica");
			mid.setTargetMethod("_replicaServer_doCheckMasterChecksumOnReplica");
			mid.setArgTypes(new String[] { Vector.class.getName(), String.class.getName(),
												Long.class.getName() });
			// The argument order must match the types above: the Vector of infos, then the master
			// site URL, then the folder id.
			mid.setArgs(new Serializable[] { replInfosWithChecksum, masterSiteUrl, replicaFolderId });
			ActionShippingItem asi = ShippingHelper.service.createActionShippingItem();
			asi.setDesc(mid);

			String transportProtocol = "HttpPipe";
			TransportType transportType = new TransportType();
			transportType.setTransportType(transportProtocol);

			SiteAddress siteAddress = SiteAddress.newSiteAddress();
			siteAddress.setAddress(replVault.getSite().getUrl());
			ShippingHelper.service.sendImmediateItem(asi, siteAddress, transportType);
			MasterLog.writeLog("Processed - Content verified on [ " + replVault.getSite().getUrl() + "]");
		}catch (WTPropertyVetoException veto) {
			MasterLog.writeLog("Verification of content for replica vault failed." );
			MasterLog.logException(veto);
			throw new WTException(veto);
		}
	}

	/**
	 * Called back with the replica's results. The map is kept until the requesting loop merges it.
	 */
	public static void doCheckOnReplicaComplete(HashMap<String, WCV_BaseInfo> mapOfInfos) throws WTException{
		MasterLog.writeLog("In doCheckOnReplicaComplete...");
		MasterLog.writeLog("Returned mapOfInfos =" + mapOfInfos);
		mapOfInfosFromReplica.set(mapOfInfos);

	}
}
