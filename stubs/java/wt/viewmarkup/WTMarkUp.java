// Stand-in for the platform's markup of a viewable: content the application server manages itself.
package wt.viewmarkup;

public class WTMarkUp extends wt.fc.WTObject implements wt.content.ContentHolder {
	private static final long serialVersionUID = 1L;
}
