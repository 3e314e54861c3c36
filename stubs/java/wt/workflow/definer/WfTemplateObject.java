// Stand-in for the platform's workflow template object: a workflow definition object kept in a container.
package wt.workflow.definer;

import wt.inf.container.WTContained;

public interface WfTemplateObject extends WTContained {
}
