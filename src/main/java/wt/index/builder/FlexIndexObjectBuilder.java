/*
 * Customises how flex-typed objects become indexing objects. setAdditionalAttributes stores the
 * flex type reference and name as unmapped "flextype" attributes, which FlexDocumentBuilder later
 * turns into "_flex" fields, and resets the name from getIdentity. It then runs the parent logic
 * and appends localized attribute values to the metadata. getAdditionalIndexingObjectList decides
 * whether an object is indexed at all: it returns either an empty list or a list holding the given
 * indexing object.
 */
package wt.index.builder;

import com.lcs.wc.flextype.FlexType;
import com.lcs.wc.flextype.FlexTypeAttribute;
import com.lcs.wc.flextype.FlexTyped;
import com.lcs.wc.material.LCSMaterial;
import com.lcs.wc.material.LCSMaterialSupplier;
import com.lcs.wc.product.LCSProduct;
import com.lcs.wc.product.LCSSKU;
import com.lcs.wc.supplier.LCSSupplier;
import com.lcs.wc.util.FormatHelper;
import com.ptc.core.meta.common.TypeIdentifier;
import com.ptc.core.meta.type.common.TypeInstance;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import wt.change2.WTChangeActivity2;
import wt.doc.WTDocument;
import wt.fc.collections.WTCollection;
import wt.index.FlexIndexHelper;
import wt.index.IndexAttributeInfo;
import wt.index.Indexable;
import wt.index.IndexingException;
import wt.index.WCIndexingObject;
import wt.log4j.LogR;
import wt.part.WTPart;
import wt.util.WTException;

public class FlexIndexObjectBuilder extends DefaultIndexObjectBuilder<Indexable> {
	protected static final Logger indexLogger = LogR.getLogger(FlexIndexObjectBuilder.class.getName());
	
	
	//  Adds the flex type reference and name as dynamic fields, sets the
	//  indexing object name from the object's identity and appends the
	//  flex attribute values to the metadata.
	@Override
	protected void setAdditionalAttributes(Indexable obj, TypeInstance ti, WCIndexingObject io, WTCollection sharedMapCollection)
			throws WTException {
		// Non-flex objects skip straight to the parent and the metadata step, and the metadata
		// step does nothing for them.
		if (obj instanceof FlexTyped) {
			indexLogger.debug("indexing process flextyped: " + ((FlexTyped)obj).toString());
			indexLogger.debug("indexing process flextype : " + FormatHelper.getObjectId(((FlexTyped)obj).getFlexType()));
			indexLogger.debug("indexing process flextfullname: " + ((FlexTyped)obj).getFlexType().getFullNameDisplay(true));
			indexLogger.debug("indexing process businesstype: " + FlexIndexHelper.getBusinessTypeName(obj) );
			addDynamicField(io, "flextyperef", FormatHelper.getObjectId(((FlexTyped)obj).getFlexType()));
			addDynamicField(io, "flextypename", ((FlexTyped)obj).getFlexType().getFullNameDisplay(true) + " " + FlexIndexHelper.getBusinessTypeName(obj));
			try {
				// Override the default name setting with identity.
				Class c = obj.getClass();
				// getDeclaredMethod only sees methods declared on the runtime class itself, so an
				// inherited getIdentity is not found. Any failure just prints a message and leaves
				// the name unchanged.
				Method m = c.getDeclaredMethod("getIdentity", (Class[])null);
				io.setName( (String)m.invoke(obj, (Object[])null));
			} catch(Exception ex) {
				System.out.println("Method getIdentity not found for obj="+obj);
			}
			
			if (io.getName() == null)
				indexLogger.debug("WARNING: INDEXINGOBJECT.NAME NOT SET=" + obj.getClass().getName());
			else
				indexLogger.debug("INDEXINGOBJECT.NAME RESET=" + io.getName());
		
		}
		
		// The name must be set before custom_getAdditionalMetaData runs, because that method
		// appends the indexing object's name to the metadata.
		super.setAdditionalAttributes(obj, ti, io, sharedMapCollection);
		this.custom_getAdditionalMetaData(obj, io);
	}

	@Override
	protected void setFixedFields(Indexable obj, TypeIdentifier ti, TypeInstance tiObj,
			WCIndexingObject io) throws WTException {
		
		super.setFixedFields(obj, ti, tiObj, io);
		
		// Parts, documents and change activities are excluded even when flex-typed. Every other
		// flex-typed object gets its name as a leading-wildcard keyword.
		if (obj != null && obj instanceof FlexTyped
				&& !(obj instanceof WTPart)
				&& !(obj instanceof WTDocument)
				&& !(obj instanceof WTChangeActivity2)) {
			io.setKeywordsLeadingWildcard(io.getName());
		}
	}

	@Override
	protected List<WCIndexingObject> getAdditionalIndexingObjectList(Indexable obj, WCIndexingObject io) throws WTException {
		// An empty list means the object is not indexed; otherwise the list holds just the
		// incoming indexing object.
		List<WCIndexingObject> ioList = new ArrayList<WCIndexingObject>();
		
		/* Placeholders and products/SKUs other than version A are not indexed */
		if ( obj instanceof LCSMaterialSupplier ) {
			if ( ( (LCSMaterialSupplier) obj ).isPlaceholder() ) {
				indexLogger.debug("Flagging to ignore, MaterialSupplier isPlaceholder is TRUE");
				return ioList;
			}
		} else if ( obj instanceof LCSProduct ) {
			// Only version "A" passes: a product whose version identifier value is "B" returns the
			// empty list and is skipped.
			if ( !(((LCSProduct) obj).getVersionIdentifier()).getValue().equals("A") ) {
				indexLogger.debug("Flagging to ignore, product versionid=" + ((LCSProduct) obj).getVersionIdentifier().getValue());
				return ioList;
			}
		} else if ( obj instanceof LCSSKU ) {
			if ( !(((LCSSKU) obj).getVersionIdentifier()).getValue().equals("A") ) {
				indexLogger.debug("Flagging to ignore, SKU versionid=" + ((LCSSKU) obj).getVersionIdentifier().getValue());
				return ioList;
			} else if ( ( (LCSSKU) obj ).isPlaceholder() ) {
				indexLogger.debug("Flagging to ignore, SKU isPlaceholder is TRUE");
				return ioList;
			}
		} else if ( obj instanceof LCSSupplier ) {
			if ( ( (LCSSupplier) obj ).isPlaceholder() ) {
				indexLogger.debug("Flagging to ignore, Supplier isPlaceholder is TRUE");
				return ioList;
			}
		} else if ( obj instanceof LCSMaterial ) {
			// Materials are recognised as placeholders by their master's name rather than by an
			// isPlaceholder flag.
			if ( ((LCSMaterial) obj).getMaster().getName().equals("material_placeholder")) {
				indexLogger.debug("Flagging to ignore, Material object has name material_placeholder?");
				return ioList;
			}
		}
		
		ioList.add(io);
		return ioList;
	}

	public void custom_getAdditionalMetaData(Indexable indexable, WCIndexingObject indexingObject) throws WTException, IndexingException {
		indexLogger.debug("ENTER custom_getAdditionalMetaData");
		try {
			if ((indexable instanceof FlexTyped)) {
				FlexTyped flexibleObject = (FlexTyped)indexable;
				FlexType flexType = flexibleObject.getFlexType();
				// Each attribute used by the object's flex type contributes one metadata entry
				// made of its localized display name and display value, for example "Color Red".
				Collection atts = flexType.getAllAttributesUsedBy(flexibleObject);
				Iterator it = atts.iterator();

				while (it.hasNext()) {
					FlexTypeAttribute fta = (FlexTypeAttribute)it.next();
					String attKey = fta.getAttKey();
					flexibleObject.getValue(attKey);

					String displayNameLocalized = fta.getAttDisplay(true);

					String valueLocalized = fta.getDisplayValue(flexibleObject);

					indexingObject.appendMetadataField(displayNameLocalized + " " + valueLocalized);
				}
				
				String ioName = indexingObject.getName();
				// The name is appended last, and only when it is neither null nor empty.
				if (!StringUtils.isEmpty(ioName)) {
					indexingObject.appendMetadataField(ioName);
				}
				
				indexLogger.debug("flex indexingObject.metadata=" + indexingObject.getMetadata());
			}
		} catch (Exception e) {
			System.out.println("Error in custom_getAdditionalMetaData:" + e);
			e.printStackTrace();
		}
		indexLogger.debug("EXIT custom_getAdditionalMetaData\n");
	}
	
	private void addDynamicField(WCIndexingObject obj, String name, String value)
	{
		// The "flextype" tag is what FlexDocumentBuilder filters on, so these entries end up as
		// fields such as "flextypename_flex".
		IndexAttributeInfo attInfo = new IndexAttributeInfo(name, "flextype", value, false);
		obj.addToUnmappedAttInfo(attInfo);
	}

}
