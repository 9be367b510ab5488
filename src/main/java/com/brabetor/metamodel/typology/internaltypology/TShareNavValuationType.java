/*
 * Defines the typology for how a share NAV is valued, with values undefined (-1), synthetic.nav
 * (0) and update.corporate.factor (1). isSyntheticNav reads a portfolio's share NAV valuation id
 * and tests it against the synthetic value.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.portfolio.PortfolioType;

/**
 * Typologie indicant la technique utilisee pour la valorisation du NAV.
 */
public class TShareNavValuationType {
    
    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TShareNavValuationType", 80);

    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

    public static final int UNDEFINED   = -1;
    public static final int SYNTHETIC_NAV   = 0;
    public static final int UPDATE_CORPORATE_FACTOR   = 1;

    /**
     * Only the undefined value is kept in a field, while the other two are built in the static
     * block below and stored nowhere.
     */
    public static final MoTInternalTypology MO_UNDEFINED = new MoTInternalTypology(builder, UNDEFINED, "undefined");

    static {
        new MoTInternalTypology(builder, SYNTHETIC_NAV, "synthetic.nav");
        new MoTInternalTypology(builder, UPDATE_CORPORATE_FACTOR, "update.corporate.factor");
    }
    
    /**
     * The portfolio object must not be null, as it is read directly. An id of 0 gives true, and 1
     * or -1 gives false.
     */
    public static boolean isSyntheticNav(ManagedObject portfMo){
        Integer shareNavValuationTypeId = portfMo.get(PortfolioType.SHARE_NAV_VALUATION_TYPE_ID);
        // This check has to come before the comparison, because the comparison unboxes the Integer
        // and would throw on null.
        if(shareNavValuationTypeId == null)
            return false;
        return TShareNavValuationType.SYNTHETIC_NAV == shareNavValuationTypeId;
    }

}
