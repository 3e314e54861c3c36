package wt.inf.template;

import java.nio.file.Files;
import java.nio.file.Path;

import wt.fc.PersistenceHelper;
import wt.fv.FvClusterHelper;
import wt.fv.FvFolder;
import wt.fv.FvHelper;
import wt.fv.FvHost;
import wt.fv.FvHostType;
import wt.fv.FvVault;
import wt.inf.container.WTContainerHelper;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.method.RemoteAccess;

/** Test support: the vault of this site where templates' business jars go (default target of content). */
public class TemplateVault implements RemoteAccess {
	/** A vault with one folder mounted at the directory, on this machine as a node of the site. */
	public static void make(String dir) throws Exception {
		Site site = InterSvrComHelper.service.getLocalSite();
		FvHost node = FvHost.newFvHost();
		node.setHostName("127.0.0.1");
		node.setHostType(FvHostType.CLUSTER_NODE);
		FvHelper.service.addHostToSite(site, FvHelper.service.saveHost(node));
		FvVault vault = FvVault.newFvVault();
		vault.setName("templates");
		vault.setEnabled(true);
		vault.setDefaultTargetForSystemObjects(true);
		vault.setContainerReference(WTContainerHelper.getExchangeRef());
		vault = (FvVault) FvHelper.service.addVaultToSite(site, (FvVault) PersistenceHelper.manager.save(vault));
		FvFolder folder = FvFolder.newFvFolder();
		folder.setName("templates_1");
		folder.setEnabled(true);
		folder = (FvFolder) FvHelper.service.addFolder(vault, folder);
		FvHelper.service.mountFolder(FvClusterHelper.getDefaultHost(site), folder, Files.createDirectories(Path.of(dir)).toString());
	}
}
