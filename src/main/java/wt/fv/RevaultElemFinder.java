/*
 * Finds the ids of ApplicationData content rows that should move between storage locations, by
 * building queries with the wt.query API. Each public find method takes a list of content-holder
 * class names; when the list is null it asks FvHelper for all of them. It builds one QuerySpec per
 * class with the matching static construct method, unions them in a CompoundQuerySpec, and runs
 * the union through PersistenceServerHelper.manager. Every query follows the same join: holder,
 * then HolderToContent, then ApplicationData, then the stream row. The joined rows are matched
 * against FvPolicyItem rules on vault, domain, lifecycle state and type, and filtered by where the
 * stream lives and by its quarantine flag. The only state shared between methods is the constant
 * oid_attr.
 */
package wt.fv;

import java.util.Enumeration;
import java.util.Vector;

import wt.content.ApplicationData;
import wt.content.HolderToContent;
import wt.content.StreamData;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.query.ClassAttribute;
import wt.query.CompoundQuerySpec;
import wt.query.ExistsExpression;
import wt.query.NegatedExpression;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.SetOperator;
import wt.query.TableExpression;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class RevaultElemFinder {

    /**
     * Attribute path of a persistent object's numeric id. It is the join target for every
     * reference key id and the single selected column, so each union component returns one column
     * of ApplicationData ids.
     */
    private static final String oid_attr = "thePersistInfo.theObjectIdentifier.id";

    /**
     * Unions one component per holder class. Each component selects ids of non-quarantined content
     * stored as StreamData whose holder matches a policy item that points at aFvVault. Returns
     * null when the class list is empty, so callers must handle a null QueryResult.
     */
    public QueryResult findPDSToVaultItems(FvVault aFvVault, long aQueryLimit, Vector aVec) throws QueryException, WTException, WTPropertyVetoException {
        Object lockResult = null;
        Vector classNames = null;
        // A null list means all holder classes known to FvHelper. Any exception from that lookup
        // is rethrown wrapped in a WTException, so callers only see WTException types.
        if (aVec == null) {
            try {
                classNames = FvHelper.findAllContHolderClasses();
            } catch (Exception ex) {
                throw new wt.util.WTException(ex);
            }
        } else {
            classNames = aVec;
        }
        // This check runs before any query is built, so an empty list never reaches the database.
        if (classNames.isEmpty()) {
            return null;
        }
        Enumeration tmpEnum = classNames.elements();
        // UNION is the set operator, so an ApplicationData id reached through two holder classes
        // comes back once. This works only because every component selects the same single id
        // column.
        CompoundQuerySpec aCompoundQuerySpec = new CompoundQuerySpec ();
        aCompoundQuerySpec.setSetOperator (SetOperator.UNION);
        aCompoundQuerySpec.setAdvancedQueryEnabled (true);
        while (tmpEnum.hasMoreElements()) {
            String tmpClass = (String)tmpEnum.nextElement();
            // Each class name yields an independent QuerySpec. A bad name fails the whole call
            // with a WTException before any query runs.
            QuerySpec _qs = constructFindPDSToVaultItemsQuery (aFvVault, aQueryLimit, tmpClass);
            _qs.setQueryLimit (-1);
            aCompoundQuerySpec.addComponent (_qs);
        }
        return PersistenceServerHelper.manager.query (aCompoundQuerySpec);
    }

    /**
     * Builds the per-class query for findPDSToVaultItems. The conditions form one AND chain: the
     * policy item belongs to aFvVault; the holder matches the policy selector on type, and on
     * domain and state where the class has them; the holder joins through HolderToContent to
     * ApplicationData; and that content's stream is a StreamData row that is not quarantined. The
     * query is returned without being run.
     */
    public static QuerySpec constructFindPDSToVaultItemsQuery(FvVault aFvVault, long aQueryLimit, String aContClass) throws QueryException, WTException, WTPropertyVetoException {
        Class contClas = null;
        Object lockResult = null;
        try {
            // Surrounding whitespace in a list entry is tolerated because of the trim. An unknown
            // class is rethrown as WTException.
            contClas = Class.forName (aContClass.trim());
        }
        catch (ClassNotFoundException ex) {
            throw new wt.util.WTException(ex);
        }

        QuerySpec aQuerySpec = new QuerySpec();
        aQuerySpec.setAdvancedQueryEnabled (true);
        // The indexes returned here are the positions that every later appendWhere uses to bind
        // each side of a condition to its table.
        int FvPolicyItemClassIndex = aQuerySpec.addClassList (FvPolicyItem.class, false);
        int ContItemIndex = aQuerySpec.addClassList (contClas, false);
        // Only rows of exactly this class are searched. A subclass needs its own entry in the
        // class name list to be included.
        aQuerySpec.setDescendantsIncluded(false, ContItemIndex);
        int HolderToContentIndex = aQuerySpec.addClassList (HolderToContent.class, false);
        int ApplicationDataIndex = aQuerySpec.addClassList (ApplicationData.class, false);
        int StreamDataIndex = aQuerySpec.addClassList (StreamData.class, false);

        // The vault's persistent id is the value compared against the policy item's vault
        // reference.
        ObjectIdentifier objId = PersistenceHelper.getObjectIdentifier (aFvVault);
        SearchCondition sc = new SearchCondition(FvPolicyItem.class,"vaultReference.key.id","=",objId.getId());
        // The -1 marks a condition with a constant on its right side instead of a second table.
        aQuerySpec.appendWhere (sc,new int[]{FvPolicyItemClassIndex,-1});
        // Every condition except the last is followed by appendAnd. Each optional block below
        // therefore appends its own AND, so the chain stays well formed whether or not that block
        // runs.
        aQuerySpec.appendAnd();
        // The domain attribute is referenced only for DomainAdministered classes. Other classes
        // still yield a valid query, just without the domain filter.
        if (wt.admin.DomainAdministered.class.isAssignableFrom (contClas)) {
            SearchCondition prSearchCond02 = new SearchCondition(contClas,"domainRef.key.id",FvPolicyItem.class,"selector.ownerRef.key.id");
            aQuerySpec.appendWhere (prSearchCond02, new int[]{ContItemIndex,FvPolicyItemClassIndex});
            aQuerySpec.appendAnd();
        }
        // The policy selector's typeId is compared with the holder's stored class name, so a
        // policy item applies only to holders of that exact type.
        SearchCondition prSearchCond03 = new SearchCondition(contClas,"thePersistInfo.theObjectIdentifier.classname",FvPolicyItem.class,"selector.typeId");
        aQuerySpec.appendWhere (prSearchCond03, new int[]{ContItemIndex,FvPolicyItemClassIndex});
        aQuerySpec.appendAnd();
        // Lifecycle state is compared only for LifeCycleManaged classes, for the same reason as
        // the domain check above.
        if (wt.lifecycle.LifeCycleManaged.class.isAssignableFrom (contClas)) {
            SearchCondition prSearchCond04 = new SearchCondition(contClas,"state.state",FvPolicyItem.class,"selector.stateName");
            aQuerySpec.appendWhere (prSearchCond04, new int[]{ContItemIndex,FvPolicyItemClassIndex});
            aQuerySpec.appendAnd();
        }
        // Holder id equals the link's role A id, and the link's role B id equals the
        // ApplicationData id. This pairs each holder with each of its content items.
        SearchCondition prSearchCond05 = new SearchCondition(contClas,oid_attr,HolderToContent.class, "roleAObjectRef.key.id");
        aQuerySpec.appendWhere (prSearchCond05, new int[]{ContItemIndex,HolderToContentIndex});
        aQuerySpec.appendAnd();
        SearchCondition prSearchCond06 = new SearchCondition(HolderToContent.class,"roleBObjectRef.key.id",ApplicationData.class,oid_attr);
        aQuerySpec.appendWhere (prSearchCond06, new int[]{HolderToContentIndex,ApplicationDataIndex});
        aQuerySpec.appendAnd();
        // Only the ApplicationData id is selected, which keeps the single column that the union
        // relies on.
        aQuerySpec.appendSelectAttribute (oid_attr, ApplicationDataIndex,false);
        // Requiring the content's stream to be a StreamData row limits results to content not yet
        // held in a vault folder item.
        SearchCondition prSearchCond08 = new SearchCondition(ApplicationData.class,"streamData.key.id",StreamData.class,oid_attr);
        aQuerySpec.appendWhere (prSearchCond08, new int[]{ApplicationDataIndex,StreamDataIndex});
        aQuerySpec.appendAnd();
        // The parentheses keep the OR local. Without them, the quarantine alternatives would bind
        // against the whole preceding AND chain.
        aQuerySpec.appendOpenParen();
        SearchCondition prSearchCond09 = new SearchCondition(StreamData.class, "quarantined", "FALSE");
        aQuerySpec.appendWhere (prSearchCond09, new int[]{StreamDataIndex,-1});
        aQuerySpec.appendOr();
        // A null quarantine flag is treated the same as false, so rows never flagged are still
        // included.
        SearchCondition prSearchCond010 = new SearchCondition(StreamData.class, "quarantined", "IS NULL");
        aQuerySpec.appendWhere (prSearchCond010, new int[]{StreamDataIndex,-1});
        aQuerySpec.appendCloseParen();

        return aQuerySpec;
    }

    /**
     * Same flow as findPDSToVaultItems, but each component comes from
     * constructFindVaultToPDSItemsQuery. It also returns null on an empty class list.
     */
    QueryResult findVaultToPDSItems(FvVault aFvVault, long aQueryLimit, Vector aVec) throws QueryException, WTException, WTPropertyVetoException {
        Object lockResult = null;
        Vector classNames = null;
        if (aVec == null) {
            try {
                classNames = FvHelper.findAllContHolderClasses();
            } catch (Exception ex) {
                throw new wt.util.WTException(ex);
            }
        } else {
            classNames = aVec;
        }
        if (classNames.isEmpty()) {
            return null;
        }
        Enumeration tmpEnum = classNames.elements();
        CompoundQuerySpec aCompoundQuerySpec = new CompoundQuerySpec ();
        aCompoundQuerySpec.setSetOperator (SetOperator.UNION);
        aCompoundQuerySpec.setAdvancedQueryEnabled (true);
        while (tmpEnum.hasMoreElements()) {
            String tmpClass = (String)tmpEnum.nextElement();
            QuerySpec _qs = constructFindVaultToPDSItemsQuery (aFvVault, aQueryLimit, tmpClass);
            _qs.setQueryLimit (-1);
            aCompoundQuerySpec.addComponent (_qs);
        }
        return PersistenceServerHelper.manager.query (aCompoundQuerySpec);
    }

    /**
     * Returns a query over content stored in aFvVault's folders, limited to content whose holder
     * no FvVault policy item covers. The first QuerySpec built here holds only FvPolicyItem. It is
     * never returned. Instead it is embedded in a NOT EXISTS and correlated with the holder table
     * of the returned subquery.
     */
    public static QuerySpec constructFindVaultToPDSItemsQuery(FvVault aFvVault, long aQueryLimit, String aContClass) throws QueryException, WTException, WTPropertyVetoException {
        Class contClas = null;
        Object lockResult = null;
        try {
            contClas = Class.forName (aContClass.trim());
        }
        catch (ClassNotFoundException ex) {
            throw new wt.util.WTException(ex);
        }
        QuerySpec aQuerySpec = new QuerySpec();
        aQuerySpec.setAdvancedQueryEnabled (true);
        try {
            // The embedded policy query gets alias prefix B so its table aliases do not collide
            // with those of the query that contains it. If setting the prefix is vetoed, the
            // exception is ignored and the default prefix stays.
            aQuerySpec.getFromClause().setAliasPrefix ("B");
        } catch (wt.util.WTPropertyVetoException e) {}
        // FvPolicyItem is the only class in this query, so it sits at index 0, which the selected
        // attribute and the table expression lookup below rely on.
        int FvPolicyItemClassIndex = aQuerySpec.appendClassList (FvPolicyItem.class, false);
        aQuerySpec.appendSelectAttribute (oid_attr, 0, true);
        // The subquery is the query actually returned and executed. It carries the content joins
        // and selects the ApplicationData id.
        QuerySpec aSubQuery = new QuerySpec();
        aSubQuery.setAdvancedQueryEnabled (true);
        int ContItemIndex = aSubQuery.appendClassList (contClas, false);
        int HolderToContentIndex = aSubQuery.appendClassList (HolderToContent.class, false);
        int ApplicationDataIndex = aSubQuery.appendClassList (ApplicationData.class, false);
        int FvItemIndex = aSubQuery.appendClassList (FvItem.class, false);
        int FvFolderIndex = aSubQuery.appendClassList (FvFolder.class, false);
        aSubQuery.appendSelectAttribute (oid_attr, ApplicationDataIndex,false);
        // These two arrays pair the policy item table from the embedded query with the holder
        // table from the returned query. That pairing lets conditions appended to the embedded
        // query refer to the outer holder row, making the EXISTS correlated.
        TableExpression[] tabExps2 = new TableExpression[2];
        String[] tabAliases = new String[2];
        tabExps2[0] = aQuerySpec.getFromClause().getTableExpressionAt (0);
        tabExps2[1] = aSubQuery.getFromClause().getTableExpressionAt (ContItemIndex);
        tabAliases[0] = aQuerySpec.getFromClause().getAliasAt (0);
        tabAliases[1] = aSubQuery.getFromClause().getAliasAt (ContItemIndex);
        // Same selector matching as the direct queries, but built with ClassAttribute on both
        // sides and the paired tables. The comparison is therefore evaluated per outer holder row.
        if (wt.admin.DomainAdministered.class.isAssignableFrom (contClas)) {
            SearchCondition prSearchCond02 = new SearchCondition(new ClassAttribute(FvPolicyItem.class,"selector.ownerRef.key.id"),"=",new ClassAttribute(contClas,"domainRef.key.id"));
            aQuerySpec.appendWhere (prSearchCond02,tabExps2,tabAliases);
            aQuerySpec.appendAnd();
        }
        if (wt.lifecycle.LifeCycleManaged.class.isAssignableFrom (contClas)) {
            SearchCondition prSearchCond04 = new SearchCondition(new ClassAttribute(FvPolicyItem.class,"selector.stateName"),"=",new ClassAttribute(contClas,"state.state"));
            aQuerySpec.appendWhere (prSearchCond04,tabExps2,tabAliases);
            aQuerySpec.appendAnd();
        }
        SearchCondition prSearchCond03 = new SearchCondition(new ClassAttribute(FvPolicyItem.class,"selector.typeId"),"=",new ClassAttribute(contClas,"thePersistInfo.theObjectIdentifier.classname"));
        aQuerySpec.appendWhere (prSearchCond03,tabExps2,tabAliases);
        aQuerySpec.appendAnd();
        // Any policy item whose vault reference is an FvVault counts, whatever its vault id. No
        // AND follows because this is the last condition of the embedded query.
        SearchCondition prSearchCond05 = new SearchCondition(FvPolicyItem.class,"vaultReference.key.classname","=",FvVault.class.getName());
        aQuerySpec.appendWhere (prSearchCond05, new int[]{FvPolicyItemClassIndex,-1});
        // The returned query repeats the holder to HolderToContent to ApplicationData join.
        SearchCondition prSearchCond06 = new SearchCondition(contClas,oid_attr,HolderToContent.class, "roleAObjectRef.key.id");
        aSubQuery.appendWhere (prSearchCond06, new int[]{ContItemIndex,HolderToContentIndex});
        aSubQuery.appendAnd();
        SearchCondition prSearchCond07 = new SearchCondition(HolderToContent.class,"roleBObjectRef.key.id",ApplicationData.class,oid_attr);
        aSubQuery.appendWhere (prSearchCond07, new int[]{HolderToContentIndex,ApplicationDataIndex});
        aSubQuery.appendAnd();
        // Here the stream is joined to an FvItem instead of StreamData, and the item to its
        // folder, so only content stored in a vault folder matches.
        SearchCondition prSearchCond08 = new SearchCondition(ApplicationData.class,"streamData.key.id",FvItem.class,oid_attr);
        aSubQuery.appendWhere (prSearchCond08, new int[]{ApplicationDataIndex,FvItemIndex});
        aSubQuery.appendAnd();
        SearchCondition prSearchCond09 = new SearchCondition(FvItem.class,"folderReference.key.id",FvFolder.class,oid_attr);
        aSubQuery.appendWhere (prSearchCond09, new int[]{FvItemIndex,FvFolderIndex});
        aSubQuery.appendAnd();
        ObjectIdentifier objId = PersistenceHelper.getObjectIdentifier (aFvVault);
        // The folder must belong to aFvVault. The one-element index array binds the condition to
        // the folder table alone.
        SearchCondition prSearchCond010 = new SearchCondition(FvFolder.class,"vaultReference.key.id", "=",objId.getId());
        aSubQuery.appendWhere (prSearchCond010, new int[]{FvFolderIndex});
        aSubQuery.appendAnd();
        aSubQuery.appendOpenParen();
        SearchCondition prSearchCond011 = new SearchCondition(FvItem.class, "quarantined", "FALSE");
        aSubQuery.appendWhere (prSearchCond011, new int[]{FvItemIndex,-1});
        aSubQuery.appendOr();
        SearchCondition prSearchCond012 = new SearchCondition(FvItem.class, "quarantined", "IS NULL");
        aSubQuery.appendWhere (prSearchCond012, new int[]{FvItemIndex,-1});
        aSubQuery.appendCloseParen();
        aSubQuery.appendAnd();
        // keep only content that no matching policy item covers
        aSubQuery.appendWhere (new NegatedExpression(new ExistsExpression(aQuerySpec)), new int[]{});
        // The correlated NOT EXISTS has been appended as the last condition. The returned spec
        // already contains the policy query, which callers should not run separately.
        return aSubQuery;
    }

    /**
     * Unions one component per holder class. Each component selects content stored in another
     * vault's folders whose holder matches a policy item for aFvVault. Returns null when the class
     * list is empty.
     */
    public QueryResult findOtherVaultsToCurVaultItems(FvVault aFvVault, long aQueryLimit, Vector aVec) throws QueryException, WTException, WTPropertyVetoException {
        Object lockResult = null;
        Vector classNames = null;
        if (aVec == null) {
            try {
                classNames = FvHelper.findAllContHolderClasses();
            } catch (Exception ex) {
                throw new wt.util.WTException(ex);
            }
        } else {
            classNames = aVec;
        }
        if (classNames.isEmpty()) {
            return null;
        }
        Enumeration tmpEnum = classNames.elements();
        CompoundQuerySpec aCompoundQuerySpec = new CompoundQuerySpec ();
        aCompoundQuerySpec.setSetOperator (SetOperator.UNION);
        aCompoundQuerySpec.setAdvancedQueryEnabled (true);
        while (tmpEnum.hasMoreElements()) {
            String tmpClass = (String)tmpEnum.nextElement();
            QuerySpec _qs = constructFindOtherVaultsToCurVaultItemsQuery (aFvVault, aQueryLimit, tmpClass);
            _qs.setQueryLimit (-1);
            aCompoundQuerySpec.addComponent (_qs);
        }
        return PersistenceServerHelper.manager.query (aCompoundQuerySpec);
    }

    /**
     * Builds one flat query: policy items of aFvVault matched to holders of this exact class, as
     * in the StreamData variant. The stream, however, is followed to an FvItem in a folder of some
     * other vault. Only non-quarantined items are kept.
     */
    public static QuerySpec constructFindOtherVaultsToCurVaultItemsQuery(FvVault aFvVault, long aQueryLimit, String aContClass) throws QueryException, WTException, WTPropertyVetoException {
        Class contClas = null;
        Object lockResult = null;
        try {
            contClas = Class.forName (aContClass.trim());
        }
        catch (ClassNotFoundException ex) {
            throw new wt.util.WTException(ex);
        }
        QuerySpec aQuerySpec = new QuerySpec();
        aQuerySpec.setAdvancedQueryEnabled (true);
        int FvPolicyItemClassIndex = aQuerySpec.addClassList (FvPolicyItem.class, false);
        int ContItemIndex = aQuerySpec.addClassList (contClas, false);
        aQuerySpec.setDescendantsIncluded(false, ContItemIndex);
        int HolderToContentIndex = aQuerySpec.addClassList (HolderToContent.class, false);
        int ApplicationDataIndex = aQuerySpec.addClassList (ApplicationData.class, false);
        int FvItemIndex = aQuerySpec.addClassList (FvItem.class, false);
        int FvFolderIndex = aQuerySpec.addClassList (FvFolder.class, false);
        aQuerySpec.appendSelectAttribute (oid_attr, ApplicationDataIndex,false);
        ObjectIdentifier objId = PersistenceHelper.getObjectIdentifier (aFvVault);
        // The policy item must point at aFvVault. The content's current location is constrained
        // separately below.
        SearchCondition prSearchCond01 = new SearchCondition(FvPolicyItem.class,"vaultReference.key.id","=",objId.getId());
        aQuerySpec.appendWhere (prSearchCond01, new int[]{FvPolicyItemClassIndex,-1});
        aQuerySpec.appendAnd();
        if (wt.admin.DomainAdministered.class.isAssignableFrom (contClas)) {
            SearchCondition prSearchCond02 = new SearchCondition(contClas,"domainRef.key.id",FvPolicyItem.class,"selector.ownerRef.key.id");
            aQuerySpec.appendWhere (prSearchCond02, new int[]{ContItemIndex,FvPolicyItemClassIndex});
            aQuerySpec.appendAnd();
        }
        // Domain and state conditions are added only when the class supports them. Each appends
        // its own AND to keep the chain valid.
        if (wt.lifecycle.LifeCycleManaged.class.isAssignableFrom (contClas)) {
            SearchCondition prSearchCond04 = new SearchCondition(contClas,"state.state",FvPolicyItem.class,"selector.stateName");
            aQuerySpec.appendWhere (prSearchCond04, new int[]{ContItemIndex,FvPolicyItemClassIndex});
            aQuerySpec.appendAnd();
        }
        SearchCondition prSearchCond03 = new SearchCondition(contClas,"thePersistInfo.theObjectIdentifier.classname",FvPolicyItem.class,"selector.typeId");
        aQuerySpec.appendWhere (prSearchCond03, new int[]{ContItemIndex,FvPolicyItemClassIndex});
        aQuerySpec.appendAnd();
        SearchCondition prSearchCond05 = new SearchCondition(contClas,oid_attr,HolderToContent.class, "roleAObjectRef.key.id");
        aQuerySpec.appendWhere (prSearchCond05, new int[]{ContItemIndex,HolderToContentIndex});
        aQuerySpec.appendAnd();
        SearchCondition prSearchCond06 = new SearchCondition(HolderToContent.class,"roleBObjectRef.key.id",ApplicationData.class,oid_attr);
        aQuerySpec.appendWhere (prSearchCond06, new int[]{HolderToContentIndex,ApplicationDataIndex});
        aQuerySpec.appendAnd();
        // Following the stream to FvItem and then to FvFolder links each content row to the vault
        // that currently stores it.
        SearchCondition prSearchCond07 = new SearchCondition(ApplicationData.class,"streamData.key.id",FvItem.class,oid_attr);
        aQuerySpec.appendWhere (prSearchCond07, new int[]{ApplicationDataIndex,FvItemIndex});
        aQuerySpec.appendAnd();
        SearchCondition prSearchCond08 = new SearchCondition(FvItem.class,"folderReference.key.id",FvFolder.class,oid_attr);
        aQuerySpec.appendWhere (prSearchCond08, new int[]{FvItemIndex,FvFolderIndex});
        aQuerySpec.appendAnd();
        // The folder's vault must differ from aFvVault. Combined with the policy condition, this
        // picks content stored elsewhere that the policy assigns to this vault.
        SearchCondition prSearchCond09 = new SearchCondition(FvFolder.class,"vaultReference.key.id","<>",objId.getId());
        aQuerySpec.appendWhere (prSearchCond09, new int[]{FvFolderIndex,-1});
        aQuerySpec.appendAnd();
        // The grouped quarantine test is the final condition, so no AND follows the closing
        // parenthesis.
        aQuerySpec.appendOpenParen();
        SearchCondition prSearchCond010 = new SearchCondition(FvItem.class, "quarantined", "FALSE");
        aQuerySpec.appendWhere (prSearchCond010, new int[]{FvItemIndex,-1});
        aQuerySpec.appendOr();
        SearchCondition prSearchCond011 = new SearchCondition(FvItem.class, "quarantined", "IS NULL");
        aQuerySpec.appendWhere (prSearchCond011, new int[]{FvItemIndex,-1});
        aQuerySpec.appendCloseParen();
        return aQuerySpec;
    }

    /**
     * Same flow as the other finders, but each component comes from
     * constructFindCurVaultToOtherVaultsItemsQuery. Returns null on an empty class list.
     */
    QueryResult findCurVaultToOtherVaultsItems(FvVault aFvVault, long aQueryLimit, Vector aVec) throws QueryException, WTException, WTPropertyVetoException {
        Object lockResult = null;
        Vector classNames = null;
        if (aVec == null) {
            try {
                classNames = FvHelper.findAllContHolderClasses();
            } catch (Exception ex) {
                throw new wt.util.WTException(ex);
            }
        } else {
            classNames = aVec;
        }
        if (classNames.isEmpty()) {
            return null;
        }
        Enumeration tmpEnum = classNames.elements();
        CompoundQuerySpec aCompoundQuerySpec = new CompoundQuerySpec ();
        aCompoundQuerySpec.setSetOperator (SetOperator.UNION);
        aCompoundQuerySpec.setAdvancedQueryEnabled (true);
        while (tmpEnum.hasMoreElements()) {
            String tmpClass = (String)tmpEnum.nextElement();
            QuerySpec _qs = constructFindCurVaultToOtherVaultsItemsQuery (aFvVault, aQueryLimit, tmpClass);
            _qs.setQueryLimit (-1);
            aCompoundQuerySpec.addComponent (_qs);
        }
        return PersistenceServerHelper.manager.query (aCompoundQuerySpec);
    }

    /**
     * Selects content currently stored in aFvVault's folders whose holder matches a policy item
     * belonging to some other vault. That other vault must be writable and enabled. FvVault
     * appears twice in meaning: as a joined table for the candidate target, and as the constant id
     * of the current vault.
     */
    public static QuerySpec constructFindCurVaultToOtherVaultsItemsQuery(FvVault aFvVault, long aQueryLimit, String aContClass) throws QueryException, WTException, WTPropertyVetoException {
        Class contClas = null;
        Object lockResult = null;
        try {
            contClas = Class.forName (aContClass.trim());
        }
        catch (ClassNotFoundException ex) {
            throw new wt.util.WTException(ex);
        }
        QuerySpec aQuerySpec = new QuerySpec();
        aQuerySpec.setAdvancedQueryEnabled (true);
        ObjectIdentifier objId = PersistenceHelper.getObjectIdentifier (aFvVault);
        // This FvVault table stands for the candidate target vault, not aFvVault itself.
        int FvVaultIndex = aQuerySpec.addClassList (FvVault.class, false);
        int FvPolicyItemClassIndex = aQuerySpec.addClassList (FvPolicyItem.class, false);
        int ContItemIndex = aQuerySpec.addClassList (contClas, false);
        aQuerySpec.setDescendantsIncluded(false, ContItemIndex);
        int HolderToContentIndex = aQuerySpec.addClassList (HolderToContent.class, false);
        int ApplicationDataIndex = aQuerySpec.addClassList (ApplicationData.class, false);
        int FvItemIndex = aQuerySpec.appendClassList (FvItem.class, false);
        int FvFolderIndex = aQuerySpec.appendClassList (FvFolder.class, false);
        // Excludes aFvVault as a target, so content is never matched back to the vault it is
        // already in.
        SearchCondition prSearchCond01 = new SearchCondition(FvVault.class,oid_attr,"<>",objId.getId());
        aQuerySpec.appendWhere (prSearchCond01, new int[]{FvVaultIndex,-1});
        aQuerySpec.appendAnd();
        // Only vaults that are not read-only and are enabled count as targets.
        SearchCondition prSearchCond02 = new SearchCondition(FvVault.class,"readOnly","FALSE");
        aQuerySpec.appendWhere (prSearchCond02, new int[]{FvVaultIndex,-1});
        aQuerySpec.appendAnd();
        SearchCondition prSearchCond03 = new SearchCondition(FvVault.class,"enabled","TRUE");
        aQuerySpec.appendWhere (prSearchCond03, new int[]{FvVaultIndex,-1});
        aQuerySpec.appendAnd();
        // Ties each policy item to its candidate target vault. Every later selector condition
        // therefore refers to policies of that target.
        SearchCondition prSearchCond04 = new SearchCondition(FvVault.class,oid_attr,FvPolicyItem.class,"vaultReference.key.id");
        aQuerySpec.appendWhere (prSearchCond04, new int[]{FvVaultIndex,FvPolicyItemClassIndex});
        aQuerySpec.appendAnd();
        if (wt.admin.DomainAdministered.class.isAssignableFrom (contClas)) {
            SearchCondition prSearchCond05 = new SearchCondition(contClas,"domainRef.key.id",FvPolicyItem.class,"selector.ownerRef.key.id");
            aQuerySpec.appendWhere (prSearchCond05, new int[]{ContItemIndex,FvPolicyItemClassIndex});
            aQuerySpec.appendAnd();
        }
        SearchCondition prSearchCond06 = new SearchCondition(contClas,"thePersistInfo.theObjectIdentifier.classname",FvPolicyItem.class,"selector.typeId");
        aQuerySpec.appendWhere (prSearchCond06, new int[]{ContItemIndex,FvPolicyItemClassIndex});
        aQuerySpec.appendAnd();
        if (wt.lifecycle.LifeCycleManaged.class.isAssignableFrom (contClas)) {
            SearchCondition prSearchCond07 = new SearchCondition(contClas,"state.state",FvPolicyItem.class,"selector.stateName");
            aQuerySpec.appendWhere (prSearchCond07, new int[]{ContItemIndex,FvPolicyItemClassIndex});
            aQuerySpec.appendAnd();
        }
        SearchCondition prSearchCond08 = new SearchCondition(contClas,oid_attr,HolderToContent.class, "roleAObjectRef.key.id");
        aQuerySpec.appendWhere (prSearchCond08, new int[]{ContItemIndex,HolderToContentIndex});
        aQuerySpec.appendAnd();
        SearchCondition prSearchCond09 = new SearchCondition(HolderToContent.class,"roleBObjectRef.key.id",ApplicationData.class,oid_attr);
        aQuerySpec.appendWhere (prSearchCond09, new int[]{HolderToContentIndex,ApplicationDataIndex});
        aQuerySpec.appendAnd();
        // Only the ApplicationData id is selected. A content item matched by several target vaults
        // still yields one id per component, and the UNION merges duplicates across components.
        aQuerySpec.appendSelectAttribute (oid_attr, ApplicationDataIndex,false);
        SearchCondition prSearchCond08_ = new SearchCondition(ApplicationData.class,"streamData.key.id",FvItem.class,oid_attr);
        aQuerySpec.appendWhere (prSearchCond08_, new int[]{ApplicationDataIndex,FvItemIndex});
        aQuerySpec.appendAnd();
        SearchCondition prSearchCond09_ = new SearchCondition(FvItem.class,"folderReference.key.id",FvFolder.class,oid_attr);
        aQuerySpec.appendWhere (prSearchCond09_, new int[]{FvItemIndex,FvFolderIndex});
        aQuerySpec.appendAnd();
        // Unlike the other-vaults query, this requires the content's folder to belong to aFvVault,
        // the source side of the move.
        SearchCondition prSearchCond010 = new SearchCondition(FvFolder.class,"vaultReference.key.id","=",objId.getId());
        aQuerySpec.appendWhere (prSearchCond010, new int[]{FvFolderIndex,-1});
        aQuerySpec.appendAnd();
        aQuerySpec.appendOpenParen();
        SearchCondition prSearchCond011 = new SearchCondition(FvItem.class, "quarantined", "FALSE");
        aQuerySpec.appendWhere (prSearchCond011, new int[]{FvItemIndex,-1});
        aQuerySpec.appendOr();
        SearchCondition prSearchCond012 = new SearchCondition(FvItem.class, "quarantined", "IS NULL");
        aQuerySpec.appendWhere (prSearchCond012, new int[]{FvItemIndex,-1});
        aQuerySpec.appendCloseParen();
        return aQuerySpec;
    }

    /**
     * Unions one component per holder class. Each component selects every content id whose stream
     * is a plain StreamData row, with no policy or quarantine filtering in the component query.
     */
    public QueryResult findForceToSingleVaultItems(FvVault aFvVault, long aQueryLimit, Vector aVec) throws QueryException, WTException, WTPropertyVetoException {
        Object lockResult = null;
        Vector classNames = null;
        if (aVec == null) {
            try {
                classNames = FvHelper.findAllContHolderClasses();
            } catch (Exception ex) {
                throw new wt.util.WTException(ex);
            }
        } else {
            classNames = aVec;
        }
        Enumeration tmpEnum = classNames.elements();
        CompoundQuerySpec aCompoundQuerySpec = new CompoundQuerySpec ();
        aCompoundQuerySpec.setSetOperator (SetOperator.UNION);
        aCompoundQuerySpec.setAdvancedQueryEnabled (true);
        // Each component adds only the class-specific content join. Each holder class contributes
        // all of its StreamData-backed content.
        while (tmpEnum.hasMoreElements()) {
            String tmpClass = (String)tmpEnum.nextElement();
            QuerySpec _qs = constructFindForceToSingleVaultItemsQuery (aFvVault, aQueryLimit, tmpClass);
            _qs.setQueryLimit (-1);
            aCompoundQuerySpec.addComponent (_qs);
        }
        return PersistenceServerHelper.manager.query (aCompoundQuerySpec);
    }

    /**
     * Builds a flat join from holders of this exact class through HolderToContent to
     * ApplicationData and its StreamData row. It has no vault, policy or quarantine conditions.
     */
    public static QuerySpec constructFindForceToSingleVaultItemsQuery(FvVault aFvVault, long aQueryLimit, String aContClass) throws QueryException, WTException, WTPropertyVetoException {
        Class contClas = null;
        Object lockResult = null;
        try {
            contClas = Class.forName (aContClass.trim());
        }
        catch (ClassNotFoundException ex) {
            throw new wt.util.WTException(ex);
        }
        QuerySpec aQuerySpec = new QuerySpec();
        aQuerySpec.setAdvancedQueryEnabled (true);
        int StreamDataIndex = aQuerySpec.addClassList (wt.content.StreamData.class, false);
        int ContItemIndex = aQuerySpec.addClassList (contClas, false);
        aQuerySpec.setDescendantsIncluded(false, ContItemIndex);
        int ApplicationDataIndex = aQuerySpec.addClassList (wt.content.ApplicationData.class, false);
        int HolderToContentIndex = aQuerySpec.addClassList (wt.content.HolderToContent.class, false);
        // Selecting the ApplicationData id keeps the column shape shared by all union components.
        aQuerySpec.appendSelectAttribute (oid_attr, ApplicationDataIndex,false);
        SearchCondition prSearchCond02 = new SearchCondition(contClas,oid_attr,HolderToContent.class,"roleAObjectRef.key.id");
        aQuerySpec.appendWhere (prSearchCond02, new int[]{ContItemIndex,HolderToContentIndex});
        aQuerySpec.appendAnd();
        SearchCondition prSearchCond03 = new SearchCondition(HolderToContent.class,"roleBObjectRef.key.id",ApplicationData.class,oid_attr);
        aQuerySpec.appendWhere (prSearchCond03, new int[]{HolderToContentIndex,ApplicationDataIndex});
        aQuerySpec.appendAnd();
        // The stream reference must be recorded with the exact class name wt.content.StreamData.
        // References to any other stream class are excluded before the id join.
        SearchCondition prSearchCond04 = new SearchCondition(ApplicationData.class,"streamData.key.classname","=","wt.content.StreamData");
        aQuerySpec.appendWhere (prSearchCond04, new int[]{ApplicationDataIndex,-1});
        aQuerySpec.appendAnd();
        // This last condition joins the reference id to a real StreamData row, so references whose
        // target row is absent drop out.
        SearchCondition prSearchCond05 = new SearchCondition(ApplicationData.class,"streamData.key.id",StreamData.class,oid_attr);
        aQuerySpec.appendWhere (prSearchCond05, new int[]{ApplicationDataIndex,StreamDataIndex});
        return aQuerySpec;
    }

    /**
     * Unions one component per holder class. Each component selects non-quarantined StreamData
     * content whose holder no FvVault policy item covers.
     */
    public QueryResult findPDSToTargetForSiteVault(FvVault aFvVault, long aQueryLimit, Vector aVec) throws QueryException, WTException, WTPropertyVetoException {
        Object lockResult = null;
        Vector classNames = null;
        if (aVec == null) {
            try {
                classNames = FvHelper.findAllContHolderClasses();
            } catch (Exception ex) {
                throw new wt.util.WTException(ex);
            }
        } else {
            classNames = aVec;
        }
        Enumeration tmpEnum = classNames.elements();
        CompoundQuerySpec aCompoundQuerySpec = new CompoundQuerySpec ();
        aCompoundQuerySpec.setSetOperator (SetOperator.UNION);
        aCompoundQuerySpec.setAdvancedQueryEnabled (true);
        while (tmpEnum.hasMoreElements()) {
            String tmpClass = (String)tmpEnum.nextElement();
            QuerySpec _qs = constructFindPDSToTargetForSiteVaultQuery (aFvVault, aQueryLimit, tmpClass);
            _qs.setQueryLimit (-1);
            aCompoundQuerySpec.addComponent (_qs);
        }
        return PersistenceServerHelper.manager.query (aCompoundQuerySpec);
    }

    /**
     * Works like constructFindVaultToPDSItemsQuery: a correlated FvPolicyItem query is embedded in
     * a NOT EXISTS on the returned subquery. The content side differs, because it is joined to
     * StreamData rather than to a vault folder item.
     */
    public static QuerySpec constructFindPDSToTargetForSiteVaultQuery(FvVault aFvVault, long aQueryLimit, String aContClass) throws QueryException, WTException, WTPropertyVetoException {
        Class contClas = null;
        Object lockResult = null;
        try {
            contClas = Class.forName (aContClass.trim());
        }
        catch (ClassNotFoundException ex) {
            throw new wt.util.WTException(ex);
        }
        QuerySpec aQuerySpec = new QuerySpec();
        aQuerySpec.setAdvancedQueryEnabled (true);
        try {
            // Alias prefix B keeps the embedded policy query's aliases separate from the outer
            // query's. A veto is ignored and leaves the default prefix.
            aQuerySpec.getFromClause().setAliasPrefix ("B");
        } catch (wt.util.WTPropertyVetoException e) {}
        int FvPolicyItemClassIndex = aQuerySpec.appendClassList (FvPolicyItem.class, false);
        // The policy item is the only table at index 0. The selected column serves only the EXISTS
        // test.
        aQuerySpec.appendSelectAttribute (oid_attr, 0, true);
        QuerySpec aSubQuery = new QuerySpec();
        aSubQuery.setAdvancedQueryEnabled (true);
        int ContItemIndex = aSubQuery.appendClassList (contClas, false);
        int HolderToContentIndex = aSubQuery.appendClassList (HolderToContent.class, false);
        int ApplicationDataIndex = aSubQuery.appendClassList (ApplicationData.class, false);
        int StreamDataIndex = aSubQuery.appendClassList (StreamData.class, false);
        aSubQuery.appendSelectAttribute (oid_attr, ApplicationDataIndex,false);
        // Pairs the embedded query's policy table with the returned query's holder table, so the
        // selector conditions below compare each policy item against the outer holder row.
        TableExpression[] tabExps2 = new TableExpression[2];
        String[] tabAliases = new String[2];
        tabExps2[0] = aQuerySpec.getFromClause().getTableExpressionAt (0);
        tabExps2[1] = aSubQuery.getFromClause().getTableExpressionAt (ContItemIndex);
        tabAliases[0] = aQuerySpec.getFromClause().getAliasAt (0);
        tabAliases[1] = aSubQuery.getFromClause().getAliasAt (ContItemIndex);
        if (wt.admin.DomainAdministered.class.isAssignableFrom (contClas)) {
            SearchCondition prSearchCond02 = new SearchCondition(new ClassAttribute(FvPolicyItem.class,"selector.ownerRef.key.id"),"=",new ClassAttribute(contClas,"domainRef.key.id"));
            aQuerySpec.appendWhere (prSearchCond02,tabExps2,tabAliases);
            aQuerySpec.appendAnd();
        }
        if (wt.lifecycle.LifeCycleManaged.class.isAssignableFrom (contClas)) {
            SearchCondition prSearchCond04 = new SearchCondition(new ClassAttribute(FvPolicyItem.class,"selector.stateName"),"=",new ClassAttribute(contClas,"state.state"));
            aQuerySpec.appendWhere (prSearchCond04,tabExps2,tabAliases);
            aQuerySpec.appendAnd();
        }
        SearchCondition prSearchCond03 = new SearchCondition(new ClassAttribute(FvPolicyItem.class,"selector.typeId"),"=",new ClassAttribute(contClas,"thePersistInfo.theObjectIdentifier.classname"));
        aQuerySpec.appendWhere (prSearchCond03,tabExps2,tabAliases);
        aQuerySpec.appendAnd();
        // Any FvVault-referencing policy item qualifies, whatever its vault. This is the last
        // condition of the embedded query, so no AND follows.
        SearchCondition prSearchCond05 = new SearchCondition(FvPolicyItem.class,"vaultReference.key.classname","=",FvVault.class.getName());
        aQuerySpec.appendWhere (prSearchCond05, new int[]{FvPolicyItemClassIndex,-1});
        SearchCondition prSearchCond06 = new SearchCondition(contClas,oid_attr,HolderToContent.class, "roleAObjectRef.key.id");
        aSubQuery.appendWhere (prSearchCond06, new int[]{ContItemIndex,HolderToContentIndex});
        aSubQuery.appendAnd();
        SearchCondition prSearchCond07 = new SearchCondition(HolderToContent.class,"roleBObjectRef.key.id",ApplicationData.class,oid_attr);
        aSubQuery.appendWhere (prSearchCond07, new int[]{HolderToContentIndex,ApplicationDataIndex});
        aSubQuery.appendAnd();
        // The content must still be stored as a StreamData row, meaning it has not been placed in
        // a vault folder item.
        SearchCondition prSearchCond08 = new SearchCondition(ApplicationData.class,"streamData.key.id",StreamData.class,oid_attr);
        aSubQuery.appendWhere (prSearchCond08, new int[]{ApplicationDataIndex,StreamDataIndex});
        aSubQuery.appendAnd();
        // The parenthesised group treats a null quarantine flag as not quarantined, and an AND
        // follows because the NOT EXISTS comes next.
        aSubQuery.appendOpenParen();
        SearchCondition prSearchCond09 = new SearchCondition(StreamData.class, "quarantined", "FALSE");
        aSubQuery.appendWhere (prSearchCond09, new int[]{StreamDataIndex,-1});
        aSubQuery.appendOr();
        SearchCondition prSearchCond010 = new SearchCondition(StreamData.class, "quarantined", "IS NULL");
        aSubQuery.appendWhere (prSearchCond010, new int[]{StreamDataIndex,-1});
        aSubQuery.appendCloseParen();
        aSubQuery.appendAnd();
        // keep only content that no matching policy item covers
        aSubQuery.appendWhere (new NegatedExpression(new ExistsExpression(aQuerySpec)), new int[]{});
        // Only the subquery is returned. It already embeds the policy query through the NOT
        // EXISTS.
        return aSubQuery;
    }

}
