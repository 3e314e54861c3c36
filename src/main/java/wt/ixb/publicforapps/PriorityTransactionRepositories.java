package wt.ixb.publicforapps;

import java.util.ArrayList;
import java.util.List;

import wt.ixb.parallelImport.IxRespositoryStream;

/**
 * The repository streams of one import priority: they may be imported side by side, and only
 * after the streams of the priorities before them are done.
 */
public class PriorityTransactionRepositories {

	private final int priority;

	private final List<IxRespositoryStream> repositoryStreams = new ArrayList<IxRespositoryStream>();

	public PriorityTransactionRepositories(int priority, List<IxRespositoryStream> repositoryStreams) {
		this.priority = priority;
		this.repositoryStreams.addAll(repositoryStreams);
	}

	public int getPriority() {
		return priority;
	}

	public List<IxRespositoryStream> getRepositoryStreams() {
		return repositoryStreams;
	}
}
