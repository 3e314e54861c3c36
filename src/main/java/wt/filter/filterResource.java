package wt.filter;

/**
 * Names the message bundle of the filter package. Its entries are not part of this source: a message
 * of this bundle is rendered as its key and arguments.
 */
public final class filterResource {
	private filterResource() {
	}
}
