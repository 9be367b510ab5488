/*
 * Builds one GUI object type, "IrrResultGUI", for rows of IRR results. It has link fields for
 * portfolio, instrument, segment, group, child portfolio and local currency. For every attribution
 * frequency in the mo set it also adds four percentage fields: base and local, each annualized and
 * not annualized. Each period field carries additional data: a two-line label, a base-or-local
 * flag and an IrrAnnualizedKey. The type gets label stringifiers and an AttrResult adapter, all
 * created at construction. Callers then read the fields back through the getters or through
 * getIrrFieldsForPeriods.
 */
package com.brabetor.client.eqafia.irr;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.IrrResultType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.utils.PeriodComparator;
import com.brabetor.metamodel.typology.utils.TFrequencyUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class IrrResultGUITypeManager {

    private final ReadOnlyMoSet moSet;
    private final MoDescriptionHandler descriptionHandler;

    /**
     * Four maps keyed by frequency id hold the four fields created for each period.
     * addFieldsForPeriod fills them during construction and getIrrFieldForPeriod reads them.
     */
    private final Map<Integer, DoubleField> localResultByPeriodId = new HashMap<>();
    private final Map<Integer, DoubleField> baseResultByPeriodId = new HashMap<>();
    private final Map<Integer, DoubleField> localNotAnnualizedResultByPeriodId = new HashMap<>();
    private final Map<Integer, DoubleField> baseNotAnnualizedResultByPeriodId = new HashMap<>();

    private final ObjectType type;
    /**
     * These fields are not final because buildType assigns them, and the constructor calls
     * buildType. Every getter and stringifier relies on them being set before the type is used.
     */
    private LongField idField;
    private LinkField portfolioField;
    private LinkField instrumentIdField;
    private LinkField udSegmentIdField;
    private LinkField udGroupIdField;
    private LinkField childPtfIdField;
    private LinkField localCurrencyIdField;

    /**
     * The label key is private and read only through getName. The two public keys let other code
     * read a field's base/local flag and its period bucket.
     */
    private static final KeyInfo<String> PERIOD_NAME = TypeKeyInfoGenerator.createKey();
    public static final KeyInfo<LocalOrBase>  LOCAL_OR_BASE = TypeKeyInfoGenerator.createKey();
    public static final KeyInfo<IrrAnnualizedKey>  ANNUALIZED = TypeKeyInfoGenerator.createKey();

    public enum LocalOrBase { BASE, LOCAL }
    /**
     * The second constructor argument is true for the two NOT_ANNUALIZED constants. So from(...,
     * true) picks a not-annualized constant and from(..., false) picks an annualized one.
     */
    public enum IrrAnnualizedKey {
        IRR_LESS_THAN_ONE_YEAR(true, false), IRR_MORE_THAN_ONE_YEAR(false, false),
        IRR_NOT_ANNUALIZED_LESS_THAN_ONE_YEAR(true, true), IRR_NOT_ANNUALIZED_MORE_THAN_ONE_YEAR(false, true);

        private final boolean lessThan1Year;
        private final boolean irrAnnualized;

        IrrAnnualizedKey(boolean lessThan1Year, boolean irrAnnualized) {
            this.lessThan1Year = lessThan1Year;
            this.irrAnnualized = irrAnnualized;
        }

        /**
         * Returns the first constant whose flag matches and whose one-year bucket fits the day
         * count. For example, 90 days with false gives IRR_LESS_THAN_ONE_YEAR, and 365 days with
         * true gives IRR_NOT_ANNUALIZED_MORE_THAN_ONE_YEAR.
         */
        static IrrAnnualizedKey from(int irrDayCount, boolean irrAnnualized) {
            for (IrrAnnualizedKey irrAnnualizedKey : IrrAnnualizedKey.values()) {
                if ( irrAnnualizedKey.irrAnnualized == irrAnnualized && matchIrrPeriod(irrDayCount, irrAnnualizedKey)) {
                    return irrAnnualizedKey;
                }
            }
            return null;
        }

        private static boolean matchIrrPeriod(int irrDayCount, IrrAnnualizedKey irrAnnualizedKey) {
            // The boundary is inclusive on the upper side: 364 days counts as less than one year
            // and 365 days counts as one year or more.
            return (irrDayCount < 365 && irrAnnualizedKey.lessThan1Year) || (irrDayCount >= 365 && !irrAnnualizedKey.lessThan1Year);
        }
    }

    /**
     * moSet and descriptionHandler must be assigned before buildType runs, because building the
     * period fields reads both of them.
     */
    private IrrResultGUITypeManager(ReadOnlyMoSet moSet, MoDescriptionHandler descriptionHandler) {
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        
        type = buildType();
    }

    public static IrrResultGUITypeManager init(ReadOnlyMoSet moSet, MoDescriptionHandler descriptionHandler) {
        return new IrrResultGUITypeManager(moSet, descriptionHandler);
    }

    public ObjectType getType() {
        return type;
    }
    
    public LongField getIdField() {
        return idField;
    }

    public LinkField getPortfolioField() {
        return portfolioField;
    }

    public LinkField getInstrumentIdField() {
        return instrumentIdField;
    }

    public LinkField getUdSegmentIdField() {
        return udSegmentIdField;
    }

    public LinkField getUdGroupIdField() {
        return udGroupIdField;
    }

    public LinkField getChildPtfIdField() {
        return childPtfIdField;
    }

    public LinkField getLocalCurrencyIdField() {
        return localCurrencyIdField;
    }

    /**
     * The link fields are created first because the period fields, the id key and the stringifiers
     * registered below all refer to them. The AttrResult adapter is attached to the finished type
     * as additional data.
     */
    private ObjectType buildType() {
        ObjectTypeBuilder builder = new ObjectTypeBuilder("IrrResultGUI");
        idField = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asLong();
        portfolioField = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
        instrumentIdField = FieldFactory.init(builder, "instrumentId", "INSTRUMENT_ID").setNullAllowed(true).asSoftLink(InstrumentType.INSTANCE);
        udSegmentIdField = FieldFactory.init(builder, "udSegmentId", "UD_SEGMENT_ID").setNullAllowed(true).asLink(UdSegmentType.INSTANCE);
        udGroupIdField = FieldFactory.init(builder, "userDefinedGroupId", "USER_DEFINED_GROUP_ID").asLink(UdGroupType.INSTANCE);
        childPtfIdField = FieldFactory.init(builder, "childPortfId", "ATPTF_CMP_ID").setNullAllowed(true).setDefaultValue(null).asSoftLink(PortfolioType.INSTANCE);
        localCurrencyIdField = FieldFactory.init(builder, "localCurrencyId", "LOCAL_CURRENCY_ID").asLink(TCurrencyType.INSTANCE);

        addFieldsForPeriods(builder);

        builder.addKey(idField);
        addStringifierForNode(builder);
        addStringifierForChildPortfolio();
        addStringifierForCurrency();
        builder.getObjectType().registerAdditionalData(AttrResult.ID, new Result());
        return builder.getObjectType();
    }

    private void addFieldsForPeriods(ObjectTypeBuilder builder) {
        // Only frequencies accepted by AttribFrequencyFilter become columns. If none pass, the
        // type has the link fields only and the four maps stay empty.
        MoList periodMos = moSet.getAll(TFrequencyType.INSTANCE, new AttribFrequencyFilter());
        for (ManagedObject periodMo : periodMos) {
            addFieldsForPeriod(builder, periodMo);
        }
    }

    private void addFieldsForPeriod(ObjectTypeBuilder builder, ManagedObject periodMo) {
        Integer periodId = periodMo.get(TFrequencyType.ID);
        // The period name comes from the frequency stringifier and is used in labels only. The
        // approximate day count is used only to choose the IrrAnnualizedKey bucket.
        String periodName = descriptionHandler.getStringifier(TFrequencyType.INSTANCE).toString(periodMo, moSet);
        int dayCount = TFrequencyUtils.getApproxDayCount(periodId);

        // The field names embed the period id. Period 12 gives "irr_base_12" with column
        // "IRR_BASE_12", and "irr_base_not_annualized_12" with column "IRR_BASE_NOT_ANNUALIZED12".
        DoubleField baseIrrField = FieldFactory.init(builder, "irr_base_" + periodId, "IRR_BASE_" + periodId).asDouble(DoubleFormat.PERCENT);
        DoubleField localIrrField = FieldFactory.init(builder, "irr_local_" + periodId, "IRR_LOCAL_" + periodId).asDouble(DoubleFormat.PERCENT);
        DoubleField baseNotAnnualizedIrrField = FieldFactory.init(builder, "irr_base_not_annualized_" + periodId, "IRR_BASE_NOT_ANNUALIZED" + periodId).asDouble(DoubleFormat.PERCENT);
        DoubleField localNotAnnualizedIrrField = FieldFactory.init(builder, "irr_local_not_annualized_" + periodId, "IRR_LOCAL_NOT_ANNUALIZED" + periodId).asDouble(DoubleFormat.PERCENT);

        IrrAnnualizedKey irrPeriod = IrrAnnualizedKey.from(dayCount, false);
        IrrAnnualizedKey notAnnualizedPeriod = IrrAnnualizedKey.from(dayCount, true);
        // Each GUI field is tagged with the name of its matching IrrResultType field. This is how
        // a column is tied back to its meaning.
        registerAdditionalData(periodName, baseIrrField, IrrResultType.BASE_INTERNAL_RATE_RETURN, LocalOrBase.BASE, irrPeriod);
        registerAdditionalData(periodName, localIrrField, IrrResultType.LOCAL_INTERNAL_RATE_RETURN, LocalOrBase.LOCAL, irrPeriod);
        registerAdditionalData(periodName, baseNotAnnualizedIrrField, IrrResultType.BASE_IRR_NOT_ANNUALIZED, LocalOrBase.BASE, notAnnualizedPeriod);
        registerAdditionalData(periodName, localNotAnnualizedIrrField, IrrResultType.LOCAL_IRR_NOT_ANNUALIZED, LocalOrBase.LOCAL, notAnnualizedPeriod);

        // A repeated period id would replace the earlier entries, so each id keeps one set of four
        // fields.
        baseResultByPeriodId.put(periodId, baseIrrField);
        localResultByPeriodId.put(periodId, localIrrField);
        baseNotAnnualizedResultByPeriodId.put(periodId, baseNotAnnualizedIrrField);
        localNotAnnualizedResultByPeriodId.put(periodId, localNotAnnualizedIrrField);
    }

    private void registerAdditionalData(String periodName, DoubleField guiField, DoubleField field, LocalOrBase localOrBase, IrrAnnualizedKey period) {
        // The label is the result field's name, then a line break, then the period name, so
        // headers show on two lines.
        guiField.registerAdditionalData(PERIOD_NAME, descriptionHandler.getName(field) + "\n" + periodName);
        guiField.registerAdditionalData(LOCAL_OR_BASE, localOrBase);
        guiField.registerAdditionalData(ANNUALIZED, period);
    }

    public String getName(DoubleField field) {
        return field.getAdditionalData(PERIOD_NAME);
    }

    /**
     * Chooses the row label. If an instrument is set, the label is the instrument's text.
     * Otherwise, if the segment and group ids are equal, it is the segment's text; if they differ,
     * it is the group's text. For example, segment 7 with group 7 uses the segment stringifier,
     * and segment 7 with group 3 uses the group stringifier.
     */
    private void addStringifierForNode(ObjectTypeBuilder builder) {
        MoStringifier moStringifier = new MoStringifier() {
            @Override
            public String toString(ManagedObject resultMo, ReadOnlyMoSet moSet) {
                if (resultMo.get(instrumentIdField) != null) {
                    MoStringifier instrumentStringifier = TypeStringifiers.getStringifier(InstrumentType.INSTANCE);
                    ManagedObject instrMo = MoLinkUtils.findTargetMo(resultMo, instrumentIdField, moSet);
                    return instrumentStringifier.toString(instrMo, moSet);
                }
                if (Utils.equals(resultMo.get(udSegmentIdField), resultMo.get(udGroupIdField))) {
                    MoStringifier classifStringifier = TypeStringifiers.getStringifier(UdSegmentType.INSTANCE);
                    ManagedObject classifMo = MoLinkUtils.findTargetMo(resultMo, udSegmentIdField, moSet);
                    return classifStringifier.toString(classifMo, moSet);
                } else {
                    MoStringifier groupStringifier = TypeStringifiers.getStringifier(UdGroupType.INSTANCE);
                    ManagedObject groupMo = MoLinkUtils.findTargetMo(resultMo, udGroupIdField, moSet);
                    return groupStringifier.toString(groupMo, moSet);
                }
            }
        };
        // The same stringifier is registered for the whole type and for the id field, so both show
        // the same label.
        TypeStringifiers.registerStringifier(builder.getObjectType(), moStringifier);
        FieldStringifiers.registerStringifier(idField, moStringifier);
    }

    private void addStringifierForChildPortfolio() {
        // Shows the linked portfolio's name, or an empty string when the link resolves to no
        // portfolio.
        FieldStringifiers.registerStringifier(childPtfIdField, (portfCompoMo, readOnlyMoSet) -> {
            ManagedObject portfMo = MoLinkUtils.findTargetMo(portfCompoMo, childPtfIdField, readOnlyMoSet);
            if (portfMo != null) {
                return portfMo.get(PortfolioType.NAME);
            }
            return "";
        });

    }

    private void addStringifierForCurrency() {
        // Shows the currency's ISO code by looking up the currency by id. The result is empty when
        // the id is null or no currency matches.
        FieldStringifiers.registerStringifier(localCurrencyIdField, (mo, readOnlyMoSet) -> {
            Integer currencyId = mo.get(localCurrencyIdField);
            if (currencyId != null) {
                ManagedObject currencyMo = readOnlyMoSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, currencyId));
                if (currencyMo != null) {
                    return currencyMo.get(TCurrencyType.CURRENCY_ISO_CODE);
                }
            }
            return "";
        });
    }

    /**
     * The frequencies are reloaded with the same filter so PeriodComparator can order the map
     * keys. Each value is the list of four fields for that period. An id that got no fields at
     * build time maps to a list of nulls.
     */
    public Map<Integer, List<DoubleField>> getIrrFieldsForPeriods(Collection<Integer> allPeriodId) {
        MoList allPeriodMos = moSet.getAll(TFrequencyType.INSTANCE, new AttribFrequencyFilter());
        Map<Integer, List<DoubleField>> irrFieldsByPeriod = new TreeMap<>(new PeriodComparator(true, allPeriodMos));
        List<Integer> periodIds = new ArrayList<>(allPeriodId);
        for (Integer periodId : periodIds) {
            irrFieldsByPeriod.put(periodId, getIrrFieldForPeriod(periodId));
        }
        return irrFieldsByPeriod;
    }


    /**
     * The order is fixed: base, local, base not annualized, local not annualized. Callers that
     * read by index depend on this order.
     */
    private List<DoubleField> getIrrFieldForPeriod(Integer periodId) {
        ArrayList<DoubleField> fields = new ArrayList<>();
        fields.add(baseResultByPeriodId.get(periodId));
        fields.add(localResultByPeriodId.get(periodId));
        fields.add(baseNotAnnualizedResultByPeriodId.get(periodId));
        fields.add(localNotAnnualizedResultByPeriodId.get(periodId));
        return fields;
    }

    /**
     * Accepts a frequency only when all of these hold: it has a day or month count, it is an
     * attribution period, its id is not -3, and its IS_PERIOD value is TRUE.
     */
    private static class AttribFrequencyFilter implements MoFilter {
        @Override
        public boolean accept(ManagedObject mo) {
            int frequencyId = mo.get(TFrequencyType.ID);
            Integer daysNbr = mo.get(TFrequencyType.DAYS_NUMBER);
            Integer monthsNbr = mo.get(TFrequencyType.MONTHS_NUMBER);

            if (daysNbr == null && monthsNbr == null) {
                return false;
            }
            return TFrequencyUtils.isAttributionPeriod(mo) && -3 != frequencyId && Boolean.TRUE.equals(mo.get(TFrequencyType.IS_PERIOD));
        }
    }

    /**
     * Creates a row of this type with only its key id set.
     */
    public ManagedObject createRoot(int rootId) {
        return ManagedObjectBuilder.init(type).set(idField, rootId).getMo();
    }

    /**
     * Exposes this type's fields through the AttrResult interface. The fields this type has are
     * returned, the head-stock getters return null, and every other getter throws
     * InvalidCodeException.
     */
    private class Result implements AttrResult {
        @Override
        public ObjectType getObjectType() {
            return type;
        }

        public LongField getId() {
            return idField;
        }

        @Override
        public LinkField getPortfolioField() {
            return portfolioField;
        }

        @Override
        public LinkField getConfigurationField() {
            throw new InvalidCodeException("Method should not be called");
        }

        @Override
        public LinkField getBenchmarkField() {
            throw new InvalidCodeException("Method should not be called");
        }

        @Override
        public LinkField getInstrumentField() {
            return instrumentIdField;
        }

        public IntegerField getInstrReleaseNumberField() {
            throw new InvalidCodeException("Method should not be called");
        }

        @Override
        public LinkField getUdSegmentField() {
            return udSegmentIdField;
        }
        @Override
        public LinkField getUserDefinedGroupField() {
            return udGroupIdField;
        }
        @Override
        public DateField getCalculDateField() {
            throw new InvalidCodeException("Method should not be called");
        }

        @Override
        public DateField getBeginDateField() {
            throw new InvalidCodeException("Method should not be called");
        }

        @Override
        public DateField getEndDateField() {
            throw new InvalidCodeException("Method should not be called");
        }

        @Override
        public LinkField getFrequencyField() {
            throw new InvalidCodeException("Method should not be called");
        }

        @Override
        public LinkField getChildPortfolioField() {
            return childPtfIdField;
        }

        @Override
        public LinkField getHeadStockIdField() {
            return null;
        }

        public BooleanField getIsHeadStockField() {
            return null;
        }

        public LinkField getClassCurrencyField() {
            throw new InvalidCodeException("Method should not be called");
        }

        public Field getSamplingFrequencyField() {
            throw new InvalidCodeException("Method should not be called");
        }

        public LinkField getUserField() {
            throw new InvalidCodeException("Method should not be called");
        }

        public DateField getRunningDateField() {
            throw new InvalidCodeException("Method should not be called");
        }

        public BooleanField isVintageField() {
            throw new InvalidCodeException("Method should not be called");
        }
    }

}
