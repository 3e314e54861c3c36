package wt.fv;

/**
 * A host of a site on which vault folders are mounted.
 */
public class FvHost extends _FvHost implements Recordable {
	static final long serialVersionUID = 1L;
	static final String CLASSNAME = FvHost.class.getName();

	public static FvHost newFvHost() throws wt.util.WTException {
		FvHost instance = new FvHost();
		instance.initialize();
		return instance;
	}

	public String getIdentity() {
		return getHostName();
	}

	/**
	 * Reads the older stream form, which held the host name and site reference but no host type.
	 */
	boolean readVersion_3369171996258691508L(java.io.ObjectInput input, long version, boolean passDown)
			throws java.io.IOException, ClassNotFoundException {
		if (!passDown) {
			super_readExternal_FvHost(input);
		}
		hostName = (String) input.readObject();
		siteReference = (wt.fc.ObjectReference) input.readObject();
		hostType = FvHostType.getFvHostTypeDefault();
		return true;
	}

}
