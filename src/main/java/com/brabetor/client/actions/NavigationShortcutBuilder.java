/*
 * Builds the small frame-opening buttons that sit beside calculation option and portfolio settings
 * and open carve-out, fund-in-fund, securitization, yield curve, classification, strategic
 * weights, index composition and firm frames. Each button wraps a MoOpenFrameAction subclass that
 * sets its tooltip, icon and access right in its constructor and opens a frame through
 * FrameManager when clicked. Enablement comes from three sources: selection listeners on the
 * shared MoSelectionHandler, update functors handed to JMoFrameButton, and update listeners
 * registered on the shared MoSet. Most create methods hide their button when shortcuts are
 * disabled. Instances are obtained through init.
 */
package com.brabetor.client.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.index.ViewIndexCompositionAction;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.BmkStrategicWeightsFrameType;
import com.brabetor.client.framemanager.types.CarveOutSettingFrameType;
import com.brabetor.client.framemanager.types.CarveOutSettingFrameType.PortfolioConfigContext;
import com.brabetor.client.framemanager.types.CarveOutSettingFrameType.Type;
import com.brabetor.client.framemanager.types.FundInFundSettingFrameType;
import com.brabetor.client.framemanager.types.FundInFundSettingsPanelContext;
import com.brabetor.client.framemanager.types.SecuritizationSettingsFrameType;
import com.brabetor.client.framemanager.types.SecuritizationSettingsPanelContext;
import com.brabetor.client.framemanager.types.SegmentationParamFrameType;
import com.brabetor.client.framemanager.types.YieldCurveAffectFrameType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.framebuttons.NavigationFrameButtonHelper;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.internaltypology.TAggregatedPortfolioMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TAggregatedPtfCalculationModeType;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedOptionType;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;
import java.util.Date;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Holds the collaborators that every button needs, so callers only pick which shortcut to build.
 * Each create call makes a new action and button and registers new listeners; nothing is cached
 * between calls.
 */
public class NavigationShortcutBuilder {

    /**
     * Preferred size of 30 by 20 pixels, applied only to the classification-style buttons.
     */
    private static final Dimension BUTTON_PREFERRED_SIZE = new Dimension(30, 20);

    private final MoAccess moAccess;
    /**
     * When true, buttons are still built and wired but made invisible, so the layout code can add
     * them unconditionally.
     */
    private final boolean disableShortcuts;
    private final MoSelectionHandler selectionHandler;
    private final JComponent parent;
    /**
     * Used to register update listeners; the non-static inner actions read it through the
     * enclosing builder.
     */
    private final MoSet moSet;

    /**
     * The parameter order differs from the private constructor, which takes parent before
     * disableShortcuts; the arguments are reordered here.
     */
    public static NavigationShortcutBuilder init(MoAccess moAccess, MoSet moSet, MoSelectionHandler selectionHandler, boolean disableShortcuts, JComponent parent) {
        return new NavigationShortcutBuilder(moAccess, moSet, selectionHandler, parent, disableShortcuts);
    }

    private NavigationShortcutBuilder(MoAccess moAccess, MoSet moSet, MoSelectionHandler selectionHandler, JComponent parent,
            boolean disableShortcuts) {
        this.moSet = moSet;
        this.parent = parent;
        this.selectionHandler = selectionHandler;
        this.moAccess = moAccess;
        this.disableShortcuts = disableShortcuts;
    }

    /**
     * Carve-out shortcut bound to CalcOptionType.INSTANCE with the NULL portfolio context. The
     * component name is "carveOut" followed by the type's string form, so two buttons for the same
     * type get the same name.
     */
    public JMoFrameButton createCarveOutShortcut(Type type, ObjectType gfxTypeToListen) {
        MoOpenFrameAction carveOutAction = new CarveOutMoOpenFrameAction(selectionHandler, moAccess, type, CarveOutSettingFrameType.PortfolioConfigContext.NULL,
                gfxTypeToListen);
        JMoFrameButton carveOutBtn = NavigationFrameButtonHelper.createFrameButton(carveOutAction, type.resourceView, "carveOut" + type,
                CalcOptionType.INSTANCE, selectionHandler);
        // Copies the action's NAME value into the button text, so the label follows whatever NAME
        // the action carries.
        carveOutBtn.setText((String) carveOutAction.getValue(Action.NAME));
        carveOutBtn.setVisible(!disableShortcuts);
        return carveOutBtn;
    }

    /**
     * The action becomes enabled only while the selected object of the link field's type has a
     * non-null value in that field.
     */
    public JMoFrameButton createFundInFundSettingsShortcut(LinkField linkField, FundInFundSettingsPanelContext context) {
        MoOpenFrameAction action = new FundInFundSettingsAction(linkField, selectionHandler, context);
        JMoFrameButton button = NavigationFrameButtonHelper.createFrameButton(action, "fundInFund.settings", "configuration.action",
                linkField.getObjectType(), selectionHandler);
        button.setText((String) action.getValue(Action.NAME));
        button.setVisible(!disableShortcuts);
        return button;
    }

    public JMoFrameButton createSecuritizationSettingsShortcut(LinkField linkField, SecuritizationSettingsPanelContext context) {
        MoOpenFrameAction action = new SecuritizationSettingsAction(linkField, selectionHandler, context);
        JMoFrameButton button = NavigationFrameButtonHelper.createFrameButton(action, "securitization.settings", "securitization.action",
                linkField.getObjectType(), selectionHandler);
        button.setText((String) action.getValue(Action.NAME));
        button.setVisible(!disableShortcuts);
        return button;
    }

    /**
     * Variant of the carve-out shortcut that lets the caller choose the object type the button is
     * bound to and the portfolio context passed to the opened frame.
     */
    public JMoFrameButton createCarveOutShortcut(Type type, ObjectType sourceObjectType, PortfolioConfigContext portfolioConfigContext,
            ObjectType gfxTypeToListen) {
        MoOpenFrameAction carveOutAction = new CarveOutMoOpenFrameAction(selectionHandler, moAccess, type, portfolioConfigContext,
                gfxTypeToListen);
        JMoFrameButton carveOutBtn = NavigationFrameButtonHelper.createFrameButton(carveOutAction, type.resourceView, "carveOut" + type,
                sourceObjectType, selectionHandler);
        carveOutBtn.setText((String) carveOutAction.getValue(Action.NAME));
        carveOutBtn.setVisible(!disableShortcuts);
        return carveOutBtn;
    }

    /**
     * The button is bound to the target type of the factor-based option, and the action is limited
     * by the yield curve link right.
     */
    public JMoFrameButton createYieldCurveAssignmentShortcut() {
        MoOpenFrameAction yieldCurveAssignmentAction = new YieldCurveAssignmentMoOpenFrameAction(moAccess);
        JMoFrameButton yieldCurveAssignmentBtn = NavigationFrameButtonHelper.createFrameButton(yieldCurveAssignmentAction, "YieldCurvesAffect",
                "YieldCurvesAffect", CalcOptionType.FIA_FACTOR_BASED_OPTION.getTargetType(), selectionHandler);
        yieldCurveAssignmentBtn.setText((String) yieldCurveAssignmentAction.getValue(Action.NAME));
        yieldCurveAssignmentBtn.setName("yieldCurveAssignmentBtn");
        yieldCurveAssignmentBtn.setVisible(!disableShortcuts);
        return yieldCurveAssignmentBtn;
    }

    /**
     * The update functor turns the button off when there is no object or when the object's ID
     * equals the KRD analysis option. For example, a selected option whose ID is MO_KRD_ANALYSIS
     * yields false; any other ID yields true.
     */
    public JMoFrameButton createSpreadClassificationSettingShortcut() {
        JMoFrameButton spreadClassificationSettingBtn = new JMoFrameButton(new SpreadClassificationSettingMoOpenFrameAction(moAccess),
                CalcOptionType.FIA_FACTOR_BASED_OPTION.getTargetType(), selectionHandler);
        spreadClassificationSettingBtn
                .setUpdateFunctor(mo -> mo != null && !TFactorBasedOptionType.MO_KRD_ANALYSIS.getId().equals(mo.get(TFactorBasedOptionType.ID)));
        spreadClassificationSettingBtn.setName("spreadClassificationSettingBtn");

        spreadClassificationSettingBtn.setVisible(!disableShortcuts);
        return spreadClassificationSettingBtn;
    }

    /**
     * The functor supplies only an index id; dates and instrument id are null. The id is read from
     * the selection at the moment the action asks for it, not when the button is built. This
     * method does not apply the disableShortcuts visibility rule.
     */
    public JMoFrameButton createViewCompositionIndexShortcut() {
        ViewIndexCompositionAction viewIndexAction = ViewIndexCompositionAction.create(moAccess, new ViewIndexCompositionAction.Functor() {

            @Override
            public Date getBeginDate() {
                return null;
            }

            @Override
            public Date getEndDate() {
                return null;
            }

            @Override
            public Integer getIndexId() {
                // Delegates to the builder, so the current last-selected risk-free-rate object is
                // used on each call.
                return getStatisticsRiskFreeRateIndexId();
            };

            @Override
            public Integer getInstrId() {
                return null;
            }
        });
        return NavigationFrameButtonHelper.createFrameButton(viewIndexAction, "view.index.compo", "compositeIndexButton",
                CalcOptionType.STATISTICS_RISK_FREE_RATE.getTargetType(), selectionHandler);
    }

    /**
     * Opens the classification frame on tab 0 with the bucket tooltip; the fixed income variant
     * below is configured the same way and differs only in its component name.
     */
    public JMoFrameButton createBucketCalculViewClassificationSettingEquityShortcut() {
        JMoFrameButton button = new JMoFrameButton(new BucketCalculViewClassificationMoOpenFrameAction(moAccess, "bucketCalcul.tooltip", 0),
                CalcOptionType.BRINSON_INVESTMENT_STYLE.getTargetType(), selectionHandler);
        button.setPreferredSize(BUTTON_PREFERRED_SIZE);
        button.setName("bucketViewClassificationSettingBtn");
        button.setVisible(!disableShortcuts);

        return button;
    }

    public JMoFrameButton createBucketCalculViewClassificationSettingFixedIncomeShortcut() {
        JMoFrameButton button = new JMoFrameButton(new BucketCalculViewClassificationMoOpenFrameAction(moAccess, "bucketCalcul.tooltip", 0),
                CalcOptionType.BRINSON_INVESTMENT_STYLE.getTargetType(), selectionHandler);
        button.setPreferredSize(BUTTON_PREFERRED_SIZE);
        button.setName("bucketViewClassificationSettingFixedIncomeBtn");
        button.setVisible(!disableShortcuts);
        return button;
    }

    /**
     * Off-benchmark-bet buttons use tab 0 with their own tooltip and get no component name, unlike
     * the other classification buttons.
     */
    public JMoFrameButton createBucketOffBencharkBetViewClassificationSettingEquityShortcut() {
        JMoFrameButton button = new JMoFrameButton(new BucketCalculViewClassificationMoOpenFrameAction(moAccess, "bucketOffBenchmarkBet.tooltip", 0),
                CalcOptionType.BRINSON_OFF_BENCHMARK_BET.getTargetType(), selectionHandler);
        button.setPreferredSize(BUTTON_PREFERRED_SIZE);
        button.setVisible(!disableShortcuts);
        return button;
    }

    public JMoFrameButton createBucketOffBencharkBetViewClassificationSettingFixeIncomeShortcut() {
        JMoFrameButton button = new JMoFrameButton(new BucketCalculViewClassificationMoOpenFrameAction(moAccess, "bucketOffBenchmarkBet.tooltip", 0),
                CalcOptionType.BRINSON_OFF_BENCHMARK_BET.getTargetType(), selectionHandler);
        button.setPreferredSize(BUTTON_PREFERRED_SIZE);
        button.setVisible(!disableShortcuts);
        return button;
    }

    /**
     * Opens tab 3 of the classification frame. It binds to the object type of HIDE_RETURNS, while
     * the other buttons here use getTargetType.
     */
    public JMoFrameButton createHideReturnsViewClassificationSettingShortcut() {
        JMoFrameButton button = new JMoFrameButton(new BucketCalculViewClassificationMoOpenFrameAction(moAccess, "returnsHiding.tooltip", 3),
                CalcOptionType.HIDE_RETURNS.getObjectType(), selectionHandler);
        button.setPreferredSize(BUTTON_PREFERRED_SIZE);
        button.setName("hideReturnsBtn");
        button.setVisible(!disableShortcuts);

        return button;
    }

    /**
     * Enablement is driven from two sides: the update functor runs against the object the button
     * is bound to, and a MoSet listener reacts when the calculation mode field of a calc option is
     * edited. In both paths the MIX calculation mode always disables the button.
     */
    public JMoFrameButton createViewStrategicWeightsSettingShortcut() {
        JMoFrameButton button = new JMoFrameButton(new ViewStrategicWeightsSettingMoOpenFrameAction(moAccess),
                CalcOptionType.BRINSON_AGGREGATED_PORTFOLIO_METHODOLOGY.getTargetType(), selectionHandler);
        button.setUpdateFunctor(mo -> {
            // A calc option must be selected when the functor runs, because its mode is read from
            // the result directly.
            ManagedObject calcOptionMo = selectionHandler.getLastSelectedMo(CalcOptionType.INSTANCE);
            Integer aggregatedPtfCalculationMode = calcOptionMo.get(CalcOptionType.BRINSON_AGGREGATED_PTF_CALCULATION_MODE);

            if (TAggregatedPtfCalculationModeType.MO_MIX.getId().equals(aggregatedPtfCalculationMode)) {
                return false;
            }

            // Otherwise enabled only when the bound object's methodology ID is the sub-portfolio
            // benchmarks strategic weights methodology, and never for a null object.
            return mo != null && TAggregatedPortfolioMethodologyType.MO_SUB_PTF_BMKS_STRATEGIC_WEIGHTS.getId()
                    .equals(mo.get(TAggregatedPortfolioMethodologyType.ID));
        });
        button.setName("viewStrategicWeightSettingsButton");

        // Starts disabled until the functor or the listener below turns it on.
        button.setEnabled(false);
        // Re-evaluate the button state whenever the calculation mode changes
        moSet.addUpdateChangeListener(CalcOptionType.INSTANCE, (mo, field, value) -> {
            // Only edits of the aggregated calculation mode are relevant here; other field changes
            // leave the button as it is.
            if (!CalcOptionType.BRINSON_AGGREGATED_PTF_CALCULATION_MODE.equals(field)) {
                return;
            }

            // The new mode value is compared with MIX, so switching to MIX disables the button
            // whatever the methodology is.
            if (Utils.equals(value, TAggregatedPtfCalculationModeType.MO_MIX.getId())) {
                button.setEnabled(false);
                return;
            }
            // For any other mode the button follows the methodology stored on the edited calc
            // option. Example: mode changes to a non-MIX value while the methodology field holds
            // SUB_PTF_BMKS_STRATEGIC_WEIGHTS gives enabled; any other methodology gives disabled.
            button.setEnabled(TAggregatedPortfolioMethodologyType.MO_SUB_PTF_BMKS_STRATEGIC_WEIGHTS.getId()
                    .equals(mo.get(CalcOptionType.BRINSON_AGGREGATED_PORTFOLIO_METHODOLOGY)));
        });

        button.setVisible(!disableShortcuts);

        return button;
    }

    /**
     * Bound directly to calc options, this button is on only when the duration analysis flag is
     * set. It opens tab 1 of the classification frame.
     */
    public JMoFrameButton createDurationViewClassificationSettingShortcut() {
        JMoFrameButton button = new JMoFrameButton(new DurationViewClassificationSettingMoOpenFrameAction(moAccess), CalcOptionType.INSTANCE,
                selectionHandler);
        // The field value is unboxed as a boolean inside the condition.
        button.setUpdateFunctor(mo -> mo != null && mo.get(CalcOptionType.BRINSON_DURATION_ANALYSIS));
        button.setPreferredSize(BUTTON_PREFERRED_SIZE);
        button.setName("durationViewClassificationSettingBtn");

        button.setVisible(!disableShortcuts);
        return button;
    }

    /**
     * Reads the id of the last selected object of the risk-free-rate target type, using the
     * composite index ID field.
     */
    private Integer getStatisticsRiskFreeRateIndexId() {
        ObjectType targetType = CalcOptionType.STATISTICS_RISK_FREE_RATE.getTargetType();
        return selectionHandler.getLastSelectedMo(targetType).get(CompositeIndexType.ID);
    }

    /**
     * The action comes from the shared repository, keyed by the firm object type, so firm opening
     * behaves the same as elsewhere.
     */
    public JMoFrameButton createViewFirmButton() {
        return createViewFirmButton(OpenFrameActionCreatorRepository.getOpenFrameAction(GipsFirmType.INSTANCE, selectionHandler, moAccess, moSet, parent,
                ActionPropertiesProvider.NULL));
    }

    /**
     * Same as the firm button but keyed by the PARENT_ID field, so the repository can resolve the
     * parent firm.
     */
    public JMoFrameButton createViewParentFirmButton() {
        return createViewFirmButton(OpenFrameActionCreatorRepository.getOpenFrameAction(GipsFirmType.PARENT_ID, selectionHandler, moAccess, moSet, parent,
                ActionPropertiesProvider.NULL));
    }

    /**
     * Both firm buttons start disabled with an empty name and empty text. They share the component
     * name "viewFirmButton" and are bound to GipsFirmType.INSTANCE.
     */
    private JMoFrameButton createViewFirmButton(MoOpenFrameAction openFirmCharacAction) {
        openFirmCharacAction.setEnabled(false);
        openFirmCharacAction.putValue(Action.NAME, "");
        JMoFrameButton viewFirmButton = new JMoFrameButton(openFirmCharacAction, GipsFirmType.INSTANCE, selectionHandler);
        viewFirmButton.setText("");
        viewFirmButton.setName("viewFirmButton");
        viewFirmButton.setVisible(!disableShortcuts);
        return viewFirmButton;
    }

    /**
     * Public so it can be reused outside the builder. Tooltip, icon and required right all come
     * from the carve-out Type, and enablement follows whether any object of gfxTypeToListen is
     * selected.
     */
    public static class CarveOutMoOpenFrameAction extends MoOpenFrameAction {

        private final Type type;
        private final PortfolioConfigContext portfolioConfigContext;

        public CarveOutMoOpenFrameAction(MoSelectionHandler selectionHandler, MoAccess moAccess, Type type, PortfolioConfigContext portfolioConfigContext,
                ObjectType gfxTypeToListen) {
            this.type = type;
            this.portfolioConfigContext = portfolioConfigContext;
            putValue(SHORT_DESCRIPTION, ATRResource.getString(this.type.resourceView));
            putValue(SMALL_ICON, IconsResource.getImageIcon(this.type.resourceIcon));
            // Access is limited to users holding the unit right named by the type.
            changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(this.type.unitRightMo));

            selectionHandler.addListener(gfxTypeToListen, new MoSingleSelectionListener() {
                @Override
                public void moSelected(ManagedObject mo) {
                    // Selection clears on null, so deselecting disables the action.
                    CarveOutMoOpenFrameAction.this.setEnabled(mo != null);
                };
            });
        }

        @Override
        public void actionPerformed() {
            // The frame object is built at click time from the type and context fixed in the
            // constructor.
            ManagedObject frameMo = CarveOutSettingFrameType.frameMo(type, portfolioConfigContext);
            FrameManager.open(frameMo);

        }

    }

    /**
     * Opens the yield curve assignment frame, which needs no context, under the yield curve link
     * right.
     */
    private static class YieldCurveAssignmentMoOpenFrameAction extends MoOpenFrameAction {

        private YieldCurveAssignmentMoOpenFrameAction(MoAccess moAccess) {
            putValue(SHORT_DESCRIPTION, ATRResource.getString("YieldCurvesAffect"));
            putValue(SMALL_ICON, IconsResource.getImageIcon("courbe"));
            changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.YIELD_CURVE_LINK));
        }

        @Override
        public void actionPerformed() {
            ManagedObject frameMo = YieldCurveAffectFrameType.frameMo();
            FrameManager.open(frameMo);
        }
    }

    /**
     * Opens the classification frame on tab 2 under the classification parameter right.
     */
    private static class SpreadClassificationSettingMoOpenFrameAction extends MoOpenFrameAction {

        private SpreadClassificationSettingMoOpenFrameAction(MoAccess moAccess) {
            putValue(SHORT_DESCRIPTION, ATRResource.getString("spread.curves.assignment"));
            putValue(SMALL_ICON, IconsResource.getImageIcon("diversificationPochesTaux"));
            changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.CLASSIF_PARAM));
        }

        @Override
        public void actionPerformed() {
            openClassificationSettingIFrame(2);
        }
    }

    /**
     * One action class for several classification buttons; the tooltip key and tab index given at
     * construction decide what it shows and which tab opens.
     */
    private static class BucketCalculViewClassificationMoOpenFrameAction extends MoOpenFrameAction {

        private final int tabbedPaneIndex;

        private BucketCalculViewClassificationMoOpenFrameAction(MoAccess moAccess, String tooltipKey, int tabbedPaneIndex) {
            this.tabbedPaneIndex = tabbedPaneIndex;
            putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse(tooltipKey));
            putValue(SMALL_ICON, IconsResource.getImageIcon("ClassificationSmall"));
            changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.CLASSIF_PARAM));
        }

        @Override
        public void actionPerformed() {
            openClassificationSettingIFrame(tabbedPaneIndex);
        }
    }

    /**
     * Requires the aggregated portfolio weight definition right and opens the strategic weights
     * frame with no preset object.
     */
    private static class ViewStrategicWeightsSettingMoOpenFrameAction extends MoOpenFrameAction {

        private ViewStrategicWeightsSettingMoOpenFrameAction(MoAccess moAccess) {
            putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("stratWeight.title"));
            putValue(SMALL_ICON, IconRepository.PTF_BMK_WEIGHTS_DEF_ICON);
            changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.AGGREGATED_PTF_WEIGHT_DEF));
        }

        @Override
        public void actionPerformed() {
            openStrategicWeightsSettingIFrame();
        }
    }

    /**
     * Uses the same tooltip key as the bucket buttons but always opens tab 1.
     */
    private static class DurationViewClassificationSettingMoOpenFrameAction extends MoOpenFrameAction {

        private DurationViewClassificationSettingMoOpenFrameAction(MoAccess moAccess) {
            putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("bucketCalcul.tooltip"));
            putValue(SMALL_ICON, IconsResource.getImageIcon("ClassificationSmall"));
            changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.CLASSIF_PARAM));
        }

        @Override
        public void actionPerformed() {
            openClassificationSettingIFrame(1);
        }
    }

    /**
     * The index selects the tab of the segmentation parameter frame. Callers here pass 0 for
     * bucket and off-benchmark, 1 for duration, 2 for spread and 3 for hide returns.
     */
    private static void openClassificationSettingIFrame(int index) {
        ManagedObject frameMo = SegmentationParamFrameType.frameMo(index);
        FrameManager.open(frameMo);
    }

    private static void openStrategicWeightsSettingIFrame() {
        // Passes null, so the frame opens without a preselected object.
        ManagedObject frameMo = BmkStrategicWeightsFrameType.frameMo(null);
        FrameManager.open(frameMo);

    }

    /**
     * Non-static so it can reach the builder's moAccess and moSet. It is enabled when the link
     * field has a value, re-checked both on selection changes and on edits of that field.
     */
    private class FundInFundSettingsAction extends MoOpenFrameAction {
        private final FundInFundSettingsPanelContext context;

        private FundInFundSettingsAction(LinkField linkField, MoSelectionHandler selectionHandler, FundInFundSettingsPanelContext context) {
            this.context = context;
            putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("fundInFund.settings"));
            putValue(SMALL_ICON, IconsResource.getImageIcon("configuration.action"));
            changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.FUND_IN_FUND_SETTINGS));
            selectionHandler.addListener(linkField.getObjectType(), new MoSingleSelectionListener() {
                @Override
                public void moSelected(ManagedObject mo) {
                    // A selection of null or one whose link field is empty disables the action.
                    FundInFundSettingsAction.this.setEnabled(mo != null && mo.get(linkField) != null);
                }

            });

            // Fires for updates of any object of the link field's type, not only the selected one,
            // and ignores other fields; the latest event decides the enabled state.
            moSet.addUpdateChangeListener(linkField.getObjectType(), (mo, field, value) -> {
                if (!field.equals(linkField)) {
                    return;
                }

                setEnabled(mo.get(linkField) != null);
            });
        }

        @Override
        public void actionPerformed() {
            // The context given at construction is passed to the frame so it knows which panel
            // setup to show.
            ManagedObject frameMo = FundInFundSettingFrameType.frameMo(context);
            FrameManager.open(frameMo);
        }
    }

    /**
     * Same enablement pattern as the fund-in-fund action, but it opens the securitization frame.
     * It checks the FUND_IN_FUND_SETTINGS right.
     */
    private class SecuritizationSettingsAction extends MoOpenFrameAction {
        private final SecuritizationSettingsPanelContext context;

        private SecuritizationSettingsAction(LinkField linkField, MoSelectionHandler selectionHandler, SecuritizationSettingsPanelContext context) {
            this.context = context;
            putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("securitization.settings"));
            putValue(SMALL_ICON, IconsResource.getImageIcon("securitization.setting"));
            changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.FUND_IN_FUND_SETTINGS));
            selectionHandler.addListener(linkField.getObjectType(), new MoSingleSelectionListener() {
                @Override
                public void moSelected(ManagedObject mo) {
                    SecuritizationSettingsAction.this.setEnabled(mo != null && mo.get(linkField) != null);
                }

            });

            // Written as an anonymous MoUpdateListener, it behaves like the lambda in the
            // fund-in-fund action: other fields are ignored and the updated object's link value
            // decides enablement.
            moSet.addUpdateChangeListener(linkField.getObjectType(), new MoUpdateListener() {
                @Override
                public void moUpdated(ManagedObject mo, Field field, Object value) {
                    if (!field.equals(linkField)) {
                        return;
                    }

                    setEnabled(mo.get(linkField) != null);
                }
            });
        }

        @Override
        public void actionPerformed() {
            ManagedObject frameMo = SecuritizationSettingsFrameType.frameMo(context);
            FrameManager.open(frameMo);
        }
    }
}
