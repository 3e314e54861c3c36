package wt.lifecycle.utility.reassign;

import java.util.Enumeration;

import wt.access.AccessControlHelper;
import wt.access.AdHocAccessKey;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.lifecycle.LifeCycleManaged;
import wt.lifecycle.utility.UtilityLogger;
import wt.pom.Transaction;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.team.RolePrincipalMap;
import wt.team.Team;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;
import wt.workflow.engine.WfEngineHelper;
import wt.workflow.engine.WfProcess;

/**
 * Removes the Advanced LifeCycle data for one object: the Team's ad hoc access, older iterations'
 * Team links and permissions, role maps, workflow process team references, and then the Team
 * itself. Each step catches its own exceptions and runs in its own transaction, so a failed step
 * rolls back only its own work and the later steps still run.
 */
public class LCReassignCleanup
{

	
	private UtilityLogger logger = null;
	private boolean detailedLogging = false;



/**
 * Constructor 
 * @param logger
 * @param detailedLogging
 */
	public LCReassignCleanup(UtilityLogger logger, boolean detailedLogging)
	{
		this.logger = logger;
		this.detailedLogging = detailedLogging;
	}







/**
 * Responsible for Removal of entries specific to Advanced LifeCycle
 * It removes
 * ACL
 * Team 
 * RolePrincipalMap
 * Updates TeamId and TeamTemplateId for WfEngineProcesses
 * @return number of non-latest iterations that were cleared
*/ 
	protected int doCleanup(LifeCycleManaged master, Iterated objTranRef, Persistable persistable) throws Exception
	{
	  if(detailedLogging) { logger.output("Doing cleanup for object : " + master.toString()); }
	  int clearedCount = 0;
		
		
	  // AdHoc Acl with WNC priviledge is set on Team
	  Team team = (Team)master.getTeamId().getObject();
		// The Team's ACL goes first. The Team is deleted last, after its role maps are deleted and
		// no workflow process refers to it any more.
		removeWTAclForTeam(team);
		
		
		// WTAcl entry is set on each LC Managed Objects for WNC team
		// walk all iterations and clear the non-latest ones.
		if(detailedLogging) { logger.output("Going through all object iterations to remove WtAcl"); }
		// With a null objTranRef no iterations are walked and the method returns 0.
		if(objTranRef != null)
		{
		  QueryResult allIterations = VersionControlHelper.service.allIterationsFrom(objTranRef);
		  while(allIterations.hasMoreElements()) 
		  {
			  Iterated nextIteration = (Iterated)allIterations.nextElement();
			  // The latest iteration keeps its Team and its permissions. Only older iterations are
			  // cleared.
			  if(!nextIteration.isLatestIteration())
			  {
				  boolean cleared = removeWTAclForObjectIteration((LifeCycleManaged)nextIteration);
			  	// An iteration counts only if it had a Team and its transaction committed.
			  	// Iterations already without a Team, or whose update failed, return false.
			  	if(cleared) { clearedCount++; }
			  }
		  }
		}
		
		
		// delete all RoleMap entries of the Team
		deleteRolePrincipalMaps(team);
		
		
		// Set TeamId and TeamTemplateId to NULL for all WfEngineProcesses that are associated to the object
		updateWfProcesses(persistable);
		
		
		// delete the Team Object
		deleteTeam(team);
		
    return clearedCount;
  } //end doCleanup method

	

	
/**
 * removes WTAcl entry from the Team.
  * Only removes the WTAcl ad hoc access of key WNC_TEAM
 * @param team
 * @throws Exception
 */
private boolean removeWTAclForTeam(Team team) throws Exception
{ 
	if(detailedLogging)  { logger.output("Removing WtAcl for team : " + team.toString()); } 
		
	  boolean rtnFlg = true;
		// The transaction is set to null right after a successful commit. A non-null value in
		// finally means commit was not reached, so it is rolled back and false is returned before
		// the success message.
		Transaction trx = new Transaction();
		
	  try
	  {
	    trx.start();
			// Only permissions under the WNC_TEAM key are removed. Other ad hoc access on the Team
			// stays.
			AccessControlHelper.manager.removePermissions(team, AdHocAccessKey.WNC_TEAM); //remove WNC access permission
	    trx.commit();
	    trx = null;
	    
	  }
	  catch (Exception e)
	  {
		  logger.output("ERROR MESSAGE: " + e.getMessage());
		  if(detailedLogging) { logger.output("ERROR: Failed removing of WtAcl for team : " + team.toString());} 
	    if(detailedLogging){e.printStackTrace();}
	    rtnFlg = false;
	  }
	  finally
	  {
	    if(trx != null)
	    {
	      trx.rollback();
	      return rtnFlg;
	    }  
	  }
	  
		if(detailedLogging) { logger.output("Successfully removed WtAcl for team : " + team.toString()); }
	  return rtnFlg;
} //end removeWTAclForTeam method




  
/**
 * For each non-latest iteration of object remove WTAcl entries and null out the Team association
 * Remove ONLY the objects that have Teams set on them.
 * @param master
 * @return true if the Team association was cleared
 * @throws Exception
 */
private boolean removeWTAclForObjectIteration(LifeCycleManaged master) throws Exception
{
	if(detailedLogging)  { logger.output("Going to remove WtAcl for object iteration : " + master);} 
	
  boolean rtnFlg = true;
	Transaction trx = new Transaction();
	
  try
  {
    trx.start();
    // Re-read the iteration so the Team check and the update work on its current stored state.
    master = (LifeCycleManaged)PersistenceHelper.manager.refresh(master);
    
    // When the Team is already null, nothing is changed and false is returned, but the empty
    // transaction still commits.
    if(master.getTeamId() != null)
    {
    	if(detailedLogging) { logger.output("Setting null Team on: " + master.toString()); }
    	// Clearing the Team and removing WNC_LIFECYCLE permissions share one transaction, so
    	// either both persist or neither does.
    	master.setTeamId(null);
    	PersistenceServerHelper.manager.update(master, false);
    	
    	if(detailedLogging) { logger.output("Removing WTAcl entries for non latest iteration for : " + master); }
    	AccessControlHelper.manager.removePermissions(master, AdHocAccessKey.WNC_LIFECYCLE); //remove WNC permission priviledge WNC
    }
    else
    {
    	if(detailedLogging) { logger.output("Team is already set to null for: " + master); }
    	rtnFlg = false;
    }
    trx.commit();
    trx = null;
  }
  catch (Exception e)
  {
	  logger.output("ERROR MESSAGE: " + e.getMessage());
	  if(detailedLogging) { logger.output("ERROR: Error while removing WTAcl entries for non latest iteration for : " + master);}
    if(detailedLogging) { e.printStackTrace();}
    rtnFlg = false;
    e.printStackTrace();
  }
  finally
  {
    if(trx != null)
    {
      trx.rollback();
      return rtnFlg;
    }  
  }
	if(detailedLogging) { logger.output("Successfully removed WTAcl entries for non latest iteration for : " + master); }	    
	return rtnFlg;
}//end removeWTAclForObjectIteration method    
  


  
/**
 * Delete all RolePrincipalMap entries associated to the team object
 * @param team
 * @throws Exception
 */
private boolean deleteRolePrincipalMaps(Team team) throws Exception
{
	if(detailedLogging) { logger.output("Going to delete RolePrincipalMap associated with team : " +team); }
	
    boolean rtnFlg = true;
		Transaction trx = new Transaction();
		
	  try
	  {
	    trx.start();
	    QuerySpec rpmqs = new QuerySpec(RolePrincipalMap.class);
	    // Selects every role map whose second role-holder reference is this Team's object id.
	    SearchCondition sc = new SearchCondition(RolePrincipalMap.class, "theWTRoleHolder2Reference.key.id", "=", team.getPersistInfo().getObjectIdentifier().getId());
	    rpmqs.appendWhere(sc);
			QueryResult qRes = PersistenceHelper.manager.find(rpmqs);
			
			if(detailedLogging) { logger.output("Removing RolePrincipalMap entries, size: " + qRes.size()); }
			WTSet rpmSet = new WTHashSet();
			rpmSet.addAll(qRes);
			PersistenceHelper.manager.delete(rpmSet);
			trx.commit();
	    trx = null;
	  }
	  catch (Exception e)
	  {
		  logger.output("ERROR MESSAGE: " + e.getMessage());
		  if(detailedLogging) { logger.output("ERROR: Error while deleting RolePrincipalMap associated with team : " +team); }
	    if(detailedLogging){ e.printStackTrace();}
	    rtnFlg = false;
	    e.printStackTrace();
	  }
	  finally
	  {
	    if(trx != null)
	    {
	      trx.rollback();
	    }  
	  }
	  
		if(detailedLogging && rtnFlg) { logger.output("Successfully deleted RolePrincipalMap associated with team : " +team); }
	  return rtnFlg;
}//end deleteRolePrincipalMaps method



  
/**
 * Find all WfProcesses associated to the given object
 * Then Set TeamId and TeamTemplateId to null.
  * @param persistable
 * @throws Exception
 */
private boolean updateWfProcesses(Persistable persistable) throws Exception
{
	if(detailedLogging) { logger.output("Update WF Processes associated to : " + persistable); }

    boolean rtnFlg = true;
		Transaction trx = new Transaction();

	  try
	  {
	    trx.start();
	    // All associated processes are updated in one transaction. One failing update rolls back
	    // the changes to all of them.
	    Enumeration enumeration = WfEngineHelper.service.getAssociatedProcesses(persistable, null, null);
	    WfProcess process = null;
	    while (enumeration.hasMoreElements())
	    {
	        process = (WfProcess)enumeration.nextElement();
  			if(detailedLogging) { logger.output("Updating teamid and teamTemplateId to NULL for process : " +process); }
		    // Both the team and the team template references are nulled, so no process still
		    // points at the Team deleted afterwards.
		    process.setTeamId(null);
		    process.setTeamTemplateId(null);
  			PersistenceServerHelper.manager.update(process, false);
	    }
		  
	    trx.commit();
	    trx = null;
	  }
	  catch (Exception e)
	  {
		  logger.output("ERROR MESSAGE: " + e.getMessage());
		  if(detailedLogging) { logger.output("ERROR: Issue while updating WF Processes associated to : " + persistable);  }
	    if(detailedLogging){ e.printStackTrace();}
	    rtnFlg = false;
	    e.printStackTrace();
	  }
	  finally
	  {
	    if(trx != null)
	    {
	      trx.rollback();
	    }  
	  }
	  
		if(detailedLogging && rtnFlg) { logger.output("Successfully updated WF Processes associated to : " + persistable); } 
	  return rtnFlg;
}//end updateWfProcesses method


  
 /**
  * remove the team object from database
  * @param team
  * @throws Exception
  */
	private boolean deleteTeam(Team team) throws Exception
	{
		if(detailedLogging) { logger.output("Removing Team : " + team.getName()); }

    boolean rtnFlg = true;
		Transaction trx = new Transaction();
		
	  try
	  {
	    trx.start();
	    // Runs after the role maps are deleted and the process references are cleared.
	    PersistenceServerHelper.manager.remove(team);
	    trx.commit();
	    trx = null;
	  }
	  catch (Exception e)
	  {
		  logger.output("ERROR MESSAGE: " + e.getMessage());
		  if(detailedLogging) { logger.output("ERROR: Issue while removing Team : " +team.getName());}
	    if(detailedLogging){ e.printStackTrace();}
	    rtnFlg = false;
	    e.printStackTrace();
	  }
	  finally
	  {
	    if(trx != null)
	    {
	      trx.rollback();
	    }  
	  }
	  
		if(detailedLogging && rtnFlg) { logger.output("Successfully removed Team : " + team.getName()); }
	  return rtnFlg;
	}

	

	
}//end class
