// Stand-in for the platform's separate family table of CAD documents: content the application
// server manages itself.
package wt.epm.familytable;

public class EPMSepFamilyTable extends wt.fc.WTObject implements wt.content.ContentHolder {
	private static final long serialVersionUID = 1L;
}
