package wt.inf.template;

/**
 * The work list of a container copy: the items of the source container to copy.
 */
public interface ContainerCopyWorklist extends java.io.Serializable {
	java.util.List getToDoList();
}
