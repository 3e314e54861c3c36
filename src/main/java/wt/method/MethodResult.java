/*
 * Carries the outcome of a remote method call back to the client as an externalizable object. On
 * the server a writer class, loaded by name the first time it is needed, serialises the result. On
 * the client, readExternal reads and runs any feedback objects, then keeps either the server
 * exception or the result, and finally folds in the JDBC and JNDI call statistics sent with it.
 * While reading, this object is the thread's interrupt handler: its run method sends one interrupt
 * request for the active call's context to the server.
 */
package wt.method;

import java.io.BufferedInputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import wt.log4j.LoggingFacade;
import wt.method.jmx.MSStats;
import wt.util.WTContext;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WTThread;

class MethodResult implements Externalizable, Runnable {

    private static final String RESOURCE = "wt.method.methodResource";

    /**  Log verbosely on the client.  **/
    private static final boolean VERBOSE_CLIENT;
    static {
        try {
            // The flag is read once, when the class loads, and defaults to false; any failure is
            // printed and rethrown as an initializer error, which leaves the class unusable.
            VERBOSE_CLIENT = WTProperties.getLocalProperties()
                 .getProperty("wt.method.verboseClient", false);
        } catch (Throwable e) {
            System.err.println("Error initializing " +
                MethodResult.class.getName());
            e.printStackTrace(System.err);
            throw new ExceptionInInitializerError(e);
        }
    }
    
    private static final LoggingFacade.LoggerFacade verboseClientLogger =
        LoggingFacade.getLogger("wt.method.client");

    static {
        // Static blocks run in textual order, so both the flag and the logger above are already
        // set when this block runs.
        if (VERBOSE_CLIENT) {
            verboseClientLogger.setLevel(LoggingFacade.LoggerFacade.Level.ALL);
        }
    } 

    static final long serialVersionUID = 4L;

    /**  The writer implementation class name.  **/
    private static final String WRITER_CLASS = "wt.method.MethodResultWriter";

    /**
     * Loaded lazily by writeExternal and shared by every instance; it is volatile so a writer set
     * by one thread is seen by the others.
     */
    static volatile MethodResultWriterIfc writer;

    Method targetMethod;
    MethodArgs args;
    Object result;
    Throwable serverException;

    MethodContextId methodContextId;
    /**
     * Guarded by this object's lock in run, so that only one interrupt is sent per result.
     */
    boolean interrupted;

    public MethodResult() {
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // The first value on the stream tells whether the rest was written through a buffered
        // object stream; if so, every later read goes through a new buffered object stream wrapped
        // around the original.
        if (in.readBoolean()) {
            verboseClientLogger.debug("Creating BufferedInputStream.");
            in = new ObjectInputStream(new BufferedInputStream((InputStream)in));
        }
        // Records the context id of the call now in progress, so that an interrupt raised during
        // the read can name the server-side context to stop.
        methodContextId = RemoteMethodServer.getDefault().getActiveRequest();
        if ( verboseClientLogger.isEnabledFor(LoggingFacade.LoggerFacade.Level.DEBUG)) {
                verboseClientLogger.debug("set context id " + methodContextId);
        }

        Thread current = Thread.currentThread();

        WTThread wtThread = null;
        // Only WTThread instances can take a handler; for other threads an interrupt simply ends
        // the read with an exception.
        if (current instanceof WTThread) {
            wtThread = (WTThread) current;
            wtThread.setInterruptHandler(this);
        }

        try {
            // filter out the exception cases
            Object obj;
            for (;;) {
                // The interrupt is checked before each object is read. Run is started on a
                // separate thread so the server call happens outside this one, the interrupt flag
                // is cleared, and the read fails with a localized InterruptedIOException.
                if (current.isInterrupted())
                {
                    new Thread(WTContext.getContext().getThreadGroup(), this, "Interruptor").start();
                    Thread.interrupted(); // clear!
                    throw new InterruptedIOException(getMessage("4"));
                }

                obj = in.readObject();

                // Feedback objects are executed as they arrive and do not end the read; any number
                // of them may come before the final object.
                if (obj instanceof MethodFeedback)
                {
                    verboseClientLogger.debug("received server feedback.");
                    ((MethodFeedback) obj).execute();
                    continue;
                }

                // Only an InvocationTargetException that is also a MethodResultException counts as
                // a server failure, and the wrapped cause is kept; any other object, including
                // other exceptions, is stored as the normal result.
                if (obj instanceof InvocationTargetException && isMethodResultException(obj)) {
                    verboseClientLogger.debug("received server exception.");
                    serverException = ((InvocationTargetException) obj).getTargetException();
                    break;
                }

                // It's not an exception and not feedback, it must be the result object.
                verboseClientLogger.debug("received method result.");
                result = obj;
                break;
            }

            // The statistics follow the result object on the stream, so they are read only after
            // the loop has finished.
            readMethodServerStats(in);

        } finally {
            // The handler is removed even when reading fails, so a later interrupt of this thread
            // does not reach a finished result.
            if (wtThread != null) {
                wtThread.setInterruptHandler(null);
            }
        }
    }

    private static void readMethodServerStats(ObjectInput in) throws IOException {
        // The fields must be read in the order the writer sent them; each nanosecond count is on
        // the stream only when its call count is above zero. For example, jdbcCalls 0 means the
        // next long read is jndiCalls, and jdbcNanos becomes 0.
        final boolean dataWritten = in.readBoolean();
        if ( dataWritten ) {
            final MSStats.DataForThread data = new MSStats.DataForThread();
            data.jdbcCalls = in.readLong();
            data.jdbcNanos = (data.jdbcCalls > 0 ? in.readLong() : 0);
            data.jndiCalls = in.readLong();
            data.jndiNanos = (data.jndiCalls > 0 ? in.readLong() : 0);
           MSStats.addToData(data);
        }
    }

    /**
     * Return true if the given Object is a MethodResultException.
     *
     * @param obj the object to check
     * @return boolean, true if obj is a MethodResultException
     */
    protected boolean isMethodResultException(Object obj) {
        return (obj instanceof MethodResultException);
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        // The writer is created by reflection from its class name; any failure is printed and
        // rethrown as a RuntimeException that carries only the original exception's text.
        if (writer == null) {
            try {
                writer = (MethodResultWriterIfc) Class.forName(WRITER_CLASS).newInstance();
            } catch( Exception e ) {
                e.printStackTrace();
                throw new RuntimeException( e.toString() );
            }
        }
        writer.writeExternal(this, out);
    }

    public void run() {
        // ensure only one interrupt is sent to server
        synchronized (this)
        {
            // The check and the set of the flag happen under the lock, so two threads calling run
            // at the same time send at most one interrupt.
            if (interrupted)
            {
                return; // already interrupted
            }
            interrupted = true;
        }
        try
        {
            Class[] classes = {MethodContextId.class};
            Object[] params = {methodContextId};
            // Clears this thread's own interrupt status so that it does not disturb the remote
            // call that follows.
            Thread.interrupted(); // clear
            // Asks the server to interrupt the context with this id by calling the named
            // interruptor class with the id as its only argument.
            RemoteMethodServer.getDefault().invoke("interrupt", "wt.method.MethodInterruptor", null, classes, params);
        } catch (Exception e) {
            // If the request fails, the flag is reset so a later interrupt can try again.
            interrupted = false; // allow interrupt later on
        }
    }

    protected String getMessage(String key)
    {
        // Looks up the message with this key in the method resource bundle, with no arguments to
        // insert.
        return WTMessage.getLocalizedMessage(RESOURCE, key, (Object[])null);
    }

}
