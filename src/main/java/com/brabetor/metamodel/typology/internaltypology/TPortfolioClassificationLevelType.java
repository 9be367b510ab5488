/*
 * Declares the portfolio-classification-level internal typology, eight levels with ids 1 to 8, and
 * sets how its objects are shown. The static block builds one stringifier and hands it both to the
 * builder's naming setup with EXT_CODE and to the registry for INSTANCE. It then registers an
 * ID-based comparator, and only after that are the level objects created.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class TPortfolioClassificationLevelType
{
    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TPortfolioClassificationLevel",40);

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();

    public static final StringField EXT_CODE = builder.getExtCodeField();

    // levels are displayed by their numeric id
    static
    {
        // Turns a level into its id as text, so id 3 gives "3", and a null level gives an empty
        // string. The second argument is not read.
        MoStringifier moStringifier = (levelMO, moSet) ->
        {
            if (levelMO == null)
                return "";

            return ""+levelMO.get(ID);
        };
        TypeStringifiers.setNamingField(builder, EXT_CODE, moStringifier);

        TypeStringifiers.registerStringifier(INSTANCE, moStringifier);
        Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));

    }

    /**
     * These are plain non-final statics, assigned in textual order before the MO_ lines below read
     * them as ids.
     */
    private static int ONE = 1;
    private static int TWO = 2;
    private static int THREE = 3;
    private static int FOUR = 4;
    private static int FIVE = 5;
    private static int SIX = 6;
    private static int SEVEN = 7;
    private static int EIGHT = 8;

    public static final MoTInternalTypology MO_ONE= new MoTInternalTypology(builder, ONE   , "one");
    public static final MoTInternalTypology MO_TWO= new MoTInternalTypology(builder, TWO   , "two");
    public static final MoTInternalTypology MO_THREE = new MoTInternalTypology(builder, THREE , "three");
    public static final MoTInternalTypology MO_FOUR  = new MoTInternalTypology(builder, FOUR  , "four");
    public static final MoTInternalTypology MO_FIVE  = new MoTInternalTypology(builder, FIVE  , "five");
    public static final MoTInternalTypology MO_SIX  = new MoTInternalTypology(builder, SIX   , "six");
    public static final MoTInternalTypology MO_SEVEN  = new MoTInternalTypology(builder, SEVEN , "seven");
    public static final MoTInternalTypology MO_EIGHT  = new MoTInternalTypology(builder, EIGHT , "eight");
}
