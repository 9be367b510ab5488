package com.brabetor.server.tech.algos.treatmentservice;

import com.brabetor.core.message.Message;
import com.brabetor.core.util.ApplicationThreadContext;

import java.util.Date;

/**
 * Permet de centraliser tout ce qui est relatif à la récupération d'info concernant de traitement(entity, entityType, job en cours, step en cours, progression) dans le
 * ApplicationThreadContext sous un espace de nom :<strong>TreatmentMessage</strong>
 */
public class TreatmentContext {

  private static final String EXEC_ID = "TreatmentMessage.execId";
  private static final String USER_ID = "TreatmentMessage.userId";
  private static final String RUNNING_DATE = "TreatmentMessage.runningDate";
  private static final String ENTITY_ID = "TreatmentMessage.entityId";
  private static final String ENTITY_TYPE_ID = "TreatmentMessage.entityTypeId";
  private static final String MESSAGE_ID = "TreatmentMessage.msgId";
  private static final String MESSAGE_KEY = "TreatmentMessage.msgKey";
  private static final String STEPS = "TreatmentMessage.steps";

  /**
   * @return récupère l'id du traitement en cours
   */
  public static Long getExecId() {
    return (Long) ApplicationThreadContext.get(EXEC_ID);
  }

  /**
   * Permet de positionner l'id du traitement
   * @param execId l'id du traitement
   */
  public static void putExecId(final Long execId) {
    ApplicationThreadContext.put(EXEC_ID, execId);
  }

  /**
   * Permet d'enlever l'id du traitement du contexte
   */
  public static void removeExecId() {
    ApplicationThreadContext.remove(EXEC_ID);
  }

  /**
   * @return récupère l'ID de l'utilisateur lançant l'action
   */
  public static Integer getUserId() {
    return (Integer) ApplicationThreadContext.get(USER_ID);
  }

  /**
   * Permet de placer l'id de l'utilisateur dans le contexte
   * @param userId l'id de l'utilisateur
   */
  public static void putUserId(final Integer userId) {
    ApplicationThreadContext.put(USER_ID, userId);
  }

  /**
   * Permet de positionner l'id de l'entité dans le contexte
   * @param entityId l'id de l'entité
   */
  public static void putEntityId(final Integer entityId) {
    // Null values are not stored, so an entity id left by an earlier treatment on this thread
    // stays in place.
    if (entityId != null) {
      ApplicationThreadContext.put(ENTITY_ID, entityId);
    }
  }

  /**
   * Permet de placer l'id du type d'entité dans le contexte
   * @param entityTypeId l'id du type d'entité
   */
  public static void putEntityTypeId(final Integer entityTypeId) {
    if (entityTypeId != null) {
      ApplicationThreadContext.put(ENTITY_TYPE_ID, entityTypeId);
    }
  }

  /**
   * @return récupère la date à laquelle était effectuée le traitement
   */
  public static Date getRunningDate() {
    return (Date) ApplicationThreadContext.get(RUNNING_DATE);
  }

  /**
   * Permet de récupérer l'id du message en cour d'exécution
   * @return l'id du message
   */
  public static Integer getMsgId() {
    return (Integer) ApplicationThreadContext.get(MESSAGE_ID);
  }

  /**
   * Permet de récupérer l'id de l'entité correspondant au traitement
   * @return l'id de l'entité
   */
  public static Integer getEntityId() {
    return (Integer) ApplicationThreadContext.get(ENTITY_ID);
  }

  /**
   * Permet de récupérer l'id du type d'entité correspondant au traitement
   * @return l'id du type de l'entité
   */
  public static Integer getEntityTypeId() {
    return (Integer) ApplicationThreadContext.get(ENTITY_TYPE_ID);
  }

  /**
   * Permet de récupérer la clé du message en cours d'exécution
   * @return la clé du message
   */
  public static String getMsgKey() {
    return (String) ApplicationThreadContext.get(MESSAGE_KEY);
  }

  /**
   * Permet de positionner le message correspondant au traitement en cours dans le contexte.
   * @param message le message correspondant au traitement
   */
  public static void putMsg(final Message message) {
    // The message id is the hash code of its key, so two distinct keys can share an id.
    ApplicationThreadContext.put(MESSAGE_ID, message.getKey().hashCode());
    ApplicationThreadContext.put(MESSAGE_KEY, message.getKey());
  }

  /**
   * Permet de retirer le message du contexte
   */
  public static void removeMsg() {
    ApplicationThreadContext.remove(MESSAGE_ID);
    ApplicationThreadContext.remove(MESSAGE_KEY);
  }


  /**
   * Permet de placer la date d'exécution du traitement dans le contexte.
   * @param runningDate la date d'exécution
   */
  public static void putRunningDate(final Date runningDate) {
    // As with the entity ids, a null date leaves any earlier value untouched.
    if (runningDate != null) {
      ApplicationThreadContext.put(RUNNING_DATE, runningDate);
    }
  }

  /**
   * Retire l'id de l'utilisateur du contexte
   */
  public static void removeUserId() {
    ApplicationThreadContext.remove(USER_ID);
  }

  /**
   * Retire la date de lancement du traitement du contexte
   */
  public static void removeRunningDate() {
    ApplicationThreadContext.remove(RUNNING_DATE);
  }

  /**
   * Place les steps du traitement dans le contexte
   */
  public static <T> void putSteps(final Steps<T> steps) {
    ApplicationThreadContext.put(STEPS, steps);
  }

  /**
   * Enlève les steps du traitement du contexte
   */
  public static void removeSteps() {
    ApplicationThreadContext.remove(STEPS);
  }

  /**
   * @return les steps du traitement s'ils existent, sinon une nouvelle instance de la classe donnée (null si elle ne peut être créée)
   */
  @SuppressWarnings("unchecked")
  public static <T extends Steps<?>> T getSteps(final Class<T> tClass) {
    // A new instance built here is not stored in the context by this method. Subclasses of
    // Progress register themselves in their constructor.
    T t = (T) ApplicationThreadContext.get(STEPS);
    if (t == null) {
      try {
        // Needs a no-argument constructor; any failure, including an abstract class or a missing
        // constructor, returns null.
        t = tClass.getDeclaredConstructor().newInstance();
      } catch (Exception e) {
        return null;
      }
    }
    return t;
  }

  /**
   * @return récupère la progression du traitement.
   */
  public static Double getStepProgress() {
    // Null when no steps are registered for this thread; otherwise whatever the registered steps
    // report, which may itself be null.
    Steps<?> s = (Steps<?>) ApplicationThreadContext.get(STEPS);
    if (s == null) {
      return null;
    } else {
      return s.getProgress();
    }
  }


}
