// Stand-in for the platform's folder helper: an object is in a personal cabinet when its cabinet
// is one; the folder service keeps cabinets and sub-folders as stored objects, found by path and
// container.
package wt.folder;

import wt.util.WTException;

public class FolderHelper {
	public static boolean inPersonalCabinet(CabinetBased object) throws WTException {
		CabinetReference ref = object.getCabinet();
		return ref != null && ref.getObject() instanceof Cabinet && ((Cabinet) ref.getObject()).isPersonalCabinet();
	}

	/** The folder the entry is in; null when it is in none. */
	public static Folder getFolder(FolderEntry entry) throws WTException {
		wt.fc.ObjectReference parent = ((Foldered) entry).getParentFolder();
		return parent == null ? null : (Folder) parent.getObject();
	}

	/** The path of the folder the object is kept in: its parent folder's, else its cabinet's; null when in none. */
	public static String getLocation(CabinetBased object) {
		if (object instanceof Foldered && ((Foldered) object).getLocation() != null) {
			return ((Foldered) object).getLocation();
		}
		CabinetReference ref = object.getCabinet();
		return ref == null || ref.getObject() == null ? null : ((Folder) ref.getObject()).getFolderPath();
	}

	public static final FolderService service = new FolderService();

	public static class FolderService {

		/** The cabinet or sub-folder with this path ("/Cabinet/Sub") in the container. */
		public Folder getFolder(String path, wt.inf.container.WTContainerRef container) throws WTException {
			String wanted = path.startsWith("/") ? path : "/" + path;
			for (Class c : new Class[] { Cabinet.class, SubFolder.class }) {
				wt.fc.QueryResult qr = wt.fc.PersistenceHelper.manager.find(new wt.query.QuerySpec(c));
				while (qr.hasMoreElements()) {
					Folder f = (Folder) qr.nextElement();
					if (wanted.equals(f.getFolderPath()) && sameContainer(containerOf(f), container)) {
						return f;
					}
				}
			}
			throw new FolderNotFoundException("No folder " + wanted + " in " + (container == null ? "any container" : container.getName()));
		}

		public Cabinet createCabinet(String name, wt.admin.AdminDomainRef domain, String description, wt.inf.container.WTContainerRef container)
				throws WTException {
			Cabinet c = new Cabinet();
			c.setName(name);
			c.setContainerReference(container);
			return (Cabinet) wt.fc.PersistenceHelper.manager.store(c);
		}

		/** A sub-folder of the path's last name in its parent folder (which must exist). */
		public SubFolder createSubFolder(String path, wt.inf.container.WTContainerRef container) throws WTException {
			int slash = path.lastIndexOf('/');
			Folder parent = getFolder(path.substring(0, slash), container);
			SubFolder f = new SubFolder();
			f.setName(path.substring(slash + 1));
			f.setParentFolder(wt.fc.ObjectReference.newObjectReference(parent));
			f.setContainerReference(container);
			return (SubFolder) wt.fc.PersistenceHelper.manager.store(f);
		}

		/** Moves the object into the folder and stores it. */
		public Foldered changeFolder(Foldered object, Folder folder) throws WTException {
			object.setParentFolder(wt.fc.ObjectReference.newObjectReference(folder));
			return (Foldered) wt.fc.PersistenceHelper.manager.modify(object);
		}

		/** Moves each object of the map (object to folder) into its folder. */
		public void changeFolder(wt.fc.collections.WTValuedMap objectToFolder) throws WTException {
			for (Object o : objectToFolder.entrySet()) {
				java.util.Map.Entry e = (java.util.Map.Entry) o;
				Object key = e.getKey() instanceof wt.fc.ObjectReference ? ((wt.fc.ObjectReference) e.getKey()).getObject() : e.getKey();
				changeFolder((Foldered) key, (Folder) e.getValue());
			}
		}

		private static wt.inf.container.WTContainerRef containerOf(Folder f) {
			return f instanceof Cabinet ? ((Cabinet) f).getContainerReference() : ((SubFolder) f).getContainerReference();
		}

		private static boolean sameContainer(wt.inf.container.WTContainerRef a, wt.inf.container.WTContainerRef b) {
			return b == null || (a != null && java.util.Objects.equals(a.getKey(), b.getKey()));
		}
	}

	/**
	 * Puts each new cabinet-based object of the map (object to folder) into the folder's cabinet before it is stored; a
	 * contained object takes the folder's container.
	 */
	public static void assignLocations(wt.fc.collections.WTValuedMap objectToFolder) throws WTException {
		for (Object o : objectToFolder.entrySet()) {
			java.util.Map.Entry e = (java.util.Map.Entry) o;
			Object key = e.getKey() instanceof wt.fc.ObjectReference ? ((wt.fc.ObjectReference) e.getKey()).getObject() : e.getKey();
			assignLocation((CabinetBased) key, (Folder) e.getValue());
		}
	}

	public static void assignLocation(CabinetBased object, Folder folder) throws WTException {
		while (folder instanceof SubFolder) {
			folder = (Folder) ((SubFolder) folder).getParentFolder().getObject();
		}
		object.setCabinet(CabinetReference.newCabinetReference((Cabinet) folder));
		if (object instanceof wt.inf.container.WTContained && ((Cabinet) folder).getContainerReference() != null) {
			try {
				((wt.inf.container.WTContained) object).setContainerReference(((Cabinet) folder).getContainerReference());
			} catch (wt.util.WTPropertyVetoException e) {
				throw new WTException(e);
			}
		}
	}
}
