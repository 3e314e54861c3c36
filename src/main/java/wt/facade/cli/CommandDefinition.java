package wt.facade.cli;

import java.util.HashMap;

/**
 * Name and options of one command instance, as the printer and the parser see them.
 */
public class CommandDefinition {

	private String name;
	private HashMap<String, CommandOption> options = new HashMap<String, CommandOption>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Options keyed by short name.
	 */
	public HashMap<String, CommandOption> getOptions() {
		return options;
	}

	public void setOptions(HashMap<String, CommandOption> options) {
		this.options = options;
	}
}
