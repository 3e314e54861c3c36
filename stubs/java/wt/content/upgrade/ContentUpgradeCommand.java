// Stand-in for the platform's content upgrade command a master has a replica site run.
package wt.content.upgrade;

import java.io.Serializable;

public interface ContentUpgradeCommand extends Serializable {
	Serializable execute() throws Exception;
}
