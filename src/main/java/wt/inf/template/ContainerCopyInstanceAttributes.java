package wt.inf.template;

/**
 * The values of the container a copy makes.
 */
public interface ContainerCopyInstanceAttributes extends java.io.Serializable {
	wt.inf.container.WTContainer populateContainer(wt.inf.container.WTContainer container) throws wt.util.WTException;
}
