package wt.ixb.clientAccess;

import java.io.Serializable;

/**
 * An object-set generator chosen for an export: its id and the parameter string it is run with.
 */
public class ObjectSetGeneratorInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String generatorParam;

	private final String generatorId;

	public ObjectSetGeneratorInfo(String generatorParam, String generatorId) {
		this.generatorParam = generatorParam;
		this.generatorId = generatorId;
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
