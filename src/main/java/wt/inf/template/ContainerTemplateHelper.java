package wt.inf.template;

import javax.xml.parsers.ParserConfigurationException;

import wt.fc.PersistenceHelper;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.inf.container.WTContainerTemplate;
import wt.inf.container.WTContainerTemplateRef;
import wt.services.ServiceFactory;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * This is the helper class to provide services related to Container Templates.
 */
public class ContainerTemplateHelper {
    /**
     * Resource bundle for every exception raised in this class; the numeric string passed with it
     * selects the message, and the same key is reused wherever the same condition is detected.
     */
    private static final String RESOURCE = "wt.inf.template.templateResource";
    private static final String CLASSNAME = ContainerTemplateHelper.class.getName();

    /**
     * Shared empty insert array for messages that take no parameters.
     */
    private static final Object[] DEF_PARAMS = {};

    /**
     * The singleton service.
     */
    public static final ContainerTemplateService service = (ContainerTemplateService) ServiceFactory
            .getService(ContainerTemplateService.class);

    /**
     * Copy an existing Template to a new Template
     *
     * @param parent The parent <@link WTContainerTemplate> which was used to maintain the parentage
     *               the new Container Template
     * @param name   The name of the new WTContainerTemplate
     * @return The new copied WTContainerTemplate
     * @throws WTException Thrown when the parentage of the WTContainerTemplate cannot be determined
     */
    public static WTContainerTemplate copyTemplate(WTContainerTemplate parent, String name)
        throws WTException {
        // Checked before the cast and dereference below so a null parent gives message "30" rather
        // than a NullPointerException, matching the null-template key in
        // checkContainerAndTemplate.
        if (parent == null) {
            throw new WTContainerTemplateException(RESOURCE, "30", DEF_PARAMS);
        }
        // The parent must be a DefaultWTContainerTemplate; any other implementation fails here
        // with a ClassCastException. The copy is scoped to the container the parent already
        // belongs to.
        DefaultWTContainerTemplate dobject = (DefaultWTContainerTemplate) parent;
        WTContainerRef scope = dobject.getContainerReference();
        // Scope validation happens in the delegated overload, so a parent whose container
        // reference is null or unsaved is rejected there.
        return copyTemplate(scope, parent, name);
    }

    /**
     * Copy an existing Template to a new Template within a given scope.
     *
     * @param scope  <p>The <code>WTContainer</code> which to scope the new
     *               <code>WTContainerTemplate</code>.</p>
     * @param parent <p>The <code>WTContainerTemplate</code> which was used to maintain the parent
     *               of the new <code>WTContainerTemplate</code>.</p>
     * @param name   <p>String value of the name of the <code>WTContainerTemplate</code> to return.
     *               </p>
     * @return <p>The new copied WTContainerTemplate</p>
     * @see WTContainerTemplate
     * @throws WTException <p>Thrown when errors occur during the copy process.</p>
     */
    public static WTContainerTemplate copyTemplate(WTContainerRef scope,
            WTContainerTemplate parent, String name)
            throws WTException {
        // Runs before anything reads parent, so the getContainerClassName call below never sees a
        // null template; it also requires scope to resolve to a persisted container.
        checkContainerAndTemplate(scope, parent);
        // The copy always keeps the parent's container class name; only the name comes from the
        // caller.
        GeneratedTemplateAttributes gta = new GeneratedTemplateAttributes(name,
                parent.getContainerClassName());
        // Description, locale and enabled state are taken from the parent; a vetoed setter is
        // rethrown as WTContainerTemplateException.
        try {
            gta.setDescription(parent.getDescription());
            // Locale is read through the DefaultWTContainerTemplate cast, so a parent of another
            // implementation fails here with a ClassCastException.
            gta.setLocale(((DefaultWTContainerTemplate) parent).getLocale());
            gta.setEnabled(parent.isEnabled());
        } catch (WTPropertyVetoException ex) {
            throw new WTContainerTemplateException(ex);
        }
        // This method only prepares the attributes; the copy itself is done by the service.
        return service.copyTemplate(scope, parent, gta);
    }

    /**
     * Copy an existing Template to a new Template
     *
     * @param parent   The parent <@link WTContainerTemplate> which was used to maintain the
     *                 parentage the new Container Template
     * @param name     String name of the new WTContainerTemplate
     * @param desc     String description of the new WTContainerTemplate
     * @param ebl      boolean if the new WTContainerTemplate should be enabled at creation
     * @return The new copied WTContainerTemplate
     * @throws WTException Thrown when the parentage of the WTContainerTemplate cannot be determined
     */
    public static WTContainerTemplate copyTemplate(WTContainerTemplate parent,
            String name, String desc, boolean ebl)
            throws WTException {
        // Checked before the cast so a null parent reports message "30", the same key as the other
        // overloads.
        if (parent == null) {
            throw new WTContainerTemplateException(RESOURCE, "30", DEF_PARAMS);
        }
        DefaultWTContainerTemplate dobject = (DefaultWTContainerTemplate) parent;
        WTContainerRef scope = dobject.getContainerReference();
        // Caller-supplied description and enabled flag override the parent's; scope is the
        // parent's own container.
        return copyTemplate(scope, parent, name, desc, ebl);
    }

    /**
     * Copy an existing Template to a new Template
     *
     * @param scope  The container to associate the newly copied template with
     * @param parent The parent template from which the copy occurs
     * @param name   String value of the name of the new template
     * @param desc   String value of the description to apply to the new template
     * @param ebl    Boolean value of whether the template should be enabled initially
     * @return The new copied template
     * @throws WTException Thrown when the copy could not be properly accomplished
     */
    public static WTContainerTemplate copyTemplate(WTContainerRef scope,
            WTContainerTemplate parent, String name, String desc,
            boolean ebl)
            throws WTException {
        checkContainerAndTemplate(scope, parent);
        // Unlike the two-argument copy, description and enabled come from the arguments here, not
        // from the parent.
        GeneratedTemplateAttributes gta = new GeneratedTemplateAttributes(name,
                parent.getContainerClassName(), ebl, desc);
        // Read outside the try so that only a veto from setLocale is converted to
        // WTContainerTemplateException.
        String locale = ((DefaultWTContainerTemplate) parent).getLocale();
        try {
            gta.setLocale(locale);
        } catch (WTPropertyVetoException ex) {
            throw new WTContainerTemplateException(ex);
        }
        return service.copyTemplate(scope, parent, gta);
    }

    /**
     * Copy an existing WTContainerTemplateRef to a new WTContainerTemplateRef. This method copies
     * within scope
     *
     * @param rparent The reference to the old template
     * @param name    String name of the new WTContainerTemplate
     * @return The new WTContainerTemplate
     * @throws WTException Thrown when the copy of the WTContainerTemplate could not be accomplished
     */
    public static WTContainerTemplateRef copyTemplateRef(
            WTContainerTemplateRef rparent, String name)
            throws WTException {
        // Fails with key "90" for a null reference or "130" when the reference resolves to no
        // template, before the scope is read.
        DefaultWTContainerTemplate parent = getTemplateFromReference(rparent);
        WTContainerRef scope = parent.getContainerReference();
        // The reference is resolved again inside the overload; the resolved parent here is used
        // only to find its scope.
        return copyTemplateRef(scope, rparent, name);
    }

    /**
     * Copy an existing WTContainerTemplateRef to a new WTContainerTemplateRef. This method copies
     * the WTContainerTemplateRef to the desired scope.
     *
     * @param scope   <p>The <code>WTContainer</code> which to scope the new
     *                <code>WTContainerTemplate</code>.</p>
     * @param rparent <p>The <code>WTContainerTemplateRef</code> of the <code>WTContainerTemplate
     *                </code> which was used to maintain the parent of the new
     *                <code>WTContainerTemplateRef</code>.</p>
     * @param name    <p>String value of the name of the new <code>WTContainerTemplateRef</code>.
     *                </p>
     * @return <p>A reference to the new WTContainerTemplate</p>
     * @see WTContainerTemplate
     * @see WTContainerTemplateRef
     * @throws WTException <p>Thrown when errors occur during the copy process.</p>
     */
    public static WTContainerTemplateRef copyTemplateRef(WTContainerRef scope,
            WTContainerTemplateRef rparent, String name)
            throws WTException {
        // Rejects a null scope before the reference is resolved, using the same message key as
        // checkContainerAndTemplate.
        if (scope == null) {
            throw new WTContainerTemplateException(RESOURCE, "310", DEF_PARAMS);
        }
        WTContainerTemplate parent = getTemplateFromReference(rparent);
        WTContainerTemplate template = copyTemplate(scope, parent, name);
        // The caller gets a reference to the new template, not the template object.
        return WTContainerTemplateRef.newWTContainerTemplateRef(template);
    }

    /**
     * Copy an existing WTContainerTemplateRef to a new WTContainerTemplateRef. This method copies
     * within the scope of the parent
     *
     * @param rparent The reference to the old template
     * @param name    String name of the new WTContainerTemplate
     * @param desc    String description of the new WTContainerTemplate
     * @param ebl     boolean if the new WTContainerTemplate should be enabled at creation
     * @return The new WTContainerTemplate
     * @throws WTException Thrown when the copy of the WTContainerTemplate could not be accomplished
     */
    public static WTContainerTemplateRef copyTemplateRef(
            WTContainerTemplateRef rparent, String name,
            String desc, boolean ebl)
            throws WTException {
        DefaultWTContainerTemplate parent = getTemplateFromReference(rparent);
        WTContainerRef scope = parent.getContainerReference();
        return copyTemplateRef(scope, rparent, name, desc, ebl);
    }

    /**
     * Copy an existing WTContainerTemplateRef to a new WTContainerTemplateRef. This method copies
     * the WTContainerTemplateRef to the desired scope.
     *
     * @param scope   <p>The <code>WTContainer</code> which to scope the new
     *                <code>WTContainerTemplate</code>.</p>
     * @param rparent <p>The <code>WTContainerTemplateRef</code> of the <code>WTContainerTemplate
     *                </code> which was used to maintain the parent of the new
     *                <code>WTContainerTemplateRef</code>.</p>
     * @param name    <p>String value of the name of the new <code>WTContainerTemplateRef</code>.
     *                </p>
     * @param desc    <p>String value of the description to apply to the new
     *                <code>WTContainerTemplate</code>.</p>
     * @param ebl     <p>Boolean value of whether the <code>WTContainerTemplate</code> should be
     *                enabled initially.</p>
     * @return <p>A reference to the new WTContainerTemplate</p>
     * @see WTContainerTemplate
     * @see WTContainerTemplateRef
     * @throws WTException <p>Thrown when errors occur during the copy process.</p>
     */
    public static WTContainerTemplateRef copyTemplateRef(WTContainerRef scope,
            WTContainerTemplateRef rparent, String name, String desc, boolean ebl)
            throws WTException {
        // Rejects a null scope before the reference is resolved, using the same message key as
        // checkContainerAndTemplate.
        if (scope == null) {
            throw new WTContainerTemplateException(RESOURCE, "310", DEF_PARAMS);
        }
        WTContainerTemplate parent = getTemplateFromReference(rparent);
        WTContainerTemplate template = copyTemplate(scope, parent, name, desc, ebl);
        return WTContainerTemplateRef.newWTContainerTemplateRef(template);
    }

    /**
     * Get the container values that would be assigned to a container instantiated from the existing
     * WTContainerTemplateMasterReference
     *
     * @param rmaster The master reference to pull the defaultvalues
     * @return A Container object with values applied
     * @throws WTException Thrown when the container values could not be determined
     */
    public static WTContainer getDefaultContainerValues(
            WTContainerTemplateMasterReference rmaster)
            throws WTException {
        // rmaster has no null guard; a null reference fails here with a NullPointerException.
        WTContainerTemplateMaster master = rmaster.getMaster();
        // The master is mapped to a template reference by the service; the default values are
        // computed from that template.
        WTContainerTemplateRef rtemplate = service.getContainerTemplateRef(master);
        return service.getDefaultContainerValues(rtemplate);
    }

    /**
     * Get the container values that would be assigned to a container instantiated from the existing
     * WTContainerTemplateMasterReference and the base WTContainerObject
     *
     * @param rmaster    The master reference
     * @param containTmp The base container object to use during this process
     * @return A container object with values applied
     * @throws WTException Thrown when the container values could not be determined
     */
    public static WTContainer getDefaultContainerValues(
            WTContainerTemplateMasterReference rmaster,
            WTContainer containTmp)
            throws WTException {
        // rmaster has no null guard; a null reference fails here with a NullPointerException.
        WTContainerTemplateMaster master = rmaster.getMaster();
        WTContainerTemplateRef rtemplate = service.getContainerTemplateRef(master);
        // containTmp is passed through to the service as the base container the default values are
        // applied to.
        return service.getDefaultContainerValues(rtemplate, containTmp);
    }

    /**
     * Get the container values that would be assigned to a container instantiated from the existing
     * WTContainerTemplateMaster
     *
     * @param master The template master
     * @return A WTContainer object with the default values applied
     * @throws WTException Thrown when the container template could not be resolved
     */
    public static WTContainer getDefaultContainerValues(
            WTContainerTemplateMaster master)
            throws WTException {
        // Wraps the master in a reference so the lookup follows the reference-based overload.
        return getDefaultContainerValues(WTContainerTemplateMasterReference
                .newWTContainerTemplateMasterReference(master));
    }

    /**
     * Get the container values that would be assigned to a container instantiated from the existing
     * WTContainerTemplateMaster and the base WTContainerObject
     *
     * @param master     The template master
     * @param containTmp The base WTContainer object to use during this process
     * @return A WTContainer object with the default values applied
     * @throws WTException Thrown when the container template could not be resolved
     */
    public static WTContainer getDefaultContainerValues(
            WTContainerTemplateMaster master, WTContainer containTmp)
            throws WTException {
        return getDefaultContainerValues(WTContainerTemplateMasterReference
                .newWTContainerTemplateMasterReference(master), containTmp);
    }

    /**
     * Validate the XML file against the schema.
     *
     * @param xml XML file
     * @return boolean valid or not valid
     * @throws wt.util.WTException Thrown when there is an error validating the XML
     * @throws ParserConfigurationException Thrown when there is an error validating the XML
     */
    public static boolean validateTemplate(String xml)
            throws WTException, ParserConfigurationException {
        XMLValidator validator = new XMLValidator();
        return validator.validateXML(xml);
    }

    /**
     * Utility method to guard against nulls.
     *
     * @param ref <a href="WTContainerRef.html">WTContainerRef</a> which to check
     * @param tmp <a href="WTContainerTemplate.html">WTContainerTemplate</a> which to check
     * @throws WTException Thrown when a null Container Reference is found
     */
    private static void checkContainerAndTemplate(WTContainerRef ref, WTContainerTemplate tmp)
            throws WTException {
        // Checks run in this order: scope reference ("310"), resolved container ("320"), persisted
        // container ("330"), then template ("30"). If both the scope and the template are bad, the
        // scope error is the one reported.
        if (ref == null) {
            throw new WTContainerTemplateException(RESOURCE, "310", DEF_PARAMS);
        }
        WTContainer container = ref.getReferencedContainer();
        if (container == null) {
            throw new WTContainerTemplateException(RESOURCE, "320", DEF_PARAMS);
        }
        // A container that has not been saved yet is rejected even when the reference resolves.
        if (!PersistenceHelper.isPersistent(container)) {
            throw new WTContainerTemplateException(RESOURCE, "330", DEF_PARAMS);
        }
        if (tmp == null) {
            throw new WTContainerTemplateException(RESOURCE, "30", DEF_PARAMS);
        }
    }

    /**
     * Utility method to guard against null templates. Returns a DefaultWTContainerTemplate
     * regardless of the parent template.
     *
     * @param rtemplate The reference to the template
     * @return The DefaultWTContainerTemplate
     * @throws WTException Thrown when a null template is found
     */
    private static DefaultWTContainerTemplate getTemplateFromReference(
            WTContainerTemplateRef rtemplate)
            throws WTException {
        if (rtemplate == null) {
            throw new WTContainerTemplateException(RESOURCE, "90", DEF_PARAMS);
        }
        // A template of another implementation fails this cast with a ClassCastException, not a
        // WTContainerTemplateException.
        DefaultWTContainerTemplate template = (DefaultWTContainerTemplate) rtemplate.getTemplate();
        // A non-null reference that resolves to no template is reported with key "130".
        if (template == null) {
            throw new WTContainerTemplateException(RESOURCE, "130", DEF_PARAMS);
        }
        return template;
    }

    /**
     * @param rtemplate The container template ref to investigate
     * @return Returns whether the WTContainerTemplate has an uploaded business XML
     * @throws WTException Thrown when the WTContainerTemplateRef template could not be resolved
     */
    public static boolean hasDownloadableXML(WTContainerTemplateRef rtemplate)
            throws WTException {
        // Null references and unresolvable templates raise an exception instead of returning
        // false.
        DefaultWTContainerTemplate defaultTemplate = getTemplateFromReference(rtemplate);
        // Only tests whether an XML is attached; its content is not examined.
        return defaultTemplate.getXml() != null;
    }
}
