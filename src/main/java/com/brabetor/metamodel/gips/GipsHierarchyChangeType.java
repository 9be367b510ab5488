/*
 * Defines the GipsHierarchyChange object type for entries that each tie a firm, composite,
 * portfolio or group to a change date, a composition start date and a CHANGE_TYPE code taken from
 * the integer constants at the top. Entries can nest through the soft self-link PARENT_ID, and
 * also carry a composite name, currency and disclosure text. The static block declares ID as key
 * and registers StringifierImpl, which labels an entry by its firm, portfolio or composite
 * depending on CHANGE_TYPE and PORTFOLIO_ID, plus an ISO-code stringifier for the composite
 * currency.
 */
package com.brabetor.metamodel.gips;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

/**
 * GIPS hierarchy change entries, not stored in the database.
 */
public class GipsHierarchyChangeType
{

    /* Values of CHANGE_TYPE. */

    public static final int IN_EXISTING_COMPOSITE = 1;

    public static final int ENTER_COMPOSITE = 2;

    public static final int LEAVE_COMPOSITE = 3;

    public static final int UNASSIGNED = 4;

    public static final int ERRORS = 5;

    /**
     * The only change type that StringifierImpl treats specially: such entries are labelled by
     * their firm.
     */
    public static final int IN_FIRM = 6;

    /** The internal builder. */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GipsHierarchyChange")
        .setNotInDatabase();

    /** The internal object type. */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /** Primary key. */
    public static final IntegerField ID = init(builder, "id", "ID") //$NON-NLS-1$ //$NON-NLS-2$
        .asInteger();

    /** Parent change entry. */
    public static final LinkField PARENT_ID = init(builder, "parentId", "PARENT_ID") //$NON-NLS-1$ //$NON-NLS-2$
        .asSoftLink(INSTANCE);

    /** Firm of the GIPS Unit. */
    public static final LinkField FIRM_ID = init(builder, "firmId", "FIRM_ID") //$NON-NLS-1$ //$NON-NLS-2$
        .asLink(GipsFirmType.INSTANCE);

    /** Composite of the GIPS Unit. */
    public static final LinkField COMPOSITE_ID = init(builder, "compositeId", "COMPOSITE_ID") //$NON-NLS-1$ //$NON-NLS-2$
        .asLink(GipsCompositeType.INSTANCE);

    /**
     * When set, and CHANGE_TYPE is not IN_FIRM, the entry is labelled by this portfolio.
     */
    public static final LinkField PORTFOLIO_ID = init(builder, "portfolioId", "PORTFOLIO_ID") //$NON-NLS-1$ //$NON-NLS-2$
        .asLink(PortfolioType.INSTANCE);

    /**
     * StringifierImpl does not read this field, so a group entry without a portfolio is labelled
     * by its composite.
     */
    public static final LinkField GROUP_ID = init(builder, "groupId", "GROUP_ID") //$NON-NLS-1$ //$NON-NLS-2$
        .asLink(UdGroupType.INSTANCE);

    /** Date of the change */
    public static final DateField DATE = init(builder, "date", "DATE") //$NON-NLS-1$ //$NON-NLS-2$
        .asDate();

    /** The composition start date of the unit in the composite. */
    public static final DateField COMPOSITION_START_DATE = init(builder, "compositionStartDate", "COMPOSITION_START_DATE") //$NON-NLS-1$ //$NON-NLS-2$
        .asDate();

    /** Kind of change, one of the constants above. */
    public static final IntegerField CHANGE_TYPE = init(builder, "changeType", "CHANGE_TYPE") //$NON-NLS-1$ //$NON-NLS-2$
        .setNullAllowed(false).setDefaultValue(IN_EXISTING_COMPOSITE).asInteger();

    /** Whether the unit is a portfolio or a group of portfolio */
    public static final BooleanField IS_LEAF = init(builder, "isLeaf", "IS_LEAF") //$NON-NLS-1$ //$NON-NLS-2$
        .asBoolean();

    /**
     * Length taken from PortfolioType.NAME, so this field follows any change to the portfolio name
     * length.
     */
    public static final StringField COMPOSITE_NAME = init(builder, "compositeName", "COMPOSITE_NAME") //$NON-NLS-1$ //$NON-NLS-2$
        .asString(PortfolioType.NAME.getMaxLength());

    /**
     * Printed as an ISO code through the CurrencyIsoCodeStringifier registered in the static
     * block.
     */
    public static final LinkField COMPOSITE_CCY_ID = init(builder, "compositeCcyId", "COMPOSITE_CCY_ID") //$NON-NLS-1$ //$NON-NLS-2$
        .asLink(TCurrencyType.INSTANCE);

    public static final StringField DISCLOSURE = init(builder, "disclosure", "DISCLOSURE") //$NON-NLS-1$ //$NON-NLS-2$
        .asText();

    /**
     * Picks the label by precedence: an entry with CHANGE_TYPE IN_FIRM (6) prints its firm even
     * when a portfolio is set; with ENTER_COMPOSITE (2) and a portfolio it prints the portfolio;
     * with no portfolio it prints the composite.
     */
    private static class StringifierImpl implements MoStringifier
    {
        /**
         * Each link stringifier wraps the type stringifier looked up when StringifierImpl is
         * instantiated, and reads the linked id from the entry through the given field.
         */
        private final MoLinkStringifier ptfStringifier = new MoLinkStringifier(PORTFOLIO_ID,
            TypeStringifiers.getStringifier(PortfolioType.INSTANCE));

        private final MoLinkStringifier compositeStringifier = new MoLinkStringifier(COMPOSITE_ID,
            TypeStringifiers.getStringifier(GipsCompositeType.INSTANCE));

        private final MoLinkStringifier firmStringifier = new MoLinkStringifier(FIRM_ID,
            TypeStringifiers.getStringifier(GipsFirmType.INSTANCE));

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet)
        {
            if(mo == null)
            {
                return "";
            }
            Integer changeType = mo.get(CHANGE_TYPE);
            // IN_FIRM is autoboxed for the comparison with the Integer read from the entry.
            if(Utils.equals(IN_FIRM, changeType))
            {
                return firmStringifier.toString(mo, moSet);
            }
            Integer ptfId = mo.get(PORTFOLIO_ID);
            if(ptfId != null)
            {
                return ptfStringifier.toString(mo, moSet);
            }
            return compositeStringifier.toString(mo, moSet);
        }
    }

    /**
     * StringifierImpl is created here, after the link fields it wraps have been initialized, so
     * its link stringifiers receive the initialized fields.
     */
    static
    {
        builder.addKey(ID);

        TypeStringifiers.registerStringifier(INSTANCE, new StringifierImpl());

        FieldStringifiers.registerStringifier(COMPOSITE_CCY_ID,
            new MoLinkStringifier(COMPOSITE_CCY_ID, new CurrencyIsoCodeStringifier()));
    }
}
