/*
 * Declares the task category typology, which is kept in memory only. It has an integer key and a
 * single code field that serves as both display name and code. The first static block sets the key
 * and stringifiers, including a MoTInternalTypologyStringifier. A second static block, which runs
 * afterwards, creates one MoTInternalTypology row per category constant from -1 to 5, all on the
 * shared builder.
 */
package com.brabetor.metamodel.workflow;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypologyStringifier;

public class TTaskCategoryType
{
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TTaskCategory") //
                                                                                         .setNotInDatabase() //
                                                                                         .setAsTypology() //
                                                                                         .setAsSystem();

  public static final ObjectType INSTANCE = builder.getObjectType();

  /**
   * The non-null key holds the category constants below.
   */
  public static final IntegerField ID       = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

  /**
   * The same field is registered below as both naming field and code field.
   */
  public static final StringField EXT_CODE  = FieldFactory.init(builder, "extCode", "EXT_CODE")
                                                                                  .asString(255);

  static
  {
    builder.addKey(ID);
    TypeStringifiers.setNamingField(builder, EXT_CODE);
    TypeStringifiers.setCodeField(builder, EXT_CODE);
    TypeStringifiers.registerStringifier(INSTANCE, new MoTInternalTypologyStringifier());
  }

  // Valeurs pour le champ ID en base

  public static final int UNDEFINED           = -1;
  /**
   * CHECKS (3) is created with the code "controls", not "checks".
   */
  public static final int CALCULATION         = 0;
  public static final int DATA_PREPARATION    = 1;
  public static final int DATA_MANAGEMENT     = 2;
  public static final int CHECKS              = 3;
  public static final int REPORTING           = 4;
  public static final int FACTSET_INTEGRATION = 5;

  static
  {
    // Each row registers through the builder passed in. The objects are not kept in fields here.
    new MoTInternalTypology(builder, UNDEFINED, "-");
    new MoTInternalTypology(builder, CALCULATION, "calculation");
    new MoTInternalTypology(builder, DATA_PREPARATION, "dataPreparation");
    new MoTInternalTypology(builder, DATA_MANAGEMENT, "dataManagement");
    new MoTInternalTypology(builder, CHECKS, "controls");
    new MoTInternalTypology(builder, REPORTING, "reporting");
    new MoTInternalTypology(builder, FACTSET_INTEGRATION, "factsetIntegration");
  }
}
