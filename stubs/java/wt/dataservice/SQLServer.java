// Stand-in for the platform's SQLServer datastore description.
package wt.dataservice;

public class SQLServer extends Datastore {
	@Override
	public String getName() {
		return "sqlserver";
	}
}
