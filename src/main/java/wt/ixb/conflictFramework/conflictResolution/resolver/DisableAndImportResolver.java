/*
 * Handles an import conflict on type-based engine rules. In BAC context it offers three choices:
 * disable the matching enabled rule in the target container and then import, retry the import, or,
 * in selective mode only, skip the object. The Importer overloads write the default and the
 * offered set into the inherited DEFAULT_RESOLUTION and AVAILABLE_RESOLUTION fields and then
 * return the no-argument getters, so they must run before those values are read. resolve sends
 * Disable_and_Import to resolveByDisabling. That method reads the container path, logical id and
 * rule type from the element, queries for one matching rule and disables it.
 */
package wt.ixb.conflictFramework.conflictResolution.resolver;

import com.ptc.core.lwc.ixb.handlers.forattributes.ExpImpForPersistedTypeAttr;

import java.util.HashSet;

import org.apache.log4j.Logger;

import wt.conflict.ResolutionType;
import wt.facade.ixb.IxbElement;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.ContainerPathException;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictResolution;
import wt.ixb.handlers.netmarkets.NMProjectConstants;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.log4j.LogR;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.WhereExpression;
import wt.rule.Rule;
import wt.rule.RuleHelper;
import wt.rule.RuleType;
import wt.rule.TypeBasedRule;
import wt.util.WTException;

public class DisableAndImportResolver extends BACConflictResolver
{

    private static final String CLASSNAME = DisableAndImportResolver.class.getName();

    /** Used to get logging **/
    private static final Logger logger = LogR.getLogger(CLASSNAME);
    
    /**
     * Only BAC context changes the default. In any other context the inherited field keeps its
     * earlier value, which the no-argument getter then returns.
     */
    @Override
    public ResolutionType getDefaultResolution(Importer importer)
            throws WTException
    {
        IXApplicationContext context = (importer.getContextData()).getIXApplicationContext();
        if(IXApplicationContext.BAC.equals(context))
        {
            DEFAULT_RESOLUTION = IXBConflictResolution.Disable_and_Import;
        }
        return this.getDefaultResolution();
    }

    /**
     * Outside BAC context the set is returned unchanged. In BAC it ends with two resolutions, or
     * three when the sub-context is selective mode.
     */
    @Override
    public HashSet<ResolutionType> getAllResolutions(Importer importer) throws WTException
    {
        IXApplicationContext context = (importer.getContextData()).getIXApplicationContext();
        if(IXApplicationContext.BAC.equals(context))
        {
            // Clear the shared set so resolutions of a previous conflict are not kept
            AVAILABLE_RESOLUTION.clear();
            AVAILABLE_RESOLUTION.add(IXBConflictResolution.Disable_and_Import);
            AVAILABLE_RESOLUTION.add(IXBConflictResolution.RETRY_IMPORT);
            if(IXApplicationContext.SELECTIVEMODE.equals(context.getSubContext()))
            {
                AVAILABLE_RESOLUTION.add(IXBConflictResolution.SKIP_OBJECT_IMPORT);
            }
        }

        return this.getAllResolutions();
    }

    /**
     * RETRY_IMPORT and Disable_and_Import both return Boolean.TRUE. Every other resolution,
     * SKIP_OBJECT_IMPORT included, goes to the superclass.
     */
    @Override
    public Object resolve(ResolutionType resolution, IxbElement element, Importer importer, Object[] resolutionData) throws WTException
    {
        Object result = null;
        if(IXBConflictResolution.RETRY_IMPORT.equals(resolution))
        {
            result = Boolean.TRUE;
        }
        else if(IXBConflictResolution.Disable_and_Import.equals(resolution))
        {
            // A WTException from disabling propagates to the caller, so TRUE is not returned in
            // that case.
            resolveByDisabling(element, importer, resolutionData);
            result = Boolean.TRUE;
        }
        else
        {
            // handle all other resolutions from super class
            result = super.resolve(resolution, element, importer,resolutionData);
        }
        return result;
    }
    
    /**
     * Disable the Rule before import.
     * @param element
     * @param importer
     * @param userRequest
     * @throws WTException
     */
    private void resolveByDisabling(IxbElement element,
            Importer importer, Object[] userRequest) throws WTException
    {
        String namespaceInternalName = null;
        String logicalId = null;

        logicalId = getLogicalID(element);
        WTContainerRef newObjecttContainerRef = null;

        // If the container path cannot be resolved, the method returns early and resolve still
        // reports TRUE, even though no rule was disabled.
        try
        {
            newObjecttContainerRef = readcontainerPath(element);
            namespaceInternalName = ExpImpForPersistedTypeAttr.getPersistedTypeId(logicalId, newObjecttContainerRef);
        }
        catch(ContainerPathException wte)
        {
            // Container not found: nothing to disable
            return;
        }
        // The rule type comes from the type attribute of the ruleType child under EngineRule and
        // is converted with RuleType.toRuleType.
        IxbElement ruleType = element.getElement("EngineRule");
        IxbElement ruleTypeval = ruleType.getElement("ruleType");
        String internalName = ruleTypeval.getAttribute("type");
        RuleType val=RuleType.toRuleType(internalName);
        // Searches the resolved container for enabled rules that match both the rule type and the
        // persisted type id. Only the first match is returned, so at most one rule is disabled per
        // call.
        final TypeBasedRule rule=findRuleByEnabledStatus("true", newObjecttContainerRef.getReferencedContainer(), val, namespaceInternalName);
        if(rule!=null)
        {
            logger.info("An enabled Rule with following Identity found"+rule);
            logger.info("Disabling the rule.");
            RuleHelper.service.disableRule(rule);
            logger.info("Rule is disabled.");
        }
    }
    /**
     * Find the rule for given Container and status
     * @param isEnabled
     * @param container
     * @param objectType
     * @param namespaceInternalName
     * @return TypeBasedRule, or null if none is found
     * @throws WTException
     */
    private static final TypeBasedRule findRuleByEnabledStatus(String isEnabled, WTContainer container, RuleType objectType, String namespaceInternalName)
            throws WTException
    {
        // enabledFlag is compared with 0: equal when isEnabled parses as true, not equal
        // otherwise. Boolean's String constructor gives true only for "true", ignoring case, so
        // null or any other text takes the not-equal branch.
        TypeBasedRule rule = null;
        SearchCondition sc = null;
        long ENABLED = 0;
        final QuerySpec qs = new QuerySpec(TypeBasedRule.class);
        final Boolean isRuleEnabled = new Boolean(isEnabled);
        if(isRuleEnabled.booleanValue())
        {
            sc = new SearchCondition(TypeBasedRule.class, "enabledFlag", "=", ENABLED);
        }
        else
        {
            sc = new SearchCondition(TypeBasedRule.class, "enabledFlag", "<>", ENABLED);
        }
        // The four conditions are joined with AND on the same FROM_INDICES. The last one is the
        // container condition from WTContainerHelper, cast to SearchCondition.
        qs.appendWhere(sc, NMProjectConstants.FROM_INDICES);
        qs.appendAnd();
        qs.appendWhere(new SearchCondition(TypeBasedRule.class, "objType", "=", namespaceInternalName), NMProjectConstants.FROM_INDICES);
        qs.appendAnd();
        qs.appendWhere(new SearchCondition(Rule.class, "ruleType", "=", objectType), NMProjectConstants.FROM_INDICES);
        final WhereExpression where = WTContainerHelper.getWhereContainerIs(container);
        qs.appendAnd();
        qs.appendWhere(((SearchCondition) where), NMProjectConstants.FROM_INDICES);
        QueryResult result = PersistenceHelper.manager.find(qs);
        // Only the first row is used and any further matches are ignored. null means no rule
        // matched.
        if(result.hasMoreElements())
        {
            rule = (TypeBasedRule) result.nextElement();
        }
        return rule;
    }
    /**
     * Get Container Ref from type details
     * @param element
     * @return WTContainerRef
     * @throws WTException
     */
    private WTContainerRef readcontainerPath(IxbElement element) throws WTException
    {
        // A ContainerPathException raised while resolving objectContainerPath is caught in
        // resolveByDisabling.
        WTContainerRef containerRef = null;
        String path = element.getValue("objectContainerPath");
        containerRef = WTContainerHelper.service.getByPath(path);
        return containerRef;
    }
    /**
     * Returns the internal name from the logicalID
     * @return logicalID
     * */
    private String getLogicalID(IxbElement nonRefElement) throws WTException
    {
        // Falls back to the trimmed className when logicalId is absent, then keeps only the text
        // after the last pipe. For example, "a|b|Widget" has its last pipe at index 3 and gives
        // "Widget". A value with no pipe, or whose last pipe is at index 0, is returned whole.
        String logicalID = nonRefElement.getValue("logicalId");
        if(logicalID == null)
        {
            String className = nonRefElement.getValue("className").trim();
            logicalID = className;
        }
        int indexOf = logicalID.lastIndexOf("|");
        if(indexOf > 0)
        {
            logicalID = logicalID.substring(indexOf+1);
        }
        return logicalID;
    }
}
