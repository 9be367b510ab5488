/*
 * Defines an object type, not stored in the database, that describes a sub-query attached to a
 * field of a main query. It records the main-query field and its data type, the linked field of
 * the sub-query, the sub-query format code and a comparison operator. The static block keys the
 * type on ID and names it by NAME. It also registers display stringifiers for the linked field and
 * the format code, and attaches an OperatorTypeKeyProvider so the operator choices depend on
 * MAIN_QUERY_FIELD_DATA_TYPE. Two static helpers build the "S<order>_" alias prefix and apply it
 * when it is missing.
 */
package com.brabetor.interfaces.dataextract.model.format;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.fields.StringLinkField;
import com.brabetor.core.mo.ManageObjectKeyProvider;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.dataextract.model.filters.Operator;
import com.brabetor.metamodel.dataextract.DETemplateType;

/**
 * Store a sub-query linked to a field of a main query.
 */
public class DEGfxSubQueryType {
  public static final String XML_TAG = "subQuery";

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DEGfxSubQuery").setNotInDatabase();

  public static final ObjectType INSTANCE = builder.getObjectType();

  public static final IntegerField ID = FieldFactory.init(builder, "id")
                                                    .setNullAllowed(false)
                                                    .asInteger();

  public static final StringField MAIN_QUERY_FIELD_UNIQUE_NAME = FieldFactory
          .init(builder, "mainQueryFieldUniqueName")
          .setNullAllowed(false)
          .asString(512);

  /**
   * A soft string link to the unique name of a selected field, built without a unicity check.
   * Several selected fields may therefore share the name, which is why the stringifier also
   * matches on format id.
   */
  public static final StringLinkField LINKED_QUERY_FIELD_UNIQUE_NAME = FieldFactory
          .init(builder, "linkedQueryFieldUniqueName")
          .setNullAllowed(false)
          .setDefaultValue(null)
          .asSoftStringLinkWithoutUnicityCheck(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME);

  /**
   * OperatorTypeKeyProvider reads this data type to decide which operators may be chosen.
   */
  public static final BlobField<DataType> MAIN_QUERY_FIELD_DATA_TYPE = FieldFactory
          .init(builder, "mainQueryFieldType")
          .setNullAllowed(false)
          .asBlob(DataType.class);

  public static final StringField SUB_QUERY_FORMAT_CODE = FieldFactory
          .init(builder, "subQueryFormatCode")
          .setNullAllowed(false)
          .asString(40);

  /**
   * A soft link to an operator type. The provider registered at the end of the static block
   * restricts which operators are offered.
   */
  public static final LinkField OPERATOR = FieldFactory.init(builder, "operator")
                                                       .setNullAllowed(false)
                                                       .asSoftLink(Operator.TOperatorType.INSTANCE);

  public static final IntegerField ORDER = FieldFactory.init(builder, "order", "ORDER")
                                                       .setNullAllowed(false)
                                                       .asInteger();

  public static final StringField NAME = FieldFactory.init(builder, "name", "NAME")
                                                     .setAsUnique()
                                                     .asString(80);
  /**
   * formatId si sous-requete de requete principale<br>
   * formatId si sous-requete de sous-requete
   */
  public static final LinkField FORMAT_ID = FieldFactory.init(builder, "formatId")
                                                        .setNullAllowed(true)
                                                        .asSoftLink(DEGfxFormatType.INSTANCE);

  /**
   * sous-requete id - uniquement en vue requetage
   */
  public static final LinkField SUB_FORMAT_ID = FieldFactory.init(builder, "subFormatId")
                                                            .setNullAllowed(true)
                                                            .setAuditable(false)
                                                            .asSoftLink(DETemplateType.INSTANCE);

  /**
   * main field id - uniquement en vue requetage
   */
  public static final LinkField MAIN_FIELD_ID = FieldFactory.init(builder, "mainField")
                                                            .setNullAllowed(true)
                                                            .setAuditable(false)
                                                            .asSoftLink(DEGfxFormatSelectedFieldType.INSTANCE);

  static {
    builder.addKey(ID);
    TypeStringifiers.setNamingField(builder, NAME);
    // The anonymous stringifier creates one ColumnNameStringifier(false) and reuses it on every
    // call.
    FieldStringifiers.registerStringifier(LINKED_QUERY_FIELD_UNIQUE_NAME, new MoStringifier() {
      final ColumnNameStringifier stringifier =new ColumnNameStringifier(false);

      @Override
      public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
        ManagedObject selectedFieldMo = mo;
        // If mo is already a selected field, it is rendered directly. Otherwise the two fields are
        // looked up by name on mo's own object type, so any type that carries same-named fields
        // can be rendered too.
        if (!mo.getObjectType().equals(DEGfxFormatSelectedFieldType.INSTANCE)) {
          final StringLinkField searchTargetField = (StringLinkField) mo.getObjectType().getField(DEGfxSubQueryType.LINKED_QUERY_FIELD_UNIQUE_NAME.getName());
          final LinkField formatIdField = (LinkField) mo.getObjectType().getField(DEGfxSubQueryType.SUB_FORMAT_ID.getName());
          // A selected field matches when both its unique name and its format id equal mo's
          // values; the first match is taken, or null if none matches.
          selectedFieldMo = moSet.getAll(DEGfxFormatSelectedFieldType.INSTANCE,
                  aMo -> aMo.get(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME).equals(mo.get(searchTargetField))
                         && aMo.get(DEGfxFormatSelectedFieldType.FORMAT_ID).equals(mo.get(formatIdField))).getFirstOrNull();
        }
        // An unresolved link renders as an empty string instead of failing.
        if (selectedFieldMo == null) {
          return "";
        }
        final ManagedObject sectionMo = DEGfxFormatSelectedFieldType.getSectionMo(selectedFieldMo, moSet);
        final String fieldName = stringifier.toString(selectedFieldMo, moSet);
        // The text has the form order, section, field. For example, order 3, section "Header" and
        // field "Amount" give "3 - Header - Amount".
        return selectedFieldMo.get(DEGfxFormatSelectedFieldType.ORDER) + " - "
               + DEGfxFormatSelectedFieldType.getSectionName(sectionMo, moSet)
               + " - " + fieldName;
      }
    });
    // The stringifier shows the name of the DETemplateType whose code equals the stored format
    // code, or an empty string when no template has that code.
    FieldStringifiers.registerStringifier(SUB_QUERY_FORMAT_CODE, (mo, moSet) -> {
      final ManagedObject byCode = moSet.findByCode(DETemplateType.INSTANCE, mo.get(SUB_QUERY_FORMAT_CODE));
      if (byCode != null) {
        return byCode.get(DETemplateType.NAME);
      }
      return "";
    });
    // Attaches the provider under the ManageObjectKeyProvider.ID key as extra data on this type,
    // passing the field whose DataType selects the operators.
    INSTANCE.registerAdditionalData(ManageObjectKeyProvider.ID, new OperatorTypeKeyProvider(MAIN_QUERY_FIELD_DATA_TYPE));
  }

  /**
   * Procure the subQuery prefix used when a field is added in a subquery
   * Exemple:
   *          S1_DEC_Name
   *          S1_ is the subQuery prefix
   * @param subQueryOrder - sub-query order
   * @return the prefix, empty when the order is null
   * @see #addSubQueryPrefixIfNeeded(Integer, String)
   */
  public static String getSubQueryPrefix(final Integer subQueryOrder) {
    // A null order gives an empty prefix. addSubQueryPrefixIfNeeded then returns the alias
    // unchanged, because every string starts with the empty string.
    if (subQueryOrder == null) {
      return "";
    }
    return "S" + subQueryOrder + "_";
  }

  /**
   * Example: order 1 and alias "DEC_Name" give "S1_DEC_Name", and applying it again leaves
   * "S1_DEC_Name" as it is. An alias starting "S12_" does not match prefix "S1_", so it still gets
   * the prefix. A null alias throws NullPointerException.
   */
  public static String addSubQueryPrefixIfNeeded(final Integer subQueryOrder, final String alias) {
    final String subQueryPrefix = getSubQueryPrefix(subQueryOrder);
    if (alias.startsWith(subQueryPrefix)) {
      return alias;
    }
    return subQueryPrefix + alias;
  }

}
