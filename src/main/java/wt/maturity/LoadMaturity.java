/*
 * Loader actions that create promotion notices from load rows, record which parts and documents
 * each notice promotes, and at the end of a block add those objects to maturity baselines and save
 * promotion targets. All state is passed between calls through the LoadChangeBean returned by
 * getBean. The calls are meant to run in order: createMaturityLinkBegin clears the per-block maps,
 * createPromotionNotice stores the current notice, each addPromotionObject row records an object
 * against it, and createMaturityLinkEnd resolves numbers to persisted objects and saves the
 * baselines and targets.
 */
package wt.maturity;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.change2.LoadChangeBean;
import wt.change2.LoadChangeHelper;
import wt.change2.VirtualLink;
import wt.doc.WTDocument;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.inf.container.WTContainer;
import wt.load.LoadServerHelper;
import wt.log4j.LogR;
import wt.part.WTPart;
import wt.util.WTException;
import wt.vc.baseline.BaselineHelper;

/**
 * <p>Provides the methods needed to load/update Maturity objects.</p>
 * 
 * 
 */

public class LoadMaturity {

	private static final Logger logger = LogR.getLogger(LoadMaturity.class.getName());

	/**
	 * Method : saveMaturityBaseline
	 * 
	 * @return the new baseline, persisted if a container was given
	 */
	public static MaturityBaseline saveMaturityBaseline(WTContainer container)
	throws Exception {

		MaturityBaseline baseline = MaturityBaseline
		.newMaturityBaseline();

		// Without a container the new baseline is returned unsaved; with one it is stored in that
		// container and the persisted copy is returned.
		if (container != null) {
			baseline.setContainer(container);
			baseline = (MaturityBaseline) PersistenceHelper.manager
			.save(baseline);
		}

		return baseline;

	}
	

	/**
	 * Method : savePromotionNotice
	 * 
	 */
	public static void savePromotionNotice(WTContainer container,
			String promotionNoticeName, String promotionNoticeNumber,
			String promotionNoticeDescription) throws Exception {

		// If the name, number or container is missing, the call does nothing: no notice is created
		// and the bean keeps whatever notice it already held.
		if (promotionNoticeName != null && promotionNoticeNumber != null
				&& container != null) {

			PromotionNotice promotionNotice = PromotionNotice
					.newPromotionNotice(promotionNoticeName);

			if (container != null) {
				promotionNotice.setContainer(container);
			}

			//set promotion date 400000000 ms after creation
			Timestamp promoDate = new Timestamp((System.currentTimeMillis() + 400000000L));
			
			// 400000000 ms is about 4.6 days (400000000 / 86400000), so the promotion date lands a
			// little over four days after load time.
			promotionNotice.setPromotionDate(promoDate);

			if (promotionNoticeDescription != null) {
				promotionNotice.setDescription(promotionNoticeDescription);
			}

			promotionNotice.setNumber(promotionNoticeNumber);

			// The baseline is saved before the notice so the notice can hold it as its
			// configuration; buildMaturityBaselines later reads it back through getConfiguration
			// to add the loaded parts and documents.
			MaturityBaseline baseline = saveMaturityBaseline(container);
			// Set configuration only if created
			if(baseline != null)
				promotionNotice.setConfiguration(baseline);
				
			try {
				// A failed save is logged and rethrown, and the bean's notice is dropped so later
				// object rows do not join an older one.
				promotionNotice = MaturityHelper.service.savePromotionNotice(promotionNotice);
				
				// Storing the notice under the PromotionNotice class key makes it the one current
				// notice, so each later addPromotionObject row attaches to the notice saved most
				// recently.
				getBean().getPersistableItemMap().put(PromotionNotice.class, promotionNotice);
				
				logger.debug("Successfully created Promotion Notice: " + promotionNotice);
				logger.debug(getBean().getCount() + " persistableItemMap size : " + getBean().getPersistableItemMap().size());
				
			}
			catch (Exception e) {
				logger.error("Error while saving promotion notice: " 
						+ promotionNotice + " with baseline: " + baseline);
				e.printStackTrace();
				getBean().getPersistableItemMap().remove(PromotionNotice.class);
				throw e;
			}
		}
	}

	/**
	 * The bean's maps carry all shared state: persistableItemMap holds the current notice,
	 * baselineableMap maps object keys to notice numbers, virtualLinkMap collects pending links,
	 * and itemMap holds looked-up objects by class.
	 */
	protected static LoadChangeBean getBean() {
		LoadChangeBean lcBean = (LoadChangeBean) LoadChangeHelper.loadBean.get();

		return lcBean;
	}




	/**
	 * Method : createPromotionNotice
	 * 
	 */
	@SuppressWarnings("rawtypes")
	public static boolean createPromotionNotice(Hashtable nameTable,
			Hashtable valueTable, Vector errorVector) throws Exception {

		boolean testValue = false;
		String promotionNoticeName = getValue("promotionNoticeName",
				nameTable, valueTable, false);
		String promotionNoticeNumber = getValue("promotionNoticeNumber",
				nameTable, valueTable, false);
		String promotionNoticeDescription = getValue(
				"promotionNoticeDescription", nameTable, valueTable,
				false);
		WTContainer container = LoadChangeHelper.getContainer(nameTable, valueTable);
		logger.debug( " promotion container: " + container);
		
		// Returns true once a container is found, even when the name or number is blank and
		// savePromotionNotice therefore creates nothing.
		if (container != null) {
			
			savePromotionNotice(container, promotionNoticeName, promotionNoticeNumber,
					promotionNoticeDescription);
			
			testValue = true;
		} else {
			logger
					.error("No container specified.  A container is required.");
		}

		return testValue;
	}


	/**
	 * Method : addPromotionObject
	 * 
	 */
	@SuppressWarnings("rawtypes")
	public static boolean addPromotionObject(Hashtable nameTable, Hashtable valueTable, Vector errorVector)
			throws Exception {

		String persistableNumber = getValue("persistableNumber", nameTable, valueTable, false);
		String persistableType = getValue("persistableType", nameTable, valueTable, false);
		String strPromotionTarget = getValue("isPromotionTarget", nameTable, valueTable, false);

		// Boolean(String) is true only for a case-insensitive "true"; an absent or blank value
		// comes back from getValue as null and so gives false.
		Boolean isPromotionTarget = new Boolean(strPromotionTarget);
		// For number P-100 and type wt.part.WTPart the key is "P-100~wt.part.WTPart", the form
		// split apart again in buildMaturityBaselines.
		String strKey = persistableNumber + "~" + persistableType;
		
		PromotionNotice promoNotice = (PromotionNotice) getBean().getPersistableItemMap().get(PromotionNotice.class);
		
		logger.debug(getBean().getCount() + " promotionnnotice from persisatbleItemMap : " + promoNotice);
		// Without a notice from an earlier createPromotionNotice the row is rejected and nothing
		// is recorded.
		if (promoNotice == null) {
			logger.error("No promotion notice available for object: " + strKey);
			return false;
		}
		// Every row is recorded for baselining, even one that is not a promotion target; a later
		// row with the same number and type replaces the stored notice number.
		getBean().getBaselineableMap().put(strKey, promoNotice.getNumber());

		// Only promotion targets get a virtual link, which createMaturityLinkEnd later turns into
		// a PromotionTarget.
		if (persistableNumber != null && persistableType != null
				&& isPromotionTarget) {

			 addMaturityLink(
                    	PromotionTarget.class,
                    	promoNotice.getNumber(),
                        persistableNumber, persistableType);
		}
		
		
		return true;
	}

	@SuppressWarnings("unchecked")
	public static void buildMaturityBaselines(
			Hashtable rowTable, Hashtable rowObject)
			throws Exception {

		
		//get promotion notices from Bean
		Set promotionNoticeNumbers = new HashSet();
		
		// The values are notice numbers, so the set holds each notice once however many objects
		// point at it.
		if(!getBean().getBaselineableMap().isEmpty())
			promotionNoticeNumbers.addAll(getBean().getBaselineableMap().values());
		
		
		//create Map<PromotionNoticeNumber:PromotionNoticeObject>
		Map promotionNoticeMap = LoadChangeHelper.findObjectsByNumber(PromotionNotice.class, rowTable, rowObject, (Set<String>) promotionNoticeNumbers);
		

		Set partNumbers = new HashSet();
		Set documentNumbers = new HashSet();


		//populate set of partnumber and docnumbers from baseLineableMap
		String promotionNoticeNumber = null;
		// The text before the first "~" is the object's number, held in promotionNoticeNumber; for
		// "P-100~wt.part.WTPart" it is "P-100" and goes into partNumbers, while types other than
		// part or document are skipped.
		for (String key : (Set<String>) getBean().getBaselineableMap().keySet()) {

			promotionNoticeNumber = key.substring(0, key.indexOf("~"));
			String className = key.substring(key.indexOf("~") + 1);
			
			if(className.equals(WTPart.class.getName())){
			    logger.debug("Adding WTPart number: " + promotionNoticeNumber);
			    partNumbers.add(promotionNoticeNumber);
			}
				else if(className.equals(WTDocument.class.getName())){
				    logger.debug("Adding WTDocument number: " + promotionNoticeNumber);
				    documentNumbers.add(promotionNoticeNumber);
				}
			
		}
		
		
		Map partMap = null;
		Map docMap = null;
		
		
		//check if the part numbers set is empty and find objects by reference number
		if(!partNumbers.isEmpty()) {
			partMap = LoadChangeHelper.findObjectsByNumber(WTPart.class,
					rowTable, rowObject, partNumbers);
			logger.debug("Found " + partMap.size() + " parts in the database");
		}
		if(!documentNumbers.isEmpty()) {
			docMap = LoadChangeHelper.findObjectsByNumber(WTDocument.class,
					rowTable, rowObject, documentNumbers);
			
			logger.debug("Found " + docMap.size() + " documents in the database");
		}

		for(String key : (Set<String>) getBean().getBaselineableMap().keySet()) {
			promotionNoticeNumber = key.substring(0, key.indexOf("~"));
			String className = key.substring(key.indexOf("~") + 1);
			
			if (promotionNoticeNumber != null) {
	
				// The notice is found by the number stored for this key, and its configuration is
				// the baseline created with it in savePromotionNotice.
				PromotionNotice promotionNotice = (PromotionNotice) promotionNoticeMap.get(getBean().getBaselineableMap().get(key));
				logger.debug(getBean().getCount() + " promotion Notice: " + promotionNotice);
				
				if (promotionNotice != null) {
					MaturityBaseline maturityBaseline = promotionNotice
							.getConfiguration();
	
					if (className.equals(WTPart.class.getName())) {
	
						
						if(!partMap.isEmpty()){
							WTPart part = (WTPart) partMap.get(promotionNoticeNumber);
							logger.debug("Got persisted part: " + part);
							if (part != null) {
								// A failed add is logged and skipped so the remaining objects are
								// still added to their baselines.
								try {
									BaselineHelper.service.addToBaseline(part,
											maturityBaseline);
								} catch (Exception e) {
									logger
											.error("An error occurred while trying to add part: "
													+ part + " to baseline: " + maturityBaseline);
									e.printStackTrace();
								}
							}
							
						}
					} else if (className.equals(WTDocument.class.getName())) {
						
						if(!docMap.isEmpty()){
							
							WTDocument document = (WTDocument) docMap.get(promotionNoticeNumber);
							
							if (document != null) {
								try {
									BaselineHelper.service.addToBaseline(document,
											maturityBaseline);
								} catch (Exception e) {
									logger
											.error("An error occurred while trying to add doc: "
													+ document + " to baseline: " + maturityBaseline);
									e.printStackTrace();
								}
							}
							
						}
						
					} 
							
				}
			}
		}
	}


	/**
	 * Clears the per-block maps but leaves persistableItemMap, so the notice saved by an earlier
	 * createPromotionNotice remains the one that later rows attach to.
	 */
	public static boolean createMaturityLinkBegin(Hashtable rowTable, Hashtable rowObject,
			Vector errorVector) throws Exception{

			getBean().getBaselineableMap().clear();
			getBean().getVirtualLinkMap().clear();
			getBean().getItemMap().clear();

		return true;
	}
	
	
	/**
	 * Builds the baselines first, then resolves the collected virtual links and saves one
	 * PromotionTarget per matched notice and object; returns true only when at least one target
	 * was saved.
	 */
	@SuppressWarnings({
			"rawtypes",
			"unchecked"
		})
	public static boolean createMaturityLinkEnd(Hashtable rowTable, Hashtable rowObject,
	    Vector errorVector) throws Exception{
		    
			boolean bReturn = false;
			buildMaturityBaselines(rowTable, rowObject);
	
	
		    //populate virtual link from the virtual Link Map
			LoadChangeHelper.getPersistablesFromVirtualLinks(rowTable, rowObject, errorVector);
	
			Set numbers = new HashSet();
	
			String key = null;
			// Link keys begin with the notice number, so "PN-1~wt.maturity.PromotionTarget"
			// contributes "PN-1" to the notices looked up next.
			for (Iterator i = getBean().getVirtualLinkMap().keySet()
					.iterator(); i.hasNext();) {
				key = (String) i.next();
				String number = key.substring(0, key.indexOf("~"));
				numbers.add(number);
			}
	
			//populate itemMap object of type promotionNotice
			getBean().getItemMap().put(
				PromotionNotice.class,
				LoadChangeHelper.findObjectsByNumber(PromotionNotice.class,
					rowTable, rowObject, numbers));
			
			logger.debug(getBean().getCount() + " createMaturityLinkEnd itemMap size : " + getBean().getItemMap().size());
			
			VirtualLink virtualLink = null;
			WTSet set = new WTHashSet();
			Class links = null;
			Map promotionNoticeMap = null;
			PromotionNotice promotionNotice = null;
	
			for (Iterator j = getBean().getVirtualLinkMap().values().iterator(); j
					.hasNext();) {
				virtualLink = (VirtualLink) j.next();
				links = virtualLink.getBinaryLinkClass();
				
				logger.debug(getBean().getCount() + " createMaturityLinkEnd vlink is " + virtualLink);
	
				logger.debug(getBean().getCount() + " itemMap size" +   getBean().getItemMap().size());
	
				promotionNoticeMap = null;
				promotionNotice = null;				
	
				// Only links whose class is a PromotionTarget are considered, and their notice is
				// looked up by the link's own number.
				if (PromotionTarget.class.isAssignableFrom(links) && getBean().getItemMap().get(PromotionNotice.class) != null) {
					promotionNoticeMap = (Map) getBean().getItemMap().get(PromotionNotice.class);
					
					logger.debug(getBean().getCount() + " promotionNoticeMap size " + promotionNoticeMap.size());
					
					if (promotionNoticeMap.containsKey(virtualLink.getPersistable())) {
						promotionNotice = (PromotionNotice) promotionNoticeMap
								.get(virtualLink.getPersistable());
						
						logger.debug(getBean().getCount() + " promotion Notice " + promotionNotice);
	
					}
				}
	
				if (promotionNotice != null) {
					
					// Only members whose numbers appear in itemMap for that type become targets;
					// numbers not found there are dropped without an error.
					for (Class persistableType: LoadChangeHelper.PERSISTABLE_TYPES) {
						
						Map objectMap = null;
						objectMap = (Map) getBean().getItemMap().get(persistableType);
						
						if (objectMap != null && !objectMap.isEmpty()){
							
							Set members = virtualLink.getPersistables(persistableType);
							for (Iterator i=members.iterator(); i.hasNext();) {
								String key2 = (String)i.next();
								if (objectMap.containsKey(key2)) {
									Promotable promotable = (Promotable) objectMap	.get(key2);
									logger.debug(getBean().getCount() + " Got persisted promotable: "
												+ promotable);
									if (PromotionTarget.class.isAssignableFrom(links)) {
										set.add(PromotionTarget
												.newPromotionTarget(promotionNotice, promotable));
									}
								}
							}
						}
					}
	
				}

			}

			logger.debug(getBean().getCount() + " targets size " + set.size());
			// An empty set is not saved, and bReturn stays false.
			if (!set.isEmpty()) {
				logger.debug("Saving set of Promotion Targets with size: "
						+ set.size());
	
				MaturityHelper.service.savePromotionTargets(set);
				bReturn = true;
			}
	
			return bReturn;
		
	}


	 protected static String getValue(String name, Hashtable nameTable, Hashtable valueTable, boolean required)
	    throws WTException {
	    // A required value passes 0 and an optional one 1 to LoadServerHelper.getValue; the result
	    // is trimmed, so " ABC " becomes "ABC" and an all-blank value becomes null.
	    int adj = (required) ? 0 : 1;
	    String value = LoadServerHelper.getValue(name, nameTable, valueTable, adj);

	    if (value != null){
	      value = value.trim();
	      if (value.equals(""))
	        value = null;
	    }
	    return value;
	  }

	/**
	 * Uses the same number~class form as the keys built in addPromotionObject, so the "~" split in
	 * createMaturityLinkEnd applies to both.
	 */
	private static String setLinkKey(String number, Class persistableType) {
	    return number + "~" + persistableType.getName();
	  }

	  protected static void addMaturityLink(Class persistableType, 
	                     String number, 
	                     String persistableNumber, 
	                     String persistableTypeString) throws Exception {
	    String key = setLinkKey(number,persistableType);
	    VirtualLink virtualLink = null;
	    // An existing link is reused, so one VirtualLink per notice and link class gathers every
	    // object added for it.
	    if(getBean().getVirtualLinkMap().containsKey(key)) {
	      virtualLink = (VirtualLink) getBean().getVirtualLinkMap().get(key);
	    }
	    if(virtualLink == null) {
	      virtualLink = new VirtualLink(number, persistableType);
	    }
	    // Class.forName throws ClassNotFoundException for an unknown type name, which fails the
	    // row.
	    virtualLink.addPersistable(Class.forName(persistableTypeString), persistableNumber);
	    getBean().getVirtualLinkMap().put(key, virtualLink);
	    logger.debug(getBean().getCount() + " addMaturitylink virtualLinkMap size" + getBean().getVirtualLinkMap().size());
	  }
}
