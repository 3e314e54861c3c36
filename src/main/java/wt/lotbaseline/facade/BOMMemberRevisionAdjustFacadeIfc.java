package wt.lotbaseline.facade;

import java.util.Collection;

import wt.fc.WTObject;
import wt.fc.WTReference;
import wt.fc.collections.WTCollection;
import wt.navigation.NavigationUnit;
import wt.util.WTException;
import wt.vc.Versioned;
import wt.vc.baseline.FloatingBaselineMember;

/**
 * Contract that ties WTPart variants to lot baselines. It covers initializing from config ids or
 * numbers, finding the FloatingBaselineMember link for a baseline and member, finding or testing a
 * variant's lot baseline, and tagging navigation units with baseline links. Every operation may
 * fail with WTException.
 */
public interface BOMMemberRevisionAdjustFacadeIfc {

	/**
	 * This method will process the BOM ids/numbers and get the Latest variants Version and evaluates the variant ID, If the specific ID exists under Lot Baseline then 
	 * the baseline variant member (WTPart) configSpec as baseline 
	 * @param ids -- contains config Ids or config Numbers (Not Latest IDs or Numbers)
	 * @throws WTException
	 */
	public void initialize(WTCollection ids) throws WTException;

	/**
	 * This method returns FloatingBaselineMember for baseline and baselineMember reference
	 * @param baseline
	 * @param baseLineMember
	 * @return the FloatingBaselineMember link
	 * @throws WTException
	 */
	public FloatingBaselineMember getBaselineMemberLink(WTReference baseline, WTReference baseLineMember) throws WTException;
	
	/**
	 * This method returns the lot baseline of Variant
	 * @param variant - WTPart variant
	 * @return - Lot Baseline Reference
	 * @throws WTException
	 */
	public WTReference getLotBaselineForVariant(WTObject variant) throws WTException;
	
	/**
	 * Returns True if a particular variant is there in any Lot Baseline, else returns False
	 * @param variant - WTPart variant
	 * @return - Boolean
	 * @throws WTException
	 */
	public boolean isVariantUsedInLot(WTObject variant) throws WTException;
	
	/**
	 * This method will tag the baseline link object with specific variant in navigation unit
	 * @param collection - both versionedWTPart and navigation Type Collections to be passed 
	 * @param useBaseline - baseline needs to pass
	 * @throws WTException
	 */
	public <T extends NavigationUnit> void tagBaselineMemberLink(Collection<T> collection,  Versioned useBaseline) throws WTException;
}
