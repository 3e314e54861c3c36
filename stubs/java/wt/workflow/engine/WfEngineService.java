// Stand-in for the platform's workflow engine service (the parts the slice calls).
package wt.workflow.engine;

import java.util.Enumeration;

import wt.fc.Persistable;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;

public interface WfEngineService {
	/** The processes run for the business object, in the given state (any when null). */
	Enumeration getAssociatedProcesses(Persistable businessObject, WfState state, WTContainerRef context) throws WTException;
}
