// Stand-in for the platform's description of the database product behind the persistence layer.
package wt.dataservice;

public abstract class Datastore {
	public abstract String getName();
}
