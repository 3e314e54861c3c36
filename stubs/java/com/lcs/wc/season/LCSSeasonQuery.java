// Stand-in for the companion apparel product's season query: finds the stored link of the same product and season at an effectivity sequence.
package com.lcs.wc.season;

import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.util.WTException;

public class LCSSeasonQuery {
	public static LCSSeasonProductLink findSeasonProductLink(LCSSeasonProductLink link, int effectSequence) throws WTException {
		QueryResult qr = PersistenceServerHelper.manager.query(new QuerySpec(link.getClass()));
		while (qr.hasMoreElements()) {
			LCSSeasonProductLink other = (LCSSeasonProductLink) qr.nextElement();
			if (other.getEffectSequence() == effectSequence && same(other.getProductId(), link.getProductId())
					&& same(other.getSeasonId(), link.getSeasonId())) {
				return other;
			}
		}
		return null;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
