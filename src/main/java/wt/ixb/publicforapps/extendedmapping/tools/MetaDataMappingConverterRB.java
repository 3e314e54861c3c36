/*
 * Message bundle for the metadata mapping converter command-line tool. It holds the usage text for
 * converting between CSV and XML and the error texts for bad arguments, missing files and invalid
 * CSV content. Each constant is the lookup key, and its annotation supplies the message, with {n}
 * placeholders filled from arguments in order.
 */
package wt.ixb.publicforapps.extendedmapping.tools;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

@RBUUID("wt.fedInfra.collaboration.XSLTConverterRB")
public class MetaDataMappingConverterRB extends WTListResourceBundle {

	/**
	 * Usage text: a conversion mode, an input path, an optional application context (given as null
	 * to skip it while still naming an output), and an optional output name placed beside the
	 * input file.
	 */
	@RBEntry("\nCommand for XML and CSV conversion :  \n\nwindchill wt.ixb.publicforapps.extendedmapping.tools.MetaDataMappingConverter "
			+ "[-csvtoxml|-xmltocsv] [Input File Path] [application context] [Output File Name] "
			+ "\n\nList of valid arguments:\n\n"
			+ "[-csvtoxml|-xmltocsv]\t[-csvtoxml] : mode to convert from csv to xml.\n"
			+ "\t\t\t[-xmltocsv] : mode to convert from xml to csv.\n"
			+ "[Input File Path]\tFile path of the csv or xml to convert.\n"
 			+ "[application context]\tthis is application context mentioned in the IXMappingConfiguration.xml for "
			+ "which the mapping is required. Not a mandatory field.\n"
			+ "\t\t\tMention as null if you donot "
			+ "want to mention this and want to mention output file name\n"
			+ "[Output File Name]\tName of the output file. Output file will be created at the location of the input "
			+ "file. Not a mandatory field.")
	public static final String CONVERTER_HELP = "CONVERTER_HELP";

	@RBEntry("Enter a valid CSV file for CSV to XML conversion.")
	public static final String INVALID_CSV_FILE = "INVALID_CSV_FILE";

	@RBEntry("Enter a valid XML file for XML to CSV conversion.")
	public static final String INVALID_XML_FILE = "INVALID_XML_FILE";

	/**
	 * {0} is the path of the file that was not found.
	 */
	@RBEntry("File does not Exist : {0}")
	public static final String INVALID_FILE = "INVALID_FILE";

	/**
	 * {0} is the target value, {1} its source and {2} the preference definition it belongs to.
	 */
	@RBEntry("Error while validating the CSV file: The target value {0} of the source {1} "
			+ "for Preference Definition {2} is invalid. ")
	public static final String INVALID_TARGET = "INVALID_TARGET";

	/**
	 * {0} is the preference definition and {1} the expected number of source-target pairs.
	 */
	@RBEntry("Error while validating the CSV file: The number of Source-target pairs "
			+ "for the Preference Definition {0} is invalid and should be {1}.")
	public static final String INVALID_SOURCE_TARGET_COUNT = "INVALID_SOURCE_TARGET_COUNT";

	@RBEntry("Error while validating the CSV : The Preference Definition:{0} is incorrect")
	public static final String INVALID_PREF_DEF = "INVALID_PREF_DEF";

	@RBEntry("Invalid number of parameters")
	public static final String INVALID_PARAM_LENGTH = "INVALID_PARAM_LENGTH";

	@RBEntry("Invalid parameters")
	public static final String INVALID_PARAMS = "INVALID_PARAMS";

	/**
	 * Lookups use the string value, so this message is stored under OUTPUT_XML rather than the
	 * field's name.
	 */
	@RBEntry("Output File is created here : ")
	public static final String OUTPUT_FILE = "OUTPUT_XML";

	@RBEntry("Your output CSV cannot be created!")
	public static final String GENERIC_ERROR = "GENERIC_ERROR";

	@RBEntry("Invalid input file for the conversion type")
	public static final String INVALID_INPUT_FILE = "INVALID_INPUT_FILE";

	/**
	 * The key is the exact mixed-case string value, not the field name.
	 */
	@RBEntry("No match for the Preference Definition:{0} found in IXMappingConfiguration.xml")
	public static final String NO_MATCH_FOUND = "NO_Match_FOUND";

}
