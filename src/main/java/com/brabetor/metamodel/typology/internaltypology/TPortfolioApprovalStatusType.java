/*
 * Declares the portfolio-approval-status internal typology: four int codes from -1 to 2, with
 * matching values created in the static block. Its builder is the only one in this group made with
 * the one-argument constructor.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TPortfolioApprovalStatusType
{
    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TPortfolioApprovalStatus");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();

    public static final StringField EXT_CODE = builder.getExtCodeField();

    public static final int UNDEFINED = -1;
    public static final int VALIDATED = 0;
    public static final int REJECTED = 1;
    public static final int REJECTED_N_PLUS_1 = 2;

    // the values register themselves with the builder
    static
    {
        // The undefined status, -1, is given a name of a single space rather than a word.
        new MoTInternalTypology(builder, -1, " ");

        new MoTInternalTypology(builder, 0, "validated");

        new MoTInternalTypology(builder, 1, "rejected");

        new MoTInternalTypology(builder, 2, "rejectedByNPlus1");
    }
}
