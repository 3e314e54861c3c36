/*
 * Abstract JAXB type for PLM_root_object in the informational/core namespace, with no fields of
 * its own. It inherits uid and opaque_server_data from PLMObject. PLMObject names this class in
 * its @XmlSeeAlso list, and this class names the subclasses below, so a context built from
 * PLMObject reaches them through this class.
 */
package wt.ixb.schema.plm.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PLM_root_object complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PLM_root_object", namespace = "urn:omg.org/plm20/informational/core")
@XmlSeeAlso({
    // Each class listed here can appear wherever a PLM_root_object or PLM_object is expected. Its
    // uid lets IDREF fields such as Concerned_organization point at it.
    PLMProxyObject.class,
    DateTime.class,
    Activity.class,
    Document.class,
    PlibClassReference.class,
    DocumentLocationProperty.class,
    ActivityMethod.class,
    DocumentFormatProperty.class,
    Project.class,
    ProcessOperationDefinition.class,
    WorkRequest.class,
    SpecificDocumentClassification.class,
    SpecificItemClassification.class,
    DocumentContentProperty.class,
    ClassificationAttribute.class,
    Duration.class,
    DocumentCreationProperty.class,
    Translations.class,
    Language.class,
    SpecificationExpression.class,
    Material.class,
    IntervalOfTime.class,
    ComplexProduct.class,
    AxisPlacement.class,
    Address.class,
    Item.class,
    ApprovalStatus.class,
    ExternalLibraryReference.class,
    ClassificationSystem.class,
    Contract.class,
    Person.class,
    SpecificationCategory.class,
    Organization.class,
    DesignConstraint.class,
    Direction.class,
    DocumentTypeProperty.class,
    WorkOrder.class,
    SecurityLevel.class,
    ProductClass.class,
    Specification.class,
    ModelPropertyValue.class,
    RetentionPeriod.class,
    GeneralClassification.class,
    RectangularSize.class,
    ProcessPlan.class,
    ApplicationContext.class,
    Unit.class,
    CartesianCoordinateSpace.class,
    ShapeDependentProperty.class,
    Effectivity.class,
    Certification.class,
    Property.class,
    PlibPropertyReference.class,
    DocumentFile.class,
    DataEnvironment.class,
    Transformation.class,
    Accuracy.class,
    PhysicalInstance.class,
    EventReference.class,
    ItemShape.class,
    DescriptiveSpecification.class,
    PropertyValue.class,
    DocumentSizeProperty.class,
    GeometricModel.class
})
public abstract class PLMRootObject
    extends PLMObject
    implements Serializable
{

    // Fixed at 1L, matching PLMObject, so serialized forms stay compatible while fields stay
    // compatible.
    private final static long serialVersionUID = 1L;

}
