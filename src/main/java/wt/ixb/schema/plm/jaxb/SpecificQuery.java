/*
 * Abstract JAXB-bound base for the Specific_query complex type in the query/specific namespace. It
 * adds no elements of its own, so its XML content is whatever ConcatenatableQuery and the concrete
 * subclass define. Field access means JAXB reads and writes fields directly, not through getters.
 */
package wt.ixb.schema.plm.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Specific_query complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Specific_query", namespace = "urn:omg.org/plm20/computational/query/specific")
@XmlSeeAlso({
    // The @XmlSeeAlso list lets a JAXBContext built from this class also know these subclasses, so
    // unmarshalling can pick the concrete type. RelationshipQuery and
    // QueryWithRelatingTypePredicate are abstract and carry their own nested lists.
    ClassStructureQuery.class,
    EffectivityQuery.class,
    ItemClassificationQuery.class,
    WorkRequestScopeQuery.class,
    EventReferenceQuery.class,
    DocumentClassificationHierarchyQuery.class,
    OrganizationQuery.class,
    ProjectQuery.class,
    DocumentQuery.class,
    ActivityResolvedRequestQuery.class,
    ActivityQuery.class,
    WorkRequestQuery.class,
    PersonInOrganizationQuery.class,
    WorkOrderQuery.class,
    DesignDisciplineItemDefinitionQuery.class,
    ItemUseQuery.class,
    AssemblyComponentPlacementQuery.class,
    ObjectByUidQuery.class,
    ActivityElementQuery.class,
    AssemblyStructureQuery.class,
    PersonQuery.class,
    ProductStructureQuery.class,
    FilePropertyQuery.class,
    ItemVersionQuery.class,
    EffectivityAssignmentQuery.class,
    DocumentVersionQuery.class,
    DocumentPropertyQuery.class,
    ExternalModelQuery.class,
    WorkRequestActivityQuery.class,
    AssociatedFileQuery.class,
    ApplicationContextQuery.class,
    ItemQuery.class,
    FileQuery.class,
    ActivityAuthorizationQuery.class,
    ItemClassificationHierarchyQuery.class,
    ProductIdentificationQuery.class,
    RelationshipQuery.class,
    DocumentClassificationQuery.class,
    ObjectsByUidsQuery.class,
    DocumentRepresentationQuery.class,
    ProductClassQuery.class,
    QueryWithRelatingTypePredicate.class,
    ComplexProductQuery.class,
    WorkOrderIsControllingQuery.class,
    GeometricModelQuery.class
})
public abstract class SpecificQuery
    extends ConcatenatableQuery
    implements Serializable
{

    // Keep this at 1L unless serialized instances are meant to become incompatible.
    private final static long serialVersionUID = 1L;

}
