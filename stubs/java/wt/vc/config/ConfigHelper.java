// Stand-in for the platform's configuration specification helper: iterations are queried from the
// persistence layer and narrowed by the config spec; a document's config spec is the latest one.
package wt.vc.config;

import wt.doc.WTDocument;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.Mastered;

public class ConfigHelper {
	public static final ConfigService service = new ConfigService() {
		@Override
		public QueryResult filteredIterationsOf(Mastered master, ConfigSpec configSpec) throws WTException {
			QuerySpec qs = new QuerySpec(Iterated.class);
			qs.appendWhere(new SearchCondition(Iterated.class, "master", SearchCondition.EQUAL, (Object) master),
					new int[] { 0 });
			return queryIterations(qs, configSpec);
		}

		@Override
		public QueryResult queryIterations(QuerySpec querySpec, ConfigSpec configSpec) throws WTException {
			return configSpec.process(PersistenceHelper.manager.find(configSpec.appendSearchCriteria(querySpec)));
		}

		@Override
		public ConfigSpec getConfigSpecFor(WTDocument document) throws WTException {
			return new LatestConfigSpec();
		}
	};
}
