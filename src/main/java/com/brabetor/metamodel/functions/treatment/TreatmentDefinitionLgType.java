/*
 * Declares the TreatmentDefinitionLg system type, stored in TREATMENT_DEF_LG, which holds a name
 * and a description of up to 255 characters each per treatment definition and language code. The
 * code is required and at most 3 characters long.
 */
package com.brabetor.metamodel.functions.treatment;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.WritableManagedObject;

/**
 * The type to store treatment name and description in different languages.
 */
public class TreatmentDefinitionLgType {
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
      "TreatmentDefinitionLg").setTableName("TREATMENT_DEF_LG")
          .setAsSystem().asDocumentable(DocCategory.PROCESSES);

  /**
   * The instance of {@link TreatmentDefinitionLgType}.
   */
  public static final ObjectType INSTANCE = builder.getObjectType();

  /**
   * Mapping: TREATMENT_ID Lnk( TreatmentDefinition ).
   */
  public static final LinkField ID = FieldFactory
      .init(builder, "id", "TREATMENT_ID")
      .asLink(TreatmentDefinitionType.INSTANCE);

  /**
   * Mapping: LANGUAGE_ISO_CODE Str( 3 ) required.
   */
  public static final StringField LANGUAGE_ISO_CODE = FieldFactory
      .init(builder, "isoCode", "LANGUAGE_ISO_CODE")
      .setNullAllowed(false).asString(3);

  /**
   * Mapping: DESCRIPTION Str( 255 ).
   */
  public static final StringField DESCRIPTION = FieldFactory
          .init(builder, "description", "DESCRIPTION")
          .asString(255);

  /**
   * Mapping: NAME Str( 255 ).
   */
  public static final StringField NAME = FieldFactory
          .init(builder, "name", "NAME")
          .asString(255);

  static {
    // The key is treatment plus language, so each treatment has at most one name and description
    // per language code.
    builder.addKey(ID);
    builder.addKey(LANGUAGE_ISO_CODE);
    builder.createIndexFromPk();

    // Runs last in this class's static initialization, after the keys and the index are in place,
    // so the default objects it creates meet a fully configured type.
    TreatmentDefinitionInstances.initialiseDefaultMos();
  }

  /**
   * Package-private, so only code in this package can register initial rows on this type's
   * builder.
   */
  static void addInitialMo(WritableManagedObject initialMo) {
    builder.add(initialMo);
  }

}
