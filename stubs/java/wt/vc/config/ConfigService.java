// Stand-in for the platform's configuration specification service (the parts the slice calls).
package wt.vc.config;

import wt.doc.WTDocument;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.vc.Mastered;

public interface ConfigService {
	QueryResult filteredIterationsOf(Mastered master, ConfigSpec configSpec) throws WTException;

	QueryResult queryIterations(QuerySpec querySpec, ConfigSpec configSpec) throws WTException;

	ConfigSpec getConfigSpecFor(WTDocument document) throws WTException;
}
