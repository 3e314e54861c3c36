/*
 * Drives a lifecycle reassignment run from a Properties object, leaving the actual work to
 * subclasses. doAction starts logging under the mode. preValidate then prints the inputs and
 * checks them one by one through LCReassignValidator. Only if every check passes does
 * initAttributes parse the properties into the package-visible fields, and then execute, the
 * subclass hook, runs; logging is stopped in every case. printPreLCReassignReport, called by
 * subclasses after initAttributes, counts one container's objects in the source and target
 * lifecycles through LCReassignDBHelper and adds its eligible count to running totals.
 * getContainerList turns the comma-separated containerOIDs into container references.
 */
package wt.lifecycle.utility.reassign;

import com.ptc.core.meta.common.TypeIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.ReferenceFactory;
import wt.inf.container.ExchangeContainer;
import wt.inf.container.OrgContainer;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.inf.library.WTLibrary;
import wt.lifecycle.utility.UtilityLogger;
import wt.pdmlink.PDMLinkProduct;
import wt.projmgmt.admin.Project2;
import wt.query.QuerySpec;
import wt.type.TypeManaged;
import wt.type.TypedUtility;

/**
 *
 * Base class for the lifecycle reassignment utilities. Subclasses override execute()
 * to perform the actual work.
 *
 */
public class LCReassignAbstractUtility {

	protected UtilityLogger logger = null;
	protected Properties props = null;
	/**
	 * These defaults hold only until initAttributes overwrites them from the properties. An absent
	 * boolean key parses as false, so cleanup becomes false. A missing
	 * reassignObjectHavingProcessesStatus becomes an empty string.
	 */
	String mode = null;
	String containerOIDs = null;
	String objectType = null;
	String sourceLCName = null;
	String targetLCName = null;
	int runTime = 1;
	boolean preserveState = false;
	boolean cleanup = true;
	String reassignObjectHavingProcessesStatus = "ALL";
	String targetState = null;
	boolean reassignForCurrentSameAsTarget = false;
	boolean detailedLogging = false;
	int intermediateReportInterval = 0;

	/**
	 * Resolved by initAttributes and passed to every LCReassignDBHelper query in the report.
	 */
	Class objectTypeClass = null;
	/**
	 * Accumulate across containers: each report call with displayReport true adds that container's
	 * eligible count to both.
	 */
	int totalReassignEligibleObjCount = 0;
	int totalReassignEligibleObjCountForReport = 0;

	/**
	 * Passed to the eligibility query; true when sourceLC and targetLC are the same string after
	 * trimming.
	 */
	boolean sameSourceTarget = false;

	long[] classTypeId = null;
	boolean includeSubType = false;
	boolean subClass = false;
	TypeIdentifier objectTypeIdentifier = null;
	boolean isTypeManaged = false;
	List<WTContainerRef> containerOIDsList = new ArrayList<WTContainerRef>();

	/**
	 * Only stores the properties and creates the logger; nothing is parsed until doAction calls
	 * initAttributes.
	 */
	public LCReassignAbstractUtility(Properties props) throws Exception {
		this.props = props;
		logger = new UtilityLogger();
	}

	/**
	 * Must run after preValidate, because parseInt and the class lookup assume values the
	 * validator accepted, and before execute or any report, which read these fields.
	 */
	private void initAttributes() throws Exception {
		mode = getPropertyValue("mode");
		objectType = getPropertyValue("objectType");
		sourceLCName = getPropertyValue("sourceLC");
		targetLCName = getPropertyValue("targetLC");
		runTime = Integer.parseInt(getPropertyValue("runTime"));
		preserveState = Boolean.parseBoolean(getPropertyValue("preserveState"));
		cleanup = Boolean.parseBoolean(getPropertyValue("cleanup"));
		reassignObjectHavingProcessesStatus = getPropertyValue("reassignObjectHavingProcessesStatus");
		// A blank value becomes null, meaning no target state was given.
		targetState = "".equals(getPropertyValue("reassignObjectToTargetState")) ? null : getPropertyValue("reassignObjectToTargetState");
		reassignForCurrentSameAsTarget = Boolean.parseBoolean(getPropertyValue("reassignObjectWhenCurrentStateSameAsTarget"));
		detailedLogging = Boolean.parseBoolean(getPropertyValue("detailedLogging"));
		includeSubType = Boolean.parseBoolean(getPropertyValue("includeSubType"));


		// A blank value leaves the interval at 0; anything else must parse as an int.
		if (getPropertyValue("intermediateReportInterval") != null && !"".equals(getPropertyValue("intermediateReportInterval").trim())) {
			intermediateReportInterval = Integer.parseInt(getPropertyValue("intermediateReportInterval"));
		}

		try {
			objectTypeIdentifier = TypedUtility.getTypeIdentifier(objectType);
			objectTypeClass = Class.forName(objectType);
		} catch (Exception e) {
			// Reached when Class.forName fails, for example for a type name that is not a Java
			// class. The type's table class is loaded instead, and subClass is passed to the
			// queries to mark this case.
			subClass = true;
			String classNameTest = objectTypeIdentifier.getTableClassName();
			System.out.println("initAttributes-classNameTest::"+classNameTest);
			if(classNameTest!=null){
			objectTypeClass = Class.forName(classNameTest);
			}
		}
		// isTypeManaged is decided from the resolved Java class, not from the type name.
		isTypeManaged = TypeManaged.class.isAssignableFrom(objectTypeClass);

		System.out.println("initAttributes-objectTypeClass::"+objectTypeClass);
		System.out.println("initAttributes-subClass::"+subClass);
		System.out.println("initAttributes-isTypeManaged::"+isTypeManaged);
		System.out.println("initAttributes-objectTypeIdentifier::"+objectTypeIdentifier);

		// Resolves the OIDs again; preValidate resolved them once but kept no result.
		containerOIDsList = getContainerList();
		if (sourceLCName.equals(targetLCName)) {
			sameSourceTarget = true;
		} else {
			sameSourceTarget = false;
		}
	}

	public final boolean doAction() throws Exception {

		// Logging starts before validation so the parameter dump and validation messages reach the
		// log file.
		logger.startLogging(getPropertyValue("mode"));

		if (!preValidate()) {
			logger.stopLogging();
			return false;
		}

		try {
			initAttributes();
			// The boolean from execute is ignored; doAction returns true whenever validation
			// passes and no exception escapes.
			execute();
		} finally {
			logger.stopLogging();
		}

		return true;
	}

	/**
	 * Hook for subclasses; this base version does nothing and returns false.
	 */
	public boolean execute() throws Exception {

		return false;
	}

	protected void printPreLCReassignReport(WTContainerRef containerRef) throws Exception {
		printPreLCReassignReport(containerRef, true);
	}

	/**
	 * With displayReport false nothing is queried, printed or counted, and the totals stay
	 * unchanged. Otherwise it runs seven counts for the container: all, advanced-iteration and
	 * basic-iteration objects in the source lifecycle, the same three for the target lifecycle,
	 * and the objects eligible for reassignment.
	 */
	protected void printPreLCReassignReport(WTContainerRef containerRef, boolean displayReport) throws Exception {
		String containerName = containerRef.getName();

		if (displayReport) {
			logger.output("************* Pre-LC Reassign Report for : " + containerName + " *************");
			logger.output("Container oid = " + containerRef);
			logger.output("Container Name = " + containerName);
			logger.output("");
		}

		QuerySpec qs = null;
		int qrCount = 0;
		QueryResult qr = null;

		LCReassignDBHelper lcReassignDBHelper = new LCReassignDBHelper();

		if (displayReport) {
			qs = lcReassignDBHelper.findContainerLCManagedObjects(this.objectTypeClass, containerRef, this.sourceLCName, LCReassignDBHelper.LC_ALL, subClass, includeSubType, objectTypeIdentifier,isTypeManaged);
			qr = null;
			qrCount = 0;

			// Each call fetches the next batch, given the previous batch and the running count,
			// and the body runs at least once. Example: batches of 100, 100 and 37 give a count of
			// 237.
			do {
				qr = lcReassignDBHelper.getQueryResultsBatch(qs, qr, qrCount);
				qrCount += qr.size();
			} while (lcReassignDBHelper.queryResultBatchHasMoreElems(qr));

			logger.output("Total Objects count in Source Lifecycle \"" + this.sourceLCName + "\" lifecycle: " + qrCount);

			qs = lcReassignDBHelper.findContainerLCManagedObjects(this.objectTypeClass, containerRef, this.sourceLCName, LCReassignDBHelper.LC_ADV, subClass, includeSubType,objectTypeIdentifier,isTypeManaged);
			qrCount = 0;
			qr = null;

			do {
				qr = lcReassignDBHelper.getQueryResultsBatch(qs, qr, qrCount);
				qrCount += qr.size();
			} while (lcReassignDBHelper.queryResultBatchHasMoreElems(qr));

			logger.output("Objects in Source Lifecycle \"" + this.sourceLCName + "\" using Iterations of Advanced type: " + qrCount);

			qs = lcReassignDBHelper.findContainerLCManagedObjects(this.objectTypeClass, containerRef, this.sourceLCName, LCReassignDBHelper.LC_BASIC, subClass, includeSubType,objectTypeIdentifier,isTypeManaged);
			qrCount = 0;
			qr = null;

			do {
				qr = lcReassignDBHelper.getQueryResultsBatch(qs, qr, qrCount);
				qrCount += qr.size();
			} while (lcReassignDBHelper.queryResultBatchHasMoreElems(qr));


			logger.output("Objects in Source Lifecycle \"" + this.sourceLCName + "\" using Iterations of Basic type: " + qrCount);

			logger.output("");
		}

		if (displayReport) {
			qs = lcReassignDBHelper.findContainerLCManagedObjects(this.objectTypeClass, containerRef, this.targetLCName, LCReassignDBHelper.LC_ALL, subClass, includeSubType,objectTypeIdentifier,isTypeManaged);
			qrCount = 0;
			qr = null;

			do {
				qr = lcReassignDBHelper.getQueryResultsBatch(qs, qr, qrCount);
				qrCount += qr.size();
			} while (lcReassignDBHelper.queryResultBatchHasMoreElems(qr));

			logger.output("Total Objects count in Target Lifecycle \"" + this.targetLCName + "\" lifecycle: " + qrCount);

			qs = lcReassignDBHelper.findContainerLCManagedObjects(this.objectTypeClass, containerRef, this.targetLCName, LCReassignDBHelper.LC_ADV, subClass, includeSubType,objectTypeIdentifier,isTypeManaged);
			qrCount = 0;
			qr = null;

			do {
				qr = lcReassignDBHelper.getQueryResultsBatch(qs, qr, qrCount);
				qrCount += qr.size();
			} while (lcReassignDBHelper.queryResultBatchHasMoreElems(qr));

			logger.output("Objects in Target Lifecycle \"" + this.targetLCName + "\" using Iterations of Advanced type: " + qrCount);


			qs = lcReassignDBHelper.findContainerLCManagedObjects(this.objectTypeClass, containerRef, this.targetLCName, LCReassignDBHelper.LC_BASIC, subClass, includeSubType,objectTypeIdentifier,isTypeManaged);
			qrCount = 0;
			qr = null;

			do {
				qr = lcReassignDBHelper.getQueryResultsBatch(qs, qr, qrCount);
				qrCount += qr.size();
			} while (lcReassignDBHelper.queryResultBatchHasMoreElems(qr));

			logger.output("Objects in Target Lifecycle \"" + this.targetLCName + "\" using Iterations of Basic type: " + qrCount);

			logger.output("");
		}

		if (displayReport) {
			// This overload also takes sameSourceTarget; its count alone feeds both totals.
			qs = lcReassignDBHelper.findContainerLCManagedObjects(this.objectTypeClass, containerRef, this.sourceLCName, LCReassignDBHelper.LC_ALL, this.sameSourceTarget, subClass, includeSubType,objectTypeIdentifier,isTypeManaged);
			qrCount = 0;
			qr = null;

			do {
				qr = lcReassignDBHelper.getQueryResultsBatch(qs, qr, qrCount);
				qrCount += qr.size();
			} while (lcReassignDBHelper.queryResultBatchHasMoreElems(qr));

			int srcLCObjCount = qrCount;

			logger.output("Objects in Source Lifecycle \"" + this.sourceLCName + "\" eligible for reassignment: " + srcLCObjCount);

			this.totalReassignEligibleObjCount += srcLCObjCount;
			this.totalReassignEligibleObjCountForReport += srcLCObjCount;

			logger.output("****************************************************************************\n");
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, returning false; each check reads
	 * the raw trimmed strings, not the parsed fields.
	 */
	private boolean preValidate() throws Exception {
		printInputParameters();

		LCReassignValidator validator = new LCReassignValidator(logger);

		boolean status = false;

		status = validator.validateMode(getPropertyValue("mode"));

		if (!status) {
			return status;
		}

		List<WTContainerRef> containerRefs = getContainerList();
		// getContainerList always returns a list, so this rejects the run when no OID resolved.
		// That includes an absent containerOIDs key, which gives an empty string and no tokens.
		if (containerRefs != null && containerRefs.size() <= 0) {
			logger.output("The container oids provided are incorrect(s). Existing from utility.");
			return false;
		}

		// The lifecycle checks receive the resolved containers, so container resolution must come
		// first.
		status = validator.validateSourceLC(getPropertyValue("sourceLC"), containerRefs);

		if (!status) {
			return status;
		}

		status = validator.validateTargetLC(getPropertyValue("targetLC"), containerRefs);

		if (!status) {
			return status;
		}

		status = validator.validateObjectType(getPropertyValue("objectType"));

		if (!status) {
			return status;
		}

		status = validator.validateRunTime(getPropertyValue("runTime"));

		if (!status) {
			return status;
		}

		status = validator.validatePreserveState(getPropertyValue("preserveState"));

		if (!status) {
			return status;
		}

		status = validator.validateCleanup(getPropertyValue("cleanup"));

		if (!status) {
			return status;
		}

		status = validator.validateReassignObjectHavingProcessesStatus(getPropertyValue("reassignObjectHavingProcessesStatus"));

		if (!status) {
			return status;
		}

		status = validator.validateTargetState(getPropertyValue("reassignObjectWhenCurrentStateSameAsTarget"), getPropertyValue("reassignObjectToTargetState"));

		if (!status) {
			return status;
		}

		status = validator.validateIntermediateReportInterval(getPropertyValue("intermediateReportInterval"));

		if (!status) {
			return status;
		}


		return status;
	}

	/**
	 * An OID that cannot be resolved or is not a container is logged and skipped, so the result
	 * may be shorter than the input or empty.
	 */
	private List<WTContainerRef> getContainerList() throws Exception {
		List<String> containerOids = new ArrayList<String>();

		String containerOidsStr = getPropertyValue("containerOIDs");

		if (containerOidsStr != null) {
			// Example: "a , b,,c" yields a, b and c, because StringTokenizer skips empty tokens
			// and each token is trimmed.
			StringTokenizer st = new StringTokenizer(containerOidsStr, ",");
			while (st.hasMoreTokens()) {
				String containerOid = st.nextToken();
				if (containerOid != null) {
					containerOids.add(containerOid.trim());
				}
			}
		}


		List<WTContainerRef> containerRefs = new ArrayList<WTContainerRef>();
		for (int ii = 0; ii < containerOids.size(); ii++) {
			String containerOid = containerOids.get(ii);
			WTContainerRef wtContainerRef = null;
			try {
				ReferenceFactory rf = new ReferenceFactory();
				Persistable persistable = rf.getReference(containerOid).getObject();

				if (persistable != null && persistable instanceof WTContainer) {
					WTContainer wtContainer = (WTContainer)persistable;

					if (wtContainer instanceof PDMLinkProduct || wtContainer instanceof WTLibrary || wtContainer instanceof Project2) {
						// Set by container path
						wtContainerRef = WTContainerHelper.service.getByPath("/wt.inf.container.OrgContainer=" + wtContainer.getOrganizationName() + "/" + wtContainer.getClass().getName() + "=" + wtContainer.getName());
					} else if (wtContainer instanceof OrgContainer) {
						// Organization container
						wtContainerRef = WTContainerHelper.service.getByPath("/wt.inf.container.OrgContainer=" + wtContainer.getOrganizationName());
					} else if (wtContainer instanceof ExchangeContainer) {
						// Exchange (site) container
						wtContainerRef = WTContainerHelper.getExchangeRef();
					}

					// Container kinds other than the three handled above leave the reference null
					// and are dropped without a message.
					if (wtContainerRef != null) {
						containerRefs.add(wtContainerRef);
					}
				} else {
					logger.output("Provided containerOid " + containerOid + " is not type of container. " + "Skipping this container.");
				}
			} catch (Exception e) {
				// Any failure resolving the OID lands here. The inner catch handles a failure of
				// the logger itself and logs again.
				try {
					logger.output("Provided containerOid " + containerOid + " is wrong. Skipping this container.");
				} catch (Exception e1) {
					logger.output("ERROR MESSAGE: " + e1.getMessage());
					if (this.detailedLogging) {
						e1.printStackTrace();
					}
				}
			}
		}

		return containerRefs;
	}



	/**
	 * Prints the raw trimmed values before any parsing, so invalid input is still shown.
	 */
	private void printInputParameters() throws Exception {
		logger.output("********************** INPUT PARAMETERS **********************");
		logger.output("Utility run mode (mode) = " + getPropertyValue("mode"));
		logger.output("Container OIDs (containerOIDs) = " + getPropertyValue("containerOIDs"));
		logger.output("Object Type (objectType) = " + getPropertyValue("objectType"));
		logger.output("Source LC Name (sourceLC) = " + getPropertyValue("sourceLC"));
		logger.output("Target LC Name (targetLC) = " + getPropertyValue("targetLC"));
		logger.output("Run Utility for (runTime) = " + getPropertyValue("runTime"));
		logger.output("Preserve Original LC State (preserveState) = " + getPropertyValue("preserveState"));
		logger.output("Do cleanup (cleanup) = " + getPropertyValue("cleanup"));
		logger.output("Reassign Object Having Processes Status (reassignObjectHavingProcessesStatus) = " + getPropertyValue("reassignObjectHavingProcessesStatus"));
		logger.output("Reassign Object To Target State (reassignObjectToTargetState) = " + getPropertyValue("reassignObjectToTargetState"));
		logger.output("Reassign Object When Current State Same As Target State (reassignObjectWhenCurrentStateSameAsTarget) = " + getPropertyValue("reassignObjectWhenCurrentStateSameAsTarget"));
		logger.output("Detailed Logging (detailedLogging) = " + getPropertyValue("detailedLogging"));
		logger.output("Intermediate/Progress Report Interval (intermediateReportInterval) = " + getPropertyValue("intermediateReportInterval"));
		logger.output("Include SubType = " + getPropertyValue("includeSubType"));

		logger.output("***************************************************************\n");
	}

	/**
	 * Never returns null: an absent key gives an empty string, and present values are trimmed.
	 */
	protected String getPropertyValue(String property) {
		String propertyValue = "";

		if (props.getProperty(property) != null) {
			propertyValue = props.getProperty(property).trim();
		}

		return propertyValue;
	}

}
