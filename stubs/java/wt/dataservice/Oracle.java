// Stand-in for the platform's Oracle datastore description.
package wt.dataservice;

public class Oracle extends Datastore {
	@Override
	public String getName() {
		return "oracle";
	}
}
