/*
 * Times and records calls made through CORBA's ObjectImpl._invoke by instrumenting that class at
 * run time. doInstall adds a trace transformer, retransforms ObjectImpl so that _invoke gets entry
 * and exit hooks, then removes the transformer. Each hooked call reports its start and end to the
 * shared registrar and pushes a CallInfo tagged CORBA for its duration.
 */
package wt.method;

import java.lang.instrument.Instrumentation;

import org.apache.log4j.Logger;
import org.omg.CORBA.portable.ObjectImpl;

import wt.asm.agent.PreMain;
import wt.asm.trace.SimpleTraceTransformer;
import wt.log4j.LogR;
import wt.util.CallInfo;
import wt.util.CallRegistrar;
import wt.util.ThrowableUtils;

/**
 * A CallRegistrar instance for tracing CORBA calls.
 *
 * Installs instrumentation to register CORBA calls
 * with the CallRegistrar instance.
 *
 */
public final class CORBACallRegistrar {
  /** The CORBA CallRegistrar */
  public static final CallRegistrar registrar = new CallRegistrar();
  
  /**
   * This flag is read and written only inside synchronized doInstall. Once it is true, later
   * installInstrumentation calls return at once, whether or not the first attempt worked.
   */
  private static boolean installAttempted;
  
  /**
   * Installs the CORBA call tracing instrumentation. 
   */
  public static void installInstrumentation() {
    doInstall();
  }
  
  /** 
   * @Synchronization Uses class-level monitor to avoid concurrent attempts to
   * add the transformer
   */
  private static synchronized void doInstall() {
    if (installAttempted)
      return;
    try {
      /* No point in trying again even if it fails. */
      installAttempted = true;
      Instrumentation instrumentation = PreMain.getInstrumentation();
      final CORBACallTraceTransformer transformer =
              new CORBACallTraceTransformer();
      /* Temporarily add transformer to instrument org.omg.CORBA.portable.ObjectImpl. */
      instrumentation.addTransformer(transformer, true);
      try {
        // Only this retransform pass sees the transformer, because the finally removes it even
        // when retransformation throws.
        instrumentation.retransformClasses(ObjectImpl.class);
      } finally {
        instrumentation.removeTransformer(transformer);
      }
    } catch (Throwable t) {
      final Logger logger = LogR.getLogger(CORBACallRegistrar.class.getName());
      logger.error("Failed to install CORBA call tracing instrumentation",
              ThrowableUtils.unwrapAndRethrowVirtualMachineErrors(t));
    }
  }
  
  private static final class CORBACallTraceTransformer extends SimpleTraceTransformer {
    private static final String OBJECT_IMPL_INTERNAL_CLASSNAME =
            ObjectImpl.class.getName().replace('.', '/');
    
    public MethodFilter getMethodFilter(ClassLoader loader, String className) {
      // Matches only ObjectImpl's _invoke that takes an OutputStream and returns an InputStream,
      // and returns null for every other class name.
      return OBJECT_IMPL_INTERNAL_CLASSNAME.equals(className) ?
              (access, name, desc) -> "_invoke".equals(name) &&
              "(Lorg/omg/CORBA/portable/OutputStream;)Lorg/omg/CORBA/portable/InputStream;".equals(desc) :
              null;
    }

    public Object onMethodEntry(String className, String methodName, String methodDesc) {
      return new EntryData();
    }
    
    private static final class EntryData {
      final long startNanos;
      final CallInfo callInfo;
      
      /**
       * Starts timing and pushes the call record on method entry. onMethodExit needs both values
       * back, so they travel together in this object.
       */
      EntryData() {
        startNanos = registrar.startCallNanos();
        callInfo = CallInfo.push("CORBA",
                startNanos,
                /* callerIdentifier */ null,
                "org.omg.CORBA.portable.ObjectImpl._invoke()");
      }
    }
    
    @Override
    public void onMethodExit(Object methodEntryData) {
      EntryData entryData = (EntryData) methodEntryData;
      // Ends the timing with the start value taken on entry, then pops the CallInfo pushed then,
      // so each entry is matched by one exit.
      registrar.endCallNanos(entryData.startNanos);
      entryData.callInfo.pop();
    }
  }
}
