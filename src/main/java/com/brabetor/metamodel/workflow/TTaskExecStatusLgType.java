/*
 * Stores translated display names of task execution statuses in T_TASK_EXEC_STATUS_LG, with one
 * row per status and language. The key is the pair (ID, LANGUAGE_ISO_CODE), where ID links to
 * TTaskExecStatusType. A static block seeds a French and an English name for each of the nine
 * status ids, giving 18 rows. TTaskExecStatusType attaches this type as its translation table in
 * its post-init callback and uses NAME as the translated value.
 */
package com.brabetor.metamodel.workflow;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class TTaskExecStatusLgType
{
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TTaskExecStatusLg") //
      .setTableName("T_TASK_EXEC_STATUS_LG");

  public static final ObjectType INSTANCE       = builder.getObjectType();

  /***************************************************************************************************************
   *                                             PRIMARY KEY FIELDS
   ***************************************************************************************************************/
  public static final LinkField   ID            = FieldFactory.init(builder, "id", "ID") //
                                                    .asLink(TTaskExecStatusType.INSTANCE);
  /**
   * The second key part is non-null, with at most 3 characters. The seeded rows use "fr" and "en".
   */
  public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE") //
                                                    .setNullAllowed(false).asString(3);

  /***************************************************************************************************************
   *                                             OTHER FIELDS
   ***************************************************************************************************************/
  public static final StringField NAME  = FieldFactory.init(builder, "name", "NAME").asString(255);

  static
  {
    // The key order is ID then language, and the index is built from that composite key.
    builder.addKey(ID);
    builder.addKey(LANGUAGE_ISO_CODE);
    builder.createIndexFromPk();
  }

  /**
   * The arguments are in the order id, name, language. Swapping name and lang would store a name
   * in the 3-character language column. Each object adds itself to the builder.
   */
  public static class MoTTaskExecStatusLgType extends WritableManagedObject
  {
    public MoTTaskExecStatusLgType(Integer id, String name, String lang)
    {
      super(INSTANCE);
      this.set(ID, id);
      this.set(NAME, name);
      this.set(LANGUAGE_ISO_CODE, lang);
      builder.add(this);
    }
  }

  static
  {
    // Two rows per status, French first. WARNING, OK and DONE_WITH_WARNING carry the same text in
    // both languages. A new status constant needs its own pair here.
    new MoTTaskExecStatusLgType(TTaskExecStatusType.NOT_STARTED, "Non démarrée", "fr");
    new MoTTaskExecStatusLgType(TTaskExecStatusType.NOT_STARTED, "Not started", "en");

    new MoTTaskExecStatusLgType(TTaskExecStatusType.ENFORCED, "Tâche forcée", "fr");
    new MoTTaskExecStatusLgType(TTaskExecStatusType.ENFORCED, "Enforced Task", "en");

    new MoTTaskExecStatusLgType(TTaskExecStatusType.RUNNING, "En cours", "fr");
    new MoTTaskExecStatusLgType(TTaskExecStatusType.RUNNING, "Running", "en");

    new MoTTaskExecStatusLgType(TTaskExecStatusType.WARNING, "Warning", "fr");
    new MoTTaskExecStatusLgType(TTaskExecStatusType.WARNING, "Warning", "en");

    new MoTTaskExecStatusLgType(TTaskExecStatusType.ERROR, "En erreur", "fr");
    new MoTTaskExecStatusLgType(TTaskExecStatusType.ERROR, "Error", "en");

    new MoTTaskExecStatusLgType(TTaskExecStatusType.OK, "Ok", "fr");
    new MoTTaskExecStatusLgType(TTaskExecStatusType.OK, "Ok", "en");

    new MoTTaskExecStatusLgType(TTaskExecStatusType.BLOCKED, "Bloqué", "fr");
    new MoTTaskExecStatusLgType(TTaskExecStatusType.BLOCKED, "Blocked", "en");

    new MoTTaskExecStatusLgType(TTaskExecStatusType.DONE_WITH_WARNING, "Ok (warn)", "fr");
    new MoTTaskExecStatusLgType(TTaskExecStatusType.DONE_WITH_WARNING, "Ok (warn)", "en");

    new MoTTaskExecStatusLgType(TTaskExecStatusType.NOTHING_TO_DO, "Rien à faire", "fr");
    new MoTTaskExecStatusLgType(TTaskExecStatusType.NOTHING_TO_DO, "Nothing to do", "en");

  }
}
