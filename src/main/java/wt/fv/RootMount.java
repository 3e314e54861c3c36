package wt.fv;

/**
 * A link mounting a root folder on a host.
 */
public class RootMount extends _RootMount {
	static final long serialVersionUID = 1L;
	static final String CLASSNAME = RootMount.class.getName();

	public static RootMount newRootMount(FvHost host, RootFolder rootFolder) throws wt.util.WTException {
		RootMount instance = new RootMount();
		instance.initialize(host, rootFolder);
		return instance;
	}

}
