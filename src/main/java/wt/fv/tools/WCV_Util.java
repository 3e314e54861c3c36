package wt.fv.tools;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.content.HolderToContent;
import wt.fc.PagingQueryResult;
import wt.fc.PagingSessionHelper;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fv.FileFolder;
import wt.fv.FvHelper;
import wt.fv.StoredItem;
import wt.intersvrcom.Site;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.vc.Iterated;

/**
 * Helpers the folder checks of the content verification share: paged queries, the documents that
 * reference a stored file, and the folder statistics made from the infos found.
 */
public class WCV_Util {

	/** The name the reports give to the master site, which they list first. */
	public static final String MASTER_SITE_NAME = "master";

	/**
	 * Opens a paging session for the query, or fetches the page at start of the session the
	 * previous result belongs to.
	 */
	public QueryResult _server_executePagingQuery(QuerySpec qs, int pageSize, QueryResult previous, int start)
			throws WTException {
		if (previous instanceof PagingQueryResult && ((PagingQueryResult) previous).getSessionId() != 0) {
			return PagingSessionHelper.fetchPagingSession(start, pageSize,
					((PagingQueryResult) previous).getSessionId());
		}
		return PagingSessionHelper.openPagingSession(start, pageSize, qs);
	}

	/**
	 * Puts an info with the given status into the map for every document that references the
	 * stored file. With fullCheck, latest iterations are left out, as in the folder checks.
	 */
	public static void _getAllRefDocs(StoredItem si, boolean fullCheck, HashMap<String, WCV_BaseInfo> infos,
			WCV_Status status) throws WTException {
		QuerySpec adSpec = new QuerySpec(ApplicationData.class);
		adSpec.appendWhere(new SearchCondition(ApplicationData.class, "streamData.key.id", SearchCondition.EQUAL,
				PersistenceHelper.getObjectIdentifier(si).getId()), new int[] { 0 });
		QueryResult ads = PersistenceHelper.manager.find(adSpec);
		while (ads.hasMoreElements()) {
			ApplicationData ad = (ApplicationData) ads.nextElement();
			QuerySpec linkSpec = new QuerySpec(HolderToContent.class);
			linkSpec.appendWhere(new SearchCondition(HolderToContent.class, "roleBObjectRef.key.id",
					SearchCondition.EQUAL, PersistenceHelper.getObjectIdentifier(ad).getId()), new int[] { 0 });
			QueryResult links = PersistenceHelper.manager.find(linkSpec);
			while (links.hasMoreElements()) {
				HolderToContent link = (HolderToContent) links.nextElement();
				ContentHolder holder;
				boolean previous = SessionServerHelper.manager.setAccessEnforced(false);
				try {
					holder = link.getContentHolder();
				} finally {
					SessionServerHelper.manager.setAccessEnforced(previous);
				}
				if (fullCheck && holder instanceof Iterated && ((Iterated) holder).isLatestIteration()) {
					continue;
				}
				WCV_Info info = WContentVerify.createWCVInfo(holder, ad, null, status);
				WContentVerify.putInfoInMap(infos, info);
			}
		}
	}

	/**
	 * The statistics of a folder from the infos its check found: every info is an affected
	 * document; missing, wrong-size and corrupt files are counted once per file.
	 */
	public static WCV_PerFolderStats createFolderStatsFromMap(FileFolder folder, HashMap<String, WCV_BaseInfo> infos)
			throws WTException {
		Site site = folder.getVault().getSite();
		String siteName = site.isLocalMaster() ? MASTER_SITE_NAME : site.getName();
		String mountType = FvHelper.service.getMountType(folder);
		String mountTypeLbl = WCV_Helper.areMultipleMountTypesAvailable() ? FvHelper.service.getMountTypeLabel(mountType)
				: null;
		WCV_PerFolderStats stats = new WCV_PerFolderStats(siteName, folder.getVault().getName(), folder.getName(),
				mountType, mountTypeLbl);
		HashSet<String> missing = new HashSet<String>();
		HashSet<String> wrongSize = new HashSet<String>();
		HashSet<String> corrupt = new HashSet<String>();
		int docsMissing = 0;
		Vector<WCV_BaseInfo> found = new Vector<WCV_BaseInfo>();
		for (WCV_BaseInfo info : infos.values()) {
			if (info == null) {
				continue;
			}
			found.add(info);
			String file = fileOf(info);
			if (info.isContentMissing()) {
				missing.add(file);
			}
			if (info.isFileSizeMismatch()) {
				wrongSize.add(file);
			}
			if (info.isChecksumMismatch()) {
				corrupt.add(file);
			}
			if (info.isDocMissing()) {
				docsMissing++;
			}
		}
		stats.incrementDocsAffected(found.size());
		stats.incrementFilesMissing(missing.size());
		stats.incrementFilesWrongSize(wrongSize.size());
		stats.incrementChecksumMismatch(corrupt.size());
		stats.incrementDocsMissing(docsMissing);
		stats.addInfos(found);
		return stats;
	}

	private static String fileOf(WCV_BaseInfo info) {
		if (info instanceof WCV_ReplInfo && ((WCV_ReplInfo) info).getUnc() != -1) {
			return String.valueOf(((WCV_ReplInfo) info).getUnc());
		}
		if (info instanceof WCV_Info && ((WCV_Info) info).getContentInfo() != null) {
			return String.valueOf(((WCV_Info) info).getContentInfo().getStreamId());
		}
		return info.getKey();
	}
}
