// Stand-in for the companion apparel product's LCSSKUSeasonLink: a season-product link of its kind.
package com.lcs.wc.season;

public class LCSSKUSeasonLink extends LCSSeasonProductLink {
	private static final long serialVersionUID = 1L;
}
