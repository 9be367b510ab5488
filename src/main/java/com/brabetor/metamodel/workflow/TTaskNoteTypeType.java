/*
 * Declares the task note type typology in T_TASK_NOTE_TYPE through a TypologyTypeBuilder with a
 * unique code. The builder supplies the ID, EXT_CODE and EXT_NAME fields and creates the language
 * instance used by TTaskNoteTypeLgType. The static block seeds a single row with id -1 and "-" for
 * its other three values.
 */
package com.brabetor.metamodel.workflow;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.LgObjectType;
import com.brabetor.metamodel.typology.TypologyTypeBuilder;

public class TTaskNoteTypeType
{

  private static final TypologyTypeBuilder builder                            = TypologyTypeBuilder.codeAsUnique("TTaskNoteType", "T_TASK_NOTE_TYPE", "ID");
  public static final ObjectType           INSTANCE                           = builder.getObjectType();

  public static final IntegerField         ID                                 = builder.getIdField();
  public static final StringField          EXT_CODE                           = builder.getExtCodeField();
  public static final StringField          EXT_NAME                           = builder.getExtNameField();
  /**
   * Created with 255 as its argument. TTaskNoteTypeLgType reads its object type.
   */
  public static final LgObjectType         LG_INSTANCE                        = builder.createLgInstance(255);

  static
  {
    // Initial data
    builder.addInitialMo(-1, "-", "-", "-");

  }

}
