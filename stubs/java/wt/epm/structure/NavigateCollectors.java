// Stand-in for the platform's navigation collectors: LinksObjects gathers the links a navigation
// passes.
package wt.epm.structure;

import wt.fc.collections.WTCollection;

public class NavigateCollectors {
	public static class LinksObjects {
		private final WTCollection links;

		public LinksObjects(WTCollection links) {
			this.links = links;
		}

		public WTCollection getLinks() {
			return links;
		}
	}
}
