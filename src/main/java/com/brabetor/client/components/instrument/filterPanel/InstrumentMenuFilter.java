package com.brabetor.client.components.instrument.filterPanel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.instrument.InstrExternalCodesTypeManager;
import com.brabetor.client.components.instrument.InstrFreeIndicatorsTypeManager;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.typologies.TypogenTypeManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.MoFilterPanelBuilder;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.instrument.KeyRatesType;
import com.brabetor.metamodel.instrument.QuoteType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.data.instruments.InstrumentFieldCategory;
import com.brabetor.tablemodel.restitution.ExternalCodeHeaderStringifier;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;

/**
 * Utility class to add menu filter to a instrument filter panel builder.
 */
public class InstrumentMenuFilter {

    /**
     * Build the menu filter to a builder.
     *
     * @param catLevelChoice
     *            the choice
     * @param builder
     *            the builder
     * @param panelContext
     *            the panel contexte
     * @param typogenTypeManager
     *            the typogen type manager
     * @param instrFreeIndicatorsTypeManager
     *            the indicator type manager
     * @param instrExternalCodesTypeManager
     *            the external codes type manager
     */
    public static void build(InstrumentFilterPanel.FilterChoice catLevelChoice, MoFilterPanelBuilder builder, MoPanelContext panelContext,
                             TypogenTypeManager typogenTypeManager, InstrFreeIndicatorsTypeManager instrFreeIndicatorsTypeManager,
                             InstrExternalCodesTypeManager instrExternalCodesTypeManager) {
        // Each choice adds its own set of submenus, and the calls run in menu order, so within a
        // case the order of the add calls is the order the submenus appear. Choices with no case
        // here, if any, add nothing to the builder.
        switch (catLevelChoice) {
            case MAIN_CHARAC:
                addMainCharac(builder, false);
                addTypogenFields(builder, panelContext.getDescriptionHandler(), typogenTypeManager);
                break;
            // This is the only choice that reads the mo set rather than the description handler,
            // because the favorite code headers are stringified from the mo set's content.
            case MAIN_CHARAC_WITH_FAVORITE_EXT_CODES:
                addMainCharac(builder, false);
                addFavoriteExternalCodesFields(builder, panelContext.getMoSet());
                break;
            case MAIN_CHARAC_WITH_ALL_EXT_CODES:
                addMainCharac(builder, false);
                addAllExternalCodesFields(builder, panelContext.getDescriptionHandler(), instrExternalCodesTypeManager);
                addTypogenFields(builder, panelContext.getDescriptionHandler(), typogenTypeManager);
                break;
            // This is the same as MAIN_CHARAC_WITH_ALL_EXT_CODES except that the additional
            // characteristics also carry the underlying instrument fields.
            case MAIN_CHARAC_WITH_ALL_EXT_CODES_AND_UNDER_INSTR:
                addMainCharac(builder, true);
                addAllExternalCodesFields(builder, panelContext.getDescriptionHandler(), instrExternalCodesTypeManager);
                addTypogenFields(builder, panelContext.getDescriptionHandler(), typogenTypeManager);
                break;
            // This choice omits the main characteristics and keeps only the external codes and the
            // user defined typogens.
            case TYPOGENS_WITH_ALL_EXT_CODES:
                addAllExternalCodesFields(builder, panelContext.getDescriptionHandler(), instrExternalCodesTypeManager);
                addTypogenFields(builder, panelContext.getDescriptionHandler(), typogenTypeManager);
                break;
            case ONLY_INDICATORS:
                addIndicatorsFields(builder, panelContext.getDescriptionHandler(), instrFreeIndicatorsTypeManager);
                break;
            case SIMPLE_INSTRUMENT_CHARACS:
                addSimpleInstrumentCharacs(builder);
                break;
            case MAIN_CHARAC_WITHOUT_TYPOGENS:
                addMainCharacWithoutTypogens(builder);
                break;
            case ONLY_TYPOGENS:
                addTypogenFields(builder, panelContext.getDescriptionHandler(), typogenTypeManager);
                break;
            default:
                break;
        }
    }

    /**
     * Add main characteristics to builder.
     *
     * @param builder
     *            the builder for the filter
     * @param withUnderlyingInstrument
     *            true if under instrument must be added
     */
    private static void addMainCharac(MoFilterPanelBuilder builder, boolean withUnderlyingInstrument) {
        // Characteristics
        builder.enterAddAndLeave(ATRResource.getString("instrument.characteristics"), IconsResource.getImageIcon("IN01"),
            InstrumentFieldCategory.getATTRInstrumentCharac());
        // Fixed income part 1
        builder.enter(ATRResource.getString("fixed.income.sector"));
        // Fixed income part 2
        builder.add(IconsResource.getImageIcon("IN01"), false, InstrumentFieldCategory.getATTRInstrumentFixedIncome());
        // Every enter must be matched by a leave, otherwise later submenus are nested inside the
        // fixed income sector.
        builder.leave();
        // Additional caracs
        builder.enterAddAndLeave(ATRResource.getString("instrument.additional.charac"), IconsResource.getImageIcon("IN01"),
            InstrumentFieldCategory.getATTRInstrumentAdditionalCharac(withUnderlyingInstrument));
    }

    /**
     * Add main characteristics without the typogens to builder.
     *
     * @param builder
     *            the builder for the filter
     */
    private static void addMainCharacWithoutTypogens(MoFilterPanelBuilder builder) {
        // Characteristics
        builder.enterAddAndLeave(ATRResource.getString("instrument.characteristics"), IconsResource.getImageIcon("IN01"),
            InstrumentFieldCategory.getATTRInstrumentCharac());
        // Additional caracs
        builder.enterAddAndLeave(ATRResource.getString("instrument.additional.charac"), IconsResource.getImageIcon("IN01"),
            ATTRInstrumentType.BENCH_ID);
    }

    /**
     * Add the typogen fields to the builder taking into account the types and
     * classes configured in parameters and their labels.
     *
     * @param builder
     *            the builder
     * @param moDescriptionHandler
     *            the description handler
     * @param typogenTypeManager
     *            the type manager for typogens
     */
    private static void addTypogenFields(MoFilterPanelBuilder builder, MoDescriptionHandler moDescriptionHandler,
                                         TypogenTypeManager typogenTypeManager) {
        // The user defined submenu is created only when at least one instrument typogen class
        // exists, so an empty configuration adds no empty menu entry.
        Collection<TypogenTypeManager.TypogenClass> typogenClasses = typogenTypeManager.getInstrumentTypogenClasses().values();
        Map<Integer, Map<Integer, TypogenTypeManager.TypogenClass>> instrumentTypogenIterClasses = typogenTypeManager
            .getInstrumentTypogenInterClasses();
        // The emptiness check uses only the top level classes. Classes reachable only through the
        // inter class map do not create the menu on their own.
        if (!typogenClasses.isEmpty()) {
            FieldNameProvider fieldNameProvider = typogenTypeManager.getFieldNameProvider(moDescriptionHandler);

            builder.enter(ATRResource.getString("instrument.user.defined"));
            // Top level classes are passed here, and nested classes are reached through the inter
            // class map passed alongside them.
            buildUserDefinedSubMenu(builder, typogenTypeManager, fieldNameProvider, typogenClasses, instrumentTypogenIterClasses);
            builder.leave();
        }
    }

    /**
     * Build sub menu for user defined typogens.
     *
     * @param builder
     *            the builder
     * @param typogenTypeManager
     *            the manager for typogens
     * @param fieldNameProvider
     *            the name provider for fields
     * @param typogenClasses
     *            the classes to be added
     * @param instrumentTypogenIterClasses
     *            the map containing the classes that contains subclasses
     */
    private static void buildUserDefinedSubMenu(MoFilterPanelBuilder builder,
                                                TypogenTypeManager typogenTypeManager,
                                                FieldNameProvider fieldNameProvider, Collection<TypogenTypeManager.TypogenClass> typogenClasses,
                                                Map<Integer, Map<Integer, TypogenTypeManager.TypogenClass>> instrumentTypogenIterClasses) {
        ImageIcon typologyIcon = IconsResource.getImageIcon("typology16");
        typogenClasses.forEach(typogenClass -> {
            // A class whose id is a key in the inter class map becomes a submenu of its
            // subclasses, and any other class becomes a leaf holding its typogen fields. A cycle
            // in that map would make this recursion endless.
            if (instrumentTypogenIterClasses.containsKey(typogenClass.getId())) {
                // Its a typogen class containing a sub menu of typogen class
                builder.enter(typogenClass.getName());
                buildUserDefinedSubMenu(builder, typogenTypeManager, fieldNameProvider,
                    instrumentTypogenIterClasses.get(typogenClass.getId()).values(), instrumentTypogenIterClasses);
                // Each leave closes the submenu entered for this class before the loop moves on to
                // the next sibling.
                builder.leave();
            } else {
                builder.enterAddAndLeave(typogenClass.getName(), typologyIcon, fieldNameProvider, typogenClass.isRatingsClass(),
                    typogenTypeManager.getTypogenCharac(typogenClass.getId()));
            }
        });
    }

    /**
     * Add external code fields to the builder taking into account the parameters.
     *
     * @param builder
     *            the builder
     * @param moSet
     *            the mo set
     */
    private static void addFavoriteExternalCodesFields(MoFilterPanelBuilder builder, final MoSet moSet) {
        // This provider names the three favorite code columns from the headers configured in the
        // mo set. The order is 1, 2 or 3 for EXTERNAL_CODE_1 to EXTERNAL_CODE_3, and 0 for any
        // other field.
        FieldNameProvider instrumentExternalNameProvider = new FieldNameProvider() {

            @Override
            public String getLocalizedName(Field field, boolean isForCategoryMenu) {
                int order = 0;
                if (ATTRInstrRefType.EXTERNAL_CODE_1.equals(field)) {
                    order = 1;
                } else if (ATTRInstrRefType.EXTERNAL_CODE_2.equals(field)) {
                    order = 2;
                } else if (ATTRInstrRefType.EXTERNAL_CODE_3.equals(field)) {
                    order = 3;
                }
                // The cast assumes every field given to this provider is a StringField, which
                // holds for the three codes added below.
                return new ExternalCodeHeaderStringifier((StringField) field, order).toString(moSet);
            }

            @Override
            public MoStringifier getStringifier(ObjectType objectType, LinkField field) {
                // Both null returns apply to link fields, but the external codes are string
                // fields, so no stringifier or specific filter is supplied.
                return null;
            }

            @Override
            public MoFilter getSpecificFilter(ObjectType type, LinkField field) {
                return null;
            }
        };
        builder.enterAddAndLeave(ATRResource.getString("instrument.additional.codes"), IconsResource.getImageIcon("typology16"),
            instrumentExternalNameProvider, ATTRInstrRefType.EXTERNAL_CODE_1, ATTRInstrRefType.EXTERNAL_CODE_2,
            ATTRInstrRefType.EXTERNAL_CODE_3);
    }

    /**
     * Add external code fields to the builder taking into account the parameters.
     *
     * @param builder
     *            the builder
     * @param descriptionHandler
     *            the handler to stringify links in MO
     * @param instrExternalCodesTypeManager
     *            the external codes type manager
     */
    private static void addAllExternalCodesFields(MoFilterPanelBuilder builder, MoDescriptionHandler descriptionHandler,
                                                  InstrExternalCodesTypeManager instrExternalCodesTypeManager) {
        List<Field> fields = instrExternalCodesTypeManager.getFields();

        // Unlike the favorite codes, the field list and the names both come from the external
        // codes type manager, so the menu shows every configured code.
        builder.enterAddAndLeave(ATRResource.getString("instrument.additional.codes"), IconsResource.getImageIcon("typology16"),
            instrExternalCodesTypeManager.getFieldNameProvider(descriptionHandler), fields.toArray(new Field[fields.size()]));
    }

    /**
     * Add free indicators fields to the builder with the good names.
     *
     * @param builder
     *            the builder
     * @param moDescriptionHandler
     *            the description handler
     * @param instrFreeIndicatorsTypeManager
     *            the manager for free indicators
     */
    private static void addIndicatorsFields(MoFilterPanelBuilder builder, MoDescriptionHandler moDescriptionHandler,
                                            InstrFreeIndicatorsTypeManager instrFreeIndicatorsTypeManager) {
        // Key rate
        List<Field> fields = retrieveDoubleFields(KeyRatesType.INSTANCE);
        builder.enterAddAndLeave(ATRResource.getString("instrument.key.rates"), IconsResource.getImageIcon("typology16"),
            fields.toArray(new Field[fields.size()]));
        // Quotes
        fields = retrieveDoubleFields(QuoteType.INSTANCE);
        builder.enterAddAndLeave(ATRResource.getString("instrument.prices"), IconsResource.getImageIcon("typology16"),
            fields.toArray(new Field[fields.size()]));
        // Indicators
        fields = instrFreeIndicatorsTypeManager.getFields();
        builder.enterAddAndLeave(ATRResource.getString("instrument.user.defined.indicators"),
            IconsResource.getImageIcon("typology16"), instrFreeIndicatorsTypeManager.getFieldNameProvider(moDescriptionHandler),
            fields.toArray(new Field[fields.size()]));
    }

    /**
     * Retrieve the double fields.
     *
     * @param objectType
     *            the object type
     * @return the retrieved fields
     */
    private static List<Field> retrieveDoubleFields(ObjectType objectType) {
        // Key fields are left out and only double valued fields are kept. For example, a type
        // whose non key fields are one string and two doubles yields the two doubles.
        return objectType.getFieldsWithoutKeyFields().stream().filter(field -> field instanceof DoubleField).collect(Collectors.toList());
    }

    /**
     * Add the simple instrument characteristics to the builder.
     *
     * @param builder
     *            the builder for the filter
     */
    private static void addSimpleInstrumentCharacs(MoFilterPanelBuilder builder) {
        // Instrument
        builder.enterAddAndLeave(ATRResource.getString("instrument.characteristics"), IconsResource.getImageIcon("IN01"),
            InstrumentType.INSTR_TYPE_ID, InstrumentType.QUOTE_TYPE_ID, InstrumentType.CURRENCY_ID, InstrumentType.MARKET_ID,
            InstrumentType.ISSUER_ID, InstrumentType.COUNTRY_ID);

        // FixedIncome
        builder.enter(ATRResource.getString("fixed.income.sector"));
        // Here the fixed income entries are explicit instrument fields rather than the field
        // category used by the main characteristics.
        builder.add(IconsResource.getImageIcon("IN01"), false, InstrumentType.FIXED_INCOME_CATEGORY_ID,
            InstrumentType.EMBEDDED_OPTION_ID);
        builder.leave();

        // AdditionalCharac
        builder.enterAddAndLeave(ATRResource.getString("instrument.additional.charac"), IconsResource.getImageIcon("IN01"),
            InstrumentType.RATE_TYPE_ID, InstrumentType.BENCH_ID, InstrumentType.OPTION_TYPE_ID);
    }

}
