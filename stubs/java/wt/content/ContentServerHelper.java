// Stand-in for the platform's server-side content service: local streams of stored content.
package wt.content;

import java.io.InputStream;

import wt.util.WTException;

public class ContentServerHelper {
	public static final Service service = new Service();

	/** The content holders that carry content for the objects (none are kept apart from their objects here). */
	public static wt.fc.collections.WTCollection getRelatedContentHolderCollection(wt.fc.collections.WTCollection objects) {
		return new wt.fc.collections.WTArrayList();
	}

	/** The application data whose content is the stream with this id; null when none is stored. */
	public static ApplicationData getApplicationData(long streamId) throws WTException {
		wt.query.QuerySpec qs = new wt.query.QuerySpec(ApplicationData.class);
		qs.appendWhere(new wt.query.SearchCondition(ApplicationData.class, ApplicationData.STREAM_ID, wt.query.SearchCondition.EQUAL,
				Long.valueOf(streamId)), new int[] { 0 });
		wt.fc.QueryResult qr = wt.fc.PersistenceHelper.manager.find(qs);
		return qr.hasMoreElements() ? (ApplicationData) qr.nextElement() : null;
	}

	/**
	 * Records the vault fractions (chapters) each application data's content is stored in: the
	 * content becomes chaptered and its fractions are stored.
	 */
	public static void storeChapterInfo(wt.fc.collections.WTKeyedHashMap dataToFractions) throws WTException {
		for (Object o : dataToFractions.entrySet()) {
			java.util.Map.Entry e = (java.util.Map.Entry) o;
			Object key = e.getKey() instanceof wt.fc.ObjectReference ? ((wt.fc.ObjectReference) e.getKey()).getObject() : e.getKey();
			ApplicationData data = (ApplicationData) key;
			data.setIsChapteredContent(true);
			wt.fc.PersistenceHelper.manager.modify(data);
			for (Object f : (wt.fc.collections.WTCollection) e.getValue()) {
				Object fraction = f instanceof wt.fc.ObjectReference ? ((wt.fc.ObjectReference) f).getObject() : f;
				if (!wt.fc.PersistenceHelper.isPersistent(fraction)) {
					wt.fc.PersistenceHelper.manager.store((wt.fc.Persistable) fraction);
				}
			}
		}
	}

	public static class Service {
		/**
		 * Attaches uploaded content to holders. Each row: [0] the holder, [1] application data to
		 * the descriptor of its content already stored in a vault, [2] (may be null) application
		 * data to principals. The data takes the stream, size and checksum of its descriptor, is
		 * stored and linked to the holder.
		 */
		public void updateContent(Object[][] inputs, boolean checkAccess) throws WTException {
			for (Object[] row : inputs) {
				if (row == null || row[0] == null || row[1] == null) {
					continue;
				}
				ContentHolder holder = (ContentHolder) row[0];
				for (Object o : ((java.util.Map) row[1]).entrySet()) {
					java.util.Map.Entry e = (java.util.Map.Entry) o;
					ApplicationData data = (ApplicationData) e.getKey();
					wt.fv.uploadtocache.CachedContentDescriptor d = (wt.fv.uploadtocache.CachedContentDescriptor) e.getValue();
					data.setStreamId(d.getStreamId());
					data.setFileSize(d.getFileSize());
					data.setChecksum(d.getChecksum());
					if (wt.fc.PersistenceHelper.isPersistent(data)) {
						wt.fc.PersistenceHelper.manager.modify(data);
					} else {
						wt.fc.PersistenceHelper.manager.store(data);
					}
					HolderToContent link = HolderToContent.newHolderToContent(holder, data);
					wt.fc.PersistenceHelper.manager.store(link);
					data.setHolderLink(link);
				}
			}
		}

		/**
		 * Stores the stream as the content of the application data in the preferred master vault
		 * and attaches it to the holder.
		 */
		public ContentHolder updateContent(ContentHolder holder, ApplicationData data, InputStream in) throws WTException {
			java.util.Map<ContentHolder, java.util.List<ApplicationData>> one = new java.util.HashMap<>();
			one.put(holder, java.util.Collections.singletonList(data));
			wt.fv.uploadtocache.CacheDescriptor cd = wt.fv.uploadtocache.UploadToCacheHelper.service.getCacheDescriptorForHolders(one).get(holder);
			cd.goToNextFile();
			try {
				byte[] bytes = in.readAllBytes();
				data.setFileSize(bytes.length);
				wt.fv.uploadtocache.CachedContentDescriptor ccd = wt.fv.uploadtocache.DoUploadToCache_Server.storeContentInVault(cd.getVaultId(),
						cd.getFolderId(), cd.getCurrentFileStreamId(), cd.getCurrentFileName(), data, new java.io.ByteArrayInputStream(bytes));
				// the vault item the stream now lives in, which the data's stream reads
				wt.fv.FvItem item = wt.fv.FvItem.newFvItem();
				item.setStreamId(ccd.getStreamId());
				item.setUniqueSequenceNumber(cd.getCurrentFileName());
				item.setFolder((wt.fv.FileFolder) wt.fc.PersistenceHelper.manager.refresh(wt.fc.ObjectIdentifier.newObjectIdentifier(wt.fv.FvFolder.class,
						ccd.getFolderId())));
				item.setFileSize(bytes.length);
				data.setStreamData(wt.fc.ObjectReference.newObjectReference(wt.fc.PersistenceHelper.manager.store(item)));
				java.util.Hashtable<ApplicationData, wt.fv.uploadtocache.CachedContentDescriptor> row = new java.util.Hashtable<>();
				row.put(data, ccd);
				updateContent(new Object[][] { { holder, row, null } }, false);
			} catch (java.io.IOException | wt.util.WTPropertyVetoException e) {
				throw new WTException(e);
			}
			return holder;
		}

		/** Saves the holders whose content changed, so their stamps and content state are stored. */
		public void updateHolderFormat(wt.fc.collections.WTSet holders, boolean checkAccess) throws WTException {
			for (java.util.Iterator it = holders.persistableIterator(); it.hasNext();) {
				wt.fc.PersistenceHelper.manager.modify((wt.fc.Persistable) it.next());
			}
		}

		/** Removes the content item from the holder. */
		public ContentHolder deleteContent(ContentHolder holder, ContentItem item) throws WTException, wt.util.WTPropertyVetoException {
			ContentHelper.removeContent(holder, item);
			return holder;
		}

		public ApplicationData getApplicationData(wt.fc.ObjectIdentifier oid) throws WTException {
			return (ApplicationData) wt.fc.PersistenceHelper.manager.refresh(oid);
		}

		public ContentHolder getContentHolder(wt.fc.ObjectIdentifier oid) throws WTException {
			return (ContentHolder) wt.fc.PersistenceHelper.manager.refresh(oid);
		}

		/** The MIME type of the content's data format; application/octet-stream when it has none. */
		public String getMimeType(ApplicationData data) throws WTException {
			DataFormatReference format = data.getFormat();
			DataFormat df = format == null ? null : format.getDataFormat();
			return df == null || df.getMimeType() == null ? "application/octet-stream" : df.getMimeType();
		}

		private final ThreadLocal<Boolean> skipDownloadEvents = new ThreadLocal<>();

		public void skipDownloadEvents() {
			skipDownloadEvents.set(Boolean.TRUE);
		}

		/** Counts a read of the stored item's content when wt.content.readContentEvent is set. */
		public void checkPropAndDispatchReadContentEvent(Long itemId) throws WTException {
			try {
				if (itemId != null && wt.util.WTProperties.getLocalProperties().getProperty("wt.content.readContentEvent", false)) {
					readContentEvents.incrementAndGet();
				}
			} catch (java.io.IOException e) {
				throw new WTException(e);
			}
		}

		private final java.util.concurrent.atomic.AtomicLong readContentEvents = new java.util.concurrent.atomic.AtomicLong();

		public long getReadContentEventCount() {
			return readContentEvents.get();
		}

		/** The bytes of the content, read from where its stream data (a vault item) keeps them. */
		public InputStream findLocalContentStream(ApplicationData data) throws WTException {
			wt.fc.ObjectReference ref = data.getStreamData();
			Streamed streamed = ref == null ? null : (Streamed) ref.getObject();
			if (streamed == null) {
				throw new WTException("No local vault holds the content of " + data.getFileName());
			}
			return streamed.retrieveStream();
		}
	}
}
