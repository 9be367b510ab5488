/*
 * Defines the currency object type: its database table and fields, the display and comparison
 * hooks for it, and a fixed table of built-in currency rows. Static initializers run in textual
 * order, so the builder must exist before the fields are declared, and the fields must exist
 * before the static blocks that register stringifiers and build rows. Each MoTCurrencyType
 * constructor adds its row to the builder. The static helpers treat currencies that share an ISO
 * code as siblings, and use that grouping to pick a valuation-point variant of a currency from a
 * MoSet.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.internaltypology.TAnnualizationDaysCountType;
import com.brabetor.metamodel.typology.internaltypology.TIndexRateMethodologyType;
import com.brabetor.metamodel.typology.utils.CurrencyLgStringifier;
import com.brabetor.metamodel.typology.utils.CurrencyMoComparator;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;

public class TCurrencyType {

    /**
     * Declared first because every field below and INSTANCE are obtained from this builder during
     * class initialization; moving it lower would leave it null when those initializers run.
     */
    private static final TypologyTypeBuilder builder =
            TypologyTypeBuilder.codeAsUnique("TCurrency", "T_CURRENCY", "CURRENCY_ID");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.getExtNameField();
    /**
     * Both bounds passed to asString are 3. Every built-in row, including the undefined row,
     * supplies a three-character value here.
     */
    public static final StringField CURRENCY_ISO_CODE = FieldFactory.init(builder, "currencyIsoCode", "CURRENCY_ISO_CODE")
            .asString(3, 3);

    /**
     * A nullable hard link to a composite index. Built-in rows set it explicitly to null.
     */
    public static final LinkField INDEX_ID = FieldFactory.init(builder, "indexId", "INDEX_ID")
            .setNullAllowed(true)
            .asLink(CompositeIndexType.INSTANCE);
    /**
     * A nullable soft link to an instrument reference. The postInit block also creates a foreign
     * key from this field to InstrumentType.ID.
     */
    public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID")
            .setNullAllowed(true)
            .asSoftLink(ATTRInstrRefType.INSTANCE);

    /**
     * Non-null, with the 360-day count row as default. The constructor also sets this same ID
     * explicitly. AnnualizationStringifier renders this default as an empty string.
     */
    public static final LinkField ANNUALIZATION_DAYS_COUNT_ID = FieldFactory.init(builder, "annualizationDaysCountId", "ANNUALIZATION_DAYS_COUNT_ID")
            .setNullAllowed(false)
            .setDefaultValue(TAnnualizationDaysCountType.DAYS_COUNT_360_MO.getId())
            .asSoftLink(TAnnualizationDaysCountType.INSTANCE);
    /**
     * Non-null, with the arithmetic methodology row as default. Unlike the day count, the
     * constructor never sets this field, so built-in rows carry only whatever the declared default
     * provides.
     */
    public static final LinkField INDEX_RATE_METHODOLOGY_ID = FieldFactory.init(builder, "indexRateMethodologyId", "INDEX_RATE_METHODOLOGY_ID")
            .setNullAllowed(false)
            .setDefaultValue(TIndexRateMethodologyType.ARITHMETIC_INDEX_RATE_METHODOLOGY_MO.getId())
            .asSoftLink(TIndexRateMethodologyType.INSTANCE);

    /**
     * Nullable link to a valuation point. In findDefaultCurrencyValuationPointId a null value is
     * accepted just like a link to the default point, so an unlinked row can be chosen as the
     * default variant.
     */
    public static final LinkField VALUATION_POINT_ID = FieldFactory.init(builder, "valuationPointId", "VALUATION_POINT_ID")
            .setNullAllowed(true)
            .asLink(TValuationPointType.INSTANCE);

    /**
     * Only five built-in rows pass true here (JPY, CHF, GBP, USD, EUR); all others go through the
     * four-argument constructor, which passes false.
     */
    public static final BooleanField PREFERED_CURRENCY = FieldFactory.init(builder, "preferedCurrency", "PREFERED_CURRENCY")
            .asBoolean();

    static {
        // The day-count field gets its own stringifier so the common 360 default shows as blank,
        // while any other value is rendered by the day-count type's stringifier.
        FieldStringifiers.registerStringifier(ANNUALIZATION_DAYS_COUNT_ID, new AnnualizationStringifier());
        // The valuation point link is shown by looking up the target row and formatting it with
        // the valuation point type's registered stringifier. That stringifier is fetched now, at
        // class initialization.
        FieldStringifiers.registerStringifier(VALUATION_POINT_ID, new MoLinkStringifier(VALUATION_POINT_ID, TypeStringifiers.getStringifier(TValuationPointType.INSTANCE)));
        // Two type-level renderers are registered: a plain one and a separate one used for
        // tooltips.
        TypeStringifiers.registerStringifier(INSTANCE, new CurrencyStringifier());
        TypeStringifiers.registerTooltipStringifier(INSTANCE, new CurrencyLgStringifier());
        // Ties EXT_NAME to the NAME field of the currency language type, matching the language
        // table created in postInit.
        TypeStringifiers.registerLgField(EXT_NAME, TCurrencyLgType.NAME);
        // Tags this object type with the currency characteristic value, so code that reads
        // CHARACTERISTIC_TYPE from the type's additional data can identify it.
        INSTANCE.registerAdditionalData(TTypogenCharacteristicType.CHARACTERISTIC_TYPE, TTypogenCharacteristicType.TypogenCharacteristic.MO_T_CURRENCY);


        // Each comparison wraps the currency row in a MoComparable backed by a
        // CurrencyMoComparator. That comparator is built over the MoSet passed in, so ordering can
        // use other rows from that set. The third lambda argument is not used.
        Comparators.registerComparator(INSTANCE, (currencyMo, moSet, handler) -> {
            return new MoComparable(currencyMo, new CurrencyMoComparator(moSet));
        });
    }

    /**
     * A field-level stringifier for ANNUALIZATION_DAYS_COUNT_ID, registered in the first static
     * block.
     */
    private static class AnnualizationStringifier implements MoStringifier {

        @Override
        public String toString(ManagedObject currencyMo, ReadOnlyMoSet moSet) {
            // Resolves the day-count row that the currency links to, using moSet for the lookup.
            // The result is dereferenced without a null check, so the link is expected to resolve.
            ManagedObject mo = MoLinkUtils.findTargetMo(currencyMo, ANNUALIZATION_DAYS_COUNT_ID, moSet);

            // Compares by ID rather than by object identity. Any row whose ID equals the 360
            // default's ID is suppressed, even if it is a different instance.
            if (TAnnualizationDaysCountType.DAYS_COUNT_360_MO.getId().equals(mo.get(TAnnualizationDaysCountType.ID))) {
                return "";
            }

            // For every other day count, formatting is delegated to the day-count type's
            // registered stringifier, looked up on each call.
            MoStringifier moStringifier = TypeStringifiers.getStringifier(TAnnualizationDaysCountType.INSTANCE);
            return moStringifier.toString(mo, moSet);
        }
    }

    static {
        // These steps are handed to postInit instead of running immediately. They link the
        // language table and add the instrument foreign key at whatever point the builder invokes
        // the callback.
        builder.postInit(() -> {
            builder.createLg(TCurrencyLgType.INSTANCE);
            builder.createForeignKey(INSTR_ID, InstrumentType.ID);
        });
    }

    /**
     * Serves both as the ID of UNDEFINED_MO and as the "not found" result of
     * findDefaultCurrencyValuationPointId, so callers cannot tell those two cases apart by value.
     */
    public static final Integer UNDEFINED_CURRENCY = -1;

    /**
     * Both constructors are private, so rows of this class can only be created here, in the static
     * table below.
     */
    public static class MoTCurrencyType extends WritableManagedObject {

        /**
         * Convenience form for ordinary rows: it forwards with the preferred flag set to false.
         */
        private MoTCurrencyType(Integer currencyId, String extCode, String extName, String currencyIsoCode) {
            this(currencyId, extCode, extName, currencyIsoCode, false);
        }

        private MoTCurrencyType(Integer currencyId, String extCode, String extName, String currencyIsoCode,
                                boolean isPrefered) {
            // Passing INSTANCE ties the row to the currency type before any field is set on it.
            super(INSTANCE);

            this.set(ID, currencyId);
            this.set(EXT_CODE, extCode);
            this.set(EXT_NAME, extName);
            this.set(CURRENCY_ISO_CODE, currencyIsoCode);
            this.set(PREFERED_CURRENCY, isPrefered);

            // Index and instrument links start empty for every built-in row, the day count takes
            // its 360-day default, and the valuation point is left unset. Such rows match the null
            // branch of the valuation point filter in findDefaultCurrencyValuationPointId.
            this.set(INDEX_ID, null);
            this.set(INSTR_ID, null);
            this.set(ANNUALIZATION_DAYS_COUNT_ID, TAnnualizationDaysCountType.DAYS_COUNT_360_MO.getId());

            // Runs last so the row is registered with the builder only after all its fields are
            // populated. Every constructed row, including UNDEFINED_MO, is added this way.
            builder.add(this);
        }

        /**
         * Reads the three-character code straight from the row; there is no fallback if it is
         * unset.
         */
        public String getIsoCode() {
            return get(CURRENCY_ISO_CODE);
        }
    }

    /**
     * A blank final, assigned only at the end of the last static block, after all 180 real rows
     * have been built.
     */
    public static final MoTCurrencyType UNDEFINED_MO;

    /**
     * Two currencies count as siblings when their ISO codes match, regardless of ID or ext code.
     * Two nulls are siblings, and null paired with a row is not. For example, USD and USN rows are
     * not siblings because their codes differ.
     */
    public static boolean areSiblings(ManagedObject currencyMo1, ManagedObject currencyMo2) {
        if (currencyMo1 == null && currencyMo2 == null) {
            return true;
        }
        if (currencyMo1 == null || currencyMo2 == null) {
            return false;
        }

        // The codes are compared with StringUtils.equals rather than calling equals on either
        // value.
        return StringUtils.equals(currencyMo1.get(CURRENCY_ISO_CODE), currencyMo2.get(CURRENCY_ISO_CODE));
    }

    /**
     * moSet is dereferenced without a null check, so it must be non-null. A null currencyMo yields
     * false before moSet is touched.
     */
    public static boolean hasValuationPoint(ManagedObject currencyMo, MoSet moSet) {
        if (currencyMo == null) {
            return false;
        }
        // With no valuation point objects in the set there is nothing to resolve, so the answer is
        // false without searching currencies.
        if (!moSet.hasObjects(TValuationPointType.INSTANCE)) {
            return false;
        }
        // A currency only has valuation points when other currencies share its ISO code
        String shareCurencyIsoCode = currencyMo.get(CURRENCY_ISO_CODE);
        // The search covers every currency in moSet with the same ISO code, and includes
        // currencyMo itself when it is in the set. For example, two EUR rows give size 2 and true,
        // while a lone EUR row gives 1 and false.
        MoList currenciesWithSameIsoCode = moSet.find(TCurrencyType.INSTANCE, CURRENCY_ISO_CODE, shareCurencyIsoCode);
        return currenciesWithSameIsoCode.size() > 1;
    }

    /**
     * Returns the ID of a currency row, not of a valuation point, or UNDEFINED_CURRENCY (-1) when
     * any step finds nothing. It relies on hasValuationPoint for the null check on currencyMo and
     * for the existence of valuation points and siblings.
     */
    public static Integer findDefaultCurrencyValuationPointId(ManagedObject currencyMo, MoSet moSet) {
        if (!hasValuationPoint(currencyMo, moSet)) {
            return TCurrencyType.UNDEFINED_CURRENCY;
        }

        // The default valuation point is the first one flagged IS_DEFAULT. If several are flagged,
        // the order moSet returns decides which one wins.
        ManagedObject defaultValuationPointMo = moSet.find(TValuationPointType.INSTANCE, TValuationPointType.IS_DEFAULT, true).getFirstOrNull();
        if (defaultValuationPointMo == null) {
            return TCurrencyType.UNDEFINED_CURRENCY;
        }

        // currencyMo is known to be non-null here, because hasValuationPoint returned true.
        String curencyIsoCode = currencyMo.get(CURRENCY_ISO_CODE);
        // This picks, among currencies with the same ISO code, the first whose valuation point is
        // either unset or equal to the default point's ID. For example, with default point P and
        // EUR rows A (point null), B (point P) and C (point Q), rows A and B both qualify and C is
        // excluded.
        ManagedObject defaultCurrencyValuationPointMo = moSet.getAll(TCurrencyType.INSTANCE, new AndFilter(new MoFilter[]{
                new MoFieldFilter(CURRENCY_ISO_CODE, curencyIsoCode),
                new OrFilter(new MoFilter[]{new IsNullFilter(VALUATION_POINT_ID), new MoFieldFilter(VALUATION_POINT_ID, defaultValuationPointMo.get(TValuationPointType.ID))})}))
                .getFirstOrNull();
        // This can happen when every sibling is linked to some non-default point.
        if (defaultCurrencyValuationPointMo == null) {
            return TCurrencyType.UNDEFINED_CURRENCY;
        }

        return defaultCurrencyValuationPointMo.get(TCurrencyType.ID);
    }

    static {

        // IDs run from 1 to 180 in steps of one. In each of these rows the ext code equals the ISO
        // code, and index links, instrument links and the day count are set by the shared
        // constructor. Each call registers its row through builder.add, so the statements
        // themselves discard the returned objects.
        new MoTCurrencyType(1, "ALL", "Lek", "ALL");
        new MoTCurrencyType(2, "DZD", "Algerian Dinar", "DZD");
        new MoTCurrencyType(3, "ARS", "Argentine Peso", "ARS");
        new MoTCurrencyType(4, "AUD", "Australian Dollar", "AUD");
        new MoTCurrencyType(5, "BSD", "Bahamian Dollar", "BSD");
        new MoTCurrencyType(6, "BHD", "Bahraini Dinar", "BHD");
        new MoTCurrencyType(7, "BDT", "Taka", "BDT");
        new MoTCurrencyType(8, "AMD", "Armenian Dram", "AMD");
        new MoTCurrencyType(9, "BBD", "Barbados Dollar", "BBD");
        new MoTCurrencyType(10, "BMD", "Bermudian Dollar (Bermuda Dollar)", "BMD");
        new MoTCurrencyType(11, "BTN", "Ngultrum", "BTN");
        new MoTCurrencyType(12, "BOB", "Boliviano", "BOB");
        new MoTCurrencyType(13, "BWP", "Pula", "BWP");
        new MoTCurrencyType(14, "BZD", "Belize Dollar", "BZD");
        new MoTCurrencyType(15, "SBD", "Solomon Islands Dollar", "SBD");
        new MoTCurrencyType(16, "BND", "Brunei Dollar", "BND");
        new MoTCurrencyType(17, "MMK", "Kyat", "MMK");
        new MoTCurrencyType(18, "BIF", "Burundi Franc", "BIF");
        new MoTCurrencyType(19, "KHR", "Riel", "KHR");
        new MoTCurrencyType(20, "CAD", "Canadian Dollar", "CAD");
        new MoTCurrencyType(21, "CVE", "Cape Verde Escudo", "CVE");
        new MoTCurrencyType(22, "KYD", "Cayman Islands Dollar", "KYD");
        new MoTCurrencyType(23, "LKR", "Sri Lanka Rupee", "LKR");
        new MoTCurrencyType(24, "CLP", "Chilean Peso", "CLP");
        new MoTCurrencyType(25, "CNY", "Yuan Renminbi", "CNY");
        new MoTCurrencyType(26, "COP", "Colombian Peso", "COP");
        new MoTCurrencyType(27, "KMF", "Comoro Franc", "KMF");
        new MoTCurrencyType(28, "CRC", "Costa Rican Colon", "CRC");
        new MoTCurrencyType(29, "HRK", "Croatian Kuna", "HRK");
        new MoTCurrencyType(30, "CUP", "Cuban Peso", "CUP");
        new MoTCurrencyType(31, "CZK", "Czech Koruna", "CZK");
        new MoTCurrencyType(32, "DKK", "Danish Krone", "DKK");
        new MoTCurrencyType(33, "DOP", "Dominican Peso", "DOP");
        new MoTCurrencyType(34, "SVC", "El Salvador Colon", "SVC");
        new MoTCurrencyType(35, "ETB", "Ethiopian Birr", "ETB");
        new MoTCurrencyType(36, "ERN", "Nakfa", "ERN");
        new MoTCurrencyType(37, "EEK", "Kroon", "EEK");
        new MoTCurrencyType(38, "FKP", "Falkland Islands Pound", "FKP");
        new MoTCurrencyType(39, "FJD", "Fiji Dollar", "FJD");
        new MoTCurrencyType(40, "DJF", "Djibouti Franc", "DJF");
        new MoTCurrencyType(41, "GMD", "Dalasi", "GMD");
        new MoTCurrencyType(42, "GIP", "Gibraltar Pound", "GIP");
        new MoTCurrencyType(43, "GTQ", "Quetzal", "GTQ");
        new MoTCurrencyType(44, "GNF", "Guinea Franc", "GNF");
        new MoTCurrencyType(45, "GYD", "Guyana Dollar", "GYD");
        new MoTCurrencyType(46, "HTG", "Gourde", "HTG");
        new MoTCurrencyType(47, "HNL", "Lempira", "HNL");
        new MoTCurrencyType(48, "HKD", "Hong Kong Dollar", "HKD");
        new MoTCurrencyType(49, "HUF", "Forint", "HUF");
        new MoTCurrencyType(50, "ISK", "Iceland Krona", "ISK");
        new MoTCurrencyType(51, "INR", "Indian Rupee", "INR");
        new MoTCurrencyType(52, "IDR", "Rupiah", "IDR");
        new MoTCurrencyType(53, "IRR", "Iranian Rial", "IRR");
        new MoTCurrencyType(54, "IQD", "Iraqi Dinar", "IQD");
        new MoTCurrencyType(55, "ILS", "New Israeli Sheqel", "ILS");
        new MoTCurrencyType(56, "JMD", "Jamaican Dollar", "JMD");
        new MoTCurrencyType(57, "JPY", "Yen", "JPY", true);
        new MoTCurrencyType(58, "KZT", "Tenge", "KZT");
        new MoTCurrencyType(59, "JOD", "Jordanian Dinar", "JOD");
        new MoTCurrencyType(60, "KES", "Kenyan Shilling", "KES");
        new MoTCurrencyType(61, "KPW", "North Korean Won", "KPW");
        new MoTCurrencyType(62, "KRW", "Won", "KRW");
        new MoTCurrencyType(63, "KWD", "Kuwaiti Dinar", "KWD");
        new MoTCurrencyType(64, "KGS", "Som", "KGS");
        new MoTCurrencyType(65, "LAK", "Kip", "LAK");
        new MoTCurrencyType(66, "LBP", "Lebanese Pound", "LBP");
        new MoTCurrencyType(67, "LSL", "Loti", "LSL");
        new MoTCurrencyType(68, "LVL", "Latvian Lats", "LVL");
        new MoTCurrencyType(69, "LRD", "Liberian Dollar", "LRD");
        new MoTCurrencyType(70, "LYD", "Libyan Dinar", "LYD");
        new MoTCurrencyType(71, "LTL", "Lithuanian Litas", "LTL");
        new MoTCurrencyType(72, "MOP", "Pataca", "MOP");
        new MoTCurrencyType(73, "MWK", "Kwacha", "MWK");
        new MoTCurrencyType(74, "MYR", "Malaysian Ringgit", "MYR");
        new MoTCurrencyType(75, "MVR", "Rufiyaa", "MVR");
        new MoTCurrencyType(76, "MRO", "Ouguiya", "MRO");
        new MoTCurrencyType(77, "MUR", "Mauritius Rupee", "MUR");
        new MoTCurrencyType(78, "MXN", "Mexican Peso", "MXN");
        new MoTCurrencyType(79, "MNT", "Tugrik", "MNT");
        new MoTCurrencyType(80, "MDL", "Moldovan Leu", "MDL");
        new MoTCurrencyType(81, "MAD", "Moroccan Dirham", "MAD");
        new MoTCurrencyType(82, "OMR", "Rial Omani", "OMR");
        new MoTCurrencyType(83, "NAD", "Namibia Dollar", "NAD");
        new MoTCurrencyType(84, "NPR", "Nepalese Rupee", "NPR");
        new MoTCurrencyType(85, "ANG", "Netherlands Antillian Guilder", "ANG");
        new MoTCurrencyType(86, "AWG", "Aruban Guilder", "AWG");
        new MoTCurrencyType(87, "VUV", "Vatu", "VUV");
        new MoTCurrencyType(88, "NZD", "New Zealand Dollar", "NZD");
        new MoTCurrencyType(89, "NIO", "Cordoba Oro", "NIO");
        new MoTCurrencyType(90, "NGN", "Naira", "NGN");
        new MoTCurrencyType(91, "NOK", "Norwegian Krone", "NOK");
        new MoTCurrencyType(92, "PKR", "Pakistan Rupee", "PKR");
        new MoTCurrencyType(93, "PAB", "Balboa", "PAB");
        new MoTCurrencyType(94, "PGK", "Kina", "PGK");
        new MoTCurrencyType(95, "PYG", "Guarani", "PYG");
        new MoTCurrencyType(96, "PEN", "Nuevo Sol", "PEN");
        new MoTCurrencyType(97, "PHP", "Philippine Peso", "PHP");
        new MoTCurrencyType(98, "GWP", "Guinea-Bissau Peso", "GWP");
        new MoTCurrencyType(99, "QAR", "Qatari Rial", "QAR");
        new MoTCurrencyType(100, "RUB", "Russian Ruble", "RUB");
        new MoTCurrencyType(101, "RWF", "Rwanda Franc", "RWF");
        new MoTCurrencyType(102, "SHP", "Saint Helena Pound", "SHP");
        new MoTCurrencyType(103, "STD", "Dobra", "STD");
        new MoTCurrencyType(104, "SAR", "Saudi Riyal", "SAR");
        new MoTCurrencyType(105, "SCR", "Seychelles Rupee", "SCR");
        new MoTCurrencyType(106, "SLL", "Leone", "SLL");
        new MoTCurrencyType(107, "SGD", "Singapore Dollar", "SGD");
        new MoTCurrencyType(108, "VND", "Dong", "VND");
        new MoTCurrencyType(109, "SOS", "Somali Shilling", "SOS");
        new MoTCurrencyType(110, "ZAR", "Rand", "ZAR");
        new MoTCurrencyType(111, "SZL", "Lilangeni", "SZL");
        new MoTCurrencyType(112, "SEK", "Swedish Krona", "SEK");
        new MoTCurrencyType(113, "CHF", "Swiss Franc", "CHF", true);
        new MoTCurrencyType(114, "SYP", "Syrian Pound", "SYP");
        new MoTCurrencyType(115, "THB", "Baht", "THB");
        new MoTCurrencyType(116, "TOP", "Pa'anga", "TOP");
        new MoTCurrencyType(117, "TTD", "Trinidad and Tobago Dollar", "TTD");
        new MoTCurrencyType(118, "AED", "UAE Dirham", "AED");
        new MoTCurrencyType(119, "TND", "Tunisian Dinar", "TND");
        new MoTCurrencyType(120, "UGX", "Uganda Shilling", "UGX");
        new MoTCurrencyType(121, "MKD", "Denar", "MKD");
        new MoTCurrencyType(122, "EGP", "Egyptian Pound", "EGP");
        new MoTCurrencyType(123, "GBP", "Pound Sterling", "GBP", true);
        new MoTCurrencyType(124, "TZS", "Tanzanian Shilling", "TZS");
        new MoTCurrencyType(125, "USD", "US Dollar", "USD", true);
        new MoTCurrencyType(126, "UYU", "Peso Uruguayo", "UYU");
        new MoTCurrencyType(127, "UZS", "Uzbekistan Sum", "UZS");
        new MoTCurrencyType(128, "WST", "Tala", "WST");
        new MoTCurrencyType(129, "YER", "Yemeni Rial", "YER");
        new MoTCurrencyType(130, "ZMK", "Zambian Kwacha", "ZMK");
        new MoTCurrencyType(131, "TWD", "New Taiwan Dollar", "TWD");
        new MoTCurrencyType(132, "CUC", "Peso Convertible", "CUC");
        new MoTCurrencyType(133, "ZWL", "Zimbabwe Dollar", "ZWL");
        new MoTCurrencyType(134, "TMT", "Manat", "TMT");
        new MoTCurrencyType(135, "GHS", "Cedi", "GHS");
        new MoTCurrencyType(136, "VEF", "Bolivar Fuerte", "VEF");
        new MoTCurrencyType(137, "SDG", "Sudanese Pound", "SDG");
        new MoTCurrencyType(138, "UYI", "Uruguay Peso en Unidades Indexadas", "UYI");
        new MoTCurrencyType(139, "RSD", "Serbian Dinar", "RSD");
        new MoTCurrencyType(140, "MZN", "Metical", "MZN");
        new MoTCurrencyType(141, "AZN", "Azerbaijanian Manat", "AZN");
        new MoTCurrencyType(142, "RON", "New Leu", "RON");
        new MoTCurrencyType(143, "CHE", "WIR Euro", "CHE");
        new MoTCurrencyType(144, "CHW", "WIR Franc", "CHW");
        new MoTCurrencyType(145, "TRY", "Turkish Lira", "TRY");
        new MoTCurrencyType(146, "XAF", "CFA Franc BEAC ‡", "XAF");
        new MoTCurrencyType(147, "XCD", "East Caribbean Dollar", "XCD");
        new MoTCurrencyType(148, "XOF", "CFA Franc BCEAO †", "XOF");
        new MoTCurrencyType(149, "XPF", "CFP Franc", "XPF");
        new MoTCurrencyType(150, "XBA", "Bond Markets Units Eur.Comp. Unit(EURCO)", "XBA");
        new MoTCurrencyType(151, "XBB", "European Monetary Unit (E.M.U.-6)", "XBB");
        new MoTCurrencyType(152, "XBC", "European Unit of Account 9(E.U.A.-9)", "XBC");
        new MoTCurrencyType(153, "XBD", "European Unit of Account 17(E.U.A.-17)", "XBD");
        new MoTCurrencyType(154, "XAU", "Gold", "XAU");
        new MoTCurrencyType(155, "XDR", "SDR", "XDR");
        new MoTCurrencyType(156, "XAG", "Silver", "XAG");
        new MoTCurrencyType(157, "XPT", "Platinum", "XPT");
        new MoTCurrencyType(158, "XTS", "Codes reserved for testing purposes", "XTS");
        new MoTCurrencyType(159, "XPD", "Palladium", "XPD");
        new MoTCurrencyType(160, "SRD", "Surinam Dollar", "SRD");
        new MoTCurrencyType(161, "MGA", "Malagasy Ariary", "MGA");
        new MoTCurrencyType(162, "COU", "Unidad de Valor Real", "COU");
        new MoTCurrencyType(163, "AFN", "Afghani", "AFN");
        new MoTCurrencyType(164, "TJS", "Somoni", "TJS");
        new MoTCurrencyType(165, "AOA", "Kwanza", "AOA");
        new MoTCurrencyType(166, "BYR", "Belarussian Ruble", "BYR");
        new MoTCurrencyType(167, "BGN", "Bulgarian Lev", "BGN");
        new MoTCurrencyType(168, "CDF", "Congolese Franc", "CDF");
        new MoTCurrencyType(169, "BAM", "Convertible Marks", "BAM");
        new MoTCurrencyType(170, "EUR", "Euro", "EUR", true);
        new MoTCurrencyType(171, "MXV", "Mexican Unidad de Inversion (UDI)", "MXV");
        new MoTCurrencyType(172, "UAH", "Hryvnia", "UAH");
        new MoTCurrencyType(173, "GEL", "Lari", "GEL");
        new MoTCurrencyType(174, "BOV", "Mvdol", "BOV");
        new MoTCurrencyType(175, "PLN", "Zloty", "PLN");
        new MoTCurrencyType(176, "BRL", "Brazilian Real", "BRL");
        new MoTCurrencyType(177, "CLF", "Unidades de fomento", "CLF");
        new MoTCurrencyType(178, "USN", "US Dollar (Next day)", "USN");
        new MoTCurrencyType(179, "USS", "US Dollar (Same day)", "USS");
        new MoTCurrencyType(180, "XXX", "Investment Units", "XXX");

        // The placeholder row uses ID -1 and a dash for its ext code and name. Its ISO code is a
        // dash padded with two spaces to three characters. It is built after the real rows and
        // goes through the same constructor, so it is also added to the builder.
        UNDEFINED_MO = new MoTCurrencyType(UNDEFINED_CURRENCY, "-", "-", "-  ");
    }
}
