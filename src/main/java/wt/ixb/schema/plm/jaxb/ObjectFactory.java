/*
 * Registers this package's PLM schema classes with JAXB and builds instances of them. Unannotated
 * create methods take no arguments and return a new, unfilled object of one bound class. Annotated
 * create methods wrap a caller's value in a JAXBElement under a fixed qualified name, taken from
 * the QName constants at the top. Those constants are the only fields, and none is ever
 * reassigned, so the factory keeps no per-instance state. Code that writes XML picks the wrapper
 * whose element name it needs, and reading XML maps incoming element names back through the same
 * declarations.
 */
package wt.ixb.schema.plm.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory
{

    private static final QName _PLMContext_QNAME = new QName("urn:omg.org/plm20/informational/core", "PLM_context");
    /**
     * session_id sits in the services/parameter namespace, like every request and response name
     * here. It backs createSessionId(SessionId), which shares its method name with the no-argument
     * createSessionId().
     */
    private static final QName _SessionId_QNAME = new QName("urn:omg.org/plm20/services/parameter", "session_id");
    /**
     * The local part is writeResponse, with no underscore before Response, while the paired
     * request is write. Local parts are compared exactly, including case and underscores, so a
     * spelling such as write_response would no longer match the annotation on createWriteResponse.
     */
    private static final QName _WriteResponse_QNAME = new QName("urn:omg.org/plm20/services/parameter", "writeResponse");
    private static final QName _WriteMessages_QNAME = new QName("urn:omg.org/plm20/services/parameter", "write_messages");
    /**
     * Requests and responses pair by a Response suffix on the local part. For example,
     * get_export_data_properties_descriptors carries a VoidParameter, and
     * get_export_data_properties_descriptorsResponse carries a PropertiesDescriptorsParameter.
     */
    private static final QName _GetExportDataPropertiesDescriptors_QNAME = new QName("urn:omg.org/plm20/services/parameter", "get_export_data_properties_descriptors");
    /**
     * export_dataResponse keeps the underscore inside the request part and appends Response
     * directly. Spell new names the same way as their annotation, not by a guessed pattern.
     */
    private static final QName _ExportDataResponse_QNAME = new QName("urn:omg.org/plm20/services/parameter", "export_dataResponse");
    private static final QName _DeleteMessages_QNAME = new QName("urn:omg.org/plm20/services/parameter", "delete_messages");
    /**
     * PLM_property lives in computational/core, not services/parameter. The namespace URI is part
     * of the element name, so the same local part under another URI is a different element.
     */
    private static final QName _PLMProperty_QNAME = new QName("urn:omg.org/plm20/computational/core", "PLM_property");
    /**
     * PLM_core_container is in informational/core, while PLM_container is in informational/model.
     * They are separate elements with separate value types, PLMCoreContainer and PLMContainer.
     */
    private static final QName _PLMCoreContainer_QNAME = new QName("urn:omg.org/plm20/informational/core", "PLM_core_container");
    private static final QName _GetImportDataPropertiesDescriptorsResponse_QNAME = new QName("urn:omg.org/plm20/services/parameter", "get_import_data_properties_descriptorsResponse");
    private static final QName _GetMessageConnection_QNAME = new QName("urn:omg.org/plm20/services/parameter", "get_message_connection");
    private static final QName _QueryResponse_QNAME = new QName("urn:omg.org/plm20/services/parameter", "queryResponse");
    private static final QName _GetMessageConnectionResponse_QNAME = new QName("urn:omg.org/plm20/services/parameter", "get_message_connectionResponse");
    /**
     * URL stays upper case in get_upload_URL, get_download_URL and both of their response names.
     * QName comparison is case-sensitive, so get_upload_url would be a different element.
     */
    private static final QName _GetUploadURL_QNAME = new QName("urn:omg.org/plm20/services/parameter", "get_upload_URL");
    private static final QName _ExportData_QNAME = new QName("urn:omg.org/plm20/services/parameter", "export_data");
    /**
     * PLM_property_descriptor and PLM_properties_descriptor, declared further down, differ only by
     * property versus properties. They map to the different classes PLMPropertyDescriptor and
     * PLMPropertiesDescriptor.
     */
    private static final QName _PLMPropertyDescriptor_QNAME = new QName("urn:omg.org/plm20/computational/core", "PLM_property_descriptor");
    private static final QName _Delete_QNAME = new QName("urn:omg.org/plm20/services/parameter", "delete");
    private static final QName _SetProperties_QNAME = new QName("urn:omg.org/plm20/services/parameter", "set_properties");
    /**
     * PLM_message, PLM_context and PLM_core_container are the three names in informational/core.
     * The eight computational/core names cover property, property descriptor, session, message
     * query, properties descriptor, exception, processing information and query.
     */
    private static final QName _PLMMessage_QNAME = new QName("urn:omg.org/plm20/informational/core", "PLM_message");
    private static final QName _Signature_QNAME = new QName("urn:omg.org/plm20/services/parameter", "signature");
    private static final QName _GetPropertiesResponse_QNAME = new QName("urn:omg.org/plm20/services/parameter", "get_propertiesResponse");
    private static final QName _PLMSession_QNAME = new QName("urn:omg.org/plm20/computational/core", "PLM_session");
    /**
     * PLM_message_query is the only element declared for message queries. MessageQueryParameter,
     * carried by query_messages, is a separate parameter type with its own constant.
     */
    private static final QName _PLMMessageQuery_QNAME = new QName("urn:omg.org/plm20/computational/core", "PLM_message_query");
    private static final QName _GetGeneralConnectionPropertiesDescriptors_QNAME = new QName("urn:omg.org/plm20/services/parameter", "get_general_connection_properties_descriptors");
    private static final QName _Close_QNAME = new QName("urn:omg.org/plm20/services/parameter", "close");
    private static final QName _GetPropertyDescriptors_QNAME = new QName("urn:omg.org/plm20/services/parameter", "get_property_descriptors");
    /**
     * get_download_URLResponse and get_upload_URLResponse both carry URIParameter. Only the local
     * part tells the two answers apart.
     */
    private static final QName _GetDownloadURLResponse_QNAME = new QName("urn:omg.org/plm20/services/parameter", "get_download_URLResponse");
    private static final QName _GetImportDataPropertiesDescriptors_QNAME = new QName("urn:omg.org/plm20/services/parameter", "get_import_data_properties_descriptors");
    private static final QName _GetMessageConnectionPropertiesDescriptorsResponse_QNAME = new QName("urn:omg.org/plm20/services/parameter", "get_message_connection_properties_descriptorsResponse");
    private static final QName _ImportDataResponse_QNAME = new QName("urn:omg.org/plm20/services/parameter", "import_dataResponse");
    private static final QName _DeleteMessagesResponse_QNAME = new QName("urn:omg.org/plm20/services/parameter", "delete_messagesResponse");
    private static final QName _DeleteResponse_QNAME = new QName("urn:omg.org/plm20/services/parameter", "deleteResponse");
    private static final QName _QueryMessagesResponse_QNAME = new QName("urn:omg.org/plm20/services/parameter", "query_messagesResponse");
    private static final QName _PLMPropertiesDescriptor_QNAME = new QName("urn:omg.org/plm20/computational/core", "PLM_properties_descriptor");
    /**
     * PLM_exception is the only exception element in this class. The other exception classes
     * created here have no constant, so they get no element wrapper from this factory.
     */
    private static final QName _PLMException_QNAME = new QName("urn:omg.org/plm20/computational/core", "PLM_exception");
    private static final QName _GetProperties_QNAME = new QName("urn:omg.org/plm20/services/parameter", "get_properties");
    private static final QName _QueryMessages_QNAME = new QName("urn:omg.org/plm20/services/parameter", "query_messages");
    private static final QName _GetGeneralConnectionResponse_QNAME = new QName("urn:omg.org/plm20/services/parameter", "get_general_connectionResponse");
    private static final QName _GetUploadURLResponse_QNAME = new QName("urn:omg.org/plm20/services/parameter", "get_upload_URLResponse");
    private static final QName _Query_QNAME = new QName("urn:omg.org/plm20/services/parameter", "query");
    /**
     * PLM_container is the only name here in the informational/model namespace. Every other
     * constant uses informational/core, computational/core or services/parameter.
     */
    private static final QName _PLMContainer_QNAME = new QName("urn:omg.org/plm20/informational/model", "PLM_container");
    private static final QName _GetGeneralConnectionPropertiesDescriptorsResponse_QNAME = new QName("urn:omg.org/plm20/services/parameter", "get_general_connection_properties_descriptorsResponse");
    private static final QName _GetGeneralConnection_QNAME = new QName("urn:omg.org/plm20/services/parameter", "get_general_connection");
    private static final QName _WriteMessagesResponse_QNAME = new QName("urn:omg.org/plm20/services/parameter", "write_messagesResponse");
    /**
     * closeResponse and close both carry VoidParameter, so a close exchange differs from its reply
     * only by this local part.
     */
    private static final QName _CloseResponse_QNAME = new QName("urn:omg.org/plm20/services/parameter", "closeResponse");
    private static final QName _SetPropertiesResponse_QNAME = new QName("urn:omg.org/plm20/services/parameter", "set_propertiesResponse");
    private static final QName _GetMessageConnectionPropertiesDescriptors_QNAME = new QName("urn:omg.org/plm20/services/parameter", "get_message_connection_properties_descriptors");
    private static final QName _GetExportDataPropertiesDescriptorsResponse_QNAME = new QName("urn:omg.org/plm20/services/parameter", "get_export_data_properties_descriptorsResponse");
    private static final QName _ImportData_QNAME = new QName("urn:omg.org/plm20/services/parameter", "import_data");
    private static final QName _PLMProcessingInformation_QNAME = new QName("urn:omg.org/plm20/computational/core", "PLM_processing_information");
    private static final QName _Write_QNAME = new QName("urn:omg.org/plm20/services/parameter", "write");
    private static final QName _GetDownloadURL_QNAME = new QName("urn:omg.org/plm20/services/parameter", "get_download_URL");
    private static final QName _GetPropertyDescriptorsResponse_QNAME = new QName("urn:omg.org/plm20/services/parameter", "get_property_descriptorsResponse");
    /**
     * PLM_query is the name under which createPLMQuery writes a PLMQuery value. None of the many
     * query classes created above has a constant of its own.
     */
    private static final QName _PLMQuery_QNAME = new QName("urn:omg.org/plm20/computational/core", "PLM_query");

    /**
     * Each unannotated create method calls its class's no-argument constructor and returns the new
     * object. Nothing is cached, so two calls give two distinct objects whose fields start
     * wherever that constructor leaves them. This one pairs with
     * createPLMPropertyDescriptor(PLMPropertyDescriptor): fill the returned object, then pass it
     * to that overload to get a PLM_property_descriptor element.
     */
    public PLMPropertyDescriptor createPLMPropertyDescriptor() {
        return new PLMPropertyDescriptor();
    }

    /**
     * Java chooses between this method and createPLMProperty(PLMProperty) by argument count. So
     * createPLMProperty(createPLMProperty()) first builds an empty PLMProperty, then wraps it as
     * PLM_property in computational/core.
     */
    public PLMProperty createPLMProperty() {
        return new PLMProperty();
    }

    /**
     * Pairs with createPLMSession(PLMSession), which wraps the result as PLM_session.
     * SessionParameter, carried by both connection responses, is a distinct type made by
     * createSessionParameter.
     */
    public PLMSession createPLMSession() {
        return new PLMSession();
    }

    /**
     * PLMPropertiesDescriptor and the PLMPropertyDescriptor made by createPLMPropertyDescriptor
     * are different classes. Their one-argument overloads write different elements,
     * PLM_properties_descriptor and PLM_property_descriptor.
     */
    public PLMPropertiesDescriptor createPLMPropertiesDescriptor() {
        return new PLMPropertiesDescriptor();
    }

    /**
     * Wrapped as PLM_processing_information by the one-argument overload.
     * ProcessingInformationsParameter, the value of five response elements, is a separate class
     * with its own create method.
     */
    public PLMProcessingInformation createPLMProcessingInformation() {
        return new PLMProcessingInformation();
    }

    /**
     * Only constructs and returns the object; nothing in this factory throws it. Pass it to
     * createPLMException(PLMException) to get a PLM_exception element.
     */
    public PLMException createPLMException() {
        return new PLMException();
    }

    /**
     * None of the feature classes built from here through createPLMContainmentFeature has a QName
     * or wrapper in this class. A call yields an empty instance, and the caller sets whatever it
     * needs.
     */
    public PLMReferenceFeature createPLMReferenceFeature() {
        return new PLMReferenceFeature();
    }

    public PLMStringFeature createPLMStringFeature() {
        return new PLMStringFeature();
    }

    /**
     * ProxyQuery, like every query class created in this factory, gets no element constant. The
     * only query-typed wrappers here are createPLMQuery and createPLMMessageQuery.
     */
    public ProxyQuery createProxyQuery() {
        return new ProxyQuery();
    }

    /**
     * PLMProxyObject and PLMProxyContainer, made by createPLMProxyContainer, are distinct classes.
     * Each is registered through its own create method.
     */
    public PLMProxyObject createPLMProxyObject() {
        return new PLMProxyObject();
    }

    public PLMIntFeature createPLMIntFeature() {
        return new PLMIntFeature();
    }

    public PLMBooleanFeature createPLMBooleanFeature() {
        return new PLMBooleanFeature();
    }

    public PLMDoubleFeature createPLMDoubleFeature() {
        return new PLMDoubleFeature();
    }

    public PLMProxyContainer createPLMProxyContainer() {
        return new PLMProxyContainer();
    }

    public PLMContainmentFeature createPLMContainmentFeature() {
        return new PLMContainmentFeature();
    }

    /**
     * BatchQuery, ConditionalQuery, RecursiveQuery and ConcatenatedQuery can be sent as PLM_query
     * only if they extend PLMQuery. The compiler checks that at the createPLMQuery call, and JAXB
     * then writes an xsi:type attribute so a reader can rebuild the subclass.
     */
    public BatchQuery createBatchQuery() {
        return new BatchQuery();
    }

    public ConditionalQuery createConditionalQuery() {
        return new ConditionalQuery();
    }

    public RecursiveQuery createRecursiveQuery() {
        return new RecursiveQuery();
    }

    public ConcatenatedQuery createConcatenatedQuery() {
        return new ConcatenatedQuery();
    }

    /**
     * Value for createPLMCoreContainer(PLMCoreContainer), which wraps it as PLM_core_container.
     * CoreContainerParameter, carried by export_dataResponse and queryResponse, is its own type
     * made by createCoreContainerParameter.
     */
    public PLMCoreContainer createPLMCoreContainer() {
        return new PLMCoreContainer();
    }

    /**
     * Pairs with createPLMMessage(PLMMessage) for PLM_message elements. MessagesParameter and
     * MessagesAndBooleanParameter, used by query_messagesResponse and write_messages, are separate
     * classes.
     */
    public PLMMessage createPLMMessage() {
        return new PLMMessage();
    }

    /**
     * Wrapped by createPLMContainer(PLMContainer) as PLM_container in the informational/model
     * namespace. PLMCoreContainer and PLMProxyContainer are distinct classes with their own
     * factories.
     */
    public PLMContainer createPLMContainer() {
        return new PLMContainer();
    }

    /**
     * DateTime resolves within this package. The only imports are JAXBElement, XmlElementDecl,
     * XmlRegistry and QName, and java.lang has no DateTime, so no other type can be meant.
     */
    public DateTime createDateTime() {
        return new DateTime();
    }

    public MaterialPropertyValueRepresentation createMaterialPropertyValueRepresentation() {
        return new MaterialPropertyValueRepresentation();
    }

    /**
     * Configuration, DatedConfiguration, LotConfiguration and SerialConfiguration each have their
     * own create method. JAXB registers classes by exact return type, so one factory method does
     * not stand in for the others.
     */
    public Configuration createConfiguration() {
        return new Configuration();
    }

    public ProcessPlanVersion createProcessPlanVersion() {
        return new ProcessPlanVersion();
    }

    public SameTimeMachiningRelationship createSameTimeMachiningRelationship() {
        return new SameTimeMachiningRelationship();
    }

    public Activity createActivity() {
        return new Activity();
    }

    public ProductFunction createProductFunction() {
        return new ProductFunction();
    }

    /**
     * Document is this package's class, because org.w3c.dom.Document is not imported. Importing
     * that interface would change what this method returns, and the new expression would stop
     * compiling, since an interface cannot be instantiated.
     */
    public Document createDocument() {
        return new Document();
    }

    public PlibClassReference createPlibClassReference() {
        return new PlibClassReference();
    }

    public QualityProperty createQualityProperty() {
        return new QualityProperty();
    }

    public DateTimeAssignment createDateTimeAssignment() {
        return new DateTimeAssignment();
    }

    public DocumentLocationProperty createDocumentLocationProperty() {
        return new DocumentLocationProperty();
    }

    public ActivityMethod createActivityMethod() {
        return new ActivityMethod();
    }

    public ValueRange createValueRange() {
        return new ValueRange();
    }

    public TechnicalSolution createTechnicalSolution() {
        return new TechnicalSolution();
    }

    public Approval createApproval() {
        return new Approval();
    }

    public ComponentPlacement createComponentPlacement() {
        return new ComponentPlacement();
    }

    public DocumentFormatProperty createDocumentFormatProperty() {
        return new DocumentFormatProperty();
    }

    public Project createProject() {
        return new Project();
    }

    public ExternalGeometricModelWithParameters createExternalGeometricModelWithParameters() {
        return new ExternalGeometricModelWithParameters();
    }

    public ProcessOperationDefinition createProcessOperationDefinition() {
        return new ProcessOperationDefinition();
    }

    public ActivityMethodAssignment createActivityMethodAssignment() {
        return new ActivityMethodAssignment();
    }

    public InstancePlacement createInstancePlacement() {
        return new InstancePlacement();
    }

    public WorkRequest createWorkRequest() {
        return new WorkRequest();
    }

    public GeometricModelRelationshipWithTransformation createGeometricModelRelationshipWithTransformation() {
        return new GeometricModelRelationshipWithTransformation();
    }

    public PhysicalAssemblyRelationship createPhysicalAssemblyRelationship() {
        return new PhysicalAssemblyRelationship();
    }

    public SupplierSolution createSupplierSolution() {
        return new SupplierSolution();
    }

    public RectangularSize createRectangularSize() {
        return new RectangularSize();
    }

    /**
     * The 2D and 3D coordinate space classes are separate types with separate create methods, as
     * are the 2D and 3D transformation and placement classes further down.
     */
    public CartesianCoordinateSpace2D createCartesianCoordinateSpace2D() {
        return new CartesianCoordinateSpace2D();
    }

    public ProjectRelationship createProjectRelationship() {
        return new ProjectRelationship();
    }

    public SpecificDocumentClassification createSpecificDocumentClassification() {
        return new SpecificDocumentClassification();
    }

    public PhysicalInstanceTestResult createPhysicalInstanceTestResult() {
        return new PhysicalInstanceTestResult();
    }

    public SpecificItemClassification createSpecificItemClassification() {
        return new SpecificItemClassification();
    }

    public ValueList createValueList() {
        return new ValueList();
    }

    public ApprovalRelationship createApprovalRelationship() {
        return new ApprovalRelationship();
    }

    public ProductComponent createProductComponent() {
        return new ProductComponent();
    }

    public CentreOfMass createCentreOfMass() {
        return new CentreOfMass();
    }

    public SingleInstance createSingleInstance() {
        return new SingleInstance();
    }

    public GeometricalRelationship createGeometricalRelationship() {
        return new GeometricalRelationship();
    }

    public DesignDisciplineItemDefinition createDesignDisciplineItemDefinition() {
        return new DesignDisciplineItemDefinition();
    }

    public CartesianCoordinateSpace3D createCartesianCoordinateSpace3D() {
        return new CartesianCoordinateSpace3D();
    }

    public SecurityClassification createSecurityClassification() {
        return new SecurityClassification();
    }

    public DocumentContentProperty createDocumentContentProperty() {
        return new DocumentContentProperty();
    }

    public ProductStructureRelationship createProductStructureRelationship() {
        return new ProductStructureRelationship();
    }

    public EffectivityAssignment createEffectivityAssignment() {
        return new EffectivityAssignment();
    }

    public GeneralShapeDependentProperty createGeneralShapeDependentProperty() {
        return new GeneralShapeDependentProperty();
    }

    public DatedConfiguration createDatedConfiguration() {
        return new DatedConfiguration();
    }

    public CollectionDefinition createCollectionDefinition() {
        return new CollectionDefinition();
    }

    public NumericalValue createNumericalValue() {
        return new NumericalValue();
    }

    public PropertyRelationship createPropertyRelationship() {
        return new PropertyRelationship();
    }

    public ExplicitTransformation2D createExplicitTransformation2D() {
        return new ExplicitTransformation2D();
    }

    public ClassificationAttribute createClassificationAttribute() {
        return new ClassificationAttribute();
    }

    public GeneralItemDefinitionRelationship createGeneralItemDefinitionRelationship() {
        return new GeneralItemDefinitionRelationship();
    }

    public ProcessPlanRelationship createProcessPlanRelationship() {
        return new ProcessPlanRelationship();
    }

    public MaterialProperty createMaterialProperty() {
        return new MaterialProperty();
    }

    public PersonInOrganizationRelationship createPersonInOrganizationRelationship() {
        return new PersonInOrganizationRelationship();
    }

    public AlternativeSolution createAlternativeSolution() {
        return new AlternativeSolution();
    }

    public DocumentFileRelationship createDocumentFileRelationship() {
        return new DocumentFileRelationship();
    }

    public SimplePropertyAssociation createSimplePropertyAssociation() {
        return new SimplePropertyAssociation();
    }

    public ProcessOperationDefinitionRelationship createProcessOperationDefinitionRelationship() {
        return new ProcessOperationDefinitionRelationship();
    }

    /**
     * Duration resolves to this package's class, because javax.xml.datatype.Duration is not
     * imported. An added import of that abstract class would make this constructor call fail to
     * compile.
     */
    public Duration createDuration() {
        return new Duration();
    }

    public PropertyValueRepresentation createPropertyValueRepresentation() {
        return new PropertyValueRepresentation();
    }

    public DocumentCreationProperty createDocumentCreationProperty() {
        return new DocumentCreationProperty();
    }

    public ProcessPropertyAssociation createProcessPropertyAssociation() {
        return new ProcessPropertyAssociation();
    }

    public ExternalGeometricModel createExternalGeometricModel() {
        return new ExternalGeometricModel();
    }

    public PropertyChange createPropertyChange() {
        return new PropertyChange();
    }

    public GeometricModelRelationship createGeometricModelRelationship() {
        return new GeometricModelRelationship();
    }

    public ReplacedDefinitionRelationship createReplacedDefinitionRelationship() {
        return new ReplacedDefinitionRelationship();
    }

    public ReplacedUsageRelationship createReplacedUsageRelationship() {
        return new ReplacedUsageRelationship();
    }

    /**
     * Translations is a different class from the Translation made by createTranslation and from
     * TranslatableString. Each has its own create method.
     */
    public Translations createTranslations() {
        return new Translations();
    }

    public ItemPropertyAssociation createItemPropertyAssociation() {
        return new ItemPropertyAssociation();
    }

    /**
     * StringValue and NumericalValue, made by createNumericalValue, are separate classes. This
     * factory only builds them empty and does not convert between them.
     */
    public StringValue createStringValue() {
        return new StringValue();
    }

    public AssemblySubstituteRelationship createAssemblySubstituteRelationship() {
        return new AssemblySubstituteRelationship();
    }

    /**
     * Language resolves to this package's class, since no import or java.lang type shares the
     * name.
     */
    public Language createLanguage() {
        return new Language();
    }

    public ItemVersionRelationship createItemVersionRelationship() {
        return new ItemVersionRelationship();
    }

    public QuantifiedInstance createQuantifiedInstance() {
        return new QuantifiedInstance();
    }

    public SelectedInstance createSelectedInstance() {
        return new SelectedInstance();
    }

    public MakeFromRelationship createMakeFromRelationship() {
        return new MakeFromRelationship();
    }

    public ProductIdentification createProductIdentification() {
        return new ProductIdentification();
    }

    public DesignConstraintAssociation createDesignConstraintAssociation() {
        return new DesignConstraintAssociation();
    }

    /**
     * Axis2Placement3D, Axis2Placement2D and Axis1Placement are distinct classes. Each needs its
     * own create method for JAXB to register it.
     */
    public Axis2Placement3D createAxis2Placement3D() {
        return new Axis2Placement3D();
    }

    public SpecificationExpression createSpecificationExpression() {
        return new SpecificationExpression();
    }

    public PhysicalDocument createPhysicalDocument() {
        return new PhysicalDocument();
    }

    public GeneralItemDefinitionInstanceRelationship createGeneralItemDefinitionInstanceRelationship() {
        return new GeneralItemDefinitionInstanceRelationship();
    }

    public Axis1Placement createAxis1Placement() {
        return new Axis1Placement();
    }

    public Material createMaterial() {
        return new Material();
    }

    public GeneralItemInstanceRelationship createGeneralItemInstanceRelationship() {
        return new GeneralItemInstanceRelationship();
    }

    public FinalSolution createFinalSolution() {
        return new FinalSolution();
    }

    public ProcessOperationOccurrenceRelationship createProcessOperationOccurrenceRelationship() {
        return new ProcessOperationOccurrenceRelationship();
    }

    public TemplateInstance createTemplateInstance() {
        return new TemplateInstance();
    }

    public TranslatableString createTranslatableString() {
        return new TranslatableString();
    }

    public ExplicitTransformation3D createExplicitTransformation3D() {
        return new ExplicitTransformation3D();
    }

    public LotConfiguration createLotConfiguration() {
        return new LotConfiguration();
    }

    public ClassConditionAssociation createClassConditionAssociation() {
        return new ClassConditionAssociation();
    }

    public DigitalFile createDigitalFile() {
        return new DigitalFile();
    }

    public IntervalOfTime createIntervalOfTime() {
        return new IntervalOfTime();
    }

    public PartialDocumentAssignment createPartialDocumentAssignment() {
        return new PartialDocumentAssignment();
    }

    public ShapeDescriptionAssociation createShapeDescriptionAssociation() {
        return new ShapeDescriptionAssociation();
    }

    public ProductSpecification createProductSpecification() {
        return new ProductSpecification();
    }

    public MatingDefinition createMatingDefinition() {
        return new MatingDefinition();
    }

    public Axis2Placement2D createAxis2Placement2D() {
        return new Axis2Placement2D();
    }

    /**
     * Address, Person and Organization, made by their own create methods, start with whatever
     * their no-argument constructors set. Nothing in this factory fills them.
     */
    public Address createAddress() {
        return new Address();
    }

    public DateAndPersonOrganization createDateAndPersonOrganization() {
        return new DateAndPersonOrganization();
    }

    public MassProperty createMassProperty() {
        return new MassProperty();
    }

    public ActivityElement createActivityElement() {
        return new ActivityElement();
    }

    public PersonInOrganization createPersonInOrganization() {
        return new PersonInOrganization();
    }

    public ToolPartRelationship createToolPartRelationship() {
        return new ToolPartRelationship();
    }

    public Item createItem() {
        return new Item();
    }

    /**
     * GeometricModelVersion is a different class from the one made by
     * createGeometricModelVersionPTC. Changing one does not affect the other's binding.
     */
    public GeometricModelVersion createGeometricModelVersion() {
        return new GeometricModelVersion();
    }

    public EffectivityRelationship createEffectivityRelationship() {
        return new EffectivityRelationship();
    }

    public OrganizationInContract createOrganizationInContract() {
        return new OrganizationInContract();
    }

    public ApprovalStatus createApprovalStatus() {
        return new ApprovalStatus();
    }

    public SpecifiedInstance createSpecifiedInstance() {
        return new SpecifiedInstance();
    }

    public DesignConstraint createDesignConstraint() {
        return new DesignConstraint();
    }

    public DigitalDocument createDigitalDocument() {
        return new DigitalDocument();
    }

    public FeatureParameter createFeatureParameter() {
        return new FeatureParameter();
    }

    /**
     * Translation and the Translations made by createTranslations are separate classes, each
     * registered through its own create method.
     */
    public Translation createTranslation() {
        return new Translation();
    }

    public ExternalLibraryReference createExternalLibraryReference() {
        return new ExternalLibraryReference();
    }

    public ExternalPicture createExternalPicture() {
        return new ExternalPicture();
    }

    public ItemVersion createItemVersion() {
        return new ItemVersion();
    }

    public ClassificationSystem createClassificationSystem() {
        return new ClassificationSystem();
    }

    public ClassCategoryAssociation createClassCategoryAssociation() {
        return new ClassCategoryAssociation();
    }

    public RecyclabilityProperty createRecyclabilityProperty() {
        return new RecyclabilityProperty();
    }

    public NextHigherAssembly createNextHigherAssembly() {
        return new NextHigherAssembly();
    }

    /**
     * Contract and OrganizationInContract are distinct classes, each built empty here.
     */
    public Contract createContract() {
        return new Contract();
    }

    public Person createPerson() {
        return new Person();
    }

    public ShapeElementRelationship createShapeElementRelationship() {
        return new ShapeElementRelationship();
    }

    public SpecificationCategory createSpecificationCategory() {
        return new SpecificationCategory();
    }

    public Organization createOrganization() {
        return new Organization();
    }

    public DesignConstraintVersion createDesignConstraintVersion() {
        return new DesignConstraintVersion();
    }

    public Direction createDirection() {
        return new Direction();
    }

    public DocumentTypeProperty createDocumentTypeProperty() {
        return new DocumentTypeProperty();
    }

    public WorkOrder createWorkOrder() {
        return new WorkOrder();
    }

    public ComplexProductRelationship createComplexProductRelationship() {
        return new ComplexProductRelationship();
    }

    public SecurityLevel createSecurityLevel() {
        return new SecurityLevel();
    }

    public DateAndPersonAssignment createDateAndPersonAssignment() {
        return new DateAndPersonAssignment();
    }

    public ProductClass createProductClass() {
        return new ProductClass();
    }

    public DocumentStructure createDocumentStructure() {
        return new DocumentStructure();
    }

    public ProcessOperationInputOrOutput createProcessOperationInputOrOutput() {
        return new ProcessOperationInputOrOutput();
    }

    public Specification createSpecification() {
        return new Specification();
    }

    public CartesianPoint createCartesianPoint() {
        return new CartesianPoint();
    }

    public ModelPropertyValue createModelPropertyValue() {
        return new ModelPropertyValue();
    }

    public CostProperty createCostProperty() {
        return new CostProperty();
    }

    public SpecificationCategoryHierarchy createSpecificationCategoryHierarchy() {
        return new SpecificationCategoryHierarchy();
    }

    public ProcessStateRelationship createProcessStateRelationship() {
        return new ProcessStateRelationship();
    }

    public PromissoryUsage createPromissoryUsage() {
        return new PromissoryUsage();
    }

    public RetentionPeriod createRetentionPeriod() {
        return new RetentionPeriod();
    }

    public PhysicalModel createPhysicalModel() {
        return new PhysicalModel();
    }

    public MaterialPropertyAssociation createMaterialPropertyAssociation() {
        return new MaterialPropertyAssociation();
    }

    public GeneralClassification createGeneralClassification() {
        return new GeneralClassification();
    }

    public DocumentVersionRelationship createDocumentVersionRelationship() {
        return new DocumentVersionRelationship();
    }

    public NamedSize createNamedSize() {
        return new NamedSize();
    }

    /**
     * Transformation3D, ExplicitTransformation3D and ImplicitTransformation3D each have their own
     * create method. Registering one of them does not register the others through this factory.
     */
    public Transformation3D createTransformation3D() {
        return new Transformation3D();
    }

    public AlternateItemRelationship createAlternateItemRelationship() {
        return new AlternateItemRelationship();
    }

    public ProcessPlan createProcessPlan() {
        return new ProcessPlan();
    }

    public CollectedItemAssociation createCollectedItemAssociation() {
        return new CollectedItemAssociation();
    }

    public ApplicationContext createApplicationContext() {
        return new ApplicationContext();
    }

    /**
     * Unit resolves to this package's class, since no import in this file provides a type of that
     * name.
     */
    public Unit createUnit() {
        return new Unit();
    }

    public ClassificationAssociation createClassificationAssociation() {
        return new ClassificationAssociation();
    }

    public ActivityRelationship createActivityRelationship() {
        return new ActivityRelationship();
    }

    public SpecificationInclusion createSpecificationInclusion() {
        return new SpecificationInclusion();
    }

    public GeneralProperty createGeneralProperty() {
        return new GeneralProperty();
    }

    public ItemFunctionAssociation createItemFunctionAssociation() {
        return new ItemFunctionAssociation();
    }

    public MomentsOfInertia createMomentsOfInertia() {
        return new MomentsOfInertia();
    }

    public SerialConfiguration createSerialConfiguration() {
        return new SerialConfiguration();
    }

    public GeneralParameter createGeneralParameter() {
        return new GeneralParameter();
    }

    public DocumentVersion createDocumentVersion() {
        return new DocumentVersion();
    }

    public OrganizationRelationship createOrganizationRelationship() {
        return new OrganizationRelationship();
    }

    public Effectivity createEffectivity() {
        return new Effectivity();
    }

    public Certification createCertification() {
        return new Certification();
    }

    public ImplicitTransformation2D createImplicitTransformation2D() {
        return new ImplicitTransformation2D();
    }

    public DurationProperty createDurationProperty() {
        return new DurationProperty();
    }

    public Transformation2D createTransformation2D() {
        return new Transformation2D();
    }

    public AssemblyDefinition createAssemblyDefinition() {
        return new AssemblyDefinition();
    }

    public PlibPropertyReference createPlibPropertyReference() {
        return new PlibPropertyReference();
    }

    public MatedItemAssociation createMatedItemAssociation() {
        return new MatedItemAssociation();
    }

    public DateTimeIntervalAssignment createDateTimeIntervalAssignment() {
        return new DateTimeIntervalAssignment();
    }

    public GeneralClassificationHierarchy createGeneralClassificationHierarchy() {
        return new GeneralClassificationHierarchy();
    }

    public MatedItemRelationship createMatedItemRelationship() {
        return new MatedItemRelationship();
    }

    public PropertyValueRepresentationRelationship createPropertyValueRepresentationRelationship() {
        return new PropertyValueRepresentationRelationship();
    }

    public ElementDelivery createElementDelivery() {
        return new ElementDelivery();
    }

    public ExternalFileIdAndLocation createExternalFileIdAndLocation() {
        return new ExternalFileIdAndLocation();
    }

    public ProcessOperationResourceAssignment createProcessOperationResourceAssignment() {
        return new ProcessOperationResourceAssignment();
    }

    public ProductDesign createProductDesign() {
        return new ProductDesign();
    }

    public PersonOrganizationAssignment createPersonOrganizationAssignment() {
        return new PersonOrganizationAssignment();
    }

    public ModelPropertyAssociation createModelPropertyAssociation() {
        return new ModelPropertyAssociation();
    }

    public AliasIdentification createAliasIdentification() {
        return new AliasIdentification();
    }

    public AssemblyComponentRelationship createAssemblyComponentRelationship() {
        return new AssemblyComponentRelationship();
    }

    public ValueLimit createValueLimit() {
        return new ValueLimit();
    }

    public Hardcopy createHardcopy() {
        return new Hardcopy();
    }

    public DataEnvironment createDataEnvironment() {
        return new DataEnvironment();
    }

    public ImplicitTransformation3D createImplicitTransformation3D() {
        return new ImplicitTransformation3D();
    }

    public ClassSpecificationAssociation createClassSpecificationAssociation() {
        return new ClassSpecificationAssociation();
    }

    public Accuracy createAccuracy() {
        return new Accuracy();
    }

    public ProductClassRelationship createProductClassRelationship() {
        return new ProductClassRelationship();
    }

    public ProcessOperationOccurrence createProcessOperationOccurrence() {
        return new ProcessOperationOccurrence();
    }

    public ProjectAssignment createProjectAssignment() {
        return new ProjectAssignment();
    }

    public ShapeElement createShapeElement() {
        return new ShapeElement();
    }

    public PhysicalInstance createPhysicalInstance() {
        return new PhysicalInstance();
    }

    public EventReference createEventReference() {
        return new EventReference();
    }

    public ItemShape createItemShape() {
        return new ItemShape();
    }

    /**
     * Change and PropertyChange, made by createPropertyChange, are distinct classes, each built
     * empty.
     */
    public Change createChange() {
        return new Change();
    }

    public ClassStructureRelationship createClassStructureRelationship() {
        return new ClassStructureRelationship();
    }

    public SpecificItemClassificationHierarchy createSpecificItemClassificationHierarchy() {
        return new SpecificItemClassificationHierarchy();
    }

    public ClassInclusionAssociation createClassInclusionAssociation() {
        return new ClassInclusionAssociation();
    }

    public DocumentAssignment createDocumentAssignment() {
        return new DocumentAssignment();
    }

    public WorkRequestRelationship createWorkRequestRelationship() {
        return new WorkRequestRelationship();
    }

    public DescriptiveSpecification createDescriptiveSpecification() {
        return new DescriptiveSpecification();
    }

    public DesignConstraintRelationship createDesignConstraintRelationship() {
        return new DesignConstraintRelationship();
    }

    public GeometricModel createGeometricModel() {
        return new GeometricModel();
    }

    public DocumentSizeProperty createDocumentSizeProperty() {
        return new DocumentSizeProperty();
    }

    public SpecificDocumentClassificationHierarchy createSpecificDocumentClassificationHierarchy() {
        return new SpecificDocumentClassificationHierarchy();
    }

    /**
     * The predicate and location-path classes built from here through
     * createAttributeEqualsPredicate have no element constant in this factory. Each call returns
     * an empty instance for the caller to fill.
     */
    public AttributeLessThanPredicate createAttributeLessThanPredicate() {
        return new AttributeLessThanPredicate();
    }

    public AttributePatternPredicate createAttributePatternPredicate() {
        return new AttributePatternPredicate();
    }

    public LocationPath createLocationPath() {
        return new LocationPath();
    }

    public IdentifierPredicate createIdentifierPredicate() {
        return new IdentifierPredicate();
    }

    public StringSelectPredicate createStringSelectPredicate() {
        return new StringSelectPredicate();
    }

    public RelationshipPredicate createRelationshipPredicate() {
        return new RelationshipPredicate();
    }

    public AlternativePredicate createAlternativePredicate() {
        return new AlternativePredicate();
    }

    public AttributeGreaterThanPredicate createAttributeGreaterThanPredicate() {
        return new AttributeGreaterThanPredicate();
    }

    public TypePredicate createTypePredicate() {
        return new TypePredicate();
    }

    public LocationStep createLocationStep() {
        return new LocationStep();
    }

    public AttributeEqualsPredicate createAttributeEqualsPredicate() {
        return new AttributeEqualsPredicate();
    }

    /**
     * These five information classes can be written under PLM_processing_information only if they
     * extend PLMProcessingInformation. The compiler checks that at the
     * createPLMProcessingInformation call, and JAXB then adds xsi:type for the subclass.
     */
    public ObjectChangedInformation createObjectChangedInformation() {
        return new ObjectChangedInformation();
    }

    public ObjectNotWrittenInformation createObjectNotWrittenInformation() {
        return new ObjectNotWrittenInformation();
    }

    public AdditionalObjectDeletedInformation createAdditionalObjectDeletedInformation() {
        return new AdditionalObjectDeletedInformation();
    }

    public ObjectNotDeletedInformation createObjectNotDeletedInformation() {
        return new ObjectNotDeletedInformation();
    }

    public AdditionalObjectWrittenInformation createAdditionalObjectWrittenInformation() {
        return new AdditionalObjectWrittenInformation();
    }

    /**
     * VoidParameter is the value for eight elements: close, closeResponse, set_propertiesResponse,
     * get_property_descriptors, and the requests for export data, import data, general connection
     * and message connection property descriptors. The same empty object type goes out under each
     * name, so choosing the wrapper method is the only thing that picks the message.
     */
    public VoidParameter createVoidParameter() {
        return new VoidParameter();
    }

    /**
     * PropertiesDescriptorsParameter carries the four descriptor responses, for export data,
     * import data, general connection and message connection. Each has its own wrapper and QName.
     */
    public PropertiesDescriptorsParameter createPropertiesDescriptorsParameter() {
        return new PropertiesDescriptorsParameter();
    }

    /**
     * ContainerAndPropertiesParameter is used only by createImportData, for the import_data
     * element.
     */
    public ContainerAndPropertiesParameter createContainerAndPropertiesParameter() {
        return new ContainerAndPropertiesParameter();
    }

    /**
     * Signature is this package's class, not java.security.Signature, which is not imported. It
     * pairs with createSignature(Signature) for the signature element in services/parameter.
     */
    public Signature createSignature() {
        return new Signature();
    }

    /**
     * PropertiesParameter is the value for get_message_connection, get_general_connection,
     * set_properties and get_propertiesResponse. Requests and a response share this type, so the
     * QName alone sets direction and meaning.
     */
    public PropertiesParameter createPropertiesParameter() {
        return new PropertiesParameter();
    }

    /**
     * StringParameter, singular, carries get_upload_URL and get_download_URL. StringsParameter,
     * made by createStringsParameter, is a different class used by delete and get_properties.
     */
    public StringParameter createStringParameter() {
        return new StringParameter();
    }

    /**
     * QueryAndPropertiesParameter is used only by export_data. The answer, export_dataResponse,
     * carries a CoreContainerParameter.
     */
    public QueryAndPropertiesParameter createQueryAndPropertiesParameter() {
        return new QueryAndPropertiesParameter();
    }

    /**
     * Value for the delete and get_properties requests. Their answers differ in type:
     * deleteResponse carries ProcessingInformationsParameter, and get_propertiesResponse carries
     * PropertiesParameter.
     */
    public StringsParameter createStringsParameter() {
        return new StringsParameter();
    }

    /**
     * PropertyDescriptorsParameter is used only by get_property_descriptorsResponse. It is a
     * different class from PropertiesDescriptorsParameter, which carries the four
     * properties-descriptors responses.
     */
    public PropertyDescriptorsParameter createPropertyDescriptorsParameter() {
        return new PropertyDescriptorsParameter();
    }

    /**
     * ProcessingInformationsParameter is the value of writeResponse, write_messagesResponse,
     * import_dataResponse, deleteResponse and delete_messagesResponse. The type cannot tell these
     * five apart; only the wrapper method, and so the QName, does.
     */
    public ProcessingInformationsParameter createProcessingInformationsParameter() {
        return new ProcessingInformationsParameter();
    }

    /**
     * ContainerAndBooleanParameter is used only by the write request. Its reply, writeResponse,
     * carries ProcessingInformationsParameter.
     */
    public ContainerAndBooleanParameter createContainerAndBooleanParameter() {
        return new ContainerAndBooleanParameter();
    }

    /**
     * URIParameter carries both get_download_URLResponse and get_upload_URLResponse. The matching
     * requests carry StringParameter.
     */
    public URIParameter createURIParameter() {
        return new URIParameter();
    }

    /**
     * CoreContainerParameter is the value of export_dataResponse and queryResponse. It is a
     * different type from the PLMCoreContainer wrapped as PLM_core_container.
     */
    public CoreContainerParameter createCoreContainerParameter() {
        return new CoreContainerParameter();
    }

    /**
     * MessageQueryParameter is used only by query_messages, whose reply query_messagesResponse
     * carries MessagesParameter. PLMMessageQuery is a separate class with its own element.
     */
    public MessageQueryParameter createMessageQueryParameter() {
        return new MessageQueryParameter();
    }

    /**
     * SessionParameter carries both get_message_connectionResponse and
     * get_general_connectionResponse. Both matching requests carry PropertiesParameter.
     */
    public SessionParameter createSessionParameter() {
        return new SessionParameter();
    }

    /**
     * ContextsAndBooleanParameter is used only by delete_messages. Its reply carries
     * ProcessingInformationsParameter.
     */
    public ContextsAndBooleanParameter createContextsAndBooleanParameter() {
        return new ContextsAndBooleanParameter();
    }

    /**
     * QueryParameter is used only by the query request. The reply, queryResponse, carries
     * CoreContainerParameter.
     */
    public QueryParameter createQueryParameter() {
        return new QueryParameter();
    }

    /**
     * MessagesParameter is used only by query_messagesResponse. MessagesAndBooleanParameter, used
     * by write_messages, is a separate class.
     */
    public MessagesParameter createMessagesParameter() {
        return new MessagesParameter();
    }

    /**
     * Shares its name with createSessionId(SessionId). A call with no arguments builds an empty
     * SessionId. Any one-argument call, including a literal null, selects the wrapper and gives a
     * session_id element.
     */
    public SessionId createSessionId() {
        return new SessionId();
    }

    /**
     * MessagesAndBooleanParameter is used only by write_messages. Its reply,
     * write_messagesResponse, carries ProcessingInformationsParameter.
     */
    public MessagesAndBooleanParameter createMessagesAndBooleanParameter() {
        return new MessagesAndBooleanParameter();
    }

    /**
     * No element constant exists for any query class built from here through
     * createDocumentDetailQuery. Sending one as PLM_query through createPLMQuery compiles only if
     * its class extends PLMQuery.
     */
    public GeneralDetailQuery createGeneralDetailQuery() {
        return new GeneralDetailQuery();
    }

    public ItemDetailQuery createItemDetailQuery() {
        return new ItemDetailQuery();
    }

    public ECODetailQuery createECODetailQuery() {
        return new ECODetailQuery();
    }

    public ECRDetailQuery createECRDetailQuery() {
        return new ECRDetailQuery();
    }

    public ProductDetailQuery createProductDetailQuery() {
        return new ProductDetailQuery();
    }

    public ProductSelectionQuery createProductSelectionQuery() {
        return new ProductSelectionQuery();
    }

    public ProductTraversalQuery createProductTraversalQuery() {
        return new ProductTraversalQuery();
    }

    public ECRSelectionQuery createECRSelectionQuery() {
        return new ECRSelectionQuery();
    }

    public ECOTraversalQuery createECOTraversalQuery() {
        return new ECOTraversalQuery();
    }

    public DocumentTraversalQuery createDocumentTraversalQuery() {
        return new DocumentTraversalQuery();
    }

    public ItemSelectionQuery createItemSelectionQuery() {
        return new ItemSelectionQuery();
    }

    public DocumentSelectionQuery createDocumentSelectionQuery() {
        return new DocumentSelectionQuery();
    }

    public ItemTraversalQuery createItemTraversalQuery() {
        return new ItemTraversalQuery();
    }

    public ECRTraversalQuery createECRTraversalQuery() {
        return new ECRTraversalQuery();
    }

    public ECOSelectionQuery createECOSelectionQuery() {
        return new ECOSelectionQuery();
    }

    public DocumentDetailQuery createDocumentDetailQuery() {
        return new DocumentDetailQuery();
    }

    /**
     * These two classes are distinct from the ones returned by createGeometricModelVersion and
     * createGeometricModelRelationship. Each pair needs its own factory method, because JAXB
     * registers classes by exact return type.
     */
    public GeometricModelVersionPTC createGeometricModelVersionPTC() {
        return new GeometricModelVersionPTC();
    }

    public GeometricModelRelationshipPTC createGeometricModelRelationshipPTC() {
        return new GeometricModelRelationshipPTC();
    }

    /**
     * XPath is this package's class, because javax.xml.xpath.XPath is not imported. That one is an
     * interface, so importing it would break the new expression here.
     */
    public XPath createXPath() {
        return new XPath();
    }

    /**
     * The info classes built from here through createInterfaceInfo have no element constant. Each
     * call returns a new, unfilled instance.
     */
    public BaseInfo createBaseInfo() {
        return new BaseInfo();
    }

    public ReferencesInfo createReferencesInfo() {
        return new ReferencesInfo();
    }

    public ImplementsInfo createImplementsInfo() {
        return new ImplementsInfo();
    }

    public FeatureInfo createFeatureInfo() {
        return new FeatureInfo();
    }

    public DeprecatedInfo createDeprecatedInfo() {
        return new DeprecatedInfo();
    }

    public InterfaceInfo createInterfaceInfo() {
        return new InterfaceInfo();
    }

    /**
     * These two can travel under PLM_message_query through createPLMMessageQuery only if they
     * extend PLMMessageQuery. The compiler checks that at the call, and JAXB then adds xsi:type so
     * a reader can rebuild the exact class.
     */
    public PLMMessageByContextQuery createPLMMessageByContextQuery() {
        return new PLMMessageByContextQuery();
    }

    public PLMMessageByPropertiesQuery createPLMMessageByPropertiesQuery() {
        return new PLMMessageByPropertiesQuery();
    }

    /**
     * As with the other query classes, none of those built from here through
     * createGeometricModelQuery has its own QName. createPLMQuery is the only wrapper whose
     * declared type can accept them, and only for classes that extend PLMQuery.
     */
    public ClassStructureQuery createClassStructureQuery() {
        return new ClassStructureQuery();
    }

    public EffectivityQuery createEffectivityQuery() {
        return new EffectivityQuery();
    }

    public AssociatedProjectQuery createAssociatedProjectQuery() {
        return new AssociatedProjectQuery();
    }

    public ItemClassificationQuery createItemClassificationQuery() {
        return new ItemClassificationQuery();
    }

    public WorkRequestScopeQuery createWorkRequestScopeQuery() {
        return new WorkRequestScopeQuery();
    }

    public ItemInstanceQuery createItemInstanceQuery() {
        return new ItemInstanceQuery();
    }

    public EventReferenceQuery createEventReferenceQuery() {
        return new EventReferenceQuery();
    }

    public ActivityRelationshipQuery createActivityRelationshipQuery() {
        return new ActivityRelationshipQuery();
    }

    public DocumentClassificationHierarchyQuery createDocumentClassificationHierarchyQuery() {
        return new DocumentClassificationHierarchyQuery();
    }

    public OrganizationQuery createOrganizationQuery() {
        return new OrganizationQuery();
    }

    public ProjectQuery createProjectQuery() {
        return new ProjectQuery();
    }

    public DocumentQuery createDocumentQuery() {
        return new DocumentQuery();
    }

    public ActivityResolvedRequestQuery createActivityResolvedRequestQuery() {
        return new ActivityResolvedRequestQuery();
    }

    public AssociatedClassificationQuery createAssociatedClassificationQuery() {
        return new AssociatedClassificationQuery();
    }

    public AssociatedApprovalQuery createAssociatedApprovalQuery() {
        return new AssociatedApprovalQuery();
    }

    public ActivityQuery createActivityQuery() {
        return new ActivityQuery();
    }

    public WorkRequestQuery createWorkRequestQuery() {
        return new WorkRequestQuery();
    }

    public PersonInOrganizationQuery createPersonInOrganizationQuery() {
        return new PersonInOrganizationQuery();
    }

    public WorkOrderQuery createWorkOrderQuery() {
        return new WorkOrderQuery();
    }

    public SimplePropertyQuery createSimplePropertyQuery() {
        return new SimplePropertyQuery();
    }

    public AssociatedGeneralClassificationQuery createAssociatedGeneralClassificationQuery() {
        return new AssociatedGeneralClassificationQuery();
    }

    public DesignDisciplineItemDefinitionQuery createDesignDisciplineItemDefinitionQuery() {
        return new DesignDisciplineItemDefinitionQuery();
    }

    public ItemUseQuery createItemUseQuery() {
        return new ItemUseQuery();
    }

    public AssociatedDateTimeQuery createAssociatedDateTimeQuery() {
        return new AssociatedDateTimeQuery();
    }

    public AliasIdentificationQuery createAliasIdentificationQuery() {
        return new AliasIdentificationQuery();
    }

    public WorkRequestRelationshipQuery createWorkRequestRelationshipQuery() {
        return new WorkRequestRelationshipQuery();
    }

    public AssemblyComponentPlacementQuery createAssemblyComponentPlacementQuery() {
        return new AssemblyComponentPlacementQuery();
    }

    public ItemVersionRelationshipQuery createItemVersionRelationshipQuery() {
        return new ItemVersionRelationshipQuery();
    }

    /**
     * ObjectByUidQuery and ObjectsByUidsQuery, made by createObjectsByUidsQuery, are distinct
     * classes, each with its own create method.
     */
    public ObjectByUidQuery createObjectByUidQuery() {
        return new ObjectByUidQuery();
    }

    public ActivityElementQuery createActivityElementQuery() {
        return new ActivityElementQuery();
    }

    public AssociatedPropertyQuery createAssociatedPropertyQuery() {
        return new AssociatedPropertyQuery();
    }

    public AssemblyStructureQuery createAssemblyStructureQuery() {
        return new AssemblyStructureQuery();
    }

    public PersonQuery createPersonQuery() {
        return new PersonQuery();
    }

    public ProductStructureQuery createProductStructureQuery() {
        return new ProductStructureQuery();
    }

    public AssociatedDocumentQuery createAssociatedDocumentQuery() {
        return new AssociatedDocumentQuery();
    }

    public FilePropertyQuery createFilePropertyQuery() {
        return new FilePropertyQuery();
    }

    public AssociatedEffectivityQuery createAssociatedEffectivityQuery() {
        return new AssociatedEffectivityQuery();
    }

    public OrganizationRelationshipQuery createOrganizationRelationshipQuery() {
        return new OrganizationRelationshipQuery();
    }

    public ProjectAssignmentQuery createProjectAssignmentQuery() {
        return new ProjectAssignmentQuery();
    }

    public AssociatedPersonOrganizationQuery createAssociatedPersonOrganizationQuery() {
        return new AssociatedPersonOrganizationQuery();
    }

    public ItemVersionQuery createItemVersionQuery() {
        return new ItemVersionQuery();
    }

    public EffectivityAssignmentQuery createEffectivityAssignmentQuery() {
        return new EffectivityAssignmentQuery();
    }

    public GeometricModelRelationshipQuery createGeometricModelRelationshipQuery() {
        return new GeometricModelRelationshipQuery();
    }

    public ItemDefinitionInstanceRelationshipQuery createItemDefinitionInstanceRelationshipQuery() {
        return new ItemDefinitionInstanceRelationshipQuery();
    }

    public DocumentStructureQuery createDocumentStructureQuery() {
        return new DocumentStructureQuery();
    }

    public DocumentVersionQuery createDocumentVersionQuery() {
        return new DocumentVersionQuery();
    }

    public DocumentPropertyQuery createDocumentPropertyQuery() {
        return new DocumentPropertyQuery();
    }

    public PersonInOrganizationRelationshipQuery createPersonInOrganizationRelationshipQuery() {
        return new PersonInOrganizationRelationshipQuery();
    }

    public ExternalModelQuery createExternalModelQuery() {
        return new ExternalModelQuery();
    }

    public ConfigurationQuery createConfigurationQuery() {
        return new ConfigurationQuery();
    }

    public WorkRequestActivityQuery createWorkRequestActivityQuery() {
        return new WorkRequestActivityQuery();
    }

    public AssociatedFileQuery createAssociatedFileQuery() {
        return new AssociatedFileQuery();
    }

    public ApplicationContextQuery createApplicationContextQuery() {
        return new ApplicationContextQuery();
    }

    public ItemQuery createItemQuery() {
        return new ItemQuery();
    }

    public AssociatedDateOrganizationQuery createAssociatedDateOrganizationQuery() {
        return new AssociatedDateOrganizationQuery();
    }

    public FileQuery createFileQuery() {
        return new FileQuery();
    }

    public ActivityAuthorizationQuery createActivityAuthorizationQuery() {
        return new ActivityAuthorizationQuery();
    }

    public ItemClassificationHierarchyQuery createItemClassificationHierarchyQuery() {
        return new ItemClassificationHierarchyQuery();
    }

    public ProductIdentificationQuery createProductIdentificationQuery() {
        return new ProductIdentificationQuery();
    }

    public ApprovalRelationshipQuery createApprovalRelationshipQuery() {
        return new ApprovalRelationshipQuery();
    }

    public AlternativeSolutionQuery createAlternativeSolutionQuery() {
        return new AlternativeSolutionQuery();
    }

    public AssociatedItemPropertyQuery createAssociatedItemPropertyQuery() {
        return new AssociatedItemPropertyQuery();
    }

    public DocumentClassificationQuery createDocumentClassificationQuery() {
        return new DocumentClassificationQuery();
    }

    public ObjectsByUidsQuery createObjectsByUidsQuery() {
        return new ObjectsByUidsQuery();
    }

    public AssociatedProcessPropertyQuery createAssociatedProcessPropertyQuery() {
        return new AssociatedProcessPropertyQuery();
    }

    public DocumentRepresentationQuery createDocumentRepresentationQuery() {
        return new DocumentRepresentationQuery();
    }

    public ProductClassQuery createProductClassQuery() {
        return new ProductClassQuery();
    }

    public AssociatedActivityQuery createAssociatedActivityQuery() {
        return new AssociatedActivityQuery();
    }

    public ComplexProductQuery createComplexProductQuery() {
        return new ComplexProductQuery();
    }

    public WorkOrderIsControllingQuery createWorkOrderIsControllingQuery() {
        return new WorkOrderIsControllingQuery();
    }

    public GeometricModelQuery createGeometricModelQuery() {
        return new GeometricModelQuery();
    }

    /**
     * The exception classes built from here through createInvalidSessionIdException are only
     * constructed and returned; nothing in this class throws. None of them has an element
     * constant, so PLM_exception, declared for PLMException, is the only exception element here.
     */
    public AuthenticationException createAuthenticationException() {
        return new AuthenticationException();
    }

    public UnsupportedPatternException createUnsupportedPatternException() {
        return new UnsupportedPatternException();
    }

    public SessionTimeoutException createSessionTimeoutException() {
        return new SessionTimeoutException();
    }

    public UnsupportedQueryException createUnsupportedQueryException() {
        return new UnsupportedQueryException();
    }

    /**
     * A class of this package named UnsupportedOperationException takes precedence over
     * java.lang.UnsupportedOperationException, because package members shadow java.lang's implicit
     * import. An explicit single-type import of the java.lang class would change which type this
     * method returns.
     */
    public UnsupportedOperationException createUnsupportedOperationException() {
        return new UnsupportedOperationException();
    }

    public InvalidObjectUidException createInvalidObjectUidException() {
        return new InvalidObjectUidException();
    }

    public ObjectUidTimeoutException createObjectUidTimeoutException() {
        return new ObjectUidTimeoutException();
    }

    public AuthorizationException createAuthorizationException() {
        return new AuthorizationException();
    }

    public InvalidSessionIdException createInvalidSessionIdException() {
        return new InvalidSessionIdException();
    }

    /**
     * Each annotated method wraps the value reference itself in a new JAXBElement: the matching
     * constant as name, the class literal as declared type, and null scope, which JAXBElement
     * treats as global. Later changes to the value show up when the element is written. A null
     * value gives an element whose isNil() is true, written with xsi:nil. PLMContext has no
     * no-argument factory here, so callers supply their own.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/informational/core", name = "PLM_context")
    public JAXBElement<PLMContext> createPLMContext(PLMContext value) {
        return new JAXBElement<PLMContext>(_PLMContext_QNAME, PLMContext.class, null, value);
    }

    /**
     * The only one-argument createSessionId, so createSessionId(null) resolves here and yields a
     * nil session_id element.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "session_id")
    public JAXBElement<SessionId> createSessionId(SessionId value) {
        return new JAXBElement<SessionId>(_SessionId_QNAME, SessionId.class, null, value);
    }

    /**
     * writeResponse is one of five response elements that carry ProcessingInformationsParameter.
     * Calling a different one of the five still compiles but writes the wrong element name.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "writeResponse")
    public JAXBElement<ProcessingInformationsParameter> createWriteResponse(ProcessingInformationsParameter value) {
        return new JAXBElement<ProcessingInformationsParameter>(_WriteResponse_QNAME, ProcessingInformationsParameter.class, null, value);
    }

    /**
     * write_messages carries MessagesAndBooleanParameter. Its reply is built with
     * createWriteMessagesResponse, not createWriteResponse, although both take
     * ProcessingInformationsParameter.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "write_messages")
    public JAXBElement<MessagesAndBooleanParameter> createWriteMessages(MessagesAndBooleanParameter value) {
        return new JAXBElement<MessagesAndBooleanParameter>(_WriteMessages_QNAME, MessagesAndBooleanParameter.class, null, value);
    }

    /**
     * The request has an empty-typed value, VoidParameter. Its reply, built by
     * createGetExportDataPropertiesDescriptorsResponse, carries PropertiesDescriptorsParameter.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "get_export_data_properties_descriptors")
    public JAXBElement<VoidParameter> createGetExportDataPropertiesDescriptors(VoidParameter value) {
        return new JAXBElement<VoidParameter>(_GetExportDataPropertiesDescriptors_QNAME, VoidParameter.class, null, value);
    }

    /**
     * export_dataResponse and queryResponse both carry CoreContainerParameter. The QName is what
     * tells a reader which request is being answered.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "export_dataResponse")
    public JAXBElement<CoreContainerParameter> createExportDataResponse(CoreContainerParameter value) {
        return new JAXBElement<CoreContainerParameter>(_ExportDataResponse_QNAME, CoreContainerParameter.class, null, value);
    }

    /**
     * delete_messages carries ContextsAndBooleanParameter. Its reply, delete_messagesResponse,
     * carries ProcessingInformationsParameter.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "delete_messages")
    public JAXBElement<ContextsAndBooleanParameter> createDeleteMessages(ContextsAndBooleanParameter value) {
        return new JAXBElement<ContextsAndBooleanParameter>(_DeleteMessages_QNAME, ContextsAndBooleanParameter.class, null, value);
    }

    /**
     * The declared type is PLMProperty. A value whose class extends it is written with xsi:type
     * under the same PLM_property name.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/computational/core", name = "PLM_property")
    public JAXBElement<PLMProperty> createPLMProperty(PLMProperty value) {
        return new JAXBElement<PLMProperty>(_PLMProperty_QNAME, PLMProperty.class, null, value);
    }

    /**
     * Wraps a PLMCoreContainer as PLM_core_container in informational/core. This differs from the
     * PLM_container wrapper, which uses informational/model and PLMContainer.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/informational/core", name = "PLM_core_container")
    public JAXBElement<PLMCoreContainer> createPLMCoreContainer(PLMCoreContainer value) {
        return new JAXBElement<PLMCoreContainer>(_PLMCoreContainer_QNAME, PLMCoreContainer.class, null, value);
    }

    /**
     * One of four descriptor responses that share PropertiesDescriptorsParameter; this one answers
     * get_import_data_properties_descriptors.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "get_import_data_properties_descriptorsResponse")
    public JAXBElement<PropertiesDescriptorsParameter> createGetImportDataPropertiesDescriptorsResponse(PropertiesDescriptorsParameter value) {
        return new JAXBElement<PropertiesDescriptorsParameter>(_GetImportDataPropertiesDescriptorsResponse_QNAME, PropertiesDescriptorsParameter.class, null, value);
    }

    /**
     * get_message_connection and get_general_connection have identical shapes, PropertiesParameter
     * in and SessionParameter out. Only the QNames separate the two connection kinds.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "get_message_connection")
    public JAXBElement<PropertiesParameter> createGetMessageConnection(PropertiesParameter value) {
        return new JAXBElement<PropertiesParameter>(_GetMessageConnection_QNAME, PropertiesParameter.class, null, value);
    }

    /**
     * queryResponse answers the query element, whose value is QueryParameter.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "queryResponse")
    public JAXBElement<CoreContainerParameter> createQueryResponse(CoreContainerParameter value) {
        return new JAXBElement<CoreContainerParameter>(_QueryResponse_QNAME, CoreContainerParameter.class, null, value);
    }

    /**
     * Replies to get_message_connection with a SessionParameter. get_general_connectionResponse
     * has the same value type.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "get_message_connectionResponse")
    public JAXBElement<SessionParameter> createGetMessageConnectionResponse(SessionParameter value) {
        return new JAXBElement<SessionParameter>(_GetMessageConnectionResponse_QNAME, SessionParameter.class, null, value);
    }

    /**
     * get_upload_URL carries StringParameter and is answered with URIParameter. get_download_URL
     * uses exactly the same pair of types.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "get_upload_URL")
    public JAXBElement<StringParameter> createGetUploadURL(StringParameter value) {
        return new JAXBElement<StringParameter>(_GetUploadURL_QNAME, StringParameter.class, null, value);
    }

    /**
     * export_data carries QueryAndPropertiesParameter and is answered by export_dataResponse with
     * CoreContainerParameter.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "export_data")
    public JAXBElement<QueryAndPropertiesParameter> createExportData(QueryAndPropertiesParameter value) {
        return new JAXBElement<QueryAndPropertiesParameter>(_ExportData_QNAME, QueryAndPropertiesParameter.class, null, value);
    }

    /**
     * The one-argument overload of createPLMPropertyDescriptor. With no argument, the same name
     * returns a fresh PLMPropertyDescriptor instead of an element.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/computational/core", name = "PLM_property_descriptor")
    public JAXBElement<PLMPropertyDescriptor> createPLMPropertyDescriptor(PLMPropertyDescriptor value) {
        return new JAXBElement<PLMPropertyDescriptor>(_PLMPropertyDescriptor_QNAME, PLMPropertyDescriptor.class, null, value);
    }

    /**
     * delete carries StringsParameter, plural. Passing a StringParameter does not compile, because
     * the two classes are distinct.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "delete")
    public JAXBElement<StringsParameter> createDelete(StringsParameter value) {
        return new JAXBElement<StringsParameter>(_Delete_QNAME, StringsParameter.class, null, value);
    }

    /**
     * set_properties and get_propertiesResponse both carry PropertiesParameter. The reply to
     * set_properties is set_propertiesResponse, with an empty VoidParameter.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "set_properties")
    public JAXBElement<PropertiesParameter> createSetProperties(PropertiesParameter value) {
        return new JAXBElement<PropertiesParameter>(_SetProperties_QNAME, PropertiesParameter.class, null, value);
    }

    /**
     * Wraps a PLMMessage as PLM_message in informational/core. The no-argument overload supplies a
     * fresh PLMMessage to fill first.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/informational/core", name = "PLM_message")
    public JAXBElement<PLMMessage> createPLMMessage(PLMMessage value) {
        return new JAXBElement<PLMMessage>(_PLMMessage_QNAME, PLMMessage.class, null, value);
    }

    /**
     * The only one-argument createSignature, so createSignature(null) resolves here and gives a
     * nil signature element.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "signature")
    public JAXBElement<Signature> createSignature(Signature value) {
        return new JAXBElement<Signature>(_Signature_QNAME, Signature.class, null, value);
    }

    /**
     * Reply to get_properties, which sends a StringsParameter. The reply reuses
     * PropertiesParameter, the same type that set_properties sends.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "get_propertiesResponse")
    public JAXBElement<PropertiesParameter> createGetPropertiesResponse(PropertiesParameter value) {
        return new JAXBElement<PropertiesParameter>(_GetPropertiesResponse_QNAME, PropertiesParameter.class, null, value);
    }

    /**
     * Wraps a PLMSession as PLM_session in computational/core. It differs from the
     * SessionParameter elements returned by the connection responses.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/computational/core", name = "PLM_session")
    public JAXBElement<PLMSession> createPLMSession(PLMSession value) {
        return new JAXBElement<PLMSession>(_PLMSession_QNAME, PLMSession.class, null, value);
    }

    /**
     * PLMMessageQuery has no no-argument factory in this class; only this wrapper is declared for
     * it.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/computational/core", name = "PLM_message_query")
    public JAXBElement<PLMMessageQuery> createPLMMessageQuery(PLMMessageQuery value) {
        return new JAXBElement<PLMMessageQuery>(_PLMMessageQuery_QNAME, PLMMessageQuery.class, null, value);
    }

    /**
     * Request for general connection property descriptors, with an empty VoidParameter value. It
     * is answered with PropertiesDescriptorsParameter.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "get_general_connection_properties_descriptors")
    public JAXBElement<VoidParameter> createGetGeneralConnectionPropertiesDescriptors(VoidParameter value) {
        return new JAXBElement<VoidParameter>(_GetGeneralConnectionPropertiesDescriptors_QNAME, VoidParameter.class, null, value);
    }

    /**
     * close and closeResponse both carry VoidParameter, so a caller can pass the same empty value
     * to either wrapper. The QName decides which one is written.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "close")
    public JAXBElement<VoidParameter> createClose(VoidParameter value) {
        return new JAXBElement<VoidParameter>(_Close_QNAME, VoidParameter.class, null, value);
    }

    /**
     * get_property_descriptors is answered with PropertyDescriptorsParameter. The four
     * properties-descriptors requests are answered with PropertiesDescriptorsParameter instead.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "get_property_descriptors")
    public JAXBElement<VoidParameter> createGetPropertyDescriptors(VoidParameter value) {
        return new JAXBElement<VoidParameter>(_GetPropertyDescriptors_QNAME, VoidParameter.class, null, value);
    }

    /**
     * Reply to get_download_URL. get_upload_URLResponse carries the same URIParameter type.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "get_download_URLResponse")
    public JAXBElement<URIParameter> createGetDownloadURLResponse(URIParameter value) {
        return new JAXBElement<URIParameter>(_GetDownloadURLResponse_QNAME, URIParameter.class, null, value);
    }

    /**
     * Request for import data property descriptors, with VoidParameter in and
     * PropertiesDescriptorsParameter out.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "get_import_data_properties_descriptors")
    public JAXBElement<VoidParameter> createGetImportDataPropertiesDescriptors(VoidParameter value) {
        return new JAXBElement<VoidParameter>(_GetImportDataPropertiesDescriptors_QNAME, VoidParameter.class, null, value);
    }

    /**
     * Reply to get_message_connection_properties_descriptors. It is one of four elements that
     * share PropertiesDescriptorsParameter.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "get_message_connection_properties_descriptorsResponse")
    public JAXBElement<PropertiesDescriptorsParameter> createGetMessageConnectionPropertiesDescriptorsResponse(PropertiesDescriptorsParameter value) {
        return new JAXBElement<PropertiesDescriptorsParameter>(_GetMessageConnectionPropertiesDescriptorsResponse_QNAME, PropertiesDescriptorsParameter.class, null, value);
    }

    /**
     * Reply to import_data, which sends ContainerAndPropertiesParameter. It carries
     * ProcessingInformationsParameter, like the write and delete replies.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "import_dataResponse")
    public JAXBElement<ProcessingInformationsParameter> createImportDataResponse(ProcessingInformationsParameter value) {
        return new JAXBElement<ProcessingInformationsParameter>(_ImportDataResponse_QNAME, ProcessingInformationsParameter.class, null, value);
    }

    /**
     * Reply to delete_messages. The value type matches deleteResponse, so choosing the right
     * wrapper is the only thing that separates the two.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "delete_messagesResponse")
    public JAXBElement<ProcessingInformationsParameter> createDeleteMessagesResponse(ProcessingInformationsParameter value) {
        return new JAXBElement<ProcessingInformationsParameter>(_DeleteMessagesResponse_QNAME, ProcessingInformationsParameter.class, null, value);
    }

    /**
     * Reply to delete, which sends StringsParameter.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "deleteResponse")
    public JAXBElement<ProcessingInformationsParameter> createDeleteResponse(ProcessingInformationsParameter value) {
        return new JAXBElement<ProcessingInformationsParameter>(_DeleteResponse_QNAME, ProcessingInformationsParameter.class, null, value);
    }

    /**
     * Reply to query_messages, carrying MessagesParameter rather than the CoreContainerParameter
     * used by queryResponse.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "query_messagesResponse")
    public JAXBElement<MessagesParameter> createQueryMessagesResponse(MessagesParameter value) {
        return new JAXBElement<MessagesParameter>(_QueryMessagesResponse_QNAME, MessagesParameter.class, null, value);
    }

    /**
     * Wraps a PLMPropertiesDescriptor as PLM_properties_descriptor. Do not confuse it with
     * createPLMPropertyDescriptor(PLMPropertyDescriptor), which writes PLM_property_descriptor.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/computational/core", name = "PLM_properties_descriptor")
    public JAXBElement<PLMPropertiesDescriptor> createPLMPropertiesDescriptor(PLMPropertiesDescriptor value) {
        return new JAXBElement<PLMPropertiesDescriptor>(_PLMPropertiesDescriptor_QNAME, PLMPropertiesDescriptor.class, null, value);
    }

    /**
     * Builds only the element and throws nothing. A null argument gives a nil PLM_exception
     * element.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/computational/core", name = "PLM_exception")
    public JAXBElement<PLMException> createPLMException(PLMException value) {
        return new JAXBElement<PLMException>(_PLMException_QNAME, PLMException.class, null, value);
    }

    /**
     * get_properties sends StringsParameter, the same type as delete. Only the QName separates a
     * property read from a delete.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "get_properties")
    public JAXBElement<StringsParameter> createGetProperties(StringsParameter value) {
        return new JAXBElement<StringsParameter>(_GetProperties_QNAME, StringsParameter.class, null, value);
    }

    /**
     * query_messages sends MessageQueryParameter, not the QueryParameter used by query.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "query_messages")
    public JAXBElement<MessageQueryParameter> createQueryMessages(MessageQueryParameter value) {
        return new JAXBElement<MessageQueryParameter>(_QueryMessages_QNAME, MessageQueryParameter.class, null, value);
    }

    /**
     * Reply to get_general_connection, with the same SessionParameter type as the message
     * connection reply.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "get_general_connectionResponse")
    public JAXBElement<SessionParameter> createGetGeneralConnectionResponse(SessionParameter value) {
        return new JAXBElement<SessionParameter>(_GetGeneralConnectionResponse_QNAME, SessionParameter.class, null, value);
    }

    /**
     * Reply to get_upload_URL, carrying URIParameter.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "get_upload_URLResponse")
    public JAXBElement<URIParameter> createGetUploadURLResponse(URIParameter value) {
        return new JAXBElement<URIParameter>(_GetUploadURLResponse_QNAME, URIParameter.class, null, value);
    }

    /**
     * query sends QueryParameter and is answered by queryResponse with CoreContainerParameter.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "query")
    public JAXBElement<QueryParameter> createQuery(QueryParameter value) {
        return new JAXBElement<QueryParameter>(_Query_QNAME, QueryParameter.class, null, value);
    }

    /**
     * The only wrapper here in the informational/model namespace. It writes PLM_container for a
     * PLMContainer value.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/informational/model", name = "PLM_container")
    public JAXBElement<PLMContainer> createPLMContainer(PLMContainer value) {
        return new JAXBElement<PLMContainer>(_PLMContainer_QNAME, PLMContainer.class, null, value);
    }

    /**
     * Reply to get_general_connection_properties_descriptors, carrying
     * PropertiesDescriptorsParameter.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "get_general_connection_properties_descriptorsResponse")
    public JAXBElement<PropertiesDescriptorsParameter> createGetGeneralConnectionPropertiesDescriptorsResponse(PropertiesDescriptorsParameter value) {
        return new JAXBElement<PropertiesDescriptorsParameter>(_GetGeneralConnectionPropertiesDescriptorsResponse_QNAME, PropertiesDescriptorsParameter.class, null, value);
    }

    /**
     * get_general_connection sends PropertiesParameter and is answered with SessionParameter,
     * matching the get_message_connection pair.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "get_general_connection")
    public JAXBElement<PropertiesParameter> createGetGeneralConnection(PropertiesParameter value) {
        return new JAXBElement<PropertiesParameter>(_GetGeneralConnection_QNAME, PropertiesParameter.class, null, value);
    }

    /**
     * Reply to write_messages. It shares ProcessingInformationsParameter with writeResponse, so
     * the two differ only in their QName.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "write_messagesResponse")
    public JAXBElement<ProcessingInformationsParameter> createWriteMessagesResponse(ProcessingInformationsParameter value) {
        return new JAXBElement<ProcessingInformationsParameter>(_WriteMessagesResponse_QNAME, ProcessingInformationsParameter.class, null, value);
    }

    /**
     * The close reply carries VoidParameter, the same type close itself sends.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "closeResponse")
    public JAXBElement<VoidParameter> createCloseResponse(VoidParameter value) {
        return new JAXBElement<VoidParameter>(_CloseResponse_QNAME, VoidParameter.class, null, value);
    }

    /**
     * Reply to set_properties, with an empty VoidParameter value.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "set_propertiesResponse")
    public JAXBElement<VoidParameter> createSetPropertiesResponse(VoidParameter value) {
        return new JAXBElement<VoidParameter>(_SetPropertiesResponse_QNAME, VoidParameter.class, null, value);
    }

    /**
     * Request for message connection property descriptors, with VoidParameter in and
     * PropertiesDescriptorsParameter out.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "get_message_connection_properties_descriptors")
    public JAXBElement<VoidParameter> createGetMessageConnectionPropertiesDescriptors(VoidParameter value) {
        return new JAXBElement<VoidParameter>(_GetMessageConnectionPropertiesDescriptors_QNAME, VoidParameter.class, null, value);
    }

    /**
     * Reply to get_export_data_properties_descriptors, carrying PropertiesDescriptorsParameter.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "get_export_data_properties_descriptorsResponse")
    public JAXBElement<PropertiesDescriptorsParameter> createGetExportDataPropertiesDescriptorsResponse(PropertiesDescriptorsParameter value) {
        return new JAXBElement<PropertiesDescriptorsParameter>(_GetExportDataPropertiesDescriptorsResponse_QNAME, PropertiesDescriptorsParameter.class, null, value);
    }

    /**
     * import_data sends ContainerAndPropertiesParameter. Its reply, import_dataResponse, carries
     * ProcessingInformationsParameter.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "import_data")
    public JAXBElement<ContainerAndPropertiesParameter> createImportData(ContainerAndPropertiesParameter value) {
        return new JAXBElement<ContainerAndPropertiesParameter>(_ImportData_QNAME, ContainerAndPropertiesParameter.class, null, value);
    }

    /**
     * Wraps a PLMProcessingInformation as PLM_processing_information. A value whose class extends
     * it is written with xsi:type under that same name.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/computational/core", name = "PLM_processing_information")
    public JAXBElement<PLMProcessingInformation> createPLMProcessingInformation(PLMProcessingInformation value) {
        return new JAXBElement<PLMProcessingInformation>(_PLMProcessingInformation_QNAME, PLMProcessingInformation.class, null, value);
    }

    /**
     * write sends ContainerAndBooleanParameter and is answered by writeResponse.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "write")
    public JAXBElement<ContainerAndBooleanParameter> createWrite(ContainerAndBooleanParameter value) {
        return new JAXBElement<ContainerAndBooleanParameter>(_Write_QNAME, ContainerAndBooleanParameter.class, null, value);
    }

    /**
     * get_download_URL sends StringParameter and is answered by get_download_URLResponse with
     * URIParameter.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "get_download_URL")
    public JAXBElement<StringParameter> createGetDownloadURL(StringParameter value) {
        return new JAXBElement<StringParameter>(_GetDownloadURL_QNAME, StringParameter.class, null, value);
    }

    /**
     * Reply to get_property_descriptors, carrying the singular PropertyDescriptorsParameter.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/services/parameter", name = "get_property_descriptorsResponse")
    public JAXBElement<PropertyDescriptorsParameter> createGetPropertyDescriptorsResponse(PropertyDescriptorsParameter value) {
        return new JAXBElement<PropertyDescriptorsParameter>(_GetPropertyDescriptorsResponse_QNAME, PropertyDescriptorsParameter.class, null, value);
    }

    /**
     * The declared type is PLMQuery, and this class has no no-argument factory for it. Java
     * accepts any subclass instance here, and JAXB then writes xsi:type, so a reader can rebuild
     * the exact query class under the single PLM_query name.
     */
    @XmlElementDecl(namespace = "urn:omg.org/plm20/computational/core", name = "PLM_query")
    public JAXBElement<PLMQuery> createPLMQuery(PLMQuery value) {
        return new JAXBElement<PLMQuery>(_PLMQuery_QNAME, PLMQuery.class, null, value);
    }

}
