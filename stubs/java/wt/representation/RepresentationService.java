// Stand-in for the platform's representation service.
package wt.representation;

import wt.util.WTException;

public interface RepresentationService {
   Representable getRepresentable(Representation representation) throws WTException;

   /**
    * Records that the content of a representation was viewed; false (nothing recorded) when the
    * holder is not a representation, so the caller records the view itself.
    */
   default boolean emitViewEvent(wt.content.ContentHolder holder, wt.content.ApplicationData data) throws WTException {
      if (!(holder instanceof Representation))
         return false;
      org.apache.log4j.Logger.getLogger("wt.representation").info("VIEW_CONTENT " + holder + " " + (data == null ? "" : data.getFileName()));
      return true;
   }
}
