package wt.facade.persistedcollection;

import com.ptc.core.meta.common.TypeIdentifier;
import com.ptc.core.meta.common.TypeIdentifierHelper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import wt.fc.WTReference;
import wt.inf.container.OrgContainer;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerHelper;
import wt.services.ServiceFactory;
import wt.type.ClientTypedUtility;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;

/**
 * Helper class for initializing {@link PersistedCollectionService} and access static constant variables.
 * Offer several static methods to get Persisted Collection related info.
 */
public final class PersistedCollectionHelper {

    private static final String INTERNAL_CLASS_TYPE_NAME =
        "com.ptc.core.percol.PersistedCollectionInternal";

    /**
     * Loads the internal class on the first getInternalType() call, not when this helper loads. A
     * missing class throws ExceptionInInitializerError once, and later calls fail with
     * NoClassDefFoundError.
     */
    private static final class InternalClassTypeHolder {
        static final InternalClassTypeHolder instance = new InternalClassTypeHolder();
        private final Class<?> internalClassType;

        private InternalClassTypeHolder() {
            try {
                internalClassType = Class.forName(INTERNAL_CLASS_TYPE_NAME);
            } catch (ClassNotFoundException e) {
                throw new ExceptionInInitializerError(e);
            }
        }
        Class<?> getType() {
            return internalClassType;
        }
    }
    public static Class<?> getInternalType() {
        return InternalClassTypeHolder.instance.getType();
    }

    /**
     * The same lazy holder pattern for the delegate factory class. It is used only by the
     * reflective background-refresh lookups below.
     */
    private static final class DelegateFactoryClassHolder {
        static final DelegateFactoryClassHolder instance = new DelegateFactoryClassHolder();

        private DelegateFactoryClassHolder() {
            try {
                classDelegateFactory =
                    Class.forName("com.ptc.core.percol.PersistedCollectionDelegateFactory");
            } catch (ClassNotFoundException e) {
                throw new ExceptionInInitializerError(e);
            }
        }
        Class<?> getType() {
            return classDelegateFactory;
        }
        private final Class<?> classDelegateFactory;
    }

    /**
     * Cached reflective handles, read and written only inside the synchronized getters below, so
     * each is looked up once. A failed lookup leaves the field null, and the next call retries it.
     */
    private static Method methodDelegateFactoryGetInstance;
    private static Method methodGetCollectionRefreshDelegate;

    /**
     * A static instance of {@link PersistedCollectionService} class. This method call {@link
     * ServiceFactory#getService(Class)} once at the initialization time(class loading time).
     */
    public static final PersistedCollectionService service =
        (PersistedCollectionService) ServiceFactory.getService(PersistedCollectionService.class);


    /**
     * Check if the input persisted collection holder supports nesting.
     *
     * @param holder persisted collection holder.
     * @return true if nesting is supported, otherwise false.
     */
    public static boolean allowsNesting(PersistedCollectionHolder holder) {
        return holder instanceof PersistedCollectionNestedHolder;
    }

    /**
     * Check if the input WTReference is PersistedCollectionHolder type.
     *
     * @param ref WTReference to be determine.
     * @return true if the input WTReference is PersistedCollectionHolder type, otherwise false.
     */
    public static boolean isPersistedCollectionHolder(WTReference ref) {
        return (ref == null) ? false :
                PersistedCollectionHolder.class.isAssignableFrom(ref.getReferencedClass());
    }

    /**
     * Check if the input WTReference is PersistedCollectableHolder type.
     *
     * @param ref WTReference to be determine.
     * @return true if the input WTReference is PersistedCollectableHolder type, otherwise false.
     */
    public static boolean isPersistedCollectableHolder(WTReference ref) {
        return (ref == null) ? false :
                PersistedCollectableHolder.class.isAssignableFrom(ref.getReferencedClass());
    }

    /**
     * Check if the input WTReference is PersistedCollectable type.
     *
     * @param ref WTReference to be determine.
     * @return true if the input WTReference is PersistedCollectable type, otherwise false.
     */
    public static boolean isPersistedCollectable(WTReference ref) {
        return (ref == null) ? false :
                PersistedCollectable.class.isAssignableFrom(ref.getReferencedClass());
    }

    /**
     * Get the persisted collection state. If the persisted collection info is null, then the state
     * is treated as Checked-In.
     *
     * @param holder input persisted collection holder.
     * @return persisted collection state.
     */
    public static PersistedCollectionState getState(PersistedCollectionHolder holder) {
        // The holder must not be null, because it is dereferenced without a check. A holder with
        // no collection info yet counts as CHECKED_IN.
        return (holder.getCollectionInfo() == null) ?
                PersistedCollectionState.CHECKED_IN : holder.getCollectionInfo().getState();
    }

    /**
     * Check if the persisted collection state is Checked-In.
     *
     * @param holder input persisted collection holder.
     * @return true if the persisted collection state is Checked-In, otherwise false.
     */
    public static boolean isCheckedIn(PersistedCollectionHolder holder) {
        return PersistedCollectionState.CHECKED_IN.equals(getState(holder));
    }

    /**
     * Check if the persisted collection state is Checked-Out.
     *
     * @param holder input persisted collection holder.
     * @return true if the persisted collection state is Checked-Out, otherwise false.
     */
    public static boolean isCheckedOut(PersistedCollectionHolder holder) {
        return PersistedCollectionState.CHECKED_OUT.equals(getState(holder));
    }

    /**
     * Check if the persisted collection state is Frozen.
     *
     * @param holder input persisted collection holder.
     * @return true if the persisted collection state is Frozen, otherwise false.
     */
    public static boolean isFrozen(PersistedCollectionHolder holder) {
        return PersistedCollectionState.FROZEN.equals(getState(holder));
    }

    /**
     * Get the member delete action. If the persisted collection info is null, then REMOVE is used.
     *
     * @param holder input persisted collection holder.
     * @return persisted collection member delete action.
     */
    public static PersistedCollectionDeleteAction getMemberDeleteAction(PersistedCollectionHolder holder) {
        // Without collection info, REMOVE is reported and no info is created.
        return (holder.getCollectionInfo() == null) ?
                PersistedCollectionDeleteAction.REMOVE : holder.getCollectionInfo().getMemberDeleteAction();
    }

    /**
     * Set the member delete action. If the persisted collection info is null, then a new one is
     * created and set into the holder with the specified member delete action.
     *
     * @param holder input persisted collection holder.
     * @param action persisted collection member delete action.
     */
    public static void setMemberDeleteAction(PersistedCollectionHolder holder,
                                             PersistedCollectionDeleteAction action)
                                             throws WTException, WTPropertyVetoException {
        // The info must exist before the action can be set, so a missing one is created and
        // attached first. The holder is also passed to the setter.
        if (holder.getCollectionInfo() == null) {
            holder.setCollectionInfo(PersistedCollectionInfo.newPersistedCollectionInfo());
        }
        holder.getCollectionInfo().setMemberDeleteAction(action, holder);
    }

    /**
     * Check if collector based background refresh is enabled. This flag is set in Windchill
     * properties. By default, this flag is false.
     *
     * @return true if collector based background refresh is enabled, otherwise false.
     */
    public static boolean isCollectorBasedRefreshEnabled() throws WTException {
        try {
            // Returns false when the key is absent. A failure to read the server properties
            // surfaces as a checked WTException.
            return WTProperties.getServerProperties().getProperty(
                "com.ptc.core.percol.collectorBasedRefreshInBackground", false);
        } catch (IOException ioe) {
            throw new WTException(ioe);
        }
    }

    /**
     * Check if background refresh is enabled for the involved class and org container.
     *
     * @param typeId TypeIdentifier of the collection holder.
     * @param org    OrgContainer of the collection.
     * @return true if background refresh is enabled, otherwise false.
     */
    public static boolean isBackgroundRefreshEnabled(TypeIdentifier typeId, OrgContainer org)
                                                     throws WTException {
        // A null type id leaves no class to choose a delegate for, so background refresh is
        // reported as disabled.
        if (typeId == null) {
            return false;
        }
        try {
            // Resolves the holder's concrete Java class from the type id and asks the factory for
            // that class's refresh delegate. Reflection failures become an unchecked
            // WTRuntimeException, even though this method also declares WTException.
            Object delegte = getGetCollectionRefreshDelegateMethod().invoke(
                                 getDelegateFactoryInstance(), Class.forName(ClientTypedUtility.getClassname(typeId)));
            // The enablement method is looked up by name on the delegate's runtime class. An
            // exception thrown inside the delegate arrives wrapped in InvocationTargetException
            // and is rethrown as WTRuntimeException.
            return (Boolean) delegte.getClass().getMethod("isEnabledForBackgroundRefresh",
                        TypeIdentifier.class, OrgContainer.class).invoke(delegte, typeId, org);
        } catch (ClassNotFoundException| IllegalAccessException| IllegalArgumentException| InvocationTargetException| NoSuchMethodException| SecurityException e) {
            throw new WTRuntimeException(e);
        }
    }

    private static Object getDelegateFactoryInstance() {
        try {
            // getInstance is static on the factory, so invoke takes a null target.
            return getFactoryGetInstanceMethod().invoke(null);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            throw new WTRuntimeException(e);
        }
    }

    /**
     * Synchronized so that concurrent first calls do not race the lazy lookup. The assert only
     * runs when assertions are enabled.
     */
    private static synchronized Method getFactoryGetInstanceMethod() {
        if (methodDelegateFactoryGetInstance == null) {
            try {
                methodDelegateFactoryGetInstance =
                    DelegateFactoryClassHolder.instance.getType().getMethod("getInstance");
            } catch (NoSuchMethodException | SecurityException e) {
                throw new WTRuntimeException(e);
            }
        }
        assert methodDelegateFactoryGetInstance != null;
        return methodDelegateFactoryGetInstance;
    }

    private static synchronized Method getGetCollectionRefreshDelegateMethod() {
        if (methodGetCollectionRefreshDelegate == null) {
            try {
                methodGetCollectionRefreshDelegate =
                    DelegateFactoryClassHolder.instance.getType()
                        .getMethod("getCollectionRefreshQueueDelegate", Class.class);
            } catch (NoSuchMethodException | SecurityException | IllegalArgumentException e) {
                throw new WTRuntimeException(e);
            }
        }
        assert methodGetCollectionRefreshDelegate != null;
        return methodGetCollectionRefreshDelegate;
    }

    /**
     * Check if background refresh is enabled for the class and org container of the given holder.
     *
     * @param collection persisted collection holder.
     * @return true if background refresh is enabled, otherwise false.
     */
    public static boolean isBackgroundRefreshEnabled(PersistedCollectionHolder collection)
                                                     throws WTException {
        // Only contained holders have an org container to pass on. Any other holder, including
        // null, counts as disabled.
        if (collection != null && (collection instanceof WTContained)) {
            return isBackgroundRefreshEnabled(TypeIdentifierHelper.getType(collection),
                WTContainerHelper.service.getOrgContainer((WTContained) collection));
        }
        return false;
    }

    /**
     * Check whether replication refresh during replication package import should be treated as
     * background task. By default, it is false.
     *
     * @return true replication refresh is background, otherwise false.
     */
    public static boolean isReplicationPackageBackgroundRefreshEnabled() throws WTException {
        try {
            // Returns false when the property is absent.
            return WTProperties.getServerProperties().getProperty(
                "com.ptc.core.percol.replicationRefreshInBackground", false);
        } catch (IOException ioe) {
            throw new WTException(ioe);
        }
    }

    /**
     * Check whether Out of Context Collection is enabled. By default, it is false.
     *
     * @return true Out of Context Collection is enabled, otherwise false.
     */
    public static boolean isOutOfContextCollectionEnabled() throws WTException {
        try {
            return WTProperties.getServerProperties()
                    .getProperty("com.ptc.windchill.wp.rep.enableOutOfContextCollection", false);
        } catch (IOException ioe) {
            throw new WTException(ioe);
        }
    }

    /**
     * Get the overridden Out of Context Collection options set in the server properties.
     *
     * @return the overridden options, or an empty string if none are set.
     */
    public static String getOutOfContextCollectionOverriddenOptions() throws WTException {
        try {
            // Returns an empty string rather than null when the property is absent, so callers can
            // use the result without a null check.
            return WTProperties.getServerProperties()
                    .getProperty("com.ptc.windchill.wp.rep.outOfContextCollectionOptionOverride", "");
        } catch (IOException ioe) {
            throw new WTException(ioe);
        }
    }

}
