/*
 * Chooses content-only exporters for object types during a content-only export. initialize reads
 * the content-only registry, whose classContentOnly entries pair an object class with a handler
 * class. For each entry in the export handlers info, it then walks the decoded type's superclasses
 * and interfaces and binds that entry's value to the handler of the nearest registered ancestor.
 * getClassExporterInstance instantiates the bound handler, or returns null when there is none,
 * instead of falling back to the requested type. Element importers are never provided, and
 * isInContext reports whether the exp/importer is in a content-only context.
 */
package wt.ixb.publicforhandlers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.ExpImporter;
import wt.ixb.publicforapps.IxbHelper;
import wt.util.WTException;

/**
 * 
 * ******* This class will be used only for doing a ContentOnly Export. ********
 *
 * This implementation takes care of selecting the ClassExporter implementation based in the file handlersRegistry
 * 
 */
public class ContentOnlyHandlersManager extends ContextSensitiveIxbHandlersManager {

  private final static String CONTENT_ONLY_HANDLER_DIRNAME = "content_only" + File.separator
          + "classHandlers";

  private final static String TAG_CONTENT_ONLY_ROOT = "contentOnlyHandlersRegistry";
  private final static String TAG_CONTENT_ONLY_CLASS_HANDLER = "classContentOnly";
  private final static String TAG_HANDLER = "handler";
  private final static String TAG_CONTENT_ONLY_HANDLER = "contentOnlyHandler";
  private final static String TAG_CLASS = "class";

  /**
   * Filled by initialize with registry pairs from object class to content-only handler class, and
   * then used to resolve ancestors.
   */
  private final HashMap<Class, Class> contextObjVsHandler = new HashMap();

  public ContentOnlyHandlersManager(ExpImporter expImporter) throws WTException {
    super(expImporter);
    // The registry is loaded eagerly, so an unreadable registry makes construction fail.
    initIxbHandlersInfo();
  }

  public ContentOnlyHandlersManager() throws WTException {
    initIxbHandlersInfo();
  }

  @Override
  public InputStream getMapInputStream() throws WTException {
    try {
      return IxbHndHelper.getSetupFileInputStream("handlersRegistry.Path",
              CONTENT_ONLY_HANDLER_DIRNAME, "xml");
    } catch (FileNotFoundException ex) {
      throw new WTException(ex);
    }
  }

  @Override
  public String getNewHandlerTag() {
    return TAG_CONTENT_ONLY_HANDLER;
  }

  @Override
  public String getOriginalHandlerTag() {
    return TAG_HANDLER;
  }

  @Override
  public String getParentTag() {
    return TAG_CONTENT_ONLY_CLASS_HANDLER;
  }

  @Override
  public String getRootTag() {
    return TAG_CONTENT_ONLY_ROOT;
  }

  @Override
  public Class getValidHandlerType() {
    return ClassExporterImporter.class;
  }

  @Override
  public Class[] getValidHandlerTypes() {
    return new Class[]{ClassExporter.class};
  }

  /**
   * checks if the exp/importer is in a content only context
   */
  @Override
  public boolean isInContext() throws WTException {
    return IxbHndHelper.isContentOnlyContext(expImporter);
  }

  @Override
  public ClassExporter getClassExporterInstance(Class objType) throws ReflectiveOperationException, WTException {
    ClassExporter exporter = null;
    Class target;
    initialize();
    // The table's keys are values taken from getExportHandlersInfo (see initialize), not object
    // classes read from the registry.
    target = (Class) classHandlersInfo.get(objType);
    if (target != null) {
      // Creates a fresh instance on every call, which requires an accessible no-argument
      // constructor; unmapped types give null.
      exporter = (ClassExporter) target.newInstance();
    }
    return exporter;
  }

  @Override
  public ElementImporter getElementImporterInstance(Class elemType) throws ReflectiveOperationException, WTException {
    throw new WTException("content_only_import_not_supported");
  }

  /**
   * Map from objectclass to content only handler classes, read from the content only handlers registry
   */
  @Override
  protected void initialize() throws wt.util.WTException {
    // Loads only once: any non-null table counts as loaded, including an empty one.
    if (classHandlersInfo != null) {
      return;
    }
    InputStream mapInputStream;
    try {
      mapInputStream = getMapInputStream();
    } catch (Exception e) {
      LogHelper.userError("12");
      String Empty = null;
      throw new WTException(e);
    }

    IxbDocument mapDoc = IxbHelper.newIxbDocument(mapInputStream, false);
    // The table is assigned before the root check, so a wrong root leaves it empty for good, and
    // every later exporter lookup returns null.
    classHandlersInfo = new Hashtable();

    IxbElement root = mapDoc.getRootElement();

    // se o root nao eh o raiz esperado, retorna
    if (!root.getTag().equals(getRootTag())) {
      return;
    }

    Enumeration elements = root.getElements();
    IxbElement classHandler;
    String strClassObj;
    String strExportHandlerObj;
    Class classObj;
    Class classHandlerObj;
    while (elements.hasMoreElements()) {
      classHandler = (IxbElement) elements.nextElement();
      String strTag = classHandler.getTag();
      try {
        // Create handler from from class only if the tag is 'classContentOnly'
        if (strTag.equals(getParentTag())) {
          // Unlike the base class, the object class is read from the class child element rather
          // than the original handler tag.
          strClassObj = classHandler.getValue(TAG_CLASS);
          strExportHandlerObj = classHandler.getValue(getNewHandlerTag());

          classObj = (Class) Class.forName(strClassObj);
          classHandlerObj = (Class) Class.forName(strExportHandlerObj);
          // No type check is made on the handler, and a repeated object class keeps the handler of
          // the last entry.
          contextObjVsHandler.put(classObj, classHandlerObj);
        }
      } catch (Exception e) {
        // A bad entry, such as an unknown class name, is logged and skipped while the rest are
        // still read.
        LogHelper.userError("9", e.getLocalizedMessage());
      }
    }

    // Generate mapping for handlers to be instantiated by looking on the
    // classes defined in the processed registry according to the context
    Hashtable handlerinfotable = getExportHandlersInfo();
    // Export keys that decode to no class are skipped.
    for (String exportName : (Set<String>) handlerinfotable.keySet()) {
      Class objType = decodeKey(exportName);
      if (objType == null) {
        continue;
      }
      // The list starts with the type itself and widens level by level, so the first match is the
      // nearest registered ancestor; if X and its superclass Y are both registered, subclass Z of
      // X resolves to X's handler.
      Vector listObjTypes = getAllClasses(objType);
      Class bestKey = null;

      for (Class myClass : (Vector<Class>) listObjTypes) {
        if (contextObjVsHandler.containsKey(myClass)) {
          classHandlersInfo.put(handlerinfotable.get(exportName), contextObjVsHandler.get(myClass));
          break;
        }
      }
    }
  }

  /**
   * A null argument yields only Object, a Class yields itself and its ancestors, and any other
   * object yields its runtime class's ancestors.
   */
  private Vector getAllClasses(Object obj) {
    Vector result = new Vector();
    if (obj == null) {
      try {
        result.addElement(Class.forName("java.lang.Object"));
      } catch (ClassNotFoundException e) {
      }
    } else if (obj instanceof Class) {
      getAllSuperClasses((Class) obj, result);
    } else {
      getAllSuperClasses(obj.getClass(), result);
    }
    return result;
  }

  private void getAllSuperClasses(Class c, Vector result) {
    Class temp;
    result.addElement(c);
    int size = 0;
    Class[] interfaces;
    // Worklist loop: result grows while it is scanned, and each entry adds its superclass and any
    // interfaces not yet present. For example, ArrayList yields ArrayList, AbstractList, List,
    // RandomAccess, Cloneable, Serializable, then AbstractCollection, and so on.
    for (int i = 0; i < result.size(); i++) {
      temp = (Class) result.elementAt(i);
      if ((temp.getSuperclass()) != null) {
        result.addElement(temp.getSuperclass());
      }
      interfaces = temp.getInterfaces();
      size = interfaces.length;
      for (int j = 0; j < size; j++) {
        if (!result.contains(interfaces[j])) {
          result.addElement(interfaces[j]);
        }
      }
    }
  }
}
