// Stand-in for the platform's schedule item: a static method to run on a schedule queue from a
// start date, every periodicity measurement units, a number of times (-1: without end).
package wt.scheduler;

import java.sql.Timestamp;

import wt.fc.WTObject;
import wt.org.WTPrincipalReference;

public class ScheduleItem extends WTObject {
	private static final long serialVersionUID = 1L;
	public static final String ITEM_NAME = "itemName";
	/** Measurement units of the periodicity. */
	public static final int SECONDS = 0;
	public static final int MINUTES = 1;
	public static final int HOURS = 2;
	public static final int DAYS = 3;
	public static final int WEEKS = 4;

	String itemName;
	String itemDescription;
	String queueName;
	String targetClass;
	String targetMethod;
	Timestamp startDate;
	Timestamp nextTime;
	int measurementUnit = SECONDS;
	long periodicity;
	long toBeRun = 1;
	long currentRunCount;
	boolean immediateMode;
	WTPrincipalReference principalRef;
	wt.scheduler.ScheduleMethodArg[] methodArgs = new wt.scheduler.ScheduleMethodArg[0];

	public static ScheduleItem newScheduleItem() {
		return new ScheduleItem();
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemDescription() {
		return itemDescription;
	}

	public void setItemDescription(String itemDescription) {
		this.itemDescription = itemDescription;
	}

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public void setMethod(String className, String methodName) {
		this.targetClass = className;
		this.targetMethod = methodName;
	}

	public String getTargetClass() {
		return targetClass;
	}

	public String getTargetMethod() {
		return targetMethod;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}

	public Timestamp getNextTime() {
		return nextTime;
	}

	public void setNextTime(Timestamp nextTime) {
		this.nextTime = nextTime;
	}

	public int getMeasurementUnit() {
		return measurementUnit;
	}

	public void setMeasurementUnit(int measurementUnit) throws wt.util.WTPropertyVetoException {
		this.measurementUnit = measurementUnit;
	}

	public long getPeriodicity() {
		return periodicity;
	}

	public void setPeriodicity(long periodicity) {
		this.periodicity = periodicity;
	}

	public long getToBeRun() {
		return toBeRun;
	}

	public void setToBeRun(long toBeRun) {
		this.toBeRun = toBeRun;
	}

	public long getCurrentRunCount() {
		return currentRunCount;
	}

	public boolean isImmediateMode() {
		return immediateMode;
	}

	public void setImmediateMode(boolean immediateMode) {
		this.immediateMode = immediateMode;
	}

	public WTPrincipalReference getPrincipalRef() {
		return principalRef;
	}

	public void setPrincipalRef(WTPrincipalReference principalRef) {
		this.principalRef = principalRef;
	}

	public ScheduleMethodArg[] getMethodArgs() {
		return methodArgs;
	}

	/** The length of one period in milliseconds. */
	long periodMillis() {
		long unit;
		switch (measurementUnit) {
		case MINUTES: unit = 60_000L; break;
		case HOURS: unit = 3_600_000L; break;
		case DAYS: unit = 86_400_000L; break;
		case WEEKS: unit = 7 * 86_400_000L; break;
		default: unit = 1000L; break;
		}
		return periodicity * unit;
	}
}
