/*
 * Defines switches that choose which parts of a plan a handler processes, plus the plan template's
 * name and description. The activity, resource-assignment, assigned-resource, unassigned-resource
 * and deliverable-subject switches can be read and set. The deliverables, team-members, folder,
 * folder-link and template-filter switches can only be read.
 */
package wt.ixb.handlers.netmarkets;

public interface IXWorklist {
    /**
     * Interface fields are implicitly public, static and final, so these key strings are shared
     * constants whether or not static is written.
     */
    static String doPlanActivityStr= "doPlanActivities";
    static String doResourceAssignmentsStr= "doResourceAssignments";
    static String doAssignedResourcesStr= "doAssignedResources";
    static String doUnassignedResourcesStr= "doUnassignedResources";
    static String doDeliverableSubjectStr= "doDeliverableSubjectStr";
	
	boolean isDoPlanActivities();
	void setDoPlanActivities(boolean doPlanActivities);
	
	boolean isDoResourceAssignments();
	void setDoResourceAssignments(boolean doResourceAssignments);
	
	boolean isDoAssignedResources();
	void setDoAssignedResources(boolean doAssignedResources);
	
	boolean isDoUnassignedResources();
	void setDoUnassignedResources(boolean doUnassignedResources);
	
	boolean isDoDeliverableSubject();
	void setDoDeliverableSubject(boolean doDeliverableSubject);

    boolean isDoDeliverables();
    boolean isDoTeamMembers();
    boolean isDoFolderStructure();
    boolean isDoFolderLinks();
    boolean isDoTemplateFilter();

    String getPlanTemplateName();
    void setPlanTemplateName(String planName);

    String getPlanTemplateDescription();
    void setPlanTemplateDescription(String planDescription);

}
