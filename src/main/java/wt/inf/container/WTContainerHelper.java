package wt.inf.container;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import wt.admin.AdminDomainRef;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.org.WTPrincipal;
import wt.org.Profile;
import wt.project.Role;
import wt.query.QueryException;
import wt.query.SearchCondition;
import wt.pds.StatementSpec;
import wt.services.ServiceFactory;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Entry to the container service and the container rules that need no service: paths, ancestors,
 * the exchange and classic containers, the where-clauses that select contained objects, the
 * container roles and the names of the containers' internal groups.
 */
public final class WTContainerHelper {
   public static final WTContainerService service = ServiceFactory.getService(WTContainerService.class);

   public static final String PROFILE_GROUPS = "PROFILE_GROUPS";
   public static final String DISABLED_PROFILE_GROUPS = "DISABLED_PROFILE_GROUPS";
   public static final String ALL_PARTICIPATING_MEMBERS_NAME = "ALL_PARTICIPATING_MEMBERS";
   public static final String THIS_ORG_NAME = "THIS_ORG";
   public static final String UNRESTRICTED_ORG_GROUP_NAME = "UNRESTRICTED_ORGANIZATIONS";
   public static final String CREATORS_NODE_NAME = "Creators";
   public static final String PUBLIC_NODE_NAME = "Public";
   public static final String DEFAULT_CABINET_NAME = "Default";
   public static final String SYSTEM_CABINET_NAME = "System";
   public static final String EXTENDABLE_CONTAINER = "wt.inf.container.EXTENDABLE_CONTAINER";
   public static final int[] ZERO = { 0 };

   private static ObjectIdentifier classicOid;

   private WTContainerHelper() {
   }

   // ------------------------------------------------------------------ container configuration

   /**
    * What the container service needs to know of a container class: its administrator and
    * creators roles and whether its containers are marked for delete rather than removed.
    */
   public static final class ContainerInfo {
      public final Class containerClass;
      public final String adminRole;
      public final String creatorsRole;
      public final boolean markForDeletable;

      ContainerInfo(Class containerClass, String adminRole, String creatorsRole, boolean markForDeletable) {
         this.containerClass = containerClass;
         this.adminRole = adminRole;
         this.creatorsRole = creatorsRole;
         this.markForDeletable = markForDeletable;
      }
   }

   /**
    * The container classes' information, read from wt.inf.container.&lt;class&gt;.adminRole,
    * .creatorsRole and .markForDeletable; without settings a class's roles are
    * "&lt;CLASS&gt;_ADMINISTRATOR" and "&lt;CLASS&gt;_CREATOR" (upper-case simple name).
    */
   public static final class ContainerConfig {
      private final Map<Class, ContainerInfo> infos = Collections.synchronizedMap(new HashMap<Class, ContainerInfo>());

      public ContainerInfo getInfo(Class c) {
         if (c == null) {
            return null;
         }
         ContainerInfo info = infos.get(c);
         if (info == null) {
            String base = "wt.inf.container." + c.getName();
            String simple = c.getSimpleName().toUpperCase();
            java.util.Properties props = settings();
            info = new ContainerInfo(c, props.getProperty(base + ".adminRole", simple + "_ADMINISTRATOR"),
                  props.getProperty(base + ".creatorsRole", simple + "_CREATOR"),
                  Boolean.parseBoolean(props.getProperty(base + ".markForDeletable", "false")));
            infos.put(c, info);
         }
         return info;
      }

      private static java.util.Properties settings() {
         try {
            return wt.util.WTProperties.getLocalProperties();
         } catch (java.io.IOException e) {
            return new java.util.Properties();
         }
      }
   }

   public static final ContainerConfig containerConfig = new ContainerConfig();

   public static Role getAdminRole(Class containerClass) throws WTException {
      return Role.toRole(containerConfig.getInfo(containerClass).adminRole);
   }

   public static Role getCreatorsRole(Class containerClass) throws WTException {
      return Role.toRole(containerConfig.getInfo(containerClass).creatorsRole);
   }

   // ------------------------------------------------------------------ exchange and classic

   public static WTContainerRef getExchangeRef() throws WTException {
      return service.getExchangeRef();
   }

   public static WTContainerRef getClassicRef() throws WTException {
      return service.getClassicRef();
   }

   static void setClassicOid(ObjectIdentifier oid) {
      classicOid = oid;
   }

   public static boolean isExchangeContainer(WTContainer container) {
      return container instanceof ExchangeContainer;
   }

   public static boolean isExchangeRef(WTContainerRef ref) {
      return ref != null && ref.getReferencedClass() != null && ExchangeContainer.class.isAssignableFrom(ref.getReferencedClass());
   }

   public static boolean isClassicContainer(WTContainer container) throws WTException {
      return container != null && isClassicRef(WTContainerRef.newWTContainerRef(container));
   }

   public static boolean isClassicRef(WTContainerRef ref) throws WTException {
      if (ref == null || ref.getKey() == null) {
         return false;
      }
      if (classicOid == null) {
         ExchangeContainer exchange = service.getExchangeContainer();
         WTContainerRef classic = exchange == null ? null : exchange.getClassicReference();
         if (classic == null) {
            return false;
         }
         classicOid = classic.getKey();
      }
      return classicOid.equals(ref.getKey());
   }

   // ------------------------------------------------------------------ paths and ancestors

   public static ContainerIterator getAncestors(WTContainerRef ref) {
      return new ContainerIterator(ref);
   }

   /**
    * The path of the container: "/" for the exchange, else "/Class=Name" per container below it.
    */
   public static String getPath(WTContainerRef ref) throws WTException {
      LinkedList<WTContainer> fromTop = new LinkedList<>();
      for (ContainerIterator it = getAncestors(ref); it.hasNext();) {
         WTContainer c = it.nextContainerRef().getReferencedContainerReadOnly();
         if (!(c instanceof ExchangeContainer)) {
            fromTop.addFirst(c);
         }
      }
      return ContainerPathHelper.format(fromTop);
   }

   public static String getPath(WTContainer container) throws WTException {
      return getPath(WTContainerRef.newWTContainerRef(container));
   }

   public static ContainerPath getContainerPath(WTContainerRef ref) throws WTException {
      return ref == null ? null : new ContainerPath(getPath(ref));
   }

   public static String getDisplayPath(WTContainerRef ref) throws WTException {
      return service.getDisplayPath(ref, SessionHelper.getLocale());
   }

   public static WTContainer getContainer(WTContained contained) {
      return contained.getContainer();
   }

   public static WTContainerRef getContainerRef(WTContained contained) {
      return contained == null ? null : contained.getContainerReference();
   }

   /**
    * The container of a query row that selected the class name and the id of a container.
    */
   public static WTContainerRef getContainerRef(Object[] row) throws WTException {
      if (row[0] instanceof WTContainer) {
         return WTContainerRef.newWTContainerRef((WTContainer) row[0]);
      }
      if (row[0] instanceof WTContainerRef) {
         return (WTContainerRef) row[0];
      }
      String classname = (String) row[0];
      long id = ((Number) row[1]).longValue();
      return WTContainerRef.newWTContainerRef(ObjectIdentifier.newObjectIdentifier(classname, id));
   }

   public static void setContainer(WTContained contained, WTContainerRef containerRef) throws WTException {
      try {
         contained.setContainerReference(containerRef);
      } catch (WTPropertyVetoException e) {
         throw new WTException(e);
      }
   }

   public static void setPrivateAccess(WTContainer container, boolean privateAccess) throws WTPropertyVetoException {
      container.getContainerInfo().setPrivateAccess(privateAccess);
   }

   public static void setPublicParentDomain(WTContainer container, AdminDomainRef domainRef) throws WTPropertyVetoException {
      container.getContainerInfo().setPublicParentDomainRef(domainRef);
   }

   // ------------------------------------------------------------------ queries

   /**
    * Selects the contained objects whose container is the given one.
    */
   public static SearchCondition getWhereContainerIs(WTContainerRef ref) throws QueryException {
      return new SearchCondition(WTContained.class, WTContained.CONTAINER_ID, SearchCondition.EQUAL, ref.getKey().getId());
   }

   public static SearchCondition getWhereContainerIs(WTContainer container) throws WTException {
      return getWhereContainerIs(WTContainerRef.newWTContainerRef(container));
   }

   /**
    * Selects objects of the class whose container is one of the spec's search containers or below
    * them (negate: not in them).
    */
   public static SearchCondition getWhereContainerIn(ContainerSpec spec, Class[] classes, boolean negate) throws WTException {
      return spec.getWhereContainerIn(classes.length == 0 ? WTContained.class : classes[0], negate);
   }

   public static SearchCondition getWhereContainerIn(ContainerSpec spec, Class[] classes) throws WTException {
      return getWhereContainerIn(spec, classes, false);
   }

   public static SearchCondition getWhereContainerIn(ContainerSpec spec, Class c) throws WTException {
      return spec.getWhereContainerIn(c, false);
   }

   public static StatementSpec getStatementForContainersIn(ContainerSpec spec) throws WTException {
      return spec.toQuerySpec();
   }

   // ------------------------------------------------------------------ domains, creators, profiles

   /**
    * The names of the public domains a container class's organisation creates, by the class of
    * object they hold; empty unless set (wt.inf.container.&lt;class&gt;.publicDomain.&lt;class&gt;=name).
    */
   public static Map getDefaultPublicDomainMapping(Class containerClass) throws WTException {
      Map<Class, String> mapping = new HashMap<>();
      String prefix = "wt.inf.container." + containerClass.getName() + ".publicDomain.";
      java.util.Properties props = ContainerConfig.settings();
      for (String key : props.stringPropertyNames()) {
         if (key.startsWith(prefix)) {
            try {
               mapping.put(Class.forName(key.substring(prefix.length())), props.getProperty(key));
            } catch (ClassNotFoundException e) {
               throw new WTException(e);
            }
         }
      }
      return mapping;
   }

   /**
    * A creators map of a new organisation container: one entry per container class that names
    * the organisation container as its parent class (wt.inf.container.creatorClasses), with no
    * creators group yet.
    */
   public static CreatorsMap getDefaultCreatorsMap(OrgContainer org) throws WTException {
      CreatorsMap map = new CreatorsMap(PersistenceHelper.isPersistent(org) ? WTContainerRef.newWTContainerRef(org) : null);
      String classes = ContainerConfig.settings().getProperty("wt.inf.container.creatorClasses", "");
      for (String name : classes.split("[,\\s]+")) {
         if (name.length() == 0) {
            continue;
         }
         try {
            Class c = Class.forName(name);
            map.put(c, CreatorsLink.newCreatorsLink(null, org, c, true));
         } catch (ClassNotFoundException e) {
            // a container class that is not installed has no creators
         }
      }
      return map;
   }

   /**
    * The profile type of a principal: a licence profile or a standard one.
    */
   public static Profile.Type getProfileType(WTPrincipal principal) {
      return principal instanceof wt.org.LicenseProfile ? Profile.Type.LICENSE : Profile.Type.STANDARD;
   }

   // ------------------------------------------------------------------ logging

   public static void log(String name, Object value, StringBuffer sb) {
      sb.append(name).append("=\"").append(value).append('"');
   }

   public static void log(String name, boolean value, StringBuffer sb) {
      sb.append(name).append("=\"").append(value).append('"');
   }

   static List<WTContainer> asList(ContainerIterator it) {
      List<WTContainer> list = new ArrayList<>();
      while (it.hasNext()) {
         list.add(it.nextContainerRef().getReferencedContainerReadOnly());
      }
      return list;
   }
}
