/*
 * Reads and changes the per-container filtering of templates. getFilteredTemplates joins a
 * container's WTContainerFilter rows to their ContainerFilterLink rows. For each pair it resolves
 * the linked object's name with getTemplateName, which picks a query shape from the filter type
 * string. setFilteringForTemplate goes the other way: it finds objects of a given type by name
 * inside a container and sets or clears their filtered flag through WTContainerHelper. Document
 * and EPM document queries are joined to their masters, while the other accepted types are queried
 * directly.
 */
package wt.inf.template;

import java.util.Enumeration;

import wt.change2.WTChangeOrder2;
import wt.doc.WTDocument;
import wt.doc.WTDocumentMaster;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.inf.container.ContainerFilterLink;
import wt.inf.container.LookupSpec;
import wt.inf.container.WTContainedFilterable;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerFilter;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.lifecycle.LifeCycleTemplateMaster;
import wt.query.ClassAttribute;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.team.TeamTemplate;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.workflow.definer.WfProcessTemplateMaster;
import wt.workflow.templates.TaskFormTemplateMaster;

public class TemplateFilterHelper
{
    /**
     * Returns one TemplateFilterInfo per matching filter-and-link pair, in query order. A
     * container with no filters yields an empty array.
     */
    public static TemplateFilterInfo[] getFilteredTemplates( WTContainer container )
        throws WTException
    {
        /* get the container ID for the specified container */
        long containerId = PersistenceHelper.getObjectIdentifier(container).getId();
        
        /* issue query to retrieve list of filter enables/disabled for specified container */
        QuerySpec query = new QuerySpec();
        
        // Both classes are selected, so each result row holds the filter at position 0 and the
        // link at position 1, in the order the classes are appended. The loop below relies on that
        // order.
        int z1 = query.appendClassList(WTContainerFilter.class, true);
        query.appendWhere(new SearchCondition(WTContainerFilter.class, "containerReference.key.id", "=", containerId),
                          new int[] { z1 });
        query.appendAnd();
        
        int z2 = query.appendClassList(ContainerFilterLink.class, true);
        // The link's role A is the filter, so a filter with no links adds no rows, and a filter
        // with several links adds one row per link.
        ClassAttribute ca2 = new ClassAttribute (ContainerFilterLink.class, "roleAObjectRef.key.id");
        ClassAttribute ca3 = new ClassAttribute (WTContainerFilter.class, "thePersistInfo.theObjectIdentifier.id");
        query.appendWhere(new SearchCondition(ca2, "=", ca3),
                          new int[] { z2, z1 });
        
        QueryResult qr = PersistenceServerHelper.manager.query(query);
        int numResults = qr.size();
        TemplateFilterInfo[] filterInfoArray = new TemplateFilterInfo[numResults];
        
        // Each element of the result vector is a row array, so the vector converts directly into a
        // table of qr.size() rows.
        Object[][] queryRecords = (Object[][])qr.getObjectVectorIfc().getVector().toArray(new Object[qr.size()][2]);
        
        for (int i=0; i<qr.size(); i++)
        {
            boolean isFiltered = ((ContainerFilterLink)queryRecords[i][1]).isFiltered();
            String  filterType = ((WTContainerFilter)queryRecords[i][0]).getFilterType();
            // The link's role B id identifies the filtered object, and the filter's type string
            // doubles as its class name for the name lookup.
            String  templateName = getTemplateName(((ObjectIdentifier)((ContainerFilterLink)queryRecords[i][1]).getRoleBObjectId()).getId(),
                                                   filterType);
        
            TemplateFilterInfo info = new TemplateFilterInfo(filterType, templateName, isFiltered);
            filterInfoArray[i] = info;
        }
        
        return filterInfoArray;
    }
          
    /**
     * Returns the name of the object with the given id and class name. For the document types the
     * id is matched on the iteration, but the name is read from its master. For the six other
     * accepted types the object itself is read.
     */
    private static String getTemplateName(long  primaryObjectId,
                                          String className)
    throws WTException
    {
      /* create query for filterable info */
      QuerySpec query = new QuerySpec();
        
      int z2 = -1; // default value
      
      Class classNameClass = null;
      try
      {
        // Class.forName runs before the type check, so a name that is not a loadable class fails
        // as a wrapped ClassNotFoundException rather than as an unrecognizable type.
        classNameClass = Class.forName(className);
      }
      catch (ClassNotFoundException ex)
      { throw new WTException (ex); }
      
      if (className.equals("wt.doc.WTDocument"))
      {
          /* add class list for master */
          int z1 = query.appendClassList(WTDocumentMaster.class, true);
          
          // The iteration class is added unselected so that the id condition below can apply to
          // it, while the master is the only selected class and so fills each row's first column.
          z2 = query.appendClassList(classNameClass, false);
          
          /* constrain iteration by master ID, note use of foreign key and look-up value type */
          ClassAttribute ca1 = new ClassAttribute (WTDocument.class,
                                                   "masterReference.key.id");
          ClassAttribute ca2 = new ClassAttribute (WTDocumentMaster.class,
                                                   "thePersistInfo.theObjectIdentifier.id");
          query.appendWhere(new SearchCondition (ca1, "=", ca2),
                            new int[] { z2, z1 });
          
          // The trailing appendAnd joins the master join to the id condition appended after the
          // branches. Non-versioned types add no join, so their branch needs no appendAnd.
          query.appendAnd();
      }
      else if (className.equals("wt.epm.EPMDocument"))
      {
          /* add class list for master */
          int z1 = query.appendClassList(EPMDocumentMaster.class, true);
          
          // Same join as for WTDocument, through EPMDocumentMaster.
          z2 = query.appendClassList(classNameClass, false);
          
          /* constrain iteration by master ID, note use of foreign key and look-up value type */
          ClassAttribute ca1 = new ClassAttribute (EPMDocument.class,
                                                   "masterReference.key.id");
          ClassAttribute ca2 = new ClassAttribute (EPMDocumentMaster.class,
                                                   "thePersistInfo.theObjectIdentifier.id");
          query.appendWhere(new SearchCondition (ca1, "=", ca2),
                            new int[] { z2, z1 });
          
          query.appendAnd();
      }
      else if (className.equals("wt.inf.template.WTContainerTemplateMaster") ||
               className.equals("wt.lifecycle.LifeCycleTemplateMaster") ||
               className.equals("wt.workflow.definer.WfProcessTemplateMaster") ||
               className.equals("wt.team.TeamTemplate") ||
               className.equals("wt.workflow.templates.TaskFormTemplateMaster") ||
               className.equals("wt.change2.WTChangeOrder2"))
      {
          // Non-versioned types are selected directly, so the id condition below filters the
          // object itself.
          z2 = query.appendClassList(classNameClass, true);
      }
      else
      { throw new WTException("Unrecognizable filterable type: " + className); }
          
      /* constrain query by object ID */
      query.appendWhere(new SearchCondition(classNameClass, "thePersistInfo.theObjectIdentifier.id", "=", primaryObjectId),
                        new int[] {z2} );
      
      // The id condition targets index z2, which is the iteration in the document branches and the
      // object itself otherwise. For example, WTDocument with id 42 finds iteration 42 and yields
      // its master's name.
      QueryResult qr = PersistenceServerHelper.manager.query(query);
      Enumeration e = qr.getEnumeration();
      
      /* take the name from the first query result */
      String filterableName = null;
      // nextElement is called without hasMoreElements, so the id must match a row; a missing
      // object surfaces as the enumeration's exception, not as a null name. Each row is a
      // Persistable array whose first entry is the selected class.
      Persistable[] oac = (Persistable[]) e.nextElement();
          
      if (className.equals("wt.doc.WTDocument"))
      {
          WTDocumentMaster docMaster = (WTDocumentMaster)oac[0];
          filterableName = docMaster.getName();
      }
      else if (className.equals("wt.epm.EPMDocument"))
      {
          EPMDocumentMaster epmDocMaster = (EPMDocumentMaster)oac[0];
          filterableName = epmDocMaster.getName();
      }
      else if (className.equals("wt.inf.template.WTContainerTemplateMaster"))
      {
          WTContainerTemplateMaster containerTemplateMaster = (WTContainerTemplateMaster)oac[0];
          filterableName = containerTemplateMaster.getName();
      }
      else if (className.equals("wt.lifecycle.LifeCycleTemplateMaster"))
      {
          LifeCycleTemplateMaster lifeCycleTemplateMaster = (LifeCycleTemplateMaster)oac[0];
          filterableName = lifeCycleTemplateMaster.getName();
      }
      else if (className.equals("wt.workflow.definer.WfProcessTemplateMaster"))
      {
          WfProcessTemplateMaster processTemplateMaster = (WfProcessTemplateMaster)oac[0];
          filterableName = processTemplateMaster.getName();
      }
      else if (className.equals("wt.workflow.templates.TaskFormTemplateMaster"))
      {
          TaskFormTemplateMaster formTemplateMaster = (TaskFormTemplateMaster)oac[0];
          filterableName = formTemplateMaster.getName();
      }
      else if (className.equals("wt.team.TeamTemplate"))
      {
          TeamTemplate relatedFilterable = (TeamTemplate)oac[0];
          filterableName = relatedFilterable.getName();
      }
      else if (className.equals("wt.change2.WTChangeOrder2"))
      {
          WTChangeOrder2 changeOrder = (WTChangeOrder2)oac[0];
          filterableName = changeOrder.getName();
      }
      else
      {
          throw new WTException("Unrecognizable filterable type: " + className);
      }
        
      return filterableName;
    }
    
    /**
     * Sets isFiltered on every object of type filterType named templateName within the given
     * container. A name that matches nothing changes nothing and raises no error.
     */
    public static void setFilteringForTemplate(WTContainerRef container,
                                               String         filterType,
                                               String         templateName,
                                               boolean        isFiltered)
    throws WTException
    {
        Class filterableClass = null;
        
        try
        {
            // filterType must be a loadable class name and one of the seven accepted types.
            // wt.change2.WTChangeOrder2, which getTemplateName accepts, is rejected here as an
            // invalid template class.
            filterableClass = Class.forName(filterType);
            
            QuerySpec querySpec = new QuerySpec();
            
            int filterableIndex = -1; // default value
            
            Class templateMasterClass = null;
            
            /* create query on specified template name and type with regard to doc, cad and non-versioned types */
            if (filterType.equals("wt.doc.WTDocument"))
            {
                templateMasterClass = WTDocumentMaster.class;

                // Unlike getTemplateName, the document is selected and the master is unselected,
                // so each result is a document iteration. filterableIndex points at the master, so
                // the name condition applies there.
                int z1 = querySpec.appendClassList(filterableClass, true );
                filterableIndex = querySpec.appendClassList(templateMasterClass, false);

                ClassAttribute docCA = new ClassAttribute(filterableClass, "masterReference.key.id");
                ClassAttribute masterCA = new ClassAttribute(templateMasterClass, "thePersistInfo.theObjectIdentifier.id");
                querySpec.appendWhere(new SearchCondition(docCA, "=", masterCA),
                                      new int[] {z1, filterableIndex});
                
                // appendAnd links the master join to the name condition appended after the
                // branches.
                querySpec.appendAnd();
            }
            else if (filterType.equals("wt.epm.EPMDocument"))
            {
                templateMasterClass = EPMDocumentMaster.class;

                int z1 = querySpec.appendClassList(filterableClass, true );
                filterableIndex = querySpec.appendClassList(templateMasterClass, false);

                ClassAttribute docCA = new ClassAttribute(filterableClass, "masterReference.key.id");
                ClassAttribute masterCA = new ClassAttribute(templateMasterClass, "thePersistInfo.theObjectIdentifier.id");
                querySpec.appendWhere(new SearchCondition(docCA, "=", masterCA),
                                      new int[] {z1, filterableIndex});
                
                querySpec.appendAnd();
            }
            else if (filterType.equals("wt.workflow.definer.WfProcessTemplateMaster") ||
                     filterType.equals("wt.team.TeamTemplate") ||
                     filterType.equals("wt.inf.template.WTContainerTemplateMaster") ||
                     filterType.equals("wt.lifecycle.LifeCycleTemplateMaster") ||
                     filterType.equals("wt.workflow.templates.TaskFormTemplateMaster"))
            {
                // For non-versioned types the class and its master are the same, and the name
                // condition applies to the selected class.
                templateMasterClass = filterableClass;
                
                filterableIndex = querySpec.appendClassList(templateMasterClass, true);
            }
            else
            { throw new WTException("Invalid template class"); }
            
            querySpec.appendWhere(new SearchCondition(templateMasterClass,
                                                      "name",
                                                      "=",
                                                      templateName),
                                  new int[] { filterableIndex });
            
            /* enumerate results of query and enable/disable filtering for object */
            LookupSpec lookupSpec = new LookupSpec(querySpec, container);
            
            /* override isFilterable to allow visibility of all objects */
            lookupSpec.setOverrideFilterableVisibility(true);
            
            // The query runs scoped to the container. With filterable visibility overridden,
            // objects that are already filtered are also found, so their flag can be cleared
            // again.
            QueryResult result = WTContainerHelper.service.lookup(lookupSpec);
            Enumeration e = result.getEnumeration();
            
            // Every result gets the same flag, which for documents means each matching iteration.
            // The container is resolved from the reference on each pass through the loop.
            while (e.hasMoreElements())
            {
                Object masterObj = e.nextElement();
                WTContainerHelper.service.setFiltered((WTContainedFilterable) masterObj, container.getReferencedContainer(), isFiltered);
            }
            
        } 
        catch (ClassNotFoundException exc)
        { throw new WTException(exc); }
        catch (WTPropertyVetoException v)
        { throw new WTException(v); }
            
    }

    public static void main(String[] args) {
    }
}
