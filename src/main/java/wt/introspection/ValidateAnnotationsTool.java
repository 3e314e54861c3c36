/*
 * Collects, for every persistable concrete class in one package, a map from attribute name to
 * database column name, then writes it to an XML reference file, compares it with an earlier one,
 * or both. main turns the arguments into a package name and a mode, builds the tool and calls
 * executeApp, which always runs processPackage first to fill class2sql before writeReferenceXML or
 * compareSchema reads it. processPackage walks the package's class names from the shared model
 * registry and filters them, and excerciseClassInfo with excerciseProperties turns each base
 * table's column descriptors into one map per class. compareSchema parses the reference file
 * through readReferenceXML into doc and reports each mismatching attribute to the console and to a
 * report file.
 */
package wt.introspection;

import com.ptc.windchill.instassm.ReleaseId;
import com.ptc.windchill.instassm.ReleaseIdException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import wt.log4j.LogR;
import wt.util.AppStarter;
import wt.util.MappedRegistry;
import wt.util.UserMessage;
import wt.util.WTException;
import wt.util.version.WindchillVersion;

/*
 * 
 * Tool to check consistency of database schema for persistable classes.
 * This is done by comparing an earlier created reference XML file with attribute to dbcolumn metadata with
 * the schema metadata collected at runtime from the introspection APIs
 * 
 * usage: see main method below
 * 
 * 
 */
public class ValidateAnnotationsTool {

    private static final Logger logger = LogR.getLogger(ValidateAnnotationsTool.class.getName());
 
    /**
     * Shared by all instances and loaded once by the static block below; if loading fails it stays
     * null and only a message is sent.
     */
    private static MappedRegistry modelRegistry = null;
    /**
     * create and compare are independent in executeApp, so both steps can run, though main sets at
     * most one of them.
     */
    private boolean create;
    private boolean compare;
    private String packageName;
    private String refXML;
    /**
     * Set by executeApp; compareSchema writes to this path, so it must run after executeApp has
     * set it.
     */
    private String reportFile;
    // key: domain.className, value: map <key: attributeName, value: dbcolumnname>
    private Map<String, Map<String, String>> class2sql = new HashMap<String, Map<String, String>>();
    private Map<String, Map<String, String>> class2sqlRef = new HashMap<String, Map<String, String>>();

 	/**
 	 * Filled by readReferenceXML and then walked by compareSchema.
 	 */
 	private Document doc = null;

    // initialize the model registry
    static {
	try {
	    // The registry file is looked up in the directory named by the wt.generation.bin.dir
	    // system property.
	    modelRegistry = MappedRegistry.get("modelRegistry.properties", System.getProperty("wt.generation.bin.dir"));
	} catch (WTException e) {
	    UserMessage.send("Registry initialization error: " + e);
	}
    }

    public ValidateAnnotationsTool(String packageName, String xml) {

	this.packageName = packageName;
	this.refXML = xml;
    }
    public boolean isCreate() {
		return create;
	}

	public void setCreate(boolean create) {
		this.create = create;
	}

	public boolean isCompare() {
		return compare;
	}

	public void setCompare(boolean compare) {
		this.compare = compare;
	}

    public void executeApp() throws Exception {

	long start = System.currentTimeMillis();
	// Without wt.wt.temp set, this falls back to C:\temp; for package wt.part the report becomes
	// <temp>/wt.part_compareschema_Report.log.
	String TEMPDIR = System.getProperty("wt.temp", "C:" + File.separator+"temp"); 
	reportFile = TEMPDIR + File.separator + packageName + "_compareschema_Report.log";
	// Must run before either step below, since both only read the class2sql map it fills.
	processPackage(packageName);
	
	if (create == true) {
	
		writeReferenceXML(packageName);
	} 
	// The outcome is only reported here; main exits with 0 whether or not the schemas match.
	if (compare == true)
		if (compareSchema()) {
			UserMessage.send("");
			UserMessage.send(
					"Current db schema for all persistable classes in package '" + packageName + "'  MATCHES with earlier created schema");
			UserMessage.send("");
		}	else {
			UserMessage.send("");
			UserMessage.send("Current db schema for all persistable classes in package '" + packageName + "' DOES NOT MATCH with earlier created schema");
			UserMessage.send("See report log at "+ reportFile + " for details");
			UserMessage.send("");

		}


	long stop = (System.currentTimeMillis() - start) / 1000;
	}

    // return all installed assemblies as XML elements
    public String getInstalledAssemblies() {
    		// One empty assembly element per release id, its releaseid made of the assembly id and
    		// release component joined by a dot; on ReleaseIdException whatever was appended so
    		// far is returned.
    		StringBuffer assemblies = new StringBuffer();
    		try {
        	ReleaseId[] mods = WindchillVersion.getInstalledAssemblyReleaseIds();
        	
    	        for (int i=0; i<mods.length; i++) {
    	        	assemblies.append("<assembly releaseid=\"" + mods[i].getAssemblyId() + "." + mods[i].getReleaseIdComponent() 
    	        			+ "\"" + " name=\"" 
    	        			+ WindchillVersion.getDisplayLabelFor(mods[i]) + "\" /> "); }		
        	} catch (ReleaseIdException e) {}
    	return assemblies.toString();
    }
    /**
     * Generate XML file
     */

    public void writeReferenceXML(String packageName) throws IOException {
    	String TEMPDIR = System.getProperty("wt.temp", "C:" + File.separator+"temp"); 
    	// For package wt.part this is <temp>/wt.part_schema.xml; -compare takes a full path, so
    	// this file must be passed to it explicitly.
    	String xmlFile = TEMPDIR + File.separator + packageName + "_" + "schema.xml";
	   
	   if (logger.isDebugEnabled()) {
			logger.debug("Writing reference XML to file: " + xmlFile);
	   }
	StringBuffer root = new StringBuffer();
	// The creation date is the local time in LocalDateTime.toString form, with no zone.
	root.append("<columnattributemap creationdate=\"" + LocalDateTime.now().toString() + "\" >");
	root.append("<InstalledAssemblies>");
	root.append(getInstalledAssemblies());
	root.append("</InstalledAssemblies>");	

	// HashMap order, so classes and mappings may be written in a different order between runs;
	// compareSchema looks them up by name, so order does not matter.
	for (Map.Entry<String, Map<String, String>> entry : class2sql.entrySet()) {
	    root.append("<class name=\"" + entry.getKey() + "\" " + ">");
	    for (Map.Entry<String, String> entry2 : entry.getValue().entrySet()) {
		root.append("<mapping attribute=\"" + entry2.getKey() + "\" " + "dbcolumn=\""
			+ entry2.getValue() + "\" />");
	    }
	    root.append("</class>");
	}
	root.append("</columnattributemap>");
	try {
       
        // An identity transform of the built string re-indents it, so the text must be well-formed
        // XML or the transform fails.
        StreamSource stream = new StreamSource(new StringReader(root.toString()));
        StreamResult result = new StreamResult(new File(xmlFile));
        
        TransformerFactory transFactory = TransformerFactory.newInstance();
        Transformer transformer = transFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(stream, result);
        
	} catch (Exception e) {
		if (logger.isDebugEnabled()) {
			logger.debug("Error while writing XML file : ", e);
		}
		// Wrapped as unchecked because the method only declares IOException.
		throw new RuntimeException(e);
	}
    }
    
    /**
     * Validate db schema metadata XML
     * 
     */
    public boolean compareSchema() throws Exception {
    	
    	// Creates or truncates the report file on each comparison.
    	PrintWriter writer = new PrintWriter(reportFile);
    	try {
    	boolean status = true;
    	readReferenceXML(refXML);
    	
    	// Matches class elements at any depth, in document order.
    	NodeList nList = doc.getElementsByTagName("class");
    	for (int temp = 0; temp < nList.getLength(); temp++) {
    		Node nNode = nList.item(temp);
    		// This name must equal the concrete class name used as the key in excerciseClassInfo.
    		String classname = nNode.getAttributes().getNamedItem("name").getNodeValue();
    	
    		NodeList cList = nNode.getChildNodes();
    		Map<String, String> classColumnMap = class2sql.get(classname);
    		// A class in the reference but no longer collected gets an empty map, so each of its
    		// reference attributes finds a null column and counts as a mismatch.
    		if (classColumnMap == null) classColumnMap = new HashMap<String, String>();
    		for (int t = 0; t < cList.getLength(); t++) {
    			Node cNode = cList.item(t);
    			// Child nodes include whitespace text nodes left by indentation; only elements
    			// with attributes, the mapping elements, are checked.
    			if (cNode.hasAttributes()) {
    				String attr = cNode.getAttributes().getNamedItem("attribute").getNodeValue();
    				String dbcolref = cNode.getAttributes().getNamedItem("dbcolumn").getNodeValue();
    				// Only attributes listed in the reference are visited, so columns present now
    				// but absent from the reference never fail the comparison.
    				String dbcolcurr = classColumnMap.get(attr);
    			if (!dbcolref.equals(dbcolcurr)) {
    				status = false;
    				String msg = "In modelled class: '" + classname +  "' column name: '" + dbcolcurr 
    				+ "' for attribute '" + attr + "' DOES NOT MATCH with original schema column name '" + dbcolref + "'"; 
    						writer.println(msg);
    						writer.println("");
    						UserMessage.send(msg);
    						UserMessage.send("");
    				}	else {
        					String msg="In modelled class: '" + classname +  "' column name: '" + dbcolcurr 
        					+ "' for attribute '" + attr + "' matches with original schema column name '" + dbcolref + "'"; 
        							if (logger.isDebugEnabled()) {
        									logger.debug(msg);
        							}

    					}
    				}
    	
    	
    		}
    	} 
    	// Mismatch lines are already in the report, so the summary is written only on a full
    	// match.
    	if (status == true) {
    		
    			writer.println("Current db schema for all persistable classes in package '" + packageName + "'  MATCHES with earlier created schema");
    			
    	}

    	writer.flush();
    	return status;
    	} finally {
    	// Closes the report even when parsing or reading the reference throws.
    	writer.close();
    	}
    }
 
    
    
	public void readReferenceXML(String filePath) throws Exception {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// the reference XML needs no DTD, so external entities are refused
		dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		dbFactory.setExpandEntityReferences(false);
		 DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		 doc = dBuilder.parse(new File(filePath));
	
}

    /*
     * loop for each class and its properties in the model registry
     */
    protected void processPackage(String packageName) throws wt.introspection.WTIntrospectionException {

	Class clazz;
	ClassInfo classInfo;

	UserMessage.send("------------------------------------------------------------");
	UserMessage.send(" ValidateAnnotationsTool :  "
		+ "Processing package '" + packageName + "'");
	UserMessage.send("");

	// Yields short class names; each is trimmed and prefixed with the package, so " Part " in
	// wt.part becomes wt.part.Part.
	Iterator entries = modelRegistry.values(packageName);

	while (entries.hasNext()) {
	    String className = (String) entries.next();
	    className = packageName + '.' + className.trim();

	    if (Rule.hasInfoObject(className)) {
		try {
		    clazz = Class.forName(className);
		    // Classes assignable to neither type are skipped without a message.
		    if (!(Rule.OBJECT_MAPPABLE.isAssignableFrom(clazz)) 
			    && !(Rule.DATASTORE_ELEMENT.isAssignableFrom(clazz))) {
			continue;
		    }

		    classInfo = WTIntrospector.getClassInfo(className);

		    // Only classes that are both persistable and concrete get a column map.
		    if (classInfo.isPersistable()  && (classInfo.isConcrete())) {

			if (logger.isDebugEnabled()) {
				logger.debug("  Processing persistent + concrete class: " + className);
			} 

			excerciseClassInfo(classInfo);
		    }

		} catch (ClassNotFoundException cnf) {
		    UserMessage.send("*** " + className + " .class file not found");
		} catch (ExceptionInInitializerError eie) {
		    UserMessage.send("*** " + className + " cannot be loaded: " + eie.toString());
		} catch (LinkageError le) {
		    UserMessage.send("*** " + className + " cannot be loaded: " + le.toString());
		}
	    }
	}
    }

    /*
     * Collect the attribute to column mapping of a ClassInfo
     * 
     */
    protected void excerciseClassInfo(ClassInfo classInfo) throws WTIntrospectionException {

	
	if (logger.isDebugEnabled())
			logger.debug("Excercising classinfo for : " + classInfo.getClassname() );
	
	DatabaseInfo dbInfo = classInfo.getDatabaseInfo();
	BaseTableInfo baseTableInfo = dbInfo.getBaseTableInfo();

	ColumnDescriptor[] descriptors = baseTableInfo.getColumnDescriptors();

	// Keyed by the concrete class name, which is what writeReferenceXML writes and compareSchema
	// looks up.
	String name = classInfo.getConcreteClass().getName();
	
	if (logger.isDebugEnabled())
			logger.debug("Excercising properties for : " + classInfo.getClassname() );
	
	// Replaces any map collected earlier under the same class name.
	this.class2sql.put(name, excerciseProperties(descriptors));

    }

    /*
     * map the column descriptors' names to their column names
     */
    protected Map<String, String> excerciseProperties(ColumnDescriptor[] descriptors) {
    Map<String, String> mapClass = new HashMap<String, String>();
    for (int i = 0; i < descriptors.length ; i++) {
		ColumnDescriptor curr = descriptors[i];
		if (logger.isDebugEnabled())
			logger.debug("Excercising columsn descriptor : " + curr.getName() + " " + curr.getColumnName());
    	// If two descriptors share a name, the later one's column wins.
    	mapClass.put(curr.getName(), curr.getColumnName());
		 
    }
		
	
	return mapClass;
    }
    public static void printUsage() {
    	System.out.println("Usage : ");
    	System.out.println(" ValidateAnnotations <package name > -options [args ..]");
    	System.out.println("   Where options include:");
    	System.out.println("     -create : create reference XML with attribute to DB column metadata in $wnc.temp ");
    	System.out.println("     -compare [< fully qualified path of reference XML file to compare >]");
    	
    		
       }

    public static void main(String[] args) {
     
    	// Read only to be logged at debug level.
    	String xml = System.getenv("CLASSPATH");
	if (logger.isDebugEnabled()) { 
		logger.debug("......... CLASSPATH .............");
		logger.debug(xml);
		logger.debug("..................................");
	}
	
	boolean create = false;
	boolean compare = false;
	
	String packageName = null;
	
	String refXML = null;

	try {
	if (args.length > 0) {
		// setup the standard properties
		AppStarter.setupProperties(args);

		// Two arguments mean package plus -create, for example "wt.part -create"; any other second
		// argument leaves both flags false, so classes are only collected.
		if (args.length==2) {
		packageName = args[0];
		// Check if optional argument is correct
		create = "-create".equalsIgnoreCase(args[1].trim()) ? true : false;
		} else if (args.length==3) {
			packageName = args[0];
			// Check if optional argument is correct
			compare = "-compare".equalsIgnoreCase(args[1].trim()) ? true : false;
			if (compare == false) printUsage();
			// set refXML
			refXML = args[2].trim();
			if (logger.isDebugEnabled())
				logger.debug("reference XML from args " + refXML);
			if (refXML==null || refXML.isEmpty())
				throw new Exception("Invalid arguemnts : referenceXml required for comparison");

		

		} else {
			printUsage();
			System.exit(-1);
		}

		
		
		    ValidateAnnotationsTool tool = new ValidateAnnotationsTool(packageName, refXML);
		    	

		    tool.setCompare(new Boolean(compare));
		    tool.setCreate(new Boolean(create));
		    	tool.executeApp();

		
		// Exits 0 after any completed run, matching or not.
		System.exit(0);
	    } else {
	    	// No arguments prints usage without calling System.exit.
	    	printUsage();
	    }
	    
	} catch (WTException toe) {
	    UserMessage.send("ValidateAnnotationsTool exception: " + toe);
	    if (logger.isDebugEnabled()) {
	    	logger.debug("ValidateAnnotationsTool exception:", toe);
	    }
	    System.exit(-1);
	} catch (Throwable sodd) {
		if (logger.isDebugEnabled()) {
			logger.debug(sodd);
		}
	    	sodd.printStackTrace();
	    System.exit(-1);
	}
    }
}
