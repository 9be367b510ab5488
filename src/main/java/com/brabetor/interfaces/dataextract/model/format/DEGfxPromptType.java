/*
 * Defines a prompt object type that is not stored in the database, whose fields are all built
 * through one shared builder. The static block then uses those fields to set the key, the naming
 * field and a stringifier for the default value. The static helpers read prompt objects from a
 * MoSet. findDefaultValues collects the default selections of multi-valued list-of-values prompts,
 * keyed by list id. isUserDefinedPrompt and its filter wrapper reject the two reserved prompt
 * names. Java runs static initializers in textual order, so every field exists before the static
 * block reads it.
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
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.TPromptTypeType;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Represents prompts types of a liste/bloc
 */
public class DEGfxPromptType {
  /**
   * One builder is shared by every field initializer and by the static block below, and
   * setNotInDatabase marks the type as not stored.
   */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DEGfxPrompt").setNotInDatabase();

  public static final ObjectType INSTANCE = builder.getObjectType();

  public static final IntegerField ID = FieldFactory.init(builder, "id")
                                                    .setNullAllowed(false)
                                                    .asInteger();

  /**
   * A required link from each prompt to the DEGfxFormatType object it belongs to.
   */
  public static final LinkField FORMAT_ID = FieldFactory.init(builder, "formatId")
                                                        .setNullAllowed(false)
                                                        .asLink(DEGfxFormatType.INSTANCE);

  public static final StringField NAME = FieldFactory
          .init(builder, "name")
          .setAsUnique()
          .asString(80);

  /**
   * Store the default value; for a multi-valued list of values prompt it holds the selected values
   */
  public static final BlobField<Object> DEFAULT_VALUE = FieldFactory
          .init(builder, "defaultValue")
          .asBlob(Object.class);

  /**
   * The stringifier registered in the static block reads the prompt's DataType from this field
   * when it renders DEFAULT_VALUE.
   */
  public static final BlobField<DataType> TYPE_ID = FieldFactory
          .init(builder, "typeId")
          .setNullAllowed(false)
          .asBlob(DataType.class);

  public static final LinkField PROMPT_TYPE_ID = FieldFactory
          .init(builder, "promptTypeId")
          .setNullAllowed(true)
          .asLink(TPromptTypeType.INSTANCE);

  public static final LinkField LIST_OF_VALUE_ID = FieldFactory
          .init(builder, "listOfValueId")
          .setNullAllowed(true)
          .asLink(RepListOfValueType.INSTANCE);

  public static final StringField LIST_OF_VALUE_CODE = FieldFactory
          .init(builder, "listOfValueCode")
          .setNullAllowed(true)
          .asString(40);

  public static final IntegerField ORDER = FieldFactory
          .init(builder, "order")
          .setNullAllowed(false)
          .asInteger();

  /**
   * findDefaultValues reads only prompts where this flag is true and LIST_OF_VALUE_ID is set.
   */
  public static final BooleanField IS_MULTI_VALUES = FieldFactory
          .init(builder, "isMultiValues")
          .asBoolean();

  public static final IntegerField ORDER_OF_LINKED_TEMPLATE = FieldFactory
          .init(builder, "orderOfLinkedTemplate")
          .asInteger();

  //prompts with these names are not user defined
  public static final String INSTRUMENT_DATA_SOURCE_PROMPT = "Instrument Data Source";

  public static final String INSTRUMENT_VALIDITY_DATE_PROMPT = "Instrument Validity Date";

  static {
    // This block comes after all field declarations, so the fields it uses are already initialized
    // when it runs.
    builder.addKey(ID);
    TypeStringifiers.setNamingField(builder, NAME);
    // One PromptValueMoStringifier receives the type, value and multi-value fields, so it renders
    // the default according to the prompt's data type and its multi-value flag.
    FieldStringifiers.registerStringifier(DEFAULT_VALUE, new PromptValueMoStringifier(TYPE_ID, DEFAULT_VALUE, IS_MULTI_VALUES));
  }

  /**
   * Get the default values of the multi-valued prompts linked to a list of values
   * @param moSet set of mo
   * @return default values by listOfValueId
   */
  public static Map<Integer, Set<String>> findDefaultValues(final MoSet moSet) {
    // Both conditions must hold: the multi-value flag must equal true, and the list-of-values link
    // must not be null.
    final MoList promptMos = moSet.getAll(INSTANCE,
            new AndFilter(new MoFieldFilter(IS_MULTI_VALUES, true),
                    new IsNotNullFilter(LIST_OF_VALUE_ID)));
    final Map<Integer, Set<String>> selectedLovByLovId = new HashMap<>();
    for (ManagedObject promptMo : promptMos) {
      final Object defaultValues = promptMo.get(DEFAULT_VALUE);
      // A prompt with no default adds no entry, so its list id is absent from the result rather
      // than mapped to an empty set.
      if (defaultValues == null) {
        continue;
      }
      Set<String> values = new HashSet<>();
      // Precondition: a multi-valued default is stored as a String[]. Any other runtime type
      // throws ClassCastException here. Duplicate strings in the array collapse into one set
      // element.
      Collections.addAll(values, (String[]) defaultValues);
      // If two prompts link to the same list of values, the one iterated later replaces the
      // earlier entry. For example, prompts A and B both on list 7 leave only B's values under key
      // 7.
      selectedLovByLovId.put(promptMo.get(LIST_OF_VALUE_ID), values);
    }
    return selectedLovByLovId;
  }

  /**
   * A null prompt counts as not user defined. A prompt with a null name counts as user defined,
   * because equals on a non-null constant returns false for null.
   */
  public static boolean isUserDefinedPrompt(ManagedObject promptMo) {
    if (promptMo == null) {
      return false;
    }
    return !INSTRUMENT_DATA_SOURCE_PROMPT.equals(promptMo.get(DEGfxPromptType.NAME))
           && !INSTRUMENT_VALIDITY_DATE_PROMPT.equals(promptMo.get(DEGfxPromptType.NAME));
  }

  /**
   * The method reference fits MoFilter because MoFilter is used elsewhere as a lambda over one
   * ManagedObject, so the filter accepts exactly the objects isUserDefinedPrompt accepts.
   */
  public static MoFilter getUserDefinedPromptMoFilter() {
    return DEGfxPromptType::isUserDefinedPrompt;
  }

}
