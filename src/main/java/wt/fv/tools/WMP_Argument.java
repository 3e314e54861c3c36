package wt.fv.tools;

/**
 * The command line options of the duplicate primary content diagnosis, shared by its report
 * writer.
 */
public class WMP_Argument {

	private static final WMP_Argument INSTANCE = new WMP_Argument();

	private String userName = null;

	public static WMP_Argument getInstance() {
		return INSTANCE;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
