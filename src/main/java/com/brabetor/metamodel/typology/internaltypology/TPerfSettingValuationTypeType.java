/*
 * Defines the internal typology of performance-setting valuation types. One builder supplies the
 * object type, its id field and its ext-code field; four int codes name the values, and four
 * typology objects tie each code to a name. Class initialisation runs top to bottom, so the
 * comparator below is registered before the typology objects are created.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;

public class TPerfSettingValuationTypeType
{
    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TPerfSettingValuationTypeType",40);

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();

    public static final StringField EXT_CODE = builder.getExtCodeField();

    public static final int SHARE_VALUATION_TYPE = 1;
    public static final int NET = 2;
    public static final int GROSS = 3;
    public static final int NET_AND_GROSS = 4;

    static
    {
        Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
    }

    /**
     * Ids are written here as literals, so they must stay equal to the int codes above, 1 to 4.
     */
    public static final MoTInternalTypology MO_SHARE_VALUATION_TYPE = new MoTInternalTypology(builder, 1, "shareValuationType");
    public static final MoTInternalTypology MO_NET = new MoTInternalTypology(builder, 2, "net");
    public static final MoTInternalTypology MO_GROSS = new MoTInternalTypology(builder, 3, "gross");
    public static final MoTInternalTypology MO_NET_AND_GROSS = new MoTInternalTypology(builder, 4, "netAndGross");
}
