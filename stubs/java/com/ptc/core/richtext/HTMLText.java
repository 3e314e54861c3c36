// Stand-in for the platform's rich text attribute value: HTML, whose plain text has the tags removed and entities resolved.
package com.ptc.core.richtext;

import wt.util.WTException;

public class HTMLText implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private final String html;

	public HTMLText(String html) {
		this.html = html;
	}

	public String getHTML() {
		return html;
	}

	public String getPlainText() throws WTException {
		return html.replaceAll("<[^>]*>", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&nbsp;", " ").replace("&amp;", "&").replaceAll("\\s+", " ").trim();
	}
}
