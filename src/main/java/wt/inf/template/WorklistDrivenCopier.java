package wt.inf.template;

/**
 * Copies a container's items through a work list.
 */
public interface WorklistDrivenCopier {
	void initializeScript(wt.inf.container.WTContainerRef container, String profileName) throws wt.util.WTException;

	wt.inf.container.WTContainerRef copyObjects(wt.inf.container.WTContainerRef source, wt.inf.container.WTContainerRef target,
			ContainerCopyWorklist worklist) throws wt.util.WTException;
}
