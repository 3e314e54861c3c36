// Stand-in for the platform's marker of contained objects whose identity is unique within their container.
package wt.inf.container;

import wt.fc.Identified;

public interface WTContainedIdentified extends WTContained, Identified {
}
