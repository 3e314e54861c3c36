// Stand-in for the platform's feedback that a server method sends to its client while it runs.
package wt.method;

import java.io.Serializable;

public interface MethodFeedback extends Serializable {
	void execute();
}
