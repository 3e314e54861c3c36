// Stand-in for the platform's PostgreSQL datastore description.
package wt.dataservice;

public class PostgreSQL extends Datastore {
	@Override
	public String getName() {
		return "postgresql";
	}
}
