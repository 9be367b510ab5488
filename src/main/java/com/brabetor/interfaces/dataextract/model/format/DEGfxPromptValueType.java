/*
 * Defines an object type that is not stored in the database and holds one prompt's value for a
 * template. It is keyed by a link to its DEGfxPromptType object. The static block sets up the same
 * way as for prompts: the key is ID, the naming field is NAME, and the stringifier for VALUE uses
 * TYPE_ID and IS_MULTI_VALUES. getPromptValues turns every such object in a MoSet into a map from
 * prompt name to value.
 */
package com.brabetor.interfaces.dataextract.model.format;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.TPromptTypeType;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Store the prompts value for a template
 */
public class DEGfxPromptValueType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DEGfxPromptValue").setNotInDatabase();

  public static final ObjectType INSTANCE = builder.getObjectType();

  /**
   * The key field is a link to the prompt, so each value object is identified by the prompt it
   * answers.
   */
  public static final LinkField ID = FieldFactory.init(builder, "id", "ID")
                                                 .setNullAllowed(false)
                                                 .asLink(DEGfxPromptType.INSTANCE);

  public static final StringField NAME = FieldFactory
          .init(builder, "name", "NAME")
          .setNullAllowed(false)
          .asString(80);

  public static final LinkField PROMPT_TYPE_ID = FieldFactory
          .init(builder, "promptTypeId", "PROMPT_TYPE_ID")
          .setNullAllowed(false)
          .asLink(TPromptTypeType.INSTANCE);

  public static final BlobField<DataType> TYPE_ID = FieldFactory
          .init(builder, "typeId", "TYPE_ID")
          .setNullAllowed(false)
          .asBlob(DataType.class);

  public static final LinkField LIST_OF_VALUE_ID = FieldFactory
          .init(builder, "listOfValueId", "LIST_OF_VALUE_ID")
          .setNullAllowed(true)
          .asLink(RepListOfValueType.INSTANCE);

  public static final StringField LIST_OF_VALUE_CODE = FieldFactory
          .init(builder, "listOfValueCode", "LIST_OF_VALUE_CODE")
          .setNullAllowed(true)
          .asString(40);

  /**
   * VALUE may be null. getPromptValues casts it to Serializable when it builds the map.
   */
  public static final BlobField<Object> VALUE = FieldFactory
          .init(builder, "value", "VALUE")
          .asBlob(Object.class);

  public static final IntegerField ORDER = FieldFactory
          .init(builder, "order", "ORDER")
          .setNullAllowed(false)
          .asInteger();

  public static final BooleanField IS_MULTI_VALUES = FieldFactory
          .init(builder, "isMultiValues", "IS_MULTI_VALUES")
          .asBoolean();

  static {
    builder.addKey(ID);

    TypeStringifiers.setNamingField(builder, NAME);
    // This is the same stringifier class used for DEGfxPromptType.DEFAULT_VALUE, so values and
    // defaults render the same way.
    FieldStringifiers.registerStringifier(VALUE, new PromptValueMoStringifier(TYPE_ID, VALUE, IS_MULTI_VALUES));
  }

  public static Map<String, Serializable> getPromptValues(MoSet moSet) {
    // A null set yields Collections.emptyMap(), which is immutable, so callers must not add to the
    // returned map in that case.
    if (moSet == null) {
      return Collections.emptyMap();
    }
    // A HashMap keeps no order, so sorting by ORDER only decides which object wins when two share
    // a NAME.
    final MoList promptValuesMo = moSet.getAll(DEGfxPromptValueType.INSTANCE).sort(MoSorter.initWithField(DEGfxPromptValueType.ORDER));
    final Map<String, Serializable> promptsValuesByName = new HashMap<>();
    for (ManagedObject promptValueMo : promptValuesMo) {
      // When two objects share a name, the one later in the sorted list overwrites the earlier
      // one. For example, "X" at orders 1 and 2 keeps the order-2 value. Null values are stored as
      // null entries, and a non-serializable value throws ClassCastException.
      promptsValuesByName.put(promptValueMo.get(DEGfxPromptValueType.NAME), (Serializable) promptValueMo.get(DEGfxPromptValueType.VALUE));
    }
    return promptsValuesByName;
  }
}
