// Stand-in for the platform's content helper: the content items of a holder, read from its stored holder-to-content links.
package wt.content;

import java.util.Vector;

public class ContentHelper {

	public static final Service service = new Service();

	/** The file name URL-encoded in the charset (UTF-8 when none is given), spaces as %20. */
	public static String encode(String name, String charset) {
		try {
			return java.net.URLEncoder.encode(name, charset == null ? "UTF-8" : charset).replace("+", "%20");
		} catch (java.io.UnsupportedEncodingException e) {
			return java.net.URLEncoder.encode(name, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20");
		}
	}

	/** The download URL of the content of the holder under its own file name, signed for another site when sign is set. */
	public static java.net.URL getDownloadURL(ContentHolder holder, ApplicationData data, boolean sign) throws wt.util.WTException {
		return getDownloadURL(holder, data, sign, null, false);
	}

	public static java.net.URL getDownloadURL(ContentHolder holder, ApplicationData data, boolean sign, String fileName)
			throws wt.util.WTException {
		return getDownloadURL(holder, data, sign, fileName, false);
	}

	/**
	 * The download URL of the content of the holder: the view-content URL under the file name
	 * given (the content's own when null), asking for a forced download when forceDownload is set,
	 * signed as this site when sign is set.
	 */
	public static java.net.URL getDownloadURL(ContentHolder holder, ApplicationData data, boolean sign, String fileName,
			boolean forceDownload) throws wt.util.WTException {
		String url = data.getViewContentURL(holder).toString();
		if (fileName != null) {
			int q = url.indexOf('?');
			int slash = url.lastIndexOf('/', q);
			url = url.substring(0, slash + 1) + wt.httpgw.WTURLEncoder.encode(fileName) + url.substring(q);
		}
		if (forceDownload)
			url += "&forceDownload=true";
		try {
			return new java.net.URL(wt.intersvrcom.URLAuthenticator.sign(url, sign));
		} catch (java.net.MalformedURLException e) {
			throw new wt.util.WTException(e);
		}
	}

	/** The view-content URL of each content item of the map (content item to its holder). */
	public static wt.fc.collections.WTKeyedMap getViewContentURL(wt.fc.collections.WTValuedMap dataHolderMap) throws wt.util.WTException {
		wt.fc.collections.WTKeyedMap urls = new wt.fc.collections.WTKeyedHashMap();
		for (Object o : dataHolderMap.keySet()) {
			ApplicationData data = (ApplicationData) (o instanceof wt.fc.WTReference ? ((wt.fc.WTReference) o).getObject() : o);
			urls.put(data, data.getViewContentURL((ContentHolder) dataHolderMap.getPersistable(o)));
		}
		return urls;
	}

	public static class Service {
		/** Records a read of the content (see ContentServerHelper.Service.checkPropAndDispatchReadContentEvent). */
		public void dispatchReadContentEvent(ContentHolder holder, ApplicationData data) throws wt.util.WTException, wt.util.WTPropertyVetoException {
			ContentServerHelper.service.checkPropAndDispatchReadContentEvent(Long.valueOf(data.getStreamId()));
		}

		/** Records a read of each content item of the map (content item to its holder). */
		public void dispatchReadContentEvent(java.util.Map dataHolderMap) throws wt.util.WTException, wt.util.WTPropertyVetoException {
			for (Object o : dataHolderMap.keySet()) {
				ApplicationData data = (ApplicationData) (o instanceof wt.fc.WTReference ? ((wt.fc.WTReference) o).getObject() : o);
				dispatchReadContentEvent(null, data);
			}
		}

		/** The holder's content items of the role. */
		public wt.fc.QueryResult getContentsByRole(ContentHolder holder, ContentRoleType role) throws wt.util.WTException {
			wt.fc.ObjectVector found = new wt.fc.ObjectVector();
			for (Object item : getContentListAll(holder)) {
				if (role.equals(((ContentItem) item).getRole())) {
					found.add(item);
				}
			}
			return new wt.fc.QueryResult(found);
		}

		/** Gives the target the source's content items. */
		public ContentHolder copyContent(ContentHolder source, ContentHolder target) throws wt.util.WTException {
			for (Object item : getContentListAll(source)) {
				wt.fc.PersistenceHelper.manager.store(HolderToContent.newHolderToContent(target, (ContentItem) item));
			}
			return target;
		}

		public ContentHolder getContents(ContentHolder holder) throws wt.util.WTException, java.beans.PropertyVetoException {
			return holder;
		}

		/** The holders of the map with their contents read (here the holders carry them already). */
		public java.util.Map getContents(java.util.Map holders) throws wt.util.WTException, java.beans.PropertyVetoException {
			return holders;
		}
	}

	static void removeContent(ContentHolder holder, ContentItem item) throws wt.util.WTException {
		for (HolderToContent link : links(holder)) {
			if (item.equals(link.getContentItem())) {
				wt.fc.PersistenceHelper.manager.delete(link);
			}
		}
	}

	public static java.net.URL getDownloadURL(ContentHolder holder, ApplicationData data) throws wt.util.WTException {
		return getDownloadURL(holder, data, false);
	}

	/** The content items the stored holder-to-content links of the holder name, in the order stored. */
	public static Vector getContentListAll(ContentHolder holder) {
		Vector<ContentItem> items = new Vector<>();
		try {
			for (HolderToContent link : links(holder)) {
				items.add(link.getContentItem());
			}
		} catch (wt.util.WTException e) {
			throw new wt.util.WTRuntimeException(e);
		}
		return items;
	}

	/** The stored holder-to-content links of the holder; none for a holder not stored. */
	private static java.util.List<HolderToContent> links(ContentHolder holder) throws wt.util.WTException {
		java.util.List<HolderToContent> links = new java.util.ArrayList<>();
		if (holder == null || !wt.fc.PersistenceHelper.isPersistent(holder)) {
			return links;
		}
		wt.query.QuerySpec spec = new wt.query.QuerySpec(HolderToContent.class);
		spec.appendWhere(new wt.query.SearchCondition(HolderToContent.class, "roleAObjectRef.key.id", wt.query.SearchCondition.EQUAL,
				holder.getPersistInfo().getObjectIdentifier().getId()), 0);
		for (wt.fc.QueryResult qr = wt.fc.PersistenceHelper.manager.find(spec); qr.hasMoreElements();) {
			links.add((HolderToContent) qr.nextElement());
		}
		return links;
	}
}
