package wt.facade.cli;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import wt.util.WTMessage;

/**
 * An option of a command as declared by {@link OptionsAttribute}, and the values the parser found
 * for it on the command line.
 */
public class CommandOption implements Serializable {

	private static final long serialVersionUID = 1L;

	private String shortName;
	private String longName;
	private boolean required;
	private boolean hasArg;
	private boolean argValueRequired;
	private String description;
	private String rbName;
	private String[] mutexOptions;

	private boolean present = false;
	private List<String> argValues = new ArrayList<String>();

	public CommandOption(String shortName, String longName, boolean isRequired, boolean hasArg,
			boolean isArgValueRequired, String description, String rbName, String[] mutexOptions) {
		this.shortName = shortName;
		this.longName = longName;
		this.required = isRequired;
		this.hasArg = hasArg;
		this.argValueRequired = isArgValueRequired;
		this.description = description;
		this.rbName = rbName;
		this.mutexOptions = mutexOptions;
	}

	/**
	 * A fresh option with the same declaration and no values, so that commands built from one
	 * registry entry do not share what the parser fills in.
	 */
	public CommandOption copy() {
		return new CommandOption(shortName, longName, required, hasArg, argValueRequired, description, rbName,
				mutexOptions);
	}

	public String getShortName() {
		return shortName;
	}

	public String getLongName() {
		return longName;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean hasArg() {
		return hasArg;
	}

	public boolean isArgValueRequired() {
		return argValueRequired;
	}

	public String[] getMutexOptions() {
		return mutexOptions;
	}

	/**
	 * The description looked up in the option's bundle; the key itself when no bundle is named.
	 */
	public String getDescription() {
		if (rbName == null || rbName.isEmpty()) {
			return description;
		}
		return WTMessage.getLocalizedMessage(rbName, description, null);
	}

	public boolean isPresent() {
		return present;
	}

	public void setPresent(boolean present) {
		this.present = present;
	}

	/**
	 * The values given for the option; null when none was given.
	 */
	public String[] getArgValues() {
		if (argValues.isEmpty()) {
			return null;
		}
		return argValues.toArray(new String[argValues.size()]);
	}

	public void addArgValue(String value) {
		argValues.add(value);
	}

	@Override
	public String toString() {
		return "-" + shortName + "|--" + longName + (present ? "=" + argValues : "");
	}
}
