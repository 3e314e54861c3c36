package wt.generic;

import wt.fc.BinaryLink;

/** A usage link whose role A (the using iteration) is a Genericizable. */
public interface GenericizableUsageLink extends BinaryLink {
}
