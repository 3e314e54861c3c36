package wt.fc.batch;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import wt.fc.EvolvableHelper;
import wt.fc.IdUpdateCountObject;
import wt.fc.IdUpdateCountObjectList;
import wt.fc.PersistInfo;
import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.introspection.ColumnDescriptor;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospector;
import wt.pds.DatabaseInfoUtilities;
import wt.pds.PDSObjectInput;
import wt.pds.StatementSpec;
import wt.pom.DBProperties;
import wt.query.ArrayExpression;
import wt.query.ArrayTableExpression;
import wt.query.ClassAttribute;
import wt.query.ClassTableExpression;
import wt.query.ColumnListExpression;
import wt.query.CompositeWhereExpression;
import wt.query.CompoundQuerySpec;
import wt.query.ConstantExpression;
import wt.query.LogicalOperator;
import wt.query.QuerySpec;
import wt.query.RelationalExpression;
import wt.query.SearchCondition;
import wt.query.SetOperator;
import wt.query.SubSelectExpression;
import wt.query.TableColumn;
import wt.query.WhereExpression;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public abstract class AbstractBatchSpec implements BatchSpec, Externalizable {
    /** Resource bundle for this class */
    private static final String RESOURCE =
            "wt.fc.batch.batchResource";

    /**
     * The fully qualified name of the class.
     */
    private static final String CLASSNAME = AbstractBatchSpec.class.getName();
    /**
     * The type of object to process.
     */
    private ClassTableExpression target;

    /**
     * The constraints on the type.
     */
    private WhereExpression where = null;

    /**
     * Specifies whether to chunk the operation.
     */
    private boolean chunkingEnabled = true;

    static final long serialVersionUID = 1;
    public static final long EXTERNALIZATION_VERSION_UID = -2908565145536381423L;
    protected static final long OLD_FORMAT_VERSION_UID = 1545837406965051419L;

    private static final String OID_COLUMN_ALIAS;
    private static final String UPDATE_COUNT_COLUMN_ALIAS;
    private static final String ID_UPDATE_COUNT_SELECT_LIST;
    static {
        try {
            // Column names come from the IdUpdateCountObject descriptors: index 0 is the object id
            // and index 1 is the update count. They become the column aliases of every array table
            // built here. If they cannot be read, class loading fails with
            // ExceptionInInitializerError.
            ColumnDescriptor[] desc = DatabaseInfoUtilities
                    .getValidColumnDescriptors(WTIntrospector.getClassInfo(IdUpdateCountObject.class));
            OID_COLUMN_ALIAS = desc[0].getColumnName();
            UPDATE_COUNT_COLUMN_ALIAS = desc[1].getColumnName();
            ID_UPDATE_COUNT_SELECT_LIST = OID_COLUMN_ALIAS + "," + UPDATE_COUNT_COLUMN_ALIAS;
        }
        catch (WTException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Outputs the object data.
     */
    public void writeExternal (ObjectOutput out) throws IOException {
        // The version id is written first so readVersion can choose the reader. The field order
        // here must match both read methods.
        out.writeLong(EXTERNALIZATION_VERSION_UID);
        out.writeBoolean(this.chunkingEnabled);
        out.writeObject(this.target);
        out.writeObject(this.where);
    } //writeExternal

    /**
     * Inputs the object data.
     */
    public void readExternal (ObjectInput in) throws IOException, ClassNotFoundException {
        this.readVersion(this, in, in.readLong(), false, false);

    } // end readExternal

    protected boolean readVersion(AbstractBatchSpec obj, ObjectInput in, long version,
            boolean passThroughPartitionCloning, boolean forceRead) throws IOException, ClassNotFoundException {
        // The current format is read directly. Any other id goes to readOldVersion, which either
        // reads the older format or throws.
        if (version == EXTERNALIZATION_VERSION_UID) {
            return readVersion_2908565145536381423L(in, version, forceRead);
        }
        else {
            boolean oldFormat = readOldVersion(in, version, passThroughPartitionCloning, forceRead);
            // For stored blobs read in the old format, this asks for the object to be written back
            // in the current format.
            if (in instanceof PDSObjectInput) {
                EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
            return oldFormat;
        }
    } // end readVersion

    private boolean readOldVersion(ObjectInput in, long version, boolean passThroughPartitionCloning,
            boolean forceRead) throws IOException, ClassNotFoundException {
        boolean oldFormat = true;
        // Only this one older id is accepted. The field order is the same as the current format.
        if (version == OLD_FORMAT_VERSION_UID) {
            this.chunkingEnabled = in.readBoolean();
            this.target = (ClassTableExpression) in.readObject();
            this.where = (WhereExpression) in.readObject();
        }
        else {
            // Any unknown version fails deserialization instead of reading fields with the wrong
            // layout.
            throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc "
                    + "externalizationVersionUID=" + version + " local class externalizationVersionUID="
                    + EXTERNALIZATION_VERSION_UID);
        }
        return oldFormat;
    }

    public ClassTableExpression getTarget () {
        return this.target;
    }

    /**
     * Sets the {@link wt.fc.collections.WTCollection WTCollection} of
     * {@link wt.fc.Persistable Persistable} objects upon which the Batch Processing Engine
     * will perform processing.
     *
     * @param target
     *            The {@link ClassTableExpression ClassTableExpression} of the target
     *            {@link wt.fc.collections.WTCollection WTCollection} of
     *            {@link wt.fc.Persistable Persistable} objects.
     * @throws WTPropertyVetoException
     *             If the value of this parameter does not conform to design rules.
     */
    public void setTarget (ClassTableExpression target) throws WTPropertyVetoException {
        // Validation runs before assignment, so a null target is rejected and the previous target
        // is kept.
        targetValidate(target);
        this.target = target;
    } //setTarget

    /**
     * Validation method for target.
     */
    private void targetValidate (ClassTableExpression target) throws WTPropertyVetoException {
        if (target == null) {
            Object args[] = { new PropertyDisplayName(CLASSNAME, "target") };
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "22",
                    args, new PropertyChangeEvent(this, "target", this.target, target));
        }
    } //targetValidate

    /**
     * Gets the conditions that must match for the
     * {@link wt.fc.Persistable Persistable} object to be included in the batch session.
     *
     * @return The {@link wt.query.WhereExpression WhereExpression} containing the conditions.
     */
    public WhereExpression getWhere () {
        return this.where;
    }

    /**
     * Sets the criteria for objects that match the filter.
     * <P>
     * The where clause <B>must</B> satisfy the following criteria:
     * <UL>
     * <LI>All attributes in the where clause must belong to the <CODE>target</CODE> class.
     * </UL>
     *
     * @param where
     *            The {@link wt.query.WhereExpression WhereExpression} that defines the conditions on the target.
     * @throws WTPropertyVetoException
     *             If the value of this parameter does not conform to the design rules.
     * @see #setTarget(ClassTableExpression)
     */
    public void setWhere (WhereExpression where) throws WTPropertyVetoException {
        // Validation reads the current target, so the target must already be set whenever the
        // where refers to class attributes. A rejected where leaves the previous value unchanged.
        validate(where);
        this.where = where;
    }

    /**
     * Returns whether chunking is enabled.
     */
    public boolean isChunkingEnabled () {
        return chunkingEnabled;
    }

    /**
     * Sets whether chunking is enabled.
     */
    public void setChunkingEnabled (boolean chunkingEnabled) {
        this.chunkingEnabled = chunkingEnabled;
    }

    /**
     * Append a where clause with the specified operator.
     * 
     * @param nextWhere
     *            WhereExpression to be appended to the existing where clause.
     * @param operator
     *            LogicalOperator to use.
     */
    public void appendWhere (WhereExpression nextWhere, LogicalOperator operator) throws WTPropertyVetoException {

        // A null nextWhere leaves the current where unchanged. The existing where comes first in
        // the composite, followed by the new one.
        if (nextWhere != null) {
            if (where != null) {
                CompositeWhereExpression newWhere = new CompositeWhereExpression(operator);
                newWhere.append(this.where);
                newWhere.append(nextWhere);
                nextWhere = newWhere;
            }
            setWhere(nextWhere);
        }
    }

    /**
     * Appends a where clause to the where clause using the WTCollection of objects.
     * 
     * @param collection
     *            the collection to include
     * @param useTable
     *            if true, a table or a comparison with a table predicate is appended; otherwise, a list of constants is
     *            appended
     * @param operator
     *            the logical operator to use (e.g., LogicalOperator.OR)
     */
    public void appendWhere (WTCollection collection, boolean useTable, LogicalOperator operator) throws WTException,
            WTPropertyVetoException {
        // This will return only the items of the collection for this class and its subtypes.
        WTCollection myCollection = collection.subCollection(target.getTableClass(), target.isDescendantsIncluded());
        // This is the size after filtering to the target class and, if included, its descendants.
        // Objects of other classes are ignored.
        int collectionLen = myCollection.size();
        ClassAttribute classAttr = new ClassAttribute(target.getTableClass(), "thePersistInfo.theObjectIdentifier.id");
        WhereExpression nextWhere = null;
        if (useTable) {
            // If the collection is small enough, just use a composite where expression with an id = and an updateCount =
            // for each object
            if (DBProperties.BATCH_SPEC_TABLE_EXPRESSION_THRESHOLD == -1
                    || collectionLen <= DBProperties.BATCH_SPEC_TABLE_EXPRESSION_THRESHOLD) {
                Persistable persist;
                Iterator<Persistable> iter = myCollection.persistableIterator();
                // A single object gets its AND condition directly, without an enclosing OR.
                if (collectionLen == 1) {
                    persist = iter.next();
                    // Create the AND only for the single object case
                    nextWhere = buildIdUpdateCountWhereExpression(target.getTableClass(), persist);
                }
                else {
                    nextWhere = new CompositeWhereExpression(LogicalOperator.OR);
                    while (iter.hasNext()) {
                        persist = iter.next();
                        ((CompositeWhereExpression) nextWhere).append(
                                buildIdUpdateCountWhereExpression(target.getTableClass(), persist));
                    }
                }
            }
            // Otherwise, we add a "where object in (subselect)".
            else {
                RelationalExpression nextRelExprLeft = null;
                RelationalExpression nextRelExprRight = null;
                // With a column list, the (id, updateCount) pair is matched IN the array table.
                // Otherwise only the id is compared against a subselect, which does the update
                // count matching itself. Here BATCH_SPEC_USE_COLUMN_LIST is false, so the
                // subselect always joins the class table.
                if (DBProperties.BATCH_SPEC_USE_COLUMN_LIST) {
                    ColumnListExpression colList = new ColumnListExpression();
                    colList.addColumn(classAttr);
                    colList.addColumn(new ClassAttribute(target.getTableClass(), "thePersistInfo.updateCount"));
                    nextRelExprLeft = colList;
                    nextRelExprRight = buildIdUpdateCountTableExpression(myCollection, null);
                }
                else {
                    nextRelExprLeft = classAttr;
                    nextRelExprRight = buildIdUpdateCountSubSelectExpression(myCollection,
                            DBProperties.BATCH_SPEC_USE_COLUMN_LIST);
                }
                nextWhere = new SearchCondition(nextRelExprLeft, "IN", nextRelExprRight);
            }
        }
        else {
            // Without a table, only ids are compared, so update counts are not checked.
            long[] oids = myCollection.toArray(new long[collectionLen]);
            if (collectionLen == 1) {
                nextWhere = new SearchCondition(classAttr, "=", new ConstantExpression(new Long(oids[0])));
            }
            else {
                nextWhere = new SearchCondition(classAttr, "IN", new ArrayExpression(oids));
            }
        }
        // The new condition is joined to any existing where with the given operator and
        // revalidated through setWhere.
        appendWhere(nextWhere, operator);
    }

    /**
     * Constructs and initializes the object that specifies the batch process session.
     */
    public AbstractBatchSpec () {
        super();
    }

    /**
     * Constructs and configures the object that specifies the batch process session.
     */
    public AbstractBatchSpec (ClassTableExpression target, WhereExpression where) throws WTPropertyVetoException {
        super();
        // The target must be set before the where, because where validation reads the target's
        // class.
        this.setTarget(target);
        this.setWhere(where);
    }

    /**
     * Returns the base table name of the target.
     */
    @Override
    public String getTargetTableName () throws WTException {
        return DatabaseInfoUtilities.getBaseTableName(this.target.getTableClass());
    }

    /**
     * Reads fields in the same order writeExternal wrote them.
     */
    private boolean readVersion_2908565145536381423L(ObjectInput in, long version, boolean forceRead) throws IOException,
            ClassNotFoundException {
        this.chunkingEnabled = in.readBoolean();
        this.target = (ClassTableExpression) in.readObject();
        this.where = (WhereExpression) in.readObject();
        return true;
    }

    /**
     * Gets the target classes.
     * 
     * @return {@link java.util.List List} of target classes
     * @throws WTException
     */
    public List<Class> getAffectedClasses () throws WTException {
        List<Class>classes = null;
        List<ClassTableExpression>tables = target.getTables();

        // A null table list yields an empty result rather than failing.
        int size = tables == null ? 0 : tables.size();
        classes = new ArrayList<Class>(size);
        for (int i = 0; i < size; i++) {
            classes.add(tables.get(i).getTableClass());
        }
        return classes;
    }

    public String toString () {
        StringBuilder sb = new StringBuilder();
        String classes = null;
        try {
            // Collecting into a set removes duplicate class names, and their order is not kept.
            classes = getAffectedClasses().stream()
                    .map((c) -> {
                        return c.getName();
                    })
                    .collect(Collectors.toSet())
                    .toString();
        }
        catch (WTException e) {
            // A marker string replaces the class list, so toString never propagates the
            // WTException.
            classes = "!!Exception!!";
        }
        sb.append(this.getClass().getName()).append("{classes=");
        sb.append(classes).append(" where=").append(where);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Builds a union sub select statement as an expression for a collection of objects.
     */
    private static SubSelectExpression buildIdUpdateCountSubSelectExpression (WTCollection collection,
            boolean simpleSelect) throws WTException, WTPropertyVetoException {
        StatementSpec mySpec = null;
        QuerySpec qs;
        // Builds one branch per concrete class, using subCollection(currClass, false) so subtypes
        // are not repeated. The first branch stays a plain QuerySpec. The second wraps both in a
        // UNION, and later branches are added to that UNION.
        for (Iterator iter = collection.classIterator(); iter.hasNext();) {
            Class currClass = (Class) iter.next();
            qs = buildIdUpdateCountQuerySpec(currClass, collection.subCollection(currClass, false), simpleSelect);
            if (mySpec == null) {
                mySpec = qs;
            }
            else {
                if (mySpec instanceof QuerySpec) {
                    CompoundQuerySpec cqs = new CompoundQuerySpec();
                    cqs.setSetOperator(SetOperator.UNION);
                    cqs.addComponent(mySpec);
                    cqs.addComponent(qs);
                    mySpec = cqs;
                }
                else {
                    ((CompoundQuerySpec) mySpec).addComponent(qs);
                }
            }
        }
        return new SubSelectExpression(mySpec);
    }

    /**
     * Builds a query to obtain the id and updateCount for a set of WTCollections for class currClass.
     */
    private static QuerySpec buildIdUpdateCountQuerySpec (Class currClass, WTCollection collection, boolean simpleSelect)
            throws WTException, WTPropertyVetoException {
        QuerySpec qs = new QuerySpec();
        int originalTableIndex = -1;
        // With a simple select, the class table is not joined and the array table alone supplies
        // id and updateCount. Otherwise descendants are excluded because each subtype gets its own
        // UNION branch.
        if (!simpleSelect) {
            ClassTableExpression cte = new ClassTableExpression(currClass);
            cte.setDescendantsIncluded(false);
            originalTableIndex = qs.appendFrom(cte);
        }

        // This array is filled as a side effect of building the table expression, in iteration
        // order, and then feeds the IN condition below.
        long[] oids = new long[collection.size()];
        ArrayTableExpression ate = buildIdUpdateCountTableExpression(collection, oids);
        int tableIndex = qs.appendFrom(ate);
        // The generated alias is needed to address the array table's columns by the aliases
        // resolved at class load.
        String tableAlias = qs.getFromClause().getAliasAt(tableIndex);

        TableColumn id = new TableColumn(tableAlias, OID_COLUMN_ALIAS);
        TableColumn updateCount = new TableColumn(tableAlias, UPDATE_COUNT_COLUMN_ALIAS);
        if (simpleSelect) {
            qs.appendSelect(id, true);
            qs.appendSelect(updateCount, true);
        }
        else {
            ClassAttribute ca = new ClassAttribute(currClass, "thePersistInfo.theObjectIdentifier.id");
            // The id is selected from the class table, not the array table. All three conditions
            // below target that same table, which is why the index array repeats
            // originalTableIndex once per condition.
            qs.appendSelect(ca, new int[] { originalTableIndex }, true);
            // A row qualifies only when its id is in the collection and both id and updateCount
            // equal an array row. A row whose update count has changed since the collection was
            // read is left out.
            CompositeWhereExpression cwe = new CompositeWhereExpression(LogicalOperator.AND);
            cwe.append(new SearchCondition(ca, "IN", new ArrayExpression(oids)));
            cwe.append(new SearchCondition(ca, "=", id));
            cwe.append(new SearchCondition(new ClassAttribute(currClass, "thePersistInfo.updateCount"), "=",
                    updateCount));
            qs.appendWhere(cwe, new int[] { originalTableIndex, originalTableIndex, originalTableIndex });
        }
        return qs;
    }

    /**
     * Builds a table expression which when selected contains the id and updateCount of the objects in the specified
     * collection.
     */
    private static ArrayTableExpression buildIdUpdateCountTableExpression (WTCollection collection, long[] oids)
            throws WTException, WTPropertyVetoException {
        Object[] vals = new Object[collection.size()];
        int index = 0;
        long oid = 0;
        PersistInfo persistInfo = null;
        Persistable persist = null;
        for (Iterator iter = collection.persistableIterator(); iter.hasNext();) {

            persist = (Persistable) iter.next();
            persistInfo = persist.getPersistInfo();
            oid = persistInfo.getObjectIdentifier().getId();
            if (oids != null) {
                oids[index] = oid;
            }
            // Each row is a two-element pair {id, updateCount}, in the column order of
            // ID_UPDATE_COUNT_SELECT_LIST.
            Object[] c = new Object[2];
            c[0] = new Long(oid);
            c[1] = new Long(persistInfo.getUpdateCount());
            vals[index++] = c;
        }

        ArrayTableExpression ate = new ArrayTableExpression();
        ate.setValues(vals);
        // Either the rows are typed as IdUpdateCountObjectList, or the columns are named through
        // the explicit select list.
        if (DBProperties.BATCH_SPEC_USE_TABLE_TYPE) {
            ate.setType(IdUpdateCountObjectList.class);
        }
        else {
            ate.setSelectList(ID_UPDATE_COUNT_SELECT_LIST);
        }
        return ate;
    }

    /**
     * Builds a where expression which compares the id and updateCount to the one in the persist.
     */
    private static WhereExpression buildIdUpdateCountWhereExpression (Class currClass, Persistable persist)
            throws WTException {
        CompositeWhereExpression cwe = new CompositeWhereExpression(LogicalOperator.AND);
        PersistInfo persistInfo = persist.getPersistInfo();
        cwe.append(new SearchCondition(currClass, "thePersistInfo.theObjectIdentifier.id", "=", persistInfo
                .getObjectIdentifier().getId()));
        cwe.append(new SearchCondition(currClass, "thePersistInfo.updateCount", "=", persistInfo.getUpdateCount()));
        return cwe;
    }

    /**
     * Verifies that all classAttributes in the classAttributes of the specified where reference the target
     * ClassTableExpression or its superclasses.
     */
    private void validate (WhereExpression where) throws WTPropertyVetoException {

        if (where == null) {
            return;
        }
        List<ClassAttribute>cas = where.getClassAttributes();
        // A where without class attributes has nothing to check against the target.
        if (cas.size() <= 0) {
            return;
        }
        for (ClassAttribute ca : cas) {
            // Each attribute's class must be the target class or a supertype or interface of it.
            // An attribute declared on a subtype of the target is rejected.
            if (!ca.getTargetClass().isAssignableFrom(this.getTarget().getTableClass())) {
                Object[] args = { ca.getTargetClass(), ca.getAttributeName(), this.getTarget().getTableClass() };
                throw new WTPropertyVetoException(RESOURCE, "0", args, new PropertyChangeEvent(this, "where", this.where,
                        where));
            }
        }
    }

}
