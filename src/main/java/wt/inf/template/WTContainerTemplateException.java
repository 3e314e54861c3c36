/*
 * Carries errors of the container template service. Callers give either a plain message or a
 * resource bundle, key and arguments for a localized message, optionally with a cause, and each
 * constructor hands its arguments unchanged to WTContainerException.
 */
package wt.inf.template;

import wt.inf.container.WTContainerException;

/**
 * Raised by the container template service; messages from wt.inf.template.templateResource.
 */
public class WTContainerTemplateException extends WTContainerException {
   static final long serialVersionUID = 1;

   public WTContainerTemplateException(String message) {
      super(message);
   }

   public WTContainerTemplateException(Throwable cause) {
      super(cause);
   }

   public WTContainerTemplateException(Throwable cause, String message) {
      super(cause, message);
   }

   public WTContainerTemplateException(String resource, String key, Object[] args) {
      super(resource, key, args);
   }

   public WTContainerTemplateException(Throwable cause, String resource, String key, Object[] args) {
      super(cause, resource, key, args);
   }
}
