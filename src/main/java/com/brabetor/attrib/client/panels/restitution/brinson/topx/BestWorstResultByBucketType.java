/*
 * Describes one row of a best/worst ranking by bucket as an object type kept out of the database.
 * Each row holds its rank, a best-or-worst flag, a soft link to the portfolio and a link to the
 * user-defined group bucket. It also holds the bucket's path and code text and the portfolio and
 * benchmark values. The key is the pair (ORDER, IS_BEST), so each rank can appear once among the
 * best rows and once among the worst: rank 1 best and rank 1 worst are distinct rows.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.topx;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

public class BestWorstResultByBucketType
{
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("BestWorstResultByBucket").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Null is refused because this field is part of the key.
     */
    public static final IntegerField ORDER = init(builder, "order", "ORDER")
        .setNullAllowed(false)
        .asInteger();

    /**
     * Also a key field, so null is refused; it separates the best list from the worst list.
     */
    public static final BooleanField IS_BEST = init(builder, "isBest", "IS_BEST")
        .setNullAllowed(false)
        .asBoolean();

    public static final LinkField PORTF_ID = init(builder, "portfId", "PORTF_ID")
        .asSoftLink(PortfolioType.INSTANCE);

    public static final LinkField BUCKET_ID = init(builder, "bucketId", "BUCKET_ID")
        .asLink(UdGroupType.INSTANCE);

    public static final StringField BUCKET_PATH = init(builder, "bucketPath", "BUCKET_PATH").asString();
    public static final StringField BUCKET_CODE = init(builder, "bucketCode", "BUCKET_CODE").asString();

    public static final DoubleField PTF_VALUE = init(builder, "ptfValue", "PTF_VALUE").asDouble();
    public static final DoubleField BMK_VALUE = init(builder, "bmkValue", "BMK_VALUE").asDouble();

    /**
     * This block follows the field initialisers in the text, so ORDER and IS_BEST are already
     * built when they are added as key fields.
     */
    static
    {
        builder.addKey(ORDER);
        builder.addKey(IS_BEST);
    }
}
