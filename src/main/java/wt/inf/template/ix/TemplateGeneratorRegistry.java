package wt.inf.template.ix;

import com.ptc.core.meta.server.TypeIdentifierUtility;
import com.ptc.core.meta.type.runtime.server.impl.TypeRuntimeUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.inf.container.WTContainer;
import wt.inf.template.TemplateFragmentGenerator;
import wt.inf.template.TmplProps;
import wt.inf.template.WTContainerTemplateException;
import wt.inf.template.templateResource;
import wt.ixb.publicforapps.IxbHelper;
import wt.type.TypedUtility;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * The Template generator Registry keeps a map of the Generator classes
 * to be used by the Templating engine as a custom generators.
 *
 * The registry is loaded from a set of xml files in a load directory.
 */
public class TemplateGeneratorRegistry {

    private static final String               RESOURCE        = "wt.inf.template.ix.ixResource";
	private static final String      CLASSNAME      = TemplateGeneratorRegistry.class.getName();
    /**
     * Fixed at class load as <wt.codebase.location>/registry/inf/template/ix. A missing directory,
     * or a missing property (new StringBuffer(null) throws), makes the class fail to load.
     */
    private static final File                          loadDir;

	private Map						orderMap				= new HashMap();
	private Map					    registryMap				= new HashMap();
	private Map						topElementMap			= new HashMap();
	/**
	 * Set only after every file has loaded, and the public lookups refuse to run until then.
	 * Calling initialize again re-reads the files, and later entries replace earlier ones for the
	 * same key.
	 */
	private boolean					isInited				= false;
	private static final String		TMPL_RB 				= templateResource.class.getName();

    // -----------------------------------------------------------------
    //
    //  Initializer block... locate the load directory
    //
    // -----------------------------------------------------------------
    static {
        try {

            String windchillHome = WTProperties.getLocalProperties().getProperty("wt.codebase.location");

            StringBuffer loadDirPath = new StringBuffer(windchillHome);
			loadDirPath.append(File.separator);
			loadDirPath.append("registry");
			loadDirPath.append(File.separator);
			loadDirPath.append("inf");
			loadDirPath.append(File.separator);
			loadDirPath.append("template");
			loadDirPath.append(File.separator);
			loadDirPath.append("ix");

			String loadDirPathStr = loadDirPath.toString();
            loadDir = new File(loadDirPathStr);
            if(!loadDir.exists()) {
				Object [] args = { loadDirPathStr };

                throw new WTContainerTemplateException(RESOURCE, "10", args);
            }
        } catch(Throwable ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

	/**
	 * @param containerClass serves as the first part of a registry key
	 * @param workListItemKey serves as the third part of the registry key
	 * @param scriptId serves as the second part of the registry key
	 * @return a TemplateFragmentGenerator binded to containerClass, scriptId and
	 * workListItemKey
	 */
	public TemplateFragmentGenerator getTemplateGenerator(Class containerClass, String workListItemKey, String scriptId)
		throws WTException {
		if(!isInited)
			throw new IllegalStateException("TemplateGeneratorRegistry not iniitalized");

		try {
			RegistryKey key = new RegistryKey(containerClass, scriptId, workListItemKey);
			// Returns a new instance on each call. Handler classes need an accessible no-argument
			// constructor, which validateItemHandler already checked at load time.
			return (TemplateFragmentGenerator)((Class)registryMap.get(key)).newInstance();
        } catch (InstantiationException e) {
            throw new WTContainerTemplateException(e);
        } catch (IllegalAccessException e2) {
            throw new WTContainerTemplateException(e2);
        }
	}

	public void initialize() throws WTException {
        try {
			/*--------------------------
			| load up the xml files in
			| the load directory
			---------------------------*/
            String[] loadableFileNameArray = loadDir.list(new FilenameFilter() {
                    public boolean accept(File dir, String filename) {
                        return filename.toLowerCase().endsWith(".xml");
                    }
                }
            );

			for(int i = 0; i < loadableFileNameArray.length; i++) {
				InputStream in = new FileInputStream(new File(loadDir, loadableFileNameArray[i]));
				try {
                IxbDocument doc = IxbHelper.newIxbDocument(in, true);
				updateRegistry(doc);
				} finally {
                in.close();
				}
			}
			isInited = true;
        } catch(IOException ioe) {
            throw new WTContainerTemplateException(ioe);
        }
	}

	/** Will give back its parameter jobList, but in order
	 * 
	 */
	public List massageToDoList(Class contClz, String scriptID, List jobList)
		throws WTException {
			
		if (!isInited)
			throw new IllegalStateException(
				"Illegal state in TemplateGeneratorRegistry, contact your administrator");
		// The output follows the script's scriptElement order, not the order of jobList. For
		// example, script [a, b, c] with jobList [c, x, a] gives [a, c].
		List orderedList = new ArrayList(jobList.size());
		RegistryOrderKey key = new RegistryOrderKey(contClz, scriptID);
		List aList = (List) orderMap.get(key);
		if (aList == null) {
			Object [] args = {contClz.getName(), scriptID };
			throw new WTContainerTemplateException(RESOURCE, "20", args);
		}
		int size = aList.size();
		for (Iterator it = aList.iterator(); it.hasNext();) {
			String item = (String) it.next();
			if (jobList.contains(item))
				orderedList.add(item);
		}
		return orderedList;
	}

    public TemplateGeneratorRegistry() throws WTException {
        initialize();
    }

	/** return the root element of the xml for the output(rootElement)
	 */
	public IxbElement getRootElement(Class docClz,
                                     String  scriptId,
                                     IxbDocument   doc) throws WTException {
		if (TmplProps.VERBOSE )
			System.out.println(
				"Top element map has "
					+ topElementMap.size()
					+ " handlers");
		if (!isInited)
			throw new IllegalStateException("Template generator is in an illegal state");
		// The name comes from the file's topElement attribute. A class/script pair that no file
		// declares raises error "20".
		String rootElementName = (String)topElementMap.get(new RegistryOrderKey(docClz, scriptId));
		if (rootElementName == null) {
			Object [] args = {docClz.getName(), scriptId };
			throw new WTContainerTemplateException(RESOURCE, "20", args);
		}
		return doc.createRootElement(rootElementName);
	}

	/**
	 * Makes assertions about containerclassname which must implement
	 * wt.inf.container.WTContainer
	 */
	public Class validateContainerClassAttribute(String containerClassName)
		throws WTException {
		try {
/*
Flexible types: 
	Must be a subtype of   wt.inf.container.WTContainer 
Fixed types : 
	Must be one of         wt.inf.container.WTContainer 
                                 OR
	Should always be subtype of     wt.inf.container.WTContainer 

*/

			if (!TypedUtility.isInstanceOf(
				containerClassName,
				WTContainer.class.getName())) {
				Object args[] =
					{
						containerClassName,
						WTContainer.class.getName()};

				throw new WTContainerTemplateException(
							TMPL_RB,
							"210",
							args);
			}

			String classname =
				TypedUtility.getClassname(
					TypeRuntimeUtilities.getValidTypeIdentifier(
						TypeIdentifierUtility.getTypeIdentifierFromPersistedType(
							containerClassName)));
			Class clz = Class.forName(classname);

			if (!WTContainer.class.isAssignableFrom(clz))
				throw new WTContainerTemplateException(
					TMPL_RB,
					"210",
					new Object[] {
						containerClassName,
						WTContainer.class.getName()});
			return clz;
		} catch (ClassNotFoundException cnfx) {
			throw new WTContainerTemplateException(cnfx);
		}
	}
	
	/** Verify that the input class is a TemplateFragmentGenerator. If so, return
	 * it. Otherwise, throw an exception
	 * 
	 */
	private Class validateItemHandler(String itemHandlerClassname) throws WTException {
		try {
			Class clz = Class.forName(itemHandlerClassname);
			// An instance is created and discarded only to prove that the class can be
			// instantiated and implements TemplateFragmentGenerator. A ClassCastException here is
			// not wrapped.
			TemplateFragmentGenerator item = (TemplateFragmentGenerator) clz.newInstance();
			return clz;
		}catch(ClassNotFoundException cnfx){
			throw new WTContainerTemplateException(cnfx);
		} catch (InstantiationException e) {
            throw new WTContainerTemplateException(e);
        } catch (IllegalAccessException e2) {
            throw new WTContainerTemplateException(e2);
        }

		
	}

	/** updateRegistry() - reads each element from the Ixb document and 
	 * adds to the registryMap the TemplateFragmentGenerator class represented by
	 * the value 'itemHandler'
	 * 
	 */
	private void updateRegistry(IxbDocument doc) throws WTException {
		IxbElement root = doc.getRootElement();
		// Each file gives containerClass, scriptId and topElement on its root, and one
		// scriptElement per work item with workListItemKey and itemHandler.
		String containerClassName = root.getAttribute("containerClass");
		Class   containerClass = validateContainerClassAttribute(containerClassName);
		String     scriptId = root.getAttribute("scriptId");
		String  topElementName = root.getAttribute("topElement");
		if (TmplProps.VERBOSE)
			System.out.println("Upating registry with script id '" + scriptId + "'" + " for class " + containerClassName);
		RegistryOrderKey key = new RegistryOrderKey(containerClass, scriptId);
		// A later file with the same class and script id replaces the top element and the order
		// list.
		topElementMap.put(key, topElementName);
		List workListItemKeys = new ArrayList();
		for (Enumeration elements = root.getElements("scriptElement"); elements.hasMoreElements(); ) {
			IxbElement element = (IxbElement) elements.nextElement();
			String worklistItemKey = element.getAttribute("workListItemKey");
			String itemHandler = element.getAttribute("itemHandler");
			Class itemHandlerClass = validateItemHandler(itemHandler);
			workListItemKeys.add(worklistItemKey);
			RegistryKey regKey = new RegistryKey(containerClass, scriptId, worklistItemKey);
			registryMap.put(regKey, itemHandlerClass);
		}
		orderMap.put(key, workListItemKeys);
	}

	/** Registry key to be used with the registry map.
	 */
	class RegistryKey{
		Class   cls;
		String  scriptId;
		String  handlerName;

		/**
		 * Parts are not null-checked, so hashCode throws a NullPointerException if any part is
		 * null.
		 */
		public RegistryKey(Class cls, String scriptId, String handlerName){
			this.cls = cls;
			this.scriptId = scriptId;
			this.handlerName = handlerName;
		}
		/**  Equality is decided by class, script id and handler name
		 */
		public boolean equals(Object that){
			RegistryKey key = (RegistryKey)that;
			return key.cls.equals(cls) && key.scriptId.equals(scriptId) && key.handlerName.equals(handlerName);
		}
		public int hashCode(){
			return cls.hashCode() + scriptId.hashCode() + handlerName.hashCode();
		}
	}
	/**
	 * Key of the order and top element maps: container class and script id.
	 */
	class RegistryOrderKey{
		Class   contClass;
		String  scriptId;

		public RegistryOrderKey(Class docClass, String scriptId){
			this.contClass = docClass;
			this.scriptId = scriptId;
		}
		/**  Compares container class and script id
		 */
		public boolean equals(Object that){
			RegistryOrderKey key = (RegistryOrderKey) that;
			return ((key.contClass.equals(contClass)) && (key.scriptId.equals(scriptId)));
		}
		public int hashCode(){
			return contClass.hashCode() + scriptId.hashCode();
		}
	}
}
