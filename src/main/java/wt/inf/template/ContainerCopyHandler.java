package wt.inf.template;

/**
 * Copies one kind of item of a container into another container.
 */
public interface ContainerCopyHandler {
	void setCopier(WorklistDrivenCopier copier);

	void setWorklist(ContainerCopyWorklist worklist);

	wt.inf.container.WTContainerRef copyObjects(wt.inf.container.WTContainerRef source, wt.inf.container.WTContainerRef target,
			ContainerCopyWorklist worklist) throws wt.util.WTException;
}
