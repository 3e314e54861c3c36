package wt.facade.cli;

import com.ptc.core.command.common.CommandException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A command made of other registered commands: it accepts the options of all of them and runs
 * them one after the other, each with the values parsed for the composite.
 */
public abstract class CompositeCommand extends AbstractCommand {

	private List<Command> individualCommands = new ArrayList<Command>();

	public List<Command> getIndividualCommands() {
		return individualCommands;
	}

	public void setIndividualCommands(List<Command> commands) {
		individualCommands = commands;
	}

	/**
	 * The composite's options are its own declared ones and those of its constituents; an option
	 * of the same short name is shared, so one value on the command line reaches all of them.
	 */
	public void populateCompositeOptions(HashMap<String, CommandOption> options) {
		setOptions(options);
		HashMap<String, CommandOption> all = definition.getOptions();
		for (Command command : individualCommands) {
			HashMap<String, CommandOption> own = command.getDefinition().getOptions();
			for (String name : new ArrayList<String>(own.keySet())) {
				CommandOption shared = all.get(name);
				if (shared == null) {
					all.put(name, own.get(name));
				} else {
					own.put(name, shared);
				}
			}
		}
	}

	/**
	 * Runs the constituents in order and answers their outputs in that order.
	 */
	@Override
	public Object execute() throws CommandException {
		List<Object> outputs = new ArrayList<Object>();
		for (Command command : individualCommands) {
			outputs.add(command.execute());
		}
		return outputs;
	}
}
