package wt.inf.template.containercopy;

/**
 * The container copier of the slice's containers (registered in service.properties): a new one
 * per copy, running the copy handlers of the source container's class.
 */
public class ContainerCopier extends AbstractWorklistDrivenCopier {
	static final long serialVersionUID = 1;
}
