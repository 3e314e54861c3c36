// Stand-in for the platform's representation service.
package wt.representation;

import wt.util.WTException;

public interface RepresentationService {
   Representable getRepresentable(Representation representation) throws WTException;
}
