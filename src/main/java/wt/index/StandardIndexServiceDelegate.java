package wt.index;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import com.ptc.core.meta.common.AttributeDefinitionReadViewInterface;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.ReferenceFactory;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.index.builder.DefaultIndexObjectBuilder;
import wt.log4j.LogR;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

/**
 * The index service delegate of this system: builds the indexing object of each object, hands it
 * to the core manager of each core the object's indexer set names, removes index entries through
 * the core managers, and records each object's status per core in IndexStatus.
 */
public class StandardIndexServiceDelegate implements IndexServiceDelegate {
	private static final Logger indexLogger = LogR.getLogger(StandardIndexServiceDelegate.class.getName());
	private static final ReferenceFactory rf = new ReferenceFactory();

	private boolean indexContent;

	@Override
	public void setIndexContent(boolean indexContent) {
		this.indexContent = indexContent;
	}

	@Override
	public WTCollection index(WTArrayList objects, boolean forceToSecondary) throws WTException {
		WTArrayList failed = new WTArrayList();
		for (Iterator it = objects.persistableIterator(); it.hasNext();) {
			Indexable indexable = (Indexable) it.next();
			IndexerSet indexers = indexable.getIndexerSet();
			if (indexers == null) {
				continue;
			}
			for (WCIndexingObject io : newIndexingObjects(indexable)) {
				for (String core : IndexConstants.getOnlyFederated(indexers).getIndexerSet()) {
					List<Persistable> one = new ArrayList<>();
					one.add(indexable);
					try {
						CoreManagerFactory.getCoreManager(core).index(core, io);
						updateIndexerSet(one, core, null, IndexStatus.COMPLETE, null);
					} catch (Exception e) {
						indexLogger.error("Failed to index " + io.getUfid() + " into " + core, e);
						if (!failed.contains(indexable)) {
							failed.add(indexable);
						}
						updateIndexerSet(one, core, null, IndexStatus.FAILED, String.valueOf(e));
					}
				}
			}
		}
		return failed;
	}

	/**
	 * The indexing objects of the object, made by the index object builder registered for its class
	 * (none when the builder leaves the object out).
	 */
	@SuppressWarnings("unchecked")
	protected List<WCIndexingObject> newIndexingObjects(Indexable indexable) throws WTException {
		return DefaultIndexObjectBuilder.getIndexObjectBuilder(indexable).getIndexingObjects(indexable, null);
	}

	@Override
	public void delete(List<IndexDeleteInfo> deleteRecords, String targetIndex) throws WTException {
		if (deleteRecords == null || deleteRecords.isEmpty()) {
			return;
		}
		List<String> cores = new ArrayList<>();
		if (targetIndex != null) {
			cores.add(targetIndex);
		} else {
			cores.addAll(IndexConstants.FEDERATED_LIBRARIES);
		}
		ArrayList<String> ufids = new ArrayList<>();
		List<Long> ids = new ArrayList<>();
		for (IndexDeleteInfo info : deleteRecords) {
			// Index ids are reference strings "OR:<class>:<id>"; a bare "<class>:<id>" gets the prefix.
			String ufid = info.getObjectReference();
			ufids.add(ufid.split(":").length < 3 ? "OR:" + ufid : ufid);
			if (info.getObjectId() != 0) {
				ids.add(info.getObjectId());
			}
		}
		for (String core : cores) {
			CoreManagerFactory.getCoreManager(core).delete(core, ufids);
		}
		if (!ids.isEmpty()) {
			IndexConstants.deleteEntriesFromIndexStatus(null, ids.stream().mapToLong(Long::longValue).toArray(),
					targetIndex == null ? null : new String[] { targetIndex });
		}
	}

	@Override
	public void updateIndexerSet(List<Persistable> objects, String coreName, String batchId, String status, String errorDesc)
			throws WTException {
		for (Persistable p : objects) {
			long id = PersistenceHelper.getObjectIdentifier(p).getId();
			QuerySpec qs = new QuerySpec(IndexStatus.class);
			qs.appendWhere(new SearchCondition(IndexStatus.class, IndexStatus.INDEXED_OBJECT, SearchCondition.EQUAL, id), new int[] { 0 });
			qs.appendAnd();
			qs.appendWhere(new SearchCondition(IndexStatus.class, IndexStatus.CORE_NAME, SearchCondition.EQUAL, coreName), new int[] { 0 });
			QueryResult qr = PersistenceServerHelper.manager.query(qs);
			IndexStatus row = qr.hasMoreElements() ? (IndexStatus) qr.nextElement() : IndexStatus.newIndexStatus();
			try {
				row.setIndexedObject(id);
				row.setCoreName(coreName);
				row.setUfid(rf.getReferenceString(p));
				row.setStatus(status);
				row.setBatchId(batchId);
				row.setErrorDesc(errorDesc);
			} catch (wt.util.WTPropertyVetoException e) {
				throw new WTException(e);
			}
			if (PersistenceHelper.isPersistent(row)) {
				PersistenceServerHelper.manager.update(row);
			} else {
				PersistenceServerHelper.manager.insert(row);
			}
		}
	}

	/** Re-indexes every object indexed so far (each carries the attributes of its type). */
	@Override
	public void indexAffectedObjects(Set<AttributeDefinitionReadViewInterface> affectedAttributes) throws Exception {
		QuerySpec qs = new QuerySpec(IndexStatus.class);
		qs.appendWhere(new SearchCondition(IndexStatus.class, IndexStatus.STATUS, SearchCondition.EQUAL, IndexStatus.COMPLETE), new int[] { 0 });
		QueryResult qr = PersistenceServerHelper.manager.query(qs);
		WTArrayList objects = new WTArrayList();
		while (qr.hasMoreElements()) {
			Persistable p = rf.getReference(((IndexStatus) qr.nextElement()).getUfid()).getObject();
			if (!objects.contains(p)) {
				objects.add(p);
			}
		}
		if (!objects.isEmpty()) {
			IndexPolicyHelper.manager.index(objects);
		}
	}

	/** Every type this system stores may be indexed; there is no external type to check. */
	@Override
	public void registerIndexingExternalTypeValidator() {
	}
}
