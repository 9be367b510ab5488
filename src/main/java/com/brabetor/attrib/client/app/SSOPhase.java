/*
 * Performs a browser-based SSO login keyed by an initiator id. The browser is opened on the
 * server's launch page with the id as a query parameter. A Timer thread then polls the token URL
 * for that id every second while the calling thread waits on a lock. The poll task writes either
 * the decoded token or the failure into fields of this object and wakes the waiter, which cancels
 * the timer and returns or rethrows. Calls must come in order: open the browser, then wait, then
 * read the token.
 */
package com.brabetor.attrib.client.app;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class SSOPhase {

    private static final Logger logger = LogManager.getLogger(SSOPhase.class);
    private final String initiatorId;
    /**
     * Set by the timer thread once the server answers 200; null until then.
     */
    private String ssoAuthenticationToken;
    private final ClientConfiguration clientConfiguration;
    /**
     * Set by the timer thread when a poll throws; the waiting thread rethrows it.
     */
    private Exception exceptionDuringPullProcess;

    public static SSOPhase init(ClientConfiguration clientConfiguration) {
        // A fresh random UUID serves as the initiator id for each login.
        return init(clientConfiguration, UUID.randomUUID().toString());
    }

    public static SSOPhase init(ClientConfiguration clientConfiguration,
                                final String initiatorId) {
        logger.info("## Start SSO Authentication phase for " + initiatorId);
        return new SSOPhase(clientConfiguration, initiatorId);
    }

    private SSOPhase(final ClientConfiguration clientConfiguration, final String initiatorId) {
        this.clientConfiguration = clientConfiguration;
        this.initiatorId = initiatorId;
    }

    public SSOPhase openBrowserToStartAuthenticationPhase() throws URISyntaxException, IOException {
        // Uses the desktop's default browser through Desktop.browse; the other overload accepts
        // any Browser, so the launch step can be replaced.
        return openBrowserToStartAuthenticationPhase(url -> Desktop.getDesktop().browse(url));
    }

    public SSOPhase openBrowserToStartAuthenticationPhase(Browser browser) throws URISyntaxException, IOException {
        final URI ssoStartPage = clientConfiguration.getInitiateSSOPage();
        browser.open(new URI(ssoStartPage.toString() + "?initiator-id=" + this.initiatorId));
        return this;
    }

    public SSOPhase waitForAuthenticationResponse() throws Exception {
        final Object lock = new Object();
        // The initial delay of 0 makes the first poll immediate. There is no timeout: the wait
        // ends only when a token or an exception arrives.
        final Timer timer = new Timer();
        // Poll the server every second until the token is available
        timer.schedule(new PullTokenFromServerTask(lock),
                0L, 1000);
        synchronized (lock) {
            // The condition is checked around the wait, so a notify sent before this wait starts
            // is not missed.
            while (this.ssoAuthenticationToken == null && this.exceptionDuringPullProcess == null) {
                lock.wait();
            }
        }
        // Ends the Timer's background thread; created with new Timer(), it is not a daemon and
        // would otherwise keep running.
        timer.cancel();
        if (this.exceptionDuringPullProcess != null) {
            // The exception caught on the poll thread is thrown here, on the caller's thread,
            // unchanged.
            throw this.exceptionDuringPullProcess;
        }
        return this;
    }

    public String getSsoAuthenticationToken() {
        return ssoAuthenticationToken;
    }

    public String getInitiatorId() {
        return initiatorId;
    }

    public interface Browser {
        void open(URI uri) throws IOException;
    }

    /**
     * Runs once per second on the Timer thread; the fields it writes are read by the waiting
     * thread after it wakes.
     */
    private class PullTokenFromServerTask extends TimerTask {
        private final Object lock;

        PullTokenFromServerTask(final Object lock) {
            this.lock = lock;
        }

        @Override
        public void run() {
            try {
                logger.info("Request SSO token " + initiatorId);
                HttpCaller.http().get(
                        clientConfiguration.getSsoTokenURIFor(initiatorId),
                        response -> {
                            int httpErrorCode = response.getResponseCode();
                            logger.info("   returns " + httpErrorCode);
                            // A non-200 status is treated as not ready yet; the task simply
                            // returns and tries again on the next tick.
                            if (httpErrorCode != 200) {
                                return;
                            }
                            try (final InputStream inputStream = response.getInputStream()) {
                                String token =
                                        new BufferedReader(new InputStreamReader(inputStream))
                                                .lines()
                                                .collect(Collectors.joining("\n"));
                                // The body is URL-decoded as UTF-8, so for example %2B becomes +
                                // before the token is stored.
                                ssoAuthenticationToken = URLDecoder.decode(token, StandardCharsets.UTF_8);
                            }
                            // Cancels this TimerTask, not the HTTP call, so no further polls are
                            // scheduled before the waiter is woken.
                            cancel();
                            synchronized (lock) {
                                lock.notifyAll();
                            }
                        }
                );
            } catch (Exception e) {
                // Any failure, such as a refused connection, ends polling at once and is handed to
                // the waiter instead of being retried.
                cancel();
                synchronized (lock) {
                    exceptionDuringPullProcess = e;
                    lock.notifyAll();
                }
            }
        }
    }

}
