/*
 * Message catalog for the MetadataMappingUtility command-line tool: each constant is a lookup key
 * and its RBEntry annotation holds the English text. The utility passes these keys to
 * WTMessage.getLocalizedMessage to print usage help, validation errors and success messages. The
 * two error keys double as the strings returned by the utility's server methods, so their values
 * must match those literals exactly.
 */
package wt.fedInfra.collaboration;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * The identifier matches the class's fully qualified name.
 */
@RBUUID("wt.fedInfra.collaboration.MetadataMappingRB")
public final class MetadataMappingRB extends WTListResourceBundle {
	

	/**
	 * General usage text, printed for -help, too few arguments, an invalid flag or an empty name
	 * or ID; its key value differs from the constant name.
	 */
	@RBEntry("\nCommand for MetadataMapping::  \nwindchill wt.fedInfra.collaboration.MetadataMappingUtility [-create|-update] [Source Name] [Source ID] [Source Domain] \n\nList of valid arguments:\n\n[-arg]\t\t\t[-help] : To list the valid command line arguments.\n\t\t\t[-create] : To create a new collaboration source info.\n\t\t\t[-update] : To update an already existing collaboration source info.\n\t\t\tThis is mandatory.\n\n[Source Name]\t\tThis field is mandatory and should not be null or empty.\n\t\t\tThe collaboration source info will be created/updated with this name.\n\n[Source ID]\t\tThis field is mandatory and should not be null or empty.This is an universal unique ID.\n\n[Source Domain]\t\tThis field is optional for create mode. Not required for update mode.")
	public static final String COLLABORATION_HELP = "PREPARE_COLLABORATION_HELP";

	@RBEntry("The argument [Source Name] cannot be null or empty.")
	public static final String REPOSITORY_NAME_NOT_NULL = "REPOSITORY_NAME_NOT_NULL";

	@RBEntry("The argument [Source ID] to the command cannot be null or empty.")
	public static final String GUID_NOT_NULL = "GUID_NOT_NULL";

	/**
	 * Printed, with the general help, when the first argument is neither -create nor -update.
	 */
	@RBEntry("Enter a valid command line argument.")
	public static final String INVALID_COMMAND = "INVALID_COMMAND";

	/**
	 * {0} is filled with the source name, the second command-line argument; for -create Foo abc
	 * the message ends with the name Foo.
	 */
	@RBEntry("A new collaboration source info has been created with the name {0}.")
	public static final String CREATE_COLLABORATION_SUCCESS = "CREATE_COLLABORATION_SUCCESS";

	@RBEntry("\n\nwindchill wt.fedInfra.collaboration.MetadataMappingUtility [-update] [Source Name] [Source ID] \n\nList of valid arguments:\n\n[-update]\t\tParameter for update collaboration source info command.\n\n[Source Name]\t\tThis field is mandatory and should not be null or empty.\n\t\t\tThe existing collaboration source info will be updated with this name.\n\n[Source ID]\t\tThis field is mandatory and should not be null or empty.\n\t\t\tThis is the universal unique ID.")
	public static final String UPDATE_COLLABORATION_HELP = "UPDATE_COLLABORATION_HELP";

	@RBEntry("\n\nwindchill wt.fedInfra.collaboration.MetadataMappingUtility [-create] [Source Name] [Source ID] [Source Domain] \n\nList of valid arguments:\n\n[-create]\t\tParameter for create collaboration source info command.\n\n[Source Name]\t\tThis field is mandatory and should not be null or empty.\t\t\tA new collaboration source info will be created with this name.\n\n[Source ID]\t\tThis field is mandatory and should not be null or empty.\n\t\t\tThis is the universal unique ID.\n\n[Source Domain]\t\tThis field is optional and is the domain of the source.")
	public static final String CREATE_COLLABORATION_HELP = "CREATE_COLLABORATION_HELP";

	/**
	 * The text ends by pointing to the arguments below, so the utility prints the create help
	 * right after it.
	 */
	@RBEntry("There is already a collaboration source with the [Source ID] entered.\nIf you want to create a new collaboration source info, use the below command line arguments:")
	public static final String CREATE_CollaborationAlreadyExists_ERROR = "CREATE_CollaborationAlreadyExists_ERROR";

	/**
	 * Followed by the update help in the same way.
	 */
	@RBEntry("There is no collaboration source with the [Source ID] entered. If you want to update an already existing collaboration source info, use the below command line arguments:")
	public static final String UPDATE_NoCollaborationExists_ERROR = "UPDATE_NoCollaborationExists_ERROR";

	@RBEntry("The collaboration source info has been updated with the name {0}.")
	public static final String UPDATE_COLLABORATION_SUCCESS = "UPDATE_COLLABORATION_SUCCESS";
}
