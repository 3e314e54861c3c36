package wt.ixb.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.ixb.clientAccess.ActorInfo;
import wt.ixb.publicforapps.IxbHelper;
import wt.ixb.publicforhandlers.ClassExporterImporter;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.util.WTException;
import wt.util.WTProperties;

public class ActorHelper {

    /**
     * Parsed handlers registry, loaded lazily by prepareActorsRegistry. It stays null after a
     * failed load, and the next call tries again.
     */
    private static IxbDocument actorRegistry;

    public static final String XML_TAG_SET_ACTOR = "setAction";
    public static final String XML_TAG_ACTOR = "action";
    public static final String XML_TAG_ACTOR_NAME = "actionName";

    public static final String XML_TAG_ACTOR_CLASS_NAME = "actorClass";
    public static final String XML_TAG_LOCALIZED_MSG_CLASS = "localizedString/class";
    public static final String XML_TAG_LOCALIZED_MSG_KEY = "localizedString/key";
    public static final String XML_TAG_DISPLAY = "display";

    public static final String XML_TAG_SPECIFICATION = "specification";
    public static final String XML_TAG_IS_FOR_EXPORT = "exportAction";
    public static final String XML_TAG_HANDLER_TAG = "forHandlerTag";
    public final static String XML_TAG_HANDLER_CLASS = "forHandlerClass";

    /**
     * Read once from wt.ixb.conflictFramework.debug, false when unset. Because the field is final,
     * a failed read must abort class initialisation rather than leave it unassigned.
     */
    public final static boolean DEBUG;

    /**
     * Both tables map the key "actorName,handlerTagOrClass" to an actor class name. They are
     * created together under the class lock and never cleared. Filling them is retried until one
     * build completes.
     */
    private static Hashtable exportActions;
    private static Hashtable importActions;
    private static boolean actionsTablesBuilt;

    static
    {
        try
        {
            DEBUG = WTProperties.getLocalProperties().getProperty("wt.ixb.conflictFramework.debug", false);
        }
        catch(Throwable t)
        {
            t.printStackTrace(System.out);
            throw new ExceptionInInitializerError(t);
        }
    }

    /**
     * This is only called from the synchronized getListOfActors, so the null check and the
     * assignment run under the class lock. Load failures are printed, logged as user error "14"
     * and rethrown.
     */
    private static void prepareActorsRegistry() throws WTException {
        // Read the handlers registry
        if (actorRegistry != null) {
            return;
        }
        try {

            actorRegistry = IxbHelper.newIxbDocument(IxbHndHelper.getSetupFileInputStream("handlersRegistry.Path", "handlers",
                    "xml"), false);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.userError("14");
            throw new WTException(e);
        }
    }

    /**
     * Maps a display name back to an actor name, using the first actor whose display name matches.
     * The actors are localized in the server default locale, so the display name must be in that
     * locale. A null, empty or unmatched name, or any lookup failure, yields "PickExistingObject".
     */
    public static String getActorName(String displayName) {
        String returnActorName;
        if (displayName == null || displayName.isEmpty()) {
            returnActorName = "PickExistingObject";
        } else {
            returnActorName = "PickExistingObject";
            try {
                for (ActorInfo actorInfo : getListOfActors(null)) {
                    if (actorInfo.getDisplayName().equals(displayName)) {
                        returnActorName = actorInfo.getActorName();
                        break;
                    }
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        return returnActorName;
    }

    /**
     * Gets the actorClassName according to the behavior specified for the setAction of the registry file based upon the
     * actionTag and the handler tag. If a specific rule is not found for this specific combination of actionTag and
     * handler tag, use the rule for the actionTag and ALL_HANDLER_TAG. If that is not found either, use the default
     * rule (Export_NoAction for export, PickExistingObject for import).
     *
     * @param actionTag              action tag tells the general behavior of the actor
     * @param handlerTag             the unique tag of the exporter or importer. Actors can behave differently in
     *                               different handlers. Both actionTag and handler tag are used together to select the
     *                               correct behaviour in a given handler.
     * @param isForExportOperationP: boolean to tell if the exporter/importer refers to importer or exporter
     **/
    public static String getActorClassName(String actionTag, String handlerTag, boolean isForExportOperationP) {

        String actorClassName;
        String tempActionTag = actionTag;
        String tempHandlerTag = handlerTag;

        // Only the blank test trims. A non-blank tag is used as given, so " X" and "X" build
        // different keys.
        if (actionTag == null || actionTag.trim().equals(""))
            tempActionTag = (isForExportOperationP ? "Export_NoAction" : "PickExistingObject");

        if (handlerTag == null || handlerTag.trim().equals("")) {
            tempHandlerTag = "ALL_HANDLER_TAG";
        }

        // check that the tables are populated:
        populateActionsTable();

        // Lookup order for action "X" and handler "H": "X,H", then "X,ALL_HANDLER_TAG", then the
        // per-direction default. The defaults are always present, because populateActionsTable
        // adds them last.
        Hashtable myTable = (isForExportOperationP ? exportActions : importActions);
        actorClassName = (String) myTable.get(tempActionTag + "," + tempHandlerTag);

        if (actorClassName == null) {
            // Lookup for a general use case here:
            actorClassName = (String) myTable.get(tempActionTag + "," + "ALL_HANDLER_TAG");
        }

        // If nothing is found, use the default rules
        if (actorClassName == null) {

            if (isForExportOperationP) {
                actorClassName = (String) exportActions.get("Export_NoAction,ALL_HANDLER_TAG");
            } else {
                actorClassName = (String) importActions.get("PickExistingObject,ALL_HANDLER_TAG");
            }
        }

        return actorClassName;
    }


    /**
     * Walks from the handler's runtime class up through its superclasses and returns the first
     * match on "actorName,className". Unlike getActorClassName it has no default, so it returns
     * null when nothing matches. classExporterImporter must not be null.
     */
    public static String getActorClassNameForHandler(ClassExporterImporter classExporterImporter, String actorName,
                                                      boolean isForExportOperationP) {
        String className = null;
        if (actorName == null || actorName.trim().equals("")) {
            if (isForExportOperationP)
                actorName = "Export_NoAction";
            else
                actorName = "PickExistingObject";
        }

        // check that the tables are populated:
        populateActionsTable();

        Class currentClass = classExporterImporter.getClass();
        while (currentClass != null) {
            String tempHandlerClassName = currentClass.getName();
            Hashtable resourceTable = (isForExportOperationP ? exportActions : importActions);

            className = (String) resourceTable.get(actorName + "," + tempHandlerClassName);
            if (className != null)
                break;
            currentClass = currentClass.getSuperclass();
        }

        return className;
    }


    /**
     * This is used to set static table used by getActorClassName() in order to do a quicker lookup with a hashtable
     * rather than looking up in the xml file each time.
     **/
    private static void populateActionsTable() {
        // Populate tables
        synchronized (ActorHelper.class) {

            // Both tables are assigned together, so either both are null or neither is. Readers
            // always come through here first, so they wait for the lock and never see a half-built
            // table.
            if (!actionsTablesBuilt) {
                if (exportActions == null || importActions == null) {
                    exportActions = new Hashtable();
                    importActions = new Hashtable();
                }
                Vector<ActorInfo> actors = new Vector<>();

                // A failure part way through keeps the entries added so far plus the defaults. The
                // next call then fills the tables again.
                try {

                    actors = getListOfActors(null);
                    // Get list of action
                    for (int j = 0; j < actors.size(); j++) {
                        ActorInfo actorInfo = actors.elementAt(j);

                        String actorName = actorInfo.getActorName();

                        Vector handlerTags = actorInfo.getHandlerTag();
                        Vector handlerClasses = actorInfo.getHandlerClass();

                        // An actor with handler tags is registered only under those tags. One
                        // without tags falls back to ALL_HANDLER_TAG. Handler class names are
                        // added to the same key space as the tags.
                        if ((handlerTags != null) && (handlerTags.size() >= 1)) {

                            int tagSize = handlerTags.size();
                            for (int i = 0; i < tagSize; i++) {

                                String handlerTag = (String) handlerTags.elementAt(i);
                                // A later specification with the same key overwrites an earlier
                                // one, so registry order decides.
                                if (actorInfo.isExportAction())
                                    exportActions.put(actorName + "," + handlerTag, actorInfo.getActorClassName());
                                else
                                    importActions.put(actorName + "," + handlerTag, actorInfo.getActorClassName());
                            }
                        } else {
                            // default handlerTag
                            String handlerTag = "ALL_HANDLER_TAG";
                            if (actorInfo.isExportAction())
                                exportActions.put(actorName + "," + handlerTag, actorInfo.getActorClassName());
                            else
                                importActions.put(actorName + "," + handlerTag, actorInfo.getActorClassName());
                        }

                        if (handlerClasses != null) {
                            int cSize = handlerClasses.size();
                            for (int ii = 0; ii < cSize; ii++) {
                                String className = (String) handlerClasses.elementAt(ii);
                                if (actorInfo.isExportAction())
                                    exportActions.put(actorName + "," + className, actorInfo.getActorClassName());
                                else
                                    importActions.put(actorName + "," + className, actorInfo.getActorClassName());
                            }
                        }
                    }
                    actionsTablesBuilt = true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The defaults are put after the registry entries and overwrite any registry entry
                // with the same key.
                exportActions.put("Export_NoAction,ALL_HANDLER_TAG",
                        "wt.ixb.actor.ActorTemplate");
                importActions.put("PickExistingObject,ALL_HANDLER_TAG",
                        "wt.ixb.actor.PickingExistingObjectActorForVersioned");
            }
        }
    }

    /**
     * When displayableOnly is false, every import actor is returned, hidden ones included.
     */
    public static Vector<ActorInfo> getListOfImportActors(boolean displayableOnly, Locale clientLocale)
            throws WTException {

        Vector<ActorInfo> allActors = getListOfActors(clientLocale);
        Vector<ActorInfo> importers = new Vector<>();

        for (ActorInfo actorInfo : allActors) {

            if (!actorInfo.isExportAction()) {

                if ((!displayableOnly) || actorInfo.isDisplayable()) {
                    importers.addElement(actorInfo);
                }
            }
        }

        return importers;
    }


    public static Vector<ActorInfo> getListOfExportActors(boolean displayableOnly, Locale clientLocale)
            throws WTException
    {

        Vector<ActorInfo> allActors = getListOfActors(clientLocale);
        Vector<ActorInfo> exporters = new Vector<>();

        for (ActorInfo actorInfo : allActors) {

            if (actorInfo.isExportAction()) {

                if ((!displayableOnly) || actorInfo.isDisplayable()) {
                    exporters.addElement(actorInfo);
                }
            }
        }
        return exporters;
    }

    /**
     * Returns Vector of ActorInfo objects for all actions defined in the handlers registry.
     *
     * @throws WTException
     */

    public static synchronized Vector<ActorInfo> getListOfActors(Locale clientLocale) throws WTException {
        prepareActorsRegistry();

        Vector<ActorInfo> actors = new Vector<>();

        // The list is rebuilt and the bundles re-resolved on every call. Each specification
        // element yields its own ActorInfo, so one action with several specifications appears
        // several times under the same name.
        Enumeration setActors = actorRegistry.getElements(XML_TAG_SET_ACTOR);

        while (setActors.hasMoreElements()) {
            IxbElement setActor = (IxbElement) setActors.nextElement();

            Enumeration singleActors = setActor.getElements(XML_TAG_ACTOR);
            while (singleActors.hasMoreElements()) {
                IxbElement singleActor = (IxbElement) singleActors.nextElement();

                // actionName and both localizedString values are required. A missing value fails
                // on trim, and a missing bundle or key throws an unchecked
                // MissingResourceException to the caller.
                String actorName = singleActor.getValue(XML_TAG_ACTOR_NAME).trim();

                String localizedMessageResourceClass = singleActor.getValue(ActorHelper.XML_TAG_LOCALIZED_MSG_CLASS)
                        .trim();
                String localizedMessageKey = singleActor.getValue(ActorHelper.XML_TAG_LOCALIZED_MSG_KEY).trim();
                ResourceBundle bundle = ResourceBundle.getBundle(localizedMessageResourceClass,
                        (clientLocale == null ? Locale.getDefault() : clientLocale));
                String localizedActorName = bundle.getString(localizedMessageKey);
                String displayString = singleActor.getValue(ActorHelper.XML_TAG_DISPLAY);

                if (displayString != null) { displayString = displayString.trim(); }

                boolean displayable = true;

                // Only the exact, case-sensitive value "false" hides an actor. A missing display
                // element means displayable.
                if("false".equals(displayString)){
                    displayable = false ;
                }

                Enumeration specifications = singleActor.getElements(ActorHelper.XML_TAG_SPECIFICATION);
                IxbElement specification;
                while (specifications.hasMoreElements()) {
                    specification = (IxbElement) specifications.nextElement();
                    String className = specification.getValue(ActorHelper.XML_TAG_ACTOR_CLASS_NAME).trim();

                    Enumeration handlerTagsEnum = specification.getValues(ActorHelper.XML_TAG_HANDLER_TAG);
                    Vector handlerTags = new Vector();
                    // getValues may return null. The actor then gets an empty vector, which
                    // populateActionsTable treats as "no tags".
                    if (handlerTagsEnum != null) {
                        while (handlerTagsEnum.hasMoreElements()) {
                            handlerTags.addElement(((String) handlerTagsEnum.nextElement()).trim());
                        }
                    }

                    Enumeration handlerClassesEnum = specification.getValues(ActorHelper.XML_TAG_HANDLER_CLASS);
                    Vector handlerClasses = new Vector<>();
                    if (handlerClassesEnum != null) {
                        while (handlerClassesEnum.hasMoreElements()) {
                            handlerClasses.addElement(((String) handlerClassesEnum.nextElement()).trim());
                        }
                    }

                    String isExportAction = specification.getValue(ActorHelper.XML_TAG_IS_FOR_EXPORT);
                    if (isExportAction != null) { isExportAction = isExportAction.trim(); }

                    // Only the exact value "true" marks an export action. Absent or any other
                    // value means import.
                    actors.addElement(new ActorInfo(actorName, localizedActorName, className, handlerTags,
                            handlerClasses, "true".equals(isExportAction),displayable));
                }
            }
        }

        return actors;
    }
}
