/*
 * Restricts a query so that the table at fromIndex holds only objects whose container matches a
 * ContainerSpec, optionally negated. getExpression asks WTContainerHelper for a subselect
 * condition and, where every component query of that subselect has a where expression, inlines
 * those expressions in place of the subselect. The condition is Externalizable. It writes a
 * version UID followed by its three fields, and on read it accepts either the current UID or one
 * older UID with the same field layout.
 */
package wt.inf.container;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;
import java.util.Vector;

import wt.fc.EvolvableHelper;
import wt.pds.PDSObjectInput;
import wt.pds.StatementSpec;
import wt.pds.WhereCondition;
import wt.query.CompositeWhereExpression;
import wt.query.CompoundQuerySpec;
import wt.query.LogicalOperator;
import wt.query.NegatedExpression;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.SubSelectExpression;
import wt.query.TableExpression;
import wt.query.WhereClause;
import wt.query.WhereExpression;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Where condition that restricts a query to the containers of a container
 * specification.
 */
public final class ContainerSpecWhereCondition implements WhereCondition, Externalizable
{
    private static final String RESOURCE = "wt.inf.container.containerResource";
    private static final String CLASSNAME = ContainerSpecWhereCondition.class.getName();
    /**
     * The container specification whose containers the query is limited to.
     */
    private ContainerSpec containerSpec;
    /**
     * Position in the query's class list of the table being restricted.
     */
    private int fromIndex;
    /**
     * When true, the condition keeps rows outside the specified containers instead.
     */
    private boolean negate;
    static final long serialVersionUID = 1L;
    public static final long EXTERNALIZATION_VERSION_UID = 4499208277212942519L;
    protected static final long OLD_FORMAT_VERSION_UID = -5779219693260354550L;

    public void writeExternal(ObjectOutput output) throws IOException
    {
        // The UID must come first and the fields in this order, because readExternal and both read
        // paths consume them in the same sequence.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        output.writeObject(containerSpec);
        output.writeInt(fromIndex);
        output.writeBoolean(negate);
    }


    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
    {
        // Reads the UID written by writeExternal and hands it to readVersion to choose a field
        // reader.
        long serialVersionUID = input.readLong();
        this.readVersion(this, input, serialVersionUID, false, false);
    }


    protected boolean readVersion(ContainerSpecWhereCondition copy, ObjectInput input, long serialVersionUID, boolean restoreIdentity, boolean persistent)
            throws IOException, ClassNotFoundException
    {
        // The current UID reads directly, and any other UID goes through readOldVersion.
        if(serialVersionUID == EXTERNALIZATION_VERSION_UID)
        {
            return this.readVersion4499208277212942519L(input, serialVersionUID, persistent);
        }
        boolean rc = this.readOldVersion(input, serialVersionUID, restoreIdentity, persistent);
        // For old-format data from a PDSObjectInput, EvolvableHelper is asked to rewrite the
        // stored object so it is saved in the current format.
        if(input instanceof PDSObjectInput)
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        return rc;
    }


    private boolean readOldVersion(ObjectInput input, long serialVersionUID, boolean restoreIdentity, boolean persistent)
            throws IOException, ClassNotFoundException
    {
        long inputUID = serialVersionUID;
        // The old format stores the same three fields in the same order, so it reads identically.
        if(inputUID == OLD_FORMAT_VERSION_UID)
        {
            containerSpec = (ContainerSpec)input.readObject();
            fromIndex = input.readInt();
            negate = input.readBoolean();
            return true;
        } else
        {
            // Any other UID is rejected, and the message names both the stream UID and the local
            // one.
            throw new InvalidClassException(CLASSNAME, (new StringBuilder()).append("Local class not compatible: stream classdesc externalizationVersionUID=").append(inputUID).append(" local class externalizationVersionUID=").append(EXTERNALIZATION_VERSION_UID).toString());
        }
    }

    public ContainerSpec getContainerSpec()
    {
        return containerSpec;
    }

    /**
     * The setters perform no checks and never actually veto, even though they declare the
     * exception.
     */
    public void setContainerSpec(ContainerSpec containerSpec) throws WTPropertyVetoException
    {
        this.containerSpec = containerSpec;
    }

    public int getFromIndex()
    {
        return fromIndex;
    }

    public void setFromIndex(int fromIndex) throws WTPropertyVetoException
    {
        this.fromIndex = fromIndex;
    }

    public boolean isNegate()
    {
        return negate;
    }

    public void setNegate(boolean negate) throws WTPropertyVetoException
    {
        this.negate = negate;
    }

    public ContainerSpecWhereCondition()
    {
    }

    /**
     * Construct a new <i>ContainerSpecWhereCondition</i>.
     * @param containerSpec The container specifications to search in.
     * @param fromIndex The index of the table in the query specification.
     * @param negate Negate the container specifications.
     */
    public ContainerSpecWhereCondition(ContainerSpec containerSpec, int fromIndex, boolean negate) throws WTException
    {
        try
        {
            setContainerSpec(containerSpec);
            setFromIndex(fromIndex);
            setNegate(negate);
        }
        catch(WTPropertyVetoException wtpve)
        {
            // Any veto exception from the setters is wrapped as a WTContainerException.
            throw new WTContainerException(wtpve);
        }
    }

    /**
     * @see WhereCondition
     */
    public int[] getOuterJoinFromIndicies()
    {
        // The condition adds no outer joins.
        return null;
    }

    /**
     * @see WhereCondition
     */
    public WhereExpression getExpression(Vector classList) throws WTException
    {
        // Conditions only apply to WTContained tables; for any other table class the method
        // returns null and no restriction is produced.
        Class tableClass = ((TableExpression)classList.get(fromIndex)).getTableClass();
        if(!WTContained.class.isAssignableFrom(tableClass))
            return null;
        SearchCondition result = WTContainerHelper.getWhereContainerIn(containerSpec, new Class[] {
            tableClass
        }, negate);
        result.setFromIndicies(new int[] {
            fromIndex
        }, 0);
        // The helper's condition compares against a subselect on its right-hand side, and the cast
        // relies on that.
        SubSelectExpression subSelect = (SubSelectExpression)result.getRightHandSide();
        StatementSpec spec = subSelect.getSubSelect();
        if(spec instanceof CompoundQuerySpec)
        {
            CompoundQuerySpec compoundSpec = (CompoundQuerySpec)spec;
            List querySpecs = compoundSpec.getAllComponentQuerySpecs();
            // A compound subselect with more than one component is replaced by the OR of each
            // component's first where expression, for example (E1 OR E2) for two components.
            if(querySpecs.size() > 1)
            {
                boolean isSimple = true;
                CompositeWhereExpression compositeExpression = new CompositeWhereExpression(LogicalOperator.OR);
                QuerySpec querySpec;
                WhereClause clause;
                // The update clause appends each component's expression after the body checks it;
                // a break skips the append and leaves isSimple false.
                for(java.util.Iterator iter = querySpecs.iterator(); iter.hasNext(); compositeExpression.append(clause.getWhereExpression(0)))
                {
                    querySpec = (QuerySpec)iter.next();
                    clause = querySpec.getWhereClause();
                    if(clause == null || clause.getWhereExpression(0) == null)
                    {
                        isSimple = false;
                        break;
                    }
                }

                // If any component lacks a where expression, the subselect condition is returned
                // unchanged.
                if(!isSimple)
                {
                    WhereExpression expr = result;
                    expr.setFromIndicies(new int[] {
                        fromIndex
                    }, 0);
                    return expr;
                }
                compositeExpression.setFromIndicies(new int[] {
                    fromIndex
                }, 0);
                // When the copied inner expressions stand in for the subselect, negation is
                // applied by wrapping them, giving NOT(E1 OR E2).
                if(negate)
                    return new NegatedExpression(compositeExpression);
                else
                    return compositeExpression;
            } else
            {
                // A compound spec with at most one component keeps the subselect condition, whose
                // from index was already set above.
                return result;
            }
        } else
        {
            QuerySpec querySpec = (QuerySpec)spec;
            WhereClause clause = querySpec.getWhereClause();
            // A plain query's first where expression is used directly, retargeted at fromIndex and
            // wrapped when negate is set.
            if(clause != null && clause.getWhereExpression(0) != null)
            {
                WhereExpression expression = clause.getWhereExpression(0);
                expression.setFromIndicies(new int[] {
                    fromIndex
                }, 0);
                if(negate)
                    return new NegatedExpression(expression);
                else
                    return expression;
            } else
            {
                // With no where expression to inline, the subselect condition is used.
                WhereExpression expression = result;
                expression.setFromIndicies(new int[] {
                    fromIndex
                }, 0);
                return expression;
            }
        }
    }

    /**
     * Reads the fields in the order writeExternal wrote them.
     */
    private boolean readVersion4499208277212942519L(ObjectInput input, long serialVersionUID, boolean restoreIdentity)
            throws IOException, ClassNotFoundException
    {
        containerSpec = (ContainerSpec)input.readObject();
        fromIndex = input.readInt();
        negate = input.readBoolean();
        return true;
    }
}
