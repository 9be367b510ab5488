/*
 * Maps the BMK_DEF_DESCRIPTION_LG table as a metamodel ObjectType holding one plain-text and one
 * HTML description per benchmark, begin date and language code. The static field initializers
 * register each column on the shared builder. The static block then runs, declares the three-part
 * key, builds an index from it and attaches creation-user, modification-user and audit data to
 * INSTANCE. The nested DescriptionLg implementation hands these field constants to code that works
 * on any language description type, and the private audit class turns a row key into readable
 * audit text.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.tech.TechUserType;

public class BenchmarkDefinitionDescriptionLgType {

  /**
   * Shared by every field initializer below; each FieldFactory.init call registers its column on
   * this builder before the static block adds keys.
   */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
      "BenchmarkDefinitionDescriptionLg").setTableName("BMK_DEF_DESCRIPTION_LG");
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final LinkField BENCHMARK_ID = FieldFactory
      .init(builder, "benchmarkId", "BENCH_ID")
      .asLink(BenchmarkType.INSTANCE);
  public static final DateField BEGIN_DATE = FieldFactory
      .init(builder, "beginDate", "BDEF_BEGIN_DATE")
      .setNullAllowed(false)
      .asDate();
  public static final StringField LANGUAGE_ISO_CODE = FieldFactory
      .init(builder, "isoCode", "LANGUAGE_ISO_CODE")
      .setNullAllowed(false)
      .asString(3);
  public static final StringField PLAIN_TEXT_DESCRIPTION = FieldFactory
      .init(builder, "plainTextDescription", "PLAIN_TEXT_DESCRIPTION")
      .setNullAllowed(false)
      .asText();
  /**
   * Excluded from auditing, unlike PLAIN_TEXT_DESCRIPTION, which is the text the audit key
   * stringifier reads back.
   */
  public static final StringField HTML_DESCRIPTION = FieldFactory
      .init(builder, "htmlDescription", "HTML_DESCRIPTION")
      .setAuditable(false)
      .asText();
  public static final DateField CREATION_DATE = FieldFactory
      .init(builder, "creationDate", "REC_CREATION_DATE")
      .setAuditable(false)
      .asCreationDate();
  public static final DateField MODIF_DATE = FieldFactory
      .init(builder, "modifDate", "REC_MODIF_DATE")
      .setAuditable(false)
      .asModificationDate();
  /**
   * Defaults to -1 when no user is set and, like the other record-keeping columns, is kept out of
   * the audit trail.
   */
  public static final LinkField TECH_USER = FieldFactory
      .init(builder, "techUser", "TECH_GUID")
      .setAuditable(false)
      .setDefaultValue(-1)
      .asLink(TechUserType.INSTANCE);
  public static final LinkField TECH_USER_MODIF = FieldFactory
      .init(builder, "techUserModif", "TECH_USER_MODIF")
      .setAuditable(false)
      .setDefaultValue(-1)
      .asLink(TechUserType.INSTANCE);

  static {
    // Benchmark, begin date and language together form the key, so a benchmark holds one
    // description per language for each begin date; the index must be created after all three
    // addKey calls because it is built from the key as it then stands.
    builder.addKey(BENCHMARK_ID);
    builder.addKey(BEGIN_DATE);
    builder.addKey(LANGUAGE_ISO_CODE);
    builder.createIndexFromPk();

    // Registered as additional data on INSTANCE so code that reads it can find the creating and
    // modifying user fields and the AuditInfo for this type without referring to this class.
    INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, TECH_USER);
    INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, TECH_USER_MODIF);
    INSTANCE.registerAdditionalData(AuditInfo.ID, new BenchmarkDefinitionDescriptionLgAuditInfo());
  }

  /**
   * Stateless adapter: each getter returns one of the static field constants, so callers holding
   * only a DescriptionLg can reach the language code and both description columns of this type.
   */
  public static class BenchmarkDefinitionDescriptionLg implements DescriptionLg {
    @Override
    public ObjectType getObjectType() {
      return INSTANCE;
    }

    @Override
    public StringField getIsoCodeField() {
      return LANGUAGE_ISO_CODE;
    }

    @Override
    public StringField getPlainTextDescriptionField() {
      return PLAIN_TEXT_DESCRIPTION;
    }

    @Override
    public StringField getHtmlDescriptionField() {
      return HTML_DESCRIPTION;
    }
  }

  /**
   * Audit information for {@link BenchmarkDefinitionDescriptionLgType}. It audits the
   * PLAIN_TEXT_DESCRIPTION column against the linked benchmark.
   */
  private static class BenchmarkDefinitionDescriptionLgAuditInfo extends AuditLinkedType.LinkedAuditInfo {

    protected BenchmarkDefinitionDescriptionLgAuditInfo() {
      // Audit entries are linked through BENCHMARK_ID; the two anonymous stringifiers supply the
      // key text and the column label, and the last argument is passed as null.
      super(BenchmarkDefinitionDescriptionLgType.BENCHMARK_ID,
          new AuditLinkedType.AuditKeyStringifier() {
            @Override
            public String stringifyKey(Db db, Key descriptionLgKey) {
              // Reloads the description row by its full key, selecting only
              // PLAIN_TEXT_DESCRIPTION.
              MoList benchmarkMoList = db
                  .getQueryBuilder(BenchmarkDefinitionDescriptionLgType.INSTANCE,
                      Constraints.getConstraintFromKey(descriptionLgKey))
                  .select(BenchmarkDefinitionDescriptionLgType.PLAIN_TEXT_DESCRIPTION)
                  .getQuery()
                  .executeAsMoList();
              // The full key matches at most one row, so the first result is that row; if no row
              // matches, the key is shown as an empty string.
              ManagedObject benchmarkMo = benchmarkMoList.getFirstOrNull();
              return benchmarkMo == null ?
                  "" :
                  benchmarkMo.get(BenchmarkDefinitionDescriptionLgType.PLAIN_TEXT_DESCRIPTION);
            }
          },
          new AuditLinkedType.AuditColumnNameStringifier() {
            @Override
            public String stringifyName(Db db, Key key, String dataColumnName) {
              // Labels the audited column with the resource string for Description and the row's
              // language code, e.g. a key with isoCode fr gives that string followed by " (fr)";
              // dataColumnName is not used.
              return ATRResource.getString("Description")
                  + " (" + key.getValue(BenchmarkDefinitionDescriptionLgType.LANGUAGE_ISO_CODE)
                  + ")";
            }
          }, null);
    }

    @Override
    public Object getValue(Key entityDescriptionLgKey, Field field) {
      // Answers only the two audit-link fields: ENTITY_ID comes from the BENCHMARK_ID part of the
      // row key, ENTITY_TYPE_ID is the fixed value 75, and every other field yields null.
      if (AuditLinkedType.ENTITY_ID.equals(field)) {
        return entityDescriptionLgKey.getValue(BenchmarkDefinitionDescriptionLgType.BENCHMARK_ID);
      } else if (field.equals(AuditLinkedType.ENTITY_TYPE_ID)) {
        return 75;
      } else {
        return null;
      }
    }

  }
}
