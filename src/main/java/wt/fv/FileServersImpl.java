package wt.fv;

/**
 * The file servers view of this server, created once the mount validator has started.
 */
public class FileServersImpl {
	private static FileServersImpl instance;

	private FileServersImpl() {
	}

	public static synchronized FileServersImpl getInstance() {
		if (instance == null) {
			instance = new FileServersImpl();
		}
		return instance;
	}
}
