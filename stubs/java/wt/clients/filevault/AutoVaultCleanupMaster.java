// Stand-in for the platform's automatic vault cleanup form model: the rule and schedule a client edits for a site, sent to the file vault service and back.
package wt.clients.filevault;

import java.io.File;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AutoVaultCleanupMaster implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum ageBasedUnitsEnum { days, weeks, months }

	/** Space of the file system a vault folder is mounted on. */
	public static class FolderMountStatistics implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String path;
		private final long freeSpace;
		private final long totalSpace;

		public FolderMountStatistics(String path, long freeSpace, long totalSpace) {
			this.path = path;
			this.freeSpace = freeSpace;
			this.totalSpace = totalSpace;
		}

		public String getPath() {
			return path;
		}

		public long getFreeSpace() {
			return freeSpace;
		}

		public long getTotalSpace() {
			return totalSpace;
		}
	}

	/**
	 * The free and total space at each folder's mount path (folder id to path); with usable, the
	 * space this JVM may use rather than all free space.
	 */
	public static HashMap<Long, FolderMountStatistics> computeFreeSpaceOnMounts(HashMap foldersMap, boolean usable) {
		HashMap<Long, FolderMountStatistics> result = new HashMap<>();
		for (Object o : foldersMap.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			String path = String.valueOf(e.getValue());
			File f = new File(path);
			result.put((Long) e.getKey(), new FolderMountStatistics(path, usable ? f.getUsableSpace() : f.getFreeSpace(), f.getTotalSpace()));
		}
		return result;
	}

	private String siteName;
	private Locale clientLocale;
	private String clientTimeZoneId;
	private boolean newRuleAndSchedule = true;
	private boolean sizeBasedRule;
	private Long sizeBasedAbsoluteValue;
	private Boolean sizeBasedAbsValInMB;
	private Long sizeBasedPercentValue;
	private boolean ageBasedRule;
	private long ageBasedValue;
	private ageBasedUnitsEnum ageBasedUnits = ageBasedUnitsEnum.days;
	private Timestamp scheduleStartDate;
	private boolean scheduleEnabled;
	private long schedulePeriodicityInDays;
	private Timestamp nextScheduledRunTime;
	private boolean scheduleOpInProgressDuringLaunch;
	private boolean runImmediately;
	private String lastRunStatus;
	private String lastRunExecInfo;
	private String logFilePath;
	private final Map<Long, String> vaultIdToNameMap = new HashMap<>();
	private final Map<Long, Long> vaultSizeMap = new HashMap<>();

	public AutoVaultCleanupMaster(String siteName, Locale clientLocale, String clientTimeZoneId) {
		this.siteName = siteName;
		this.clientLocale = clientLocale;
		this.clientTimeZoneId = clientTimeZoneId;
	}

	public String getSiteName() { return siteName; }
	public Locale getClientLocale() { return clientLocale; }
	public String getClientTimeZoneId() { return clientTimeZoneId; }
	public boolean isNewRuleAndSchedule() { return newRuleAndSchedule; }
	public void setNewRuleAndSchedule(boolean v) { newRuleAndSchedule = v; }
	public boolean isSizeBasedRule() { return sizeBasedRule; }
	public void setSizeBasedRule(boolean v) { sizeBasedRule = v; }
	public Long getSizeBasedAbsoluteValue() { return sizeBasedAbsoluteValue; }
	public void setSizeBasedAbsoluteValue(Long v) { sizeBasedAbsoluteValue = v; }
	public Boolean isSizeBasedAbsValInMB() { return sizeBasedAbsValInMB; }
	public void setSizeBasedAbsValInMB(Boolean v) { sizeBasedAbsValInMB = v; }
	public Long getSizeBasedPercentValue() { return sizeBasedPercentValue; }
	public void setSizeBasedPercentValue(Long v) { sizeBasedPercentValue = v; }
	public boolean isAgeBasedRule() { return ageBasedRule; }
	public void setAgeBasedRule(boolean v) { ageBasedRule = v; }
	public long getAgeBasedValue() { return ageBasedValue; }
	public void setAgeBasedValue(long v) { ageBasedValue = v; }
	public ageBasedUnitsEnum getAgeBasedUnits() { return ageBasedUnits; }
	public void setAgeBasedUnits(ageBasedUnitsEnum v) { ageBasedUnits = v; }
	public Timestamp getScheduleStartDate() { return scheduleStartDate; }
	public void setScheduleStartDate(Timestamp v) { scheduleStartDate = v; }
	public boolean isScheduleEnabled() { return scheduleEnabled; }
	public void setScheduleEnabled(boolean v) { scheduleEnabled = v; }
	public long getSchedulePeriodicityInDays() { return schedulePeriodicityInDays; }
	public void setSchedulePeriodicityInDays(long v) { schedulePeriodicityInDays = v; }
	public Timestamp getNextScheduledRunTime() { return nextScheduledRunTime; }
	public void setNextScheduledRunTime(Timestamp v) { nextScheduledRunTime = v; }
	public boolean isScheduleOpInProgressDuringLaunch() { return scheduleOpInProgressDuringLaunch; }
	public void setScheduleOpInProgressDuringLaunch(boolean v) { scheduleOpInProgressDuringLaunch = v; }
	public boolean isRunImmediately() { return runImmediately; }
	public void setRunImmediately(boolean v) { runImmediately = v; }
	public String getLastRunStatus() { return lastRunStatus; }
	public void setLastRunStatus(String v) { lastRunStatus = v; }
	public String getLastRunExecInfo() { return lastRunExecInfo; }
	public void setLastRunExecInfo(String v) { lastRunExecInfo = v; }
	public String getLogFilePath() { return logFilePath; }
	public void setLogFilePath(String v) { logFilePath = v; }
	public Map<Long, String> getVaultIdToNameMap() { return vaultIdToNameMap; }
	public Map<Long, Long> getVaultSizeMap() { return vaultSizeMap; }
}
