package wt.fv;

import java.sql.Timestamp;

import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.scheduler.SchedStatusInfo;
import wt.scheduler.ScheduleItem;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The automatic vault cleanup rule of a site (the auto vault cleanable object): clean up content
 * older than a number of days, or once the vaults pass a size (absolute, in MB or GB, or a
 * percentage); run immediately or on the schedule item; the status of its last run.
 */
public class AutoVaultCleanupCriteria extends WTObject {
	static final long serialVersionUID = 1L;

	public static final String AUTO_VAULT_CLEANABLE_REF = "autoVaultCleanableRef";
	public static final String IS_IMMEDIATE = "isImmediate";
	public static final String IS_LAST_RUN = "isLastRun";

	ObjectReference autoVaultCleanableRef;
	Long ageBasedNumDays;
	Long sizeBasedAbsoluteValue;
	Long sizeBasedPercentageValue;
	Boolean isSizeAbsValueInMB;
	boolean isImmediate;
	boolean isLastRun;
	Timestamp latestStartDate;
	Timestamp executionStartTime;
	SchedStatusInfo lastRunStatus;
	ObjectReference scheduleItemReference;
	ObjectReference vaultCleanUpAuditRef;

	public static AutoVaultCleanupCriteria newAutoVaultCleanupCriteria() throws WTException {
		return new AutoVaultCleanupCriteria();
	}

	/**
	 * The object (a Site) whose vaults the rule cleans up.
	 */
	public Object getAutoVaultCleanableReference() {
		return autoVaultCleanableRef == null ? null : autoVaultCleanableRef.getObject();
	}

	public void setAutoVaultCleanableRef(ObjectReference ref) throws WTPropertyVetoException {
		autoVaultCleanableRef = ref;
	}

	public Long getAgeBasedNumDays() {
		return ageBasedNumDays;
	}

	public void setAgeBasedNumDays(Long days) throws WTPropertyVetoException {
		ageBasedNumDays = days;
	}

	public Long getSizeBasedAbsoluteValue() {
		return sizeBasedAbsoluteValue;
	}

	public void setSizeBasedAbsoluteValue(Long value) throws WTPropertyVetoException {
		sizeBasedAbsoluteValue = value;
	}

	public Long getSizeBasedPercentageValue() {
		return sizeBasedPercentageValue;
	}

	public void setSizeBasedPercentageValue(Long value) throws WTPropertyVetoException {
		sizeBasedPercentageValue = value;
	}

	/**
	 * True when the absolute size is in MB, false when in GB, null for no size rule.
	 */
	public Boolean getIsSizeAbsValueInMB() {
		return isSizeAbsValueInMB;
	}

	public void setIsSizeAbsValueInMB(Boolean inMB) throws WTPropertyVetoException {
		isSizeAbsValueInMB = inMB;
	}

	public boolean isImmediate() {
		return isImmediate;
	}

	public void setImmediate(boolean immediate) throws WTPropertyVetoException {
		isImmediate = immediate;
	}

	public boolean isLastRun() {
		return isLastRun;
	}

	public void setLastRun(boolean lastRun) throws WTPropertyVetoException {
		isLastRun = lastRun;
	}

	public Timestamp getLatestStartDate() {
		return latestStartDate;
	}

	public void setLatestStartDate(Timestamp date) throws WTPropertyVetoException {
		latestStartDate = date;
	}

	/**
	 * When the last run started executing.
	 */
	public Timestamp getExecutionStartTime() {
		return executionStartTime;
	}

	public void setExecutionStartTime(Timestamp time) throws WTPropertyVetoException {
		executionStartTime = time;
	}

	public SchedStatusInfo getLastRunStatus() {
		return lastRunStatus;
	}

	public void setLastRunStatus(SchedStatusInfo status) throws WTPropertyVetoException {
		lastRunStatus = status;
	}

	public ScheduleItem getScheduleItem() {
		return scheduleItemReference == null ? null : (ScheduleItem) scheduleItemReference.getObject();
	}

	public void setScheduleItem(ScheduleItem item) throws WTPropertyVetoException {
		try {
			scheduleItemReference = item == null ? null : ObjectReference.newObjectReference(item);
		}
		catch (WTException e) {
			throw new WTPropertyVetoException(e);
		}
	}

	/**
	 * The audit record of the rule's last run.
	 */
	public ObjectReference getVaultCleanUpAuditRef() {
		return vaultCleanUpAuditRef;
	}

	public void setVaultCleanUpAuditRef(ObjectReference ref) throws WTPropertyVetoException {
		vaultCleanUpAuditRef = ref;
	}
}
