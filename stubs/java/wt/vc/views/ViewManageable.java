// Stand-in for the platform's view-manageable objects: objects that belong to a view.
package wt.vc.views;

public interface ViewManageable {
	String getViewName();
}
