// Stand-in for the platform's version control helper: an iteration's predecessor is the one its
// iteration info refers to.
package wt.vc;

import wt.fc.ObjectReference;
import wt.util.WTException;

public class VersionControlHelper {
	public static final VersionControlService service = new VersionControlService() {
		@Override
		public Iterated predecessorOf(Iterated iteration) throws WTException {
			ObjectReference ref = iteration.getIterationInfo() == null ? null
					: iteration.getIterationInfo().getPredecessor();
			return ref == null ? null : (Iterated) ref.getObject();
		}
	};

	/** A reference to the iteration's predecessor; its key is null when there is none. */
	public static ObjectReference getPredecessor(Iterated iteration) throws WTException {
		ObjectReference ref = iteration.getIterationInfo() == null ? null : iteration.getIterationInfo().getPredecessor();
		return ref == null ? new ObjectReference() : ref;
	}
}
