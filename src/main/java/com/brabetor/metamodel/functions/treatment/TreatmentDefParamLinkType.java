/*
 * Declares the TreatmentDefParamLink system type, stored in TREATMENT_DEF_PARAM_LINK, which links
 * a treatment definition to a treatment parameter and holds that parameter's value. The value is
 * kept either as a string of up to 255 characters or as serialized text, along with a rank and an
 * option flag.
 */
package com.brabetor.metamodel.functions.treatment;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;

/**
 * Defines the type used to store treatment parameter values
 */
public class TreatmentDefParamLinkType {
  /**
   * Created first because every field initializer registers its field on this builder.
   */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
      "TreatmentDefParamLink")
          .setTableName("TREATMENT_DEF_PARAM_LINK").setAsSystem()
          .asDocumentable(DocCategory.PROCESSES);

  /**
   * The instance of {@link TreatmentDefParamLinkType}.
   */
  public static final ObjectType INSTANCE = builder.getObjectType();

  /**
   * The default signature.
   */
  public static final Integer DEFAULT_SIGNATURE = 0;

  /**
   * Mapping: TREATMENT_ID Lnk( TreatmentDefinition ).
   */
  public static final LinkField TREATMENT_DEF_ID = FieldFactory
      .init(builder, "treatmentDefId", "TREATMENT_ID")
      .asLink(TreatmentDefinitionType.INSTANCE);

  /**
   * Mapping: PARAM_ID Lnk( TreatmentParameter ).
   */
  public static final LinkField TREATMENT_PARAMETER_ID = FieldFactory.
      init(builder, "treatmentParameterId", "PARAM_ID")
      .asLink(TreatmentParameterType.INSTANCE);

  /**
   * Mapping: SIGNATURE Int( required,0 ).
   */
  public static final IntegerField SIGNATURE = FieldFactory
      .init(builder, "signature", "SIGNATURE")
      .setDefaultValue(DEFAULT_SIGNATURE).setNullAllowed(false)
      .asInteger();

  /**
   * Mapping: PARAM_RANK Int.
   */
  public static final IntegerField PARAM_RANK = FieldFactory
      .init(builder, "paramRank", "PARAM_RANK").asInteger();

  /**
   * Mapping: PARAM_IS_OPTION TBool.
   */
  public static final BooleanField OPTION = FieldFactory
      .init(builder, "option", "PARAM_IS_OPTION").asBoolean();

  /**
   * Mapping: PARAM_VALUE Str( 255 ).
   */
  public static final StringField VALUE = FieldFactory
          .init(builder, "value", "PARAM_VALUE")
          .asString(255);

  /**
   * Mapping: SERIALIZED_VALUE text.
   */
  public static final StringField SERIALIZED_VALUE = FieldFactory
          .init(builder, "serializedValue", "SERIALIZED_VALUE").asText();

  static {
    // The primary key has three parts: definition, parameter and signature. One parameter of one
    // definition can therefore hold several values, each under its own signature. SIGNATURE is
    // required and defaults to DEFAULT_SIGNATURE (0), so a row that sets no signature falls under
    // signature 0, and a second such row for the same pair would repeat that key.
    builder.addKey(TREATMENT_DEF_ID);
    builder.addKey(TREATMENT_PARAMETER_ID);
    builder.addKey(SIGNATURE);
    // Builds an index on the key fields just added, so all three addKey calls must come before it.
    builder.createIndexFromPk();
  }
}
