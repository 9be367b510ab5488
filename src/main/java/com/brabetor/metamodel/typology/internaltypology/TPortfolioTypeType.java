/*
 * Declares the portfolio-type internal typology: four codes from 0 to 3 with a typology object for
 * each, plus four tests that read a portfolio object's PortfolioType.PORTFOLIO_TYPE field and
 * compare it with one code. The tests accept any ManagedObject and leave the comparison to
 * Utils.equals.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class TPortfolioTypeType
{
    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TPortfolioType",40);

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();

    public static final StringField EXT_CODE = builder.getExtCodeField();

    /**
     * These codes serve both as the typology ids and as the values the is-methods below compare
     * the portfolio's type field with.
     */
    public static final int STANDARD = 0;
    public static final int AGGREGATED = 1;
    public static final int GIPS_COMPOSITE = 2;
    public static final int LINKED_FUND = 3;


    public static final MoTInternalTypology MO_STANDARD = new MoTInternalTypology(builder, STANDARD, "standard");
    public static final MoTInternalTypology MO_AGGREGATED = new MoTInternalTypology(builder, AGGREGATED, "aggregated");
    public static final MoTInternalTypology MO_GIPS_COMPOSITE = new MoTInternalTypology(builder, GIPS_COMPOSITE, "gipsComposite");
    public static final MoTInternalTypology MO_LINKED_FUND = new MoTInternalTypology(builder, LINKED_FUND, "linkedFund");


    /**
     * A null object gives false before any field is read; the four checks differ only in the code
     * they pass to Utils.equals.
     */
    public static boolean isStandard(ManagedObject portfMo)
    {
        return (portfMo != null && Utils.equals(portfMo.get(PortfolioType.PORTFOLIO_TYPE), STANDARD));
    }

    public static boolean isAggregated(ManagedObject portfMo)
    {
        return (portfMo != null && Utils.equals(portfMo.get(PortfolioType.PORTFOLIO_TYPE), AGGREGATED));
    }

    public static boolean isGipsComposite(ManagedObject portfMo)
    {
        return (portfMo != null && Utils.equals(portfMo.get(PortfolioType.PORTFOLIO_TYPE), GIPS_COMPOSITE));
    }

    public static boolean isLinkedFund(ManagedObject portfMo)
    {
        return (portfMo != null && Utils.equals(portfMo.get(PortfolioType.PORTFOLIO_TYPE), LINKED_FUND));
    }
}
