/*
 * Declares the container-service operations for server-side callers: identity checks, creating the
 * exchange, recording the classic container, storing creators maps, the delete queue, organisation
 * lookup, domain naming and localised display paths.
 */
package wt.inf.container;

import java.util.Locale;

import wt.admin.AdminDomainRef;
import wt.org.WTOrganization;
import wt.queue.ScheduleQueue;
import wt.util.WTException;

/**
 * The server-side operations of the container service (not reachable remotely).
 */
public interface WTContainerServiceSvr {
   void checkIdentity(WTContainer container) throws WTException;

   ExchangeContainer createExchange() throws WTException;

   ScheduleQueue getDeleteQueue();

   WTOrganization getOrganization(Object orgLookupParams) throws WTException;

   String getUnusedDomainName(String baseName, AdminDomainRef parentRef) throws WTException;

   boolean isInApplicationGeneratedDomain(WTOrganization organization) throws WTException;

   boolean exists(WTContainer wtc) throws WTException;

   void save(CreatorsMap creatorsMap) throws WTException;

   void setClassic(WTContainer classicContainer) throws WTException;

   /**
    * The locale is passed in explicitly. WTContainerHelper.getDisplayPath passes the session
    * locale to a method with the same signature.
    */
   String getDisplayPath(WTContainerRef containerRef, Locale locale) throws WTException;
}
