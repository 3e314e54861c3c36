package wt.method;

import wt.perfutil.RmiPerfData;

/**
 * Installs the {@linkplain RmiPerfData#setReceiver(RmiPerfData.Receiver) RMI performance data receiver}
 * unless the system property <code>wt.asm.rmi.instr.enable</code> is set to <code>false</code>.
 */
public final class RmiPerfDataReceiverInstaller {

    /**
     * This is called from MethodServerMain's static initializer after log4j is configured. Only
     * the exact string "false" disables installation; "FALSE" still installs.
     */
    public static void install() {
        // on unless explicitly disabled
        if (!"false".equals(System.getProperty("wt.asm.rmi.instr.enable"))) {
            doInstall();
        }
    }

    private static void doInstall() {
        // Referencing instance initializes RmiPerfDataReceiver, which obtains its logger at that
        // point.
        RmiPerfData.setReceiver(RmiPerfDataReceiver.instance);
    }
}
