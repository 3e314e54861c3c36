/*
 * Abstract JAXB base for the PLM_object type in the informational/core namespace, which many model
 * classes extend. Each instance carries a required uid attribute, marked as its XML ID, and an
 * optional opaque_server_data attribute. Fields in other classes marked @XmlIDREF, such as a
 * relationship's Related element or a configuration's Is_solution_for, point at an instance
 * through its uid. The @XmlSeeAlso list lets a JAXB context built from this class also bind the
 * listed subclasses.
 */
package wt.ixb.schema.plm.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for PLM_object complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PLM_object", namespace = "urn:omg.org/plm20/informational/core")
@XmlSeeAlso({
    // A subclass left out of this list is not bound when a context starts from this class, so an
    // element typed as it (for example through xsi:type) cannot be read or written that way.
    Configuration.class,
    DateTimeAssignment.class,
    Approval.class,
    ComponentPlacement.class,
    ActivityMethodAssignment.class,
    InstancePlacement.class,
    PhysicalAssemblyRelationship.class,
    ProjectRelationship.class,
    PhysicalInstanceTestResult.class,
    ApprovalRelationship.class,
    SecurityClassification.class,
    ProductStructureRelationship.class,
    EffectivityAssignment.class,
    PropertyRelationship.class,
    ProcessPlanRelationship.class,
    PersonInOrganizationRelationship.class,
    DocumentFileRelationship.class,
    SimplePropertyAssociation.class,
    ProcessOperationDefinitionRelationship.class,
    PropertyValueRepresentation.class,
    PropertyChange.class,
    PropertyValueAssociation.class,
    AssemblySubstituteRelationship.class,
    ItemVersionRelationship.class,
    DesignConstraintAssociation.class,
    ProcessOperationOccurrenceRelationship.class,
    ClassConditionAssociation.class,
    ShapeDescriptionAssociation.class,
    ProductIdentification.class,
    DateAndPersonOrganization.class,
    ActivityElement.class,
    PersonInOrganization.class,
    EffectivityRelationship.class,
    OrganizationInContract.class,
    FeatureParameter.class,
    ItemInstanceRelationship.class,
    ExternalModel.class,
    ItemVersion.class,
    ClassCategoryAssociation.class,
    ShapeElementRelationship.class,
    ComplexProductRelationship.class,
    DateAndPersonAssignment.class,
    DocumentStructure.class,
    ProcessOperationInputOrOutput.class,
    SpecificationCategoryHierarchy.class,
    ItemDefinitionRelationship.class,
    MaterialPropertyAssociation.class,
    DocumentVersionRelationship.class,
    AlternateItemRelationship.class,
    ClassificationAssociation.class,
    ActivityRelationship.class,
    SpecificationInclusion.class,
    ItemFunctionAssociation.class,
    ManufacturingConfiguration.class,
    GeneralParameter.class,
    DocumentVersion.class,
    OrganizationRelationship.class,
    DocumentRepresentation.class,
    DesignDisciplineItemDefinition.class,
    DateTimeIntervalAssignment.class,
    GeneralClassificationHierarchy.class,
    MatedItemRelationship.class,
    PropertyValueRepresentationRelationship.class,
    ElementDelivery.class,
    ExternalFileIdAndLocation.class,
    ProcessOperationResourceAssignment.class,
    ProductDesign.class,
    PersonOrganizationAssignment.class,
    ModelPropertyAssociation.class,
    AliasIdentification.class,
    ItemDefinitionInstanceRelationship.class,
    ClassSpecificationAssociation.class,
    ProductClassRelationship.class,
    ProcessOperationOccurrence.class,
    ProjectAssignment.class,
    ShapeElement.class,
    Change.class,
    DetailedElement.class,
    ClassStructureRelationship.class,
    SpecificItemClassificationHierarchy.class,
    ClassInclusionAssociation.class,
    DocumentAssignment.class,
    WorkRequestRelationship.class,
    DesignConstraintRelationship.class,
    ItemInstance.class,
    SpecificDocumentClassificationHierarchy.class,
    PLMRootObject.class,
    GeometricModelRelationship.class
})
public abstract class PLMObject
    implements Serializable
{

    // Kept at 1L so Java-serialized instances stay readable after compatible changes; changing it
    // makes earlier serialized streams fail to deserialize.
    private final static long serialVersionUID = 1L;
    // The collapsed-string adapter trims the value and squeezes inner whitespace when reading, so
    // " A  1 " becomes "A 1". Because this is an XML ID, each uid must be unique within one
    // document so that IDREF fields resolve to a single object.
    @XmlAttribute(name = "uid", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String uid;
    // Under JAXB's default mapping this byte array is written as base64 text; when it is null, the
    // attribute is left out.
    @XmlAttribute(name = "opaque_server_data")
    protected byte[] opaqueServerData;

    /**
     * Gets the value of the uid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUid() {
        // Null until it is set or read from XML.
        return uid;
    }

    /**
     * Sets the value of the uid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUid(String value) {
        // IDREF fields hold the target object itself and write its current uid when marshalled, so
        // changing it here also changes what every referring element writes.
        this.uid = value;
    }

    /**
     * Gets the value of the opaqueServerData property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getOpaqueServerData() {
        // Returns the stored array itself, so changes to its bytes show up in this object.
        return opaqueServerData;
    }

    /**
     * Sets the value of the opaqueServerData property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setOpaqueServerData(byte[] value) {
        // Stores the caller's array as given; later changes to that array affect this object.
        this.opaqueServerData = value;
    }

}
