/*
 * Listens for vetoable events and keeps the index policy lists held by StandardIndexPolicyManager
 * in step with administrative domains. Events that are not keyed, or whose target is not a domain,
 * are ignored. A deleted domain has its lists deleted at once. A domain change is applied only
 * after the surrounding transaction commits.
 */
package wt.index;

import org.apache.log4j.Logger;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.admin.AdministrativeDomainServerHelper;
import wt.events.KeyedEvent;
import wt.log4j.LogR;
import wt.pom.Transaction;
import wt.pom.TransactionListener;
import wt.services.ServiceEventListenerAdapter;
import wt.util.WTException;

class DomainListener extends ServiceEventListenerAdapter {

	private static final Logger indexLogger = LogR.getLogger(DomainListener.class.getName());

	private StandardIndexPolicyManager indexPolicyManager;
	
		
	public DomainListener(String s, StandardIndexPolicyManager indexPolicyManager) {
		super(s);
		this.indexPolicyManager = indexPolicyManager;
	}
	
	
	public void notifyVetoableEvent(Object notification) throws WTException {
		if(!(notification instanceof KeyedEvent)) {
			return;
		}
		KeyedEvent keyedEvent=(KeyedEvent)notification;
		Object obj=keyedEvent.getEventTarget();
		if(!(obj instanceof AdministrativeDomain)) {
			return;
		}
		final String eventType = keyedEvent.getEventType();
		indexLogger.debug("StandardIndexPolicyManager:=> Indexing DomainListener - IN: " + eventType);
		indexLogger.debug("   event target = " + AdministrativeDomainServerHelper.manager.getLogDomainPath((AdministrativeDomain) obj));

		// Other event types on a domain are only logged.
		if(eventType.equals("POST_DELETE")) {

			AdminDomainRef domainRef = AdminDomainRef.newAdminDomainRef((AdministrativeDomain) obj);
			this.indexPolicyManager.deleteIndexPolicyLists(domainRef);

		} else if (eventType.equals("POST_CHANGE_DOMAIN")) {

			final AdministrativeDomain domain = (AdministrativeDomain)obj;

			// update the policy lists only once the domain change is committed
			Transaction.addTransactionListener(new TransactionListener()
			{
				// This runs after the commit, so an exception can no longer veto the event; it is
				// logged instead of thrown.
				public void notifyCommit()
				{
					try
					{

						indexPolicyManager.updateIndexPolicyLists(AdminDomainRef.newAdminDomainRef(domain));

					}
					catch (WTException e)
					{
						indexLogger.error("notifyVetoableEvent:", e);
					}
				}

				// On rollback the domain change never took effect, so the lists are left as they
				// were.
				public void notifyRollback()
				{ } 
			} ) ;
		}
		
		indexLogger.debug("StandardIndexPolicyManager: <= Indexing DomainListener - OUT");
	}

}
