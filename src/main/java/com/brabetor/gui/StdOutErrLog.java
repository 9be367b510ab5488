package com.brabetor.gui;

import java.io.PrintStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sends what is printed on the standard output and error streams to the log as well (output at
 * info level, errors at error level); the streams still print as before.
 */
public class StdOutErrLog {

    private static final Log log = LogFactory.getLog(StdOutErrLog.class);

    private StdOutErrLog() {
    }

    public static void tieSystemOutAndErrToLog() {
        System.setOut(createLoggingProxy(System.out, false));
        System.setErr(createLoggingProxy(System.err, true));
    }

    private static PrintStream createLoggingProxy(final PrintStream realPrintStream, final boolean error) {
        return new PrintStream(realPrintStream, true) {
            @Override
            public void print(final String string) {
                realPrintStream.print(string);
                if (error) {
                    log.error(string);
                } else {
                    log.info(string);
                }
            }
        };
    }
}
