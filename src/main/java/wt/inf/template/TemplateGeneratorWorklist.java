package wt.inf.template;

/**
 * The work list of a template generator: the items of a container to put into a template.
 */
public interface TemplateGeneratorWorklist extends java.io.Serializable {
	java.util.List getToDoList();

	void validateWorklist() throws wt.util.WTException;
}
