// Stand-in for the platform's version control service implementation: the transaction key that
// turns off its persistence signals for the objects being imported.
package wt.vc;

public class StandardVersionControlService {
	public static final String SVCS_SIGNAL_PERSISTENCE_OF_IGNORE_KEY = StandardVersionControlService.class.getName() + ".SIGNAL_PERSISTENCE_OF_IGNORE";
}
