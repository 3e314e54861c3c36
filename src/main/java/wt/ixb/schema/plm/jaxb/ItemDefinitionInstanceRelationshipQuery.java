package wt.ixb.schema.plm.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Item_definition_instance_relationship_query complex type of the PLM services schema, generated as far
 * as the other classes of this package name it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Item_definition_instance_relationship_query")
public class ItemDefinitionInstanceRelationshipQuery
    extends RelationshipQuery
{

    private final static long serialVersionUID = 1L;

}
