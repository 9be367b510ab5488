/*
 * Declares the BENCHMARK_COMMENT table to the metamodel. The builder collects links to a benchmark
 * and a comment type, a three-character language code and a 255-character comment column, then the
 * static block sets the key and builds an index from it.
 */
package com.brabetor.metamodel.benchmark;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.comment.TCommentTypeType;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

public class BenchmarkCommentType {
    private final static ObjectTypeBuilder builder = new ObjectTypeBuilder("BenchmarkComment").setTableName("BENCHMARK_COMMENT");
    public final static ObjectType INSTANCE = builder.getObjectType();

    public final static LinkField BENCH_ID =
            init(builder, "benchId", "BENCH_ID").asLink(BenchmarkType.INSTANCE);
    public final static LinkField COMMENT_TYPE_ID =
            init(builder, "commentTypeId", "COMMENT_TYPE_ID").asLink(TCommentTypeType.INSTANCE);
    public final static StringField LANGUAGE_ISO_CODE =
            init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);

    static {
        // The comment column is registered on the builder without a public constant, unlike the
        // other three fields.
        init(builder, "benccComment", "BENCC_COMMENT").asString(255);

        // Static field initialisers run before this block, so the three constants are already set.
        // Language, benchmark and comment type together form the key.
        builder.addKey(LANGUAGE_ISO_CODE);
        builder.addKey(BENCH_ID);
        builder.addKey(COMMENT_TYPE_ID);

        builder.createIndexFromPk();
    }
}
