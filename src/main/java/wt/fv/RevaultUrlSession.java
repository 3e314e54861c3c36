package wt.fv;

import java.io.Serializable;

/**
 * A revaulting run of URL content: the source and target vaults of the run.
 */
public class RevaultUrlSession implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Vault sourceVault;
	private final Vault targetVault;

	public RevaultUrlSession(Vault sourceVault, Vault targetVault) {
		this.sourceVault = sourceVault;
		this.targetVault = targetVault;
	}

	public Vault getSourceVault() {
		return sourceVault;
	}

	public Vault getTargetVault() {
		return targetVault;
	}
}
