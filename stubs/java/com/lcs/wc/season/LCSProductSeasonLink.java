// Stand-in for the companion apparel product's LCSProductSeasonLink: a season-product link of its kind.
package com.lcs.wc.season;

public class LCSProductSeasonLink extends LCSSeasonProductLink {
	private static final long serialVersionUID = 1L;
}
