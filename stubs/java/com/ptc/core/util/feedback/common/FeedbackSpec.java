// Stand-in for the maker's feedback specification: the key under which a client awaits feedback.
package com.ptc.core.util.feedback.common;

import java.io.Serializable;

public class FeedbackSpec implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String key;

	public FeedbackSpec(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
