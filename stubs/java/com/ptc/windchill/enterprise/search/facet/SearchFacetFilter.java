// Stand-in for the platform's search facet filter: the facet values a search is narrowed to.
package com.ptc.windchill.enterprise.search.facet;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchFacetFilter implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Map<String, List<String>> filters = new LinkedHashMap<>();

	public Map<String, List<String>> getFilters() {
		return filters;
	}
}
