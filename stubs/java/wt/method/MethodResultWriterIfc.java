// Stand-in for the platform's method result writer interface.
package wt.method;

import java.io.IOException;
import java.io.ObjectOutput;

interface MethodResultWriterIfc {
	void writeExternal(MethodResult methodResult, ObjectOutput out) throws IOException;
}
