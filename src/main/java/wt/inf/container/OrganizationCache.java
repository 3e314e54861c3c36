/*
 * Answers organisation-container questions by querying all stored OrgContainers on each call; no
 * result is kept between calls. getOrgContainer matches on the organisation's object identifier,
 * getInternetDomain derives a domain for one container, and getByInternetDomain compares that
 * derived domain, case-insensitively, against each container in turn. The exchange's domain is
 * read from local properties on every call.
 */
package wt.inf.container;

import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.org.WTOrganization;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * Finds organisation containers by their organisation and by internet domain, and the internet
 * domain of the exchange (wt.inf.container.exchangeDomain, default the server host name). Answers
 * from the stored organisation containers.
 */
final class OrganizationCache {
   /**
    * Holder class: the instance is built when getInstance is first called, and the JVM's class
    * initialisation makes that happen once.
    */
   private static final class Singleton {
      private static final OrganizationCache instance = new OrganizationCache();
   }

   static OrganizationCache getInstance() {
      return Singleton.instance;
   }

   private OrganizationCache() {
   }

   private QueryResult orgContainers() throws WTException {
      return PersistenceServerHelper.manager.query(new QuerySpec(OrgContainer.class));
   }

   WTContainerRef getOrgContainer(WTOrganization org) throws WTException {
      QueryResult qr = orgContainers();
      while (qr.hasMoreElements()) {
         OrgContainer oc = (OrgContainer) qr.nextElement();
         // Containers with no organisation reference are skipped.
         if (oc.getOrganizationReference() != null && PersistenceHelper.getObjectIdentifier(org).equals(oc.getOrganizationReference().getKey())) {
            return WTContainerRef.newWTContainerRef(oc);
         }
      }
      return null;
   }

   String getExchangeDomain() throws WTException {
      try {
         WTProperties props = WTProperties.getLocalProperties();
         // Fallback chain: the exchangeDomain property, else the RMI server host name, else the
         // literal localhost.
         return props.getProperty("wt.inf.container.exchangeDomain", props.getProperty("wt.rmi.server.hostname", "localhost"));
      } catch (java.io.IOException e) {
         throw new WTException(e);
      }
   }

   /**
    * The internet domain of an organisation container (its organisation's, else one made from its
    * name and the exchange's), or the exchange's for the exchange; null for null.
    */
   String getInternetDomain(WTContainerRef orgContainerRef) throws WTException {
      if (orgContainerRef == null) {
         return null;
      }
      // The exchange answers with the exchange domain and is never cast to OrgContainer.
      if (WTContainerHelper.isExchangeRef(orgContainerRef)) {
         return getExchangeDomain();
      }
      OrgContainer oc = (OrgContainer) orgContainerRef.getReferencedContainer();
      WTOrganization org = oc.getOrganization();
      if (org != null && org.getInternetDomain() != null) {
         return org.getInternetDomain();
      }
      // Example: a container named "Blue Sky 2" with exchange domain D gives bluesky2.D;
      // lower-casing comes before the filter, so letters are kept while spaces and any other
      // characters, non-ASCII letters included, are dropped.
      return oc.getName().toLowerCase().replaceAll("[^a-z0-9-]", "") + "." + getExchangeDomain();
   }

   WTContainerRef getByInternetDomain(String internetDomain) throws WTException {
      if (internetDomain == null) {
         return null;
      }
      // The exchange domain takes precedence over any organisation whose derived domain equals it.
      if (internetDomain.equalsIgnoreCase(getExchangeDomain())) {
         return WTContainerHelper.getExchangeRef();
      }
      QueryResult qr = orgContainers();
      while (qr.hasMoreElements()) {
         WTContainerRef ref = WTContainerRef.newWTContainerRef((OrgContainer) qr.nextElement());
         // Each container's domain is derived again here, so a name-derived domain matches as well
         // as a stored one.
         if (internetDomain.equalsIgnoreCase(getInternetDomain(ref))) {
            return ref;
         }
      }
      return null;
   }

   boolean isExchangeOrganization(WTOrganization org) throws WTException {
      // Compares only the organisation's stored domain, never one derived from a container name.
      return org != null && org.getInternetDomain() != null && org.getInternetDomain().equalsIgnoreCase(getExchangeDomain());
   }
}
