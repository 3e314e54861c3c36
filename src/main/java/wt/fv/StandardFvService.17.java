package wt.fv;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import org.apache.log4j.Logger;
import wt.clients.filevault.AutoVaultCleanupMaster;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fv.master.AutoVaultCleanupUtility;
import wt.fv.master.MasterHelper;
import wt.fv.master.ReplicaVault;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.org.WTUser;
import wt.pom.Transaction;
import wt.queue.QueueHelper;
import wt.queue.ScheduleQueue;
import wt.queue.ScheduleQueueEntry;
import wt.queue.StandardQueueService;
import wt.scheduler.SchedStatusInfo;
import wt.scheduler.ScheduleHistory;
import wt.scheduler.ScheduleItem;
import wt.scheduler.SchedulingHelper;
import wt.scheduler.StandardSchedulingService;
import wt.services.ManagerServiceFactory;
import wt.services.StandardManager;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;

/**
 * This is a service object that provides Filevault-related functionality.
 */
public class StandardFvService extends StandardManager implements FvService,
                                                                  FvServiceSvr,
                                                                  Serializable {	

	private static final Logger logger;
	
	/**
	 * Only vaults flagged for auto cleanup are recorded in the id-to-name map and sized. Any
	 * failure is wrapped in a WTException.
	 */
	private void populateVaultSizeMapForSite(Site fromSite, AutoVaultCleanupMaster avcm) throws WTException {
		try {
			ReplicaVault vlt;
			for (Enumeration e = MasterHelper.service.getRemoteVaults(fromSite).elements(); e.hasMoreElements(); ) {
				vlt = (ReplicaVault) e.nextElement();
				if (!vlt.isIncludeForAutoCleanup()) continue;
				long vaultId = PersistenceHelper.getObjectIdentifier(vlt).getId();
				avcm.getVaultIdToNameMap().put(vaultId, vlt.getName());
				AutoVaultCleanupUtility.getVaultSizePerVault(avcm, vaultId);
			}
		}
		catch (Exception e) {
			throw new WTException(e);
		}
	}
	
  private void setLastAutoVaultCleanupRunStatus(AutoVaultCleanupCriteria rule, AutoVaultCleanupMaster avcm) throws WTException{
  	try{
  		//get timestamp representing execution date, and break down start run date into individual parts to build message pattern
  		Timestamp startExecDate = rule.getExecutionStartTime();
  		AutoVaultCleanupDateHelper dateHelper = new AutoVaultCleanupDateHelper(startExecDate, 
  																																		avcm.getClientLocale(), 
  																																		TimeZone.getTimeZone(avcm.getClientTimeZoneId()));
  		String[] startDate = dateHelper.getDateAsArray();
  		// Element 3 of the date array is not passed to the message.
  		Object[] execArgs = new Object[]{startDate[0], startDate[1], startDate[2], startDate[4]};
  		
  		//logfile name contains site name and execution start datetime 
  		String logFileName = AutoVaultCleanupDateHelper.buildLogFileNameFromTimestamp(startExecDate, avcm.getSiteName());
  		
  		if(isAutoVaultCleanupInProgress(rule)){
				//service is running
  			avcm.setLastRunStatus(WTMessage.getLocalizedMessage("wt.fv.fvResource", "513", new Object[] {}, avcm.getClientLocale()));
  			avcm.setLastRunExecInfo(WTMessage.getLocalizedMessage("wt.fv.fvResource", "504", execArgs, avcm.getClientLocale()));
  			avcm.setLogFilePath(logFileName);
  		}
  		else{
  			//either the service has finished running, or it is scheduled to run again.
  			ScheduleItem item = rule.getScheduleItem(); 
				// With no schedule item, the status fields of avcm are left untouched.
				if(item != null){
					//criteria has an associated schedule item
					SchedStatusInfo statusInfo = getCurrentRunStatus(item);
					// Only READY or RESCHEDULE leads to the next execution time being consulted.
					// Any other code, or no history at all, is reported as completed or failed.
					if(statusInfo != null && (statusInfo.getCode().equals("READY") || statusInfo.getCode().equals("RESCHEDULE"))){
							Timestamp nextExec = item.getNextTime();
							Timestamp now = new Timestamp(System.currentTimeMillis());
							if(nextExec.before(now)){
								//the next execution time has already passed, so report the run as scheduled
								dateHelper = new AutoVaultCleanupDateHelper(nextExec, avcm.getClientLocale(), TimeZone.getTimeZone(avcm.getClientTimeZoneId()));
  							String[] nextRun = dateHelper.getDateAsArray();
  							Object[] nextRunDate = new Object[]{nextRun[0], nextRun[1], nextRun[2], nextRun[4]};
  							avcm.setLastRunStatus((new WTMessage("wt.fv.fvResource", "512", new Object[] {})).getLocalizedMessage(avcm.getClientLocale()));
  							String execInfoKey = "";
  							if(rule.isImmediate())
  								execInfoKey = "504";
  							else
  								execInfoKey = "505";
  							avcm.setLastRunExecInfo(WTMessage.getLocalizedMessage("wt.fv.fvResource", execInfoKey, nextRunDate, avcm.getClientLocale()));
							}
							else{
								//either service complete/failed
								setAVCStatusCompletedOrFailed(logFileName, avcm, rule, execArgs);
							}
					}
					else{
						//either service complete/failed
						setAVCStatusCompletedOrFailed(logFileName, avcm, rule, execArgs);
					}
				}
  		}
  	}
  	catch(Exception e){
  		// A WTException is rethrown as is, so it is not wrapped twice.
  		if(e instanceof WTException)
  			throw (WTException) e;
  		else
  			throw new WTException(e);
  	}
  }
  
  private void setAVCStatusCompletedOrFailed(String logFileName, AutoVaultCleanupMaster avcm, AutoVaultCleanupCriteria rule, Object[] execArgs) throws Exception{
  	if(rule.getLastRunStatus()!=null){
  		//to avoid NPE incase the rule was interrupted in between. 
  		//i.e., database crashes, running task in db session crashes, etc.
			avcm.setLogFilePath(logFileName);
			avcm.setLastRunExecInfo(WTMessage.getLocalizedMessage("wt.fv.fvResource", "504", execArgs, avcm.getClientLocale()));
			String key = "";
			// A message key is chosen only for COMPLETED or FAILED.
			if(rule.getLastRunStatus().getCode().equals("COMPLETED"))
				key = "506";
			else if(rule.getLastRunStatus().getCode().equals("FAILED"))
				key = "507";
			avcm.setLastRunStatus(WTMessage.getLocalizedMessage("wt.fv.fvResource", key, new Object[] {}, avcm.getClientLocale()));
  	}
  	else{
  		// Both fields are blanked. The log file path keeps whatever value it had.
  		avcm.setLastRunExecInfo("");
  		avcm.setLastRunStatus("");
  	}
  }
  
  /**
   * Only the last element of the enumeration is kept. Returns null when the item has no history.
   */
  private SchedStatusInfo getCurrentRunStatus(ScheduleItem item) throws Exception{	
		//get list of histories that this schedule item was involved in
		Enumeration enumSchedHistory = SchedulingHelper.service.getItemHistories(item);
		//get the most recent execution details
		SchedStatusInfo statusInfo = null;
		ScheduleHistory re = null;
		while(enumSchedHistory.hasMoreElements()){
			re = (ScheduleHistory) enumSchedHistory.nextElement();
		}
		if(re == null)
			return null;
		statusInfo = re.getInstanceStatus();	
		return statusInfo;
	}

  private boolean isAutoVaultCleanupScheduledRunExecuting(AutoVaultCleanupMaster avcm) throws Exception{
  	AutoVaultCleanupCriteria criteria = getAutoCleanupCriteriaFromSiteName(avcm.getSiteName(), false);
  	return isAutoVaultCleanupInProgress(criteria);
  }
  
  /**
   * True when the rule's own last run status is EXECUTING, or when the newest schedule history of
   * its item is EXECUTING. A null criteria or a null last run status gives false without
   * consulting the schedule item.
   */
  private boolean isAutoVaultCleanupInProgress(AutoVaultCleanupCriteria criteria) throws Exception{
  	if(criteria != null){
  		if(criteria.getLastRunStatus()==null)
  			return false; //criteria without any associated schedule item would have null last run status.
  		if(criteria.getLastRunStatus().getCode().equals("EXECUTING"))
  			return true;
  		else{
  			//the last run status may not have the correct status, so check on the schedule item to see if it is running
  			ScheduleItem item = criteria.getScheduleItem();
  			if(item != null){
  				SchedStatusInfo statusInfo = getCurrentRunStatus(item);
  				if(statusInfo!= null){
  					if(statusInfo.getCode().equals("EXECUTING"))
  						return true;
  				}
  			}
  		}
  	}
  	return false;
  }

	/**
	 * @see wt.fv.FvService#runAutoVaultCleanupImmediately(AutoVaultCleanupMaster)
	 * @param avcm - class that transfers info from client to server
	 * @throws WTException
	 */
	@Override
	public void runAutoVaultCleanupImmediately(AutoVaultCleanupMaster avcm) throws WTException{
		Transaction trans = new Transaction();
		try{
			//immediate runs do not have the use of schedule information. avcm will have only rule info, immediate execution information
			//throw an error if there is already an execution using this service
			if(isAutoVaultCleanupScheduledRunExecuting(avcm)){
				WTMessage wtm = new WTMessage("wt.fv.fvResource", "509", new Object[]{"\""+avcm.getSiteName()+"\""});
				throw new WTException(wtm.getLocalizedMessage(avcm.getClientLocale()));
			}
			
			createAutoVaultCleanupQueue();
			//check for schedule item
			AutoVaultCleanupCriteria ruleExisting = getAutoCleanupCriteriaFromSiteName(avcm.getSiteName(), true);
			AutoVaultCleanupCriteria newRule = null;
			boolean newItem = false;
			ScheduleItem item = null;
			// A newly created rule is marked immediate. An existing rule keeps its immediate flag.
			if(ruleExisting == null){
				//doesnt have associated rule and schedule item
				newRule = AutoVaultCleanupCriteria.newAutoVaultCleanupCriteria();
				newRule.setImmediate(true);
				item = ScheduleItem.newScheduleItem();
				newItem = true;
			}
			else{
				newRule = ruleExisting;	//this is the previous rule existing on the system
				item = newRule.getScheduleItem();
				//check if the queue entry is still active while this operation is being performed
				if(SchedulingHelper.service.isQueueEntryActive(item)){
					abortAVCEditIfQueueExecuting(avcm.getClientLocale());	//throws an exception, so that user is notified his edit operation wasnt allowed to complete.
				}
			}
			
			if(avcm.isAgeBasedRule()){
				newRule.setAgeBasedNumDays(new Long(avcm.getAgeBasedValue()));
			}
			else{
				newRule.setAgeBasedNumDays(null);
			}
			// For an immediate run the percentage value is always cleared, so a size-based rule
			// keeps only its absolute value.
			if(avcm.isSizeBasedRule()){
				newRule.setSizeBasedAbsoluteValue(avcm.getSizeBasedAbsoluteValue());
				newRule.setIsSizeAbsValueInMB(avcm.isSizeBasedAbsValInMB());
				newRule.setSizeBasedPercentageValue(null);
			}
			else{
				newRule.setSizeBasedPercentageValue(null);
				newRule.setSizeBasedAbsoluteValue(null);
				newRule.setIsSizeAbsValueInMB(null);
			}
			
			setScheduleItemAdminInfoForAutoVaultCleanup(item, avcm);
			// Allows exactly one more run from the current count: a count of 4 gives toBeRun 5.
			item.setToBeRun(item.getCurrentRunCount()+1);	//run once from this point on
			item.setStartDate(new Timestamp(System.currentTimeMillis()));	//start now
			item.setNextTime(null);

			item.setImmediateMode(true);	//specify that schedule item is to be executed immediately
			// The transaction starts only after the in-progress check, queue creation and rule
			// lookup, so those steps are not rolled back on failure.
			trans.start();
			
			// Only a newly created item gets the site reference, is registered with immediate-mode
			// method arguments and starts with READY status. An existing item keeps its
			// registration and is only modified.
			if(newItem){
				logger.debug("Adding unique schedule item:"+item);
				Site fromSite = InterSvrComHelper.service.getSiteByName((WTUser) SessionHelper.getPrincipal(), avcm.getSiteName());
				newRule.setAutoVaultCleanableRef(ObjectReference.newObjectReference(fromSite));
				item = StandardSchedulingService.addItemUnique(item, 
																											 createScheduledMethodArgs(fromSite, true), 
																											 null);
				newRule.setLastRunStatus(SchedStatusInfo.newSchedStatusInfo("READY"));
			}
			else{
				logger.debug("Modifying the schedule item, new schedule item is:"+item);
				item = SchedulingHelper.service.modifyItem(item);
			}
			try{
				newRule.setScheduleItem(item);//for cancelling
			}
			catch(WTPropertyVetoException e){
				throw new WTException(e);
			}
			PersistenceHelper.manager.save(newRule);
			trans.commit();
			// Clearing the reference stops the finally block from rolling back a committed
			// transaction.
			trans = null;
		}
		catch(Exception e){
			if(e instanceof WTException)
				throw (WTException) e;
			else
				throw new WTException(e);
		}
		finally{
			if(trans!=null)
				trans.rollback();
		}
	}
	
	/**
	 * Getting, creating and then getting again makes this safe to call on every operation: if
	 * creation fails because another caller created the queue first, the re-read finds it and the
	 * failure is swallowed; the exception is rethrown only when the queue is still absent.
	 */
	private void createAutoVaultCleanupQueue() throws WTException{
		ScheduleQueue queue = (ScheduleQueue)QueueHelper.manager.getQueue("AutomaticVaultCleaner",
		ScheduleQueue.class);
		if(queue == null){
			try{
				logger.debug("AutomaticVaultCleaner queue found null, creating...");
				StandardQueueService s = (StandardQueueService)ManagerServiceFactory.getDefault().getManager(StandardQueueService.class);
				s.createScheduleQueue("AutomaticVaultCleaner", true);
				logger.trace("Scheduled queue created");
			}
			catch(WTException wte){
				logger.trace("Scheduled queue creation failed; check to see if something else created the queue");
				queue = (ScheduleQueue)QueueHelper.manager.getQueue("AutomaticVaultCleaner",
				ScheduleQueue.class);
				if(queue == null){
					throw wte;
				}
				logger.trace("Scheduled queue found -- something else created it for us");
			}
		}
	}
	  
	/**
	 * @see wt.fv.FvService#createAutoCleanupRuleAndSchedule(AutoVaultCleanupMaster)
	 */
	@Override
	public void createAutoCleanupRuleAndSchedule(AutoVaultCleanupMaster avcm)
			throws WTException {
		logger.trace("StandardFvService:createAutoCleanupRuleAndSchedule::begin");
		Transaction trans = new Transaction();
		try{
			// Unlike the immediate run, the transaction here starts before queue creation.
			trans.start();
			createAutoVaultCleanupQueue();
			//create new rule and schedule info and set values from avcm object
			AutoVaultCleanupCriteria rule = null;
			ScheduleItem item = null;
			logger.debug("StandardFvService:createAutoCleanupRuleAndSchedule::New rule and schedule");
			rule = AutoVaultCleanupCriteria.newAutoVaultCleanupCriteria();
			rule.setImmediate(false);
			Site fromSite = InterSvrComHelper.service.getSiteByName((WTUser) SessionHelper.getPrincipal(), avcm.getSiteName());
			if(avcm.isAgeBasedRule()){
				logger.debug("Age based rule:value = "+avcm.getAgeBasedValue());
				rule.setAgeBasedNumDays(avcm.getAgeBasedValue());
			}
			
			if(avcm.isSizeBasedRule()){
				logger.debug("Size based rule");
				// An absolute value of -1 or lower selects the percentage form. Zero counts as an
				// absolute value.
				if(avcm.getSizeBasedAbsoluteValue()>-1){
					logger.debug("Size based Abs value="+avcm.getSizeBasedAbsoluteValue()+". isInMB?"+avcm.isSizeBasedAbsValInMB());
					rule.setSizeBasedAbsoluteValue(avcm.getSizeBasedAbsoluteValue());
					rule.setIsSizeAbsValueInMB(avcm.isSizeBasedAbsValInMB());
				}
				else{
					logger.debug("Size based Perc value="+avcm.getSizeBasedPercentValue());
					rule.setSizeBasedPercentageValue(avcm.getSizeBasedPercentValue());
				}
			}
			try{
				rule.setAutoVaultCleanableRef(ObjectReference.newObjectReference(fromSite));
			}
			catch(WTPropertyVetoException wtp){
				throw new WTException(wtp);
			}
			rule.setLatestStartDate(avcm.getScheduleStartDate());
			// Without a schedule the rule is saved with no schedule item and a null last run
			// status, so isAutoVaultCleanupInProgress reports it as not running.
			if(!avcm.isScheduleEnabled()){
				logger.debug("No schedule info present, so no need of creating a schedule item, only rule is being created");
			}
			else{
				logger.debug("Creating new schedule item");
				item = ScheduleItem.newScheduleItem();
				setScheduleItemAdminInfoForAutoVaultCleanup(item, avcm);
				if(avcm.isScheduleEnabled()){
					item.setStartDate(avcm.getScheduleStartDate());
					try{
						item.setMeasurementUnit(3);
					}
					catch(WTPropertyVetoException wtp){
						throw new WTException(wtp);
					}
					// A periodicity of 0 gives a single run. Any other value sets toBeRun to -1,
					// which repeats the run with that periodicity.
					if(avcm.getSchedulePeriodicityInDays() == 0){
						//the schedule will run only once
						item.setPeriodicity(0);
						item.setToBeRun(1);
					}
					else{
						item.setPeriodicity(avcm.getSchedulePeriodicityInDays());
						item.setToBeRun(-1);
					}
				}
				logger.debug("Schedule item will now be added (add Unique sched item), sched item is:"+item);
				item = StandardSchedulingService.addItemUnique(item, 
																												createScheduledMethodArgs(fromSite, false), 
																												null);
																												
				try{
					rule.setScheduleItem(item);	//we need a ref at the time of cancelling the schedule
					rule.setLastRunStatus(SchedStatusInfo.newSchedStatusInfo("READY"));
				}
				catch(WTPropertyVetoException wtp){
					throw new WTException(wtp);
				}
			}
			
			PersistenceHelper.manager.save(rule);
			trans.commit();
			trans = null;
		}
		catch(Throwable e){
			e.printStackTrace(System.err);
			//dont wrap WTExceptions in another WTException.
			if(e instanceof WTException)
				throw (WTException) e;
			else
				throw new WTException(e);
		}
		finally {
			if (trans != null) {
				trans.rollback();
			}
		}
	}
	/**
	 * @see wt.fv.FvService#editAutoCleanupRuleAndSchedule(AutoVaultCleanupMaster)
	 */
	@Override
	public void editAutoCleanupRuleAndSchedule(AutoVaultCleanupMaster avcm)
			throws WTException {
		logger.trace("StandardFvService:editAutoCleanupRuleAndSchedule::begin");
		Transaction trans = new Transaction();
		// The transaction is started outside the try, so a failure in start() skips the rollback
		// in finally.
		trans.start();
		try{
			createAutoVaultCleanupQueue();
			//load the existing rule and schedule info and set values from avcm object
			AutoVaultCleanupCriteria rule = null;
			ScheduleItem item = null;
			logger.debug("Editing existing schedule");
			rule = getAutoCleanupCriteriaFromSiteName(avcm.getSiteName(), false);
			//refresh to make sure any changes made to the rule in the database are in our object
			PersistenceHelper.manager.refresh(rule);
			logger.debug("Existing criteria is:"+rule);
			if(avcm.isSizeBasedRule()){
				if(avcm.getSizeBasedAbsoluteValue() > -1){	
					//if abs value specified, specify not percent
					logger.debug("Size based abs val="+avcm.getSizeBasedAbsoluteValue());
					logger.debug("Size based abs is in MB?"+avcm.isSizeBasedAbsValInMB());
					rule.setSizeBasedAbsoluteValue(avcm.getSizeBasedAbsoluteValue());
					rule.setIsSizeAbsValueInMB(avcm.isSizeBasedAbsValInMB());
					rule.setSizeBasedPercentageValue(null);
				}
				else{
					logger.debug("Size based perc val="+avcm.getSizeBasedPercentValue());
					rule.setSizeBasedPercentageValue(avcm.getSizeBasedPercentValue());
					rule.setSizeBasedAbsoluteValue(null);
					rule.setIsSizeAbsValueInMB(null);
				}
			}
			else{
				rule.setSizeBasedAbsoluteValue(null);
				rule.setIsSizeAbsValueInMB(null);
				rule.setSizeBasedPercentageValue(null);
			}
			
			if(avcm.isAgeBasedRule()){
				logger.debug("Age based val="+avcm.getAgeBasedValue());
				rule.setAgeBasedNumDays(avcm.getAgeBasedValue());
			}
			else
				rule.setAgeBasedNumDays(null);	//this is done so the earlier value of the age based rate is nullified
			rule.setLatestStartDate(avcm.getScheduleStartDate());
			
			item = rule.getScheduleItem();
			boolean newItem = false;
			
			// Four cases follow. With no item and schedule enabled, a new item is created. With no
			// item and schedule disabled, item stays null and the rule is saved without one. With
			// an item and schedule disabled, the item is modified and then cancelled. With an item
			// and schedule enabled, it is only modified.
			if(item == null){
				if(avcm.isScheduleEnabled()){	//there is no schedule item for the criteria yet, but a schedule is being added
					logger.debug("Creating new schedule item for the criteria");
					item = ScheduleItem.newScheduleItem();
					rule.setLastRunStatus(SchedStatusInfo.newSchedStatusInfo("READY"));
					newItem = true;
				}
			}
			else{
				if(!avcm.isScheduleEnabled()){
					//cancel future scheduled runs
					item.setStartDate(new Timestamp(System.currentTimeMillis()));
					newItem = false;
				}
			}
			if(item != null){
				setScheduleItemAdminInfoForAutoVaultCleanup(item, avcm);
				if(avcm.isScheduleEnabled()){
					item.setStartDate(avcm.getScheduleStartDate());
					// A one-off schedule counts from the runs already made: with a current run
					// count of 3, toBeRun becomes 4, or 5 when an immediate run is requested as
					// well. A negative periodicity leaves toBeRun unchanged.
					if(avcm.getSchedulePeriodicityInDays() == 0){
						//run twice when an immediate run is requested as well, otherwise run once
						if(!avcm.isRunImmediately()){
							logger.debug("Setting schedule item to run once");
							item.setToBeRun(item.getCurrentRunCount()+1);
						}
						else{
							logger.debug("Setting schedule item to run twice");
							item.setToBeRun(item.getCurrentRunCount()+2);
						}
					}
					else if(avcm.getSchedulePeriodicityInDays() > 0){
						logger.debug("Setting schedule item to run infinite times with a periodicity");
						item.setToBeRun(-1);
					}
				}
				try{
					item.setMeasurementUnit(3);
				}
				catch(WTPropertyVetoException wtp){
					throw new WTException(wtp);
				}
				// The periodicity is copied even when the schedule is disabled.
				item.setPeriodicity(avcm.getSchedulePeriodicityInDays());
				item.setNextTime(null);	//so that at the first run the timestamp for the next execution will be set
				if(newItem){
					logger.debug("Adding unique schedule item:"+item);
					item = StandardSchedulingService.addItemUnique(item, 
																												 createScheduledMethodArgs((Site)rule.getAutoVaultCleanableReference(), false), 
																												 null);
				}
				else{
					logger.debug("Modifying the schedule item, new schedule item is:"+item);
					// This check comes after the rule fields have been changed in memory. The
					// exception it throws rolls back the transaction, so none of those edits is
					// saved.
					abortAVCEditIfQueueExecuting(avcm.getClientLocale());	//throws an exception, so that user is notified his rule wasnt edited
					
					item = SchedulingHelper.service.modifyItem(item);
					if(!avcm.isScheduleEnabled()){
						//cancel the schedule item only once it has been modified, so that our item is the up to date one
						logger.debug("Removing schedule item for criteria");
						// Cancelling the item that modifyItem returned cancels the latest version
						// of the item.
						SchedulingHelper.service.cancelItem(item);
					}
				}
			}
			
			try{
				// item is null when no schedule exists and none is enabled, so the rule is saved
				// without one.
				rule.setScheduleItem(item);//for cancelling
			}
			catch(WTPropertyVetoException wtp){
				throw new WTException(wtp);
			}
			PersistenceHelper.manager.save(rule);
			trans.commit();
			trans = null;
		}
		catch(Throwable e){
			e.printStackTrace(System.err);
			//dont wrap WTExceptions in another WTException.
			if(e instanceof WTException)
				throw (WTException) e;
			else
				throw new WTException(e);
		}
		finally {
			if (trans != null) {
				trans.rollback();
			}
		}

	}
	
	/**
	 * Any entry in the AutomaticVaultCleaner queue that is EXECUTING blocks the change, whichever
	 * site it belongs to. The method returns normally when no entry is executing.
	 */
	private void abortAVCEditIfQueueExecuting(Locale clientLocale) throws WTException{
		ScheduleQueue queue = (ScheduleQueue)QueueHelper.manager.getQueue("AutomaticVaultCleaner", ScheduleQueue.class);
		Enumeration enumQueueEntries = QueueHelper.manager.queueEntries(queue);
		ScheduleQueueEntry entry = null;
		while(enumQueueEntries.hasMoreElements()){
			entry = (ScheduleQueueEntry) enumQueueEntries.nextElement();
			if(entry.getStatusInfo().getCode().equals("EXECUTING")){
				//we are not allowing modifications. So throw exception
				WTMessage wtm = new WTMessage("wt.fv.fvResource", "508", new Object[]{});
				throw new WTException(wtm.getLocalizedMessage(clientLocale));
			}
		}
	}


}
