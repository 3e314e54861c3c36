package wt.ixb.schema.plm.jaxb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Query_with_relating_type_predicate complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Query_with_relating_type_predicate", namespace = "urn:omg.org/plm20/computational/query/specific", propOrder = {
    "relatingTypeName"
})
@XmlSeeAlso({
    // Each listed query type inherits the relating type name list. Each must stay registered here
    // to be bound through xsi:type.
    AssociatedProjectQuery.class,
    ItemInstanceQuery.class,
    AssociatedClassificationQuery.class,
    AssociatedApprovalQuery.class,
    SimplePropertyQuery.class,
    AssociatedGeneralClassificationQuery.class,
    AssociatedDateTimeQuery.class,
    AliasIdentificationQuery.class,
    AssociatedPropertyQuery.class,
    AssociatedDocumentQuery.class,
    AssociatedEffectivityQuery.class,
    ProjectAssignmentQuery.class,
    AssociatedPersonOrganizationQuery.class,
    ConfigurationQuery.class,
    AssociatedDateOrganizationQuery.class,
    AlternativeSolutionQuery.class,
    AssociatedItemPropertyQuery.class,
    AssociatedProcessPropertyQuery.class,
    AssociatedActivityQuery.class
})
public abstract class QueryWithRelatingTypePredicate
    extends SpecificQuery
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    // This is a repeated element: each string is written as its own Relating_type_name element, in
    // list order. An empty list writes none.
    @XmlElement(name = "Relating_type_name", namespace = "urn:omg.org/plm20/computational/query/specific")
    protected List<String> relatingTypeName;

    /**
     * Gets the value of the relatingTypeName property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the relatingTypeName property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getRelatingTypeName().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getRelatingTypeName() {
        // Lazy creation leaves the field null until first access, and null marshals the same as an
        // empty list.
        if (relatingTypeName == null) {
            relatingTypeName = new ArrayList<String>();
        }
        return this.relatingTypeName;
    }

}
