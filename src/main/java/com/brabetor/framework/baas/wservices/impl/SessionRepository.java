/*
 * Keeps web service login sessions as rows of the tech session table and answers ticket and
 * session lookups from it. Public entry points that reach the table open their own Db from
 * DbFactory and end with rollbackAndClose in a finally block, so any write must commit before
 * returning. Session ids are random 64-bit values handed to clients in tickets. Only the
 * SessionEncrypt mask of each id is stored, and every lookup by session id masks the caller's
 * value first. A session's expiry is its touch date plus the shared timeout: getSessionAndTouch
 * renews it, and deleteExpiredSessions removes stale rows at most once a minute.
 */
package com.brabetor.framework.baas.wservices.impl;

import com.brabetor.bfw.config.BOneProperties;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.multitenant.FactsetClientManager;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.cxf.BoneSession;
import com.brabetor.framework.baas.AuthenticationTicket;
import com.brabetor.framework.baas.exception.InvalidLoginException;
import com.brabetor.metamodel.tech.TechConnectionTypeType;
import com.brabetor.metamodel.tech.TechSessionType;
import com.brabetor.metamodel.tech.TechUserType;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class SessionRepository {

  /**
   * Shared by ticket expiry and reaping; 24 * 60 * 60 = 86400 seconds, so sessions last a day
   * unless setUserSessiontimeOutInHours changes it.
   */
  private static int defaultSessionTimeoutInSeconds = 24 * 60 * 60;

  /**
   * Source of new session ids in registerNewSession.
   */
  private static final Random random = new SecureRandom();

  private static final int reapPeriodicityInSeconds = 60;

  /**
   * Time in milliseconds of the last successful reap; 0 lets the first deleteExpiredSessions call
   * run.
   */
  private static long lastReapTime = 0;


  /**
   * Converts hours to seconds, for example 8 hours becomes 28800; being int arithmetic, values
   * above 596523 hours overflow. The new value applies to every later expiry computation and reap.
   */
  public static void setUserSessiontimeOutInHours(int userSessionTimeoutHours) {
    defaultSessionTimeoutInSeconds = userSessionTimeoutHours * 60 * 60;
  }

  /**
   * Rejects the login with InvalidLoginException before any database work when checkConcurrency
   * forbids a second session. Otherwise it stores the masked id and returns a ticket carrying the
   * unmasked one.
   */
  public static AuthenticationTicket registerNewSession(String login, int userId, int connectionTypeId,
                                                        String serverNodeName) throws InvalidLoginException {
    checkConcurrency(login, userId, connectionTypeId);

    Db db = null;
    Calendar now = Calendar.getInstance();
    long sessionId;
    try {
      db = DbFactory.getDb();
      sessionId = random.nextLong();
      insertNewSession(userId, login, connectionTypeId, serverNodeName, sessionId, db, now.getTime());
      BoneSession.update(sessionId, connectionTypeId);
    } finally {
      if (db != null) {
        // insertNewSession commits before this point, so this rollback leaves the new row in place
        // and only closes the connection.
        db.rollbackAndClose();
      }
    }

    // Ticket example: issued at 10:00 with the default 86400 seconds, it expires at 10:00 the next
    // day; it uses the same instant stored as the issue and touch date.
    return createTicket(sessionId, userId, now);
  }

  public static AuthenticationTicket registerNewSessionForTest(String login, int userId, int connectionTypeId)
          throws InvalidLoginException {
    return registerNewSession(login, userId, connectionTypeId, null);
  }

  /**
   * Expiry here counts from the issue time, which equals the first touch date.
   */
  private static AuthenticationTicket createTicket(long sessionId, int userId, Calendar now) {
    AuthenticationTicket ticket = new AuthenticationTicket(sessionId);
    ticket.setIssueDateTime(now);
    Calendar expirationDate = Calendar.getInstance();
    expirationDate.setTime(now.getTime());
    expirationDate.add(Calendar.SECOND, defaultSessionTimeoutInSeconds);
    ticket.setExpirationDateTime(expirationDate);
    ticket.setUserId(userId);
    ticket.setClientId(FactsetClientManager.getClientId());
    return ticket;
  }

  /**
   * Throttled reaping: with lastReapTime at T, calls up to and including T + 60000 ms return
   * without touching the database, so frequent callers cost at most one delete per minute.
   */
  public static void deleteExpiredSessions() {
    Calendar now = Calendar.getInstance();
    if (now.getTimeInMillis() <= lastReapTime + reapPeriodicityInSeconds * 1000) {
      return;
    }
    deleteExpiredSessions(now);
  }

  /**
   * Removes every session whose touch date is more than the timeout before now. lastReapTime is
   * updated only after the commit succeeds, so a failed delete is retried on the next call.
   */
  static void deleteExpiredSessions(Calendar now) {
    Db db = null;
    try {
      db = DbFactory.getDb();
      // For example, with now at 12:00 and the default timeout, rows last touched before 12:00 the
      // previous day are deleted.
      Date limitDate = DateUtils.addSeconds(now.getTime(), -defaultSessionTimeoutInSeconds);
      db.getDeleteBuilder(TechSessionType.INSTANCE,
              Constraints.lesserThan(TechSessionType.TOUCH_DATE, limitDate)).getDeleter().delete();
      db.commit();
      lastReapTime = now.getTimeInMillis();
    } finally {
      if (db != null) {
        db.rollbackAndClose();
      }
    }
  }

  /**
   * Writes one session row in its own commit, with both issue and touch dates starting at now. Any
   * failure rolls back and is rethrown, checked exceptions wrapped in RuntimeException.
   */
  static void insertNewSession(Integer userId, String login, int connectionTypeId, String serverNodeName,
                               long sessionId, Db db, Date now) {
    long hashedSessionId = SessionEncrypt.getHashedSession(sessionId);

    try {
      // The row key comes from the table's id sequence and is separate from the session id.
      Integer id = db.getNextId(TechSessionType.INSTANCE, 1);
      db.getCreateBuilder(TechSessionType.INSTANCE)
              .insert(TechSessionType.ID, id)
              .insert(TechSessionType.CONNECTION_TYPE, connectionTypeId)
              .insert(TechSessionType.USER_ID, userId)
              .insert(TechSessionType.USER_LOGIN, login)
              .insert(TechSessionType.SESSION_ID, hashedSessionId)
              .insert(TechSessionType.ISSUE_DATE, now)
              .insert(TechSessionType.TOUCH_DATE, now)
              .insert(TechSessionType.SERVER_NODE_NAME, serverNodeName)
              .getCreator().create();
      db.commit();
    } catch (Exception e) {
      if (db != null) {
        db.rollback();
      }
      throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
    }
  }

  /**
   * A second session is refused only when all of these hold: the user is not the admin, the
   * connection type is neither 1 nor 2, isUniqueSession is set, and a row already exists for this
   * user and connection type. login must be non-null because it is lowercased for the message.
   */
  private static void checkConcurrency(String login, Integer userId, int connectionType)
          throws InvalidLoginException {

    if (TechUserType.ADMIN_ID.equals(userId)) {
      // The admin user can access application without checking
      return;
    }
    if (1 == connectionType || 2 == connectionType) {
      return;
    } else {
      boolean checkUnicity = BOneProperties.init().isUniqueSession();
      if (!checkUnicity) {
        return;
      }
      if (isClientAlreadyLogged(userId, connectionType)) {
        throw new InvalidLoginException(login.toLowerCase() + " already in use");
      }
    }
  }

  /**
   * Deletes the row matching the ticket's masked session id without first checking that one
   * exists.
   */
  public static void logout(AuthenticationTicket ticket) {

    Db db = null;
    try {
      db = DbFactory.getDb();
      db.getDeleteBuilder(TechSessionType.INSTANCE, createConstraint(ticket)).getDeleter().delete();
      db.commit();
    } finally {
      if (db != null) {
        db.rollbackAndClose();
      }
    }
  }

  /**
   * Rebuilds a ticket for the user's session of that connection type, or returns null when there
   * is none.
   */
  public static AuthenticationTicket getTicket(Integer userId, int connectionType) {
    AuthenticationTicket ticket = new AuthenticationTicket();
    Db db = null;
    try {
      db = DbFactory.getDb();
      ManagedObject sessionMo = getSessionMo(userId, connectionType, db);
      if (sessionMo == null) {
        return null;
      }
      // The stored value is already masked, so masking it again yields the original id the client
      // holds.
      ticket.setSessionId(SessionEncrypt.getHashedSession(sessionMo.get(TechSessionType.SESSION_ID)));
      Date date = sessionMo.get(TechSessionType.ISSUE_DATE);
      Calendar issueDate = Calendar.getInstance();
      issueDate.setTime(date);
      ticket.setIssueDateTime(issueDate);
      Date touchDate = sessionMo.get(TechSessionType.TOUCH_DATE);
      Calendar expirationDate = Calendar.getInstance();
      expirationDate.setTime(touchDate);
      // Expiry counts from the last touch, so it moves forward each time getSessionAndTouch runs.
      expirationDate.add(Calendar.SECOND, defaultSessionTimeoutInSeconds);
      ticket.setExpirationDateTime(expirationDate);
      ticket.setClientId(FactsetClientManager.getClientId());

    } finally {
      if (db != null) {
        db.rollbackAndClose();
      }
    }
    return ticket;
  }

  /**
   * Throws MessageException when no session matches the ticket.
   */
  public static int getUserId(AuthenticationTicket ticket) {
    Db db = null;
    try {
      db = DbFactory.getDb();
      ManagedObject sessionMo = getSessionMo(ticket, db);
      return sessionMo.get(TechSessionType.USER_ID);
    } finally {
      if (db != null) {
        db.rollbackAndClose();
      }
    }
  }

  /**
   * Resolves the ticket's session and then its user row; if either is missing, the call ends in
   * MessageException with the invalid ticket message.
   */
  static ManagedObject getTechUserMo(AuthenticationTicket ticket) {
    Db db = null;
    try {
      db = DbFactory.getDb();
      ManagedObject sessionMo = getSessionMo(ticket, db);
      ManagedObject userMo = db
              .getQueryBuilder(TechUserType.INSTANCE,
                      Constraints.equal(TechUserType.ID, sessionMo.get(
                              TechSessionType.USER_ID))).selectAll().getQuery().executeAsMoList().getFirstOrNull();
      if (userMo == null) {
        throw new MessageException(Message.error("msg.ws.invalid.ticket"));
      }
      return userMo;
    } finally {
      if (db != null) {
        db.rollbackAndClose();
      }
    }
  }

  /**
   * Returns null for an unknown id. Otherwise it renews the session by setting its touch date to
   * the current time, commits, then describes it.
   */
  public static SessionInfo getSessionAndTouch(Long sessionId) {
    Db db = null;
    try {
      db = DbFactory.getDb();
      ManagedObject sessionMo = getSessionMo(sessionId, db);
      if (sessionMo == null) {
        return null;
      }
      // touch commits its own update, so the rollbackAndClose in finally does not undo the
      // renewal.
      touch(sessionMo, db);
      return createSessionInfo(sessionMo);
    } finally {
      if (db != null) {
        db.rollbackAndClose();
      }
    }
  }

  /**
   * Lists every stored session, including expired rows that have not yet been reaped.
   */
  public static List<SessionInfo> getConnectedLoggedUsers() {
    Db db = null;
    try {
      db = DbFactory.getDb();
      return getAllSessionMos(db).map(sessionMo -> createSessionInfo(sessionMo));
    } finally {
      if (db != null) {
        db.rollbackAndClose();
      }
    }
  }

  /**
   * Removes the user's sessions of every connection type.
   */
  public static void destroyAllSessions(int userId) {
    Db db = null;
    try {
      db = DbFactory.getDb();
      db.getDeleteBuilder(TechSessionType.INSTANCE, Constraints.equal(TechSessionType.USER_ID, userId)).
              getDeleter().delete();
      db.commit();
    } finally {
      if (db != null) {
        db.rollbackAndClose();
      }
    }
  }

  /**
   * Reports absence as false instead of the MessageException that getSessionMo throws.
   */
  static boolean sessionExists(AuthenticationTicket ticket) {
    Db db = null;
    try {
      db = DbFactory.getDb();
      return findSessionMo(ticket, db) != null;
    } finally {
      if (db != null) {
        db.rollbackAndClose();
      }
    }
  }

  /**
   * Deletes CLIENT connection sessions for the given server node, matched through equalOrNull on
   * the node name.
   */
  public static void clearOldClientSession(String serverNodeName) {
    Db db = null;
    try {
      db = DbFactory.getDb();
      db.getDeleteBuilder(TechSessionType.INSTANCE, Constraints.and(Constraints.equalOrNull(
              TechSessionType.SERVER_NODE_NAME, serverNodeName), Constraints.equal(TechSessionType.CONNECTION_TYPE, TechConnectionTypeType.CLIENT)))
              .getDeleter().delete();
      db.commit();
    } finally {
      if (db != null) {
        db.rollbackAndClose();
      }
    }
  }

  private static boolean isClientAlreadyLogged(Integer userId, int connectionType) {
    Db db = null;
    try {
      db = DbFactory.getDb();
      return getSessionMo(userId, connectionType, db) != null;
    } finally {
      if (db != null) {
        db.rollbackAndClose();
      }
    }
  }

  /**
   * The touch date comes from the JVM clock, the same clock that reaping and expiry use.
   */
  private static void touch(ManagedObject session, Db db) {
    db.getUpdateBuilder(TechSessionType.INSTANCE,
            Constraints.equal(TechSessionType.ID, session.get(TechSessionType.ID)))
            .update(TechSessionType.TOUCH_DATE, new Date())
            .getUpdater().update();
    db.commit();
  }

  /**
   * Exposes the connection type as its code, not its numeric id.
   */
  private static SessionInfo createSessionInfo(ManagedObject sessionMo) {
    String connectionTypeCode = findConnectionTypeCode(sessionMo);
    return new SessionInfo(sessionMo.get(TechSessionType.ISSUE_DATE),
            sessionMo.get(TechSessionType.USER_LOGIN), connectionTypeCode,
            sessionMo.get(TechSessionType.USER_ID));
  }

  private static String findConnectionTypeCode(ManagedObject sessionMo) {
    return TechConnectionTypeType.findConnectionTypeCode(sessionMo.get(TechSessionType.CONNECTION_TYPE));
  }

  private static MoList getAllSessionMos(Db db) {
    return db.getQueryBuilder(TechSessionType.INSTANCE).selectAll().getQuery().executeAsMoList();
  }

  private static ManagedObject findSessionMo(AuthenticationTicket ticket, Db db) {
    try {
      return getSessionMo(ticket, db);
    } catch (Exception ignored) {
      return null;
    }
  }

  /**
   * Throws instead of returning null, unlike the other two lookups.
   */
  private static ManagedObject getSessionMo(AuthenticationTicket ticket, Db db) {
    ManagedObject sessionMo = db
            .getQueryBuilder(TechSessionType.INSTANCE, createConstraint(ticket)).selectAll().getQuery()
            .executeAsMoList().getFirstOrNull();
    if (sessionMo == null) {
      throw new MessageException(Message.error("msg.ws.invalid.ticket"));
    }
    return sessionMo;
  }

  /**
   * Returns null when the id is unknown.
   */
  private static ManagedObject getSessionMo(Long sessionId, Db db) {
    return db.getQueryBuilder(TechSessionType.INSTANCE, createConstraint(sessionId)).selectAll()
            .getQuery().executeAsMoList().getFirstOrNull();
  }

  /**
   * Returns the first matching row or null; several rows can match, since checkConcurrency does
   * not always refuse a second session.
   */
  private static ManagedObject getSessionMo(Integer userId, int connectionTypeId, Db db) {
    return db.getQueryBuilder(TechSessionType.INSTANCE,
            Constraints.and(Constraints.equal(TechSessionType.USER_ID, userId),
                    Constraints.equal(TechSessionType.CONNECTION_TYPE, connectionTypeId))).selectAll()
            .getQuery().executeAsMoList().getFirstOrNull();
  }

  private static Constraint createConstraint(AuthenticationTicket ticket) {
    return createConstraint(ticket.getSessionId());
  }

  /**
   * Masks the id so the comparison is made against the stored form of SESSION_ID.
   */
  private static Constraint createConstraint(Long sessionId) {
    return Constraints.equalOrNull(TechSessionType.SESSION_ID, SessionEncrypt.getHashedSession(sessionId));
  }
}
