/*
 * Describes one row of a best/worst ranking by instrument as an object type kept out of the
 * database. Each row holds its rank, a best-or-worst flag, a soft link to the portfolio, a link to
 * the instrument, the security name and code, and the portfolio and benchmark values. An optional
 * flag marks head-stock rows. The key is (ORDER, IS_BEST), so each rank exists once in the best
 * list and once in the worst list.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.topx;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

public class BestWorstResultByInstrumentType
{
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("BestWorstResultByInstrument").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ORDER = init(builder, "order", "ORDER")
        .setNullAllowed(false)
        .asInteger();

    public static final BooleanField IS_BEST = init(builder, "isBest", "IS_BEST")
        .setNullAllowed(false)
        .asBoolean();

    public static final LinkField PORTF_ID = init(builder, "portfId", "PORTF_ID")
        .asSoftLink(PortfolioType.INSTANCE);

    public static final LinkField INSTR_ID = init(builder, "instrId", "INSTR_ID")
        .asLink(ATTRInstrRefType.INSTANCE);

    public static final StringField SECURITY_NAME = init(builder, "securityName", "SECURITY_NAME").asString();
    public static final StringField SECURITY_CODE = init(builder, "securityCode", "SECURITY_CODE").asString();

    public static final DoubleField PTF_VALUE = init(builder, "ptfValue", "PTF_VALUE").asDouble();
    public static final DoubleField BMK_VALUE = init(builder, "bmkValue", "BMK_VALUE").asDouble();
    /**
     * Nullable and outside the key, so it only tags a row and does not tell rows apart.
     */
    public static final BooleanField IS_HEAD_STOCK = init(builder, "isHeadStock", "IS_HEAD_STOCK").asBoolean();

    /**
     * Runs after all field initialisers above, so both key fields exist when they are registered.
     */
    static
    {
        builder.addKey(ORDER);
        builder.addKey(IS_BEST);
    }
}
