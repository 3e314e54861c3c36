package wt.ixb.schema.plm.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Relationship_query complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Relationship_query", namespace = "urn:omg.org/plm20/computational/query/specific", propOrder = {
    "relationType",
    "inverse"
})
@XmlSeeAlso({
    // Registers subtypes for xsi:type binding. This class is itself listed under SpecificQuery, so
    // JAXB reaches these through that chain.
    ActivityRelationshipQuery.class,
    WorkRequestRelationshipQuery.class,
    ItemVersionRelationshipQuery.class,
    OrganizationRelationshipQuery.class,
    GeometricModelRelationshipQuery.class,
    ItemDefinitionInstanceRelationshipQuery.class,
    DocumentStructureQuery.class,
    PersonInOrganizationRelationshipQuery.class,
    ApprovalRelationshipQuery.class
})
public abstract class RelationshipQuery
    extends SpecificQuery
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    @XmlElement(name = "Relation_type", namespace = "urn:omg.org/plm20/computational/query/specific")
    protected String relationType;
    // The value is boxed so that an absent element can be told apart from false. Null omits the
    // element.
    @XmlElement(name = "Inverse", namespace = "urn:omg.org/plm20/computational/query/specific")
    protected Boolean inverse;

    /**
     * Gets the value of the relationType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRelationType() {
        return relationType;
    }

    /**
     * Sets the value of the relationType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRelationType(String value) {
        this.relationType = value;
    }

    /**
     * Gets the value of the inverse property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isInverse() {
        // This returns null when the element was absent, so unboxing the result directly throws
        // NullPointerException.
        return inverse;
    }

    /**
     * Sets the value of the inverse property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setInverse(Boolean value) {
        this.inverse = value;
    }

}
