/*
 * Declares the metadata of the SourceFormat object type, a settings record whose fields describe
 * how source data is laid out and reached. One static builder collects every field definition, and
 * other code reads and writes values through the public field constants, as the lambdas below do
 * with mo.get(SOURCE_TYPE). Fields are grouped into file parsing, directory, SQL, XML, CSV and
 * RIMES settings, plus flags shared by all. Java runs static initializers in textual order, so the
 * builder exists first, each field is then added to it, and the static block registers the key and
 * display stringifiers last, once all fields exist.
 */
package com.brabetor.di.metamodel.format;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.BooleanMoStringifier;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.di.DIExecutionMode;
import com.brabetor.metamodel.resources.ModelDescResource;

public class SourceFormatType {

    /**
     * Must stay the first static field: every field initializer below passes builder to
     * FieldFactory.init, and a builder declared later would still be null when they run, failing
     * class initialization.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("SourceFormat").setNotInDatabase();
    /**
     * Taken from the builder before any field is added; the static block refers to it when it
     * registers the type stringifier.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Each field follows the same chain: FieldFactory.init with the builder, a camel-case name and
     * an upper-case name, then the nullability rule, then an asX call that fixes the value type
     * and returns the typed constant. FORMAT_NAME is required and becomes the key in the static
     * block.
     */
    public static final StringField FORMAT_NAME = FieldFactory.init(builder, "name", "FORMAT_NAME").setNullAllowed(false).asString();
    /**
     * Holds an Integer code of a TSourceTypeType entry, as the stringifier below reads it with
     * mo.get; that code picks which visit method supplies the display name.
     */
    public static final LinkField SOURCE_TYPE = FieldFactory.init(builder, "sourceType", "SOURCE_TYPE").setNullAllowed(false).asLink(TSourceTypeType.INSTANCE);
    /**
     * Stored as a serialized DIExecutionMode object, not as a plain column value.
     */
    public static final BlobField<DIExecutionMode> EXECUTION_MODE = FieldFactory.init(builder, "executionMode", "EXECUTION_MODE").setNullAllowed(false).asBlob(DIExecutionMode.class);
    public static final StringField ENCODING = FieldFactory.init(builder, "encoding", "ENCODING").setNullAllowed(true).asString();
    public static final IntegerField HEADER_COUNT =  FieldFactory.init(builder, "headerCount", "HEADER_COUNT").setNullAllowed(true).asInteger();
    public static final IntegerField FOOTER_COUNT =  FieldFactory.init(builder, "footerCount", "FOOTER_COUNT").setNullAllowed(true).asInteger();
    public static final StringField SEPARATOR = FieldFactory.init(builder, "separator", "SEPARATOR").setNullAllowed(true).asString();
    /**
     * Limited to one character, since it is a single quote mark around string values.
     */
    public static final StringField STRING_SEPARATOR = FieldFactory.init(builder, "stringSeparator", "STRING_SEPARATOR").setNullAllowed(true).asString(1);
    /**
     * One of only two required string fields, with FORMAT_NAME, and the only one capped at 255
     * characters.
     */
    public static final StringField STREAM = FieldFactory.init(builder, "stream", "STREAM").setNullAllowed(false).asString(255);
    public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "DESCRIPTION").setNullAllowed(true).asText();
    public static final StringField DATE_PATTERN = FieldFactory.init(builder, "datePattern", "DATE_PATTERN").setNullAllowed(true).asString();
    public static final StringField TIME_PATTERN = FieldFactory.init(builder, "timePattern", "TIME_PATTERN").setNullAllowed(true).asString();
    /**
     * The constant is spelled NUMERICAl_PATTERN while the names passed to init are
     * numericalPattern and NUMERICAL_PATTERN, so code must use the constant exactly as spelled.
     */
    public static final StringField NUMERICAl_PATTERN = FieldFactory.init(builder, "numericalPattern", "NUMERICAL_PATTERN").setNullAllowed(true).asString();
    public static final StringField DECIMAL_SEPARATOR = FieldFactory.init(builder, "decimalSeparator", "DECIMAL_SEPARATOR").setNullAllowed(true).asString();
    public static final StringField GROUPING_SEPARATOR = FieldFactory.init(builder, "groupingSeparator", "GROUPING_SEPARATOR").setNullAllowed(true).asString();

    /**
     * TRUE_VALUE, FALSE_VALUE and NULL_VALUE take no length argument, unlike the sized fields
     * further down.
     */
    public static final StringField TRUE_VALUE = FieldFactory.init(builder, "trueValue", "TRUE_VALUE").setNullAllowed(true).asString();
    public static final StringField FALSE_VALUE = FieldFactory.init(builder, "falseValue", "FALSE_VALUE").setNullAllowed(true).asString();
    public static final StringField NULL_VALUE = FieldFactory.init(builder, "nullValue", "NULL_VALUE").setNullAllowed(true).asString();
    /**
     * Displayed through the BooleanMoStringifier registered in the static block, built with the
     * texts True, False and False.
     */
    public static final BooleanField ALLOW_TRUE_DOUBLE = FieldFactory.init(builder, "allowTrueDouble", "ALLOW_TRUE_DOUBLE").setNullAllowed(true).asBoolean();

    public static final IntegerField COMMIT_FREQUENCY = FieldFactory.init(builder, "commitFrequency", "COMMIT_FREQUENCY").setNullAllowed(true).asInteger();

    // DIRECTORY
    public static final StringField DIRECTORY = FieldFactory.init(builder, "directoryPath", "DIRECTORY_PATH").setNullAllowed(true).asString(512);
    /**
     * DIRECTORY above is registered as directoryPath and DIRECTORY_PATH, not under its constant
     * name, so a search by those strings will not find the constant name; NAMING_CONVENTION is
     * capped at 80 characters.
     */
    public static final StringField NAMING_CONVENTION = FieldFactory.init(builder, "namingConvention", "NAMING_CONVENTION").setNullAllowed(true).asString(80);

    // SQL
    public static final LinkField EXTERNAL_DATASOURCE = FieldFactory.init(builder, "externalDataSource", "EXTERNAL_DATASOURCE").setNullAllowed(true).asLink(ExternalDataSourceInfoType.INSTANCE);
    public static final StringField SQL_URL = FieldFactory.init(builder, "url", "SQL_URL").setNullAllowed(true).asString(512);
    public static final StringField USER_NAME = FieldFactory.init(builder, "username", "USER_NAME").setNullAllowed(true).asString();
    public static final StringField PASSWORD = FieldFactory.init(builder, "password", "PASSWORD").setNullAllowed(true).asString();
    /**
     * SQL_QUERY and SQL_SUB_QUERY use asText, like DESCRIPTION, rather than a sized asString.
     */
    public static final StringField SQL_QUERY = FieldFactory.init(builder, "query", "SQL_QUERY").setNullAllowed(true).asText();
    public static final StringField SQL_SUB_QUERY = FieldFactory.init(builder, "subQuery", "SQL_SUB_QUERY").setNullAllowed(true).asText();
    public static final BooleanField IS_BEST_EFFORT = FieldFactory.init(builder, "isBestEffort", "IS_BEST_EFFORT").setNullAllowed(true).asBoolean();
    public static final BooleanField IS_DEBUG_MODE = FieldFactory.init(builder, "isDebugMode", "IS_DEBUG_MODE").setNullAllowed(true).asBoolean();

    /**
     * The largest fixed length in this type, 4000 characters, against 512 for the path and URL
     * fields.
     */
    public static final StringField EXPERT_FILTER = FieldFactory.init(builder, "expertFilter", "EXPERT_FILTER").setNullAllowed(true).asString(4000);
    public static final BooleanField ALLOW_EMPTY_SOURCE = FieldFactory.init(builder, "allowEmptySource", "ALLOW_EMPTY_SOURCE").setNullAllowed(true).asBoolean();

    // XML
    public static final StringField XML_LINE_TAG = FieldFactory.init(builder, "xmlLineTag", "XML_LINE_TAG").setNullAllowed(true).asString(80);

    // CSV
    public static final StringField COLUMNS_SIZES = FieldFactory.init(builder, "columnsSizes", "COLUMNS_SIZES").setNullAllowed(true).asString(200);

    /**
     * Required, but defaults to no impact analysis, so new formats need not set it.
     */
    public static final LinkField IMPACT_ANALYSIS_MODE = FieldFactory.init(builder, "impactAnalysisMode", "IMPACT_ANALYSIS_MODE")
            .setNullAllowed(false).setDefaultValue(TImpactAnalysisModeType.WITHOUT_IMPACT_ANALYSIS)
            .asLink(TImpactAnalysisModeType.INSTANCE);

    // RIMES
    public static final StringField FEED_FAMILY = FieldFactory.init(builder, "feedFamily", "FEED_FAMILY").setNullAllowed(true).asString(200);
    public static final StringField RIMES_ALL_ENUM_TYPE = FieldFactory.init(builder, "rimesAllEnumType", "RIMES_ALL_ENUM_TYPE").setNullAllowed(true).asString(200);
    /**
     * AUTO_VALIDATE_FEED and IS_SIMPLIFIED_STREAM set a false default but never call
     * setNullAllowed, so their nullability is whatever FieldFactory applies when it is not set.
     * IS_SIMPLIFIED_STREAM also decides the EXECUTION_MODE tooltip in the static block.
     */
    public static final BooleanField AUTO_VALIDATE_FEED = FieldFactory.init(builder, "autoValidateFeed", "AUTO_VALIDATE_FEED").setDefaultValue(Boolean.FALSE).asBoolean();
    public static final BooleanField IS_SIMPLIFIED_STREAM = FieldFactory.init(builder, "isSimplifiedStream", "IS_SIMPLIFIED_STREAM").setDefaultValue(Boolean.FALSE).asBoolean();

    /**
     * Required and false by default.
     */
    public static final BooleanField IS_READ_ONLY = FieldFactory.init(builder, "isReadOnly", "IS_READ_ONLY").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();

    /**
     * A column position kept as a StringField, unlike the IntegerField counts above, so mo.get
     * gives back text rather than an Integer.
     */
    public static final StringField FIRST_OPTIONAL_COLUMN_POSITION = FieldFactory.init(builder, "firstOptionalColumnPos","FIRST_OPTIONAL_COLUMN_POSITION").setNullAllowed(true).asString();

    public static final StringField LISTENER = FieldFactory.init(builder, "listener", "LISTENER").setNullAllowed(true).asString();

    /**
     * Defaults to false; HEADER_REFERENCES_LINE below may stay null.
     */
    public static final BooleanField IS_HEADER_BASED = FieldFactory.init(builder, "isHeaderBased", "IS_HEADER_BASED").setDefaultValue(Boolean.FALSE).asBoolean();
    public static final IntegerField HEADER_REFERENCES_LINE = FieldFactory.init(builder, "headerReferencesLine", "HEADER_REFERENCES_LINE").setNullAllowed(true).asInteger();

    static {
        // Only the format name is the key; every other setting may repeat across formats.
        builder.addKey(FORMAT_NAME);

        // FORMAT_NAME thus serves as both the key and the naming field.
        TypeStringifiers.setNamingField(builder, FORMAT_NAME);

        // Stringification des champs
        FieldStringifiers.registerStringifier(ALLOW_TRUE_DOUBLE, new BooleanMoStringifier(ALLOW_TRUE_DOUBLE, "True", "False", "False"));

        // Maps the stored source type code to its display name through the visitor; a code no
        // visit method matches leaves the result null.
        FieldStringifiers.registerStringifier(SourceFormatType.SOURCE_TYPE, (mo, moSet) -> {
            // The link field's value comes back as an Integer code rather than the linked object;
            // this code is what TSourceTypeType.visit dispatches on.
            Integer sourceType = mo.get(SourceFormatType.SOURCE_TYPE);

            // A one-element array lets the anonymous visitor hand its result back, since a local
            // variable it captures cannot be reassigned.
            final String[] stringification = new String[1];
            // Each visit method writes the EXT_NAME of the matching TSourceTypeType constant
            // object into the shared slot. For example, a format whose code matches CSV reaches
            // visitCsv, stores MO_CSV's EXT_NAME, and that text is what the lambda returns.
            TSourceTypeType.TypeVisitor typeVisitor = new TSourceTypeType.TypeVisitor() {

                @Override
                public void visitCsv() {
                    stringification[0] = TSourceTypeType.MO_CSV.get(TSourceTypeType.EXT_NAME);
                }

                @Override
                public void visitSql() {
                    stringification[0] = TSourceTypeType.MO_SQL.get(TSourceTypeType.EXT_NAME);
                }

                @Override
                public void visitXls() {
                    stringification[0] = TSourceTypeType.MO_XLS.get(TSourceTypeType.EXT_NAME);
                }

                @Override
                public void visitXml() {
                    stringification[0] = TSourceTypeType.MO_XML.get(TSourceTypeType.EXT_NAME);
                }

                @Override
                public void visitRimes() {
                    stringification[0] = TSourceTypeType.MO_RIMES.get(TSourceTypeType.EXT_NAME);
                }
            };

            // The slot is read right after this call returns, so only visit methods run during the
            // call affect the result.
            TSourceTypeType.visit(typeVisitor, sourceType);
            return stringification[0];
        });

        // Replaces the naming field set above: every format shows the localized type label
        // followed by its name. It needs a non-null moSet for the locale.
        TypeStringifiers.registerStringifier(SourceFormatType.INSTANCE, (mo, moSet) -> {
            // The resource is picked from the caller's current locale so the type label follows
            // the user's language; a format named Daily shows the translated type label, a space,
            // then Daily.
            ModelDescResource resource = ModelDescResource.getResource(moSet.getCurrentLocale());
            return resource.translate(SourceFormatType.INSTANCE) + " " + mo.get(FORMAT_NAME);
        });

        // The tooltip for execution mode depends on IS_SIMPLIFIED_STREAM rather than on the mode
        // value. A null object gives an empty text, and a null flag counts as standard.
        FieldStringifiers.registerDescriptionBalloonStringifier(EXECUTION_MODE, (mo, moSet) -> {
            // Checked before any get, since calling mo.get on a null object would throw.
            if (mo == null) return "";

            Boolean isSimplifiedStream = mo.get(IS_SIMPLIFIED_STREAM);

            // Boolean.TRUE.equals compares without unboxing, so a null flag takes the else branch
            // instead of throwing a NullPointerException.
            if (Boolean.TRUE.equals(isSimplifiedStream)) {
                // Both texts are looked up in ATRResource by key, so their wording is changed in
                // those resources, not in this code.
                return ATRResource.getString("SourceFormat.executionMode.simplified");
            } else {
                return ATRResource.getString("SourceFormat.executionMode.standard");
            }

        });

    }

}
