/*
 * Base for handler managers that swap in different handler classes depending on context.
 * initialize reads a registry XML, supplied through getMapInputStream and the tag getters that
 * subclasses define, into classHandlersInfo. Each entry maps an original handler class to a
 * replacement, kept only if it is assignable to getValidHandlerType. The get*Instance methods load
 * the table on demand, look up the requested class, and instantiate the replacement, or the
 * requested class itself when none is registered.
 */
package wt.ixb.publicforhandlers;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.ExpImporter;
import wt.ixb.publicforapps.IxbHelper;
import wt.util.WTException;

public abstract class ContextSensitiveIxbHandlersManager extends IxbHandlersManager implements
    ContextSensitiveHandlersManager {

    /**
     * Null until initialize runs; once set, it is never reloaded, and subclasses fill it with
     * their own entries.
     */
    protected Hashtable classHandlersInfo = null;

    public ContextSensitiveIxbHandlersManager(ExpImporter expImporter) {
        super(expImporter);
    }

    public ContextSensitiveIxbHandlersManager() {
        super();
    }

    /**
     * Map from objectclass to handler classes depending in the context
     * 
     */
    @Override
    public ClassExporter getClassExporterInstance(Class objType) throws ReflectiveOperationException, WTException {

        initialize();

        ClassExporter exporter = null;
        Class target;
        
        // Falls back to objType itself, so an unmapped objType must be a ClassExporter with an
        // accessible no-argument constructor.
        target = (Class) classHandlersInfo.get(objType);
        if (target == null) {
            target = objType;
        }
        exporter = (ClassExporter) target.newInstance();
        return exporter;
    }

    /**
     * Map from objecclass to handler classes depending in the context
     */
    @Override
    public ElementImporter getElementImporterInstance(Class objType) throws ReflectiveOperationException, WTException {

        initialize();

        ElementImporter importer = null;
        Class target;

        // Same fallback as for exporters; an unmapped objType must itself be an ElementImporter.
        target = (Class) classHandlersInfo.get(objType);
        if (target == null) {
            target = objType;
        }
        importer = (ElementImporter) target.newInstance();
        return importer;
    }

    protected void initialize() throws wt.util.WTException {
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
        // Assigned before the root check, so a wrong root leaves an empty table permanently and
        // every lookup falls back to the requested class.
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

                // Create handler from from class only if the tag is the parent tag
                if (strTag.equals(getParentTag())) {

                    strClassObj = classHandler.getValue(getOriginalHandlerTag());
                    strExportHandlerObj = classHandler.getValue(getNewHandlerTag());

                    classObj = (Class) Class.forName(strClassObj);
                    classHandlerObj = (Class) Class.forName(strExportHandlerObj);
                    // For example, a replacement that does not implement the valid handler type is
                    // logged and left out, so lookups for its original class fall back to that
                    // class.
                    if (getValidHandlerType().isAssignableFrom(classHandlerObj)) {
                        classHandlersInfo.put(classObj, classHandlerObj);
                    } else {
                        LogHelper.userError("6", strExportHandlerObj);
                    }
                }

            }
            // catches exceptions while transforming the class name strings into objects
            catch (Exception e) {
                // The loop continues, so one unreadable entry does not stop the remaining entries
                // from loading.
                LogHelper.userError("9", e.getLocalizedMessage());
            }
        }
    }
}
