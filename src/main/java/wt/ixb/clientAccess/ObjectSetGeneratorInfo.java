package wt.ixb.clientAccess;

import java.io.Serializable;

/**
 * An object-set generator chosen for an export: its id and the parameter string it is run with.
 */
public class ObjectSetGeneratorInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String generatorId;

	private final String generatorParam;

	public ObjectSetGeneratorInfo(String generatorId, String generatorParam) {
		this.generatorId = generatorId;
		this.generatorParam = generatorParam;
	}

	public String getGeneratorParam() {
		return generatorParam;
	}

	public String getGeneratorId() {
		return generatorId;
	}

	@Override
	public String toString() {
		return generatorId + "(" + generatorParam + ")";
	}
}
