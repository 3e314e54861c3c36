// Stand-in for the platform's foreign key link: a link kept as a reference held by its role B object, navigated like any link.
package wt.fc;

public abstract class ForeignKeyLink extends ObjectToObjectLink {
	private static final long serialVersionUID = 1L;
}
