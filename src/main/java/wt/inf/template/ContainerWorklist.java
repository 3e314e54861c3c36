package wt.inf.template;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The work list a client gives a container copy or a template generator: the keys of the items to
 * do (doSharedTeam, doProjectPlan, ... as the scripts of the container class name them).
 */
public class ContainerWorklist implements TemplateGeneratorWorklist, ContainerCopyWorklist {
	private static final long serialVersionUID = 1L;

	private final List toDoList;

	public ContainerWorklist(String... keys) {
		toDoList = new ArrayList(Arrays.asList(keys));
	}

	@Override
	public List getToDoList() {
		return toDoList;
	}

	/** Every item is a key: a string that is not blank. */
	@Override
	public void validateWorklist() throws WTContainerTemplateException {
		for (Object key : toDoList) {
			if (!(key instanceof String) || ((String) key).trim().isEmpty()) {
				throw new WTContainerTemplateException("Not a work list key: " + key);
			}
		}
	}
}
