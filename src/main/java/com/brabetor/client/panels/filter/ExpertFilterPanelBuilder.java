/*
 * Builds a nested filter menu panel for portfolios, share classes, benchmarks, composite indexes,
 * total return settings, firms, GIPS composites and workflow executions. Callers follow a fixed
 * order: one init call, any number of add* calls, then get(). Each add* method forwards to a
 * private build method, and every build method writes groups of fields into the single
 * MoFilterPanelBuilder this instance holds. get() turns that builder into a named panel. The two
 * nested classes give the menus their labels, stringifiers, link filters, special operations and
 * sort keys, and both read the same MoDescriptionHandler and MoSet that the constructor receives.
 */
package com.brabetor.client.panels.filter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.client.utils.typologies.TypogenTypeManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.externalperf.filters.xml.ReferenceObjectTypeManager;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.MoFilterPanelBuilder;
import com.brabetor.gui.mo.filter.XmlFilterChange;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.misc.JuridicalEntityType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.metamodel.typology.utils.FrequencyComparableProvider;
import com.brabetor.metamodel.typology.utils.MainCurrencyMoFilter;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.resources.IconsResource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fluent builder in which every add* call returns this, so menus can be chained. Menus appear in
 * the order their add* methods are called, because each build method works at the builder's
 * current position. The enter and leave calls inside each build method come in matching pairs, so
 * every menu closes the level it opened and the next add* call starts back at the level where the
 * last one began.
 */
public class ExpertFilterPanelBuilder {

    /**
     * Static map shared by every instance and filled once by the static initializer below. It maps
     * an object type to the fields registered for it. The constructor passes it to each new
     * MoFilterPanelBuilder through with(...).
     */
    private static final Map<ObjectType, List<? extends Field>> FIELDS_TO_LOAD = new HashMap<>();

    static {
        // Each call registers one object type, which is taken from its first field. If two calls
        // named fields of the same object type, the later call would replace the earlier list in
        // the map.
        registerFields(PortfolioType.NAME, PortfolioType.CODE);
        registerFields(JuridicalEntityType.NAME, JuridicalEntityType.CODE);
        registerFields(CalendarType.CALENDAR_NAME, CalendarType.CALENDAR_CODE, CalendarType.CALENDAR_TYPE_ID);
        registerFields(ThirdPartyType.NAME, ThirdPartyType.CODE, ThirdPartyType.SHORT_NAME, ThirdPartyType.EXT_CODE, ThirdPartyType.EXT_NAME, ThirdPartyType.THIRD_PART_ROLE_ID);
        registerFields(TDataProviderType.EXT_CODE, TDataProviderType.EXT_NAME);
    }

    /**
     * Needs at least one field, because fields[0] gives the map key. With no arguments the call
     * throws ArrayIndexOutOfBoundsException while the class is initialized. The list returned by
     * Arrays.asList is backed by the varargs array and has a fixed size.
     */
    private static void registerFields(final Field... fields) {
        FIELDS_TO_LOAD.put(fields[0].getObjectType(), Arrays.asList(fields));
    }

    /**
     * Single builder that every build method writes into. It holds the current menu position
     * between add* calls, so those calls act on shared, order-dependent state.
     */
    private final MoFilterPanelBuilder filterPanelBuilder;

    /**
     * Taken from the MoAccess passed to the constructor. It supplies menu titles from object types
     * and default field names and stringifiers, and it is also handed to the typogen managers'
     * field name providers.
     */
    private final MoDescriptionHandler descriptionHandler;

    /**
     * Shared label, stringifier, filter and operation provider for every group that passes it.
     * Groups that omit it rely on whatever default the builder uses.
     */
    private final ExpertFilterFieldNameProvider expertFilterFieldNameProvider;

    /**
     * Sort-key provider passed to groups that contain currency or frequency links, so those values
     * are ordered by their own comparators and not by their display text.
     */
    private final MoComparableProvider comparableProviderForCurrencyIsoCode;

    /**
     * Private so that instances are only made through the init factories. The order of assignments
     * matters: descriptionHandler must be set before the field name provider is built, because the
     * provider receives it, and that provider must exist before the currency comparable provider,
     * which wraps it.
     */
    private ExpertFilterPanelBuilder(final XmlFilterChange filterChange, final MoAccess moAccess, final MoSet moSet, final boolean rightReadOnly) {
        // The builder is created with the filter change target, the MoAccess and the read-only
        // flag, and the static field map is attached before any menu is added.
        this.filterPanelBuilder = MoFilterPanelBuilder.init(filterChange, moAccess, rightReadOnly).with(FIELDS_TO_LOAD);
        descriptionHandler = moAccess.getDescriptionHandler();
        this.expertFilterFieldNameProvider = new ExpertFilterFieldNameProvider(descriptionHandler, moSet);
        this.comparableProviderForCurrencyIsoCode = new MoComparableProviderForCurrency(expertFilterFieldNameProvider);
    }

    /**
     * The forWorkflow flag adds the workflow execution menu after the portfolio menu.
     * withAggregatedPtfFilter adds an extra group inside the portfolio menu for filtering by
     * parent aggregated portfolio.
     */
    public ExpertFilterPanelBuilder addPortfolioMenu(final TypogenTypeManager ptfTypogenTypeManager, final boolean forWorkflow, final boolean withAggregatedPtfFilter) {
        buildPortfolioMenu(filterPanelBuilder, ptfTypogenTypeManager, forWorkflow, withAggregatedPtfFilter);
        return this;
    }

    /**
     * Adds the share class menu, which has no optional parts.
     */
    public ExpertFilterPanelBuilder addShareMenu() {
        buildShareMenu(filterPanelBuilder);
        return this;
    }

    /**
     * Adds the total return setting menu with its reference benchmark and reference index
     * subtrees, plus NAV property and portfolio configuration groups. Those extra groups are
     * absent from addBenchmarkIndexSettingMenu.
     */
    public ExpertFilterPanelBuilder addShareSettingMenu(final ReferenceTypogenTypeManager refbmkTypogenTypeManager,
            final ReferenceObjectTypeManager referenceBenchmarkTypeManager, final ReferenceObjectTypeManager referenceCompositeIndexTypeManager) {
        buildShareSettingMenu(filterPanelBuilder, refbmkTypogenTypeManager, referenceBenchmarkTypeManager, referenceCompositeIndexTypeManager);
        return this;
    }

    /**
     * forWorkflow adds the workflow execution menu after the benchmark menu.
     */
    public ExpertFilterPanelBuilder addBenchmarkMenu(final TypogenTypeManager bmkTypogenTypeManager, final boolean forWorkflow) {
        buildBenchmarkMenu(filterPanelBuilder, bmkTypogenTypeManager, forWorkflow);
        return this;
    }

    /**
     * forWorkflow adds the workflow execution menu after the index menu.
     */
    public ExpertFilterPanelBuilder addIndexMenu(final boolean forWorkflow) {
        buildIndexMenu(filterPanelBuilder, forWorkflow);
        return this;
    }

    /**
     * Adds the total return setting menu without the NAV property group or the portfolio
     * configuration group, and with a characteristics group that leaves out the category field.
     */
    public ExpertFilterPanelBuilder addBenchmarkIndexSettingMenu(final ReferenceTypogenTypeManager refbmkTypogenTypeManager,
            final ReferenceObjectTypeManager referenceBenchmarkTypeManager, final ReferenceObjectTypeManager referenceCompositeIndexTypeManager) {
        buildBenchmarkIndexSettingMenu(filterPanelBuilder, refbmkTypogenTypeManager, referenceBenchmarkTypeManager, referenceCompositeIndexTypeManager);
        return this;
    }

    /**
     * Firm menu. The workflow execution menu is always added after it.
     */
    public ExpertFilterPanelBuilder addFirm() {
        buildFirmMenu(filterPanelBuilder);
        return this;
    }

    /**
     * GIPS composite menu. It takes typogen characteristics from the portfolio typogen manager,
     * and the workflow execution menu is always added after it.
     */
    public ExpertFilterPanelBuilder addGipsComposite(final TypogenTypeManager ptfTypogenTypeManager) {
        buildGipsCompositeMenu(filterPanelBuilder, ptfTypogenTypeManager);
        return this;
    }

    /**
     * Adds only the workflow execution menu, at the builder's current level.
     */
    public ExpertFilterPanelBuilder addGeneric() {
        buildWorkflowMenu(filterPanelBuilder);
        return this;
    }

    /**
     * Shortcut that creates a builder that is not read-only, by passing false for rightReadOnly.
     */
    public static ExpertFilterPanelBuilder init(final XmlFilterChange filterChange, final MoAccess moAccess, final MoSet moSet) {
        return new ExpertFilterPanelBuilder(filterChange, moAccess, moSet, false);
    }

    public static ExpertFilterPanelBuilder init(final XmlFilterChange filterChange, final MoAccess moAccess, final MoSet moSet, final boolean rightReadOnly) {
        return new ExpertFilterPanelBuilder(filterChange, moAccess, moSet, rightReadOnly);
    }

    /**
     * Creates the panel from everything added so far, using the global types repository. Add menus
     * before calling this, since this is the step that builds the panel from the builder.
     */
    public MoFilterPanel get() {
        MoFilterPanel filterPanel = filterPanelBuilder.createFilterPanel(BrabetorTypesRepository.get());
        // Gives the panel a fixed component name, "filterPanel", so it can be looked up by name.
        filterPanel.setName("filterPanel");
        return filterPanel;
    }

    /**
     * Wrapper with no other steps, kept so addGeneric matches the build-method pattern of the
     * other add* methods.
     */
    private void buildWorkflowMenu(final MoFilterPanelBuilder filterPanelBuilder) {
        addWorkflowSubMenu(filterPanelBuilder);
    }

    /**
     * Opens the portfolio menu, titled with the portfolio type's description name. It holds two
     * nested category levels, general and other characteristics, each with several field groups,
     * followed by a typogen group. Only the first group of each level passes
     * expertFilterFieldNameProvider and the currency comparable provider. The typogen group uses
     * its own field name provider from the manager.
     */
    private void buildPortfolioMenu(final MoFilterPanelBuilder filterPanelBuilder, final TypogenTypeManager ptfTypogenTypeManager, final boolean forWorkflow, final boolean withAggregatedPtfFilter) {
        filterPanelBuilder.enter(descriptionHandler.getName(PortfolioType.INSTANCE))
                .enter(ATRResource.getString("general.label"))
                    .enterAddAndLeave(ATRResource.getString("mainCharac.label"), IconRepository.STANDARD_PORTFOLIO_ICON, expertFilterFieldNameProvider, comparableProviderForCurrencyIsoCode, PortfolioType.NAME, PortfolioType.CODE, PortfolioType.COUNTRY_ID,
                            PortfolioType.CURRENCY_ID, PortfolioType.JURIDICAL_FORM_TYPE_ID, PortfolioType.SHARE_NAV_VALUATION_TYPE_ID, PortfolioType.FREQUENCY_ID,
                            PortfolioType.VALUATION_DAY_ID, PortfolioType.VALUATION_TYPE_ID, PortfolioType.PORTFOLIO_TYPE)
                    .enterAddAndLeave(ATRResource.getString("Date"), IconRepository.STANDARD_PORTFOLIO_ICON, PortfolioType.LOCKING_DATE, PortfolioType.APPROVAL_TO_DATE, PortfolioType.PORTF_CREATION_DATE,
                            PortfolioType.AGREEMENT_DATE, PortfolioType.PORTF_DEPOSIT_DATE, PortfolioType.PORTF_BEGIN_INVEST_DATE, PortfolioType.PORTF_CLOSING_DATE, PortfolioType.PORTF_END_INVEST_DATE)
                    .enterAddAndLeave(ATRResource.getString("Portfolio.RegInfo"), IconRepository.STANDARD_PORTFOLIO_ICON, PortfolioType.JURIDICAL_TYPE_ID, PortfolioType.JURIDICAL_RIGHT_ID,
                            PortfolioType.COB_CATEGORY_TYPE_ID, PortfolioType.JUR_T_ID, PortfolioType.RISK_LEVEL_ID, PortfolioType.FUND_TYPE_ID)
                .leave()
                .enter(ATRResource.getString("other.characteristics"))
                    .enterAddAndLeave(ATRResource.getString("Portfolio.Managers"), IconRepository.STANDARD_PORTFOLIO_ICON, PortfolioType.CHIEF_MANAGER_ID, PortfolioType.MAIN_MANAGER_ID,
                            PortfolioType.FUND_MANAGER_ID2, PortfolioType.FUND_MANAGER_ID3)
                    .enterAddAndLeave(ATRResource.getString("Portfolio.ManagCharac"), IconRepository.STANDARD_PORTFOLIO_ICON, PortfolioType.MANAGEMENT_TYPE_ID, PortfolioType.MANAGEMENT_PROCESS_ID,
                            PortfolioType.MANAG_STYLE_ID, PortfolioType.MANAGE_FORM_ID)
                    .enterAddAndLeave(ATRResource.getString("thirdParty"), IconRepository.STANDARD_PORTFOLIO_ICON, PortfolioType.VALORISATOR_T_ID, PortfolioType.CUSTODIAN_ID, PortfolioType.AUDITOR_ID,
                            PortfolioType.REPORT_ANALYST_ID, PortfolioType.PRESIDENT_ID, PortfolioType.MANAGE_T_ID, PortfolioType.CLI_T_ID, PortfolioType.CLIENT_TYPE_ID)
                    .enterAddAndLeave(ATRResource.getString("Portfolio.Guarantee"), IconRepository.STANDARD_PORTFOLIO_ICON, PortfolioType.GUARANTEE_TYPE_ID, PortfolioType.PORTF_GUARANTEE_END_DATE,
                            PortfolioType.PORTF_GUARANTEE_LEVEL)
                    .enterAddAndLeave(ATRResource.getString("freeDate"), IconRepository.STANDARD_PORTFOLIO_ICON, PortfolioType.FREE_DATE_1, PortfolioType.FREE_DATE_2, PortfolioType.FREE_DATE_3,
                            PortfolioType.FREE_DATE_4, PortfolioType.FREE_DATE_5)
                    .enterAddAndLeave(ATRResource.getString("freeCarac"), IconRepository.STANDARD_PORTFOLIO_ICON, PortfolioType.FREE_CARAC_1, PortfolioType.FREE_CARAC_2, PortfolioType.FREE_CARAC_3,
                            PortfolioType.FREE_CARAC_4, PortfolioType.FREE_CARAC_5)
                    .enterAddAndLeave(ATRResource.getString("freeNum"), IconRepository.STANDARD_PORTFOLIO_ICON, PortfolioType.FREE_NUM_1, PortfolioType.FREE_NUM_2, PortfolioType.FREE_NUM_3)
                    .enterAddAndLeave(ATRResource.getString("gips.characteristics"), IconRepository.STANDARD_PORTFOLIO_ICON, PortfolioType.GIPS_USED, PortfolioType.DISCRETIONARY_TYPE,
                            PortfolioType.FEE_PAYING_TYPE, PortfolioType.RESTRUCTURING_TYPE, PortfolioType.PORTF_TRACKING_DATE, PortfolioType.RETURNS_TYPE, PortfolioType.SOURCE_HOLDING_ID,
                            PortfolioType.NAV_PRICE_ASSOC_ID, PortfolioType.GIPS_APPROVAL_DATE, PortfolioType.GIPS_FEES_METHOD, PortfolioType.GIPS_FEES_MANAGEMENT)
                    .enterAddAndLeave(ATRResource.getString("total.return.setting"), IconRepository.STANDARD_PORTFOLIO_ICON, PortfolioType.GLOBAL_FEES_MANAGEMENT, PortfolioType.KIID_FUND_TYPE_ID,
                            PortfolioType.KIID_GLOBAL_VAR)
                .leave()
                .enterAddAndLeave(ATRResource.getString("typogen.title"), IconsResource.getImageIcon("typology16"), ptfTypogenTypeManager.getFieldNameProvider(descriptionHandler),
                    ptfTypogenTypeManager.getTypogenCharac());
        // Placed before the leave below so the aggregated portfolio group lands inside the
        // portfolio menu. It uses a PortfolioCompositionType link, which
        // expertFilterFieldNameProvider labels as "portfolio", limits to aggregated portfolios,
        // and gives the IN_AGGREAGATED operation.
        if (withAggregatedPtfFilter) {
            filterPanelBuilder.enterAddAndLeave(ATRResource.getString("in.aggregated.portfolio"), IconsResource.getImageIcon("aggregatedPtf"), expertFilterFieldNameProvider, PortfolioCompositionType.PARENT_PTF_ID);
        }
        // Closes the portfolio menu that was opened at the top of this method. Anything added
        // after this point becomes a sibling of the portfolio menu.
        filterPanelBuilder.leave();
        // The workflow menu is added only after the portfolio menu has been closed, so it appears
        // as a top-level menu next to it.
        if (forWorkflow) {
            addWorkflowSubMenu(filterPanelBuilder);
        }
    }

    /**
     * Adds a workflow execution menu with a single date group. The date restriction runs while
     * that menu is still open, before the closing leave, so it applies in the context of this
     * menu. Four build methods reach this either always or behind a flag.
     */
    private void addWorkflowSubMenu(final MoFilterPanelBuilder filterPanelBuilder) {
        filterPanelBuilder.enter(descriptionHandler.getName(WFProcessExecType.INSTANCE))
                .enterAddAndLeave(ATRResource.getString("Date"), IconRepository.WORKFLOW_ICON, WFProcessExecType.USER_PRODUCTION_DATE, WFProcessExecType.PRODUCTION_DATE, WFProcessExecType.DUE_DATE,
                        WFProcessExecType.STARTING_DATE)
                .restrictDateFieldsToIsOperatorOnly(WFProcessExecType.USER_PRODUCTION_DATE, WFProcessExecType.PRODUCTION_DATE, WFProcessExecType.DUE_DATE, WFProcessExecType.STARTING_DATE)
                .leave();
    }

    /**
     * Share class menu with general and other characteristics levels. Only the main
     * characteristics group passes the expert provider and the currency comparable provider, which
     * covers the currency and distribution frequency links in that group.
     */
    private void buildShareMenu(final MoFilterPanelBuilder filterPanelBuilder) {
        filterPanelBuilder.enter(descriptionHandler.getName(PortfolioShareClassType.INSTANCE))
                .enter(ATRResource.getString("general.label"))
                    .enterAddAndLeave(ATRResource.getString("mainCharac.label"), IconRepository.PORTF_SHARE_ICON, expertFilterFieldNameProvider, comparableProviderForCurrencyIsoCode, PortfolioShareClassType.NAME,
                            PortfolioShareClassType.PSH_CODE, PortfolioShareClassType.CURRENCY_ID, PortfolioShareClassType.PSH_ISIN_CODE, PortfolioShareClassType.DISTR_FREQUENCY_ID,
                            PortfolioShareClassType.SHARE_CLASS_ID, PortfolioShareClassType.SHARE_CATEGORY_ID, PortfolioShareClassType.SHARE_TYPE_ID)
                    .enterAddAndLeave(ATRResource.getString("dates"), IconRepository.PORTF_SHARE_ICON, PortfolioShareClassType.PSH_CREATION_DATE, PortfolioShareClassType.PSH_CLOSING_DATE)
                    .enterAddAndLeave(ATRResource.getString("columnName.ValueNAV"), IconRepository.PORTF_SHARE_ICON, PortfolioShareClassType.PSH_INITIAL_NAV_DATE,
                            PortfolioShareClassType.PSH_INITIAL_NAV, PortfolioShareClassType.PSH_REF_NAV_DATE, PortfolioShareClassType.PSH_REF_NAV)
                    .enterAddAndLeave(ATRResource.getString("Parameter.Setting"), IconRepository.PORTF_SHARE_ICON, PortfolioShareClassType.RISK_FREE_RATE_ID,
                            PortfolioShareClassType.FRAGMENTATION_RATIO_ID, PortfolioShareClassType.GUISE_CATEGORY_ID, PortfolioShareClassType.IS_DEFAULT, PortfolioShareClassType.IS_GIPS,
                            PortfolioShareClassType.PSH_ISTECHNICAL_YN)
                .leave()
                .enter(ATRResource.getString("other.characteristics"))
                    .enterAddAndLeave(ATRResource.getString("freeCarac"), IconRepository.PORTF_SHARE_ICON, PortfolioShareClassType.FREE_CARAC_1, PortfolioShareClassType.FREE_CARAC_2,
                            PortfolioShareClassType.FREE_CARAC_3, PortfolioShareClassType.FREE_CARAC_4, PortfolioShareClassType.FREE_CARAC_5)
                    .enterAddAndLeave(ATRResource.getString("freeDate"), IconRepository.PORTF_SHARE_ICON, PortfolioShareClassType.FREE_DATE_1, PortfolioShareClassType.FREE_DATE_2,
                            PortfolioShareClassType.FREE_DATE_3, PortfolioShareClassType.FREE_DATE_4, PortfolioShareClassType.FREE_DATE_5)
                    .enterAddAndLeave(ATRResource.getString("freeNum"), IconRepository.PORTF_SHARE_ICON, PortfolioShareClassType.FREE_VALUE_1, PortfolioShareClassType.FREE_VALUE_2, PortfolioShareClassType.FREE_VALUE_3)
                .leave()
            .leave();
    }

    /**
     * The reference benchmark and reference index groups use fields produced by the reference
     * managers' createReferenceFields. expertFilterFieldNameProvider recognises those fields by
     * the object type names "ReferenceBenchmarkType" and "ReferenceCompositeIndexType". That is
     * why every reference group passes the expert provider: their labels and stringifiers then
     * come from the benchmark and index types.
     */
    private void buildShareSettingMenu(final MoFilterPanelBuilder filterPanelBuilder, final ReferenceTypogenTypeManager refbmkTypogenTypeManager,
            final ReferenceObjectTypeManager referenceBenchmarkTypeManager, final ReferenceObjectTypeManager referenceCompositeIndexTypeManager) {
        // The characteristics group includes TARGET_CURRENCY_ID. The expert provider leaves that
        // one field out of both the ISO code stringifier and the main-currency filter.
        filterPanelBuilder.enter(descriptionHandler.getName(TotalReturnSettingType.INSTANCE))
                .enterAddAndLeave(ATRResource.getString("nav.properties"), IconsResource.getImageIcon("total.return.setting"), TotalReturnSettingType.SOURCE_HOLDING_ID, TotalReturnSettingType.NAV_TYPE_ID, TotalReturnSettingType.NAV_PRICE_ASSOC_ID,
                        TotalReturnSettingType.USE_BACKFILL, TotalReturnSettingType.USE_B_TO_A, TotalReturnSettingType.VALUATION_TYPE_ID)
                .enterAddAndLeave(ATRResource.getString("total.return.setting.charac"), IconsResource.getImageIcon("total.return.setting"), expertFilterFieldNameProvider, comparableProviderForCurrencyIsoCode, TotalReturnSettingType.PERF_FREQUENCY_ID,
                        TotalReturnSettingType.TARGET_CURRENCY_ID, TotalReturnSettingType.REF_ENTITY_TYPE_ID, TotalReturnSettingType.CATEGORY_ID, TotalReturnSettingType.TOTAL_RETURN_SETTING_TAG_ID)
                    .enter(ATRResource.getString("total.return.setting.ref.bmk.short"))
                        .enterAddAndLeave(ATRResource.getString("mainCharac.label"), IconsResource.getImageIcon("total.return.setting"), expertFilterFieldNameProvider, comparableProviderForCurrencyIsoCode, referenceBenchmarkTypeManager.createReferenceFields(BenchmarkType.BENCH_NAME,
                                BenchmarkType.BENCH_CODE, BenchmarkType.CURRENCY_ID, BenchmarkType.LOAD_INTERNAL_PERF_END_DATE, BenchmarkType.CLOSING_DATE, BenchmarkType.LOAD_INTERNAL_PERF, BenchmarkType.LONG_NAME, BenchmarkType.REPORTING_NAME, BenchmarkType.SHORT_NAME))
                        .enterAddAndLeave(ATRResource.getString("freeCarac"), IconsResource.getImageIcon("total.return.setting"), expertFilterFieldNameProvider, referenceBenchmarkTypeManager.createReferenceFields(BenchmarkType.FREE_CARAC_1,
                                BenchmarkType.FREE_CARAC_2, BenchmarkType.FREE_CARAC_3, BenchmarkType.FREE_CARAC_4, BenchmarkType.FREE_CARAC_5))
                        .enterAddAndLeave(ATRResource.getString("freeDate"), IconsResource.getImageIcon("total.return.setting"), expertFilterFieldNameProvider, referenceBenchmarkTypeManager.createReferenceFields(BenchmarkType.FREE_DATE_1,
                                BenchmarkType.FREE_DATE_2, BenchmarkType.FREE_DATE_3))
                        .enterAddAndLeave(ATRResource.getString("freeNum"), IconsResource.getImageIcon("total.return.setting"), expertFilterFieldNameProvider, referenceBenchmarkTypeManager.createReferenceFields(BenchmarkType.FREE_NUM_1,
                                BenchmarkType.FREE_NUM_2, BenchmarkType.FREE_NUM_3))
                        .enterAddAndLeave(ATRResource.getString("typogen.title"), IconsResource.getImageIcon("typology16"), refbmkTypogenTypeManager.getFieldNameProvider(descriptionHandler), refbmkTypogenTypeManager.getTypogenCharac())
                    .leave()
                    .enter(ATRResource.getString("total.return.setting.ref.index.short"))
                        .enterAddAndLeave(ATRResource.getString("general.label"), IconRepository.INDEX_ICON, expertFilterFieldNameProvider, comparableProviderForCurrencyIsoCode, referenceCompositeIndexTypeManager.createReferenceFields(CompositeIndexType.INDEX_CODE,
                                CompositeIndexType.INDEX_EXT_CODE, CompositeIndexType.INDEX_NAME, CompositeIndexType.INDEX_EXT_NAME, CompositeIndexType.CURRENCY_ID, CompositeIndexType.CALENDAR_ID, CompositeIndexType.DATA_SUPPLY_DELAY, CompositeIndexType.CLOSE_DATE,
                                CompositeIndexType.INCEPTION_DATE, CompositeIndexType.INDEX_CLASS_ID, CompositeIndexType.DATA_PROVIDER_ID, CompositeIndexType.CALC_SETTING_ID, CompositeIndexType.PRODUCER_ID, CompositeIndexType.FREQUENCY_ID))
                        .enterAddAndLeave(ATRResource.getString("options"), IconRepository.INDEX_ICON, expertFilterFieldNameProvider, referenceCompositeIndexTypeManager.createReferenceFields(CompositeIndexType.RECOMPUTE_LEVEL,
                                CompositeIndexType.COPY_COMPO))
                        .enterAddAndLeave(ATRResource.getString("label.text.index.specific"), IconRepository.INDEX_ICON, expertFilterFieldNameProvider, referenceCompositeIndexTypeManager.createReferenceFields(CompositeIndexType.FIRST_COMPO_DATE,
                                CompositeIndexType.WEIGHTED_TYPE_ID, CompositeIndexType.CE_METHOD_TYPE_ID, CompositeIndexType.FIRST_PRICE_DATE))
                        .enterAddAndLeave(ATRResource.getString("label.text.index.hedge"), IconRepository.INDEX_ICON, expertFilterFieldNameProvider, referenceCompositeIndexTypeManager.createReferenceFields(CompositeIndexType.HEDGE_CAPITAL_ID,
                                CompositeIndexType.HEDGE, CompositeIndexType.HEDGE_METHOD_ID, CompositeIndexType.HEDGE_RATIO, CompositeIndexType.HEDGE_WEIGHT_CALCUL_METHOD_ID))
                        .enterAddAndLeave(ATRResource.getString("filtering"), IconRepository.INDEX_ICON, expertFilterFieldNameProvider, referenceCompositeIndexTypeManager.createReferenceFields(CompositeIndexType.UD_SEGMENT_EX_ID,
                                CompositeIndexType.UD_SEGMENT_IN_ID, CompositeIndexType.UNDERLYING_INDEX_ID, CompositeIndexType.IDX_FILTERED_METHOD_TYPE_ID))
                        .enterAddAndLeave(ATRResource.getString("freeCarac"), IconRepository.INDEX_ICON, expertFilterFieldNameProvider, referenceCompositeIndexTypeManager.createReferenceFields(CompositeIndexType.FREE_CARAC_1,
                                CompositeIndexType.FREE_CARAC_2, CompositeIndexType.FREE_CARAC_3, CompositeIndexType.FREE_CARAC_4, CompositeIndexType.FREE_CARAC_5))
                        .enterAddAndLeave(ATRResource.getString("freeDate"), IconRepository.INDEX_ICON, expertFilterFieldNameProvider, referenceCompositeIndexTypeManager.createReferenceFields(CompositeIndexType.FREE_DATE_1,
                                CompositeIndexType.FREE_DATE_2, CompositeIndexType.FREE_DATE_3))
                        .enterAddAndLeave(ATRResource.getString("freeNum"), IconRepository.INDEX_ICON, expertFilterFieldNameProvider, referenceCompositeIndexTypeManager.createReferenceFields(CompositeIndexType.FREE_NUM_1,
                                CompositeIndexType.FREE_NUM_2, CompositeIndexType.FREE_NUM_3))
                        .enterAddAndLeave(ATRResource.getString("sharedCategory"), IconRepository.INDEX_ICON, expertFilterFieldNameProvider, referenceCompositeIndexTypeManager.createReferenceFields(CompositeIndexType.SHARED_CATEGORY_1,
                                CompositeIndexType.SHARED_CATEGORY_2, CompositeIndexType.SHARED_CATEGORY_3, CompositeIndexType.SHARED_CATEGORY_4, CompositeIndexType.SHARED_CATEGORY_5))
                    .leave()
                    .enterAddAndLeave(descriptionHandler.getName(TPortfConfigType.INSTANCE), IconsResource.getImageIcon("portfolio.configuration"), new FieldNameProvider() {
                        // Inline provider for the portfolio configuration group. Whatever field it
                        // is asked about, it returns the configuration type's description name, so
                        // the single id field is labelled with the type's name.
                        @Override
                        public String getLocalizedName(final Field field, final boolean isForCategoryMenu) {
                            // The field and isForCategoryMenu arguments are ignored, so the label
                            // is the same everywhere.
                            return descriptionHandler.getName(TPortfConfigType.INSTANCE);
                        }

                        // The type's own stringifier is returned for any object type or field
                        // passed in.
                        @Override
                        public MoStringifier getStringifier(final ObjectType objectType, final LinkField field) {
                            return descriptionHandler.getStringifier(TPortfConfigType.INSTANCE);
                        }

                        // No specific filter is supplied for this link.
                        @Override
                        public MoFilter getSpecificFilter(final ObjectType objectType, final LinkField field) {
                            // Returning null here means this provider adds no extra restriction of
                            // its own.
                            return null;
                        }
                    }, TPortfConfigType.LG_INSTANCE.getIdField())
                .leave();
    }

    /**
     * Benchmark menu. The main characteristics group uses the expert provider and the currency
     * comparable provider. The free characteristic, date and number groups use the overload
     * without a provider, and the typogen group uses the benchmark typogen manager's provider.
     */
    private void buildBenchmarkMenu(final MoFilterPanelBuilder filterPanelBuilder, final TypogenTypeManager bmkTypogenTypeManager, final boolean forWorkflow) {
        filterPanelBuilder.enter(descriptionHandler.getName(BenchmarkType.INSTANCE))
                .enterAddAndLeave(ATRResource.getString("mainCharac.label"), IconRepository.BENCHMARK_ICON, expertFilterFieldNameProvider, comparableProviderForCurrencyIsoCode, BenchmarkType.BENCH_NAME,
                        BenchmarkType.BENCH_CODE, BenchmarkType.CURRENCY_ID, BenchmarkType.LOAD_INTERNAL_PERF_END_DATE, BenchmarkType.CLOSING_DATE, BenchmarkType.LOAD_INTERNAL_PERF, BenchmarkType.LONG_NAME, BenchmarkType.REPORTING_NAME, BenchmarkType.SHORT_NAME)
                .enterAddAndLeave(ATRResource.getString("freeCarac"), IconRepository.BENCHMARK_ICON, BenchmarkType.FREE_CARAC_1, BenchmarkType.FREE_CARAC_2, BenchmarkType.FREE_CARAC_3, BenchmarkType.FREE_CARAC_4, BenchmarkType.FREE_CARAC_5)
                .enterAddAndLeave(ATRResource.getString("freeDate"), IconRepository.BENCHMARK_ICON, BenchmarkType.FREE_DATE_1, BenchmarkType.FREE_DATE_2, BenchmarkType.FREE_DATE_3)
                .enterAddAndLeave(ATRResource.getString("freeNum"), IconRepository.BENCHMARK_ICON, BenchmarkType.FREE_NUM_1, BenchmarkType.FREE_NUM_2, BenchmarkType.FREE_NUM_3)
                .enterAddAndLeave(ATRResource.getString("typogen.title"), IconsResource.getImageIcon("typology16"), bmkTypogenTypeManager.getFieldNameProvider(descriptionHandler), bmkTypogenTypeManager.getTypogenCharac())
                .leave();
        // The workflow menu is added only after the benchmark menu's leave, so it becomes a
        // sibling menu.
        if (forWorkflow) {
            addWorkflowSubMenu(filterPanelBuilder);
        }
    }

    /**
     * Index menu. The general group adds INDEX_FLAG_COMPO and INDEX_TYPE_ID, two fields the
     * reference index groups do not have. The shared category group passes the expert provider, so
     * those five fields take their labels from their typogen types through getFieldName and fall
     * back to the plain field name when that label is empty.
     */
    private void buildIndexMenu(final MoFilterPanelBuilder filterPanelBuilder, final boolean forWorkflow) {
        filterPanelBuilder.enter(descriptionHandler.getName(CompositeIndexType.INSTANCE))
                .enterAddAndLeave(ATRResource.getString("general.label"), IconRepository.INDEX_ICON, expertFilterFieldNameProvider, comparableProviderForCurrencyIsoCode, CompositeIndexType.INDEX_CODE,
                        CompositeIndexType.INDEX_EXT_CODE, CompositeIndexType.INDEX_NAME, CompositeIndexType.INDEX_EXT_NAME, CompositeIndexType.CURRENCY_ID, CompositeIndexType.CALENDAR_ID, CompositeIndexType.DATA_SUPPLY_DELAY, CompositeIndexType.CLOSE_DATE,
                        CompositeIndexType.INCEPTION_DATE, CompositeIndexType.INDEX_CLASS_ID, CompositeIndexType.DATA_PROVIDER_ID, CompositeIndexType.CALC_SETTING_ID, CompositeIndexType.PRODUCER_ID, CompositeIndexType.FREQUENCY_ID,
                        CompositeIndexType.INDEX_FLAG_COMPO, CompositeIndexType.INDEX_TYPE_ID)
                .enterAddAndLeave(ATRResource.getString("options"), IconRepository.INDEX_ICON, CompositeIndexType.RECOMPUTE_LEVEL, CompositeIndexType.COPY_COMPO)
                .enterAddAndLeave(ATRResource.getString("label.text.index.specific"), IconRepository.INDEX_ICON, CompositeIndexType.FIRST_COMPO_DATE, CompositeIndexType.WEIGHTED_TYPE_ID,
                        CompositeIndexType.CE_METHOD_TYPE_ID, CompositeIndexType.FIRST_PRICE_DATE)
                .enterAddAndLeave(ATRResource.getString("label.text.index.hedge"), IconRepository.INDEX_ICON, CompositeIndexType.HEDGE_CAPITAL_ID, CompositeIndexType.HEDGE,
                        CompositeIndexType.HEDGE_METHOD_ID, CompositeIndexType.HEDGE_RATIO, CompositeIndexType.HEDGE_WEIGHT_CALCUL_METHOD_ID)
                .enterAddAndLeave(ATRResource.getString("filtering"), IconRepository.INDEX_ICON, CompositeIndexType.UD_SEGMENT_EX_ID, CompositeIndexType.UD_SEGMENT_IN_ID, CompositeIndexType.UNDERLYING_INDEX_ID,
                        CompositeIndexType.IDX_FILTERED_METHOD_TYPE_ID)
                .enterAddAndLeave(ATRResource.getString("freeCarac"), IconRepository.INDEX_ICON, CompositeIndexType.FREE_CARAC_1, CompositeIndexType.FREE_CARAC_2, CompositeIndexType.FREE_CARAC_3,
                        CompositeIndexType.FREE_CARAC_4, CompositeIndexType.FREE_CARAC_5)
                .enterAddAndLeave(ATRResource.getString("freeDate"), IconRepository.INDEX_ICON, CompositeIndexType.FREE_DATE_1, CompositeIndexType.FREE_DATE_2, CompositeIndexType.FREE_DATE_3)
                .enterAddAndLeave(ATRResource.getString("freeNum"), IconRepository.INDEX_ICON, CompositeIndexType.FREE_NUM_1, CompositeIndexType.FREE_NUM_2, CompositeIndexType.FREE_NUM_3)
                .enterAddAndLeave(ATRResource.getString("sharedCategory"), IconRepository.INDEX_ICON, expertFilterFieldNameProvider, CompositeIndexType.SHARED_CATEGORY_1, CompositeIndexType.SHARED_CATEGORY_2,
                        CompositeIndexType.SHARED_CATEGORY_3, CompositeIndexType.SHARED_CATEGORY_4, CompositeIndexType.SHARED_CATEGORY_5)
                .leave();
        // Same ordering as the other build methods: the workflow menu is added after the index
        // menu has been closed.
        if (forWorkflow) {
            addWorkflowSubMenu(filterPanelBuilder);
        }
    }

    /**
     * Alternative total return setting menu. It has the same reference benchmark and reference
     * index subtrees as buildShareSettingMenu, but every index group uses the total return setting
     * icon in place of the index icon.
     */
    private void buildBenchmarkIndexSettingMenu(final MoFilterPanelBuilder filterPanelBuilder, final ReferenceTypogenTypeManager refbmkTypogenTypeManager,
            final ReferenceObjectTypeManager referenceBenchmarkTypeManager, final ReferenceObjectTypeManager referenceCompositeIndexTypeManager) {
        // The characteristics group here leaves out CATEGORY_ID, which is present in the share
        // setting version.
        filterPanelBuilder.enter(descriptionHandler.getName(TotalReturnSettingType.INSTANCE))
                .enterAddAndLeave(ATRResource.getString("total.return.setting.charac"), IconsResource.getImageIcon("total.return.setting"), expertFilterFieldNameProvider, comparableProviderForCurrencyIsoCode,
                        TotalReturnSettingType.PERF_FREQUENCY_ID, TotalReturnSettingType.TARGET_CURRENCY_ID, TotalReturnSettingType.REF_ENTITY_TYPE_ID, TotalReturnSettingType.TOTAL_RETURN_SETTING_TAG_ID)
                .enter(ATRResource.getString("total.return.setting.ref.bmk.short"))
                    .enterAddAndLeave(ATRResource.getString("mainCharac.label"), IconsResource.getImageIcon("total.return.setting"), expertFilterFieldNameProvider, comparableProviderForCurrencyIsoCode, referenceBenchmarkTypeManager
                            .createReferenceFields(BenchmarkType.BENCH_NAME, BenchmarkType.BENCH_CODE, BenchmarkType.CURRENCY_ID, BenchmarkType.LOAD_INTERNAL_PERF_END_DATE, BenchmarkType.CLOSING_DATE, BenchmarkType.LOAD_INTERNAL_PERF,
                                    BenchmarkType.LONG_NAME, BenchmarkType.REPORTING_NAME, BenchmarkType.SHORT_NAME))
                    .enterAddAndLeave(ATRResource.getString("freeCarac"), IconsResource.getImageIcon("total.return.setting"), expertFilterFieldNameProvider, referenceBenchmarkTypeManager.createReferenceFields(BenchmarkType.FREE_CARAC_1,
                            BenchmarkType.FREE_CARAC_2, BenchmarkType.FREE_CARAC_3, BenchmarkType.FREE_CARAC_4, BenchmarkType.FREE_CARAC_5))
                    .enterAddAndLeave(ATRResource.getString("freeDate"), IconsResource.getImageIcon("total.return.setting"), expertFilterFieldNameProvider, referenceBenchmarkTypeManager.createReferenceFields(BenchmarkType.FREE_DATE_1,
                            BenchmarkType.FREE_DATE_2, BenchmarkType.FREE_DATE_3))
                    .enterAddAndLeave(ATRResource.getString("freeNum"), IconsResource.getImageIcon("total.return.setting"), expertFilterFieldNameProvider, referenceBenchmarkTypeManager.createReferenceFields(BenchmarkType.FREE_NUM_1,
                            BenchmarkType.FREE_NUM_2, BenchmarkType.FREE_NUM_3))
                    .enterAddAndLeave(ATRResource.getString("typogen.title"), IconsResource.getImageIcon("typology16"), refbmkTypogenTypeManager.getFieldNameProvider(descriptionHandler), refbmkTypogenTypeManager.getTypogenCharac())
                .leave()
                .enter(ATRResource.getString("total.return.setting.ref.index.short"))
                    .enterAddAndLeave(ATRResource.getString("general.label"), IconsResource.getImageIcon("total.return.setting"), expertFilterFieldNameProvider, comparableProviderForCurrencyIsoCode, referenceCompositeIndexTypeManager
                            .createReferenceFields(CompositeIndexType.INDEX_CODE, CompositeIndexType.INDEX_EXT_CODE, CompositeIndexType.INDEX_NAME, CompositeIndexType.INDEX_EXT_NAME, CompositeIndexType.CURRENCY_ID, CompositeIndexType.CALENDAR_ID,
                                    CompositeIndexType.DATA_SUPPLY_DELAY, CompositeIndexType.CLOSE_DATE, CompositeIndexType.INCEPTION_DATE, CompositeIndexType.INDEX_CLASS_ID, CompositeIndexType.DATA_PROVIDER_ID, CompositeIndexType.CALC_SETTING_ID,
                                    CompositeIndexType.PRODUCER_ID, CompositeIndexType.FREQUENCY_ID))
                    .enterAddAndLeave(ATRResource.getString("options"), IconsResource.getImageIcon("total.return.setting"), expertFilterFieldNameProvider, referenceCompositeIndexTypeManager.createReferenceFields(CompositeIndexType.RECOMPUTE_LEVEL,
                            CompositeIndexType.COPY_COMPO))
                    .enterAddAndLeave(ATRResource.getString("label.text.index.specific"), IconsResource.getImageIcon("total.return.setting"), expertFilterFieldNameProvider, referenceCompositeIndexTypeManager.createReferenceFields(CompositeIndexType.FIRST_COMPO_DATE,
                            CompositeIndexType.WEIGHTED_TYPE_ID, CompositeIndexType.CE_METHOD_TYPE_ID, CompositeIndexType.FIRST_PRICE_DATE))
                    .enterAddAndLeave(ATRResource.getString("label.text.index.hedge"), IconsResource.getImageIcon("total.return.setting"), expertFilterFieldNameProvider, referenceCompositeIndexTypeManager.createReferenceFields(CompositeIndexType.HEDGE_CAPITAL_ID,
                            CompositeIndexType.HEDGE, CompositeIndexType.HEDGE_METHOD_ID, CompositeIndexType.HEDGE_RATIO,CompositeIndexType.HEDGE_WEIGHT_CALCUL_METHOD_ID))
                    .enterAddAndLeave(ATRResource.getString("filtering"), IconsResource.getImageIcon("total.return.setting"), expertFilterFieldNameProvider, referenceCompositeIndexTypeManager.createReferenceFields(CompositeIndexType.UD_SEGMENT_EX_ID,
                            CompositeIndexType.UD_SEGMENT_IN_ID, CompositeIndexType.UNDERLYING_INDEX_ID, CompositeIndexType.IDX_FILTERED_METHOD_TYPE_ID))
                    .enterAddAndLeave(ATRResource.getString("freeCarac"), IconsResource.getImageIcon("total.return.setting"), expertFilterFieldNameProvider, referenceCompositeIndexTypeManager.createReferenceFields(CompositeIndexType.FREE_CARAC_1,
                            CompositeIndexType.FREE_CARAC_2, CompositeIndexType.FREE_CARAC_3, CompositeIndexType.FREE_CARAC_4, CompositeIndexType.FREE_CARAC_5))
                    .enterAddAndLeave(ATRResource.getString("freeDate"), IconsResource.getImageIcon("total.return.setting"), expertFilterFieldNameProvider, referenceCompositeIndexTypeManager.createReferenceFields(CompositeIndexType.FREE_DATE_1,
                            CompositeIndexType.FREE_DATE_2, CompositeIndexType.FREE_DATE_3))
                    .enterAddAndLeave(ATRResource.getString("freeNum"), IconsResource.getImageIcon("total.return.setting"), expertFilterFieldNameProvider, referenceCompositeIndexTypeManager.createReferenceFields(CompositeIndexType.FREE_NUM_1,
                            CompositeIndexType.FREE_NUM_2, CompositeIndexType.FREE_NUM_3))
                    .enterAddAndLeave(ATRResource.getString("sharedCategory"), IconsResource.getImageIcon("total.return.setting"), expertFilterFieldNameProvider, referenceCompositeIndexTypeManager
                            .createReferenceFields(CompositeIndexType.SHARED_CATEGORY_1, CompositeIndexType.SHARED_CATEGORY_2, CompositeIndexType.SHARED_CATEGORY_3, CompositeIndexType.SHARED_CATEGORY_4, CompositeIndexType.SHARED_CATEGORY_5))
                .leave()
                .leave();
    }

    /**
     * Firm menu with a main group and a date group. The main group passes the expert provider but
     * no comparable provider, so its currency link gets the ISO code stringifier and main-currency
     * filter but not the currency sort key.
     */
    private void buildFirmMenu(final MoFilterPanelBuilder filterPanelBuilder) {
        filterPanelBuilder.enter(descriptionHandler.getName(GipsFirmType.INSTANCE))
                .enterAddAndLeave(ATRResource.getString("mainCharac.label"), IconRepository.FIRM_ICON, expertFilterFieldNameProvider, GipsFirmType.CODE, GipsFirmType.NAME, GipsFirmType.CURRENCY_ID,
                        GipsFirmType.COMPOSITE_TYPE_ID, GipsFirmType.TYPE_ID, GipsFirmType.PARENT_ID)
                .enterAddAndLeave(ATRResource.getString("Date"), IconRepository.FIRM_ICON, GipsFirmType.CLOSED_PERIOD_DATE, GipsFirmType.APPROVAL_TO_DATE, GipsFirmType.CALCULATION_START_DATE)
                .leave();
        // Called with no condition, unlike the portfolio, benchmark and index menus, so a firm
        // menu is always followed by a workflow execution menu.
        addWorkflowSubMenu(filterPanelBuilder);
    }

    /**
     * GIPS composite menu that mixes PortfolioType fields, such as name, code, currency and dates,
     * with GipsCompositeType fields in the same groups. The typogen group comes from the manager
     * passed in by the caller.
     */
    private void buildGipsCompositeMenu(final MoFilterPanelBuilder filterPanelBuilder, final TypogenTypeManager ptfTypogenTypeManager) {
        // Opens the composite menu with one nested general level. That level is closed by the
        // first leave, and the typogen group is then added at the composite menu level.
        filterPanelBuilder.enter(descriptionHandler.getName(GipsCompositeType.INSTANCE))
                .enter(ATRResource.getString("general.label"))
                    .enterAddAndLeave(ATRResource.getString("mainCharac.label"), IconRepository.GIPS_COMPOSITE_ICON, expertFilterFieldNameProvider, comparableProviderForCurrencyIsoCode, PortfolioType.NAME,
                            PortfolioType.CODE, PortfolioType.COUNTRY_ID, PortfolioType.CURRENCY_ID, PortfolioType.CURRENCY_VALUATION_POINT_ID, PortfolioType.CHIEF_MANAGER_ID, PortfolioType.GIPS_USED,
                            GipsCompositeType.IS_ADMINISTRATIVE, GipsCompositeType.FIRM_ID)
                    .enterAddAndLeave(ATRResource.getString("Date"), IconRepository.GIPS_COMPOSITE_ICON, GipsCompositeType.START_DATE, GipsCompositeType.END_DATE, GipsCompositeType.APPROVAL_DATE, GipsCompositeType.CLOSED_PERIOD_DATE,GipsCompositeType.FIRST_EXAMINATION_DATE, GipsCompositeType.LAST_AUTO_UPDATE_DATE,
                            PortfolioType.VINTAGE_YEAR, PortfolioType.PORTF_END_INVEST_DATE)
                .leave()
                .enterAddAndLeave(ATRResource.getString("typogen.title"), IconsResource.getImageIcon("typology16"), ptfTypogenTypeManager.getFieldNameProvider(descriptionHandler), ptfTypogenTypeManager.getTypogenCharac())
                .leave();
        // Called with no condition, so a workflow execution menu always follows the composite
        // menu.
        addWorkflowSubMenu(filterPanelBuilder);
    }

    /**
     * Shared provider that changes labels, stringifiers, link filters and operations for reference
     * benchmark and reference index fields, currency links, the parent portfolio link and shared
     * category fields. Every other case falls through to the description handler or to the
     * interface defaults.
     */
    private static class ExpertFilterFieldNameProvider implements FieldNameProvider {

        /**
         * Source of the default names and stringifiers that each method falls back to.
         */
        private final MoDescriptionHandler descriptionHandler;

        /**
         * Object set used to find typogen type objects for shared category labels and to build the
         * main-currency filter.
         */
        private final MoSet moSet;

        /**
         * Holds the handler and set it is given, and keeps no other state.
         */
        private ExpertFilterFieldNameProvider(final MoDescriptionHandler descriptionHandler, final MoSet moSet) {
            this.descriptionHandler = descriptionHandler;
            this.moSet = moSet;
        }

        /**
         * Chooses the label source by comparing the field's object type name with fixed strings.
         * Reference fields are relabelled from the benchmark or index field that has the same
         * name. PortfolioCompositionType fields always get the "portfolio" label. All other fields
         * go through getFieldName.
         */
        @Override
        public String getLocalizedName(final Field field, final boolean isForCategoryMenu) {
            // The match is on the type's name string, not on the type instance, so any object type
            // named "ReferenceBenchmarkType" takes this branch.
            if (field.getObjectType().getName().equals("ReferenceBenchmarkType")) {
                // special case for reference benchmark fields: the benchmark field name is used, prefixed with 'ref bmk'
                // except in the category menu
                if (isForCategoryMenu) {
                    // The benchmark field is looked up by the reference field's name, so this
                    // label depends on the reference field having the same name as a BenchmarkType
                    // field.
                    return getFieldName(BenchmarkType.INSTANCE.getField(field.getName()));
                }
                // Prefix and name are joined with a single space. The text for the prefix key is
                // the same key used as the title of the reference benchmark submenu.
                return ATRResource.getString("total.return.setting.ref.bmk.short") + " " + getFieldName(BenchmarkType.INSTANCE.getField(field.getName()));
            } else if (field.getObjectType().getName().equals("ReferenceCompositeIndexType")) {
                // special case for reference index fields: the index field name is used, prefixed with 'ref index'
                // except in the category menu
                if (isForCategoryMenu) {
                    // Same name lookup against CompositeIndexType. For reference shared category
                    // fields this reaches the typogen label branch of getFieldName.
                    return getFieldName(CompositeIndexType.INSTANCE.getField(field.getName()));
                }
                return ATRResource.getString("total.return.setting.ref.index.short") + " " + getFieldName(CompositeIndexType.INSTANCE.getField(field.getName()));
            } else if (field.getObjectType().getName().equals(PortfolioCompositionType.INSTANCE.getName())) {
                // Every PortfolioCompositionType field, including PARENT_PTF_ID, gets this single
                // label whatever isForCategoryMenu is.
                return ATRResource.getString("portfolio");
            }
            // Ordinary fields go through the same shared category check as the remapped reference
            // fields.
            return getFieldName(field);
        }

        /**
         * Resolves a field's display name. The five index shared category fields are named after
         * the typogen type the field maps to. All other fields use the description handler's name.
         */
        private String getFieldName(final Field field) {
            // The list is rebuilt on every call, and contains uses the fields' equals method. Only
            // the five CompositeIndexType shared category fields match, so a reference field
            // reaches this branch only after being mapped back to its index field by name.
            List<Field> fields = Arrays.asList(CompositeIndexType.SHARED_CATEGORY_1, CompositeIndexType.SHARED_CATEGORY_2,
                    CompositeIndexType.SHARED_CATEGORY_3, CompositeIndexType.SHARED_CATEGORY_4, CompositeIndexType.SHARED_CATEGORY_5);

            if (fields.contains(field)) {
                // shared categories are labelled with their typogen type, falling back to the field name
                MoStringifier typogenStringifier = TypeStringifiers.getStringifier(TTypogenTypeType.INSTANCE);
                // Builds a single key from the typogen id derived from the field and finds the
                // matching typogen type object in moSet.
                ManagedObject typeMo = moSet.findMo(KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, TTypogenTypeType.getTypogenId(field)));
                // The typogen type stringifier turns that object into the label, reading from
                // moSet.
                String label = typogenStringifier.toString(typeMo, moSet);
                // An empty label falls back to the plain field name, so a shared category with no
                // usable typogen text still gets a label.
                if (StringUtils.isEmptyString(label)) {
                    return descriptionHandler.getName(field);
                }
                return label;
            } else {
                return descriptionHandler.getName(field);
            }
        }

        /**
         * Picks the stringifier for values of a linked type. Reference types map to the benchmark
         * or index stringifier, currency links get the ISO code stringifier, and everything else
         * gets the handler's default for the object type.
         */
        @Override
        public MoStringifier getStringifier(final ObjectType objectType, final LinkField field) {
            // Matched by type name string, as in getLocalizedName, so reference objects are shown
            // through the benchmark stringifier.
            if (objectType.getName().equals("ReferenceBenchmarkType")) {
                // special case for reference benchmark reference object. We use the benchmark type stringifier to display its name
                return descriptionHandler.getStringifier(BenchmarkType.INSTANCE);
            } else if (objectType.getName().equals("ReferenceCompositeIndexType")) {
                // special case for reference index reference object. We use the index type stringifier to display its name
                return descriptionHandler.getStringifier(CompositeIndexType.INSTANCE);
            } else if (TCurrencyType.INSTANCE.equals(objectType) && !TotalReturnSettingType.TARGET_CURRENCY_ID.equals(field)) {
                // special case for currency object. We use custom ISO code stringifier
                return new CurrencyIsoCodeStringifier();
            }
            // Default path, also reached for TARGET_CURRENCY_ID, which the currency branch above
            // excludes.
            return descriptionHandler.getStringifier(objectType);

        }

        /**
         * Adds a restriction on which objects a link may select. Currency links other than the
         * target currency are limited to main currencies, and the parent portfolio link is limited
         * to aggregated portfolios.
         */
        @Override
        public MoFilter getSpecificFilter(final ObjectType objectType, final LinkField field) {
            // The same currency condition as in getStringifier, so a link that shows ISO codes is
            // also limited to main currencies. TARGET_CURRENCY_ID gets neither the ISO code
            // display nor the main-currency filter.
            if (TCurrencyType.INSTANCE.equals(objectType) && !TotalReturnSettingType.TARGET_CURRENCY_ID.equals(field)) {
                // special case for currency object, except the target currency. We use custom filter to only select main currencies
                return MainCurrencyMoFilter.onlyMainCurrencies(moSet);
            } else if (PortfolioType.INSTANCE.equals(objectType) && PortfolioCompositionType.PARENT_PTF_ID.equals(field)) {
                // The parent portfolio link only lists aggregated portfolios.
                return new MoFieldFilter(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.AGGREGATED);
            }
            // Null for all other links, so no specific filter is supplied.
            return null;
        }

        /**
         * Replaces the available operations for one link only.
         */
        @Override
        public FilterOperation[] getSpecificOperation(final LinkField field) {
            // The parent portfolio link gets a single operation, IN_AGGREAGATED, which matches the
            // group added when withAggregatedPtfFilter is set.
            if(PortfolioCompositionType.PARENT_PTF_ID.equals(field)){
                return new FilterOperation[] {FilterOperation.IN_AGGREAGATED};
            }
            // Every other link uses the interface's default operations.
            return FieldNameProvider.super.getSpecificOperation(field);
        }

    }

    /**
     * Sort-key provider that gives frequencies and currencies their own ordering. All other linked
     * objects are ordered through the stringifier that expertFilterFieldNameProvider picks for
     * their type.
     */
    private static class MoComparableProviderForCurrency extends MoComparableProviderImpl {

        /**
         * Used only to choose the stringifier for the fallback case in get.
         */
        private final ExpertFilterFieldNameProvider expertFilterFieldNameProvider;

        /**
         * The parent is given an empty field array, so it gets no field list from here. Ordering
         * comes from the overridden get.
         */
        private MoComparableProviderForCurrency(final ExpertFilterFieldNameProvider expertFilterFieldNameProvider) {
            super(new Field[0]);
            this.expertFilterFieldNameProvider = expertFilterFieldNameProvider;
        }

        /**
         * Returns a sort key for one object. Frequency objects use FrequencyComparableProvider,
         * currency objects use the comparator provider registered for the currency type, and all
         * other objects use a comparable built around their stringified form.
         */
        @Override
        public Comparable get(final ManagedObject mo, final ReadOnlyMoSet moSet, final MoDescriptionHandler handler) {
            // A missing object has no key, so null is returned before the object type is read.
            if (mo == null) {
                return null;
            }
            ObjectType objectType = mo.getObjectType();
            // A new FrequencyComparableProvider is created on each call, and its result is
            // returned directly as the key.
            if (TFrequencyType.INSTANCE.equals(objectType)) {
                // special case for frequency object, sorted by the frequency comparable provider
                FrequencyComparableProvider frequencyComparableProvider = new FrequencyComparableProvider();
                return frequencyComparableProvider.get(mo, moSet, handler);
            } else if (TCurrencyType.INSTANCE.equals(objectType)) {
                // special case for currency object, sorted by the currency type comparator
                return Comparators.getComparatorProvider(objectType).get(mo, moSet, handler);
            }
            // Sets the inherited stringifier field before building the comparable below. Because
            // the field argument is null, TARGET_CURRENCY_ID never matches, and currency objects
            // never reach this line anyway. For example, a PortfolioType object gets the handler's
            // portfolio stringifier, and a reference benchmark object gets the benchmark
            // stringifier.
            stringifier = expertFilterFieldNameProvider.getStringifier(objectType, null);
            // The comparable is built from the object and its set, after the stringifier has been
            // chosen for this object's type.
            return new StringifierInternalComparable(mo, moSet);
        }

    }
}
