package wt.fv.tools;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;
import java.util.Vector;

import wt.fv.replica.ReplicaLog;
import wt.fv.replica.StandardReplicaService;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.wrmf.delivery.ActionShippingItem;
import wt.wrmf.delivery.MethodInvocationDesc;
import wt.wrmf.delivery.ShippingHelper;

/**
 * The content verification's part on a replica site: the master sends it the infos of a replica
 * folder's contents, it checks the files in the folder on this site and answers with a shipping
 * item that hands the problems found back to the master.
 */
public class WCV_Replica {

	/**
	 * Checks that the files exist here (and have the recorded size and, with checkCorrupt, the
	 * master's checksum) and answers with a call of
	 * WCV_BasicReplicaFolderCheck.doCheckOnReplicaComplete with the infos of the problems.
	 */
	public static ActionShippingItem _replicaServer_doCheckOnReplica(Vector<WCV_ReplInfo> replItemInfoVector,
			HashMap<String, WCV_BaseInfo> mapToReturn, String urlToReturnContent, Long folderId, Boolean latestOnly,
			Boolean docSpaceOnly, Boolean checkCorrupt) throws WTException {
		String folderPath = StandardReplicaService.getFolderPathFromCache(urlToReturnContent, folderId);
		WCV_BasicReplicaFolderCheck._server_doCheckOnLocalReplica(replItemInfoVector, mapToReturn,
				urlToReturnContent, folderPath, latestOnly.booleanValue(), docSpaceOnly.booleanValue(),
				checkCorrupt.booleanValue());
		return reply(WCV_BasicReplicaFolderCheck.class.getName(), mapToReturn);
	}

	/**
	 * Compares the master checksums the infos carry with those of the files here and answers
	 * with a call of WCV_CheckCorrupt.doCheckOnReplicaComplete with the infos that differ.
	 */
	public static ActionShippingItem _replicaServer_doCheckMasterChecksumOnReplica(
			Vector<WCV_ReplInfo> replInfosWithChecksum, String masterSiteUrl, Long replicaFolderId)
			throws WTException {
		String folderPath = StandardReplicaService.getFolderPathFromCache(masterSiteUrl, replicaFolderId);
		HashMap<String, WCV_BaseInfo> mismatches = new HashMap<String, WCV_BaseInfo>();
		for (WCV_ReplInfo info : replInfosWithChecksum) {
			if (!(info instanceof WCV_CorruptCheckReplInfo)) {
				continue;
			}
			WCV_CorruptCheckReplInfo cci = (WCV_CorruptCheckReplInfo) info;
			Long replicaChecksum = WCV_CheckCorrupt.getCheckSum(cci.getMountType(), folderPath, cci.getFileName());
			cci.setReplicatedChecksum(replicaChecksum);
			cci.setChecksumPending(false);
			if (!Objects.equals(cci.getMasterChecksum(), replicaChecksum)) {
				cci.setChecksumMismatch(true);
				WContentVerify.putInfoInMap(mismatches, cci);
			}
		}
		return reply(WCV_CheckCorrupt.class.getName(), mismatches);
	}

	private static ActionShippingItem reply(String targetClass, HashMap<String, WCV_BaseInfo> infos)
			throws WTException {
		ActionShippingItem item = ShippingHelper.service.createActionShippingItem();
		try {
			MethodInvocationDesc mid = MethodInvocationDesc.newMethodInvocationDesc();
			mid.setTargetClass(targetClass);
			mid.setTargetMethod("doCheckOnReplicaComplete");
			mid.setArgTypes(new String[] { HashMap.class.getName() });
			mid.setArgs(new Serializable[] { infos });
			item.setDesc(mid);
		} catch (WTPropertyVetoException e) {
			ReplicaLog.logException(e);
			throw new WTException(e);
		}
		return item;
	}
}
