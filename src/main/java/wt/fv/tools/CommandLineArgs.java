package wt.fv.tools;

/**
 * The operation and the target RemoveUnreferencedFiles reads from its command line.
 * Operation: 4 = move, 5 = delete. Target type: 1 = folder, 2 = vault, 3 = site.
 */
public class CommandLineArgs {

	private int operation;
	private int targetType;
	private String target;

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public int getTargetType() {
		return targetType;
	}

	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
