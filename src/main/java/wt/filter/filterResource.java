package wt.filter;

/**
 * Names the message bundle of the filter package. Its entries are not part of the slice: a message
 * of this bundle is rendered as its key and arguments.
 */
public final class filterResource {
	private filterResource() {
	}
}
