package wt.inf.template;

import com.ptc.core.lwc.common.view.PropertyHolderHelper;
import com.ptc.core.lwc.server.TypeDefinitionServiceHelper;
import com.ptc.core.meta.common.TypeIdentifier;
import com.ptc.core.meta.server.TypeIdentifierUtility;
import com.ptc.core.meta.type.runtime.server.TypeModel;
import com.ptc.core.meta.type.runtime.server.impl.TypeRuntimeUtilities;
import com.ptc.windchill.classproxy.PlanClassProxy;
import com.ptc.windchill.classproxy.ProjectManagementClassProxy;

import java.beans.PropertyVetoException;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.access.NotAuthorizedException;
import wt.admin.DomainAdministeredHelper;
import wt.content.ApplicationData;
import wt.content.ContentHelper;
import wt.content.ContentItem;
import wt.content.ContentRoleType;
import wt.content.ContentServerHelper;
import wt.content.DataFormat;
import wt.content.DataFormatReference;
import wt.events.summary.CopySummaryEvent;
import wt.events.summary.ExportSummaryEvent;
import wt.facade.ixb.ImportProperties;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceManagerEvent;
import wt.fc.QueryResult;
import wt.fc.collections.CollectionContainsDeletedException;
import wt.fc.delete.DeleteHelper;
import wt.fc.delete.DeleteManagerEvent;
import wt.folder.Cabinet;
import wt.fv.FvProperties;
import wt.inf.container.LookupSpec;
import wt.inf.container.OrgContainer;
import wt.inf.container.TemplateLink;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.inf.container.WTContainerTemplate;
import wt.inf.container.WTContainerTemplateRef;
import wt.inf.library.WTLibrary;
import wt.inf.team.ContainerTeam;
import wt.inf.team.ContainerTeamHelper;
import wt.inf.team.ContainerTeamManaged;
import wt.inf.team.ContainerTeamReference;
import wt.inf.team.ix.SharedTeamDefIXHandler;
import wt.inf.template.ix.ContainerTemplateHandler;
import wt.ixb.clientAccess.IXBJarReader;
import wt.ixb.clientAccess.IXBJarWriter;
import wt.ixb.clientAccess.StandardIXBService;
import wt.ixb.handlers.netmarkets.IXServiceClone;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.IxbHelper;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.notify.Notifiable;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.ownership.OwnershipHelper;
import wt.pdmlink.PDMLinkProduct;
import wt.pom.Transaction;
import wt.projmgmt.ProjMgmtHelper;
import wt.projmgmt.admin.Project2;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.OrderBy;
import wt.query.QuerySpec;
import wt.query.SQLFunction;
import wt.query.SearchCondition;
import wt.services.ManagerException;
import wt.services.ServiceEventListenerAdapter;
import wt.services.StandardManager;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.type.TypedUtility;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;
import wt.vc.VersionControlHelper;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.WorkInProgressState;
import wt.xml.XMLLob;

/**
 * <p>
 * <code>StandardContainerTemplateService</code> is the implementation of the
 * <code>ContainerTemplateService</code> interface.
 * </p>
 */
public class StandardContainerTemplateService extends StandardManager implements ContainerTemplateServiceSvr,
        ContainerTemplateService, Serializable
{

    /** The RESOURCE
     */
    private static final String RESOURCE = "wt.inf.template.templateResource";
    private static final String CLASSNAME = StandardContainerTemplateService.class.getName();

    public final TemplateServicesFactory templateServicesFactory = new TemplateServicesFactory();

    /**
     * Retrieves the ConceptualClassname.
     * @return ConceptualClassname
     */
    @Override
    @Deprecated
    public String getConceptualClassname()
    {
        return CLASSNAME;
    }

    public final TemplateServicesFactory getTemplateServicesFactory()
    {
        return this.templateServicesFactory;
    }

    /** The legalClassNames */
    private static Map legalClassNames = new HashMap();

    /** The mapLock */
    private static Object mapLock = new Object();

    /** The BUSS_JAR_CHECKIN_COMMENT */
    private final static String BUSS_JAR_CHECKIN_COMMENT;

    /** The DEF_PARAMS */
    private static final Object[] DEF_PARAMS = new Object[]{};

    /** The DEF_INDEXES */
    private static final int[] DEF_INDEXES = new int[]{0};

    /** The CONTAINER_COPY_KEY */
    private static final String CONTAINER_COPY_KEY = "IGNORE_XML_FOR_COPY";

    private static TypeModel typeModel;

    /**
     * Maps a container or team class name to the root tag its business XML must have.
     * validateBusinessXML and isValidTemplateFile look it up by the table class name of the
     * container type.
     */
    private static final Map<String, String> containerTemplateTags = new HashMap<String, String>(3);

    /**
     * Trace Logger for Container templates
     */
    private static final Logger logger = LogR.getLogger(CLASSNAME);

    static
    {
        try
        {
            BUSS_JAR_CHECKIN_COMMENT = WTMessage.getLocalizedMessage(RESOURCE,
                    "280", DEF_PARAMS);

            // The type model is fetched once and shared by every instance, for supertype lookups.
            typeModel = (TypeModel) DefaultServiceProvider.getService(TypeModel.class, null);

            containerTemplateTags.put(Project2.class.getName(), "ProjectConfig");
            containerTemplateTags.put(PDMLinkProduct.class.getName(), "ProductConfig");
            containerTemplateTags.put(WTLibrary.class.getName(), "LibraryConfig");
            containerTemplateTags.put(ContainerTeam.class.getName(), "SharedTeamDef");
            containerTemplateTags.put(OrgContainer.class.getName(), "OrganizationConfig");

        }
        catch (Throwable exception)
        {
            exception.printStackTrace(System.err);
            // A failure here makes the class unusable: every later use gets NoClassDefFoundError.
            throw new ExceptionInInitializerError(exception);
        }
    }

    // Overide PerformStartupProcess to register event listeners

    /**
     * Method to perform Startup processes for this manager class
     */
    @Override
    protected synchronized void performStartupProcess() throws ManagerException
    {
        try
        {
            // The listeners are registered at startup so that delete, modify and mark-for-delete
            // events on templates are handled from the first request onward.
            addEventListeners();
            initializeRegistries();
        }
        catch (WTException e)
        {
            // A WTException is wrapped in a ManagerException, so that a failed startup is reported
            // by the manager.
            throw new ManagerException(this, e);
        }

    }

    /**
     * Method that create, initialize and return an instance of this class.
     * @return Returns an instance of StandardContainerTemplateService
     * @throws WTException if a wt exception occured
     */
    public static StandardContainerTemplateService newStandardContainerTemplateService() throws WTException
    {
        StandardContainerTemplateService service = new StandardContainerTemplateService();
        // The instance is returned only after initialize has run.
        service.initialize();
        return service;
    }

    /**
     * <p>
     * Not implemented; always returns <code>null</code>.
     * </p>
     * @param templateRef
     *            the WTContainerTemplate whose business jar is requested
     * @param pathFromBusinessJar
     *            the path to the content in the business jar
     * @return <code>null</code>
     */
    public InputStream getTemplateContentInputStream(WTContainerTemplateRef templateRef,
            String pathFromBusinessJar) throws WTException
    {
        return null;
    }

    /**
     * <p>
     * This method will import po data into a previously existing container
     * </p>
     * @param containerRef
     *            a reference to the container that the data should be imported
     *            into
     * @param businessData
     *            XMLLob containing the data and encoding to be imported
     * @throws WTException
     *             if the importer throws a WTException
     */
    public WTContainerRef importBusinessXML(WTContainerRef containerRef, XMLLob businessData) throws WTException
    {
        if (businessData == null)
        {
            if (TmplProps.VERBOSE)
            {
                System.out.println("Null businessData in importBusinessXML returning...");
            }
            return containerRef;
        }

        // Set by copyContainer for the span of container creation. While it is present, template
        // business XML is not imported into the new container, because the copy supplies that
        // data.
        if (null != MethodContext.getContext().get(CONTAINER_COPY_KEY))
        {
            return containerRef;
        }

        // The import and both container refreshes run in one transaction; a failure rolls back
        // everything the importer created.
        Transaction tx = new Transaction();
        try
        {
            tx.start();
            ContainerTemplateHandler ctImporter = new ContainerTemplateHandler();
            containerRef.inflate();

            if (TmplProps.VERBOSE)
            {
                System.out.println("Container is " + containerRef.getReferencedContainer());
            }

            if (containerRef.getReferencedContainer() == null)
            {
                throw new WTContainerTemplateException(RESOURCE, "10", DEF_PARAMS);
            }

            // in order to set the defaultCabinet value in the importer, we need
            // to
            // refresh the container
            WTContainer container = containerRef.getReferencedContainer();
            WTContainerRef cref = WTContainerRef.newWTContainerRef((WTContainer) PersistenceHelper.manager
                    .refresh(container));

            InputStream strm = businessData.getInputStream(businessData.getContents(), businessData.getEncoding());

            // get mapping file name
            String mappingFile = null;
            try
            {
                mappingFile = WTProperties.getLocalProperties().getProperty(
                        "wt.org.ixb.PrincipalMappingFile", null);
            }
            catch (IOException ignored)
            {
                if (TmplProps.VERBOSE)
                {
                    System.out.println("failed to get mapping file name");
                }
            }

            // The principal mapping file is optional. When the property cannot be read, null is
            // passed and no mapping is applied.
            Importer importer = IxbHelper.newImporter(ctImporter, cref, IxbHelper.STANDARD_DTD, mappingFile, null,
                    null, null, Boolean.TRUE, Boolean.TRUE);
            if (TmplProps.VERBOSE)
            {
                System.out.println("Beginning import");
            }
            // The importer is told it is in create mode before any data is read.
            importer.generalContext.put("CREATE_MODE", Boolean.TRUE);
            importer.doImport(strm);
            importer.finalizeImport();

            if (TmplProps.VERBOSE)
            {
                System.out.println("import completed");
            }
            // re-refresh container to get new cabinet ref
            cref = WTContainerRef.newWTContainerRef((WTContainer) PersistenceHelper.manager
                    .refresh(cref.getReferencedContainer()));

            tx.commit();
            // tx is cleared after commit so that the finally block rolls back only when the commit
            // was not reached.
            tx = null;
            return cref;
        }
        catch (UnsupportedEncodingException e)
        {
            throw new WTContainerTemplateException(e);
        }
        catch (WTException e)
        {
            throw new WTContainerTemplateException(e);
        }
        finally
        {
            if (tx != null)
            {
                tx.rollback();
            }
        }
    }

    public ContainerTeam importBusinessXMLToSharedTeam(ContainerTeam sharedTeam, XMLLob businessXmlLob)
            throws WTException
    {
        if (businessXmlLob == null)
        {
            if (TmplProps.VERBOSE)
            {
                System.out.println("Null businessData in importBusinessXML returning...");
            }
            return sharedTeam;
        }

        Transaction tx = new Transaction();
        try
        {
            tx.start();
            ContainerTemplateHandler ctImporter = new ContainerTemplateHandler();

            InputStream strm = businessXmlLob.getInputStream(businessXmlLob.getContents(),
                    businessXmlLob.getEncoding());

            Importer importer = IxbHelper.newImporter(ctImporter, sharedTeam.getContainerReference(),
                    IxbHelper.STANDARD_DTD, null,
                    null, null, null, Boolean.TRUE, Boolean.TRUE);
            if (TmplProps.VERBOSE)
            {
                System.out.println("Beginning import");
            }
            importer.generalContext.put("CREATE_MODE", Boolean.TRUE);
            IxbDocument ixbDoc = IxbHelper.newIxbDocument(strm, true);
            // The shared team is imported straight from the root element, not through doImport,
            // and the returned object replaces the team that was passed in.
            Object object = SharedTeamDefIXHandler.importSharedTeam(sharedTeam, ixbDoc.getRootElement(),
                    importer);
            sharedTeam = (ContainerTeam) object;
            importer.finalizeImport();

            if (TmplProps.VERBOSE)
            {
                System.out.println("import completed");
            }

            tx.commit();
            tx = null;

        }
        catch (UnsupportedEncodingException e)
        {
            throw new WTContainerTemplateException(e);
        }
        catch (WTException e)
        {
            throw new WTContainerTemplateException(e);
        }
        finally
        {
            if (tx != null)
            {
                tx.rollback();
            }
        }
        return sharedTeam;
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getEnabledTemplates(WTContainerRef,
     *      Class)
     */
    public QueryResult getEnabledTemplates(WTContainerRef containerRef, Class type) throws WTException
    {
        return getEnabledTemplates(createLookupSpec(containerRef, false, true), type);
    }

    @Override
    public QueryResult getEnabledTemplates(WTContainerRef containerRef, String type) throws WTException
    {
        // Enabled lookups use filter overrides, and first match is off, so every matching template
        // along the lookup is returned.
        LookupSpec lookup = createLookupSpec(containerRef, false, true);
        Locale context = WTContext.getContext().getLocale();
        String type1 = null;
        // An empty or null type means no class filter, so templates of every class are returned.
        if (type != null && !type.isEmpty())
        {
            type1 = TypedUtility.getPersistedType(type);
        }
        return getTemplatesForClassAndLocale(lookup, type1, context, true);
    }

    @Override
    public QueryResult getEnabledTemplates(WTContainerRef containerRef, String type, boolean isSuperTypes)
            throws WTException
    {
        Locale context = WTContext.getContext().getLocale();
        LookupSpec lookup = createLookupSpec(containerRef, false, true);
        List<String> types = new ArrayList<String>();
        if (type != null && !type.isEmpty())
        {
            String leafType = TypedUtility.getPersistedType(type);
            if (leafType != null)
            {
                types.add(leafType);
            }
            if (isSuperTypes)
            {
                types.addAll(getSuperTypes(type));
                // Types derived from Program, QMS or UDI drop the base Project2, PDMLinkProduct
                // and WTLibrary types that their ancestors add. Templates for those base
                // containers are then not offered for such types.
                if (isOOTBContainerSubType(type))
                {
                    types.removeAll(getOOTBApplicationContainers());
                }
            }
        }
        return getTemplatesForClassAndLocale(lookup, types, context, true);
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getEnabledTemplates(WTContainerRef,
     *      Class, boolean)
     */
    public QueryResult getEnabledTemplates(WTContainerRef containerRef, Class type, boolean isSuperTypes)
            throws WTException
    {
        LookupSpec lookup = createLookupSpec(containerRef, false, true);

        return getEnabledTemplates(lookup, type, isSuperTypes);
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getEnabledTemplates(LookupSpec,
     *      Class)
     */
    public QueryResult getEnabledTemplates(LookupSpec lookupSpec, Class type) throws WTException
    {
        return getEnabledTemplates(lookupSpec, type, false);
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getEnabledTemplates(LookupSpec,
     *      Class, boolean)
     */
    public QueryResult getEnabledTemplates(LookupSpec lookupSpec, Class type, boolean isSuperTypes)
            throws WTException
    {
        List<String> types = new ArrayList<String>();
        if (type != null)
        {
            types.add(type.getName());
            if (isSuperTypes)
            {
                // Despite the flag's name, this overload widens the list with the subtypes of the
                // class, not its ancestors. Subtypes of Program, UDI and QMS, and those three
                // types themselves, are then taken out again.
                types.addAll(getContainerSubTypes(type.getName()));
                types.removeAll(getOOTBContainerSubTypes());
            }
        }

        return getTemplatesForClassAndLocale(lookupSpec, types, WTContext.getContext().getLocale(),
                true);
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getEnabledTemplates(WTContainerRef)
     */
    public QueryResult getEnabledTemplates(WTContainerRef containerRef) throws WTException
    {
        // The empty type string leads to the no-filter case of the String overload.
        return getEnabledTemplates(containerRef, "");
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getEnabledTemplates(LookupSpec)
     */
    public QueryResult getEnabledTemplates(LookupSpec lookupSpec) throws WTException
    {

        return getEnabledTemplates(lookupSpec, null);
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getEnabledTemplateMasters(WTContainerRef,
     *      Class)
     */
    public QueryResult getEnabledTemplateMasters(WTContainerRef containerRef, Class type)
            throws WTException
    {
        Locale context = WTContext.getContext().getLocale();
        return getEnabledTemplateMasters(containerRef, type, context);
    }

    @Override
    public QueryResult getEnabledTemplateMasters(WTContainerRef containerRef, String type)
            throws WTException
    {
        Locale context = WTContext.getContext().getLocale();
        LookupSpec lookup = createLookupSpec(containerRef, false, true);
        if (type != null && !type.isEmpty())
        {
            type = TypedUtility.getPersistedType(type);
        }
        return getTemplateMastersForClassAndLocale(lookup, type, context, true);
    }

    @Override
    public QueryResult getEnabledTemplateMasters(WTContainerRef containerRef, String type,
            boolean isSuperTypes) throws WTException
    {
        Locale context = WTContext.getContext().getLocale();
        LookupSpec lookup = createLookupSpec(containerRef, false, true);
        List<String> types = new ArrayList<String>();
        if (type != null && !type.isEmpty())
        {
            String leafType = TypedUtility.getPersistedType(type);
            if (leafType != null)
            {
                types.add(leafType);
            }
            if (isSuperTypes)
            {
                types.addAll(getSuperTypes(type));
                if (isOOTBContainerSubType(type))
                {
                    types.removeAll(getOOTBApplicationContainers());
                }
            }
        }
        return getTemplateMastersForClassAndLocale(lookup, types, context, true);
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getEnabledTemplateMasters(LookupSpec,
     *      Class)
     */
    public QueryResult getEnabledTemplateMasters(LookupSpec lookupSpec, Class type)
            throws WTException
    {
        return getEnabledTemplateMasters(lookupSpec, type, null);
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getEnabledTemplateMasters(WTContainerRef,
     *      Class, Locale)
     */
    public QueryResult getEnabledTemplateMasters(WTContainerRef containerRef, Class type, Locale locale)
            throws WTException
    {
        LookupSpec lookupSpec = createLookupSpec(containerRef, false, true);
        return getEnabledTemplateMasters(lookupSpec, type, locale);
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getEnabledTemplateMasters(LookupSpec,
     *      Class, Locale)
     */
    public QueryResult getEnabledTemplateMasters(LookupSpec lookupSpec, Class type, Locale locale)
            throws WTException
    {
        String typeName = null;
        if (type != null)
        {
            typeName = type.getName();
        }

        // A null locale falls back to the locale of the current context.
        Locale loc = locale;
        if (loc == null)
        {
            loc = WTContext.getContext().getLocale();
        }

        return getTemplateMastersForClassAndLocale(lookupSpec, typeName, loc, true);
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getEnabledTemplateMasters(WTContainerRef)
     */
    public QueryResult getEnabledTemplateMasters(WTContainerRef containerRef) throws WTException
    {

        return getEnabledTemplateMasters(containerRef, (Class) null);
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getEnabledTemplateMasters(LookupSpec)
     */
    public QueryResult getEnabledTemplateMasters(LookupSpec lookupSpec) throws WTException
    {

        return getEnabledTemplateMasters(lookupSpec, null);
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getAllTemplateMasters(WTContainerRef)
     */
    public QueryResult getAllTemplateMasters(WTContainerRef container) throws WTException
    {

        return getAllTemplateMasters(container, null);
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getAllTemplateMasters(LookupSpec)
     */
    public QueryResult getAllTemplateMasters(LookupSpec lookupSpec) throws WTException
    {

        return getAllTemplateMasters(lookupSpec, null);
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getAllTemplateMasters(WTContainerRef,
     *      Class)
     */
    public QueryResult getAllTemplateMasters(WTContainerRef containerRef, Class type) throws WTException
    {
        // The "all" lookups turn filter overrides off, unlike the enabled lookups.
        LookupSpec lookupSpec = createLookupSpec(containerRef, false, false);
        return getAllTemplateMasters(lookupSpec, type);
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getAllTemplateMasters(LookupSpec,
     *      Class)
     */
    public QueryResult getAllTemplateMasters(LookupSpec lookupSpec, Class type) throws WTException
    {
        String typeName = null;
        if (type != null)
        {
            typeName = type.getName();
        }

        return getTemplateMastersForClassAndLocale(lookupSpec, typeName, WTContext.getContext()
                .getLocale(), false);
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getAllTemplates(WTContainerRef)
     */
    public QueryResult getAllTemplates(WTContainerRef container) throws WTException
    {

        return getAllTemplates(container, null);
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getAllTemplates(LookupSpec)
     */
    public QueryResult getAllTemplates(LookupSpec lookupSpec) throws WTException
    {

        return getAllTemplates(lookupSpec, null);
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getAllTemplates(WTContainerRef,
     *      Class)
     */
    public QueryResult getAllTemplates(WTContainerRef containerRef, Class type) throws WTException
    {
        return getAllTemplates(containerRef, type, false);
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getAllTemplates(LookupSpec,
     *      Class)
     */
    public QueryResult getAllTemplates(LookupSpec lookupSpec, Class type) throws WTException
    {
        return getAllTemplates(lookupSpec, type, false);
    }

    public QueryResult getAllTemplates(LookupSpec lookupSpec, Class type, boolean isSuperTypes)
            throws WTException
    {
        List<String> types = new ArrayList<String>();
        if (type != null)
        {
            types.add(type.getName());
            if (isSuperTypes)
            {
                // Same widening as in getEnabledTemplates: subtypes are added, and the Program,
                // UDI and QMS families are removed.
                types.addAll(getContainerSubTypes(type.getName()));
                types.removeAll(getOOTBContainerSubTypes());
            }
        }

        return getTemplatesForClassAndLocale(lookupSpec, types, WTContext.getContext().getLocale(), false);
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getContainers(WTContainerTemplateMasterReference)
     */
    public QueryResult getContainers(WTContainerTemplateMasterReference ref) throws WTException
    {

        return getContainers(ref.getMaster());
    }

    @Override
    public QueryResult getContainers(WTContainerTemplateRef ref) throws WTException
    {
        // Navigates the TemplateLink role "theWTContainer", which lists the containers that were
        // created from this template.
        return PersistenceHelper.manager.navigate(ref.getObject(),
                "theWTContainer", TemplateLink.class);
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getLatestIteration(ContainerTemplateDefinition)
     */
    public WTContainerTemplateRef getLatestIteration(ContainerTemplateDefinition cTemplate) throws WTException
    {
        // A null definition is refused with message "70".
        if (cTemplate == null)
        {
            throw new WTContainerTemplateException(RESOURCE, "70", DEF_PARAMS);
        }
        if (cTemplate instanceof WTContainerTemplate)
        {
            return WTContainerTemplateRef
                    .newWTContainerTemplateRef((WTContainerTemplate) VersionControlHelper.getLatestIteration(
                            (DefaultWTContainerTemplate) cTemplate, false));
        }
        if (cTemplate instanceof WTContainerTemplateMaster)
        {
            // For a master, the first iteration returned is taken as the latest. If the master has
            // no iterations, the result is null rather than an error.
            QueryResult qr = VersionControlHelper.service.allIterationsOf((WTContainerTemplateMaster) cTemplate);
            if (qr.size() == 0)
            {
                if (TmplProps.VERBOSE)
                {
                    System.out.println("Could not find template from master");
                }
                return null;
            }
            return WTContainerTemplateRef.newWTContainerTemplateRef((DefaultWTContainerTemplate) qr.nextElement());
        }

        // Only template iterations and masters are accepted. Any other definition fails with
        // message "80", which names its class.
        throw new WTContainerTemplateException(RESOURCE, "80",
                new Object[]{cTemplate.getClass().getName()});
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getLatestIteration(WTContainerTemplateRef)
     */
    public WTContainerTemplateRef getLatestIteration(WTContainerTemplateRef tRef) throws WTException
    {
        return WTContainerTemplateRef.newWTContainerTemplateRef((DefaultWTContainerTemplate) VersionControlHelper
                .getLatestIteration(getTemplateFromRef(tRef), false));
    }

    /**
     * <p>
     * Adds business XML to the <code>WTContainerTemplate</code> referenced by
     * the <code>ref</code>, without preparing the business jar.
     * </p>
     * @param ref
     *            a reference to the <code>WTContainerTemplate</code> to add the
     *            XML to
     * @param businessJar
     *            an <code>UploadBusinessXMLRequest</code> instance
     * @return A <code>WTContainerTemplate</code> containing valid settings
     * @exception WTException
     *                when
     *                <ul>
     *                <li> The <code>ref</code> is null</li>
     *                <li> The <code>ref</code> does not reference an instance
     *                of DefaultWTContainerTemplate</li>
     *                <li> The template already has business XML</li>
     *                <li> There was an error validating the data sent</li>
     *                <li> There is a persistence problem</li>
     *                <li> The client didn't send any data</li>
     *                </ul>
     */
    public WTContainerTemplate addBusinessXML(WTContainerTemplateRef ref, UploadBusinessXMLRequest businessJar)
            throws WTException
    {
        return replaceBusinessXML(ref, businessJar, false);
    }

    /**
     * <p>
     * This method will return a <code>URL</code> that will allow a client
     * application to download the business jar given the
     * <code>ContainerTemplate</code> instance.
     * </p>
     * @param ref
     *            a reference to the container template being requested
     * @return a <code>URL</code> from which the client application can obtain
     *         the business jar
     * @throws WTException
     *             if there is a client or persistence error
     */
    public URL downloadBusinessXML(WTContainerTemplateRef ref) throws WTException
    {
        Transaction tx = new Transaction();
        DefaultWTContainerTemplate ctmp = getTemplateFromRef(ref);
        try
        {
            // The contents are loaded onto the template before its items are queried by role.
            ctmp = (DefaultWTContainerTemplate) (ContentHelper.service.getContents(ctmp));
        }
        catch (PropertyVetoException e1)
        {
            throw new WTContainerTemplateException(e1);
        }
        QueryResult qr = ContentHelper.service.getContentsByRole(ctmp, ContentRoleType.BUSINESS_JAR);

        // The download needs exactly one BUSINESS_JAR item. With zero or several items, a
        // WTRuntimeException is thrown. An item that is not ApplicationData gives message "250".
        if (qr.size() == 1)
        {
            ContentItem item = (ContentItem) qr.nextElement();
            if (item instanceof ApplicationData)
            {
                return ContentHelper.getDownloadURL(ctmp, (ApplicationData) item);
            }
            else
            {
                throw new WTContainerTemplateException(RESOURCE, "250", DEF_PARAMS);
            }
        }

        throw new WTRuntimeException("No business jar, contact your administrator.");

    }

    /**
     * <p>
     * Creates a <code>ContainerTemplate</code> object (persistable object) from
     * the supplied domain information in the <code>template</code> object
     * parameter and from the <code>containerRef</code> information, without
     * business data.
     * </p>
     * @param containerRef
     *            A reference to the container for this template
     * @param template
     *            A template (a <code>WTContainerTemplate</code>) object
     *            encapsulating the necessary attributes for template creation.
     * @return A <code>WTContainerTemplate</code> containing valid settings
     * @exception WTException
     *                When
     *                <ul>
     *                <li> The <code>template</code> is <code>null</code> or
     *                already persistent</li>
     *                <li> The template name or container class is not set</li>
     *                </ul>
     */
    public WTContainerTemplate createContainerTemplate(WTContainerRef containerRef,
            WTContainerTemplate template) throws WTException
    {
        return createContainerTemplate(containerRef, template, null);
    }

    /**
     * <p>
     * Creates a <code>ContainerTemplate</code> object (persistable object) from
     * the supplied domain information in the <code>template</code> object
     * parameter and from the <code>containerRef</code> information. If any
     * business data is supplied, it is validated and stored on the template.
     * </p>
     * @param containerRef
     *            A reference to the container for this template
     * @param template
     *            A template (a <code>WTContainerTemplate</code>) object
     *            encapsulating the necessary attributes for template creation.
     * @param businessData
     *            Optional business data as a
     *            <code>UploadTemplateRequest</code> object.
     * @return A <code>WTContainerTemplate</code> containing valid settings
     * @exception WTException
     *                When
     *                <ul>
     *                <li> The <code>template</code> is <code>null</code> or
     *                already persistent</li>
     *                <li> The template name or container class is not set</li>
     *                <li> The business data is not valid</li>
     *                </ul>
     */
    public WTContainerTemplate createContainerTemplate(WTContainerRef containerRef,
            WTContainerTemplate template, UploadTemplateRequest businessData) throws WTException
    {
        return createContainerTemplate(containerRef, template, businessData, false);

    }

    /**
     * <p>
     * Creates a <code>ContainerTemplate</code> object (persistable object) from
     * the supplied domain information in the <code>template</code> object
     * parameter and from the <code>containerRef</code> information. If any
     * business data is supplied, it is validated and stored on the template,
     * and the business jar is prepared.
     * </p>
     * @param containerRef
     *            A reference to the container for this template
     * @param template
     *            A template (a <code>WTContainerTemplate</code>) object
     *            encapsulating the necessary attributes for template creation.
     * @param businessData
     *            Optional business data as a
     *            <code>UploadTemplateRequest</code> object.
     * @param overwrite
     *            if set to true, and a template with the name, container class
     *            and locale exists, then the business data is set on the
     *            existing template, which is then modified
     * @return A <code>WTContainerTemplate</code> containing valid settings
     * @exception WTException
     *                When
     *                <ul>
     *                <li> The <code>template</code> is <code>null</code> or
     *                already persistent</li>
     *                <li> The template name or container class is not set</li>
     *                <li> The business data is not valid</li>
     *                </ul>
     */
    public WTContainerTemplate createContainerTemplate(WTContainerRef containerRef,
            WTContainerTemplate template, UploadTemplateRequest businessData, boolean overwrite) throws WTException
    {

        Transaction tx = new Transaction();
        WTContainerTemplate containerTemplate = null;
        try
        {
            tx.start();

            containerTemplate = createTemplate(template, containerRef, businessData, overwrite);

            DefaultWTContainerTemplate dTemp = (DefaultWTContainerTemplate) containerTemplate;

            // The template is locked and refreshed before the jar is built, so the jar is built on
            // the current persisted state.
            dTemp = (DefaultWTContainerTemplate) PersistenceHelper.manager.lockAndRefresh(dTemp);

            // The jar is prepared after the save. The POST_MODIFY listener deletes the jar of any
            // modified template, so an earlier jar would not survive.
            prepareBusinessXML(dTemp);

            tx.commit();
            tx = null;
            return dTemp;
        }
        finally
        {
            if (tx != null)
            {
                tx.rollback();
            }
        }
    }

    @Override
    public WTContainerTemplate createContainerTemplate(WTContainerRef containerRef,
            WTContainerTemplate template, ImportTemplateRequest templateStream, boolean overwrite)
            throws WTException
    {

        Transaction tx = new Transaction();
        WTContainerTemplate containerTemplate = null;
        try
        {
            tx.start();

            // Both the import and the lookup of the imported template run inside this one
            // transaction, so a failure leaves no partial template.
            containerTemplate = createTemplate(template, containerRef, templateStream, overwrite);

            tx.commit();
            tx = null;
            return containerTemplate;
        }
        finally
        {
            if (tx != null)
            {
                tx.rollback();
            }
        }
    }

    /**
     * <p>
     * Copies the source template into a new template built from the given
     * attributes, including its business XML and its content.
     * </p>
     * @param containerRef
     *            the reference for the container where the template is being
     *            created in
     * @param template
     *            the source template
     * @param generatedTemplateAttributes
     *            an object containing all the values that will be used to
     *            populate the copy.
     * @return the copied template, containing the new name, description and
     *         enabled flag (as specified), the business XML and the content.
     * @exception WTException
     *                if a persistence error occurred or a copy problem occurs.
     */
    @Override
    public WTContainerTemplate copyTemplate(WTContainerRef containerRef, WTContainerTemplate template,
            GeneratedTemplateAttributes generatedTemplateAttributes) throws WTException
    {
        Transaction tx = new Transaction();
        try
        {
            tx.start();
            DefaultWTContainerTemplate source = (DefaultWTContainerTemplate) template;
            DefaultWTContainerTemplate dest = DefaultWTContainerTemplate.newDefaultWTContainerTemplate(
                    generatedTemplateAttributes.getName(), generatedTemplateAttributes.getContainerClassName());

            dest.setDescription(generatedTemplateAttributes.getDescription());

            dest.setEnabled(generatedTemplateAttributes.isEnabled());

            // The XML is read through the service. During a container copy it is null, and the new
            // template then has no XML.
            XMLLob xml = ContainerTemplateHelper.service.getBusinessXML(WTContainerTemplateRef
                    .newWTContainerTemplateRef(source));
            dest.setXml(xml);

            // The destination is persisted before the content copy, which needs a stored target.
            dest = createTemplate(dest, containerRef, (UploadTemplateRequest) null, false);

            // Content items, including any business jar of the source, are copied after the XML,
            // so nothing is rebuilt here.
            dest = (DefaultWTContainerTemplate) ContentHelper.service.copyContent(source, dest);
            tx.commit();
            tx = null;
            return dest;
        }
        catch (PropertyVetoException e)
        {
            throw new WTContainerTemplateException(e);
        }
        finally
        {
            if (tx != null)
            {
                tx.rollback();
            }
        }
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getBusinessXML(WTContainerTemplateRef)
     */
    public XMLLob getBusinessXML(WTContainerTemplateRef templateRef) throws WTException
    {
        // The template is not required here, so a null reference reaches the check below instead
        // of throwing.
        DefaultWTContainerTemplate template = getTemplateFromRef(templateRef, false);
        // During a container copy, no business XML is handed out, even for a persistent template.
        if (MethodContext.getContext().get(CONTAINER_COPY_KEY) != null)
        {
            return null;
        }

        // A null reference or a template that is not persistent gives null rather than an error,
        // because the lookup above passes required as false.
        if (template == null || !PersistenceHelper.isPersistent(template))
        {
            return null;
        }

        XMLLob xml = null;

        // The XML of the latest iteration is used, even when the reference points to an older one.
        DefaultWTContainerTemplate latestTemplate = getTemplateFromRef(getLatestIteration(template));
        xml = latestTemplate.getXml();

        if (xml == null)
        {
            xml = latestTemplate.getXml();

            if (xml == null)
            {
                // fall back to the latest iteration of the master that has xml
                WTContainerTemplateMaster master = getMasterInContainer(
                        latestTemplate.getContainerReference(), latestTemplate.getName(),
                        latestTemplate.getContainerClassName(), latestTemplate.getLocale());
                QueryResult temps = VersionControlHelper.service.allIterationsOf(master);
                DefaultWTContainerTemplate tmp;
                while (temps.hasMoreElements())
                {
                    tmp = (DefaultWTContainerTemplate) temps.nextElement();

                    if (tmp.isLatestIteration() && tmp.getXml() != null)
                    {
                        return tmp.getXml();
                    }
                }
            }
        }
        else if (TmplProps.VERBOSE)
        {
            System.out.println(xml.getContents());
        }
        return xml;

    }

    /**
     * @see wt.inf.template.ContainerTemplateService#deleteContainerTemplate(WTContainerTemplateRef)
     */
    public void deleteContainerTemplate(WTContainerTemplateRef ref) throws WTException
    {
        if (ref == null)
        {
            throw new WTContainerTemplateException(RESOURCE, "90", DEF_PARAMS);
        }

        Persistable obj = ref.getObject();

        if (obj == null)
        {
            throw new WTContainerTemplateException(RESOURCE, "130", DEF_PARAMS);
        }
        else if (obj instanceof DefaultWTContainerTemplate)
        {
            // delete the master
            WTContainerTemplateMaster wtcm = (WTContainerTemplateMaster) ((DefaultWTContainerTemplate) obj)
                    .getMaster();
            // The master is marked rather than the single iteration, so all iterations go with it
            // through the PRE_MARK_FOR_DELETE listener. The PRE_DELETE listener still refuses the
            // delete if any container uses an iteration.
            DeleteHelper.manager.markForDelete(wtcm);
        }
        else
        {
            DeleteHelper.manager.markForDelete(obj);
        }
    }

    /**
     * <p>
     * Will find the WTContainerTemplateRef that matches the name for the
     * passed-in <code>containerClass</code>.
     * </p>
     * @param container
     *            the container to find a particular template within (may be
     *            null, for the exchange container).
     * @param name
     *            the name of the template.
     * @param containerClass
     *            a <code>Class</code> object representing the type of latest
     *            iteration he is searching for.
     */
    @Override
    public WTContainerTemplateRef getContainerTemplateRef(WTContainerRef container, String name,
            Class containerClass) throws WTException
    {
        if (containerClass == null)
        {
            throw new WTContainerTemplateException(RESOURCE, "170", DEF_PARAMS);
        }

        return getContainerTemplateRef(container, name, containerClass.getName());
    }

    /**
     * <p>
     * Will find the WTContainerTemplateRef that matches the name for the
     * passed-in <code>containerClass</code> and the locale passed in and the
     * Whether locale matching is considered or the first matching instance
     * found regardless of locale
     * </p>
     * @param container
     *            the container to find a particular template within (may be
     *            null, for the exchange container).
     * @param name
     *            the name of the template.
     * @param containerClass
     *            a <code>Class</code> object representing the type of latest
     *            iteration he is searching for.
     * @param effectLocale
     *            whether locale matching is considered
     * @param locale
     *            the desired locale matching the template
     */
    @Override
    public WTContainerTemplateRef getContainerTemplateRef(WTContainerRef container, String name,
            Class containerClass, boolean effectLocale, String locale) throws WTException
    {
        return getContainerTemplateRef(container, name, computeContainerClassName(containerClass),
                effectLocale, locale);
    }

    /**
     * <p>
     * Will find the WTContainerTemplateRef that matches the name for the
     * passed-in <code>containerClass</code>.
     * </p>
     * @param container
     *            the container to find a particular template within (may be
     *            null, for the exchange container).
     * @param name
     *            the name of the template.
     * @param containerClass
     *            the containerClass typed as a string.
     */
    @Override
    public WTContainerTemplateRef getContainerTemplateRef(WTContainerRef container, String name,
            String containerClass) throws WTException
    {
        return getContainerTemplateRef(container, name, containerClass, true, null);
    }

    /**
     * <p>
     * Will find the WTContainerTemplateRef that matches the name for the
     * passed-in <code>containerClass</code> and the locale passed in and the
     * Whether locale matching is considered or the first matching instance
     * found regardless of locale
     * </p>
     * @param container
     *            the container to find a particular template within (may be
     *            null, for the exchange container).
     * @param name
     *            the name of the template.
     * @param containerClass
     *            the containerClass typed as a string.
     * @param effectLocale
     *            whether locale matching is considered
     * @param locale
     *            the desired locale matching the template
     */
    @Override
    public WTContainerTemplateRef getContainerTemplateRef(WTContainerRef container, String name,
            String containerClass, boolean effectLocale, String locale) throws WTException
    {
        return computeTemplateRef(getContainerTemplate(container, name, containerClass, effectLocale,
                locale));
    }

    /**
     * @throws WTException
     * @see wt.inf.template.ContainerTemplateService#getContainerTemplateRef(ContainerTemplateDefinition)
     */
    public WTContainerTemplateRef getContainerTemplateRef(ContainerTemplateDefinition def)
            throws WTException
    {
        return computeTemplateRef(getContainerTemplate(def));
    }

    @Override
    public WTContainerTemplate getContainerTemplate(WTContainerRef containerRef, String name,
            String containerClass) throws WTException
    {
        return getContainerTemplate(containerRef, name, containerClass, true, null);
    }

    /**
     * <p>
     * This method looks up the <code>WTContainerTemplate</code> in the
     * container specified by a <code>containerRef</code>.
     * </p>
     * <p>
     * The <code>containerRef</code> may be <code>null</code>, in which case, it
     * defaults to the exchange container.
     * </p>
     * @param containerRef
     *            reference to the container in which to get the template.
     * @param name
     *            name of the template
     * @param containerClass
     * @param effectLocale
     *            whether locale matching is considered
     * @param locale
     *            the desired locale matching the template
     * @return the WTContainerTemplate that matches the parameters.
     */
    @Override
    public WTContainerTemplate getContainerTemplate(WTContainerRef containerRef, String name,
            String containerClass, boolean effectLocale, String locale) throws WTException
    {
        if (name == null)
        {
            throw new WTContainerTemplateException(RESOURCE, "140", DEF_PARAMS);
        }
        // A blank class is refused before the type check, which would otherwise raise a runtime
        // exception.
        if (containerClass == null || containerClass.trim().length() == 0)
        {
            throw new WTContainerTemplateException(RESOURCE, "150", DEF_PARAMS);
        }

        checkContainerClassName(containerClass);

        WTContainerRef container = containerRef;
        // Defaults to the exchange ref if null
        if (container == null)
        {
            container = WTContainerHelper.service.getExchangeRef();
        }

        WTContainerTemplateMaster master = null;
        // With effectLocale, the master is searched through a LookupSpec that starts at container
        // and returns the first match only. Without it, only masters held directly in container
        // are considered.
        if (effectLocale)
        {
            master = lookupMasterFromContainer(container, name, containerClass, locale);
        }
        else
        {
            master = getMasterInContainer(container, name, containerClass, locale);
        }
        if (master == null)
        {
            return null;
        }
        // A master with no iterations yields null.
        WTContainerTemplateRef ref = getLatestIteration(master);
        return (ref == null) ? null : ref.getTemplate();
    }

    /**
     * <p>
     * This method looks up the <code>WTContainerTemplate</code> in the
     * container specified by a <code>containerRef</code>.
     * </p>
     * <p>
     * The <code>containerRef</code> may be <code>null</code>, in which case, it
     * defaults to the exchange container.
     * </p>
     * @param containerRef
     *            reference to the container in which to get the template.
     * @param name
     *            name of the template
     * @param containerClass
     *            the class of container that the template being searched for
     *            must be for
     * @return the WTContainerTemplate that matches the parameters.
     */
    @Override
    public WTContainerTemplate getContainerTemplate(WTContainerRef containerRef, String name,
            Class containerClass) throws WTException
    {
        String containerClassName = computeContainerClassName(containerClass);
        return getContainerTemplate(containerRef, name, containerClassName);
    }

    /**
     * <p>
     * This method looks up the <code>WTContainerTemplate</code> in the
     * container specified by a <code>containerRef</code>.
     * </p>
     * <p>
     * The <code>containerRef</code> may be <code>null</code>, in which case, it
     * defaults to the exchange container.
     * </p>
     * @param containerRef
     *            reference to the container in which to get the template.
     * @param name
     *            name of the template
     * @param containerClass
     *            the class of container that the template being searched for
     *            must be for
     * @param effectLocale
     *            whether locale matching is considered
     * @param locale
     *            the desired locale matching the template
     * @return the WTContainerTemplate that matches the parameters.
     */
    public WTContainerTemplate getContainerTemplate(WTContainerRef containerRef, String name,
            Class containerClass, boolean effectLocale, String locale) throws WTException
    {
        String containerClassName = computeContainerClassName(containerClass);
        return getContainerTemplate(containerRef, name, containerClassName, effectLocale, locale);
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getContainerTemplate(ContainerTemplateDefinition)
     */
    public WTContainerTemplate getContainerTemplate(ContainerTemplateDefinition cDef) throws WTException
    {

        return getLatestIteration(cDef).getTemplate();
    }

    /**
     * This method will assign a <code>WTContainerTemplate</code> to a
     * container. This will:
     * <ul>
     * <li>set the <code>containerTemplateRef</code> in the WTContainer</li>
     * <li>import container configuration data onto the <code>WTContainer</code>
     * </li>
     * </ul>
     * @param containerRef
     *            a reference to the container to apply the
     *            <code>WTContainerTemplate</code> to
     * @param containerTemplateRef
     *            a reference to the requested
     *            <code>WTContainerTemplate</code>.
     * @throws WTException
     *             if there is a problem
     *             querying either the <code>WTContainerTemplate</code> or the
     *             container for information, or if there is a prior reference
     *             to a <code>WTContainerTemplate</code>.
     * @see wt.inf.container.WTContainer
     * @see wt.inf.container.WTContainerTemplate
     */
    public WTContainerRef assignContainerToTemplate(WTContainerRef containerRef,
            WTContainerTemplateRef containerTemplateRef) throws WTException
    {

        Transaction tx = new Transaction();
        try
        {
            tx.start();
            WTContainer container = containerRef.getReferencedContainer();

            // A container can be assigned a template only once. A second assignment fails with
            // message "40", which names the container path.
            if (null != container.getContainerTemplateReference())
            {
                throw new WTContainerTemplateException(RESOURCE, "40",
                        new Object[]{WTContainerHelper.getPath(containerRef)});
            }

            container.setContainerTemplateReference(containerTemplateRef);

            DefaultWTContainerTemplate ctmp = getTemplateFromRef(containerTemplateRef);

            XMLLob classificationData = ctmp.getXml();
            // The business XML is imported into the container before it is saved, and within the
            // same transaction, so a failed import leaves the container without the template
            // reference.
            if (classificationData != null)
            {
                containerRef = importBusinessXML(containerRef, classificationData);
            }

            WTContainer savedContainer = (WTContainer) PersistenceHelper.manager.save(container);
            WTContainerRef ret = WTContainerRef.newWTContainerRef(savedContainer);
            tx.commit();
            tx = null;
            return ret;
        }
        catch (WTPropertyVetoException e)
        {
            throw new WTContainerTemplateException(e);
        }
        finally
        {
            if (tx != null)
            {
                tx.rollback();
            }
        }

    }

    /**
     * <p>
     * This method replaces the business XML of the referenced template and
     * prepares its business jar.
     * </p>
     * @param ctRef
     *            a reference to the <code>WTContainerTemplate</code> that
     *            requesting this operation
     * @param businessJar
     *            the business data to import as a
     *            <code>UploadTemplateRequest</code> object.
     * @exception WTException
     *                when the business data is missing or illegal, or there
     *                was a checkin/checkout or persistence problem
     */
    @Override
    public WTContainerTemplate replaceBusinessXML(WTContainerTemplateRef ctRef, UploadTemplateRequest businessJar)
            throws WTException
    {
        return replaceBusinessXML(ctRef, businessJar, true, true);
    }

    /**
     * <p>
     * This method replaces the business XML of the referenced template.
     * </p>
     * @param ctRef
     *            a reference to the <code>WTContainerTemplate</code> that
     *            requesting this operation
     * @param businessJar
     *            the business data to import as a
     *            <code>UploadTemplateRequest</code> object.
     * @param prepare
     *            whether to prepare the business jar
     * @exception WTException
     *                when the business data is missing or illegal, or there
     *                was a checkin/checkout or persistence problem
     */
    public WTContainerTemplate replaceBusinessXML(WTContainerTemplateRef ctRef,
            UploadTemplateRequest businessJar, boolean prepare) throws WTException
    {
        return replaceBusinessXML(ctRef, businessJar, prepare, true);
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getDefaultContainerValues(WTContainerTemplateRef)
     */
    public WTContainer getDefaultContainerValues(WTContainerTemplateRef ref) throws WTException
    {
        DefaultWTContainerTemplate ctmp = (DefaultWTContainerTemplate) ref.getTemplate();
        // The delegate is chosen by the template's container, so each container kind fills in its
        // own defaults.
        return templateServicesFactory
                .getDefaultValuesDelegate(ctmp.getContainer())
                .populateDefaultValues(ref);
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#getDefaultContainerValues(WTContainerTemplateRef,WTContainer)
     */
    @Override
    public WTContainer getDefaultContainerValues(WTContainerTemplateRef ref, WTContainer container)
            throws WTException
    {
        DefaultWTContainerTemplate ctmp = (DefaultWTContainerTemplate) ref.getTemplate();
        return templateServicesFactory
                .getDefaultValuesDelegate(ctmp.getContainer())
                .populateDefaultValues(ref, container);
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#copyContainer(WTContainerRef,
     *      ContainerCopyInstanceAttributes, ContainerCopyWorklist, String)
     */
    public WTContainerRef copyContainer(WTContainerRef sourceRef, ContainerCopyInstanceAttributes newValues,
            ContainerCopyWorklist worklist, String profileName) throws WTException
    {
        Transaction tx = new Transaction();
        try
        {

            tx.start();

            // The source must reference a Project2, since its plan, invitation and extendable
            // settings are read through that type. Its template reference supplies the factory
            // values for the new container.
            WTContainer source = sourceRef.getReferencedContainer();

            WTContainerTemplateRef tempRef = source.getContainerTemplateReference();

            // first create a container with the given template's "factory"
            // values
            WTContainer dest = getDefaultContainerValues(tempRef);

            if (newValues != null)
            {
                dest = newValues.populateContainer(dest);
            }

            // Set the organization information...

            dest.setContainerTemplateReference(tempRef);
            dest.setContainer(source.getContainer());
            // The public parent domain is copied only for containers that do not have private
            // access.
            if (!source.getContainerInfo().isPrivateAccess())
            {
                WTContainerHelper.setPublicParentDomain(dest, source.getContainerInfo()
                        .getPublicParentDomainRef());
            }

            // While this key is present in the method context, importBusinessXML returns without
            // importing and getBusinessXML returns null. Creating the destination container
            // therefore applies no template business XML; the worklist copier brings the data over
            // afterwards. The key is removed right after create.
            MethodContext.getContext().put(CONTAINER_COPY_KEY, Boolean.TRUE);

            // flag a new plan when the source project has no plan
            if (((Project2) sourceRef.getObject()).getProjectPlan() == null
                    && ProjMgmtHelper.service.isSaveAsNewProject())
            {
                MethodContext.getContext().put("USENEWPLAN", "true");
            }

            ContainerTeamReference containerTeamRef = null;
            ContainerTeam containerTeam = null;
            boolean hasAccess = true;
            boolean hasAdminAccess = true;
            boolean sendInvitation = ((Project2) sourceRef.getObject()).isSendInvitations();
            boolean isExtendable = ((Project2) sourceRef.getObject()).isExtendable();

            // Set the shared team on the container
            containerTeamRef = ((ContainerTeamManaged) source).getSharedTeamReference();

            // If ContainerTeamRef is not null then assign it to the container.
            if (containerTeamRef != null)
            {
                containerTeam = (ContainerTeam) containerTeamRef.getObject();

                try
                {
                    WTPrincipal currentUser = SessionHelper.getPrincipal();
                    HashMap teamMembers = null;
                    WTGroup teamGroup = null;
                    // Access enforcement is switched off only while the team group and its members
                    // are read, so that the check works whatever the current user's rights. The
                    // previous setting is restored in finally, even when the read fails.
                    boolean oldAccessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
                    try
                    {
                        teamGroup = ContainerTeamHelper.service.findContainerTeamGroup(containerTeam,
                                "teamMembers", "teamMembers");
                        teamMembers = containerTeam.getAllMembers();
                    }
                    finally
                    {
                        SessionServerHelper.manager.setAccessEnforced(oldAccessEnforced);
                    }
                    boolean isCurrentUserInGroup = OrganizationServicesHelper.manager.isMember(teamGroup,
                            currentUser);
                    // A user who is neither a direct member nor in the "teamMembers" group is
                    // marked as having no access. A member also needs MODIFY on the team to count
                    // as an admin.
                    if (teamMembers.get(WTPrincipalReference.newWTPrincipalReference(currentUser)) != null
                            || isCurrentUserInGroup)
                    {
                        hasAdminAccess = AccessControlHelper.manager.hasAccess(containerTeam,
                                AccessPermission.MODIFY);
                    }
                    else
                    {
                        hasAccess = false;
                    }
                }
                catch (NotAuthorizedException nae)
                {
                    hasAccess = false;
                    hasAdminAccess = false;
                }

                if (TmplProps.VERBOSE)
                {
                    System.out.println("\nAccess to Shared team ==> " + hasAccess);
                    System.out.println("\nAadmin To Shared Team ==> " + hasAdminAccess);
                    System.out.println("\n Share team  is extendable ==> " + isExtendable);
                    System.out.println("\n send Invitation ==> " + sendInvitation);
                }
                ContainerTeamReference sContRef = ContainerTeamReference.newContainerTeamReference(containerTeam);
                // The shared team of the source is assigned to the new container, and invitations
                // are sent if the source was set to send them.
                ContainerTeamHelper.assignSharedTeamToContainer(
                        (ContainerTeamManaged) dest, sContRef, sendInvitation);

            }
            // The extendable flag is in the method context only while create runs, and is removed
            // straight after.
            if (isExtendable)
            {
                MethodContext.getContext().put(WTContainerHelper.EXTENDABLE_CONTAINER, Boolean.TRUE);
            }
            dest = WTContainerHelper.service.create(dest);
            MethodContext.getContext().remove(WTContainerHelper.EXTENDABLE_CONTAINER);
            MethodContext.getContext().remove("USENEWPLAN");
            MethodContext.getContext().remove(CONTAINER_COPY_KEY);

            WorklistDrivenCopier copier = templateServicesFactory
                    .getContainerCopier(sourceRef.getReferencedContainer());

            copier.initializeScript(sourceRef, profileName);
            WTContainerRef destRef = WTContainerRef.newWTContainerRef(dest);

            WTContainerRef projectRef = copier.copyObjects(sourceRef, destRef, worklist);

            // After the objects are copied, a plan is created when save-as-new is on, the worklist
            // did not copy the plan, either project lacks a plan, and the destination still has
            // none.
            if (ProjMgmtHelper.service.isSaveAsNewProject() && !worklist.getToDoList().contains("doProjectPlan"))
            {
                if ((((Project2) sourceRef.getObject()).getProjectPlan() == null || ((Project2) dest).getProjectPlan() == null))
                {
                    if (PlanClassProxy.getPlan(destRef) == null)
                    {
                        ProjectManagementClassProxy.createPlan(dest.getName(), projectRef, projectRef);
                    }
                }
            }

            // Only a Notifiable source adds to the copy summary event.
            if (source instanceof Notifiable)
            {
                CopySummaryEvent cse = CopySummaryEvent.getSummaryEvent();
                cse.contribute(source, dest);
            }

            tx.commit();
            tx = null;

            // The reference that the copier returns is returned, not destRef.
            return projectRef;
        }
        catch (WTPropertyVetoException e)
        {
            throw new WTContainerTemplateException(e);
        }
        finally
        {
            if (tx != null)
            {
                tx.rollback();
            }
        }
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#copyContainer(WTContainerRef,
     *      ContainerCopyInstanceAttributes, ContainerCopyWorklist)
     */
    public WTContainerRef copyContainer(WTContainerRef sourceRef, ContainerCopyInstanceAttributes newValues,
            ContainerCopyWorklist worklist) throws WTException
    {
        return copyContainer(sourceRef, newValues, worklist, "Default");
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#exportContainerAsTemplateToFile(WTContainerRef,
     *      GeneratedTemplateAttributes, TemplateGeneratorWorklist, String)
     */
    public File exportContainerAsTemplateToFile(WTContainerRef containerRef,
            GeneratedTemplateAttributes templateAttributes, TemplateGeneratorWorklist worklist,
            String profileName) throws WTException
    {

        System.out.println("=> exportContainerAsTemplateToFile: " + templateAttributes.getContainerClassName());
        File result = null;
        Transaction tx = new Transaction();
        try
        {
            tx.start();

            // The container is contributed to the export summary before the generator runs.
            ExportSummaryEvent exportEvent = ExportSummaryEvent.getSummaryEvent();
            exportEvent.contribute(containerRef.getReferencedContainer(), containerRef);
            // Get the template generator for the container
            WorklistDrivenTemplateGenerator generator = templateServicesFactory
                    .getTemplateGenerator(containerRef.getReferencedContainer());

            // The script for the profile is loaded before the export that uses it.
            generator.initializeScript(containerRef, profileName);
            result = generator.exportTemplateToFile(containerRef, profileName, worklist, templateAttributes);
            // The summary-event context is removed before commit, so later work in this thread
            // does not add to it.
            IxbHelper.removeSummaryEventContext();
            tx.commit();
            tx = null;
        }
        finally
        {
            if (tx != null)
            {
                tx.rollback();
            }
        }

        System.out.println("   exportContainerAsTemplateToFile - OUT");
        return result;
    }

    @Override
    public File exportContainerAsTemplateToFile(WTContainerRef containerRef,
            GeneratedTemplateAttributes generatedTemplateAttributes, TemplateGeneratorWorklist worklist)
            throws WTException
    {
        return exportContainerAsTemplateToFile(containerRef, generatedTemplateAttributes, worklist,
                "Default");
    }

    @Override
    public WTContainerTemplateRef importContainerTemplate(final ImportTemplateRequest request, WTContainerRef ref,
            GeneratedTemplateAttributes templateAttrs) throws WTException
    {
        Transaction tx = new Transaction();

        try
        {

            tx.start();

            // Map of import specific properties
            Hashtable importProperties = new Hashtable();

            // The container class name
            String containerClass = templateAttrs.getContainerClassName();

            // Add the container type to the import properties
            importProperties.put("TEMPLATE_TYPE", containerClass);

            // Opens a summary-event context for the import; the finally block always removes it.
            IxbHelper.addSummaryEventContext();
            File tmpFile = request.getFileHandle();

            // The jar is checked before anything is imported, so a template for the wrong
            // container type leaves no data behind.
            if (!isValidTemplateFile(tmpFile, containerClass))
            {
                TypeIdentifier typeId = TypeRuntimeUtilities.getValidTypeIdentifier(
                        TypeIdentifierUtility.getTypeIdentifierFromPersistedType(containerClass));
                String displayName = PropertyHolderHelper.getDisplayName(
                        TypeDefinitionServiceHelper.service.getTypeDefView(typeId), SessionHelper.getLocale());
                throw new WTContainerTemplateException(RESOURCE, "500",
                        new String[]{displayName});
            }
            IXServiceClone handler = new IXServiceClone();

            handler.doImport(ref, tmpFile, null, false, importProperties);

            // get the container template ref
            WTContainerTemplateRef cTemplateRef = getImportedTemplateRef(ref, request, templateAttrs);

            DefaultWTContainerTemplate template = (DefaultWTContainerTemplate) PersistenceHelper.manager
                    .refresh(cTemplateRef.getObject());

            prepareBusinessXML(template);
            tx.commit();
            tx = null;

            return cTemplateRef;
        }
        finally
        {
            if (tx != null)
            {
                tx.rollback();
            }
            // Runs whether or not the import succeeded. It ends the summary-event context opened
            // above and deletes the uploaded file, so the request cannot be imported a second
            // time.
            IxbHelper.removeSummaryEventContext();
            request.getFileHandle().delete();
        }

    }

    /**
     * @see wt.inf.template.ContainerTemplateService#saveContainerAsTemplate(WTContainerRef,
     *      GeneratedTemplateAttributes, TemplateGeneratorWorklist)
     */
    public WTContainerTemplateRef saveContainerAsTemplate(WTContainerRef containerTemplateRef,
            GeneratedTemplateAttributes attributes, TemplateGeneratorWorklist worklist) throws WTException
    {
        checkContainerRef(containerTemplateRef);
        WTContainerRef parentContainerRef = getParentContainerRef(containerTemplateRef);
        return saveContainerAsTemplate(parentContainerRef, containerTemplateRef, attributes, worklist,
                "Default");
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#saveContainerAsTemplate(WTContainerRef,
     *      GeneratedTemplateAttributes, TemplateGeneratorWorklist, String)
     */
    @Override
    public WTContainerTemplateRef saveContainerAsTemplate(WTContainerRef containerTemplateRef,
            GeneratedTemplateAttributes attributes, TemplateGeneratorWorklist worklist, String profileName)
            throws WTException
    {
        checkContainerRef(containerTemplateRef);
        WTContainerRef parentContainerRef = getParentContainerRef(containerTemplateRef);
        return saveContainerAsTemplate(parentContainerRef, containerTemplateRef, attributes, worklist,
                profileName);
    }

    public WTContainerTemplateRef saveContainerAsTemplate(WTContainerRef parentContainerRef,
            WTContainerRef containerRef, GeneratedTemplateAttributes attributes, TemplateGeneratorWorklist worklist)
            throws WTException
    {
        return saveContainerAsTemplate(parentContainerRef, containerRef, attributes, worklist,
                "Default");
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#saveContainerAsTemplate(WTContainerRef,
     *      WTContainerRef, GeneratedTemplateAttributes, TemplateGeneratorWorklist,
     *      String)
     */
    @Override
    public WTContainerTemplateRef saveContainerAsTemplate(WTContainerRef parentContainerRef,
            WTContainerRef containerRef, GeneratedTemplateAttributes attributes,
            TemplateGeneratorWorklist worklist, String profileName) throws WTException
    {
        checkContainerRef(parentContainerRef);
        checkContainerRef(containerRef);
        // Both references must be set and resolve, or messages "370" and "330" are raised. The
        // generator is chosen by the kind of the source container.
        WorklistDrivenTemplateGenerator generator = templateServicesFactory
                .getTemplateGenerator(containerRef.getReferencedContainer());
        return WTContainerTemplateRef.newWTContainerTemplateRef(generator.generateTemplate(containerRef,
                parentContainerRef, profileName, worklist, attributes));
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#assignDefaultValuesSpec(WTContainerTemplateRef,
     *      String)
     */
    public WTContainerTemplate assignDefaultValuesSpec(WTContainerTemplateRef ctRef, String profile)
            throws WTException
    {
        // Fails when the reference is null; the delegate for the template's container class
        // assigns the profile.
        DefaultWTContainerTemplate ctmp = getTemplateFromRef(ctRef, true);
        return getTemplateFromRef(templateServicesFactory
                .getDefaultValuesDelegate(ctmp.getContainer())
                .assignProfile(profile, ctRef), true);
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#importDefaultValuesSpec(WTContainerRef,
     *      UploadBusinessXMLRequest, String)
     */
    public void importDefaultValuesSpec(WTContainerRef containerRef, UploadBusinessXMLRequest businessData,
            String destType) throws WTException
    {

        ContainerTemplateHandler cth = new ContainerTemplateHandler();

        IxbDocument mappings = getDefaultValuesMappingRule(destType);
        Importer importer = IxbHelper.newImporter(cth, containerRef, IxbHelper.STANDARD_DTD, mappings,
                Boolean.FALSE, Boolean.TRUE, Boolean.FALSE);

        InputStream is = (InputStream) businessData.getInputStream();
        if (TmplProps.VERBOSE)
        {
            System.out.println("Importing new values spec");
        }

        importer.doImport(is);
        importer.finalizeImport();
        if (TmplProps.VERBOSE)
        {
            System.out.println("Values spec created.");
        }
    }

    /**
     * @see wt.inf.template.ContainerTemplateService#importDefaultValuesSpec(WTContainerRef,
     *      UploadBusinessXMLRequest)
     */
    public void importDefaultValuesSpec(WTContainerRef containerRef, UploadBusinessXMLRequest businessJar)
            throws WTException
    {
        importDefaultValuesSpec(containerRef, businessJar, null);
    }

    /**
     * Gets an upload template request for the given file.
     * @return an <code>UploadTemplateRequest</code> for the file
     * @exception WTException
     *                if the request could not be created.
     */
    public UploadTemplateRequest getUploadRequest(File f) throws WTException
    {
        // Requests are built by the factory under key 1, the same one used for import requests.
        return templateServicesFactory.getTemplateRequestFactory(1)
                .getUploadTemplateRequest(f);
    }

    public ImportTemplateRequest getImportRequest(File file) throws WTException
    {
        return templateServicesFactory.getTemplateRequestFactory(1)
                .getImportTemplateRequest(file);
    }

    /**
     * <p>
     * This method is called by the server to return the latest iterations of
     * the <code>WTContainerTemplate</code> given the
     * <code>WTContainerRef</code> and <code>type</code>.
     * </p>
     * @param containerRef
     *            a reference to the containerRef to look in
     * @param type
     *            Class type
     * @param overridesVisibility
     *            whether filterable visibility is overridden
     * @return a QueryResult of the templates.
     */
    @Override
    public QueryResult getAllTemplates(WTContainerRef containerRef, Class type, boolean overridesVisibility)
            throws WTException
    {
        LookupSpec lookup = createLookupSpec(containerRef, false, false);
        try
        {
            // Visibility override is set on the lookup before the query is added, so it governs
            // the whole search.
            lookup.setOverrideFilterableVisibility(overridesVisibility);
        }
        catch (WTPropertyVetoException e)
        {
            throw new WTException(e);
        }
        return getAllTemplates(lookup, type);
    }

    @Override
    public QueryResult getAllTemplates(WTContainerRef containerRef, Class type, boolean overridesVisibility,
            boolean isSuperTypes) throws WTException
    {
        LookupSpec lookup = createLookupSpec(containerRef, false, false);
        try
        {
            lookup.setOverrideFilterableVisibility(overridesVisibility);
        }
        catch (WTPropertyVetoException e)
        {
            throw new WTException(e);
        }
        return getAllTemplates(lookup, type, isSuperTypes);
    }

    @Override
    public QueryResult getAllTemplates(WTContainerRef containerRef, String type, boolean overridesVisibility)
            throws WTException
    {
        return getAllTemplates(containerRef, type, overridesVisibility, false);
    }

    @Override
    public QueryResult getAllTemplates(WTContainerRef containerRef, String type, boolean overridesVisibility,
            boolean isSuperTypes) throws WTException
    {
        LookupSpec lookup = createLookupSpec(containerRef, false, false);
        String leafType = TypedUtility.getPersistedType(type);
        // A type with no persisted form yields an empty result rather than an unfiltered one.
        if (leafType != null)
        {
            List<String> types = new ArrayList<String>();
            types.add(leafType);
            if (isSuperTypes)
            {
                // Unlike the Class overloads, the Program, UDI and QMS subtypes are not removed
                // here.
                types.addAll(getContainerSubTypes(type));
            }
            try
            {
                lookup.setOverrideFilterableVisibility(overridesVisibility);
            }
            catch (WTPropertyVetoException e)
            {
                throw new WTException(e);
            }
            return getTemplatesForClassAndLocale(lookup, types, WTContext.getContext().getLocale(), false);
        }
        else
        {
            return new QueryResult();
        }
    }

    /**
     * This gets the rule for a default values business rules
     * @param containerType
     *            the type of container the DV spec applies
     */
    private IxbDocument getDefaultValuesMappingRule(String containerType) throws WTException
    {
        // A blank type gives no mapping rules, so the import keeps the rule names stored in the
        // file.
        if (containerType == null || containerType.trim().length() == 0)
        {
            return null;
        }

        IxbDocument document = IxbHelper.newIxbDocument();
        document.createRootElement("systemSettings");

        IxbElement mappingRules = document.addElement("mappingRules");
        // One COPY_AS rule under /ContainerDefaults rewrites every ruleName value ("*") to
        // containerType. This lets one values spec be loaded for a chosen container type.
        IxbElement copyEl = mappingRules.addElement("COPY_AS");
        copyEl.addValue("path", "/ContainerDefaults");
        copyEl.addValue("tag", "ruleName");
        copyEl.addValue("value", "*");
        copyEl.addValue("newValue", containerType);

        return document;
    }

    /**
     * This method checks to see if the container class is valid, that is, a
     * WTContainer or a ContainerTeam type.
     * @param containerClass
     *            the class name of the container (must not be null)
     * @exception WTException
     *                when the class does not follow the rules
     */
    private void checkContainerClassName(String containerClass) throws WTException
    {

        if (logger.isDebugEnabled())
        {
            logger.debug(" check for Conatiner className: " + containerClass);
        }

        // An empty class name here is a programming error, not a user input error, so a runtime
        // exception is thrown. Callers check for it first.
        if (containerClass == null || containerClass.trim().length() == 0)
        {
            throw new WTRuntimeException(
                    "checkContainerClassName should never be called if there is no container class.");
        }

        // Only types derived from WTContainer or ContainerTeam can hold templates. Any other type
        // gives message "210".
        if (!TypedUtility.isInstanceOf(containerClass, WTContainer.class.getName())
                && !TypedUtility.isInstanceOf(containerClass, ContainerTeam.class.getName()))
        {
            throw new WTContainerTemplateException(RESOURCE, "210", new Object[]{
                    containerClass, WTContainer.class.getName()});
        }
    }

    private void initializeRegistries() throws WTException
    {
        // Do nothing for now
    }

    private void addEventListeners() throws WTException
    {

        ServiceEventListenerAdapter listener = new ServiceEventListenerAdapter(getConceptualClassname())
        {

            // Vetoes the delete of a template master or template iteration while any container
            // still links to it through TemplateLink. The message "50" names the template. For a
            // master, every iteration is checked.
            public void notifyVetoableEvent(Object o) throws WTException
            {

                Persistable obj = ((PersistenceManagerEvent) o).getTarget();
                boolean testC = true;
                String name = null;
                if (obj instanceof WTContainerTemplateMaster)
                {

                    WTContainerTemplateMaster cTemplate = (WTContainerTemplateMaster) obj;
                    if (cTemplate == null)
                    {
                        testC = false;
                    }
                    else
                    {
                        QueryResult qr = getContainers(cTemplate);

                        if (qr.size() > 0)
                        {
                            testC = true;
                            name = cTemplate.getName();
                        }
                        else
                        {
                            testC = false;
                        }
                    }
                }
                else if (obj instanceof DefaultWTContainerTemplate)
                {
                    DefaultWTContainerTemplate tmp = (DefaultWTContainerTemplate) obj;
                    QueryResult qr = PersistenceHelper.manager.navigate(tmp,
                            "theWTContainer", TemplateLink.class);

                    if (qr.size() > 0)
                    {
                        testC = true;
                        name = tmp.getName();
                    }
                    else
                    {
                        testC = false;
                    }
                }
                else
                {
                    testC = false;
                }

                if (testC)
                {
                    throw new WTContainerTemplateException(RESOURCE,
                            "50", new Object[]{name});

                }
            }
        };

        // Registered for PRE_DELETE, so a template that is still in use can never be removed.
        getManagerService().addEventListener(listener, PersistenceManagerEvent.generateEventKey("PRE_DELETE"));

        // after a template is modified, remove its business jar content

        ServiceEventListenerAdapter modListener = new ServiceEventListenerAdapter(getConceptualClassname())
        {
            // After any modify of a template, its stored business jar is deleted. A jar is
            // therefore never left out of step with the XML. Code that modifies a template must
            // call prepareBusinessXML afterwards if a downloadable jar is needed.
            public void notifyVetoableEvent(Object o) throws WTException
            {
                Persistable obj = ((PersistenceManagerEvent) o).getTarget();
                if (obj instanceof DefaultWTContainerTemplate)
                {
                    // The target is refreshed so the content query runs against the persisted
                    // state of the template.
                    obj = PersistenceHelper.manager.refresh(obj);
                    DefaultWTContainerTemplate tmpl = (DefaultWTContainerTemplate) obj;
                    QueryResult qr = ContentHelper.service.getContentsByRole(tmpl, ContentRoleType.BUSINESS_JAR);
                    if (qr.size() != 0)
                    {
                        try
                        {
                            //get any previously existing items
                            ContentItem contentItem = (ContentItem) qr.nextElement();
                            ContentServerHelper.service.deleteContent(tmpl, contentItem);
                        }
                        catch (WTPropertyVetoException wtpe)
                        {
                            throw new WTException(wtpe);
                        }
                    }
                }
            }
        };
        getManagerService().addEventListener(modListener,
                PersistenceManagerEvent.generateEventKey("POST_MODIFY"));

        ServiceEventListenerAdapter deleteListener = new ServiceEventListenerAdapter(getConceptualClassname())
        {
            // Marking a master for delete also marks each of its iterations that is not yet
            // marked. The check avoids marking the same iteration twice. A master with no
            // iterations needs nothing more.
            public void notifyVetoableEvent(Object object) throws WTException
            {
                Persistable persist = ((DeleteManagerEvent) object).getTarget();
                if (persist instanceof WTContainerTemplateMaster)
                {
                    QueryResult queryresult = VersionControlHelper.service.allIterationsOf((WTContainerTemplateMaster) persist);
                    if (queryresult == null || queryresult.size() == 0)
                    {
                        return;
                    }
                    while (queryresult.hasMoreElements())
                    {
                        Persistable persist2 = (Persistable) queryresult.nextElement();
                        boolean markedForDelete = DeleteHelper.isMarkedForDelete(persist2);
                        if (!markedForDelete)
                        {
                            DeleteHelper.manager.markForDelete(persist2);
                        }

                    }
                }
            }
        };
        // Registered for PRE_MARK_FOR_DELETE, so the iterations are marked in the same operation
        // as their master.
        getManagerService().addEventListener(deleteListener,
                DeleteManagerEvent.generateEventKey("PRE_MARK_FOR_DELETE"));
    }

    private QueryResult getContainers(WTContainerTemplateMaster master) throws WTException
    {
        // Collects the container links of every iteration of the master, so a container linked
        // only to an old iteration still counts. A master with no links yields an empty result.
        QueryResult qr = VersionControlHelper.service.allIterationsOf(master);
        QueryResult containers = new QueryResult();
        while (qr.hasMoreElements())
        {
            DefaultWTContainerTemplate temp = (DefaultWTContainerTemplate) qr.nextElement();
            QueryResult links = PersistenceHelper.manager.navigate(temp,
                    "theWTContainer", TemplateLink.class);

            if (links.size() != 0)
            {
                containers.append(links.getObjectVectorIfc());
            }

        }

        return containers;
    }

    private QueryResult getTemplatesForClassAndLocale(LookupSpec lookup, String containerClass, Locale locale,
            boolean isEnabled) throws WTException
    {
        List<String> types = new ArrayList<String>();
        if (containerClass != null)
        {
            types.add(containerClass);
        }
        return getTemplatesForClassAndLocale(lookup, types, locale, isEnabled);
    }

    private QueryResult getTemplatesForClassAndLocale(LookupSpec lookup, List<String> containerClass,
            Locale locale, boolean isEnabled) throws WTException
    {
        QuerySpec query = getQueryForTemplates(containerClass, isEnabled);

        ClassAttribute ca = new ClassAttribute(DefaultWTContainerTemplate.class, "master>name");
        processLookupSpec(lookup, query, ca, locale);

        QueryResult qr = WTContainerHelper.service.lookup(lookup);

        ObjectVector objv = qr.getObjectVectorIfc();
        Object[] objs = objv.getVector().toArray();

        // sort by template name, then by container name
        Arrays.sort(objs, new Comparator()
        {

            public boolean equals(Object o)
            {
                return o == this;
            }

            public int compare(Object objA, Object objB)
            {
                DefaultWTContainerTemplate a = (DefaultWTContainerTemplate) objA;
                DefaultWTContainerTemplate b = (DefaultWTContainerTemplate) objB;
                int ret = a.getName().compareTo(b.getName());
                if (0 != ret)
                {
                    return ret;
                }

                WTContainer containerA = (WTContainer) a.getContainerReference().getReadOnlyObject();
                WTContainer containerB = (WTContainer) b.getContainerReference().getReadOnlyObject();

                return containerA.getName().compareTo(containerB.getName());

            }

        });

        return new QueryResult(new ObjectVector(new Vector(Arrays.asList(objs))));

    }

    private QuerySpec getQueryForTemplates(List<String> containerClass, boolean isEnabled) throws WTException
    {
        QuerySpec query = new QuerySpec(DefaultWTContainerTemplate.class);
        // Only latest iterations are selected. The bracketed pair of conditions then excludes
        // working and private working copies, so a checked-out template is listed once, not twice.
        SearchCondition sc = VersionControlHelper.getSearchCondition(DefaultWTContainerTemplate.class, true);
        query.appendWhere(sc, DEF_INDEXES);

        query.appendAnd();
        query.appendOpenParen();

        sc = new SearchCondition(DefaultWTContainerTemplate.class, "checkoutInfo.state", "<>",
                WorkInProgressState.WORKING);
        query.appendWhere(sc, DEF_INDEXES);

        query.appendAnd();

        sc = new SearchCondition(DefaultWTContainerTemplate.class, "checkoutInfo.state", "<>",
                WorkInProgressState.PRIVATE_WORKING);
        query.appendWhere(sc, DEF_INDEXES);
        query.appendCloseParen();

        // A null or empty class list means no container-class filter: templates of every class are
        // returned.
        if (containerClass != null && !containerClass.isEmpty())
        {

            query.appendAnd();

            ClassAttribute ca = new ClassAttribute(DefaultWTContainerTemplate.class,
                    "master>containerClassName");

            sc = new SearchCondition(ca, "IN",
                    new ArrayExpression(containerClass.toArray(new String[containerClass.size()])));
            query.appendWhere(sc, DEF_INDEXES);
        }

        if (isEnabled)
        {
            query.appendAnd();

            sc = new SearchCondition(DefaultWTContainerTemplate.class, "master>enabled", "TRUE");
            query.appendWhere(sc, DEF_INDEXES);
        }
        return query;
    }

    private QueryResult getTemplateMastersForClassAndLocale(LookupSpec lookup, String containerClass,
            Locale locale, boolean isEnabled) throws WTException
    {
        QuerySpec query = getQueryForMasters(containerClass, isEnabled);

        ClassAttribute ca = new ClassAttribute(WTContainerTemplateMaster.class, "name");

        processLookupSpec(lookup, query, ca, locale);

        QueryResult qr = WTContainerHelper.service.lookup(lookup);

        ObjectVector objv = qr.getObjectVectorIfc();
        Object[] objs = objv.getVector().toArray();

        // sort by master name, then by container name
        Arrays.sort(objs, new Comparator()
        {

            public boolean equals(Object o)
            {
                return o == this;
            }

            public int compare(Object objA, Object objB)
            {
                WTContainerTemplateMaster a = (WTContainerTemplateMaster) objA;
                WTContainerTemplateMaster b = (WTContainerTemplateMaster) objB;
                int ret = a.getName().compareTo(b.getName());
                if (0 != ret)
                {
                    return ret;
                }

                WTContainer containerA = (WTContainer) a.getContainerReference().getReadOnlyObject();
                WTContainer containerB = (WTContainer) b.getContainerReference().getReadOnlyObject();

                return containerA.getName().compareTo(containerB.getName());

            }

        });

        return new QueryResult(new ObjectVector(new Vector(Arrays.asList(objs))));

    }

    private QueryResult getTemplateMastersForClassAndLocale(LookupSpec lookup, List<String> containerClass,
            Locale locale, boolean isEnabled) throws WTException
    {
        QuerySpec query = getQueryForMasters(containerClass, isEnabled);

        ClassAttribute ca = new ClassAttribute(WTContainerTemplateMaster.class, "name");

        processLookupSpec(lookup, query, ca, locale);

        QueryResult qr = WTContainerHelper.service.lookup(lookup);

        ObjectVector objv = qr.getObjectVectorIfc();
        Object[] objs = objv.getVector().toArray();

        // sort by master name, then by container name
        Arrays.sort(objs, new Comparator()
        {

            public boolean equals(Object o)
            {
                return o == this;
            }

            public int compare(Object objA, Object objB)
            {
                WTContainerTemplateMaster a = (WTContainerTemplateMaster) objA;
                WTContainerTemplateMaster b = (WTContainerTemplateMaster) objB;
                int ret = a.getName().compareTo(b.getName());
                if (0 != ret)
                {
                    return ret;
                }

                WTContainer containerA = (WTContainer) a.getContainerReference().getReadOnlyObject();
                WTContainer containerB = (WTContainer) b.getContainerReference().getReadOnlyObject();

                return containerA.getName().compareTo(containerB.getName());

            }

        });

        return new QueryResult(new ObjectVector(new Vector(Arrays.asList(objs))));

    }

    private QuerySpec getQueryForMasters(String containerClass, boolean isEnabled) throws WTException
    {
        QuerySpec query = new QuerySpec(WTContainerTemplateMaster.class);

        SearchCondition sc;
        // A null class means masters of every class.
        if (containerClass != null)
        {
            sc = new SearchCondition(WTContainerTemplateMaster.class, "containerClassName", "=",
                    containerClass);
            query.appendWhere(sc, DEF_INDEXES);
        }

        if (isEnabled)
        {
            // AND is added only when a class condition was written before, so the enabled filter
            // can stand alone in the WHERE clause.
            if (query.getConditionCount() > 0)
            {
                query.appendAnd();
            }
            sc = new SearchCondition(WTContainerTemplateMaster.class, "enabled", "TRUE");
            query.appendWhere(sc, DEF_INDEXES);
        }

        return query;
    }

    private QuerySpec getQueryForMasters(List<String> containerClass, boolean isEnabled) throws WTException
    {
        QuerySpec query = new QuerySpec(WTContainerTemplateMaster.class);

        SearchCondition sc;
        // A null or empty list adds no class filter, as in the template query.
        if (containerClass != null && !containerClass.isEmpty())
        {
            ClassAttribute ca = new ClassAttribute(WTContainerTemplateMaster.class, "containerClassName");
            sc = new SearchCondition(ca, "IN",
                    new ArrayExpression(containerClass.toArray(new String[containerClass.size()])));
            query.appendWhere(sc, DEF_INDEXES);
        }

        if (isEnabled)
        {
            if (query.getConditionCount() > 0)
            {
                query.appendAnd();
            }
            sc = new SearchCondition(WTContainerTemplateMaster.class, "enabled", "TRUE");
            query.appendWhere(sc, DEF_INDEXES);
        }

        return query;
    }

    private void processLookupSpec(LookupSpec lookup, QuerySpec query, ClassAttribute ca, Locale locale)
            throws WTException
    {
        lookup.addQuerySpec(query);

        try
        {
            SQLFunction sqlUpper = SQLFunction.newSQLFunction("UPPER", ca);
            OrderBy orderBy = new OrderBy(sqlUpper, false, locale);

            // With filter overrides on, ordering is handed to the lookup. Results are ordered by
            // container, but not container first, and then by the upper-cased name. The name
            // column is also selected under the alias "templateName" so the lookup can order on
            // it. Without overrides, only the query orders, on UPPER(name) in the given locale.
            if (lookup.isFilterOverrides())
            {
                lookup.setOrderByContainer(true);
                lookup.setOrderByContainerFirst(false);
                lookup.addOrderBy(orderBy);
                ClassAttribute buyItemName = ca;
                // setColumnAlias is applied to the ClassAttribute the caller passed in, not to a
                // copy, so the caller's ca carries the alias afterwards.
                buyItemName.setColumnAlias("templateName");
                sqlUpper.setColumnAlias("templateName");
                query.appendSelect(buyItemName, DEF_INDEXES, true);
            }
            else
            {
                lookup.setOrderByContainer(false);
                query.appendOrderBy(orderBy, DEF_INDEXES);
            }
        }
        catch (WTPropertyVetoException e)
        {
            throw new WTException(e);
        }
    }

    private XMLLob getLobFromBusinessXMLRequest(UploadTemplateRequest req) throws WTException
    {

        try
        {
            XMLLob xml = XMLLob.newXMLLob();

            String encoding = req.getEncoding();

            // An encoding is required (message "240"), because the bytes are decoded with it and
            // it is stored on the lob.
            if (encoding == null)
            {
                throw new WTContainerTemplateException(RESOURCE, "240", DEF_PARAMS);
            }

            xml.setEncoding(encoding);

            StringBuffer contents = new StringBuffer();
            InputStream is = req.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, encoding));

            String data = null;
            // readLine drops each line terminator, and the loop appends "\n" after every line.
            // CRLF input is therefore normalised to LF, and a final newline is always added:
            // "a\r\nb" is stored as "a\nb\n". The whole stream is held in memory.
            while (null != (data = reader.readLine()))
            {
                contents.append(data);
                contents.append("\n");
            }
            xml.setContents(contents.toString());

            req.closeRequestStream(is);
            req.releaseRequest();

            return xml;

        }
        catch (IOException e)
        {
            throw new WTContainerTemplateException(e);
        }
        catch (WTPropertyVetoException e)
        {
            throw new WTContainerTemplateException(e);
        }

    }

    // Method to further initialize a template before persistence. This initializes the domain, sets
    // the container, sets the owner and sets the transient ad-hoc string.
    private DefaultWTContainerTemplate initializeAttributes(DefaultWTContainerTemplate template,
            WTContainerRef containerRef) throws WTException, WTPropertyVetoException
    {
        // The name must be set, or message "140" is raised; a missing container class gives "290".
        if (template.getName() == null)
        {
            throw new WTContainerTemplateException(RESOURCE, "140", DEF_PARAMS);
        }

        // Check container class
        if (template.getContainerClassName() == null)
        {
            throw new WTContainerTemplateException(RESOURCE, "290", DEF_PARAMS);
        }

        // Set the container, user the container id's that are obtained by refreshing the container
        // found in the containerRef.
        WTContainer container = containerRef.getReferencedContainer();

        // The container is refreshed before use so that the ids and the system domain come from
        // the persisted container.
        containerRef = WTContainerRef
                .newWTContainerRef((WTContainer) PersistenceHelper.manager.refresh(container));

        WTContainerHelper.setContainer(template, containerRef);
        // Both the iteration and its master are placed in the same container, so lookups on either
        // one agree.
        WTContainerHelper.setContainer((WTContainerTemplateMaster) template.getMaster(), containerRef);

        // Set template owner to the current user
        OwnershipHelper.setOwner(template, SessionHelper.getPrincipal());

        template.setAdHocStringIdentifier("Identifier");

        // If the domain is not set, use the container's SYSTEM domain.
        if (null == template.getDomainRef())
        {
            template = (DefaultWTContainerTemplate) DomainAdministeredHelper.setAdminDomain(template,
                    containerRef.getReferencedContainer().getSystemDomainReference());
        }

        return template;

    }

    private void cleanupDownloadJar(DefaultWTContainerTemplate template) throws WTException
    {

        // cleanup the jar
        QueryResult qr = ContentHelper.service.getContentsByRole(template, ContentRoleType.BUSINESS_JAR);

        ContentItem ci;
        if (qr.size() > 0)
        {
            //get any previously existing items
            ci = (ContentItem) qr.nextElement();
            try
            {
                ContentServerHelper.service.deleteContent(template, ci);
            }
            catch (WTPropertyVetoException wtpe)
            {
                throw new WTContainerTemplateException(wtpe);
            }
        }
    }

    // Method to replace business xml in a container template
    private WTContainerTemplate replaceBusinessXML(WTContainerTemplateRef ctRef, UploadTemplateRequest businessJar,
            boolean prepare, boolean replace) throws WTException
    {

        // Missing upload data is refused before any transaction starts, with message "100".
        if (businessJar == null)
        {
            throw new WTContainerTemplateException(RESOURCE, "100", DEF_PARAMS);
        }

        Transaction tx = new Transaction();
        boolean autoCreated = true;
        DefaultWTContainerTemplate template = null;
        boolean initialCOStatus = false;

        try
        {
            template = getTemplateFromRef(ctRef);

            // The checkout state is recorded before anything changes. It decides whether this call
            // checks out and checks in itself, or works on the caller's existing working copy.
            initialCOStatus = WorkInProgressHelper.isCheckedOut(template);

            // With replace false, a template that already has XML is refused with message "110".
            // This is how addBusinessXML avoids overwriting existing XML.
            if (template.getXml() != null && !replace)
            {

                throw new WTContainerTemplateException(RESOURCE, "110", DEF_PARAMS);
            }

            // Get data from business jar before the transaction starts
            XMLLob xml = getLobFromBusinessXMLRequest(businessJar);

            tx.start();

            Cabinet cab = template.getContainer().getDefaultCabinet();
            // A template that is not checked out is checked out into the default cabinet of its
            // container, and the working copy is edited. A template that is already checked out
            // must be passed as the working copy, otherwise the call fails.
            if (!initialCOStatus)
            {
                template = (DefaultWTContainerTemplate) WorkInProgressHelper.service
                        .checkout(template, cab, "").getWorkingCopy();
            }
            else if (!WorkInProgressHelper.isWorkingCopy(template))
            {
                throw new WTContainerTemplateException(RESOURCE, "", DEF_PARAMS);
            }

            // The XML is validated against the template's container class before it is stored, so
            // a mismatched root tag never reaches the database.
            validateBusinessXML(xml, template.getContainerClassName());

            template.setXml(xml);

            template = (DefaultWTContainerTemplate) PersistenceHelper.manager.save(template);

            // The jar is built only after the save, from the saved template, so the jar content
            // matches the stored XML.
            if (prepare)
            {
                template = prepareBusinessXML(template);
            }

            if (TmplProps.VERBOSE)
            {
                System.out.println("After save the tmplate is still checked out? "
                        + WorkInProgressHelper.isCheckedOut(template));
            }

            if (TmplProps.VERBOSE)
            {
                System.out.println("Checking in template");
            }

            // The template is checked in only when this call checked it out. A caller's own
            // checkout stays open so that the caller can check it in.
            if (!initialCOStatus)
            {
                try
                {
                    template = (DefaultWTContainerTemplate) WorkInProgressHelper.service.checkin(template,
                            "");
                }
                catch (Throwable tx1)
                {
                    tx1.printStackTrace(System.err);
                    throw new WTContainerTemplateException(tx1);
                }
            }

            tx.commit();
            tx = null;

            return template;
        }
        catch (WTPropertyVetoException wtpe)
        {
            // The rollback happens here, and autoCreated is cleared, so that the finally block
            // neither rolls back a second time nor tries to undo the checkout.
            if (tx != null)
            {
                tx.rollback();
                tx = null;
            }
            autoCreated = false;
            throw new WTContainerTemplateException(wtpe);
        }
        finally
        {
            // undo a checkout made here if the transaction did not complete
            if (tx != null && autoCreated && WorkInProgressHelper.isCheckedOut(template) && !initialCOStatus)
            {
                try
                {
                    WorkInProgressHelper.service.undoCheckout(template);
                }
                catch (CollectionContainsDeletedException e)
                {
                    // The undo is skipped when the collection already holds deleted objects; the
                    // exception is logged and the rollback below still runs.
                    System.out.println("Grounding out exception - template has already been checked out");
                    e.printStackTrace();
                }
                catch (WTPropertyVetoException e)
                {
                    tx.rollback();
                    tx = null;
                    autoCreated = false;
                    throw new WTContainerTemplateException(e);
                }
                tx.rollback();
                tx = null;
            }
            else if (tx != null && autoCreated)
            {
                tx.rollback();
            }
        }

    }

    private DefaultWTContainerTemplate prepareBusinessXML(DefaultWTContainerTemplate template)
            throws WTException
    {

        // A template without XML gets no jar and is returned unchanged.
        if (template.getXml() == null)
        {
            return template;
        }

        // cleanup before updateContent()
        cleanupDownloadJar(template);

        IXBJarWriter writer = null;
        InputStream inStream = null;
        File tmpFile = null;
        BufferedInputStream bis = null;

        try
        {

            tmpFile = StandardIXBService.getSaveFileOnServer();
            writer = new IXBJarWriter(tmpFile);

            // now add the xml
            XMLLob xml = template.getXml();
            inStream = xml.getInputStream(xml.getContents(), xml.getEncoding());
            // The jar holds the XML as "<template name>.xml" together with the standard DTD taken
            // from the default load path. If the DTD is missing, the jar is not stored and message
            // "260" is raised.
            writer.addEntry(inStream, template.getName() + ".xml");

            // Add the dtd to the jar as well
            String fileDir = ImportProperties.DEFAULT_LOAD_PATH;
            File dtd = new File(fileDir, IxbHelper.STANDARD_DTD);

            if (dtd.exists())
            {
                writer.addEntry(dtd);
            }
            else
            {
                throw new WTContainerTemplateException(RESOURCE, "260",
                        new Object[]{IxbHelper.STANDARD_DTD});
            }

            // Finish jar up
            writer.finalizeJar();

            // The XML stream is closed and cleared, so the finally block does not close it again.
            inStream.close();
            inStream = null;

            ApplicationData content = new ApplicationData();

            // set the checksum
            content.setChecksum(tmpFile.length());

            // Resource Bundle stuff to set the description for the file.
            Locale locale = WTContext.getContext().getLocale();
            String safeName = template.getName();
            Random rand = new Random();
            // nextInt(10) is called once, so every reserved file-name character in the name
            // becomes the same single digit from 0 to 9. For example, "Plan/A:B" becomes
            // "Plan3A3B" when the digit drawn is 3. The name is then passed to the localized
            // message "470" to build the jar file name. The description set further down uses the
            // unmodified name.
            String templateName = safeName.replaceAll("[/\\\\:*?<>|,\"]", rand.nextInt(10) + "");
            content.setFileName(WTMessage.getLocalizedMessage(RESOURCE, "470",
                    new Object[]{templateName}, locale));

            // set file size
            content.setFileSize(tmpFile.length());

            // set the format
            content.setFormat(DataFormatReference.newDataFormatReference(DataFormat.newDataFormat("Zip")));

            // set description containing template name
            content.setDescription(WTMessage.getLocalizedMessage(RESOURCE, "270",
                    new Object[]{template.getName()}));

            // now set role
            content.setRole(ContentRoleType.BUSINESS_JAR);

            // Create input stream for content
            bis = new BufferedInputStream(new FileInputStream(tmpFile), FvProperties.READ_BUFFER_SIZE);
            if (TmplProps.VERBOSE)
            {
                System.out.println("Generating business jar");
            }
            ContentServerHelper.service.updateContent(template, content, bis);

            // A failed delete of the temporary file is reported only in verbose mode; the content
            // is already stored at this point.
            boolean isSuccessfulDelete = tmpFile.delete();


            if (!isSuccessfulDelete && TmplProps.VERBOSE)
            {
                System.out.println("failed to delete tmpFile: " + tmpFile.getCanonicalPath());
            }
            // Cleared after the delete so that the finally block does not try to delete the file a
            // second time.
            tmpFile = null;
            if (TmplProps.VERBOSE)
            {
                System.out.println("Done with creating package");
            }
            return template;

        }
        catch (IOException ioe)
        {
            throw new WTContainerTemplateException(ioe);
        }
        catch (PropertyVetoException pve)
        {
            throw new WTContainerTemplateException(pve);
        }
        finally
        {

            if (writer != null)
            {
                try
                {
                    writer.finalizeJar();
                }
                catch (IOException ioe)
                {
                }
            }

            if (tmpFile != null)
            {
                tmpFile.delete();
            }

            if (inStream != null)
            {
                try
                {
                    inStream.close();
                }
                catch (IOException ioe)
                {

                }
            }
            if (bis != null)
            {
                try
                {
                    bis.close();
                }
                catch (IOException ioe)
                {
                }
            }
        }

    }

    private LookupSpec createLookupSpec(WTContainerRef containerRef, boolean isFirstMatched,
            boolean isFilterOverrides) throws WTException
    {
        try
        {
            LookupSpec lookup = new LookupSpec();
            lookup.setStartPoint(containerRef);
            // First match is always off here. Only the filter overrides flag varies between the
            // enabled and the all lookups.
            lookup.setFirstMatchOnly(isFirstMatched);
            lookup.setFilterOverrides(isFilterOverrides);
            return lookup;
        }
        catch (WTPropertyVetoException e)
        {
            throw new WTContainerTemplateException(e);
        }
    }

    private WTContainerRef getParentContainerRef(WTContainerRef containerRef) throws WTException
    {
        checkContainerRef(containerRef);
        WTContainerRef exchangeRef = WTContainerHelper.getExchangeRef();
        WTContainerRef parentContainerRef;
        // The exchange container is its own parent. Every other container's parent is the
        // container it sits in.
        if (containerRef.equals(exchangeRef))
        {
            parentContainerRef = exchangeRef;
        }
        else
        {
            parentContainerRef = containerRef.getReferencedContainer().getContainerReference();
        }
        return parentContainerRef;
    }

    private DefaultWTContainerTemplate getTemplateFromRef(WTContainerTemplateRef templateRef) throws WTException
    {
        return getTemplateFromRef(templateRef, true);
    }

    private DefaultWTContainerTemplate getTemplateFromRef(WTContainerTemplateRef templateRef, boolean required)
            throws WTException
    {
        // A null reference fails with message "90" when required is true, and returns null when it
        // is false. A reference that resolves to nothing gives "130", and any class other than
        // DefaultWTContainerTemplate gives "20".
        if (templateRef == null)
        {
            if (required)
            {
                throw new WTContainerTemplateException(RESOURCE, "90", DEF_PARAMS);
            }
            return null;
        }
        WTContainerTemplate cTemp = templateRef.getTemplate();
        if (cTemp == null)
        {
            throw new WTContainerTemplateException(RESOURCE, "130", DEF_PARAMS);
        }

        if (!(cTemp instanceof DefaultWTContainerTemplate))
        {
            throw new WTContainerTemplateException(RESOURCE, "20", new Object[]{
                    cTemp.getClass().getName(), DefaultWTContainerTemplate.class.getName()});
        }

        return (DefaultWTContainerTemplate) cTemp;
    }

    private void checkContainerRef(WTContainerRef containerRef) throws WTException
    {
        // A null reference gives message "370", and one that resolves to no container gives "330".
        if (containerRef == null)
        {
            throw new WTContainerTemplateException(RESOURCE, "370", DEF_PARAMS);
        }

        if (containerRef.getReferencedContainer() == null)
        {
            throw new WTContainerTemplateException(RESOURCE, "330", DEF_PARAMS);
        }
    }

    private WTContainerTemplateMaster getMasterInContainer(WTContainerRef container, String name,
            String containerClass, String locale)
    throws WTException
    {

        QuerySpec query = getMasterQuerySpec(name, containerClass, locale);
        query.appendAnd();
        query.appendWhere(WTContainerHelper.getWhereContainerIs(container), DEF_INDEXES);

        QueryResult qr = PersistenceHelper.manager.find(query);

        if (qr.size() == 0)
        {
            return null;
        }

        // Several matches cannot be told apart here; the first row the query returns is used.
        return (WTContainerTemplateMaster) qr.nextElement();
    }

    private WTContainerTemplateMaster lookupMasterFromContainer(WTContainerRef container, String name,
            String containerClass, String locale)
            throws WTException
    {
        try
        {
            LookupSpec lookupSpec = new LookupSpec();
            lookupSpec.setStartPoint(container);
            lookupSpec.setFilterOverrides(true);
            // First match only: the lookup stops at the first container on its path that holds a
            // matching master.
            lookupSpec.setFirstMatchOnly(true);

            QuerySpec query = getMasterQuerySpec(name, containerClass, locale);

            lookupSpec.addQuerySpec(query);
            QueryResult qr = WTContainerHelper.service.lookup(lookupSpec);

            if (qr.size() == 0)
            {
                return null;
            }
            else
            {
                return (WTContainerTemplateMaster) (qr.nextElement());
            }
        }
        catch (WTPropertyVetoException wtpe)
        {
            throw new WTContainerTemplateException(wtpe);
        }
    }

    private QuerySpec getMasterQuerySpec(String name, String containerClass, String locale) throws WTException
    {
        SearchCondition sc;
        QuerySpec query = new QuerySpec(WTContainerTemplateMaster.class);

        sc = new SearchCondition(WTContainerTemplateMaster.class, "name", "=", name);
        query.appendWhere(sc, DEF_INDEXES);

        query.appendAnd();
        sc = new SearchCondition(WTContainerTemplateMaster.class, "containerClassName", "=",
                containerClass);
        query.appendWhere(sc, DEF_INDEXES);

        // A null locale leaves the locale unconstrained, so the first master with a matching name
        // and class is taken, whatever its locale.
        if (locale != null)
        {
            query.appendAnd();
            sc = new SearchCondition(WTContainerTemplateMaster.class, "locale", "=", locale);
            query.appendWhere(sc, DEF_INDEXES);
        }
        return query;
    }

    private WTContainerTemplateRef computeTemplateRef(WTContainerTemplate template) throws WTException
    {
        WTContainerTemplateRef tempRef = null;

        // A template that is null or not persistent gives a null reference instead of an error.
        if (template != null && PersistenceHelper.isPersistent(template))
        {
            tempRef = WTContainerTemplateRef.newWTContainerTemplateRef(template);
        }

        return tempRef;
    }

    private String computeContainerClassName(Class containerClass) throws WTException
    {
        if (containerClass == null)
        {
            throw new WTContainerTemplateException(RESOURCE, "170", DEF_PARAMS);
        }
        String containerClassName = containerClass.getName();

        // The name is checked, so a class that is not a container or team type fails with "210".
        checkContainerClassName(containerClassName);

        return containerClassName;
    }

    private void validateBusinessXML(XMLLob xmlLob, String containerClass) throws WTException
    {
        try
        {

            // A null lob passes without any check.
            if (xmlLob != null)
            {
                IxbDocument doc = IxbHelper.newIxbDocument(xmlLob.getInputStream(xmlLob.getContents(),
                        xmlLob.getEncoding()), true);

                TypeIdentifier typeId = TypeRuntimeUtilities.getValidTypeIdentifier(TypeIdentifierUtility.getTypeIdentifierFromPersistedType(containerClass));

                String type = typeId.getTableClassName();

                // The root tag of the XML must be one of the known configuration tags, and it must
                // be the tag mapped to the table class of the container type. For example, a
                // template for PDMLinkProduct needs the root tag "ProductConfig". Any other root
                // tag fails with message "500", showing the type's display name.
                if (!containerTemplateTags.containsValue(doc.getTag())
                        || !containerTemplateTags.get(type).equals(doc.getTag()))
                {
                    String displayName = PropertyHolderHelper.getDisplayName(
                            TypeDefinitionServiceHelper.service.getTypeDefView(typeId), SessionHelper.getLocale());

                    throw new WTContainerTemplateException(RESOURCE, "500",
                            new String[]{displayName});
                }

                // validate all file includes
                validateLoadFromFileElements(doc);
            }

        }
        catch (IOException e)
        {
            throw new WTContainerTemplateException(e);
        }

    }

    private void validateLoadFromFileElements(IxbDocument document) throws WTException
    {
        Enumeration rootElements = document.getElements();
        IxbElement rootElement;
        while (rootElements.hasMoreElements())
        {
            rootElement = (IxbElement) rootElements.nextElement();
            if (TmplProps.VERBOSE)
            {
                System.out.println("Checking elem " + rootElement.getTag());
            }
            validateLoadFromFileElement(rootElement);
        }
    }

    /**
     * Looks up the reference of the template described by the root element of
     * the imported template stream.
     */
    private WTContainerTemplateRef getImportedTemplateRef(final WTContainerRef ref,
            ImportTemplateRequest templateFile, GeneratedTemplateAttributes templateAttrs) throws WTException
    {
        // get the container template ref
        IxbDocument ixbDoc = IxbHelper.newIxbDocument(templateFile.getTemplateStream(), false);
        IxbElement contTempRoot = ixbDoc.getRootElement();
        if (TmplProps.VERBOSE)
        {
            System.out.println(contTempRoot.getTag());
        }
        String containerType = null;
        String name = null;
        // A "ProjectTemplate" root always means Project2. Any other root must state its class in a
        // "containerClassName" value.
        containerType = contTempRoot.getTag().equals("ProjectTemplate") ? Project2.class.getName() :
                contTempRoot.getValue("containerClassName");

        if (templateAttrs != null)
        {
            name = templateAttrs.getName();
        }

        // An explicit, non-blank name in the attributes wins over the name stored in the file.
        if (name == null || name.trim().isEmpty())
        {
            name = contTempRoot.getValue("name");
        }

        String locale = contTempRoot.getValue("Locale");
        if (locale == null)
        {
            // A file without a Locale value is looked up under the locale "ALL".
            locale = "ALL";
        }

        String type = TypedUtility.getPersistedType(containerType);

        if (type != null)
        {
            // effectLocale is false, so the template is looked for only in ref itself, never in
            // parent containers. A null return means the imported file had no persisted container
            // type.
            return ContainerTemplateHelper.service.getContainerTemplateRef(ref, name, type, false, locale);
        }

        return null;
    }

    private void validateLoadFromFileElement(IxbElement rootElement) throws WTException
    {
        if (rootElement.getTag().equals("loadXMLFile"))
        {
            String file = rootElement.getValue();

            String filePath = ImportProperties.DEFAULT_LOAD_PATH + File.separator + file;

            if (TmplProps.VERBOSE)
            {
                System.out.println("validating " + file);
            }

            try
            {
                // Every loadXMLFile value is resolved against the default load path and must stay
                // inside it. Each included file is then parsed in full, so a missing or malformed
                // include fails the whole upload with a WTContainerTemplateException.
                File loadDir = new File(ImportProperties.DEFAULT_LOAD_PATH + File.separator);
                if (!isWithinDirectory(loadDir, new File(filePath)))
                {
                    throw new IOException("File is outside of the load path: " + file);
                }
                IxbHelper.newIxbDocument(new FileInputStream(filePath), true);
            }
            catch (IOException e)
            {
                throw new WTContainerTemplateException(e);
            }
        }
        else
        {
            Enumeration elements = rootElement.getElements();
            while (elements.hasMoreElements())
            {
                validateLoadFromFileElement((IxbElement) elements.nextElement());
            }
        }
    }

    private static boolean isWithinDirectory(File dir, File file) throws IOException
    {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator))
        {
            dirPath = dirPath + File.separator;
        }
        // The separator is appended before the prefix test so that a sibling whose name only
        // starts with the load directory's name does not pass. For example, with a load directory
        // of "/opt/load", the path "/opt/loadExtra/a.xml" fails because the prefix checked is
        // "/opt/load/". Both paths are canonical, so ".." segments and symbolic links are resolved
        // before the comparison; "sub/../../x.xml" therefore ends up outside the directory and is
        // refused.
        return file.getCanonicalPath().startsWith(dirPath);
    }

    private DefaultWTContainerTemplate createTemplate(final WTContainerTemplate template,
            final WTContainerRef containerRef, ImportTemplateRequest templateStream,
            boolean isOverwrite) throws WTException
    {
        // Map of import specific properties
        Hashtable importProperties = new Hashtable();
        // These properties tell the import the name, enabled flag, description and type to give
        // the template. They override what the file itself states.
        importProperties.put("TEMPLATE_NAME", template.getName());
        importProperties.put("TEMPLATE_ENABLE", template.isEnabled());
        importProperties.put("TEMPLATE_DESCRIPTION", template.getDescription() + "");
        importProperties.put("TEMPLATE_TYPE", template.getContainerClassName());

        // if the caller indicates that an existing template should be overwritten, pass this to the import
        if (isOverwrite)
            importProperties.put("UPDATE_EXISTING", new Boolean(true));

        File tmpFile = templateStream.getFileHandle();

        if (template == null)
        {
            throw new WTContainerTemplateException(RESOURCE, "90", DEF_PARAMS);
        }

        IXServiceClone handler = new IXServiceClone();

        handler.doImport(containerRef, tmpFile, null, false, importProperties);

        // The imported template is found again by the caller's name, in containerRef only.
        WTContainerTemplateRef cTemplateRef = getImportedTemplateRef(containerRef, templateStream,
                new GeneratedTemplateAttributes(template.getName(), null));

        DefaultWTContainerTemplate finalTemplate = (DefaultWTContainerTemplate) PersistenceHelper.manager
                .refresh(cTemplateRef.getObject());
        // The jar is built from a refreshed copy, so it reflects what the import stored.
        prepareBusinessXML(finalTemplate);

        return (DefaultWTContainerTemplate) cTemplateRef.getObject();
    }

    private DefaultWTContainerTemplate createTemplate(final WTContainerTemplate template,
            final WTContainerRef containerRef,
            final UploadTemplateRequest businessData,
            final boolean isOverwrite) throws WTException
    {
        Transaction tx = new Transaction();

        if (template == null)
        {
            throw new WTContainerTemplateException(RESOURCE, "90", DEF_PARAMS);
        }

        // Only new templates are accepted: a persistent one fails with message "120", which names
        // it.
        if (PersistenceHelper.isPersistent(template))
        {
            throw new WTContainerTemplateException(RESOURCE, "120",
                    new Object[]{template.getName()});
        }

        try
        {
            tx.start();

            if (!(template instanceof DefaultWTContainerTemplate))
            {
                throw new WTContainerTemplateException(RESOURCE,
                        "20", new Object[]{
                        template.getClass().getName(), DefaultWTContainerTemplate.class.getName()});
            }

            // Initialize attributes; this also sets the container, the owner
            // and the domain.
            DefaultWTContainerTemplate newTemplate = initializeAttributes((DefaultWTContainerTemplate) template,
                    containerRef);
            // if the caller indicates that an existing template should be
            // overwritten
            // then check if the template exists and if so then set the properties
            // of the
            // new template onto the existing template
            if (isOverwrite)
            {
                String templateName = newTemplate.getName();
                String containerClassName = newTemplate.getContainerClassName();
                String locale = newTemplate.getLocale();

                // fetch latest existing template
                DefaultWTContainerTemplate existingTemplate = (DefaultWTContainerTemplate) ContainerTemplateHelper.service
                        .getContainerTemplate(containerRef, templateName, containerClassName, false, locale);

                // if the template exists then set the attributes on the existing template and save it
                if (existingTemplate != null)
                {
                    // set xml, if any
                    if (businessData != null)
                    {
                        XMLLob xmlLob = getLobFromBusinessXMLRequest(businessData);
                        validateBusinessXML(xmlLob, containerClassName);
                        existingTemplate.setXml(xmlLob);
                    }

                    // save it
                    newTemplate = (DefaultWTContainerTemplate) PersistenceHelper.manager.modify(existingTemplate);
                }
            }
            // a new template, also one to overwrite that does not exist yet, is saved
            if (!PersistenceHelper.isPersistent(newTemplate))
            {

                if (businessData != null)
                {
                    XMLLob xmlLob = getLobFromBusinessXMLRequest(businessData);
                    validateBusinessXML(xmlLob, newTemplate.getContainerClassName());
                    newTemplate.setXml(xmlLob);
                }

                newTemplate = (DefaultWTContainerTemplate) PersistenceHelper.manager.save(newTemplate);
            }

            tx.commit();
            tx = null;
            return newTemplate;
        }
        catch (WTPropertyVetoException wtpe)
        {
            throw new WTContainerTemplateException(wtpe);
        }
        finally
        {
            if (tx != null)
            {
                tx.rollback();
            }
        }
    }

    /**
     * Gets the persisted subtypes of a container type
     * @throws WTException
     */
    private List<String> getContainerSubTypes(String containerTypeName) throws WTException
    {
        List<String> subTypes = new ArrayList<String>();
        String leafType = TypedUtility.getPersistedType(containerTypeName);

        if (leafType != null)
        {
            // A type with no persisted form has no subtypes, so the list stays empty.
            TypeIdentifier containerType = TypedUtility.getTypeIdentifier(containerTypeName);
            TypeIdentifier[] typeIdentifiers = TypedUtility.getSubtypes(containerType, false, false,
                    null);
            for (TypeIdentifier id : typeIdentifiers)
            {
                subTypes.add(TypedUtility.getPersistedType(id));
            }
        }
        return subTypes;

    }

    /**
     * Gets the super type of a the given container type
     * @throws WTException
     */
    private List<String> getSuperTypes(String containerTypeName) throws WTException
    {
        List<String> superTypes = new ArrayList<String>();
        TypeIdentifier containerIdentifier = TypedUtility.getTypeIdentifier(containerTypeName);
        // Ancestors come from the type model loaded in the static initializer.
        TypeIdentifier[] ancestors = typeModel.getAncestors(containerIdentifier);
        for (TypeIdentifier id : ancestors)
        {
            superTypes.add(TypedUtility.getPersistedType(id));
        }
        return superTypes;
    }

    /**
     * OOTB applications have some subtypes that are not base containers and should not be treated in the same
     * manner as those which are base containers
     * @throws WTException
     */
    private List<String> getOOTBContainerSubTypes() throws WTException
    {
        List<String> containerSubTypes = new ArrayList<>();
        containerSubTypes.add(TypedUtility.getPersistedType("com.ptc.Program"));
        containerSubTypes.add(TypedUtility.getPersistedType("com.ptc.UDI"));
        containerSubTypes.add(TypedUtility.getPersistedType("com.ptc.QMS"));
        containerSubTypes.addAll(getContainerSubTypes("com.ptc.Program"));
        containerSubTypes.addAll(getContainerSubTypes("com.ptc.UDI"));
        containerSubTypes.addAll(getContainerSubTypes("com.ptc.QMS"));
        return containerSubTypes;
    }

    /**
     * Check if the given type is an OOTB container subtype
     */
    private boolean isOOTBContainerSubType(String type)
    {
        String programType = TypedUtility.getPersistedType("com.ptc.Program");
        String qmsType = TypedUtility.getPersistedType("com.ptc.QMS");
        String udiType = TypedUtility.getPersistedType("com.ptc.UDI");
        // True when the type derives from Program, QMS or UDI.
        String persistedType = TypedUtility.getPersistedType(type);
        if (!TypedUtility.isInstanceOf(persistedType, programType)
                && !TypedUtility.isInstanceOf(persistedType, qmsType)
                && !TypedUtility.isInstanceOf(persistedType, udiType))
        {
            return false;
        }
        return true;
    }

    /**
     * Returns the persisted types of the OOTB application containers
     */
    private List<String> getOOTBApplicationContainers()
    {
        List<String> ootbContainers = new ArrayList<>();
        ootbContainers.add(TypedUtility.getPersistedType(Project2.class.getName()));
        ootbContainers.add(TypedUtility.getPersistedType(PDMLinkProduct.class.getName()));
        ootbContainers.add(TypedUtility.getPersistedType(WTLibrary.class.getName()));
        return ootbContainers;
    }

    /**
     * Checks that the template jar either contains a container template file or
     * only holds XML whose root tag matches the given container class.
     * @throws WTException
     */

    private boolean isValidTemplateFile(File tmpFile, String containerClass) throws WTException
    {

        try
        {
            IXBJarReader reader = new IXBJarReader(tmpFile);
            boolean containerTemplateFound = false;
            String[] xmlFileNames = reader.getNonContentFileNamesByExtension("xml");

            for (String xmlFileName : xmlFileNames)
            {
                // If any XML entry name contains "ContainerTemplate", the whole jar is accepted
                // and no root tag is checked.
                if (xmlFileName.indexOf("ContainerTemplate") != -1)
                {
                    containerTemplateFound = true;
                    break;
                }
            }

            if (!containerTemplateFound)
            {
                // Otherwise every XML entry must carry the root tag mapped to the container
                // class's table class, and one mismatch rejects the jar. A jar with no XML entries
                // at all is accepted.
                for (String xmlFileName : xmlFileNames)
                {
                    IxbDocument templateDOM = IxbHelper.newIxbDocument(reader.getStreamByName(xmlFileName), true);
                    TypeIdentifier typeId = TypeRuntimeUtilities.getValidTypeIdentifier(TypeIdentifierUtility.getTypeIdentifierFromPersistedType(containerClass));
                    String type = typeId.getTableClassName();

                    if (!containerTemplateTags.containsValue(templateDOM.getTag())
                            || !containerTemplateTags.get(type).equals(templateDOM.getTag()))
                    {
                        return false;
                    }

                }
            }
        }
        catch (IOException e)
        {
            throw new WTException(" Error in reading file: " + tmpFile.getName() + e.getLocalizedMessage());
        }

        return true;
    }

}
