package wt.load.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;

import wt.ixb.handlers.netmarkets.NMImportProperties;
import wt.ixb.publicforapps.IxbHelper;
import wt.util.WTException;
import wt.util.WTStringUtilities;
import wt.util.WrappedTimestamp;

@SuppressWarnings("all")
public class PrepMapFile {
  private static final String CSV_TXT = "csv";
  private static final String PROP_COMMENT_PRFX = "#";
  /**
   * Indent for continuation lines in the NmLoader declaration.
   */
  private static final String SPACE = "                          ";

  /* the key is the ~entity tag~ from the map file; the value is the ~entity handler~
   * from the map file and the ~attribute names~ from the map file positioned as in the file
   */
  private static final Hashtable<String,DtdEntry> ENTITY_MAP = new Hashtable<String,DtdEntry>();
  private static final Hashtable<String,String> SUBSTN_MAP = new Hashtable<String,String>();
  /**
   * Tags already reported as missing, so the warning appears once per tag per processed file.
   */
  private final Set<String> absentEntries = new HashSet<>(1);

  static {
    // The five XML predefined entities, keyed by the single character each replaces.
    SUBSTN_MAP.put("<", "&lt;");
    SUBSTN_MAP.put("&", "&amp;");
    SUBSTN_MAP.put("\"", "&quot;");
    SUBSTN_MAP.put("'", "&apos;");
    SUBSTN_MAP.put(">", "&gt;");
  }

  private File mapFile;
  /** the content generated from the @code $mapFile@ lines, held in file order */
  private final StringBuffer output;
  private final StringBuffer dtdStrBuff;
  private final String newline;

  private String delimiter;
  private boolean preserveSpaces;
  private String sourceEncoding;
  private boolean verbose;

  public PrepMapFile () throws WTException {
    delimiter = ",";
    preserveSpaces = false;
    output = new StringBuffer();
    newline = System.getProperty("line.separator");
    dtdStrBuff = new StringBuffer ();
    if (NMImportProperties.VERBOSE) {
      enableVerbose();
    }
  }

  public PrepMapFile (String mapFilePath) throws WTException {
    this(mapFilePath, null, ",", false);
  }

  public PrepMapFile (String mapFilePath, String sourceEncoding) throws WTException {
    this(mapFilePath, sourceEncoding, ",", false);
  }

  public PrepMapFile (String mapFilePath, String sourceEncoding, String delimiter) throws WTException {
    this(mapFilePath, sourceEncoding, delimiter, false);
  }

  public PrepMapFile (String mapFilePath, String sourceEncoding, String delimiter, boolean
      preserveSpaces) throws WTException {
    this();
    mapFile = new File(mapFilePath);
    this.sourceEncoding = sourceEncoding;
    // A null delimiter keeps the default ",".
    if (delimiter != null) {
      this.delimiter = delimiter;
    }
    this.preserveSpaces = preserveSpaces;
  }

  public void enableVerbose () {
    verbose = true;
  }

  public void processFile () throws IOException {
    String line;
    // The map file is read with the platform default charset; sourceEncoding applies only to CSV
    // input.
    try (BufferedReader mapFileReader = new BufferedReader(new FileReader(mapFile))) {
      do {
        line = mapFileReader.readLine();
        if (line != null) {
          processLine(line);
        }
      }
      while (line != null);
    }

    if (verbose) {
      // print the EntityMap AS read:
      PrintWriter out = new PrintWriter(System.out);
      writeTemplateDB(out);
      out.flush();
    }
  }

  public void makeDtd () throws IOException {
    // Hashtable enumeration order is unrelated to map-file order, so declarations come out in hash
    // order. A second enumeration is needed because doTopLevel exhausts the first. Each call
    // appends again to the same buffer.
    Enumeration<String> keys = ENTITY_MAP.keys();
    // this initiates the @code dtdStrBuff@ AND sets the @code ELEMENT NmLoader@
    doTopLevel(keys, dtdStrBuff);
    Enumeration<String> keys1 = ENTITY_MAP.keys();
		while (keys1.hasMoreElements()) {
			processEntities(keys1.nextElement());
			dtdStrBuff.append(newline).append(newline);
		}
  }

  public StringBuffer getDtdBuff () throws WTException {
    try {
      if (dtdStrBuff.length() == 0) {
        if (mapFile == null) {
          throw new IllegalStateException("Cannot make dtd!");
        }
        makeDtd();
      }
      return dtdStrBuff;
    } catch (IOException ioex) {
      throw new WTException(ioex);
    }
  }

  private void writeTemplateDB (PrintWriter out) {
    Set<Map.Entry<String, DtdEntry>> set = ENTITY_MAP.entrySet();

    out.println("\n~~~~~~~~~~ Entity Map ~~~~~~~~~~");
    for (Map.Entry<String, DtdEntry> me : set) {
      out.println ((me.getKey()).concat("=").concat(me.getValue().getHandler()));
    }
    out.println("~~~~~~~~~~~~~~~~~~~~~\n");
  }

  private void processEntities(String key) {
    List<String> elements = ENTITY_MAP.get(key).getAttrs();
    String origKey = key;
    boolean origTagHasCsv = origKey.startsWith(CSV_TXT);
    if (!origTagHasCsv) {
      key = prependCsv (key);
    }
    //<!ELEMENT csvXER_TEMPLATE  ( csvEN, csvTE, csvCATEGORY_AL, csvTEMPLATE_ID )>
    dtdStrBuff.append("<!ELEMENT ").append(key).append(" ");
    // drill thru attribute names to build the DTD ELEMENT
    if (elements.isEmpty()) {
      dtdStrBuff.append(" EMPTY >");
    }
    else {
      dtdStrBuff.append("( ");
      dtdStrBuff.append(elements.get(0));

      for (String elName : elements.subList(1, elements.size())) {
        dtdStrBuff.append(", ").append(elName);
      }
      dtdStrBuff.append(" )>").append(newline);
    }
    dtdStrBuff.append(newline);

    // <!ATTLIST product handler CDATA #IMPLIED>
    dtdStrBuff.append("<!ATTLIST ").append(key).append("  handler CDATA #IMPLIED>").append(
        newline);
    for (String attName : elements) {
      addElement(attName);
    }
  }

  private void addElement (String elementName) {
    if (!elementName.startsWith(CSV_TXT)) {
      elementName = prependCsv (elementName);
    }
    if (isElementNew(elementName)) {
      dtdStrBuff.append("<!ELEMENT ").append(elementName).append(" (#PCDATA) >").append(newline);
    }
  }

  private boolean isElementNew (String elementName) {
    // Matching "<!ELEMENT name (" declares an attribute shared by several entities only once. It
    // also matches an entity's "( " declaration, so an attribute named like an entity is not
    // declared again as #PCDATA.
    int idx = dtdStrBuff.indexOf("<!ELEMENT ".concat(elementName).concat(" ("));
    return idx == -1;
  }

  private void doTopLevel(Enumeration<String> keys, StringBuffer sb) {
    boolean isFirst = true;
    //<!ELEMENT NmLoader ( (csvXER_TEMPLATE*, csvXER_...)>
    sb.append("<!ELEMENT NmLoader ( (");
    do {
      if (keys.hasMoreElements()) {
        String elementName = keys.nextElement();
        if (!elementName.startsWith(CSV_TXT)) {
          elementName = prependCsv (elementName);
        }
        if (!isFirst) {
          sb.append("*,").append(newline).append(SPACE).append(elementName);
        } else {
          isFirst = false;
          sb.append(elementName);
        }
      }
      else {
        break;
      }
    } while (true);
    sb.append("*)*)").append(newline).append(">").append(newline);
  }

  public String getDtd () {
    return dtdStrBuff.toString();
  }

  @Override
  public String toString() {
    return output.toString();
  }

  private void processLine(String line) {
    if (line == null || line.isEmpty()) {
      return;
    }

    // Map line fields are separated by "~": tag, command, handler, then attribute names. A line
    // with fewer than three fields is skipped.
    String [] entity = line.split("~");
    if (entity.length < 3) {
      return;
    }

    // put element name in place
    if (!entity[0].startsWith(CSV_TXT)) {
      entity[0] = prependCsv(entity[0]);
    }

    output.append("<").append(entity[0]);

    if (verbose && !"create".equals(entity[1])) {
      printLine("Non-create command");
    }

    output.append(" handler=\"").append(entity[2]).append("\">").append(newline);

    List<String> attributes = new ArrayList<String>();
    // drill thru attributes' names to build the element
    int numAttrs = entity.length;
    for (int i = 3; i < numAttrs; i++) {
      // Spaces become underscores so the name can be used as a tag. The template uses the bare
      // name, while the DTD entry stores it with the "csv" prefix.
      String attrName = entity[i].replace(' ', '_');
      attributes.add(prependCsv(attrName));
      output.append("    <").append(attrName).append(">").append("</").append(attrName).append(">").append(newline);
    }

    output.append("</").append(entity[0]).append(">").append(newline);

    // The key carries the "csv" prefix and is trimmed. The map is static, so entries persist
    // across instances, and a repeated tag replaces the earlier entry.
    ENTITY_MAP.put(entity[0].trim(), new DtdEntry(entity[2], attributes));
  }

  /**
   * This method generates the XML load content as a @code StringBuffer@.
   * The generated content follows the DTD produced by the PrepMapFile.
   * @param deliveredFileName
   * @return StringBuffer
   * @exception IOException
   * @exception FileNotFoundException
   */
  public StringBuffer generateLoadFile(String deliveredFileName) throws IOException {
    // The extension check is case-sensitive, so "data.CSV" is rejected, while the ".xml" check in
    // the overload ignores case.
    if (deliveredFileName == null || deliveredFileName.length() == 0 || !deliveredFileName.endsWith(".csv")) {
      throw new IOException("Illegal file name: " + deliveredFileName);
    }

    FileInputStream fis = new FileInputStream (deliveredFileName);
    InputStreamReader srcReader;

    // A null encoding means the platform default charset.
    if (sourceEncoding == null) {
      srcReader = new InputStreamReader(fis);
    }
    else {
      try {
        srcReader = new InputStreamReader (fis, sourceEncoding);
      } catch (IOException e) {
        fis.close();
        throw e;
      }
    }

    // Printed even when verbose is off.
    printLine("Reading source csv file with encoding " + srcReader.getEncoding());
    // At this point we have an open CSV file....
    // read this file to process each line:

    try (BufferedReader sourceFile = new BufferedReader (srcReader)) {
      return processCsvFile(sourceFile);
    }
  }

  /**
   * This method generates the XML file that follows the DTD produced by the PrepMapFile.  This file
   * contains elements where the data from the CSV input file becomes the contents of the elements.
   * @param outputDir
   * @param inputDir
   * @param srcFileName
   * @param createBak boolean - instructs if a back up copy of an existing output file is to be created before it is overwritten
   * @exception WTException
   */
  public void generateLoadFile (File outputDir, File inputDir, String srcFileName, boolean createBak)
  throws WTException {
    String inFileName = null;
    StringBuffer result = null;

    try {

      if (srcFileName.toLowerCase().endsWith(".xml")) {
        throw new WTException("Cannot convert an XML file to XML file with this utility!");
      }

      String strippedName = WTStringUtilities.trimTail(srcFileName, '.');
      File outFile = new File(outputDir.getAbsolutePath(), strippedName + ".xml");
      inFileName = inputDir.getAbsolutePath().concat(File.separator).concat(srcFileName);

      if(verbose) {
        printLine("inFile: " + inFileName);
        printLine("outFile: " + outFile.getAbsolutePath());
      }

      boolean outFileExists = outFile.exists();
      boolean fileCreated;

      // An existing read-only output file is reported and skipped without an exception.
      if (outFileExists) {
        if (!outFile.canWrite()) {
          printLine(outFile.getCanonicalPath() + " is read only");
          return;
        }
        fileCreated = true;
      }
      else {
        // the output file does not exist yet
        fileCreated = outFile.createNewFile();
      }

      // The backup is taken only when the file existed before and createBak is set, and it is made
      // before the new content overwrites the file.
      if (fileCreated && outFileExists && createBak) {
        duplicateFile (outFile);
      }

      result = generateLoadFile(inFileName);

      // Output is always written as UTF-8 whatever the source encoding, and the XML declaration
      // names no encoding.
      try (BufferedWriter fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream (outFile), StandardCharsets.UTF_8))) {
        fileWriter.write(result.toString());
      }

    } catch (IOException ioex) {
      throw new WTException(ioex);
    }
  }

  public void generateLoadFile (String destinationDirName, String sourceFileName, boolean createBak)
  throws WTException {
    File sourceFile = new File(sourceFileName);
    generateLoadFile(new File(destinationDirName), sourceFile.getAbsoluteFile().getParentFile(), sourceFile.getName(), createBak);
  }

  public void generateLoadFile (File outputDir, File inputDir, String srcFileName)
  throws WTException {
    generateLoadFile(outputDir, inputDir, srcFileName, false);
  }

  /**
   * This method processes the CSV source file and returns a @code StringBuffer@ containing the modified
   * lines as an XML document.  The XML document is lines formatted with termination characters and no encoding specification.
   * @param sourceFile
   * @param dtd
   * @return StringBuffer
   * @exception IOException
   */
  public StringBuffer processCsvFile (BufferedReader sourceFile, String dtd) throws IOException {
    String line;
    StringBuffer new_xmlBuf = new StringBuffer();
    // No newline is written between the declaration and DOCTYPE. Input with no convertible lines
    // still yields an empty NmLoader element.
    new_xmlBuf.append("<?xml version=\"1.0\" ?>");
    new_xmlBuf.append("<!DOCTYPE NmLoader SYSTEM \"");
    new_xmlBuf.append(dtd.trim());
    new_xmlBuf.append("\">");
    new_xmlBuf.append(newline).append("<NmLoader>").append(newline);

    StringBuffer temp = new StringBuffer();
    String returnedLine;
    boolean atLeastOneLine = false;
    do {
      line = sourceFile.readLine();
      if (line == null) {
        break;
      }
      else {
        returnedLine = processCsvLine(line);
        if (returnedLine != null) {
          // make sure we have at least one line that can be converted
          atLeastOneLine = true;
          temp.append(returnedLine).append(newline);
        }
      }
    }
    while (true);

    if (!atLeastOneLine && verbose) {
      printLine("Input file doesn't have any content that can be converted!!! An output file with empty NmLoader definitions will be generated.");
    }

    // Cleared so that each processed file reports its unknown tags again.
    absentEntries.clear();
    return new_xmlBuf.append(temp).append("</NmLoader>");
  }

  public StringBuffer processCsvBuffer(StringBuffer output) throws IOException {
    return processCsvBuffer(output, IxbHelper.STANDARD_DTD);
  }

  public StringBuffer processCsvBuffer (StringBuffer output, String dtd) throws IOException {
    try( BufferedReader sourceFile = new BufferedReader (new StringReader(output.toString())) ) {
      return processCsvFile(sourceFile, dtd);
    }
  }

  public StringBuffer processCsvFile (BufferedReader sourceFile) throws IOException {
    return processCsvFile(sourceFile, IxbHelper.STANDARD_DTD);
  }

  private String processCsvLine (String line) {
    String tag;
	// check for empty line for backwards compatibility
    if (line == null || line.isEmpty()) {
    	return null;
    }

    if(line.startsWith(PROP_COMMENT_PRFX)) {
    	return null; // comment line
    }
    String space = "    ";
    // Delimiters come back as tokens so that adjacent ones can be told apart from values.
    StringTokenizer strTok = new StringTokenizer(line, delimiter, true);
    // the first token is the "entity" name
    tag = strTok.nextToken().trim();
    // ALSO, it is the "super tag" of the group
    String supertag = prependCsv(tag);
    // The lookup always adds the "csv" prefix, so the CSV tag "Part" matches the map key
    // "csvPart". A line whose tag has no map entry produces no output.
    DtdEntry attnames = ENTITY_MAP.get(supertag);

    if (verbose && attnames == null && !absentEntries.contains(tag)) {
      absentEntries.add(tag);
      printLine("processCsvLine(): No matching entry found in CSV map file for element - '"+tag+"'!!! " +
        "Ignoring the corresponding line(s) in the Input File.");
    }

    if (attnames == null) {
      // we will NOT do anything until we get a line where the file AND entry item are PRESENT
      return null;
    }

    StringBuffer buffer = new StringBuffer("<");
    buffer.append(supertag).append(" handler=\"").append(attnames.getHandler()).append("\" ");

		// handle empty elements that have no children
		 List<String> elements = attnames.getAttrs();
		 // An entity with no attributes becomes a self-closing element, and the rest of the line
		 // is ignored.
		 if (elements == null || elements.size() == 0) {
			 buffer.append("/>").append(newline);
			 return buffer.toString();
	   }

    buffer.append(">").append(newline);

    boolean moreTokens = true;
    int idx = 0;
    String token = null;
    boolean lastTokenWasDelim = false;
    // The first delimiter after the tag, and any delimiter that follows a value, is skipped; only
    // a second delimiter in a row yields an empty value. With "," and attributes x, y, z, the line
    // "Part,A,,C" gives x=A, y empty, z=C.
    do {
      try {
        token = strTok.nextToken();
      }
      catch (NoSuchElementException nsee) {
        token = "";
      }

      // a delimiter directly following another one stands for an empty value
      if (token.equals(delimiter) ) {
        if (!lastTokenWasDelim) {
          lastTokenWasDelim = true;
          continue;
        }
        else {
          token = "";
        }
      }
      else {
        lastTokenWasDelim = false;
      }

      tag = elements.get(idx);
      // Escaping runs before trimming; trimming cannot cut into an entity because entities contain
      // no whitespace.
      token = doEncoding(token);

      if (!preserveSpaces) {
        token = token.trim();
      }

      buffer.append(space).append(doSuperTag(tag)).append(token).append(doSuperTag("/".concat(tag))).
        append(newline);
      idx++;
      if (elements.size() == idx) {
        moreTokens = false;
      }
    } while (moreTokens);

    buffer.append(doSuperTag("/".concat(supertag))).append(newline);

    return buffer.toString();
  }

  public static String doEncoding (String inStr) {
    // split("") yields one string per char, and each is looked up once, so an "&" produced by a
    // substitution is never escaped again: a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. Empty input
    // returns an empty string.
    String [] inStrArr = inStr.split("");
    StringBuffer outBuff = new StringBuffer(inStr.length());
    String valueFound;
    for (String ch : inStrArr) {
      valueFound = SUBSTN_MAP.get(ch);
      if (valueFound == null) {
        outBuff.append(ch);
      }
      else {
        outBuff.append(valueFound);
      }
    }
    return outBuff.toString();
  }

  /** this method is utilized ONLY for the verbose mode */
  private String substStr (String fullStr, String searchStr, String replaceStr) {
    // Replaces every occurrence, rescanning from the start after each replacement.
    String s = fullStr;
    int idx = 0;
    boolean allRepl = false;

    do {
      idx = s.indexOf(searchStr);
      if (idx == -1) {
        allRepl = true;
      }
      else {
        // we found the searchStr!
        s = s.substring(0, idx).concat(replaceStr).concat(s.substring(idx + searchStr.length()));
      }
    }
    while (!allRepl);
    return s;
  }

  private static void duplicateFile(File source)  throws IOException {
    if (source.isDirectory()) {
      throw new IOException("Cannot duplicate a directory");
    }
    WrappedTimestamp ts = new WrappedTimestamp();
    ts.setTime(System.currentTimeMillis());
    // Spaces and colons become dots because colons are not allowed in file names on some systems.
    // The backup sits next to the source as "<name>-<timestamp>".
    String tsStr = ts.toString().replace(' ', '.').replace(':', '.');
    String duplicateFileName = source.getName().concat("-").concat(tsStr);
    File duplicateFile = new File (source.getParentFile(), duplicateFileName);
    duplicateFile.createNewFile();

    PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(duplicateFile), StandardCharsets.UTF_8)));

    // Copied line by line as UTF-8, so line separators become the platform's and a final separator
    // is always added.
    try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(source), StandardCharsets.UTF_8))) {
  	  String line;
  	  while( (line = in.readLine()) != null ) {
  	     out.println(line);
  	  }
    }
    finally {
      if ( out != null ) {
        out.close();
      }
    }
  }

  private String prependCsv(String s) {
    return CSV_TXT.concat(s);
  }

  // wraps the given name in angle brackets
  private String doSuperTag(String superTagName) {
    StringBuffer rb = new StringBuffer();
    rb.append("<").append(superTagName).append(">");
    return rb.toString();
  }

  private void printLine (Object obj) {
    System.out.println(getClass().getSimpleName().concat(": ").concat(String.valueOf(obj)));
  }

  @SuppressWarnings("unused")
	private void testDecoding(StringBuffer sb, String origStr) {
    if (verbose) {
      printLine("Encoded string: : ".concat(sb.toString()));

      Set<Map.Entry<String, String>> set = SUBSTN_MAP.entrySet();
      String str = sb.toString();
      for (Map.Entry<String, String> me : set) {
        String key = me.getKey();
        String val = me.getValue();
        str = substStr(str, val, key);
      }
      printLine("Decoded string : ".concat(str));
      printLine("Should be the same as : ".concat(origStr));
    }
  }

  /**
   * Pairs a handler with the prefixed attribute names of one map entry; it holds the list it is
   * given.
   */
  class DtdEntry {
    private String handler;
    private List<String> attrs;

    private DtdEntry() {
    }

    public DtdEntry(String handler, List<String> attrs) {
      this.attrs = attrs;
      this.handler = handler;
    }

    public String getHandler() {
      return handler;
    }

    public List<String> getAttrs() {
      return attrs;
    }
  }
}
