package wt.facade.cli;

/**
 * Fills the option values of a command from its arguments.
 */
public interface Parser {

	public void parse(String[] args, Command cmd) throws CommandValidationException;
}
