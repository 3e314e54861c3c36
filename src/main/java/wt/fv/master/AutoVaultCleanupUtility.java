package wt.fv.master;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import wt.clients.filevault.AutoVaultCleanupMaster;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fv.FileFolder;
import wt.fv.FvSurrogate;
import wt.fv.Vault;
import wt.util.WTException;

/**
 * Sizes of replica vaults for the automatic vault cleanup.
 */
public class AutoVaultCleanupUtility {

	/**
	 * Adds up the bytes of the files in the folders of the vault, found under the folders' mount
	 * paths on this host, and records the size under the vault's id.
	 */
	public static long getVaultSizePerVault(AutoVaultCleanupMaster avcm, long vaultId) throws WTException {
		Vault vault = (Vault) ObjectReference.newObjectReference(ObjectIdentifier.newObjectIdentifier(ReplicaVault.class, vaultId)).getObject();
		long size = 0L;
		Vector folders = FvSurrogate.doGetFolders(vault.getSite(), vault);
		for (Enumeration e = folders.elements(); e.hasMoreElements();) {
			FileFolder folder = (FileFolder) e.nextElement();
			wt.fv.FvMount mount = wt.fv.StandardFvService.getLocalMount(folder);
			File[] files = (mount == null) ? null : new File(mount.getPath()).listFiles();
			if (files == null) {
				continue;
			}
			for (File f : files) {
				if (f.isFile()) {
					size += f.length();
				}
			}
		}
		avcm.getVaultSizeMap().put(vaultId, size);
		return size;
	}
}
