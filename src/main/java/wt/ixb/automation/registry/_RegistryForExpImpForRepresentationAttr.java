package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForRepresentationAttr implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;Attr key="" objectType="wt.viewmarkup.DerivedImage" handlerClass="wt.ixb.handlers.forclasses.attr.ExpImpForRepresentationAttr" contentRole="default" mode="both"&gt;
	 *		&lt;identifyType name="name" cltAttrName="" objectAttrName="name" type="java.lang.String"/&gt;
	 *		&lt;identifyType name="description" cltAttrName="" objectAttrName="description" type="java.lang.String"/&gt;
	 *		&lt;identifyType name="additionalInfo" cltAttrName="" objectAttrName="additionalInfo" type="java.lang.String"/&gt;
	 *		&lt;identifyType name="CADFormName" cltAttrName="" objectAttrName="CADFormName" type="java.lang.String"/&gt;
	 *		&lt;identifyType name="CADPartName" cltAttrName="" objectAttrName="CADPartName" type="java.lang.String"/&gt;
	 *		&lt;identifyType name="derivationType" cltAttrName="" objectAttrName="derivationType" type="wt.fc.EnumeratedType"/&gt;
	 *		&lt;identifyType name="representationType" cltAttrName="" objectAttrName="representationType" type="wt.fc.EnumeratedType"/&gt;
	 *		&lt;identifyType name="default" cltAttrName="" objectAttrName="defaultRepresentation" type="java.lang.Boolean"/&gt;
	 *		&lt;identifyType name="outOfDate" cltAttrName="" objectAttrName="outOfDate" type="java.lang.Boolean"/&gt;
	 *		&lt;identifyType name="hasBoundingBox" cltAttrName="" objectAttrName="hasBoundingBox" type="java.lang.Boolean"/&gt;
	 *		&lt;identifyType name="hasOctree" cltAttrName="" objectAttrName="hasOctree" type="java.lang.Boolean"/&gt;
	 *	&lt;/Attr&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		// No superclasses are listed for this attribute handler. The list is empty and fixed-size.
		List<String> _slist = Arrays.asList(new String[] {

		});
		// Each TagName mirrors one identifyType line above, in the same order, with arguments
		// name, cltAttrName, objectAttrName, type. Every cltAttrName is empty. The tag "default"
		// is the one whose object attribute differs from its name: it maps to
		// defaultRepresentation. The trailing comma after the last element is legal Java and adds
		// no element, so the list holds eleven tags.
		List<TagName> _tlist = Arrays.asList(new TagName[] {
			new TagName("name", "", "name", "java.lang.String"), 
			new TagName("description", "", "description", "java.lang.String"), 
			new TagName("additionalInfo", "", "additionalInfo", "java.lang.String"), 
			new TagName("CADFormName", "", "CADFormName", "java.lang.String"), 
			new TagName("CADPartName", "", "CADPartName", "java.lang.String"), 
			new TagName("derivationType", "", "derivationType", "wt.fc.EnumeratedType"), 
			new TagName("representationType", "", "representationType", "wt.fc.EnumeratedType"), 
			new TagName("default", "", "defaultRepresentation", "java.lang.Boolean"), 
			new TagName("outOfDate", "", "outOfDate", "java.lang.Boolean"), 
			new TagName("hasBoundingBox", "", "hasBoundingBox", "java.lang.Boolean"), 
			new TagName("hasOctree", "", "hasOctree", "java.lang.Boolean"), 
		});
	
		// This uses the same object type, DerivedImage, as the Representation class entry. It
		// passes "Attribute" as the handler type, and the key is empty.
		return new Entry ("", "wt.viewmarkup.DerivedImage", "wt.ixb.handlers.forclasses.attr.ExpImpForRepresentationAttr", "Attribute", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
