package wt.index;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SetAccess;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.ObjectInput;
import java.util.List;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomainServerHelper;
import wt.admin.Selector;
import wt.fc.Item;
import wt.fc.ObjectIdentifier;
import wt.util.WTException;

/**
 * The fundamental building block of policy specifications, which map batches of objects to sets of
 * indexers.
 * 
 */
@GenAsPersistable(
    superClass = Item.class,
    versions = {-6428705470019182286L},
    properties = {
    @GeneratedProperty(
        name = "indexers",
        type = IndexerSet.class,
        javaDoc = "Set of indexers that constitute the rule's consequent.",
        accessors = @PropertyAccessors(
            setExceptions = {}
        ),
        constraints = @PropertyConstraints(
            upperLimit = 4000
        )
    ),
    @GeneratedProperty(
        name = "selector",
        type = Selector.class,
        accessors = @PropertyAccessors(
            setAccess = SetAccess.PROTECTED
        ),
        constraints = @PropertyConstraints(
            required = true
        )
    ),
})


public class IndexPolicyRule extends _IndexPolicyRule {

    // Serialization version of the Java object itself; the externalized form read by
    // readVersion_6428705470019182286L is versioned separately.
    static final long serialVersionUID = 1L;
    /**
     * Create a new instance of the class, and initialize its attributes.
     *
     * @param selector
     *            Selector to be used in the rule's antecedent.
     */
    protected static IndexPolicyRule newIndexPolicyRule(
            Selector selector) throws WTException {
        // Instances come only from this factory, so every rule has passed the selector check in
        // initialize.
        IndexPolicyRule rule = new IndexPolicyRule();
        rule.initialize(selector);
        return rule;
    }

    /**
     *
     * @throws WTException
     */
    protected void initialize(
            Selector selector) throws WTException {
        // The check runs before any state is set, so a rejected selector leaves no domain,
        // selector or indexers on the rule.
        if (selector.isGoodForRule() == false)
            throw new IndexPolicyException(null, "wt.index.indexResource", "2",
                    null);
        // The rule lives in the domain that owns its selector; the owner reference must be an
        // AdminDomainRef or the cast throws ClassCastException.
        setDomainRef(
                (AdminDomainRef) selector.getOwnerRef());
        try {
            this.setSelector(
                    selector);
            // A new rule starts with an empty IndexerSet rather than null, so getIndexerSet works
            // before any indexer is added.
            this.setIndexers(
                    new IndexerSet());
        } catch (PropertyVetoException e) {
            // Vetoes from either setter are rethrown as IndexPolicyException, so callers see only
            // WTException subtypes.
            throw new IndexPolicyException(e);
        }
    }

    /**
     * Provides a string representation of the receiver.
     *
     * @return String representation of the receiver.
     * @override
     */
    @Override
    public String toString() {
        StringBuilder toString = new StringBuilder();
        
        // Renders as "<selector> -> <indexers>", matching the antecedent and consequent of the
        // rule.
        toString.append(getSelector() + " -> " + getIndexers());
        return toString.toString();
    }

    /**
     * Reads the persistable object from the specified stream.
     *
     * @param input
     *            Stream from which to read.
     * @param version
     *            Version of the object's externalized form.
     * @param skipSuper
     *            Whether reading the superclass state is skipped.
     * @exception IOException
     * @exception ClassNotFoundException
     */
    @Override
    boolean readVersion_6428705470019182286L(ObjectInput input,
            long version,
            boolean skipSuper) throws java.io.IOException,
            java.lang.ClassNotFoundException {
        // skipSuper lets a caller that has already read the superclass state read only this
        // class's fields.
        if (!skipSuper)
            super_readExternal_IndexPolicyRule(input);

        // Fields must be read in the order they were written for this version: indexers first,
        // then selector.
        indexers = (IndexerSet) input.readObject();
        selector = (Selector) input.readObject();
        return true;
    }

    /**
     * @return Names of the rule's indexers
     */
    public List<String> getIndexerSet() {
        return getIndexers().getIndexerSet();
    }

    /**
     * Does this rule's antecedent apply absent an explicitly defined rule in another domain?
     *
     * @param rule
     * @return
     * @throws WTException
     */
    public boolean isMoreGeneral(
            IndexPolicyRule rule) throws WTException {

        // True only when both hold: the receiver's selector is more general than the argument's,
        // and the receiver's domain is the argument's domain or one of its ancestors.
        boolean ruleMoreGeneral = false;

        Selector targetSelector = rule.getSelector();
        Selector sourceSelector = getSelector();

        // The selector test comes first so the ancestor lookup is made only when it can change the
        // answer.
        ruleMoreGeneral = sourceSelector.isMoreGeneral(
                targetSelector);

        if (ruleMoreGeneral) {
            AdminDomainRef targetDomain = rule.getDomainRef();
            AdminDomainRef sourceDomain = getDomainRef();

            // the receiver is more general if its domain is the target's domain or one of its ancestors
            if (sourceDomain.equals(targetDomain) == true)
                return true;

            else {
                // Ancestors are those of the argument rule's domain, not of the receiver's.
                long[] ancestorDomainIds = getAncestorDomainIds(
                        rule);
                for (long domainId : ancestorDomainIds) {
                    // Domains are matched by numeric id alone; an empty ancestor array yields
                    // false.
                    ObjectIdentifier sourceDomainOID = (ObjectIdentifier) sourceDomain.getKey();
                    if (sourceDomainOID.getId() == domainId)
                        return true;
                }
            }
        }
        return false;
    }

    // Each call asks the administrative domain manager again; results are not cached.
    private long[] getAncestorDomainIds(
            IndexPolicyRule rule) throws WTException {
        // get the ancestor Ids
        long[] ancestorDomainIds = AdministrativeDomainServerHelper.manager.getAncestorDomainIds(
                rule.getDomainRef());
        return ancestorDomainIds;
    }
}
