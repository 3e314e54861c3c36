/*
 * Loads container templates from load properties: each create method reads a name, an enabled
 * flag, a business XML path, a type, a parent container path and a description through
 * LoadServerHelper. It then resolves the parent container and builds a template master plus a
 * default template holding it. Both are handed, with an upload request for the XML, to the
 * container template service. The XML path is resolved under ImportProperties.DEFAULT_LOAD_PATH.
 * main is a command-line driver: it builds a property table from defaults or from an XML file's
 * csvCreateContainerTemplate element, then asks the method server to run testLoad, which calls
 * createContainerTemplate with empty overrides.
 */
package wt.inf.template;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.facade.ixb.ImportProperties;
import wt.facade.ixb.IxbElement;
import wt.fc.PersistenceHelper;
import wt.inf.container.OrgContainer;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.inf.template.upload.UploadBusinessXMLFromXMLFileRequest;
import wt.ixb.publicforapps.IxbHelper;
import wt.load.LoadServerHelper;
import wt.log4j.LogR;
import wt.method.RemoteAccess;
import wt.method.RemoteMethodServer;
import wt.type.TypedUtility;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class LoadContainerTemplate
    implements RemoteAccess
{
   private final static boolean VERBOSE;
  
   private final static String RESOURCE;

   private final static String CLASSNAME = LoadContainerTemplate.class.getName();
   
   private final static Logger LOGGER = LogR.getLogger(CLASSNAME);
   
   /**
    * VERBOSE and RESOURCE are final, so they must be assigned here. Any failure, including one
    * from TmplProps, is printed and rethrown as ExceptionInInitializerError, so the class fails to
    * load instead of running with unset constants.
    */
   static
   {
      try
      {
         VERBOSE = TmplProps.VERBOSE;
         
         // Turning on VERBOSE raises this class's logger to DEBUG, which enables every
         // isDebugEnabled block below.
         if ( VERBOSE ) { LOGGER.setLevel(Level.DEBUG); }
         
         RESOURCE = templateResource.class.getName();
      } //try
      catch ( Throwable t )
      {
         t.printStackTrace(System.err);
         throw new ExceptionInInitializerError(t);
      } //catch
   } //static
     
   /**
    * Creates a container template and its master from the given load
    * properties, uploading the business XML found at the given xmlPath.
    * 
    * @param props
    *      Input properties
    * @param overrides
    *      Override the inputs 
    * @param arguments 
    *      Some other arguments, optional
    *      
    * @throws WTException
    *      If unable to load successfully
    */
  public static boolean createContainerTemplate( Hashtable props,
                                                 Hashtable overrides,
                                                 Vector arguments )
  throws WTException
  {
    // Every field except description is read at index 0 from props and overrides.
    final int num = 0;
    try
    {
      final String name = LoadServerHelper.getValue("name",props,overrides,num);
      final boolean currentEnabled =
        processBooleanStr(LoadServerHelper.getValue("enabled",props,overrides,num));
      
      final String legacyFileLocation = LoadServerHelper.getValue("xmlPath",props,overrides,num);
          
      // A relative xmlPath such as organization.xml becomes organization.xml under
      // DEFAULT_LOAD_PATH.
      final File xmlPath = new File(ImportProperties.DEFAULT_LOAD_PATH,legacyFileLocation);
      
      final UploadBusinessXMLFromXMLFileRequest uploadBusinessXMLfromXMLFileRequest =
        new UploadBusinessXMLFromXMLFileRequest(xmlPath);
      
      final String currentType  = LoadServerHelper.getValue("containerClassName",props,overrides,num);
      
      if ( LOGGER.isDebugEnabled() )
      {
        LOGGER.debug(" Loading Container template with properties ");
        LOGGER.debug(" name: " + name);
        LOGGER.debug(" enabled: " + currentEnabled);
        LOGGER.debug(" xmlPath: " + legacyFileLocation);
        LOGGER.debug(" containerClassName: " + currentType);
      }
      
      // A missing containerClassName stops the load with message 290 before any container lookup
      // or template creation happens.
      if ( currentType == null )
      {
        throw new WTContainerTemplateException(RESOURCE,"290",null);
      }
      
      // The type given in the load data is mapped to its persisted class name. The master keeps
      // the original type string as its type, while the mapped name goes into containerClassName.
      // A type that maps to nothing fails with message 210, which names the type and WTContainer.
      final String containerClassName = TypedUtility.getPersistedType(currentType);
      
      if ( containerClassName == null )
      {
        throw new WTContainerTemplateException
          (RESOURCE,"210",new Object[]{currentType, WTContainer.class.getName()}); 
      }
      
      final String containerPath = LoadServerHelper.getValue("parentContainerPath",props,overrides,num);
      
      if ( LOGGER.isDebugEnabled() )
      { LOGGER.debug("Parent Container Path: " + containerPath); }
      
      WTContainerRef parentContainerRef = null;
      
      // An explicit parentContainerPath is trimmed, looked up and stored in the loader cache under
      // TARGET_CONTAINER_KEY. When the path is absent or the lookup gives null, getTargetContainer
      // is used instead.
      if ( containerPath != null )
      {
         parentContainerRef =
            WTContainerHelper.service.getByPath(containerPath.trim());
         LoadServerHelper.setCacheValue("TARGET_CONTAINER_KEY",
            parentContainerRef);
      } //if
      
      if ( parentContainerRef == null )
      {
         parentContainerRef = LoadServerHelper.getTargetContainer(props,
            "parentContainerPath");
      } //if
      
      // The parent is refreshed before use. A reference to it becomes the master's container
      // reference and the target passed to createContainerTemplate.
      WTContainer parentContainer = (WTContainer)PersistenceHelper.manager.
         refresh(parentContainerRef.getObject());
      
      if ( LOGGER.isDebugEnabled() )
      { LOGGER.debug("Parent Container: " + parentContainer.getContainerName()); }
      
      final WTContainerRef teamContainerRef =
        WTContainerRef.newWTContainerRef(parentContainer);
      
      final WTContainerTemplateMaster containerTemplateMaster = 
        WTContainerTemplateMaster.newWTContainerTemplateMaster(name, currentType);
      
      containerTemplateMaster.setEnabled(currentEnabled);
      containerTemplateMaster.setContainerClassName(containerClassName);
      
      // description is the only field read at index num + 1, that is 1 rather than 0. A null
      // result leaves the master's description unset.
      String description =
        LoadServerHelper.getValue("description",props,overrides,num + 1);
         
      if ( description != null )
      { containerTemplateMaster.setDescription(description); } //if
      
      containerTemplateMaster.setContainerReference(teamContainerRef);
      
      // The master carries the name, enabled flag, class name and owning container. The default
      // template instance wraps it and is what goes to the service, together with the upload
      // request.
      final DefaultWTContainerTemplate containerTemplateDefaultInstance = 
        DefaultWTContainerTemplate.newDefaultWTContainerTemplate();
      
      containerTemplateDefaultInstance.setMaster(containerTemplateMaster);
      
      final DefaultWTContainerTemplate containerTemplate =
        (DefaultWTContainerTemplate)ContainerTemplateHelper.service.createContainerTemplate(
            teamContainerRef, containerTemplateDefaultInstance,
            uploadBusinessXMLfromXMLFileRequest);
      
      if ( LOGGER.isDebugEnabled() )
      {
        LOGGER.debug
          ("Succeded in loading template " + name + "into container " +
           WTContainerHelper.getPath(teamContainerRef)); 
      }
      
      return true;
      
    } //try
    catch (WTPropertyVetoException wqe)
    {
      wqe.printStackTrace();
      return false;
    } //catch
  }
  
  /**
   * Creates a shared team template (of type wt.inf.team.ContainerTeam) and
   * its master from the given load properties, uploading the business XML
   * found at the given xmlPath.
   * 
   * @param props
   *      Input properties
   * @param overrides
   *      Override the inputs 
   * @param arguments 
   *      Some other arguments, optional
   *      
   * @throws WTException
   *      If unable to load successfully
   */
public static boolean createSharedTeamTemplate( Hashtable props,
                                               Hashtable overrides,
                                               Vector arguments )
throws WTException
{
  final int num = 0;
  try
  {
    final String name = LoadServerHelper.getValue("name",props,overrides,num);
    final boolean currentEnabled =
      processBooleanStr(LoadServerHelper.getValue("enabled",props,overrides,num));
    
    final String legacyFileLocation = LoadServerHelper.getValue("xmlPath",props,overrides,num);
        
    final File xmlPath = new File(ImportProperties.DEFAULT_LOAD_PATH,legacyFileLocation);
    
    final UploadBusinessXMLFromXMLFileRequest uploadBusinessXMLfromXMLFileRequest =
      new UploadBusinessXMLFromXMLFileRequest(xmlPath);
    
    // Same flow as createContainerTemplate, except that the type is fixed to
    // wt.inf.team.ContainerTeam. No containerClassName is read, the type is not mapped through
    // TypedUtility and the input values are not logged.
    final String currentType  = "wt.inf.team.ContainerTeam";
    
    final String containerPath = LoadServerHelper.getValue("parentContainerPath",props,overrides,num);
    
    WTContainerRef parentContainerRef = null;
    
    if ( containerPath != null )
    {
       parentContainerRef =
          WTContainerHelper.service.getByPath(containerPath.trim());
       LoadServerHelper.setCacheValue("TARGET_CONTAINER_KEY",
          parentContainerRef);
    } //if
    
    if ( parentContainerRef == null )
    {
       parentContainerRef = LoadServerHelper.getTargetContainer(props,
          "parentContainerPath");
    } //if
    
    WTContainer parentContainer = (WTContainer)PersistenceHelper.manager.
       refresh(parentContainerRef.getObject());
    
    final WTContainerRef teamContainerRef =
      WTContainerRef.newWTContainerRef(parentContainer);
    
    final WTContainerTemplateMaster containerTemplateMaster = 
      WTContainerTemplateMaster.newWTContainerTemplateMaster(name, currentType);
    
    containerTemplateMaster.setEnabled(currentEnabled);
    // Here the raw type string also serves as the container class name, where
    // createContainerTemplate stores the mapped persisted name.
    containerTemplateMaster.setContainerClassName(currentType);
    
    String description =
      LoadServerHelper.getValue("description",props,overrides,num + 1);
       
    if ( description != null )
    { containerTemplateMaster.setDescription(description); } //if
    
    containerTemplateMaster.setContainerReference(teamContainerRef);
    
    final DefaultWTContainerTemplate containerTemplateDefaultInstance = 
      DefaultWTContainerTemplate.newDefaultWTContainerTemplate();
    
    containerTemplateDefaultInstance.setMaster(containerTemplateMaster);
    
    final DefaultWTContainerTemplate containerTemplate =
      (DefaultWTContainerTemplate)ContainerTemplateHelper.service.createContainerTemplate(
          teamContainerRef, containerTemplateDefaultInstance,
          uploadBusinessXMLfromXMLFileRequest);
    
    if ( LOGGER.isDebugEnabled() )
    {
      LOGGER.debug
        ("Succeded in loading template " + name + "into container " +
         WTContainerHelper.getPath(teamContainerRef)); 
    }
    
    return true;
    
  } //try
  catch (WTPropertyVetoException wqe)
  {
    wqe.printStackTrace();
    return false;
  } //catch
}

  /**
   * Processes a boolean string: "true" (ignoring case) gives true, anything
   * else, including null, gives false
   * 
   * @param enabledStr
   *    A string containing a value serving as a boolean
   * @return
   *    A boolean
   * @throws WTException
   *    Throws a WTException if the enabledStr cannot be processed
   */
  private static boolean processBooleanStr(final String enabledStr)
    throws WTException
  {
    try
    {
      boolean retval = false;
      
      if ( LOGGER.isDebugEnabled() ) {LOGGER.debug("EnabledStr = " + enabledStr ); }
      
      // Null gives false without parsing. Otherwise Boolean.valueOf matches only the word true in
      // any case, so TRUE gives true, while yes or 1 give false.
      if ( enabledStr != null )
      { retval = Boolean.valueOf(enabledStr).booleanValue(); } //if
      
      return retval;
    } //try
    catch ( Throwable t )
    { throw new WTException(t); } //catch
  } //processBooleanStr
  
  /**
   * This is the entry point main invokes in the method server. It passes empty overrides and
   * arguments; a false result fails the load with a WTException.
   */
  public static void testLoad(final Hashtable props)
  throws WTException
  {
    if ( !createContainerTemplate(props, new Hashtable(), new Vector()) )
    { throw new WTException("Unable to load container template"); } //if
  }
  
  public static void main(String[] args) throws Exception
  {
    if ( LOGGER.isDebugEnabled() )
    {
       LOGGER.debug("Arguments: A File, relative to the $(wt.home)/loadXMLFiles");
       LOGGER.debug("Then it will parse and import it for you");
       LOGGER.debug("If no file is specified, the system will load a default file");
    } //if
    
    // A null root means no file argument was given, and the built-in organization defaults below
    // are used.
    IxbElement ixbRoot = processInputs(args);
    
    final Hashtable props = new Hashtable();
    
    if ( ixbRoot == null )
    {
      props.put("name", "organization");
      props.put("enabled", "true");
      props.put("xmlPath", "organization.xml");
      props.put("containerClassName", OrgContainer.class.getName());
      props.put("parentContainerPath", "/");
      props.put("description", "A nice description");
    } //if
    else
    {
      // Only csv-prefixed values present in the file are copied, and description is never taken
      // from the file. A missing csvparentContainerPath falls back to the root path /.
      if ( null != ixbRoot.getValue("csvname") )
      { props.put("name", ixbRoot.getValue("csvname")); } //if
      
      if ( null != ixbRoot.getValue("csvenabled") )
      { props.put("enabled", ixbRoot.getValue("csvenabled")); } //if
      
      if ( null != ixbRoot.getValue("csvxmlPath") )
      { props.put("xmlPath", ixbRoot.getValue("csvxmlPath")); } //if
      
      if ( null != ixbRoot.getValue("csvcontainerClassName") )
      { props.put("containerClassName", ixbRoot.getValue("csvcontainerClassName")); } //if
      
      if ( null != ixbRoot.getValue("csvparentContainerPath") )
      { props.put("parentContainerPath", ixbRoot.getValue("csvparentContainerPath")); } //if
      else
      { props.put("parentContainerPath", "/"); } //else
    } //else
    
    // The parameter types list a single Hashtable to match testLoad's signature. If invoke throws,
    // main exits through the exception, and neither the success log nor System.exit is reached.
    final Class[] types = { Hashtable.class };
     
    final Object[] vals = { props };
     
    RemoteMethodServer.getDefault().invoke("testLoad", CLASSNAME, null, types, vals);
    
    if ( LOGGER.isDebugEnabled() )
    { LOGGER.debug("LOAD SUCCEEDED"); }
   System.exit(0);
  } //main
  
  private static IxbElement processInputs(String[] args)
  throws WTException
  {
     // Only args[0] is read; further arguments are ignored.
     if ( args.length == 0 )
     { 
        LOGGER.error("No arguments specified, using defaults");
        return null;
     }
    
     final String inputFile = args[0];
     
     try
     {
        // The file name is resolved under DEFAULT_LOAD_PATH, the same base used for xmlPath in the
        // create methods.
        final File incoming = new
           File(ImportProperties.DEFAULT_LOAD_PATH,inputFile);
        
        if ( LOGGER.isDebugEnabled() )
        { LOGGER.debug("Loading from: " + incoming.getCanonicalPath()); }
           
        
        final IxbElement originalRoot;
        // try-with-resources closes the stream once parsing ends, whether or not parsing throws.
        try ( FileInputStream in = new FileInputStream(incoming) )
        { originalRoot = IxbHelper.newIxbDocument(in,true).getRootElement(); } //try
        
        if ( LOGGER.isDebugEnabled() )
        { LOGGER.debug("Root element is: " + originalRoot.getTag()); }
        
        // The load values sit in a csvCreateContainerTemplate child of the document root. Without
        // that child the input is rejected with message 460.
        final IxbElement root =
           originalRoot.getElement("csvCreateContainerTemplate");
        
        if ( root == null )
        { throw new WTContainerTemplateException(RESOURCE,"460",null); }
        
        return root;
     } //try
     catch ( IOException ioe )
     { throw new WTException(ioe); } //catch
  } //processInputs
      
} //LoadContainerTemplate
