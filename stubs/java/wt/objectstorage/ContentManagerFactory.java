// Stand-in for the platform's factory of content storage managers by mount type; every mount type is a local file system here.
package wt.objectstorage;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import wt.objectstorage.contentmover.ObjStorageContentMover;
import wt.objectstorage.exception.ObjectStorageException;
import wt.util.WTProperties;

public class ContentManagerFactory {
	public static final String DEFAULT_MOUNT_TYPE_PROPERTY = "wt.fv.defaultMountType";
	public static final String FILE_SYSTEM = "FileSystem";

	private static final Map<String, ContentStorageManager> MANAGERS = new ConcurrentHashMap<>();

	public static String getDefaultMountType() {
		try {
			return WTProperties.getLocalProperties().getProperty(DEFAULT_MOUNT_TYPE_PROPERTY, FILE_SYSTEM);
		}
		catch (java.io.IOException e) {
			return FILE_SYSTEM;
		}
	}

	/**
	 * The manager of the given mount type; a null type means the default one.
	 */
	public static ContentStorageManager getContentManager(String mountType) throws ObjectStorageException {
		final String type = (mountType == null) ? getDefaultMountType() : mountType;
		return MANAGERS.computeIfAbsent(type, t -> new FileSystemManager(t));
	}

	private static final Map<String, wt.objectstorage.configurator.ObjStorageConfigManager> CONFIG_MANAGERS = new ConcurrentHashMap<>();

	/** The configuration manager of the given mount type; a null type means the default one. */
	public static wt.objectstorage.configurator.ObjStorageConfigManager getObjStorageConfigManager(String mountType) {
		final String type = (mountType == null) ? getDefaultMountType() : mountType;
		return CONFIG_MANAGERS.computeIfAbsent(type, wt.objectstorage.configurator.ObjStorageConfigManager::new);
	}

	/**
	 * A direct mover between two stores; none exists between local file systems, so content is
	 * streamed.
	 */
	public static ObjStorageContentMover getObjStorageContentMover(String sourceMountType, String targetMountType) {
		return null;
	}

	static class FileSystemManager implements ContentStorageManager {
		private final String mountType;

		FileSystemManager(String mountType) {
			this.mountType = mountType;
		}

		public ContentFile createNewFile(String path) {
			return new ContentFile(mountType, new File(path));
		}

		public ContentFile createNewFile(String parentPath, String name) {
			return new ContentFile(mountType, new File(parentPath, name));
		}

		public ContentFileReader getContentFileReader(ContentFile file) {
			return new ContentFileReader(file);
		}

		public ContentFileWriter getContentFileWriter(ContentFile file) {
			return new ContentFileWriter(file);
		}

		public String getPathSeperator() {
			return File.separator;
		}

		public String getMountTypeLabel() {
			return mountType;
		}

		public String getMountTypeLabel(Locale locale) {
			return mountType;
		}
	}
}
