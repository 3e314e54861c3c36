package wt.ixb.publicforapps.extendedmapping.tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import wt.ixb.publicforapps.extendedmapping.mappingdata.MappingConfiguration;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTMessage;

/**
 * This is a utility tool facilitates user to :</br>
 * 1)Create output XML input TO EDI Import Tool from input metadata mapping CSV format.</br>
 * 2) Create output Metadata mapping CSV from input XML format which is output of MetadataMappingDownloader utility.</br>
 * 
 * The main method inputs a command option which can be either "-help", "-csvtoxml" or "-xmltocsv" ,along with the file parameters.</br>
 * 1) </b>-csvtoxml</b>:- The User needs to provide an input CSV file and optionally a description and an output XML file name.</br>
 * Upon execution, the input CSV shall be converted  into an XML based on the rules defined in the IXMappingConfiguration.xml.</br>
 * 
 * 2) </b>-xmltocsv</b>:-The User needs to provide an input XML file and optionally a description and an output CSV file name.
 * The input XML is output of MetadataMappingDownloader utility. Upon execution, the input XML shall be converted into output CSV </br>
 * file. The output file will be generated in the folder of the input file.
 * </p>
 * <b>e.g. </b></br>
 * <li> To generate bi-directional XML mapping table from CSV input metadata mapping table- Input: inputfile.csv,
 * descriptivefilename: desc, output:outputfile </br>
 *  <i><b>utilityname -csvtoxml inputfile.csv desc outputfile</b></i>
 * <br><li>To generate CSV metadata mapping table from input XML- Input: inputfile.xml,
 * descriptivefilename: desc, output:outputfile 
 *  <i><b> utilityname -xmltocsv inputfile.xml desc outputfile</b></i>
 * <br></p>
 */

public class MetadataMappingConverter {

	List<String> headers = new ArrayList<> (5);
	//To verify if there are any validation errors while trying to create output files.
	static Boolean isError = false;

	private static PrintWriter xml = null;

	private static final String RESOURCE = "wt.ixb.publicforapps.extendedmapping.tools.MetaDataMappingConverterRB";
	private static final Logger logger = LogR.getLogger(MetadataMappingConverter.class.getName());
	public static MetadataMappingVerbose verbose = new MetadataMappingVerbose();

	//Mappable flags of the tags for each preference definition from config XML
	private static Map<String, List<Boolean>>  xmlMap= null;

	/**
	 * "##" joins header fields and locked/valuekey/value while converting XML to CSV, ";" joins
	 * tags inside valuekey and value, and "," separates CSV cells.
	 */
	private static String separator = "##";
	private static String commaSeparator = ",";
	private static String tagSeparator = ";";
	private static boolean generatePrefDefnOnly=false;


	/**
	 * The main method inputs a command option which can be either "-help", "-csvtoxml" or "-xmltocsv" ,along with the file parameters.</br>
	 * 1) </b>-csvtoxml</b>:- The User needs to provide an input CSV file and optionally a description and an output XML file name.</br>
	 * Upon execution, the input CSV shall be converted  into an XML based on the rules defined in the IXMappingConfiguration.xml.</br>
	 * 
	 * 2) </b>-xmltocsv</b>:-The User needs to provide an input XML file and optionally a description and an output CSV file name.
	 * The input XML is output of MetadataMappingDownloader utility. Upon execution, the input XML shall be converted into output CSV </br>
	 * file. The output file will be generated in the folder of the input file.
	 * 
	 * @param args The command option-csvtoxml/-xmltocsv followed by input file and optionally description, output file name
	 * and a flag to write only the preference definitions.
	 */
	@SuppressWarnings("deprecation")
	public static void main(String[] args) {


		// Validation runs first, so args[1] is only read once at least two arguments exist.
		String flag = validateArguments(args);

		if (MetadataMappingConverter.isError) {
			verbose.printVerboseMessage();
		}else{
			String inputFile = args[1];
			String outputFile=null;
			String description=null;
			if (args.length > 2) {
				// The literal "null" lets a caller skip the description while still giving an
				// output name or flag.
				if ("null".equalsIgnoreCase(args[2])) {
					description = null;
				}else{
					description = args[2];
				}
			}
			if (args.length > 3) {
				outputFile = args[3];
			}
			if (args.length > 4 && "true".equalsIgnoreCase(args[4])) {
				generatePrefDefnOnly=true;
			}
			// Both directions need the tag flags, so the configuration is loaded before
			// dispatching.
			xmlMap = readConfigXML(description);
			if (MetadataMappingConverter.isError) {
				verbose.printVerboseMessage();
			}else{
				switch (flag) {

				case "-csvtoxml": {
					csvtoxml(inputFile, outputFile);
					break;
				}

				case "-xmltocsv": {
					xmltocsv(inputFile, outputFile);
					break;
				}

				case "-help": {
					utilityHelp();
					break;
				}

				default:
					utilityHelp();
				}

			}
		}

	}

	/**
	 * Get the help information
	 * 
	 * <pre>
	 * Steps followed -
	 * 1) Get the Verbose message from RB
	 * 2) print the messages on console
	 * </pre></br>
	 */
	
	private static void utilityHelp() {
		verbose.setVerboseMessage(WTMessage.getLocalizedMessage(RESOURCE,
				"CONVERTER_HELP", null));
		verbose.printVerboseMessage();

	}
	
	/**
	 * Create a mapping metadata CSV file from the provide input XML file.
	 * 
	 * <pre>
	 * Steps followed -
	 * 1) create output CSV file from input XML file.
	 * 2) print the messages on console
	 * </pre></br>
	 */
	
	private static void xmltocsv(String inputFile, String outputFile)  {

		createOutputCSV(inputFile, outputFile);

		// Both branches print, so success and error messages are shown the same way.
		if (MetadataMappingConverter.isError) {
			verbose.printVerboseMessage();
		}
		else{
			verbose.printVerboseMessage();
		}
	}
	
	/**
	 * Create a EDI XML file from the provide input CSV file.
	 * 
	 * <pre>
	 * Steps followed -
	 * 1) retrieve data from csv file .
	 * 2) validate the data against config xml.
	 * 3) create output EDI Import XML file using csv file and config XML.
	 * 4) print the messages on console
	 * </pre></br>
	 */
	
	private static void csvtoxml(String inputFile, String outputFile) {
		try{
			//Read input CSV to populate in memory data structure.
			Map<String, List<LinkedHashMap<String, String>>> dataSet =  readCSV(inputFile);
			if (MetadataMappingConverter.isError) {
				verbose.printVerboseMessage();
			}else{
				//Validate the input file
				validateCSVagainstXML(dataSet);
				if (MetadataMappingConverter.isError) {
					verbose.printVerboseMessage();
				}else{
					createOutputXML(dataSet, inputFile, outputFile);
					if (MetadataMappingConverter.isError) {
						verbose.printVerboseMessage();
					}else{
						verbose.printVerboseMessage();
					}
				}
			}

		}catch(Exception e){
			logger.error(e.getLocalizedMessage());
			System.out.println(e.getLocalizedMessage());
		}
	}

	/**
	 * Read and load config XML file.
	 * 
	 * <pre>
	 * Steps followed -
	 * 1) read IXMappingConfiguration.xml
	 * 2) read and store tag mapping information for each preference defintion in a Map.
	 * </pre></br>
	 */
	
	@SuppressWarnings({ "deprecation", "null" })
	private static Map<String, List<Boolean>> readConfigXML(String description) {
		try{
			List<MappingConfiguration.Mapping> mappings;
			MappingConfiguration mappingCfg;
			String desc =null;
			try{
				mappingCfg = MappingConfiguration.getConfiguration();
				if(null != description){
					desc= description;
				}
			}
			catch (ExceptionInInitializerError e){
				if (e.getCause() instanceof WTException)
				{
					throw (WTException)e.getCause();
				}
				throw new WTException (e.getCause());
			}
			// desc is null when no description was given.
			mappings = mappingCfg.getMappingList(desc);

			xmlMap= new LinkedHashMap<String, List<Boolean>>();
			
			for(MappingConfiguration.Mapping m: mappings)
			{
				String prefDef=m.getPreferenceDefinition();
				List<Boolean> mapList = new LinkedList<Boolean>();
				for(MappingConfiguration.Tag t :m.getAllTags()){
					mapList.add(t.isMappable());
				}
				
				xmlMap.put(prefDef, mapList);	
			}
		}
		catch(WTException e){
			MetadataMappingConverter.isError = true;
			verbose.setVerboseMessage(e.getLocalizedMessage());
			verbose.setVerboseMessage(verbose.getVerboseMessage() + WTMessage.getLocalizedMessage(RESOURCE,
					"CONVERTER_HELP", null));
			logger.error("error while reading IXMappingConfiguration.xml");
		}
		
		// The static field is returned, so it remains null if loading failed before it was
		// assigned.
		return xmlMap;
	}

	/**
	 * Create a metadata mapping CSV file from provided input XML file.
	 * 
	 * <pre>
	 * Steps followed -
	 * 1) read the input XML
	 * 2) generate a CSV row for each Preference Instance.
	 * 3) write it into an output CSV file.
	 * </pre></br>
	 */
	private static void createOutputCSV(String inputFile, String outputFile)  {
		DocumentBuilderFactory builderFactory = null;
		DocumentBuilder builder;
		builderFactory=DocumentBuilderFactory.newInstance();
		builderFactory.setIgnoringComments(true);
		FileWriter fwrite=null;

		try {

			//Read the input XML
			Element doc=null;
			long size = 0;
			String preferenceDefinitionName = "";
			String outputFileTemp = "";
			String BeginMVPreferenceInstanceName = "";
			String BeginMVPreferenceInstanceContainerClass = "";
			String BeginMVPreferenceInstanceContainerName = "";
			String BeginMVPreferenceInstanceContainerOrg = "";
			String BeginMVPreferenceInstanceContainerPath = "";
			String BeginMVPreferenceInstanceClient = "";

			String InputFilePath = null; 
			NodeList nodes;

			InputFilePath=new File(inputFile).getAbsolutePath();

			// The output goes into the input's folder. Without a name, it is the input path minus
			// its extension plus "_<timestamp>.csv", for example in.xml becomes
			// in_<timestamp>.csv. "hh" is the 12-hour hour.
			if (outputFile != null && !"".equals(outputFile)) {
				outputFileTemp = InputFilePath.substring(0, InputFilePath.lastIndexOf(File.separator) + 1) + outputFile + ".csv";
			} else {
				String timeStamp = new SimpleDateFormat("yyyy-MM-dd hh-mm-ss").format(new Date());
				outputFileTemp = InputFilePath.substring(0,InputFilePath.lastIndexOf(".")) + "_" + timeStamp + ".csv";
			}

			fwrite = new FileWriter(outputFileTemp);
			//write header
			fwrite.append(getCSVHeader(xmlMap));
			// These features must be set on the factory before newDocumentBuilder. They stop
			// external entities and the external DTD (the DOCTYPE's standardX26.dtd) from being
			// loaded while the input is parsed.
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder=builderFactory.newDocumentBuilder();
			doc=builder.parse(inputFile).getDocumentElement();

			nodes=doc.getChildNodes();

			if (nodes != null && nodes.getLength() > 0) {
				size=nodes.getLength();
				Element mvp=null;
				for(int i=0;i<size;i++)
				{
					if(nodes.item(i).getNodeType()== Node.ELEMENT_NODE){
						mvp=(Element) nodes.item(i);

						// Values from the latest BeginMVPreferenceInstance apply to every
						// following MVPreferenceInstance. Only direct children of the root element
						// are examined.
						if(mvp.getNodeName().equalsIgnoreCase("BeginMVPreferenceInstance")){
							BeginMVPreferenceInstanceName = getValue(mvp,"name");
							BeginMVPreferenceInstanceContainerClass = getValue(mvp,"containerClass");
							BeginMVPreferenceInstanceContainerName = getValue(mvp,"containerName");
							BeginMVPreferenceInstanceContainerOrg = getValue(mvp,"organization");
							BeginMVPreferenceInstanceContainerPath = getValue(mvp,"parentContainerPath");
							BeginMVPreferenceInstanceClient =getValue(mvp,"clientName");
							preferenceDefinitionName= BeginMVPreferenceInstanceName + separator +BeginMVPreferenceInstanceContainerClass + separator + BeginMVPreferenceInstanceContainerName + separator + BeginMVPreferenceInstanceContainerOrg + separator + BeginMVPreferenceInstanceContainerPath + separator + BeginMVPreferenceInstanceClient;

						}
						if(mvp.getNodeName().equalsIgnoreCase("MVPreferenceInstance")){

							String valuekey = getValue(mvp,"valuekey");
							String value = getValue(mvp,"value");
							String locked = getValue(mvp,"locked");
							// This locked##valuekey##value string is split again by getRows.
							String perfGenString = locked + separator + valuekey + separator + value;
							fwrite.append('\n');
							String result = getRows(preferenceDefinitionName,perfGenString);
							fwrite.append(result);
							// An unknown definition aborts the remaining rows. The generic catch
							// then replaces the message with GENERIC_ERROR.
							if (MetadataMappingConverter.isError) {
								verbose.printVerboseMessage();
								throw new Exception();
							}

						}
						if(mvp.getNodeName().equalsIgnoreCase("EndMVPreferenceInstance")){

						}
					}
				}		
			}

			fwrite.flush();
			fwrite.close();
			verbose.setVerboseMessage(WTMessage
					.getLocalizedMessage(RESOURCE,
							"OUTPUT_XML", null)+outputFileTemp);

		}
		catch (IOException e) {
			MetadataMappingConverter.isError = true;
			verbose.setVerboseMessage(WTMessage
					.getLocalizedMessage(RESOURCE,
							"GENERIC_ERROR", null));
			logger.error(e.getLocalizedMessage());

		} catch (ParserConfigurationException e) {
			MetadataMappingConverter.isError = true;
			verbose.setVerboseMessage(WTMessage
					.getLocalizedMessage(RESOURCE,
							"GENERIC_ERROR", null));
			logger.error(e.getLocalizedMessage());

		} catch (SAXException e) {
			MetadataMappingConverter.isError = true;
			verbose.setVerboseMessage(WTMessage
					.getLocalizedMessage(RESOURCE,
							"GENERIC_ERROR", null));
			logger.error(e.getLocalizedMessage());

		} catch (Exception e) {
			MetadataMappingConverter.isError = true;
			verbose.setVerboseMessage(WTMessage
					.getLocalizedMessage(RESOURCE,
							"GENERIC_ERROR", null));
			logger.error(e.getLocalizedMessage());
		} finally {
			if (fwrite != null) {
				try {
					fwrite.close();
				} catch (IOException e) {
					logger.error(e.getLocalizedMessage());
				}
			}
		}

	}
	
	/**
	 * Validate against the CSV data against the config XML.
	 * 
	 * <pre>
	 * Steps followed -
	 * 1) Validate preference definition of the entity of input csv file data with the configuration XML.
	 * 2) Validate no of source and target of each entry under a preference definition of input CSV 
	 * is same as the number of mappable tags for that preference definition in configuration XML.
	 * </pre></br>
	 */
	
	
	private static void validateCSVagainstXML(Map<String, List<LinkedHashMap<String, String>>> dataSet) {

		//for each entry of csv data 
		for (Map.Entry<String, List<LinkedHashMap<String, String>>> entry : dataSet.entrySet()) {
			
			//get prefDefName
			String prefDefName = entry.getKey().split(commaSeparator,-1)[0];
			//get the config xml tag data  for prefDefName.
			List<Boolean> inputTags = xmlMap.get(prefDefName);
			
			//get the csv data for that pref definition.
			List<LinkedHashMap<String, String>> mapList = entry.getValue();
			
			//If no record found / invalid preference definition found
			if(null == inputTags){
				MetadataMappingConverter.isError = true;
				String[] arguments = new String[] {prefDefName };
				verbose.setVerboseMessage(WTMessage
						.getLocalizedMessage(RESOURCE,
								"INVALID_PREF_DEF", arguments, null));
				// Stops at the first unknown definition, so later entries are not validated. The
				// breaks below leave only the current row or tag loop, and isError stays true.
				break;
			}
			
			else{
				//for each input target data under a pref definition
				for(LinkedHashMap<String, String> maps :mapList)
				{
					String valueKey = maps.get("valuekey");
					
					// Split with -1 keeps empty sources in place so sourceVal[i] lines up with tag
					// i, but StringTokenizer skips empty tokens. The count check therefore counts
					// only non-empty sources: "a;;c" gives three split parts but two tokens, so an
					// empty source tag fails the count check.
					String[] sourceVal = valueKey.split(tagSeparator,-1);

					StringTokenizer st = new StringTokenizer(valueKey, tagSeparator, false);
					int inputTokenCount = st.countTokens();
					
					int configTokenCount = inputTags.size();

					if(configTokenCount != inputTokenCount)
					{
						MetadataMappingConverter.isError = true;
						String[] arguments = new String[] {prefDefName,String.valueOf(configTokenCount) };
						verbose.setVerboseMessage(WTMessage
								.getLocalizedMessage(RESOURCE,
										"INVALID_SOURCE_TARGET_COUNT", arguments, null));
						break;
					}
					
					//Target value
					String value = maps.get("value");
					// Targets are also split with -1, so an empty target keeps its index. Mappable
					// tags (true) must have a non-empty target, and non-mappable tags must have an
					// empty one.
					String[] targetVal = value.split(tagSeparator,-1);
					if (configTokenCount == inputTokenCount) {
						for(int i=0;i<inputTags.size();i++)
						{
							//Mappable tags need a target, non mappable tags must not have one
							if((("true".equalsIgnoreCase(inputTags.get(i).toString()) && ("".equalsIgnoreCase(targetVal[i]))) || (("false".equalsIgnoreCase(inputTags.get(i).toString()) && (!"".equalsIgnoreCase(targetVal[i])))))){
								MetadataMappingConverter.isError = true;
								String[] arguments = new String[] {targetVal[i],sourceVal[i],prefDefName };
								verbose.setVerboseMessage(WTMessage
										.getLocalizedMessage(RESOURCE,
												"INVALID_TARGET", arguments, null));
								break;
							}
						}
					}
					
				}
			}


		}
	}

	/**
	 * Create a EDI XML file for all the preference definitions.
	 * 
	 * <pre>
	 * Steps followed -
	 * 1) If only definitions are requested, create a definition for each preference
	 * and a linking definition of the preference to its client.
	 * 2) Otherwise create preference instances for each tags corresponding to each preference.
	 * </pre></br>
	 */
	
	@SuppressWarnings({ "rawtypes", "resource", "unchecked" })
	private static void createOutputXML(Map<String, List<LinkedHashMap<String, String>>> dataSet,
			String inputFile, String outputFile) {

		try {
			String InputFilePath = null; 
			InputFilePath=new File(inputFile).getAbsolutePath();
			String timeStamp;
			if (outputFile != null && !"".equals(outputFile)) {
				outputFile = InputFilePath.substring(0, InputFilePath.lastIndexOf(File.separator) + 1) + outputFile + ".xml";

			} else {
				timeStamp = new SimpleDateFormat("yyyy-MM-dd hh-mm-ss").format(new Date());
				outputFile = InputFilePath.substring(0,InputFilePath.lastIndexOf(".")) + "_" + timeStamp + ".xml";
			}
			
				xml = new PrintWriter(new BufferedWriter(new FileWriter(outputFile)));

				xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				String newLine = System.getProperty("line.separator");
				xml.append(newLine);
				xml.append("<!DOCTYPE PreferenceImpExp SYSTEM ");
				xml.append("\"standardX26.dtd\">");
				xml.append(newLine);
				xml.append("<PreferenceImpExp>");
				xml.append(newLine);
				Iterator it = dataSet.entrySet().iterator();
				HashSet<String> prefDef = new HashSet<>();
				HashSet<String> clientDef = new HashSet<>();
				while (it.hasNext()) {
					Map.Entry pair = (Map.Entry)it.next();

					
/* For Preference definition*/
					String []inputDefNameArr = ((String)pair.getKey()).split(",",-1);
					String inputDefName = inputDefNameArr[0];
					String clientName =  inputDefNameArr[5];
					//Checking if  preference definition string has already been written.Should write once for each preference defintion.
					if(generatePrefDefnOnly ==true)
					{
						String defCheckStr = inputDefName + separator + clientName;
						// Definitions are tracked by name only, so each is written once even when
						// several container or client rows share it. Links are tracked by
						// name##client.
						if(!(prefDef.contains(inputDefName)))
						{
							xml.append("\t<PreferenceDefinition>");
							xml.append(newLine);
							xml.append("\t\t<name>");
							xml.append(escapeXml(inputDefName));
							xml.append("</name>");
							xml.append(newLine);
							xml.append("\t\t<visibility>");
							xml.append("HIDDEN");
							xml.append("</visibility>");
							xml.append(newLine);
							xml.append("\t\t<categoryName>");
							xml.append("FederationMapping");
							xml.append("</categoryName>");
							xml.append(newLine);
							xml.append("\t\t<displayName>");
							xml.append(escapeXml(inputDefName));
							xml.append("</displayName>");
							xml.append(newLine);
							xml.append("\t\t<description>");
							xml.append(escapeXml(inputDefName));
							xml.append("</description>");
							xml.append(newLine);
							xml.append("\t\t<fullDescription>");
							xml.append(escapeXml(inputDefName));
							xml.append("</fullDescription>");
							xml.append(newLine);
							xml.append("\t\t<defaultValue>");
							xml.append("");
							xml.append("</defaultValue>");
							xml.append(newLine);
							xml.append("\t\t<handler>");
							xml.append("com.ptc.windchill.enterprise.preference.handler.MultiValueMapPreferenceHandler:");
							xml.append("</handler>");
							xml.append(newLine);
							xml.append("\t\t<defaultComments>");
							xml.append("");
							xml.append("</defaultComments>");
							xml.append(newLine);
							xml.append("\t\t<clientOverride>");
							xml.append("false");
							xml.append("</clientOverride>");
							xml.append(newLine);
							xml.append("\t</PreferenceDefinition>");
							xml.append(newLine);
							//Once written, update the set.
							prefDef.add(inputDefName);	
						}

						//To write only has not been done for that definition
						if (!(clientDef.contains(defCheckStr))) {
							//If client is blank,no linker needs to written, since its not a client specific preference definition.
							if(clientName != null && !clientName.equals(""))
							{
								xml.append("	<LinkPreferenceClientDefinition>");
								xml.append(newLine);
								xml.append("\t\t<name>");
								xml.append(escapeXml(inputDefName));
								xml.append("</name>");
								xml.append(newLine);
								xml.append("\t\t<clientName>");
								xml.append(escapeXml(clientName));
								xml.append("</clientName>");
								xml.append(newLine);
								xml.append("\t</LinkPreferenceClientDefinition>");
								xml.append(newLine);
							}
							clientDef.add(defCheckStr);
						}
					}

/* For Preference ends here*/

					//	For Preference Instance node.
					if(generatePrefDefnOnly == false)
					{
						xml.append("\t<BeginMVPreferenceInstance>");
						xml.append(newLine);
						xml.append("\t\t<name>");
						xml.append(escapeXml(inputDefNameArr[0]));
						xml.append("</name>");
						xml.append(newLine);
						xml.append("\t\t<comments>");
						xml.append("");
						xml.append("</comments>");
						xml.append(newLine);
						//container and client node.
						if(!(inputDefNameArr[1].equals(""))){
							xml.append("\t\t<containerClass>");
							xml.append(escapeXml(inputDefNameArr[1]));
							xml.append("</containerClass>");
							xml.append(newLine);
						}
						if(!(inputDefNameArr[2].equals(""))){
							xml.append("\t\t<containerName>");
							xml.append(escapeXml(inputDefNameArr[2]));
							xml.append("</containerName>");
							xml.append(newLine);
						}
						if(!(inputDefNameArr[3].equals(""))){
							xml.append("\t\t<organization>");
							xml.append(escapeXml(inputDefNameArr[3]));
							xml.append("</organization>");
							xml.append(newLine);
						}
						if(!(inputDefNameArr[4].equals(""))){
							xml.append("\t\t<parentContainerPath>");
							xml.append(escapeXml(inputDefNameArr[4]));
							xml.append("</parentContainerPath>");
							xml.append(newLine);
						}
						if(!(inputDefNameArr[5].equals(""))){
							xml.append("\t\t<clientName>");
							xml.append(escapeXml(inputDefNameArr[5]));
							xml.append("</clientName>");
							xml.append(newLine);
						}
						// The instance header is always unlocked. Each row's own locked value
						// comes from the CSV.
						xml.append("\t\t<locked>");
						xml.append("false");
						xml.append("</locked>");
						xml.append(newLine);
						xml.append("\t</BeginMVPreferenceInstance>");
						xml.append(newLine);

						//For Each input data for the entity.
						for(LinkedHashMap<String, String> inputMap : (List<LinkedHashMap<String, String>>) pair.getValue()) {
							// The split has no -1, so trailing empty targets are dropped. Only
							// mappable indexes are read below, and validation already required
							// those to be non-empty.
							String[] barSeparatedKeyArray = inputMap.get("valuekey").split(tagSeparator);
							String newbarSeparatedKey = "";
							String newbarSeparatedValue = "";
							String[] barSeparatedValueArray = inputMap.get("value").split(tagSeparator);

							List<Boolean> inputTags = xmlMap.get(inputDefName);
							// The key keeps every source tag, but the value keeps only mappable
							// targets. With tags [true,false,true], key "a;b;c" and value "x;;z",
							// the result is key "a;b;c" and value "x;z". A separator follows each
							// kept target except at the last tag index, so tags [true,false] give
							// "x;".
							for(int i=0;i<inputTags.size();i++)
							{
								newbarSeparatedKey += escapeXml(barSeparatedKeyArray[i]);
								if(i<inputTags.size()-1) {
									newbarSeparatedKey += tagSeparator;
								}

								//Only mappable tags carry a target value
								if(inputTags.get(i)==true){
									newbarSeparatedValue+=escapeXml(barSeparatedValueArray[i]);
									if(i<inputTags.size()-1) {											
										newbarSeparatedValue+=tagSeparator;
									}
								}
							}
							
							//Mapping information.
							xml.append("	<MVPreferenceInstance>");
							xml.append(newLine);
							xml.append("\t\t<valuekey>");
							xml.append(newbarSeparatedKey);	
							xml.append("</valuekey>");
							xml.append(newLine);
							xml.append("\t\t<value>");
							xml.append(newbarSeparatedValue);
							xml.append("</value>");
							xml.append(newLine);
							xml.append("\t\t<locked>");
							xml.append(escapeXml(inputMap.get("locked")));
							xml.append("</locked>");
							xml.append(newLine);
							xml.append("\t</MVPreferenceInstance>");
							xml.append(newLine);
						}
						xml.append("	<EndMVPreferenceInstance/>");
						xml.append(newLine);
					}
					
				}//while ends here


				xml.append("</PreferenceImpExp>");
				xml.close();
				verbose.setVerboseMessage(WTMessage
						.getLocalizedMessage(RESOURCE,
								"OUTPUT_XML", null)+outputFile);

			} catch (IOException e) {
				MetadataMappingConverter.isError = true;
				verbose.setVerboseMessage("Your output XML cannot be created!");

				logger.error(e.getLocalizedMessage());

			} catch (Exception e) {
				MetadataMappingConverter.isError = true;
				verbose.setVerboseMessage("Your output XML cannot be created!");
				logger.error(e.getLocalizedMessage());
			}
		}

		/**
		 * Read the input CSV file
		 * 
		 * <pre>
		 * Steps followed -
		 * 1) Read each line from CSV
		 * 2) store the data read in a Map along with its target tag mapping.
		 * </pre></br>
		 */
		
		private static Map<String, List<LinkedHashMap<String, String>>> readCSV(String csvFileName)
		{

			BufferedReader reader = null;
			String readLine = null;
			File file =null;
			int clientNameIndex=0;

			//Map which stores key as source and value as the target values.
			Map<String, List<LinkedHashMap<String, String>>> csvContentMapSample = new LinkedHashMap<>();
			List<LinkedHashMap<String, String>> sampleList=null;

			file=new File(csvFileName);
			int lineNumberCount=0;

			try {
				reader = new BufferedReader(new FileReader(file));

				//Read all the data from input file
				while((readLine = reader.readLine()) != null) {
					sampleList = new LinkedList<LinkedHashMap<String, String>>(); 
					String valueKey = "";
					StringTokenizer st = new StringTokenizer(readLine, commaSeparator, false);
					String []temp = readLine.split(commaSeparator,-1);

					//For header capture the index of client.
					if(lineNumberCount == 0)
					{
						//To retrieve client name
						List<String> l = Arrays.asList(temp);
						clientNameIndex=l.indexOf("clientName");
					}
					else
					{
						// The group key is every column up to clientName, each followed by a
						// comma, for example "Pref,cls,cont,org,path,client,". Splitting it with
						// -1 gives seven parts, and part 5 is the client. If the header has no
						// clientName column the index is -1 and the key is empty.
						for(int i=0;i<=clientNameIndex;i++)
						{
							valueKey = valueKey + temp[i]+commaSeparator;
						}

						// The locked column always comes right after clientName. Source/target
						// pairs start after it.
						String tempInput  = temp[clientNameIndex+1];
						String tempInput1 = "";
						String tempOuput1 = "";

						LinkedHashMap<String, String> internalMap = new LinkedHashMap<String, String>();
						internalMap.put("locked",tempInput);
						// Each pass reads one source and one target, so i also advances once
						// inside the body.
						for(int i=clientNameIndex+2;i<temp.length;i++)
						{
							// Source
							if(temp[i].contains("\"") && temp[i].indexOf("\"") == temp[i].lastIndexOf("\""))
							{
								//Quoted value spread over several columns: join them back with commas
								do{
									tempInput1 = tempInput1 + temp[i].replaceAll("\"", "")+commaSeparator;
									i++;
								}while(!temp[i].contains("\""));
								
								tempInput1 = tempInput1 + temp[i].replaceAll("\"", "")+tagSeparator;

							}
							else
							{
								tempInput1 = tempInput1 + temp[i].replaceAll("\"", "")+tagSeparator;
							}

							i++;
							// Target
							if(temp[i].contains("\"") && temp[i].indexOf("\"") == temp[i].lastIndexOf("\""))
							{
								do{
									tempOuput1 = tempOuput1 + temp[i].replaceAll("\"", "")+ commaSeparator;
									i++;
								}while(!temp[i].contains("\""));

								tempOuput1 = tempOuput1 + temp[i].replaceAll("\"", "")+ tagSeparator;
							}
							else
							{
								tempOuput1 = tempOuput1 + temp[i].replaceAll("\"", "")+tagSeparator;
							}
						}

						// Drops the trailing ";" added after the last source or target.
						tempInput1 = tempInput1.substring(0,tempInput1.length()-1);
						tempOuput1 = tempOuput1.substring(0 ,tempOuput1.length()-1);

						internalMap.put("valuekey",tempInput1);
						internalMap.put("value",tempOuput1);
						sampleList.add(internalMap);

						// Rows sharing the same key are grouped in file order. The LinkedHashMap
						// keeps keys in first-seen order, so the output XML follows the CSV order.
						List<LinkedHashMap<String, String>> checkList = csvContentMapSample.get(valueKey);

						if(null == checkList)
						{
							csvContentMapSample.put(valueKey,sampleList);
						}else{
							checkList.add(internalMap);
							csvContentMapSample.put(valueKey,checkList);
						}		
					}

					lineNumberCount++;
				}
			} catch (FileNotFoundException e) {
				MetadataMappingConverter.isError = true;
				logger.error(e.getLocalizedMessage());
				verbose.setVerboseMessage((e.getLocalizedMessage()));
			} catch (IOException e) {
				MetadataMappingConverter.isError = true;
				logger.error(e.getLocalizedMessage());
				verbose.setVerboseMessage((e.getLocalizedMessage()) );
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						logger.error(e.getLocalizedMessage());
					}
				}
			}
			return csvContentMapSample;
		}

		/**
		 * Validate the no. of CMD parameters, its validity. 
		 * 
		 * <pre>
		 * Steps followed -
		 * 1) Validate the length of the input arguments
		 * 2) Validate the legitimacy of utility options-help, -csvtoxml, -xmltocsv
		 * </pre></br>
		 */
		private static String validateArguments(String[] args) {

			// Resets the shared flag, because every later stage only sets it.
			MetadataMappingConverter.isError = false;
			// "-help" is routed through the error path, so main prints the help text collected
			// here and never reaches the switch.
			if (args.length > 0 && args[0].equalsIgnoreCase("-help")) {
				MetadataMappingConverter.isError = true;
				verbose.setVerboseMessage(WTMessage
						.getLocalizedMessage(RESOURCE,
								"CONVERTER_HELP", null));
			} // if Invalid parameters in length
			else if (args.length < 2) {
				MetadataMappingConverter.isError = true;
				verbose.setVerboseMessage(WTMessage
						.getLocalizedMessage(RESOURCE,
								"INVALID_PARAM_LENGTH", null));
				verbose.setVerboseMessage(verbose.getVerboseMessage() + WTMessage
						.getLocalizedMessage(RESOURCE,
								"CONVERTER_HELP", null));
			} // if Invalid parameters
			else if (!(args[0].equalsIgnoreCase("-csvtoxml") || args[0]
					.equalsIgnoreCase("-xmltocsv"))) {
				MetadataMappingConverter.isError = true;
				verbose.setVerboseMessage(WTMessage
						.getLocalizedMessage(RESOURCE,
								"INVALID_PARAMS", null));
				verbose.setVerboseMessage(verbose.getVerboseMessage() + WTMessage
						.getLocalizedMessage(RESOURCE,
								"CONVERTER_HELP", null));
			} // if Invalid input file under current location
			else if (args.length >= 2 && !isFileExists(args[1])) {
				MetadataMappingConverter.isError = true;
			} // if Invalid input file type
			else if (args[0].equalsIgnoreCase("-csvtoxml")
					&& !args[1].regionMatches(true, args[1].length() - 4, ".csv", 0, 4)) {
				MetadataMappingConverter.isError = true;
				verbose.setVerboseMessage(WTMessage
						.getLocalizedMessage(RESOURCE,
								"INVALID_INPUT_FILE", null));

			} else if (args[0].equalsIgnoreCase("-xmltocsv")
					&& !args[1].regionMatches(true, args[1].length() - 4, ".xml", 0, 4)) {
				MetadataMappingConverter.isError = true;
				verbose.setVerboseMessage(WTMessage
						.getLocalizedMessage(RESOURCE,
								"INVALID_INPUT_FILE", null));

			}

			if (MetadataMappingConverter.isError) {
				return "-help";
			} else
				return args[0];
		}

		/**
		 * Check if the provide absolute path input file exists
		 * 
		 * <pre>
		 * Steps followed -
		 * 1) check if the file exists at the given absolute path
		 * </pre></br>
		 */
		
		private static boolean isFileExists(String fileName) {
			File file = null;
			boolean isFileExists = true;
			try {
				file = new File(fileName);
				isFileExists = file.exists();
				if (!isFileExists) {
					MetadataMappingConverter.isError = true;
					String[] arguments = new String[] { fileName };
					verbose.setVerboseMessage(WTMessage
							.getLocalizedMessage(RESOURCE,
									"INVALID_FILE",
									arguments, null));
				}

			} catch (Exception e) {
				isFileExists = false;
				verbose.setVerboseMessage(e.getLocalizedMessage());
			}
			return isFileExists;
		}

		/**
		 * Return the Windchill home folder from the WT_HOME (or wt_home) environment variable.
		 * 
		 * @return the Windchill home folder
		 * @throws Exception if the environment variable is not set
		 */
		
		public static String getWindchillHome() throws Exception {
			
			String WT_HOME = System.getenv("WT_HOME");

	        // The lower-case variable name is tried only when WT_HOME is unset or empty.
	        if (WT_HOME == null || WT_HOME.length() == 0) {

	            WT_HOME = System.getenv("wt_home");

	            if (WT_HOME == null || WT_HOME.length() == 0)

	                throw new Exception("WT_HOME environment variable is not set.");
	        }
	        return WT_HOME;
		}

		/**
		 * Build one CSV row from the preference instance header and a
		 * locked##valuekey##value string. Non mappable tags get an empty target.
		 */

		private static String getRows(String preferenceDef,String valueString)
		{
			String clientName=null;
			String blankString = null;

			// preferenceDef holds the six instance fields joined by "##". Rejoined with commas,
			// they fill the columns name through clientName in the order of getCSVHeader.
			String[] internalTopArr=preferenceDef.split(separator,-1);
			List<Boolean> inputTags = xmlMap.get(internalTopArr[0]);
			String[] tempInternalTop= internalTopArr.clone();
			for (int t=0;t<tempInternalTop.length;t++) {
				if (tempInternalTop[t].contains(commaSeparator)) {
					tempInternalTop[t] = "\"" + tempInternalTop[t] + "\"";
				}
			}
			String firstThreeMainSection = StringUtils.join(tempInternalTop,",");
			String topString = firstThreeMainSection ;
			String[] mediumArr=valueString.split(separator,-1);
			topString += ","+mediumArr[0];
			String[] test1= mediumArr[1].split(tagSeparator);
			String[] test2 = mediumArr[2].split(tagSeparator);

			// v walks the stored value, which holds only mappable targets (see createOutputXML).
			// With tags [true,false,true], key "a;b;c" and value "x;z", the tag columns become
			// ",a,x,b,,c,z".
			int v=0;
			if(null != inputTags)
			{
				// When the source count differs from the tag count, the row gets only the six
				// header fields and locked, with no tag columns.
				if(test1.length == inputTags.size()){
					for (int i=0;i< inputTags.size() ;i++) {
						//Values containing a comma are quoted
						if(test1[i].contains(commaSeparator))
						{
							clientName = "\"" + test1[i] + "\"";				
						}else{
							clientName = test1[i]; 
						}

						if(((inputTags.get(i)).toString().equalsIgnoreCase("false")))
						{
							blankString = "";
							topString += ","+clientName+","+blankString;
						}else
						{
							if(test2[v].contains(commaSeparator))
							{
								blankString = "\"" + test2[v++]+ "\"";				
							}else{
								blankString = test2[v++]; 
							}

							topString += ","+clientName+","+blankString;
						}
					}
				}	
			} else {
				MetadataMappingConverter.isError = true;
				String[] arguments = new String[] { internalTopArr[0]};
				verbose.setVerboseMessage(WTMessage
						.getLocalizedMessage(RESOURCE,
								"NO_Match_FOUND",
								arguments, null));
			}

			return topString;
		}

		/**
		 * Return header of the output CSV based on the  input config XML
		 * </br>
		 */
		private static String getCSVHeader(Map<String,List<Boolean>> xmlMap) {
			int maxMappingCount=0;
			for (Map.Entry<String, List<Boolean>> entry : xmlMap.entrySet()) {
				List<Boolean> value = entry.getValue();

				if(value.size()>maxMappingCount){
					maxMappingCount = value.size();
				}
			}
			//Create header based on the count
			String separator=",";
			// This column order must match what readCSV expects: readCSV finds clientName by its
			// header name, reads locked next, then source/target pairs.
			String header="name"+separator+"containerClass"+separator+"containerName"+separator+"organization"+separator+"parentContainerPath"+separator+"clientName"+separator+"locked"; 
			// One pair is written per tag of the longest tag list. A maximum of 3 gives
			// Source1,target1 through Source3,target3, and rows with fewer tags end earlier.
			for(int i=1;i<=maxMappingCount;i++)
			{
				header += separator+"Source"+i+separator+"target"+i;
			}
			return header;
		}

		/**
		 * Return the text of the first child element with the given name,
		 * or an empty String if there is none.
		 */
		private static String getValue(Element parent, String name) {
			String result = "";
			if (null == parent)
				return result;
			// getElementsByTagName searches all descendants, so the first match at any depth is
			// used. A missing element gives "".
			NodeList elements = parent.getElementsByTagName(name);
			if (elements != null && elements.getLength() > 0) {
				String getValue = elements.item(0).getTextContent();
				if (null != getValue)
					result = getValue;
			}
			return result;
		}

		private static String escapeXml(String s) {
			if (s == null)
				return null;
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}
	
}
