// Stand-in for the platform's sub-folder (a folder inside a cabinet or another folder).
package wt.folder;

public class SubFolder extends wt.fc.WTObject {
	private static final long serialVersionUID = 1L;
}
