/*
 * Builds the Swing panels of a portfolio characteristics screen: a general tab, an optional
 * additional tab and an optional options tab, each a grid of editors bound to fields of the
 * selected portfolio managed object. A caller gets an instance from initialise, asks the has...
 * predicates which tabs apply to the portfolio type id, then calls the matching create methods.
 * All editors come from one JMoEditorFactory and share the MoSet, selection handler and read-only
 * functor. Many create methods also register selection and MoSet update listeners that enable,
 * disable, reset or hide linked controls and write derived values back.
 */
package com.brabetor.attrib.client.panels.portfolio.characs;

import com.brabetor.attrib.client.panels.portfolio.PortfolioUtils;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.actions.portfolio.OpenCalculationSettingFrameAction;
import com.brabetor.client.components.portfolio.GraphicalBenchmark;
import com.brabetor.client.datamgt.currency.CurrencyValuationPointMoFilter;
import com.brabetor.client.framemanager.types.CalculationSettingFrameType;
import com.brabetor.client.framemanager.types.FeeEntityAssociation;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.LabelHyperLinkFunctor;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.JMoDateComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.field.JMoTextArea;
import com.brabetor.gui.mo.field.JMoYearField;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoLinkComboModel;
import com.brabetor.gui.mo.model.MoLinkComboModelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.TGipsFirmTypeType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.portfolio.PartialPeriodSettingsType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.repository.DrimHandler;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyInstances;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TThirdPartRoleType;
import com.brabetor.metamodel.typology.TValuationDayType;
import com.brabetor.metamodel.typology.internaltypology.TCalcSettingTypeType;
import com.brabetor.metamodel.typology.internaltypology.TManagementFeesType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.metamodel.typology.utils.MainCurrencyMoFilter;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import org.jetbrains.annotations.NotNull;

/**
 * Builder for the Administrative charac panel
 *
 */
public class PortfolioCharacPanelBuilder {
  /**
   * When true, createOptionsCharacteristicsPanel keeps only the security returns and fees
   * management sections and drops total return, fund in fund, risk, fixed income and EQA.
   */
  private final boolean isGipsAlone;
  /**
   * Compared with the literals 0, 1, 2 and 3 by the has... predicates and several create methods
   * to choose which panels and sections are built; it is fixed at construction.
   */
  private final Integer portfolioTypeId;
  private final MoAccess moAccess;
  private final MoSet moSet;
  /**
   * Top 2, left 0, bottom 2, right 2: the zero left inset places a button flush against the combo
   * box added just before it in the grid.
   */
  private static final Insets BUTTON_INSETS = new Insets(2, 0, 2, 2);
  private final MoDescriptionHandler descriptionHandler;
  private final MoSelectionHandler selectionHandler;
  /**
   * Taken from the panel context and passed on to sub-panels and to editors built outside the
   * factory, such as the vintage year field and the benchmark component.
   */
  private final boolean isRightReadOnly;
  private final ReadOnlyFunctor readOnlyFunctor;
  private final LabelHyperLinkFunctor hyperLinkFunctor;
  /**
   * Handed to the open-frame actions, the benchmark component and the composite sub-panel.
   */
  private final JPanel parentPanel;
  /**
   * Supplies the user-defined captions of the free date, free characteristic and free numeric
   * fields; it is not used by any other panel.
   */
  private final DrimHandler drimHandler;
  /**
   * Single factory for every editor this builder creates; since it carries the read-only and
   * hyperlink functors, each editor it returns honours them without further set-up.
   */
  private final JMoEditorFactory editorFactory;

  /**
   * Factory method which will iniatialise the builder and create the needed panels
   *
   * @param isGipsAlone     whether of not gips module is launched alone
   * @param portfolioTypeId ID of the portfolio type
   * @param moPanelContext  context for edition
   * @param readOnlyFunctor user can read but not write if this returns true
   * @param parentPanel     parent panel to position modal dialogs properly
   * @return an initialized builder
   */
  public static PortfolioCharacPanelBuilder initialise(boolean isGipsAlone, Integer portfolioTypeId,
                                                       MoPanelContext moPanelContext, ReadOnlyFunctor readOnlyFunctor,
                                                       LabelHyperLinkFunctor hyperLinkFunctor, JPanel parentPanel) {
    // The constructor is private, so this is the only way to obtain a builder; each call creates a
    // new editor factory and DRIM handler.
    return new PortfolioCharacPanelBuilder(isGipsAlone, portfolioTypeId, moPanelContext, readOnlyFunctor
      , hyperLinkFunctor, parentPanel);
  }

  private PortfolioCharacPanelBuilder(boolean isGipsAlone, Integer portfolioTypeId, MoPanelContext moPanelContext,
                                      ReadOnlyFunctor readOnlyFunctor, LabelHyperLinkFunctor hyperLinkFunctor,
                                      JPanel parentPanel) {
    this.isGipsAlone = isGipsAlone;
    this.portfolioTypeId = portfolioTypeId;
    // MoSet, access, selection handler and read-only flag are read once from the context and kept
    // in final fields for all later create calls.
    this.moAccess = moPanelContext.getMoAccess();
    this.moSet = moPanelContext.getMoSet();
    this.selectionHandler = moPanelContext.getSelectionHandler();
    this.isRightReadOnly = moPanelContext.isReadOnly();
    this.readOnlyFunctor = readOnlyFunctor;
    this.hyperLinkFunctor = hyperLinkFunctor;
    this.parentPanel = parentPanel;
    this.descriptionHandler = moAccess.getDescriptionHandler();
    // The functors are set on the factory here, before any create method runs, so each editor
    // requested later is built with them.
    this.editorFactory = new JMoEditorFactory(moPanelContext);
    this.editorFactory.setReadOnlyFunctor(readOnlyFunctor);
    this.editorFactory.setLabelHyperLinkFunctor(hyperLinkFunctor);
    // Bound to the portfolio type so getFreeLabel resolves captions for PortfolioType free fields.
    this.drimHandler = new DrimHandler(moSet, descriptionHandler, PortfolioType.INSTANCE);
  }

  /**
   * Creates and returns general characteristics panel.
   *
   * @param portfolioId id of the selected portfolio
   * @return global characteristics panel
   */
  JPanel createGlobalCharacteristicsPanel(Integer portfolioId) {
    // Type id 2 gets a dedicated composite panel built from a new context carrying the same
    // access, MoSet, selection handler and read-only flag; portfolioId is used only in this
    // branch.
    if (isGipsComposite()) {
      MoPanelContext moPanelContext = MoPanelContextBuilder.init(moAccess, moSet)
        .withMoSelectionHandler(selectionHandler).withReadOnly(isRightReadOnly).getPanelContext();
      return new GipsCompositeCharacteristicsPanel(portfolioId, moPanelContext, readOnlyFunctor,
        hyperLinkFunctor, parentPanel);
    }
    // Any other type id gets the generic layout built by the private overload.
    return createGlobalCharacteristicsPanel();
  }

  private JPanel createGlobalCharacteristicsPanel() {
    // Two-column grid: general in row 1 across both columns, creation dates and valuation side by
    // side in row 2, closing and production dates stacked in column 0 rows 3 and 4 beside the
    // sources panel that spans both rows, regulatory across row 5, glue in row 7.
    JPanel panel = new JPanel(new GridBagLayout());
    panel.add(createGeneralPanel(), new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
      , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(createCreationDatesPanel(), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
      , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(createValuationPanel(), new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
      , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(createClosingDatesPanel(), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
      , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(createProductionDatesPanel(), new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
      , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    // The sources panel receives true for type id 1, which makes it omit the performance load
    // toggles.
    panel.add(createSourcesPanel(Utils.equals(1, portfolioTypeId))
      , new GridBagConstraints(1, 3, 1, 2, 0.0, 0.0
        , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(createRegulatoryPanel(), new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0
      , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    // Only the glue has non-zero weights, so it takes all extra space and keeps the sections
    // packed toward the top-left corner instead of stretching them.
    panel.add(Box.createGlue(), new GridBagConstraints(0, 7, 3, 1, 1.0, 1.0
      , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    return panel;
  }


  /**
   * Same test the package-level createGlobalCharacteristicsPanel uses to switch to the composite
   * panel.
   */
  private boolean isGipsComposite() {
    return Utils.equals(2, portfolioTypeId);
  }


  /**
   * Creates and returns additional characteristics panel.
   *
   * @return additional characteristics panel
   */
  JPanel createAdditionalCharacteristicsPanel() {
    // Returns null rather than an empty panel for types without this tab, so callers must check
    // for null or ask hasAdditionalPanel first.
    if (!hasAdditionalPanel()) {
      return null;
    }
    // Column 0 holds managers, third parties, guarantees, free dates and free numbers; column 1
    // holds management characteristics and, spanning rows 3 and 4, the free characteristics; third
    // parties and guarantees span both columns, and glue in row 5 takes the spare space.
    JPanel aditionalCharacteristicsPanel = new JPanel(new GridBagLayout());
    aditionalCharacteristicsPanel.add(createManagersPanel(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
      , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    aditionalCharacteristicsPanel.add(createManagementCharacPanel(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
      , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    aditionalCharacteristicsPanel.add(createThirdPartyPanel(), new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
      , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    aditionalCharacteristicsPanel.add(createGuaranteeCompPanel(), new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
      , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    aditionalCharacteristicsPanel.add(createFreeDatePanel(), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
      , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    aditionalCharacteristicsPanel.add(createFreeNumPanel(), new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
      , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    aditionalCharacteristicsPanel.add(createFreeCharacPanel(), new GridBagConstraints(1, 3, 1, 2, 0.0, 0.0
      , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    aditionalCharacteristicsPanel.add(Box.createGlue(), new GridBagConstraints(0, 5, 3, 1, 1.0, 1.0
      , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    return aditionalCharacteristicsPanel;
  }

  /**
   * Creates and returns option characteristics panel.
   *
   * @return option characteristics panel
   */
  JPanel createOptionsCharacteristicsPanel() {
    // Same null contract as the additional panel, driven by the same 0, 1, 3 type rule.
    if (!hasOptionPanel()) {
      return null;
    }
    // Private handler tracking the calculation setting picked in the combo below, so the
    // open-setting button acts on that setting instead of on the shared portfolio selection.
    MoSelectionHandler localSelectionHandler = new MoSelectionHandler();
    // Passing 1 offers calculation settings of type 1 alongside the type 0 ones.
    JMoComboBox securityReturnOptionsComboBox = createOptionsCalculationComboBox(PortfolioType.SECURITY_RETURNS_CALC_SETTING_ID
      , 1, localSelectionHandler);
    JButton openCalcSettingButton = createOpenCalcSettingButton(CalculationSettingFrameType.Tab.SECURITY
      , localSelectionHandler);
    // Visible only while the combo has no selection.
    AlertLabel defaultSettingAlertLabel = getAlertLabel(securityReturnOptionsComboBox);
    JPanel securityReturnsOptionsPanel = GUIGridPanelBuilder.init()
      .add(securityReturnOptionsComboBox)
      .add(openCalcSettingButton, BUTTON_INSETS)
      .insertGlue()
      .add(defaultSettingAlertLabel)
      .getFilledPanel();
    // The section title is the stringified MO_SECURITY_RETURN calculation-setting type, followed
    // by the combo, button and notice row.
    GUIGridPanelBuilder optionPanelBuilder = GUIGridPanelBuilder.init()
      .insertSeparator(descriptionHandler.getStringifier(TCalcSettingTypeType.INSTANCE)
        .toString(TCalcSettingTypeType.MO_SECURITY_RETURN, moSet), 20)
      .add(securityReturnsOptionsPanel)
      .insertGlue();
    // Order of sections when not alone: total return, fund in fund, risk (skipped for type 1),
    // fixed income, then fees management and EQA; newRow calls keep each separator on its own row.
    if (!isGipsAlone) {
      optionPanelBuilder.insertSeparator(ATRResource.getString("External.Perf.Config.label"), 20)
        .add(createTotalReturnOptionPanel())
        .newRow()
        .insertSeparator(ATRResource.getString("Portfolio.FundInFund"), 20)
        .add(createFundInFundPanel());
      // Type id 1 never gets the risk option section.
      if (!isAggregatedPortfolio()) {
        optionPanelBuilder.newRow().insertSeparator(ATRResource.getString("Portfolio.risk.option"), 20)
          .add(createRiskOptionPanel());
      }
      optionPanelBuilder.newRow()
        .insertSeparator(ATRResource.getString("Portfolio.fixedIncome.options"), 20)
        .add(createFIAOptionPanel())
        .newRow();
    }
    // Fees management is added in both modes; in the standalone mode it directly follows the
    // security returns section.
    optionPanelBuilder.insertSeparator(ATRResource.getString("Portfolio.feesManagement.options"), 20)
      .add(createGlobalFeesManagementPanel());
    if (!isGipsAlone) {
      optionPanelBuilder.newRow().insertSeparator(ATRResource.getString("Portfolio.eqa.options"), 20)
        .add(createEQAOptionPanel());
    }
    // A single panel holds every section; no border is set here.
    return optionPanelBuilder.getFilledPanel();
  }

  /**
   * The label starts hidden and is re-evaluated on each action event of the combo. Example:
   * clearing the combo selection shows the default-setting notice; picking any setting hides it
   * again.
   */
  private AlertLabel getAlertLabel(JMoComboBox comboBox) {
    AlertLabel defaultSettingAlertLabel = new AlertLabel();
    defaultSettingAlertLabel.info(ATRResource.getString("default.config.alertLabel"));
    defaultSettingAlertLabel.setVisible(false);
    comboBox.addActionListener(e -> {
      Object selectedItem = comboBox.getSelectedItem();
      defaultSettingAlertLabel.setVisible(selectedItem == null);
    });
    return defaultSettingAlertLabel;
  }

  /**
   * @return true if portfolio type need additional charac panel, false otherwise
   */
  boolean hasAdditionalPanel() {
    // Type ids 0, 1 and 3 get this tab; type 2, null and any other id do not.
    return Utils.equals(0, portfolioTypeId)
      || Utils.equals(3, portfolioTypeId)
      || Utils.equals(1, portfolioTypeId);
  }

  /**
   * @return true if portfolio type need option panel, false otherwise
   */
  boolean hasOptionPanel() {
    // Same 0, 1, 3 rule as hasAdditionalPanel, so both tabs always appear together.
    return Utils.equals(0, portfolioTypeId)
      || Utils.equals(3, portfolioTypeId)
      || Utils.equals(1, portfolioTypeId);
  }

  /**
   * @return true if portfolio type need composite panel, false otherwise
   */
  boolean hasCompositePanel() {
    // Same 0, 1, 3 rule; type 2 is handled by the composite characteristics panel instead.
    return Utils.equals(0, portfolioTypeId)
      || Utils.equals(3, portfolioTypeId)
      || Utils.equals(1, portfolioTypeId);
  }

  private boolean isAggregatedPortfolio() {
    // Used only to drop the risk option section of the options tab.
    return Utils.equals(1, portfolioTypeId);
  }

  /**
   * @param portfolioId id of the currently selected portfolio
   * @param moSet       the moset
   * @return  true if portfolio type need GIPS strategy panel, false otherwise
   */
  boolean hasStrategyPanel(Integer portfolioId, MoSet moSet) {
    // Only type 2 can have a strategy panel; note the moSet parameter, not the field, is searched
    // for the composite.
    boolean isComposite = Utils.equals(2, portfolioTypeId);
    if (!isComposite) {
      return false;
    }
    // The composite is looked up under the GIPS composite type with the portfolio id as single
    // key; the panel applies only when that composite is not in a classification firm.
    ManagedObject compositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, portfolioId));
    return !TGipsFirmTypeType.isInClassificationFirm(compositeMo, moSet);
  }

  /**
   * @return true if portfolio type need classification override panel, false otherwise
   */
  boolean hasClassifOverridePanel() {
    // Same 0, 1, 3 rule as the other tab predicates.
    return Utils.equals(0, portfolioTypeId)
      || Utils.equals(1, portfolioTypeId)
      || Utils.equals(3, portfolioTypeId);
  }

  /**
   * @return true if portfolio type need default share panel, false otherwise
   */
  boolean hasDefaultSharePanel() {
    // Same 0, 1, 3 rule as the other tab predicates.
    return Utils.equals(0, portfolioTypeId)
      || Utils.equals(1, portfolioTypeId)
      || Utils.equals(3, portfolioTypeId);
  }

  /**
   * @param compositeMo composite MO
   * @return the admin composite gips specfic panel
   */
  JPanel createReasonInOutPanel(ManagedObject compositeMo) {
    // Shares the builder's selection handler, MoSet, access and read-only flag so the panel
    // follows the same selected portfolio.
    return new AdministrativeCompositeReasonsInOutPanel(selectionHandler, moSet, moAccess, compositeMo, isRightReadOnly);
  }

  private JButton createOpenCalcSettingButton(CalculationSettingFrameType.Tab tab, MoSelectionHandler localHandler) {
    // The repository result is cast to the calculation-setting action and driven by the local
    // handler, so it opens whatever setting that handler holds; a null action skips tab
    // preselection.
    OpenCalculationSettingFrameAction openCalculationSettingFrameAction =
      (OpenCalculationSettingFrameAction) OpenFrameActionCreatorRepository
        .getOpenFrameAction(CalcSettingType.INSTANCE, localHandler, moAccess, moSet, parentPanel, ActionPropertiesProvider.NULL);
    if (openCalculationSettingFrameAction != null) {
      openCalculationSettingFrameAction.setSelectedTab(tab);
    }
    JButton openCalculationSettingBtn = new JButton(openCalculationSettingFrameAction);
    // Appending the tab index gives the security and total-return buttons distinct component
    // names.
    openCalculationSettingBtn.setName("openCalculationSetting" + tab.getTabIndex());
    JComponentUtils.resizeButton(openCalculationSettingBtn);
    return openCalculationSettingBtn;
  }

  private JButton createOpenPartialPeriodSettingButton(MoSelectionHandler localHandler) {
    // Same pattern as the calculation-setting button, but for partial period settings, with no tab
    // to preselect and no cast.
    MoOpenFrameAction openCalculationSettingFrameAction = OpenFrameActionCreatorRepository
      .getOpenFrameAction(PartialPeriodSettingsType.INSTANCE, localHandler, moAccess, moSet, parentPanel, ActionPropertiesProvider.NULL);
    JButton openPartialPeriodSettingBtn = new JButton(openCalculationSettingFrameAction);
    openPartialPeriodSettingBtn.setName("openPartialPeriodSetting");
    // Text is cleared so the button shows no caption beside the partial period editor.
    openPartialPeriodSettingBtn.setText("");
    JComponentUtils.resizeButton(openPartialPeriodSettingBtn);
    return openPartialPeriodSettingBtn;
  }

  private JPanel createGeneralPanel() {
    // Name and code editors are kept in variables so their preferred widths can be set once the
    // grid is filled.
    JComponent nameTextBox = editorFactory.getEditor(PortfolioType.NAME, false);
    JComponent codeTextBox = editorFactory.getEditor(PortfolioType.CODE, false);
    // Provides the benchmark combo plus refresh and open buttons bound to BENCH_ID; all three sit
    // on the benchmark row with button insets.
    GraphicalBenchmark graphicalBenchmark = new GraphicalBenchmark(moSet, descriptionHandler, selectionHandler
      , moAccess, editorFactory, parentPanel, isRightReadOnly, PortfolioType.BENCH_ID, readOnlyFunctor);
    graphicalBenchmark.getBenchmarkCombobox().setName("Benchmark.benchName");
    // Portfolio currency choices are limited to main currencies and shown as ISO codes.
    MoLinkComboModel currencyComboModel = MoLinkComboModelBuilder
      .init(PortfolioType.CURRENCY_ID, moSet, descriptionHandler, selectionHandler)
      .withMoFilter(MainCurrencyMoFilter.onlyMainCurrencies(moSet))
      .withStringifier(new CurrencyIsoCodeStringifier(), false, false)
      .getMoLinkComboModel();
    JMoComboBox currencyCombo = editorFactory.getJMoComboBox(PortfolioType.CURRENCY_ID, currencyComboModel, moSet
      , selectionHandler);
    // Reporting currency also lists main currencies but without the default MO, and accepts an
    // empty value, so a portfolio may have no reporting currency.
    MoLinkComboModel reportingCurrencyComboModel = MoLinkComboModelBuilder
      .init(PortfolioType.REPORTING_CURRENCY_ID, moSet, descriptionHandler, selectionHandler)
      .withMoFilter(MainCurrencyMoFilter.onlyMainCurrenciesWithoutDefaultMo(moSet))
      .withStringifier(new CurrencyIsoCodeStringifier(), false, false)
      .withNullableValue(true)
      .getMoLinkComboModel();
    JMoComboBox reportingCurrencyCombo = editorFactory.getJMoComboBox(PortfolioType.REPORTING_CURRENCY_ID
      , reportingCurrencyComboModel, moSet, selectionHandler);
    JMoTextArea descriptionTextArea = editorFactory.getJMoTextArea(PortfolioType.DESCRIPTION);
    descriptionTextArea.setRows(4);
    descriptionTextArea.setColumns(70);
    // Description area of 4 rows by 70 columns, wrapped in a scroll pane so longer text can
    // scroll.
    JScrollPane descriptionSrollPane = new JScrollPane();
    descriptionSrollPane.getViewport().add(descriptionTextArea, null);
    // Rows: name; code with the attribution-used check box; type and share NAV valuation type;
    // currency and reporting currency; country and benchmark with its buttons; description.
    JPanel generalPanel = GUIGridPanelBuilder.init()
      .add(editorFactory.getLabel(PortfolioType.NAME)).add(nameTextBox, 5)
      .newRow().add(editorFactory.getLabel(PortfolioType.CODE)).add(codeTextBox)
      .add(new JLabel(descriptionHandler.getName(PortfolioType.ATTRIB_USED)))
      .add(editorFactory.getJMoCheckBox(PortfolioType.ATTRIB_USED, ""), new Insets(5, 5, 5, 5))
      .newRow().add(new JLabel(ATRResource.getString("type")))
      .add(editorFactory.getEditor(PortfolioType.PORTFOLIO_TYPE, false, true))
      .addField(editorFactory, PortfolioType.SHARE_NAV_VALUATION_TYPE_ID)
      .newRow()
      .add(descriptionHandler.getName(PortfolioType.CURRENCY_ID), currencyCombo)
      .add(descriptionHandler.getName(PortfolioType.REPORTING_CURRENCY_ID), reportingCurrencyCombo)
      .newRow()
      .addField(editorFactory, PortfolioType.COUNTRY_ID)
      .add(editorFactory.getLabel(PortfolioType.BENCH_ID)).add(graphicalBenchmark.getBenchmarkCombobox())
      .add(graphicalBenchmark.getRefreshBmkListButton(), new Insets(2, 0, 2, 2))
      .add(graphicalBenchmark.getOpenBenchmarkFrameButton(), new Insets(2, 0, 2, 2))
      .insertGlue().resizeAllComboBox()
      .newRow()
      .add(new JLabel(ATRResource.getString("Description"))).add(descriptionSrollPane, 6)
      .getFilledPanel();
    // Preferred sizes are set after the grid is built; the layout reads them on its next pass,
    // giving name 450 and code 200 pixels.
    nameTextBox.setPreferredSize(new Dimension(450, 20));
    codeTextBox.setPreferredSize(new Dimension(200, 20));
    generalPanel.setBorder(new TitledBorder(ATRResource.getString("general.label")));
    generalPanel.setName("generalPanel");
    return generalPanel;
  }

  /**
   * Static so other panels can reuse it with their own MoSet and handlers; each call registers a
   * new update listener on the MoSet and a new selection listener on the handler.
   */
  static JMoComboBox createCurrencyValuationPointCombo(MoSet moSet, JMoEditorFactory editorFactory
    , MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler) {
    // The combo is bound to its own handler, kept in step with the portfolio selection by the
    // listener below.
    MoSelectionHandler currencyValuationPointSelectionHandler = new MoSelectionHandler();
    // The filter receives the shared handler and CURRENCY_ID, so the offered valuation points can
    // depend on the selected portfolio's currency.
    CurrencyValuationPointMoFilter currencyValuationPointFilter = new CurrencyValuationPointMoFilter(
      selectionHandler, moSet, PortfolioType.CURRENCY_ID);
    MoLinkComboModel currencyComboModel = MoLinkComboModelBuilder
      .init(PortfolioType.CURRENCY_VALUATION_POINT_ID, moSet, descriptionHandler
        , currencyValuationPointSelectionHandler)
      .withMoFilter(currencyValuationPointFilter)
      .getMoLinkComboModel();
    JMoComboBox currencyValuationPointCombo = editorFactory.getJMoComboBox(
      PortfolioType.CURRENCY_VALUATION_POINT_ID, currencyComboModel, moSet, currencyValuationPointSelectionHandler);
    // When any portfolio's currency changes, the combo is refreshed, enabled only if the new
    // currency has valuation points, and the portfolio's valuation point is overwritten with that
    // currency's default, discarding an earlier choice.
    moSet.addUpdateChangeListener(PortfolioType.INSTANCE, (mo, field, value) -> {
      if (PortfolioType.CURRENCY_ID.equals(field)) {
        ManagedObject portfCurrencyMo = MoLinkUtils.findTargetMo(mo, PortfolioType.CURRENCY_ID, moSet);
        currencyValuationPointCombo.refresh();
        currencyValuationPointCombo.setEnabled(TCurrencyType.hasValuationPoint(portfCurrencyMo, moSet));
        moSet.update(mo.getKey(), PortfolioType.CURRENCY_VALUATION_POINT_ID,
          TCurrencyType.findDefaultCurrencyValuationPointId(portfCurrencyMo, moSet));
      }
    });
    // The private handler is updated before refresh so the combo reloads for the newly selected
    // portfolio; a null selection clears it.
    selectionHandler.addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) mo -> { // NOSONAR
      if (mo == null) {
        currencyValuationPointSelectionHandler.clearSelection(PortfolioType.INSTANCE);
      } else {
        currencyValuationPointSelectionHandler.select(mo);
      }
      ManagedObject portfCurrencyMo = MoLinkUtils.findTargetMo(mo, PortfolioType.CURRENCY_ID, moSet);
      currencyValuationPointCombo.setEnabled(TCurrencyType.hasValuationPoint(portfCurrencyMo, moSet));
      currencyValuationPointCombo.refresh();
    });
    return currencyValuationPointCombo;
  }

  private JPanel createValuationPanel() {
    // The casts rely on the factory returning combo boxes for these link fields.
    JMoComboBox frequencyCombo = (JMoComboBox) editorFactory.getEditor(PortfolioType.FREQUENCY_ID);
    JMoComboBox valuationDayCombo = (JMoComboBox) editorFactory.getEditor(PortfolioType.VALUATION_DAY_ID);
    JMoComboBox currencyValuationPointCombo = createCurrencyValuationPointCombo(moSet, editorFactory
      , selectionHandler, descriptionHandler);
    // Rows: frequency; valuation day; calendar with view button; valuation type; currency
    // valuation point; mil rates check box.
    JPanel valuationPanel = GUIGridPanelBuilder.init()
      .add(editorFactory.getLabel(PortfolioType.FREQUENCY_ID)).add(frequencyCombo).newRow()
      .add(descriptionHandler.getName(PortfolioType.VALUATION_DAY_ID), valuationDayCombo).newRow()
      .addField(editorFactory, PortfolioType.CALENDAR_ID)
      .add(PortfolioUtils.createViewCalendarButton(selectionHandler, "viewCalendarBtn"
        , (AbstractField) PortfolioType.CALENDAR_ID, readOnlyFunctor), new Insets(2, 0, 2, 2)).insertGlue()
      .newRow().addField(editorFactory, PortfolioType.VALUATION_TYPE_ID)
      .newRow().add(descriptionHandler.getName(PortfolioType.CURRENCY_VALUATION_POINT_ID), currencyValuationPointCombo)
      .newRow().add(new JLabel(descriptionHandler.getName(PortfolioType.IS_MIL_RATES_FUND)))
      .add(editorFactory.getJMoCheckBox(PortfolioType.IS_MIL_RATES_FUND, ""), new Insets(5, 5, 5, 5))
      .newRow().resizeAllComboBox()
      .getFilledPanel();
    valuationPanel.setBorder(new TitledBorder(ATRResource.getString("Portfolio.Valorisation")));

    // A user choice of frequency enables the valuation day only for weekly; any other choice
    // resets the selected portfolio's valuation day to -1. Example: switching weekly to monthly
    // disables the day combo and stores -1.
    frequencyCombo.addActionListener(e -> {
      Object selectedItem = frequencyCombo.getSelectedItem();
      boolean isWeekly = selectedItem != null && selectedItem.equals(TFrequencyInstances.Frequency.MO_WEEKLY);
      valuationDayCombo.setEnabled(isWeekly);
      ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
      if (portfolioMo != null && !isWeekly) {
        moSet.update(portfolioMo.getKey(), PortfolioType.VALUATION_DAY_ID, -1);
      }
    });
    // On selection the weekly test reads the stored FREQUENCY_ID instead of the combo item, and
    // nothing is written back to the MoSet.
    selectionHandler.addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) portfolioMo -> {
      if (portfolioMo != null) {
        // frequency id 2 is weekly
        boolean isWeeklyFrequencySelected =
          IntegerUtils.equals(2, portfolioMo.get(PortfolioType.FREQUENCY_ID));
        valuationDayCombo.setEnabled(isWeeklyFrequencySelected);
      }
    });
    return valuationPanel;
  }

  private JPanel createCreationDatesPanel() {
    // Vintage year uses a JMoYearField built directly, so it is given the read-only flag and
    // functor explicitly instead of through the factory.
    JPanel creationDatesPanel = GUIGridPanelBuilder.init()
      .add(ATRResource.getString("Portfolio.portfCreationDate")
        , editorFactory.getEditor(PortfolioType.PORTF_CREATION_DATE, false)).newRow()
      .add(ATRResource.getString("Portfolio.agreementDate")
        , editorFactory.getEditor(PortfolioType.AGREEMENT_DATE, false)).newRow()
      .add(ATRResource.getString("Portfolio.portfDepositDate")
        , editorFactory.getEditor(PortfolioType.PORTF_DEPOSIT_DATE, false)).newRow()
      .add(ATRResource.getString("Portfolio.portfBeginInvestDate")
        , editorFactory.getEditor(PortfolioType.PORTF_BEGIN_INVEST_DATE, false)).newRow()
      .add(moAccess.getDescriptionHandler().getName(PortfolioType.VINTAGE_YEAR)
        , new JMoYearField(PortfolioType.VINTAGE_YEAR, moSet, selectionHandler, isRightReadOnly, readOnlyFunctor), 1)
      .resizeAllComponents().resizeAllComboBox().getFilledPanel();
    creationDatesPanel.setBorder(new TitledBorder(ATRResource.getString("Portfolio.CreationDates")));
    return creationDatesPanel;
  }

  private JPanel createClosingDatesPanel() {
    // Closing and end-of-investment dates, each on its own row with a resource-key caption.
    JPanel closingDatesPanel = GUIGridPanelBuilder.init()
      .add(ATRResource.getString("Portfolio.closingDate")
        , editorFactory.getEditor(PortfolioType.PORTF_CLOSING_DATE, false)).newRow()
      .add(ATRResource.getString("Portfolio.endInvestDate")
        , editorFactory.getEditor(PortfolioType.PORTF_END_INVEST_DATE, false)).newRow()
      .resizeAllComboBox().getFilledPanel();
    closingDatesPanel.setBorder(new TitledBorder(ATRResource.getString("Portfolio.ClosingDates")));
    return closingDatesPanel;
  }

  private JPanel createProductionDatesPanel() {
    // One Access for the close-and-approval-date right governs all three rows: it greys out each
    // label and is passed to each date combo.
    Access access = AccessFactory.init(moAccess, moAccess.getLocale()).full(TechUnitRightType.CLOSE_AND_APPROVAL_DATE_EDITION);
    GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
      .add(createAccessLabel("Portfolio.lockingDate", access))
      .add(editorFactory.getJMoDateComboBox(PortfolioType.LOCKING_DATE, access));
    builder.newRow();
    builder.add(createAccessLabel("Portfolio.approvalToDate", access))
      .add(editorFactory.getJMoDateComboBox(PortfolioType.APPROVAL_TO_DATE, access));
    builder.newRow();
    builder.add(createAccessLabel("Portfolio.asOfProcessingDate", access))
      .add(editorFactory.getJMoDateComboBox(PortfolioType.AS_OF_PROCESSING_DATE, access));

    JPanel productionDatePanel = builder.resizeAllComboBox().getFilledPanel();
    productionDatePanel.setBorder(new TitledBorder(ATRResource.getString("productionDates")));
    return productionDatePanel;
  }


  /**
   * True for type id 1, which gets no performance load toggles; only the data supply delay and
   * provider editors remain.
   */
  private JPanel createSourcesPanel(boolean isAggregated) {
    GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
    if (!isAggregated) {
      // Internal performance load toggle: check box LOAD_INTERNAL_PERF paired with its end date.
      ToogleDate loadPerfToogle = new ToogleDate(editorFactory, descriptionHandler, selectionHandler);
      loadPerfToogle.build(builder, PortfolioType.LOAD_INTERNAL_PERF
        , PortfolioType.LOAD_INTERNAL_PERF_END_DATE);

      // Both info labels share this component name and tooltip key.
      String tooltipText = "option.for.eqa";
      String infoLabelName = "infoOptionsEQA";
      builder.add(createInfoLabel(infoLabelName, tooltipText));

      builder.newRow();

      // Computed performance toggle: LOAD_COMPUTED_PERF paired with its begin date, on the next
      // row.
      ToogleDate computedPerfToogle = new ToogleDate(editorFactory, descriptionHandler, selectionHandler);
      computedPerfToogle.build(builder, PortfolioType.LOAD_COMPUTED_PERF
        , PortfolioType.LOAD_COMPUTED_PERF_BEGIN_DATE);

      builder.add(createInfoLabel(infoLabelName, tooltipText));


      // The internal toggle reacts to its check box, date selection and date focus loss; each
      // re-evaluates the computed toggle, so it locks as soon as internal load is checked with no
      // end date.
      loadPerfToogle.addActionListenerOnCheckBox(
        e -> loadPerfToogle.refresh());

      loadPerfToogle.addActionListenerOnCheckBox(e ->
        refreshComputedPerfToogleWithLoadPerfToogle(loadPerfToogle, computedPerfToogle));

      loadPerfToogle.addFocusListenerOnDateComboBox(new FocusAdapter() {
        @Override
        public void focusLost(FocusEvent e) {
          refreshComputedPerfToogleWithLoadPerfToogle(loadPerfToogle, computedPerfToogle);
        }
      });

      loadPerfToogle.addActionListenerOnDateComboBox(e ->
        refreshComputedPerfToogleWithLoadPerfToogle(loadPerfToogle, computedPerfToogle));

      // The computed toggle only keeps its own date combo in step with its check box.
      computedPerfToogle.addActionListenerOnCheckBox(e -> computedPerfToogle.refresh());
    }
    // Empty panel when aggregated, since nothing was added to the builder.
    JPanel tooglePanel = builder.getFilledPanel();
    // Data supply delay and instrument and currency data provider editors, shown for every type.
    JPanel otherDataSourcePanel = GUIGridPanelBuilder.init()
      .add(editorFactory, PortfolioType.DATA_SUPPLY_DELAY)
      .newRow()
      .add(editorFactory.getLabel(ATRResource.getString("Portfolio.instrDataProviderId")
          , PortfolioType.INSTR_DATA_PROVIDER_ID))
      .add(editorFactory.getEditor(PortfolioType.INSTR_DATA_PROVIDER_ID, false))
      .newRow()
      .add(editorFactory.getLabel(ATRResource.getString("Portfolio.curDataProviderId")
          , PortfolioType.CUR_DATA_PROVIDER_ID))
      .add(editorFactory.getEditor(PortfolioType.CUR_DATA_PROVIDER_ID, false))
      .resizeAllComboBox()
      .getFilledPanel();

    JPanel sourcePanel = GUIGridPanelBuilder.init()
      .add(tooglePanel).newRow()
      .add(otherDataSourcePanel).getFilledPanel();
    sourcePanel.setBorder(new TitledBorder(ATRResource.getString("Portfolio.Sources")));
    return sourcePanel;
  }

  @NotNull
  private AlertLabel createInfoLabel(String labelName, String tooltipText) {
    AlertLabel labelInfo = new AlertLabel();
    labelInfo.setName(labelName);
    labelInfo.info("");
    labelInfo.setToolTipText(ATRResource.getString(tooltipText));
    return labelInfo;
  }

  /**
   * Example: internal load checked with an empty end date leaves the computed box unchecked and
   * disabled with its date cleared; once a date is entered or internal load unchecked, the
   * computed box is enabled and its date follows it.
   */
  private void refreshComputedPerfToogleWithLoadPerfToogle(ToogleDate loadPerfToogle, ToogleDate computedPerfToogle) {
    if (loadPerfToogle.iSelectedWithoutDate()) {
      computedPerfToogle.resetAndDisable();
    } else {
      computedPerfToogle.enableCheckBox();
      computedPerfToogle.refresh();
    }
  }

  /**
   * Pairs a boolean field check box with a date field combo on one grid row; build must run before
   * any other method, because it creates the components they use.
   */
  private static class ToogleDate {

    private final JMoEditorFactory editorFactory;
    private final MoDescriptionHandler descriptionHandler;


    private final MoSelectionHandler selectionHandler;

    /**
     * Null until build assigns it.
     */
    private JLabel labelCheckBox;
    private JMoCheckBox checkBox;
    private JLabel labelDate;
    private JMoDateComboBox dateComboBox;

    private ToogleDate(JMoEditorFactory editorFactory, MoDescriptionHandler descriptionHandler, MoSelectionHandler selectionHandler) {
      this.editorFactory = editorFactory;
      this.descriptionHandler = descriptionHandler;
      this.selectionHandler = selectionHandler;
    }

    /**
     * Captions come from the field names; each call registers a selection listener enabling the
     * date combo only when the selected portfolio's boolean is true, and a null selection changes
     * nothing.
     */
    void build(GUIGridPanelBuilder builder, BooleanField loadToggleCheckBoxField, DateField loadToggleDateField) {
      labelCheckBox = new JLabel(descriptionHandler.getName(loadToggleCheckBoxField));
      checkBox = editorFactory.getJMoCheckBox(loadToggleCheckBoxField, ""); // NOSONAR
      labelDate = new JLabel(descriptionHandler.getName(loadToggleDateField));
      dateComboBox = (JMoDateComboBox) editorFactory.getEditor(loadToggleDateField);
      selectionHandler.addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) ptfMo -> {
        if (ptfMo == null) {
          return;
        }
        Boolean isLoadInternalperf = ptfMo.get(loadToggleCheckBoxField);
        dateComboBox.setEnabled(Boolean.TRUE.equals(isLoadInternalperf));
      });
      // Adds four cells in order: check box label, check box, date label, date combo.
      builder.add(labelCheckBox).add(checkBox, new Insets(5, 5, 5, 5))
        .add(labelDate).add(dateComboBox);
    }

    /**
     * True only when the box is checked and no date is chosen.
     */
    boolean iSelectedWithoutDate() {
      return checkBox.isSelected() && dateComboBox.getDate() == null;
    }

    void addActionListenerOnCheckBox(ActionListener actionListener) {
      checkBox.addActionListener(actionListener);
    }

    void addFocusListenerOnDateComboBox(FocusListener focusListener) {
      dateComboBox.addFocusListener(focusListener);
    }

    void addActionListenerOnDateComboBox(ActionListener actionListener) {
      dateComboBox.addActionListener(actionListener);
    }

    /**
     * Leaves both controls disabled, unchecked and empty.
     */
    void resetAndDisable() {
      checkBox.setEnabled(false);
      checkBox.setSelected(false);
      dateComboBox.setEnabled(false);
      dateComboBox.setDate(null);
    }

    void enableCheckBox() {
      checkBox.setEnabled(true);
    }

    /**
     * Date combo is enabled only while the box is checked; unchecking also clears the date.
     */
    void refresh() {
      dateComboBox.setEnabled(checkBox.isSelected());
      if (!checkBox.isSelected()) {
        dateComboBox.setDate(null);
      }
    }
  }


  private JPanel createRegulatoryPanel() {
    // Left column: juridical form, type, right and risk level.
    JPanel panel1 = GUIGridPanelBuilder.init()
      .addField(editorFactory, PortfolioType.JURIDICAL_FORM_TYPE_ID).newRow()
      .addField(editorFactory, PortfolioType.JURIDICAL_TYPE_ID).newRow()
      .addField(editorFactory, PortfolioType.JURIDICAL_RIGHT_ID).newRow()
      .add(editorFactory, PortfolioType.PORTF_RISK_LEVEL, false)
      .resizeAllComboBox()
      .getFilledPanel();

    // Right column: COB category, juridical third party, fund type and coordinated-fund check box.
    JPanel panel2 = GUIGridPanelBuilder.init()
      .addField(editorFactory, PortfolioType.COB_CATEGORY_TYPE_ID).newRow()
      .add(editorFactory, PortfolioType.JUR_T_ID, false).newRow()
      .addField(editorFactory, PortfolioType.FUND_TYPE_ID).newRow()
      .add(new JLabel(descriptionHandler.getName(PortfolioType.PORTF_COORD_FUND_YN)))
      .add(editorFactory.getJMoCheckBox(PortfolioType.PORTF_COORD_FUND_YN, ""), new Insets(5, 5, 5, 5))
      .resizeAllComboBox()
      .getFilledPanel();

    // Zero insets so the two columns sit side by side without extra gaps.
    JPanel regulatoryPanel = GUIGridPanelBuilder.init()
      .add(panel1, new Insets(0, 0, 0, 0))
      .add(panel2, new Insets(0, 0, 0, 0))
      .getFilledPanel();
    regulatoryPanel.setBorder(new TitledBorder(ATRResource.getString("Portfolio.RegInfo")));
    return regulatoryPanel;
  }

  private JPanel createFundInFundPanel() {
    // The check box has an empty caption; its field name is shown as a separate label before it.
    JMoCheckBox checkBox = editorFactory.getJMoCheckBox(PortfolioType.ALLOW_FUND_IN_FUND_ANALYSIS, "");    // NOSONAR
    return GUIGridPanelBuilder.init()
      .add(new JLabel(descriptionHandler.getName(PortfolioType.ALLOW_FUND_IN_FUND_ANALYSIS)))
      .add(checkBox, new Insets(5, 5, 5, 5))
      .insertGlue()
      .getFilledPanel();
  }

  private JPanel createRiskOptionPanel() {
    JMoCheckBox checkBox = editorFactory.getJMoCheckBox(PortfolioType.VALUATED_ON_SUNDAY, "");  // NOSONAR
    return GUIGridPanelBuilder.init()
      .add(new JLabel(descriptionHandler.getName(PortfolioType.VALUATED_ON_SUNDAY)))
      .add(checkBox, new Insets(5, 5, 5, 5))
      .insertGlue()
      .getFilledPanel();
  }

  private JPanel createFIAOptionPanel() {
    // Empty caption check box preceded by its field name label, as in the other option panels.
    JMoCheckBox weekEndsValuationCheckbox = editorFactory.getJMoCheckBox(PortfolioType.VALUATED_ON_WEEKENDS, "");// NOSONAR
    JPanel optionPanel = GUIGridPanelBuilder.init()
      .add(new JLabel(descriptionHandler.getName(PortfolioType.VALUATED_ON_WEEKENDS)))
      .add(weekEndsValuationCheckbox, new Insets(5, 5, 5, 5))
      .insertGlue().getFilledPanel();
    // The state is read after the click is released, so the warning appears when a click leaves
    // weekend valuation unticked; it only informs and does not revert the change.
    weekEndsValuationCheckbox.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseReleased(MouseEvent e) {
        if (!weekEndsValuationCheckbox.isSelected()) {
          JOptionPane.showMessageDialog(optionPanel, ATRResource.getString("purge.weekends.fixedIncomeResults")
            , ATRResource.getString("warning"), JOptionPane.WARNING_MESSAGE);
        }
      }
    });
    return optionPanel;
  }

  private JPanel createGlobalFeesManagementPanel() {
    // The fees view button gets a provider that reports the share class IS_DEFAULT field as
    // selection field and the PORTFOLIO fee association.
    JButton feesButton = PortfolioUtils.createFeesViewButtonForPortfolio(
      new PortfolioUtils.EntityProviderImpl(selectionHandler, moSet) {
        @Override
        public BooleanField getSelectionField() {
          return PortfolioShareClassType.IS_DEFAULT;
        }

        public FeeEntityAssociation getFeeEntityAssociation() {
          return FeeEntityAssociation.PORTFOLIO;
        }
      }, moAccess, readOnlyFunctor);
    JMoComboBox aFeesManagementComboBox = createFeesManagementCombo();

    // EQA incompatibility notice; its visibility is set only by displayIncompatibleWithEQALabel.
    AlertLabel eqaInfoLabel = new AlertLabel();
    eqaInfoLabel.info(ATRResource.getString("Portfolio.feesManagement.options.eqa"));
    eqaInfoLabel.setName("Portfolio.feesManagement.eqa.information");
    JPanel eqaInfoPanel = GUIGridPanelBuilder.init().add(eqaInfoLabel).getFilledPanel();

    // Text is set only for type id 3; for other types the label stays empty even when made
    // visible.
    AlertLabel linkedFoundInfoLabel = new AlertLabel();
    if (isLinkedFund()) {
      linkedFoundInfoLabel.info(ATRResource.getString("Portfolio.feesManagement.options.linkedFound"));
    }
    linkedFoundInfoLabel.setName("Portfolio.feesManagement.amount.information.linkedFund");

    JMoComboBox aFeesMethodComboBox = createFeesMethodCombo();
    // On selection the fees method is enabled unless the stored management value is 0, and the
    // linked-fund notice is shown only then; the EQA notice is recomputed even for a null
    // selection.
    selectionHandler.addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) portfolioMo -> {
      if (portfolioMo != null) {
        // fees management id 0 is "amount"
        boolean isAmount = portfolioMo.get(PortfolioType.GLOBAL_FEES_MANAGEMENT)
          .equals(0);
        aFeesMethodComboBox.setEnabled(!isAmount);
        linkedFoundInfoLabel.setVisible(isAmount);
      }
      displayIncompatibleWithEQALabel(portfolioMo, eqaInfoLabel);
    });
    // Keeps the EQA notice in step with edits of either fee field on any portfolio in the MoSet.
    moSet.addUpdateChangeListener(PortfolioType.INSTANCE, (mo, field, value) -> {
      if (isFeesManagementInOptionsTab(field)) {
        displayIncompatibleWithEQALabel(mo, eqaInfoLabel);
      }
    });
    // Same rule as the selection listener but read from the combo item; a null item leaves the
    // method combo and notice unchanged.
    aFeesManagementComboBox.addActionListener(e -> {
      Object selectedItem = aFeesManagementComboBox.getSelectedItem();
      if (selectedItem != null) {
        boolean isAmount = selectedItem.equals(TManagementFeesType.MO_AMOUNT);
        aFeesMethodComboBox.setEnabled(!isAmount);
        linkedFoundInfoLabel.setVisible(isAmount);
      }
    });

    // Text box and fees button bound to GLOBAL_FEES_MANAGEMENT and the default share class,
    // refreshed on MoSet updates and portfolio selection; the EQA notice is appended to the same
    // panel.
    PortfolioUtils.FeesTextBoxWithButtonPanel aFeesInfoPanel = PortfolioUtils
      .createFeesTextBoxWithButton("feesText", feesButton, PortfolioType.GLOBAL_FEES_MANAGEMENT, PortfolioShareClassType.IS_DEFAULT, moSet)
      .withMoSetUpdateChangeListener(moSet)
      .withSelectionHandlerListener(selectionHandler, PortfolioType.INSTANCE);
    aFeesInfoPanel.add(eqaInfoPanel);


    JPanel feeManagementPanel = GUIGridPanelBuilder.init()
      .add(aFeesManagementComboBox, new Insets(5, 0, 5, 2))
      .add(aFeesInfoPanel)
      .getFilledPanel();
    JPanel feeMethodPanel = GUIGridPanelBuilder.init()
      .add(aFeesMethodComboBox, new Insets(5, 0, 5, 2))
      .add(linkedFoundInfoLabel)
      .getFilledPanel();
    // Two rows: management combo with text box, button and notice; then method combo with the
    // linked-fund notice; an empty right-anchored panel ends the first row.
    return GUIGridPanelBuilder.init()
      .add(descriptionHandler.getName(PortfolioType.GLOBAL_FEES_MANAGEMENT), feeManagementPanel)
      .add(GUIGridPanelBuilder.initAnchorRight().getFilledPanel())
      .newRow()
      .add(descriptionHandler.getName(PortfolioType.GLOBAL_FEES_METHOD), feeMethodPanel)
      .getFilledPanel();
  }

  private JMoComboBox createFeesMethodCombo() {
    return (JMoComboBox) editorFactory.getEditor(PortfolioType.GLOBAL_FEES_METHOD, false);
  }

  private JMoComboBox createFeesManagementCombo() {
    return (JMoComboBox) editorFactory.getEditor(PortfolioType.GLOBAL_FEES_MANAGEMENT, false);
  }


  /**
   * True when the changed field is either fee management or fee method.
   */
  private boolean isFeesManagementInOptionsTab(Field field) {
    return PortfolioType.GLOBAL_FEES_MANAGEMENT.equals(field)
      || PortfolioType.GLOBAL_FEES_METHOD.equals(field);
  }

  /**
   * Example: management 0 with method 2 shows the notice; management 1 with method 1 shows it;
   * management 1 with method 2 hides it; no selection hides it.
   */
  private static void displayIncompatibleWithEQALabel(ManagedObject portfolioMo, AlertLabel eqaInfoLabel) {
    if (portfolioMo == null) {
      eqaInfoLabel.setVisible(false);
      return;
    }
    boolean isAmount = portfolioMo.get(PortfolioType.GLOBAL_FEES_MANAGEMENT)
      .equals(0);
    boolean isArithmetic = portfolioMo.get(PortfolioType.GLOBAL_FEES_METHOD)
      .equals(1);
    eqaInfoLabel.setVisible(isAmount || isArithmetic);
  }

  private boolean isLinkedFund() {
    return Utils.equals(3, portfolioTypeId);
  }

  private JPanel createEQAOptionPanel() {
    // The EQA breakdown mode parameter is read once, when the panel is built, so a later change to
    // it only shows in a newly built panel.
    ManagedObject attrParamMo = moSet.findMo(KeyBuilder.createSingle(ATTRParamType.INSTANCE,
      ATTRParamType.MO_EQA_BREAKDOWN_MODE.getParamName()));
    boolean isSetOnCalcOption = ATTRParamType.isBreakdownModeOnCalcOption(attrParamMo);
    // Per-portfolio breakdown editors appear only when the mode is not set on the calculation
    // option; otherwise an informational label replaces them.
    if (!isSetOnCalcOption) {
      JMoCheckBox breakDownCheckBox = (JMoCheckBox) editorFactory.getEditor(PortfolioType.BRINSON_BREAKDOWN_ONLY);
      JMoComboBox breakDownModeCombo = (JMoComboBox) editorFactory.getEditor(PortfolioType.BRINSON_BREAKDOWN_MODE, false);
      // Disabled until a portfolio is selected; after that its enabled state follows the
      // breakdown-only check box.
      breakDownModeCombo.setEnabled(false);
      selectionHandler.addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) mo -> { // NOSONAR
        if (mo == null) {
          breakDownModeCombo.setEnabled(false);
        } else {
          breakDownModeCombo.setEnabled(breakDownCheckBox.isSelected());
        }
      });
      // User toggles of the check box enable or disable the mode combo immediately.
      breakDownCheckBox
        .addActionListener(e -> breakDownModeCombo.setEnabled(breakDownCheckBox.isSelected()));

      // An empty label sits between check box and combo as a spacer.
      return GUIGridPanelBuilder.init()
        .add(breakDownCheckBox, new Insets(5, 5, 5, 2))
        .add(new JLabel(""), new Insets(5, 2, 5, 5))
        .add(breakDownModeCombo)
        .getFilledPanel();
    } else {
      AlertLabel alertLabel = new AlertLabel();
      alertLabel.info(ATRResource.getString("breakdown.mode.calc.option"));
      alertLabel.setName("breakdown");

      return GUIGridPanelBuilder.init()
        .add(alertLabel, new Insets(5, 2, 5, 5))
        .getFilledPanel();
    }

  }

  private JPanel createManagementCharacPanel() {
    // Management type, process, style and form, one per row.
    JPanel managementCharacPanel = GUIGridPanelBuilder.init()
      .add(editorFactory, PortfolioType.MANAGEMENT_TYPE_ID, false).newRow()
      .add(editorFactory, PortfolioType.MANAGEMENT_PROCESS_ID, false).newRow()
      .add(editorFactory, PortfolioType.MANAG_STYLE_ID, false).newRow()
      .add(editorFactory, PortfolioType.MANAGE_FORM_ID, false).resizeAllComboBox()
      .getFilledPanel();
    managementCharacPanel.setBorder(new TitledBorder(ATRResource.getString("Portfolio.ManagCharac")));
    return managementCharacPanel;
  }

  private JPanel createManagersPanel() {
    // Chief, main and two further fund managers, one per row.
    JPanel managersPanel = GUIGridPanelBuilder.init()
      .add(editorFactory, PortfolioType.CHIEF_MANAGER_ID, false).newRow()
      .add(editorFactory, PortfolioType.MAIN_MANAGER_ID, false).newRow()
      .add(editorFactory, PortfolioType.FUND_MANAGER_ID2, false).newRow()
      .add(editorFactory, PortfolioType.FUND_MANAGER_ID3, false).resizeAllComboBox()
      .getFilledPanel();
    managersPanel.setBorder(new TitledBorder(ATRResource.getString("Portfolio.Managers")));
    return managersPanel;
  }

  private JPanel createGuaranteeCompPanel() {
    // Guarantee type, end date and level on a single row.
    JPanel generalCompPanel = GUIGridPanelBuilder.init()
      .add(editorFactory, PortfolioType.GUARANTEE_TYPE_ID, false)
      .add(editorFactory.getLabel(ATRResource.getString("Portfolio.portfGuaranteeEndDate"),
        PortfolioType.PORTF_GUARANTEE_END_DATE))
      .add(editorFactory.getEditor(PortfolioType.PORTF_GUARANTEE_END_DATE, false))
      .add(editorFactory.getLabel(ATRResource.getString("Portfolio.portfGuaranteeLevel"),
        PortfolioType.PORTF_GUARANTEE_LEVEL))
      .add(editorFactory.getEditor(PortfolioType.PORTF_GUARANTEE_LEVEL, false))
      .getFilledPanel();
    generalCompPanel.setBorder(new TitledBorder(ATRResource.getString("Portfolio.Guarantee")));
    return generalCompPanel;
  }

  private JPanel createThirdPartyPanel() {

    // Eight filterable combos in four rows of two, each named for lookup; the client combo lists
    // only third parties whose role id equals the client role id.
    JPanel thirdPartyPanel = GUIGridPanelBuilder.init()
      .add(editorFactory.getLabel(PortfolioType.VALORISATOR_T_ID))
      .add(editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(PortfolioType.VALORISATOR_T_ID)
        .withName("valorisatorCombo")))
      .add(editorFactory.getLabel(PortfolioType.PRESIDENT_ID))
      .add(editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(PortfolioType.PRESIDENT_ID)
        .withName("presidentCombo")))
      .newRow()
      .add(editorFactory.getLabel(PortfolioType.CUSTODIAN_ID))
      .add(editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(PortfolioType.CUSTODIAN_ID)
        .withName("custodianCombo")))
      .add(editorFactory.getLabel(PortfolioType.MANAGE_T_ID))
      .add(editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(PortfolioType.MANAGE_T_ID)
        .withName("manageCombo")))
      .newRow()
      .add(editorFactory.getLabel(PortfolioType.AUDITOR_ID))
      .add(editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(PortfolioType.AUDITOR_ID)
        .withName("auditorCombo")))
      .add(editorFactory.getLabel(PortfolioType.CLI_T_ID))
      .add(editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(PortfolioType.CLI_T_ID)
        .withMoFilter(thirdPartyMo ->
          TThirdPartRoleType.MO_CLIENT.getId().equals(thirdPartyMo.get(ThirdPartyType.THIRD_PART_ROLE_ID)))
        .withName("clientCombo")))
      .newRow()
      .add(editorFactory.getLabel(PortfolioType.REPORT_ANALYST_ID))
      .add(editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(PortfolioType.REPORT_ANALYST_ID)
        .withName("reportAnalystcombo"))
      )
      .add(editorFactory.getLabel(PortfolioType.CLIENT_TYPE_ID))
      .add(editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(PortfolioType.CLIENT_TYPE_ID)
        .withName("clientTypeCombo"))
      )
      .resizeAllComboBox()
      .getFilledPanel();
    thirdPartyPanel.setBorder(new TitledBorder(ATRResource.getString("thirdParty")));

    return thirdPartyPanel;
  }

  private JPanel createFreeDatePanel() {
    // Five free date rows whose captions come from the DRIM handler.
    JPanel freeDatePanel = GUIGridPanelBuilder.init()
      .add(editorFactory.getLabel(drimHandler.getFreeLabel(PortfolioType.FREE_DATE_1)
        , PortfolioType.FREE_DATE_1)).add(editorFactory.getEditor(PortfolioType.FREE_DATE_1, false)).newRow()
      .add(editorFactory.getLabel(drimHandler.getFreeLabel(PortfolioType.FREE_DATE_2)
        , PortfolioType.FREE_DATE_2)).add(editorFactory.getEditor(PortfolioType.FREE_DATE_2, false)).newRow()
      .add(editorFactory.getLabel(drimHandler.getFreeLabel(PortfolioType.FREE_DATE_3)
        , PortfolioType.FREE_DATE_3)).add(editorFactory.getEditor(PortfolioType.FREE_DATE_3, false)).newRow()
      .add(editorFactory.getLabel(drimHandler.getFreeLabel(PortfolioType.FREE_DATE_4)
        , PortfolioType.FREE_DATE_4)).add(editorFactory.getEditor(PortfolioType.FREE_DATE_4, false)).newRow()
      .add(editorFactory.getLabel(drimHandler.getFreeLabel(PortfolioType.FREE_DATE_5)
        , PortfolioType.FREE_DATE_5)).add(editorFactory.getEditor(PortfolioType.FREE_DATE_5,
        false)).resizeAllComboBox().getFilledPanel();
    freeDatePanel.setBorder(new TitledBorder(ATRResource.getString("freeDate")));
    return freeDatePanel;

  }

  private JPanel createFreeCharacPanel() {
    // Five free characteristic rows whose captions come from the DRIM handler.
    JPanel freeCharacPanel = GUIGridPanelBuilder.init()
      .add(editorFactory.getLabel(drimHandler.getFreeLabel(PortfolioType.FREE_CARAC_1)
        , PortfolioType.FREE_CARAC_1)).add(editorFactory.getEditor(PortfolioType.FREE_CARAC_1
        , false)).newRow()
      .add(editorFactory.getLabel(drimHandler.getFreeLabel(PortfolioType.FREE_CARAC_2)
        , PortfolioType.FREE_CARAC_2)).add(editorFactory.getEditor(PortfolioType.FREE_CARAC_2
        , false)).newRow()
      .add(editorFactory.getLabel(drimHandler.getFreeLabel(PortfolioType.FREE_CARAC_3)
        , PortfolioType.FREE_CARAC_3)).add(editorFactory.getEditor(PortfolioType.FREE_CARAC_3
        , false)).newRow()
      .add(editorFactory.getLabel(drimHandler.getFreeLabel(PortfolioType.FREE_CARAC_4)
        , PortfolioType.FREE_CARAC_4)).add(editorFactory.getEditor(PortfolioType.FREE_CARAC_4
        , false)).newRow()
      .add(editorFactory.getLabel(drimHandler.getFreeLabel(PortfolioType.FREE_CARAC_5)
        , PortfolioType.FREE_CARAC_5)).add(editorFactory.getEditor(PortfolioType.FREE_CARAC_5
        , false)).resizeAllComboBox().getFilledPanel();
    freeCharacPanel.setBorder(new TitledBorder(ATRResource.getString("freeCarac")));
    return freeCharacPanel;
  }

  private JPanel createFreeNumPanel() {
    // Three free numeric rows whose captions come from the DRIM handler.
    JPanel freeNumPanel = GUIGridPanelBuilder.init()
      .add(editorFactory.getLabel(drimHandler.getFreeLabel(PortfolioType.FREE_NUM_1)
        , PortfolioType.FREE_NUM_1)).add(editorFactory.getEditor(PortfolioType.FREE_NUM_1, false)).newRow()
      .add(editorFactory.getLabel(drimHandler.getFreeLabel(PortfolioType.FREE_NUM_2)
        , PortfolioType.FREE_NUM_2)).add(editorFactory.getEditor(PortfolioType.FREE_NUM_2, false)).newRow()
      .add(editorFactory.getLabel(drimHandler.getFreeLabel(PortfolioType.FREE_NUM_3)
        , PortfolioType.FREE_NUM_3)).add(editorFactory.getEditor(PortfolioType.FREE_NUM_3, false))
      .resizeAllComboBox().getFilledPanel();
    freeNumPanel.setBorder(new TitledBorder(ATRResource.getString("freeNum")));
    return freeNumPanel;
  }

  /**
   * The int is the calculation setting type offered next to type 0; callers pass 1 for security
   * returns and 3 for total return.
   */
  private JMoComboBox createOptionsCalculationComboBox(LinkField calcSettingField, int tCalcSettingTypeType
    , MoSelectionHandler localselectionHandler) {

    // setting type 0 is the default setting, always offered
    JMoComboBox jMoComboBox = (JMoComboBox) editorFactory.getEditor(calcSettingField, true, new OrFilter(
      new MoFieldFilter(CalcSettingType.SETTING_TYPE, 0)
      , new MoFieldFilter(CalcSettingType.SETTING_TYPE, tCalcSettingTypeType)));
    // Mirrors the combo selection into the local handler; a null selection clears CalcSettingType
    // there so the open button no longer targets the previous setting.
    jMoComboBox.addActionListener(e -> {
      ManagedObject selectedItem = (ManagedObject) jMoComboBox.getSelectedItem();
      if (selectedItem != null) {
        localselectionHandler.select(selectedItem);
      } else {
        localselectionHandler.clearSelection(CalcSettingType.INSTANCE);
      }
    });
    return jMoComboBox;
  }

  private JPanel createTotalReturnOptionPanel() {
    // Horizon choices use the portfolio type's frequency filter and the field's own stringifier.
    MoLinkComboModel comboModel = MoLinkComboModelBuilder
      .init(PortfolioType.KIID_VAR_HORIZON, moSet, descriptionHandler, selectionHandler)
      .withMoFilter(PortfolioType.getKiidVarHorizonFrequencyFilter())
      .withStringifier(FieldStringifiers.getStringifier(PortfolioType.KIID_VAR_HORIZON), false, false)
      .getMoLinkComboModel();
    // Subclass ANDs every enable request with the inverse of the read-only functor, so no listener
    // can enable it while read-only; isEnabled answers the same way.
    JMoComboBox varHorizonCombo = new JMoComboBox(PortfolioType.KIID_VAR_HORIZON, comboModel, moSet, selectionHandler) {
      @Override
      public void setEnabled(boolean b) {
        super.setEnabled(b && !PortfolioCharacPanelBuilder.this.readOnlyFunctor.isReadOnly());
      }

      @Override
      public boolean isEnabled() {
        return super.isEnabled() && !PortfolioCharacPanelBuilder.this.readOnlyFunctor.isReadOnly();
      }
    };
    MarCharacteristicsBuilder marCharacteristicsBuilder = MarCharacteristicsBuilder
      .init(editorFactory, descriptionHandler, selectionHandler);
    // Shared by the total-return combo, its open button and the partial period button, so both
    // buttons act on the selection it holds.
    MoSelectionHandler localHandler = new MoSelectionHandler();
    JMoComboBox totalReturnOptionsComboBox = createOptionsCalculationComboBox(PortfolioType.TOTAL_RETURN_CALC_SETTING_ID
      , 3, localHandler);
    JButton openCalcSettingButton = createOpenCalcSettingButton(CalculationSettingFrameType.Tab.TOTAL_RETURN
      , localHandler);
    AlertLabel defaultSettingAlertLabel = getAlertLabel(totalReturnOptionsComboBox);
    JPanel partialPeriodPanel = GUIGridPanelBuilder.init()
      .add(editorFactory.getEditor(PortfolioType.PARTIAL_PERIOD_SETTING_ID), new Insets(0, 0, 2, 2))
      .add(createOpenPartialPeriodSettingButton(localHandler), new Insets(0, 0, 2, 2))
      .insertGlue()
      .getFilledPanel();

    // One visitor reused by the filter; each visit method overwrites the flag, so no result
    // carries over between items.
    CrystallizationFrequencyVisitor crystallizationFrequencyVisitor = new CrystallizationFrequencyVisitor();
    // Frequency choices are limited to those the visitor flags: weekly, month ends, quarter ends
    // and year ends.
    JMoComboBox crystallizationFrequencyCombo = (JMoComboBox) editorFactory.getEditor(PortfolioType.CRYSTALLIZATION_FREQUENCY_ID
      , true, mo -> {
        TFrequencyType.visit(mo.get(TFrequencyType.ID), crystallizationFrequencyVisitor);
        return crystallizationFrequencyVisitor.isCrystallizationFrequency();
      }
    );
    // Valuation day choices exclude end-of-month days and id -1.
    JMoComboBox crystallizationValDayCombo = (JMoComboBox) editorFactory.getEditor(PortfolioType.CRYSTALLIZATION_VAL_DAY_ID
      , false, mo -> {
        int valuationDayId = mo.get(TValuationDayType.ID);
        return !TValuationDayType.isWithEndOfMonth(valuationDayId) && valuationDayId != -1;
      }
    );
    // Example: choosing weekly with no stored day writes 7, with a stored day keeps it; choosing
    // any other frequency writes null and disables the day combo.
    crystallizationFrequencyCombo.addActionListener(e -> {
      Object selectedItem = crystallizationFrequencyCombo.getSelectedItem();
      boolean isWeekly = selectedItem != null && selectedItem.equals(TFrequencyInstances.Frequency.MO_WEEKLY);
      crystallizationValDayCombo.setEnabled(isWeekly);
      ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
      if (portfolioMo != null) {
        Integer valDayId = null;
        if (isWeekly) {
          if (portfolioMo.get(PortfolioType.CRYSTALLIZATION_VAL_DAY_ID) == null) {
            valDayId = 7;
          } else {
            valDayId = portfolioMo.get(PortfolioType.CRYSTALLIZATION_VAL_DAY_ID);
          }
        }
        moSet.update(portfolioMo.getKey(), PortfolioType.CRYSTALLIZATION_VAL_DAY_ID, valDayId);
      }
    });
    // On selection the weekly test reads the stored crystallization frequency, and nothing is
    // written back.
    selectionHandler.addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) portfolioMo -> {
      if (portfolioMo != null) {
        boolean isWeeklyFrequencySelected =
          IntegerUtils.equals(2, portfolioMo.get(PortfolioType.CRYSTALLIZATION_FREQUENCY_ID));
        crystallizationValDayCombo.setEnabled(isWeeklyFrequencySelected);
      }
    });


    // Rows: total return setting with button and notice; KIID fund type, global VaR, horizon;
    // discounted interest; MAR type and annual MAR; annualisation under one year and B-to-A
    // threshold; TDRV factor and partial period; crystallization frequency and day.
    return GUIGridPanelBuilder.init()
      .add(descriptionHandler.getStringifier(TCalcSettingTypeType.INSTANCE)
        .toString(TCalcSettingTypeType.MO_TOTAL_RETURN, moSet), totalReturnOptionsComboBox, 2)
      .add(openCalcSettingButton, BUTTON_INSETS)
      .insertGlue()
      .add(defaultSettingAlertLabel)
      .newRow()
      .add(descriptionHandler.getName(PortfolioType.KIID_FUND_TYPE_ID)
        , editorFactory.getEditor(PortfolioType.KIID_FUND_TYPE_ID), 4)
      .add(descriptionHandler.getName(PortfolioType.KIID_GLOBAL_VAR)
        , editorFactory.getEditor(PortfolioType.KIID_GLOBAL_VAR), 4)
      .add(descriptionHandler.getName(PortfolioType.KIID_VAR_HORIZON), varHorizonCombo)
      .newRow()
      .add(descriptionHandler.getName(PortfolioType.DISCOUNTED_INTEREST)
        , editorFactory.getEditor(PortfolioType.DISCOUNTED_INTEREST, false), 4)
      .newRow()
      .add(marCharacteristicsBuilder.getMarReferenceTypeLabel()
        , marCharacteristicsBuilder.getMarReferenceTypeComboBox(), 4)
      .add(marCharacteristicsBuilder.getAnnualMarLabel())
      .add(marCharacteristicsBuilder.getAnnualMarTextBox())
      .newRow()
      .add(descriptionHandler.getName(PortfolioType.ANNUALISATION_UNDER_1Y)
        , editorFactory.getEditor(PortfolioType.ANNUALISATION_UNDER_1Y, false), 4)
      .add(descriptionHandler.getName(PortfolioType.B_TO_A_THRESHOLD),
        editorFactory.getEditor(PortfolioType.B_TO_A_THRESHOLD), 4)
      .newRow()
      .add(editorFactory.getLabel(PortfolioType.TDRV_FACTOR))
      .add(editorFactory.getEditor(PortfolioType.TDRV_FACTOR), 4)
      .add(descriptionHandler.getName(PortfolioType.PARTIAL_PERIOD_SETTING_ID), partialPeriodPanel, 6)
      .newRow()
      .add(descriptionHandler.getName(PortfolioType.CRYSTALLIZATION_FREQUENCY_ID), crystallizationFrequencyCombo, 4)
      .add(descriptionHandler.getName(PortfolioType.CRYSTALLIZATION_VAL_DAY_ID), crystallizationValDayCombo)
      .getFilledPanel();
  }

  private static JLabel createAccessLabel(String key, Access access) {
    // Label is greyed out when the right is not allowed, matching its date combo.
    JLabel dateLabel = new JLabel(ATRResource.getString(key));
    dateLabel.setEnabled(access.isAllowed());
    return dateLabel;
  }

  /**
   * Marks which frequencies crystallization may use: true for weekly, month ends, quarter ends and
   * year ends, false for the other ten visits including unknown ids.
   */
  private static class CrystallizationFrequencyVisitor implements TFrequencyType.FrequencyVisitor {

    private boolean isCrystallizationFrequency = false;

    @Override
    public void visitElementary() {
      this.isCrystallizationFrequency = false;
    }

    @Override
    public void visitDaily() {
      this.isCrystallizationFrequency = false;
    }

    @Override
    public void visitWeekly() {
      this.isCrystallizationFrequency = true;
    }

    @Override
    public void visitTwiceAMonth() {
      this.isCrystallizationFrequency = false;
    }

    @Override
    public void visitMonthly() {
      this.isCrystallizationFrequency = false;
    }

    @Override
    public void visitBiMonthly() {
      this.isCrystallizationFrequency = false;
    }

    @Override
    public void visitQuarterly() {
      this.isCrystallizationFrequency = false;
    }

    @Override
    public void visitHalfYearly() {
      this.isCrystallizationFrequency = false;
    }

    @Override
    public void visitAnnually() {
      this.isCrystallizationFrequency = false;
    }

    @Override
    public void visitInFine() {
      this.isCrystallizationFrequency = false;
    }

    @Override
    public void visitMonthEnds() {
      this.isCrystallizationFrequency = true;
    }

    @Override
    public void visitQuarterEnds() {
      this.isCrystallizationFrequency = true;
    }

    @Override
    public void visitUnknown(int frequencyId) {
      this.isCrystallizationFrequency = false;
    }

    @Override
    public void visitYearEnds() {
      this.isCrystallizationFrequency = true;
    }

    /**
     * Result of the most recent visit; false before any visit.
     */
    boolean isCrystallizationFrequency() {
      return isCrystallizationFrequency;
    }
  }
}
