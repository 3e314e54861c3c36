// Stand-in for the platform's scheduled-method argument that is a plain value.
package wt.scheduler;

import wt.queue.MethodArgument;

public class PrimitiveArg extends ScheduleMethodArg {
	private static final long serialVersionUID = 1L;
	MethodArgument argVal;

	public static PrimitiveArg newPrimitiveArg() {
		return new PrimitiveArg();
	}

	public void setArgVal(MethodArgument argVal) {
		this.argVal = argVal;
	}

	public MethodArgument getArgVal() {
		return argVal;
	}

	@Override
	public Class getArgType() {
		return argVal.getArgType();
	}

	@Override
	public Object getArgValue() {
		return argVal.getArgValue();
	}
}
