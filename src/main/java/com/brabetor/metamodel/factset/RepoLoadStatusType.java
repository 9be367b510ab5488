/*
 * Declares the metamodel object type for the REPO_LOAD_STATUS table through one shared static
 * ObjectTypeBuilder. Each public static field registers a column on that builder while it is
 * initialised, and the static block then sets the composite key and the indexes. Java runs static
 * initialisers in textual order, so the builder must come first, the fields next, and the key and
 * index setup last, once every field exists. The class also holds two filename regular expressions
 * for load files.
 */
package com.brabetor.metamodel.factset;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;

public class RepoLoadStatusType {

    /**
     * Four segments separated by double underscores, the last being exactly eight digits, followed
     * by the txt ending; for example "a__b__c__12345678.txt" yields groups a, b, c and 12345678.
     */
    public static final  String SUB_PERIOD_ONLY_FILENAME_PATTERN = "^(.+)__(.+)__(.+)__([0-9]{8}).txt$";
    /**
     * Five segments, the third a single character from the bracketed class; for example
     * "p__q__c__s__12345678.txt" yields groups p, q, c, s and 12345678.
     */
    public static final String ALL_FILENAME_PATTERN = "^(.+)__(.+)__([r|c])__(.+)__([0-9]{8}).txt$";


    /**
     * Every field initialiser below registers its column on this builder, so it must be declared
     * before them.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepoLoadStatus").setTableName("REPO_LOAD_STATUS")
                                                                                            .asDocumentable(DocCategory.RESULTS);

    /**
     * Taken from the builder before any field is declared; the fields and keys below are
     * registered on the same builder afterwards.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * LOAD_EXEC_ID and FILENAME are the only non-null columns, and they form the composite key in
     * the static block.
     */
    public static final LongField LOAD_EXEC_ID     = FieldFactory.init(builder, "loadExecId", "LOAD_EXEC_ID").setNullAllowed(false).asLong();
    public static final StringField FILENAME        = FieldFactory.init(builder, "filename", "FILENAME").setNullAllowed(false).asString(500);
    public static final StringField RESULT_VERSION_CODE      = FieldFactory.init(builder, "resultVersionCode", "RESULT_VERSION_CODE").setNullAllowed(true).asString(1000);
    public static final DateField START_LOAD_DATE     = FieldFactory.init(builder, "startLoadDate", "START_LOAD_DATE").setNullAllowed(true).asDateTime();
    public static final DateField END_LOAD_DATE       = FieldFactory.init(builder, "endLoadDate", "END_LOAD_DATE").setNullAllowed(true).asDateTime();
    public static final StringField JOB_NAME            = FieldFactory.init(builder, "jobName", "JOB_NAME").setNullAllowed(true).asString(255);
    public static final StringField PORTF_CODE           = FieldFactory.init(builder, "portfCode", "PORTF_CODE").setNullAllowed(true).asString(120);
    public static final StringField CONFIG_CODE          = FieldFactory.init(builder, "configCode", "CONFIG_CODE").setNullAllowed(true).asString(255);
    public static final StringField BENCH_CODE           = FieldFactory.init(builder, "benchCode", "BENCH_CODE").setNullAllowed(true).asString(120);
    public static final DateField BEGIN_DATE          = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(true).asDateTime();
    public static final DateField END_DATE            = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(true).asDateTime();
    public static final DateField CALCUL_DATE         = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").setNullAllowed(true).asDateTime();
    public static final IntegerField LOAD_STATUS        = FieldFactory.init(builder, "loadStatus", "LOAD_STATUS").setNullAllowed(true).asInteger();

    /**
     * Three nullable integer statuses are kept next to the overall LOAD_STATUS.
     */
    public static final IntegerField LOAD_STATUS_ENTITIES    = FieldFactory.init(builder, "loadStatusEntities", "LOAD_STATUS_ENTITIES").setNullAllowed(true).asInteger();
    public static final IntegerField LOAD_STATUS_RESULT      = FieldFactory.init(builder, "loadStatusResult", "LOAD_STATUS_RESULT").setNullAllowed(true).asInteger();
    public static final IntegerField LOAD_STATUS_METADATA    = FieldFactory.init(builder, "loadStatusMetadata", "LOAD_STATUS_METADATA").setNullAllowed(true).asInteger();

    static {
        // Key order is LOAD_EXEC_ID then FILENAME, so one execution can hold one row per file.
        builder.addKey(LOAD_EXEC_ID);
        builder.addKey(FILENAME);

        // Runs after both addKey calls, so the primary-key index is built from the full composite
        // key.
        builder.createIndexFromPk();
        // A separate descending index on LOAD_EXEC_ID alone.
        builder.createIndex("IDX_REPO_LOAD_STATUS").addDesc(LOAD_EXEC_ID);
    }
}
