/*
 * Builds a snapshot of the users currently logged in, read from the session repository. Each
 * session becomes an immutable User row holding the login, the formatted login time, the elapsed
 * seconds and the connection type.
 */
package com.brabetor.monitoring;

import com.brabetor.core.util.DateUtils;
import com.brabetor.framework.baas.wservices.impl.SessionInfo;
import com.brabetor.framework.baas.wservices.impl.SessionRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class UserMonitoring {

    /**
     * Read-only row with every value already turned into a string, so callers only display it;
     * duration holds whole seconds as decimal digits.
     */
    public static class User {

        private final String login;
        private final String loggedSince;
        private final String duration;
        private final String from;

        public User(String login, String loggedSince, String duration, String from) {
            this.login = login;
            this.loggedSince = loggedSince;
            this.duration = duration;
            this.from = from;
        }

        public String getLogin() {
            return login;
        }

        public String getLoggedSince() {
            return loggedSince;
        }

        public String getDuration() {
            return duration;
        }

        public String getFrom() {
            return from;
        }
    }

    /**
     * Returns a new list on each call, in the repository's order, and an empty list when no
     * session is connected.
     */
    public static Collection<User> monitor() {

        List<User> logins = new ArrayList<User>();

        List<SessionInfo> connectedLogins = SessionRepository.getConnectedLoggedUsers();
        for (SessionInfo connectedLogin : connectedLogins) {

            String login = connectedLogin.getLogin();
            // A null login date would throw NullPointerException in the elapsed-time step.
            java.util.Date loggedAt = connectedLogin.getLoggedAt();
            String from = connectedLogin.getConnectionType();

            // seconds elapsed since login
            long deltaTime = (new Date().getTime() - loggedAt.getTime()) / 1000;

            // Integer division truncates, so 90,900 ms since login gives a duration of "90".
            logins.add(new User(login, DateUtils.formatTime(loggedAt), String.valueOf(deltaTime), from));
        }
        return logins;
    }
}
