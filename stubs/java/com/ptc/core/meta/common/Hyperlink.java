// Stand-in for the platform's URL attribute value: a link and its label.
package com.ptc.core.meta.common;

public class Hyperlink implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private final String link;
	private final String label;

	public Hyperlink(String link, String label) {
		this.link = link;
		this.label = label;
	}

	public String getLink() {
		return link;
	}

	public String getLabel() {
		return label;
	}
}
