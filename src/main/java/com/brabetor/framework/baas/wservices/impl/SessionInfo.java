/*
 * Immutable snapshot of one stored session, exposed through BrabetorSessionHandler: login time,
 * login, connection type code and user id. SessionRepository builds it from a session row, and two
 * instances are equal when all four values match.
 */
package com.brabetor.framework.baas.wservices.impl;

import com.brabetor.bfw.wservices.BrabetorSessionHandler;
import com.brabetor.core.util.DateUtils;

import java.util.Date;

public class SessionInfo implements BrabetorSessionHandler.BrabetorSessionInfo {

  private final Date loggedAt;
  private final String login;
  private final String connectionType;
  private final int userId;

  public SessionInfo(Date loggedAt, String login, String connectionType, int userId) {
    this.loggedAt = loggedAt;
    this.login = login;
    this.connectionType = connectionType;
    this.userId = userId;
  }

  @Override
  public Date getLoggedAt() {
    return loggedAt;
  }

  @Override
  public String getLogin() {
    return login;
  }

  @Override
  public String getConnectionType() {
    return connectionType;
  }

  @Override
  public int getUserId() {
    return userId;
  }

  @Override
  public String toString() {
    return "SessionInfo{" +
            "loggedAt=" + loggedAt +
            ", login='" + login + '\'' +
            ", connectionType='" + connectionType + '\'' +
            ", userId=" + userId +
            '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing exact classes means a subclass instance is never equal to a SessionInfo.
    if (o == null || getClass() != o.getClass()) return false;

    SessionInfo that = (SessionInfo) o;

    if (userId != that.userId) return false;
    if (!connectionType.equals(that.connectionType)) return false;
    // Dates are compared through DateUtils.equals rather than Date.equals.
    if (!DateUtils.equals(loggedAt, that.loggedAt)) return false;
    if (!login.equals(that.login)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Dereferences loggedAt, login and connectionType, and equals dereferences the last two, so
    // these must be non-null before instances are hashed or compared.
    int result = loggedAt.hashCode();
    result = 31 * result + login.hashCode();
    result = 31 * result + connectionType.hashCode();
    result = 31 * result + userId;
    return result;
  }
}
