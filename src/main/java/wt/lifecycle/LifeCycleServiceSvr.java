/*
 * Declares server-side life cycle operations as an interface with no code of its own. Most
 * object-level operations come as a validate method next to a do method that takes the same
 * arguments. validateSetState returns the PhaseTemplate type that doSetState accepts, so one
 * result can be passed straight to the other. Convenience forms take a WTObject or a WTList
 * instead of a LifeCycleManaged. Several overloads of setState, whereUsed, saveHistory and
 * updateHistory differ only in argument types. Most members declare both WTException and
 * LifeCycleException.
 */
package wt.lifecycle;

import java.util.Enumeration;
import java.util.Map;

import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTList;
import wt.org.WTUser;
import wt.util.WTException;
import wt.workflow.definer.WfProcessTemplate;
import wt.workflow.definer.WfProcessTemplateMaster;

public interface LifeCycleServiceSvr {

    /**
     * The only member typed on Persistable for both argument and result; callers that need the
     * assigned object use the return value, since the interface leaves open whether the argument
     * itself is modified.
     */
    public Persistable assignToLifeCycle(Persistable paramPersistable)
                throws wt.util.WTException, wt.lifecycle.LifeCycleException;

    /**
     * The only do method with a single argument; promote, demote, deny and drop each also take a
     * LifeCycleSignature.
     */
    public LifeCycleManaged doSubmit(LifeCycleManaged paramLifeCycleManaged)
                throws wt.util.WTException, wt.lifecycle.LifeCycleException;

    public LifeCycleManaged doPromote(LifeCycleManaged paramLifeCycleManaged, LifeCycleSignature paramLifeCycleSignature)
                throws wt.util.WTException, wt.lifecycle.LifeCycleException;

    public LifeCycleManaged doDemote(LifeCycleManaged paramLifeCycleManaged, LifeCycleSignature paramLifeCycleSignature)
                throws wt.util.WTException, wt.lifecycle.LifeCycleException;

    public LifeCycleManaged doDeny(LifeCycleManaged paramLifeCycleManaged, LifeCycleSignature paramLifeCycleSignature)
                throws WTException, LifeCycleException;
                
    public LifeCycleManaged doDrop(LifeCycleManaged paramLifeCycleManaged, LifeCycleSignature paramLifeCycleSignature)
                throws WTException, LifeCycleException;
                
    /**
     * Takes a LifeCycleTemplateReference instead of a signature, matching the parameters of
     * validateReassign below.
     */
    public LifeCycleManaged doReassign(LifeCycleManaged paramLifeCycleManaged, LifeCycleTemplateReference paramLifeCycleTemplateReference)
                throws WTException, LifeCycleException;

    /**
     * Like validateReassign, returns a LifeCycleManaged; the signature-based validate methods
     * return a LifeCycleSignature instead.
     */
    public LifeCycleManaged validateSubmit(LifeCycleManaged paramLifeCycleManaged)
                throws WTException, LifeCycleException;

    public LifeCycleSignature validatePromote(LifeCycleManaged paramLifeCycleManaged, LifeCycleSignature paramLifeCycleSignature)
                throws WTException, LifeCycleException;

    public LifeCycleSignature validateDemote(LifeCycleManaged paramLifeCycleManaged, LifeCycleSignature paramLifeCycleSignature)
                throws WTException, LifeCycleException;

    public LifeCycleSignature validateDeny(LifeCycleManaged paramLifeCycleManaged, LifeCycleSignature paramLifeCycleSignature)
                throws WTException, LifeCycleException;
                
    public LifeCycleSignature validateDrop(LifeCycleManaged paramLifeCycleManaged, LifeCycleSignature paramLifeCycleSignature)
                throws WTException, LifeCycleException;
                
    /**
     * The one validate method with no matching do method in this interface.
     */
    public LifeCycleSignature validateVote(LifeCycleManaged paramLifeCycleManaged, LifeCycleSignature paramLifeCycleSignature)
                throws WTException, LifeCycleException;                

    public LifeCycleManaged validateReassign(LifeCycleManaged paramLifeCycleManaged, LifeCycleTemplateReference paramLifeCycleTemplateReference)
                throws WTException, LifeCycleException;

    /**
     * Three-argument form; the overload further down adds an attributeName string.
     */
    public LifeCycleHistory saveHistory(LifeCycleManaged paramLifeCycleManaged, Phase paramPhase, String paramString)
                throws WTException, LifeCycleException;

    public String getPhaseName(LifeCycleManaged paramLifeCycleManaged)
                throws WTException, LifeCycleException;

    /**
     * Returns a raw Enumeration, so this signature does not fix the element type and callers must
     * cast each element.
     */
    public Enumeration getRunningInstances(String paramString)
                throws WTException, LifeCycleException;

    /**
     * These WTObject forms return void, unlike the do methods that hand back a LifeCycleManaged,
     * so no updated object comes back to the caller.
     */
    public void submit(WTObject paramWTObject)
                throws wt.util.WTException, wt.lifecycle.LifeCycleException;

    public void promote(WTObject paramWTObject)
                throws wt.util.WTException, wt.lifecycle.LifeCycleException;

    public void demote(WTObject paramWTObject)
                throws wt.util.WTException, wt.lifecycle.LifeCycleException;

    public void deny(WTObject paramWTObject)
                throws wt.util.WTException, wt.lifecycle.LifeCycleException;
                
    public void drop(WTObject paramWTObject)
                throws wt.util.WTException, wt.lifecycle.LifeCycleException;
           
    /**
     * setState is overloaded on the target (LifeCycleManaged, WTObject or WTList) and on how the
     * state is given (State, int, Integer or Map); Java picks the overload from the static
     * argument types at compile time.
     */
    public LifeCycleManaged setState(LifeCycleManaged paramLifeCycleManaged, State paramState)
                throws wt.util.WTException, wt.lifecycle.LifeCycleException;

    public LifeCycleManaged setState(LifeCycleManaged paramLifeCycleManaged, int paramInt)
                throws wt.util.WTException, wt.lifecycle.LifeCycleException;

    public PhaseTemplate validateSetState(LifeCycleManaged paramLifeCycleManaged, State paramState)
                throws wt.util.WTException, wt.lifecycle.LifeCycleException;

    public PhaseTemplate validateSetState(LifeCycleManaged paramLifeCycleManaged, int paramInt)
                throws wt.util.WTException, wt.lifecycle.LifeCycleException;

    /**
     * Accepts the PhaseTemplate type that validateSetState returns rather than a State or int.
     */
    public LifeCycleManaged doSetState(LifeCycleManaged paramLifeCycleManaged, PhaseTemplate paramPhaseTemplate)
                throws wt.util.WTException, wt.lifecycle.LifeCycleException;

    /**
     * The four whereUsed overloads take different template types, so a call with a bare null
     * argument is ambiguous and does not compile unless the null is cast to the intended type.
     */
    public QueryResult whereUsed(LifeCycleTemplate atemplate)
			throws WTException, LifeCycleException;

          public QueryResult whereUsed(LifeCycleTemplateMaster alifecycletemplatemaster)
			throws WTException, LifeCycleException;

	/**
	 * With a WTObject target, a null literal as the second argument matches both State and Integer
	 * and is ambiguous; the Integer form is boxed, unlike the int form above.
	 */
	public WTObject setState(WTObject object, State state)
			throws WTException, LifeCycleException;

	public  WTObject setState(WTObject object, Integer integer)
			throws WTException, LifeCycleException;

	public QueryResult whereUsed(WfProcessTemplateMaster wfprocesstemplatemaster)
			throws WTException, LifeCycleException;

    

   
   public QueryResult whereUsed(WfProcessTemplate wfprocesstemplate)
			throws WTException, LifeCycleException;

   public WTList setState(WTList wtlist, State state)
                throws WTException, LifeCycleException;

	/**
	 * Raw Map parameter, so the compiler does not check its key and value types.
	 */
	public WTList setState(WTList wtlist, Map map)
			throws WTException, LifeCycleException;

        /**
         * Declares only LifeCycleException, not WTException; the WTUser overload at the end does
         * the same.
         */
        public void updateHistory(String oldIdentity, String newIdentity) throws LifeCycleException;        
        
    public LifeCycleHistory saveHistory(LifeCycleManaged lcManagedVar, Phase nextPhase, String comment,
            String attributeName) throws WTException, LifeCycleException;       
            
    /*****
    *Starts the workflows of the phases the objects enter.
    *@throws WTException
    ****/
    public void initiatePhaseWorkflow(WTKeyedMap  phasemap,WTKeyedMap wfTemplateMap, WTCollection wfContainer) throws WTException;
    
    /*****
     *Returns a map of each LifeCycleManaged object in the list to its current phase.
     *@param contextList a collection of LifeCycleManaged Objects
     *@return a map of the LifeCycleManaged and its current phase
     *@throws WTException
     ****/
    public WTKeyedMap getCurrentPhases(WTList contextList) throws WTException;
    
    /**
    *Updates the life cycle history after a user has been changed.
    *@param argOldUser the old user
    *@param argNewUser the new user
    **/
    public void updateHistory (WTUser argOldUser, WTUser argNewUser) throws LifeCycleException;
            

}
