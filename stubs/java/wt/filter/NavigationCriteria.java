// Stand-in for the platform's navigation criteria (the filters a structure is navigated with).
package wt.filter;

public class NavigationCriteria extends wt.fc.WTObject {
   private static final long serialVersionUID = 1L;
}
