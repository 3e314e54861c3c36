package wt.inf.template;

/**
 * The static string keys used in the process of generating templates.
 *
 */
public class GeneratorConstants {

   /**
    * The key for name.
    */
   public final static String NAME = "name";

   /**
    * The key for the description.
    */
   public final static String DESCRIPTION = "description";
   
   /**
    * The key for the ObjectID.
    */
   public final static String OBJECT_ID = "ObjectID";
   
   /**
    * The key for the enabled state.
    */
   public final static String ENABLED = "enabled";

   /**
    * The key for the folder location.
    */
   public final static String LOCATION = "folderLocation";

   /**
    * The key for XML text. This is the text representing the attributes of the object.
    */
   public final static String XML_TEXT = "xmlText";

   /**
    * The key for the load path of the businessXML.
    */
   public final static String LOAD_PATH = "loadPath";

   /**
    * The key for the local ID.
    */
   public final static String LOCAL_ID = "localId";
   
   /**
    * The key for the zip entry.
    */
   public final static String ZIP_ENTRY = "zipEntry";
   
   /**
    * The key for the content item id.
    */
   public final static String CONTENT_ID = "contentId";
   
   /**
    * The key for the type definition name for documents
    */
   public final static String WTDOCUMENT = "WTDocument";
   
   /**
    * Key for a content item entry.
    */
   public final static String CONTENT_ITEM = "contentItem";
   
   /**
    * The GUI name for the Container Template
    */
   public final static String CONTAINER_TEMPLATE = "ContainerTemplate";

   /**
    * The key for the Locale property.
    */
   public final static String LOCALE = "locale";
   
   /**
    * The key for the containerClassName property.
    */
   public final static String CONTAINER_CLASS_NAME = "containerClassName";

	/**
	 * Same string as Project2.class.getName().
	 */
	public final static String PROJECT_CLASS_NAME = "wt.projmgmt.admin.Project2";

	/**
	 * Used as an icon-map key in ContainerTemplateIconDelegate, compared as a plain string against
	 * a template's container class name, so it must match that name exactly.
	 */
	public final static String PROGRAM_CLASS_NAME = "com.ptc.Program";

	/**
	 * Icon-map key for the QMS icon and matched by exact string, as with PROGRAM_CLASS_NAME.
	 */
	public final static String QMS_CLASS_NAME = "com.ptc.QMS";
   
	/**
	 * Icon-map key for the UDI library icon and matched by exact string, as with
	 * PROGRAM_CLASS_NAME.
	 */
	public final static String UDI_LIBRARY_CLASS_NAME = "com.ptc.UDI";

}
