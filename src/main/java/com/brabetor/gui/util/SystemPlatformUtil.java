/*
 * Opens a URL or mailto link in an external program chosen from the os.name system property,
 * running each command as a child process and waiting for it to exit. Windows uses the rundll32
 * URL handler and Mac uses open. Any other platform first asks a running netscape to open the link
 * remotely, and launches a new netscape only when that call exits non-zero. Start or wait failures
 * are logged, not thrown.
 */
package com.brabetor.gui.util;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class SystemPlatformUtil {

    private static final Log log = LogFactory.getLog(SystemPlatformUtil.class);

    private static final String WIN_OS_NAME = "win";
    private static final String MAC_OS_NAME = "mac";

    private static boolean isWindowsPlatform() {

        String os = System.getProperty("os.name");

        return (os != null) && os.toLowerCase().contains(WIN_OS_NAME);
    }

    private static boolean isMacPlatform() {

        return System.getProperty("os.name").toLowerCase().contains(MAC_OS_NAME);
    }

    public static void displayURL(String url) {
        if (isWindowsPlatform()) {
            executeProcess("rundll32", "url.dll,FileProtocolHandler", url);
        } else if (isMacPlatform()) {
            executeProcess("open", url);
        } else if (executeProcess("netscape", "-remote", "openURL", url) != 0) { // assume Unix or Linux
            executeProcess("netscape", url);
        }
    }

    public static void openMailApplication(String recipient) throws IOException {
        String mailToArg = String.format("mailto:%s", recipient);

        // Windows is checked first, as in displayURL; other platforms besides Mac are treated as Unix.
        if (isWindowsPlatform()) {
            executeProcess("rundll32", "url.dll,FileProtocolHandler", mailToArg);
        } else if(isMacPlatform()) {
            executeProcess("open", mailToArg);
        }
        // assume Unix or Linux
        else if (executeProcess("netscape", "-remote", "openURL", mailToArg) != 0) {
            executeProcess("netscape", mailToArg);
        }
    }

    private static int executeProcess(String... command) {
        ProcessBuilder processBuilder = new ProcessBuilder(command);

        try {
            Process process = processBuilder.start();
            // Blocks the calling thread until the child process exits, so the exit code can drive
            // the fallback.
            process.waitFor();
            return process.exitValue();
        } catch (final IOException | InterruptedException e) {
            fail(processBuilder.toString(), e);
        }

        // A -1 after a logged failure is non-zero, so in the Unix branch it also triggers the
        // second netscape launch.
        return -1;
    }

    private static void fail(String cmd, Exception ex) {
        log.error("Error while executing command: " + cmd, ex);
    }
}
