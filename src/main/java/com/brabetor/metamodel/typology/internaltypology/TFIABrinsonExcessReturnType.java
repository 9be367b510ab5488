/*
 * Defines the excess-return typology type with three rows, ids 0 to 2, each kept as a public
 * object. It also offers three predicates, each testing whether a given id equals the id of one of
 * those rows.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TFIABrinsonExcessReturnType {

    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TFIABrinsonExcessReturn", 40);
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

    /**
     * The ids appear only as literals here, so code elsewhere should test ids with the predicates
     * below.
     */
    public static final MoTInternalTypology MO_TOTAL_LOCAL_RETURN = new MoTInternalTypology(builder, 0, "total-local-return");
    public static final MoTInternalTypology MO_SPREAD_RETURN = new MoTInternalTypology(builder, 1, "spread-return");
    public static final MoTInternalTypology MO_SPREAD_RETURN_RESIDUAL = new MoTInternalTypology(builder, 2, "spread-return-residual");

    /**
     * equals is called on the stored id, so a null argument returns false. For example, 1 matches
     * here and 2 matches only isSpreadReturnWithResidual.
     */
    public static boolean isSpreadReturn(final Integer excessReturnId) {
        return MO_SPREAD_RETURN.getId().equals(excessReturnId);
    }

    public static boolean isSpreadReturnWithResidual(final Integer excessReturnId) {
        return MO_SPREAD_RETURN_RESIDUAL.getId().equals(excessReturnId);
    }

    public static boolean isTotalLocalReturn(final Integer excessReturnId) {
        return MO_TOTAL_LOCAL_RETURN.getId().equals(excessReturnId);
    }
}
