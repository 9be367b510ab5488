/*
 * Declares the task execution status typology (T_TASK_EXEC_STATUS) with nine ids from 1 to 9, and
 * decides whether a status counts as final. Every row registers on the shared builder: four rows
 * are also kept in MO_ fields and five exist only through a static block. visitType dispatches a
 * status id to a TypeVisitor. The two isInFinalState overloads judge finality either from a fixed
 * set or from the status combined with a TTaskRetryLevelType retry level. Translated names come
 * from TTaskExecStatusLgType through a post-init callback.
 */
package com.brabetor.metamodel.workflow;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.TTaskRetryLevelType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TTaskExecStatusType
{
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TTaskExecStatus") //
      .setTableName("T_TASK_EXEC_STATUS") //
      .setAsTypology() //
      .setAsSystem();

  public static final ObjectType  INSTANCE      = builder.getObjectType();

  /***************************************************************************************************************
   *                                             PRIMARY KEY FIELDS
   ***************************************************************************************************************/
  public static final IntegerField ID           = FieldFactory.init(builder, "id", "ID") //
      .setNullAllowed(false).asInteger();

  /***************************************************************************************************************
   *                                             OTHER FIELDS
   ***************************************************************************************************************/

  public static final StringField NAME          = FieldFactory.init(builder, "name", "NAME")//
      .asString(255);

  static
  {
    // NAME is both the display field and the functional key, so each status name must be distinct.
    // DONE_WITH_WARNING is stored as "OK (WARN)".
    builder.addKey(ID);
    builder.createIndexFromPk();
    TypeStringifiers.setNamingField(builder, NAME);
    FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);

    // Linking the translation table is deferred to post-init. The callback attaches
    // TTaskExecStatusLgType with its NAME as the translated name.
    builder.postInit(new ObjectType.CompleteInit()
    {
      @Override
      @SuppressWarnings("deprecation")
      public void complete()
      {
        builder.createLg(TTaskExecStatusLgType.INSTANCE).translateName(TTaskExecStatusLgType.NAME);
      }
    });

  }
  /**
   * These ids are the values visitType accepts. A new status also needs a TypeVisitor method, a
   * case in visitType and French and English rows in TTaskExecStatusLgType.
   */
  public static final int NOT_STARTED         = 1;
  public static final int RUNNING             = 2;
  public static final int ENFORCED            = 3;
  public static final int WARNING             = 4;
  public static final int ERROR               = 5;
  public static final int OK                  = 6;
  public static final int BLOCKED             = 7;
  public static final int DONE_WITH_WARNING   = 8;
  public static final int NOTHING_TO_DO       = 9;

  /**
   * Each constructor call stores the id and name and adds the object to the shared builder, which
   * declares the row.
   */
  public static class MoTTaskExecStatusType extends WritableManagedObject
  {
    public MoTTaskExecStatusType(Integer id, String name)
    {
      super(INSTANCE);
      this.set(ID, id);
      this.set(NAME, name);
      builder.add(this);
    }
  }

  /**
   * Of these four fields, ENFORCED, OK and NOTHING_TO_DO feed getFinalStatus.
   */
  public static final MoTTaskExecStatusType MO_NOT_STARTED       = new MoTTaskExecStatusType(NOT_STARTED, "NOT_STARTED");

  public static final MoTTaskExecStatusType MO_ENFORCED          = new MoTTaskExecStatusType(ENFORCED, "ENFORCED");

  public static final MoTTaskExecStatusType MO_OK                = new MoTTaskExecStatusType(OK,"OK");
  public static final MoTTaskExecStatusType MO_NOTHING_TO_DO     = new MoTTaskExecStatusType(NOTHING_TO_DO, "NOTHING_TO_DO");

  static
  {
    // These five rows are registered but not kept in fields.
    new MoTTaskExecStatusType(WARNING, "WARNING");
    new MoTTaskExecStatusType(RUNNING, "RUNNING");
    new MoTTaskExecStatusType(ERROR, "ERROR");
    new MoTTaskExecStatusType(BLOCKED, "BLOCKED");
    new MoTTaskExecStatusType(DONE_WITH_WARNING, "OK (WARN)");
  }

  /**
   * Each method matches one status id. BLOCKED is routed to visitBlocking.
   */
  public interface TypeVisitor
  {
    void visitNotStarted();

    void visitRunning();
    
    void visitEnforced();

    void visitError();

    void visitWarning();

    void visitOk();

    void visitBlocking();

    void visitDoneWithWarning();
    
    void visitNothingToDo();
  }

  /**
   * The switch unboxes statusId, so a null id throws NullPointerException. An id outside 1..9
   * raises InvalidDataException with that id. For example, 7 calls visitBlocking.
   */
  public static void visitType(Integer statusId, TypeVisitor visitor)
  {
    switch (statusId)
    {
      case NOT_STARTED:
        visitor.visitNotStarted();
        break;
      case RUNNING:
        visitor.visitRunning();
        break;
      case ENFORCED:
        visitor.visitEnforced();
        break;
      case OK:
        visitor.visitOk();
        break;
      case WARNING:
        visitor.visitWarning();
        break;
      case ERROR:
        visitor.visitError();
        break;
      case BLOCKED:
        visitor.visitBlocking();
        break;
      case DONE_WITH_WARNING:
        visitor.visitDoneWithWarning();
        break;
      case NOTHING_TO_DO:
        visitor.visitNothingToDo();
        break;
      default:
        throw new InvalidDataException(Message.error("msg.visitor.unknownID").set("ID", statusId));
    }
  }

  /**
   * Builds a new list on each call holding the rows for ids 3, 6 and 9.
   */
  private static Collection<MoTTaskExecStatusType> getFinalStatus()
  {
    List<MoTTaskExecStatusType> list = new ArrayList<>();
    list.add(MO_ENFORCED);
    list.add(MO_OK);
    list.add(MO_NOTHING_TO_DO);
    return list;
  }
  
  // is one of the Final status
  public static boolean isInFinalState(Integer statusId)
  {
    // Compares each final row's ID with statusId using equals. Only 3, 6 and 9 return true. Status
    // 8 (DONE_WITH_WARNING) returns false here.
    for (MoTTaskExecStatusType finalStatusMo : getFinalStatus())
    {
      if (finalStatusMo.get(ID).equals(statusId))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * The status is checked before the retry level. ENFORCED is always final, while BLOCKED,
   * NOT_STARTED and RUNNING never are. For WARNING, ERROR, OK, DONE_WITH_WARNING and
   * NOTHING_TO_DO, the retry level decides. A null statusId throws at intValue, and a null
   * retryLevelId throws at the switch.
   */
  public static boolean isInFinalState(Integer statusId, Integer retryLevelId)
  {
    if (ENFORCED == statusId.intValue())
    {
      return true;
    }

    if (BLOCKED == statusId.intValue() || NOT_STARTED == statusId.intValue() || RUNNING == statusId.intValue())
    {
      return false;
    }

    // retry level ids
    switch (retryLevelId)
    {
      // With this level, none of the remaining statuses is final, not even OK.
      case TTaskRetryLevelType.ALWAYS:
        return false;

      case TTaskRetryLevelType.FOR_WARN_AND_ERROR:

        // Only OK (6) and NOTHING_TO_DO (9) are final. WARNING (4), ERROR (5) and
        // DONE_WITH_WARNING (8) return false.
        return statusId.equals(OK) || statusId.equals(NOTHING_TO_DO);

      case TTaskRetryLevelType.FOR_ERROR_ONLY:
        // Every remaining status except ERROR is final. For example, WARNING (4) returns true and
        // ERROR (5) returns false.
        return !statusId.equals(ERROR);

      case TTaskRetryLevelType.NEVER:
        return true;

      // An unrecognised retry level id is treated as not final.
      default:
        return false;
    }
  }
}
