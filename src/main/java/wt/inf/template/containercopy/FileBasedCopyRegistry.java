package wt.inf.template.containercopy;

/**
 * The copy handlers of the container copy scripts.
 */
public class FileBasedCopyRegistry {
	private final java.util.Map<String, java.util.Map<String, String>> handlers = new java.util.HashMap<>();

	/** The keys of the list the script of the class has a handler for, in the list's order. */
	public java.util.List massageToDoList(Class containerClass, String script, java.util.List toDoList) {
		java.util.Map<String, String> registered = handlers.getOrDefault(containerClass.getName() + "/" + script, java.util.Collections.emptyMap());
		java.util.List kept = new java.util.ArrayList();
		for (Object key : toDoList) {
			if (registered.containsKey(String.valueOf(key).trim())) {
				kept.add(key);
			}
		}
		return kept;
	}

	public wt.inf.template.ContainerCopyHandler getCopyHandler(Class containerClass, String key, String script) throws wt.util.WTException {
		String handler = handlers.getOrDefault(containerClass.getName() + "/" + script, java.util.Collections.emptyMap()).get(key);
		try {
			return (wt.inf.template.ContainerCopyHandler) Class.forName(handler).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new wt.util.WTException(e);
		}
	}
}
