/*
 * Maps a stored object, or an object id string, to a localized business-type label taken from the
 * FlexTypeRB resource bundle. Each label is resolved once, when the class is initialized, into a
 * static constant, and both overloads choose among these constants. The object overload tests the
 * runtime class with instanceof. The string overload searches the id for a fully qualified class
 * name followed by a colon. For construction info and measurements, the label also depends on a
 * type code read from the object, so the string overload loads those two kinds through LCSQuery
 * first. Input that matches no branch yields the empty string.
 */
package wt.index;

import com.lcs.wc.color.LCSPalette;
import com.lcs.wc.color.LCSPaletteMaterialColorLink;
import com.lcs.wc.color.LCSPaletteMaterialLink;
import com.lcs.wc.color.LCSPaletteToColorLink;
import com.lcs.wc.construction.LCSConstructionDetail;
import com.lcs.wc.construction.LCSConstructionInfo;
import com.lcs.wc.flexbom.FlexBOMLink;
import com.lcs.wc.flexbom.FlexBOMPart;
import com.lcs.wc.flextype.FlexTyped;
import com.lcs.wc.foundation.LCSQuery;
import com.lcs.wc.material.LCSMaterial;
import com.lcs.wc.material.LCSMaterialSupplier;
import com.lcs.wc.measurements.LCSMeasurements;
import com.lcs.wc.measurements.LCSPointsOfMeasure;
import com.lcs.wc.planning.FlexPlan;
import com.lcs.wc.planning.PlanLineItem;
import com.lcs.wc.product.LCSProduct;
import com.lcs.wc.product.LCSSKU;
import com.lcs.wc.sample.LCSSample;
import com.lcs.wc.sample.LCSSampleRequest;
import com.lcs.wc.season.LCSProductSeasonLink;
import com.lcs.wc.season.LCSSKUSeasonLink;
import com.lcs.wc.season.SeasonGroup;
import com.lcs.wc.season.SeasonGroupToProductLink;
import com.lcs.wc.season.SeasonGroupToSKULink;
import com.lcs.wc.sourcing.LCSProductCostSheet;
import com.lcs.wc.sourcing.LCSSKUCostSheet;
import com.lcs.wc.sourcing.LCSSourceToSeasonLink;
import com.lcs.wc.sourcing.LCSSourcingConfig;
import com.lcs.wc.testing.TestCondition;
import com.lcs.wc.testing.TestDetails;
import com.lcs.wc.testing.TestMethod;
import com.lcs.wc.testing.TestProperty;
import com.lcs.wc.testing.TestSpecification;
import com.lcs.wc.testing.TestStandard;
import com.lcs.wc.util.RB;

import wt.util.WTException;
import wt.util.WTMessage;

/**
 * Holds no instance state; both methods are static and only read the label constants declared
 * below.
 */
public class FlexIndexHelper {
	/**
	 * Each label is looked up once during class initialization, using the locale given by RB.objA,
	 * so later changes to the bundle are not seen by these constants. If any lookup throws, the
	 * class fails to initialize and neither method can be called.
	 */
	private static final String lcsproductLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "LCSProduct_LBL", RB.objA);
	private static final String lcsskuLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "LCSSKU_LBL", RB.objA);
	private static final String linktypeProductLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "linkTypeProduct_LBL", RB.objA);
	private static final String linktypeSKULabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "linkTypeSKU_LBL", RB.objA);
	private static final String lcsmaterialLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "LCSMaterial_LBL", RB.objA);
	private static final String lcsmaterialsupplierLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "LCSMaterialSupplier_LBL", RB.objA);
	private static final String flexbompartLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "FlexBOMPart_LBL", RB.objA);
	private static final String flexbomlinkLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "FlexBOMLink_LBL", RB.objA);
	private static final String constructiontypetemplateLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "constructionTypeTemplate_LBL", RB.objA);
	private static final String constructiontypeinstanceLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "constructionTypeInstance_LBL", RB.objA);
	private static final String lcsconstructiondetailsLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "LCSConstructionDetails_LBL", RB.objA);
	private static final String costsheettypeproductLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "costsheettypeproduct_LBL", RB.objA);
	private static final String costsheettypeskuLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "costsheettypesku_LBL", RB.objA);
	private static final String measurementstypetemplateLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "measurementsTypeTemplate_LBL", RB.objA);
	private static final String measurementstypeinstanceLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "measurementsTypeInstance_LBL", RB.objA);
	private static final String measurementstypegradingsLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "measurementsTypeGradings_LBL", RB.objA);
	private static final String lcspointsofmeasureLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "LCSPointsOfMeasure_LBL", RB.objA);
	private static final String lcspaletteLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "LCSPalette_LBL", RB.objA);
	private static final String lcspalettetocolorlinkLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "LCSPaletteToColorLink_LBL", RB.objA);
	private static final String lcspalettemateriallinkLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "LCSPaletteMaterialLink", RB.objA);
	private static final String lcspalettematerialcolorlinkLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "LCSPaletteMaterialColorLink", RB.objA);
	private static final String planLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "Plan_LBL", RB.objA);
	private static final String planlineitemLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "PlanLineItem_LBL", RB.objA);
	private static final String lcssampleLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "LCSSample_LBL", RB.objA);
	private static final String lcssamplerequestLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "LCSSampleRequest_LBL", RB.objA);
	private static final String seasongroupLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "SeasonGroup_LBL", RB.objA);
	private static final String seasongrouptoproductlinkLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "SeasonGroupToProductLink_LBL", RB.objA);
	private static final String seasongrouptoskulinkLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "SeasonGroupToSKULink_LBL", RB.objA);
	private static final String lcssourcingconfigLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "LCSSourcingConfig_LBL", RB.objA);
	private static final String lcssourcetoseasonlinkLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "LCSSourceToSeasonLink_LBL", RB.objA);
	private static final String testconditionLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "TestCondition_LBL", RB.objA);
	private static final String testdetailsLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "TestDetails_LBL", RB.objA);
	private static final String testmethodLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "TestMethod_LBL", RB.objA);
	private static final String testpropertyLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "TestProperty_LBL", RB.objA);
	private static final String testspecificationLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "TestSpecification_LBL", RB.objA);
	private static final String teststandardLabel = WTMessage.getLocalizedMessage(
			"com.lcs.wc.resource.FlexTypeRB", "TestStandard_LBL", RB.objA);

	/**
	 * Returns the label for an object by walking a fixed instanceof chain, and the first test that
	 * passes decides the result. If one listed class were a subtype of another, the earlier branch
	 * would win, so reordering branches can change results. Returns the empty string for null, for
	 * objects that are not FlexTyped, and for FlexTyped classes that are not listed.
	 */
	public static String getBusinessTypeName(Indexable indexable) { 
		// A null argument fails this test, so it reaches the final return without any cast or
		// method call.
		if (indexable instanceof FlexTyped) {
			if (indexable  instanceof LCSProduct) {
				return lcsproductLabel; 
			} else if(indexable  instanceof LCSSKU) {
				return lcsskuLabel; 
			} else if(indexable  instanceof LCSProductSeasonLink) {
				return linktypeProductLabel; 
			} else if(indexable  instanceof LCSSKUSeasonLink) {
				return linktypeSKULabel; 
			} else if(indexable  instanceof LCSMaterial) {
				return lcsmaterialLabel; 
			} else if(indexable  instanceof LCSMaterialSupplier) {
				return lcsmaterialsupplierLabel; 
			} else if(indexable  instanceof FlexBOMPart) {
				return flexbompartLabel; 
			} else if(indexable  instanceof FlexBOMLink) {
				return flexbomlinkLabel; 
			} else if(indexable  instanceof LCSConstructionInfo) {
				// The label depends on the construction type code: TEMPLATE and INSTANCE each have
				// a label. Any other code leaves this branch without returning and ends at the
				// empty string below. The code must not be null, because equals is called on it.
				if (((LCSConstructionInfo)indexable).getConstructionType().equals("TEMPLATE"))
				return constructiontypetemplateLabel; 
			else if (((LCSConstructionInfo)indexable).getConstructionType().equals("INSTANCE"))
				return constructiontypeinstanceLabel; 

			} else if(indexable  instanceof LCSConstructionDetail) {
				return lcsconstructiondetailsLabel; 
			} else if(indexable  instanceof LCSProductCostSheet) {
				return costsheettypeproductLabel; 
			} else if(indexable  instanceof LCSSKUCostSheet) {
				return costsheettypeskuLabel; 
			} else if(indexable  instanceof LCSMeasurements) {
				// Follows the same pattern as construction info, with three codes checked. The
				// comparison is case-sensitive, so a code of "template" matches none of them and
				// the method returns the empty string. A null code throws NullPointerException
				// here.
				if (((LCSMeasurements)indexable).getMeasurementsType().equals("TEMPLATE"))
				return measurementstypetemplateLabel; 
			else if (((LCSMeasurements)indexable).getMeasurementsType().equals("INSTANCE"))
				return measurementstypeinstanceLabel; 
			else if (((LCSMeasurements)indexable).getMeasurementsType().equals("GRADINGS"))
				return measurementstypegradingsLabel; 

			} else if(indexable  instanceof LCSPointsOfMeasure) {
				return lcspointsofmeasureLabel; 
			} else if(indexable  instanceof LCSPalette) {
				return lcspaletteLabel; 
			} else if(indexable  instanceof LCSPaletteToColorLink) {
				return lcspalettetocolorlinkLabel; 
			} else if(indexable  instanceof LCSPaletteMaterialLink) {
				return lcspalettemateriallinkLabel; 
			} else if(indexable  instanceof LCSPaletteMaterialColorLink) {
				return lcspalettematerialcolorlinkLabel; 
			} else if(indexable  instanceof FlexPlan) {
				return planLabel; 
			} else if(indexable  instanceof PlanLineItem) {
				return planlineitemLabel; 
			} else if(indexable  instanceof LCSSample) {
				return lcssampleLabel; 
			} else if(indexable  instanceof LCSSampleRequest) {
				return lcssamplerequestLabel; 
			} else if(indexable  instanceof SeasonGroup) {
				return seasongroupLabel; 
			} else if(indexable  instanceof SeasonGroupToProductLink) {
				return seasongrouptoproductlinkLabel; 
			} else if(indexable  instanceof SeasonGroupToSKULink) {
				return seasongrouptoskulinkLabel; 
			} else if(indexable  instanceof LCSSourcingConfig) {
				return lcssourcingconfigLabel; 
			} else if(indexable  instanceof LCSSourceToSeasonLink) {
				return lcssourcetoseasonlinkLabel; 
			} else if(indexable  instanceof TestCondition) {
				return testconditionLabel; 
			} else if(indexable  instanceof TestDetails) {
				return testdetailsLabel; 
			} else if(indexable  instanceof TestMethod) {
				return testmethodLabel; 
			} else if(indexable  instanceof TestProperty) {
				return testpropertyLabel; 
			} else if(indexable  instanceof TestSpecification) {
				return testspecificationLabel; 
			} else if(indexable  instanceof TestStandard) {
				return teststandardLabel; 
			}
		} 
		// Reached for objects that are not FlexTyped, for unlisted classes, and for construction
		// or measurements objects whose type code matched none of the checked values. Callers get
		// an empty string rather than null.
		return "";
	} 
	 
	/**
	 * Resolves the label from an id string, loading the object only for two classes. Each branch
	 * checks whether the id contains a fully qualified class name followed by a colon. The
	 * trailing colon keeps similar names apart: "com.lcs.wc.color.LCSPaletteToColorLink:42" does
	 * not contain "com.lcs.wc.color.LCSPalette:", because the character after LCSPalette is T, so
	 * that test fails and the next branch matches instead. A null oid throws NullPointerException
	 * at the first test.
	 */
	public static String getBusinessTypeName(String oid) throws WTException{
		 	
		 	// Assigned only in the construction info and measurements branches, the only two that
		 	// need the stored object to choose a label.
		 	Indexable indexable;
		 	// Matching uses indexOf, so the class name may appear anywhere in the id, not only at
		 	// its start, and the first branch whose name is found wins.
		 	if (oid.indexOf("com.lcs.wc.product.LCSProduct:")>-1) {
		 		return lcsproductLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.product.LCSSKU:")>-1) {
		 		return lcsskuLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.season.LCSProductSeasonLink:")>-1) {
		 		return linktypeProductLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.season.LCSSKUSeasonLink:")>-1) {
		 		return linktypeSKULabel; 
		 	} else if (oid.indexOf("com.lcs.wc.material.LCSMaterial:")>-1) {
		 		return lcsmaterialLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.material.LCSMaterialSupplier:")>-1) {
		 		return lcsmaterialsupplierLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.flexbom.FlexBOMPart:")>-1) {
		 		return flexbompartLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.flexbom.FlexBOMLink:")>-1) {
		 		return flexbomlinkLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.construction.LCSConstructionInfo:")>-1) {
		 			// Loads the object because the label depends on its construction type code,
		 			// which this method reads from the object rather than from the id. This query
		 			// and the measurements query below are the method's only calls that can throw
		 			// the declared WTException.
		 			indexable = (Indexable) LCSQuery.findObjectById(oid);			 
			 	// As in the object overload, only TEMPLATE and INSTANCE give a label; any other
			 	// code falls through to the empty string at the end.
			 	if (((LCSConstructionInfo)indexable).getConstructionType().equals("TEMPLATE"))
			 		return constructiontypetemplateLabel; 
			 	else if (((LCSConstructionInfo)indexable).getConstructionType().equals("INSTANCE"))
			 		return constructiontypeinstanceLabel; 
	
		 	} else if (oid.indexOf("com.lcs.wc.construction.LCSConstructionDetail:")>-1) {
		 		return lcsconstructiondetailsLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.sourcing.LCSProductCostSheet:")>-1) {
		 		return costsheettypeproductLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.sourcing.LCSSKUCostSheet:")>-1) {
		 		return costsheettypeskuLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.measurements.LCSMeasurements:")>-1) {
		 			// Measurements are loaded for the same reason. TEMPLATE, INSTANCE and GRADINGS
		 			// are the only codes checked, and they are compared case-sensitively.
		 			indexable = (Indexable) LCSQuery.findObjectById(oid);			 
			 	if (((LCSMeasurements)indexable).getMeasurementsType().equals("TEMPLATE"))
			 		return measurementstypetemplateLabel; 
			 	else if (((LCSMeasurements)indexable).getMeasurementsType().equals("INSTANCE"))
			 		return measurementstypeinstanceLabel; 
			 	else if (((LCSMeasurements)indexable).getMeasurementsType().equals("GRADINGS"))
			 		return measurementstypegradingsLabel; 
	
		 	} else if (oid.indexOf("com.lcs.wc.measurements.LCSPointsOfMeasure:")>-1) {
		 		return lcspointsofmeasureLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.color.LCSPalette:")>-1) {
		 		return lcspaletteLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.color.LCSPaletteToColorLink:")>-1) {
		 		return lcspalettetocolorlinkLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.color.LCSPaletteMaterialLink:")>-1) {
		 		return lcspalettemateriallinkLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.color.LCSPaletteMaterialColorLink:")>-1) {
		 		return lcspalettematerialcolorlinkLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.planning.FlexPlan:")>-1) {
		 		return planLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.planning.PlanLineItem:")>-1) {
		 		return planlineitemLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.sample.LCSSample:")>-1) {
		 		return lcssampleLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.sample.LCSSampleRequest:")>-1) {
		 		return lcssamplerequestLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.season.SeasonGroup:")>-1) {
		 		return seasongroupLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.season.SeasonGroupToProductLink:")>-1) {
		 		return seasongrouptoproductlinkLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.season.SeasonGroupToSKULink:")>-1) {
		 		return seasongrouptoskulinkLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.sourcing.LCSSourcingConfig:")>-1) {
		 		return lcssourcingconfigLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.sourcing.LCSSourceToSeasonLink:")>-1) {
		 		return lcssourcetoseasonlinkLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.testing.TestCondition:")>-1) {
		 		return testconditionLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.testing.TestDetails:")>-1) {
		 		return testdetailsLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.testing.TestMethod:")>-1) {
		 		return testmethodLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.testing.TestProperty:")>-1) {
		 		return testpropertyLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.testing.TestSpecification:")>-1) {
		 		return testspecificationLabel; 
		 	} else if (oid.indexOf("com.lcs.wc.testing.TestStandard:")>-1) {
		 		return teststandardLabel; 
		 	}
		 
		// Reached when the id contains none of the listed class names, or when a loaded
		// construction or measurements object has a type code that none of the branches checks. As
		// in the other overload, the caller gets an empty string, not null.
		return "";
	}

}
