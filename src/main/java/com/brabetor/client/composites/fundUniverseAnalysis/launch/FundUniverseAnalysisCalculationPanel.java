/*
 * Builds the Swing launch panel for a fund universe analysis and hands the user's choices to an
 * ActionHandler. The constructor configures moAccess and loads one shared MoSet, then builds
 * editors bound to it through a JMoEditorFactory. Picking an FUA management object in the combo
 * box notifies selectionHandler, whose listener rebuilds the period and currency choosers from
 * that object's groups. It also switches a card between the classification editor and the file
 * path editor, based on the object's mode. launch() later reads the selection, the retrievers kept
 * from the latest rebuild and the MoSet's pending edits, checks them, and calls the handler.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.launch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.client.totalreturn.externalperf.launch.IndicatorsChoicePanelBuilder;
import com.brabetor.client.totalreturn.externalperf.launch.PeriodsChoicePanelBuilder;
import com.brabetor.client.totalreturn.externalperf.launch.TotalReturnLauncherPanel;
import com.brabetor.client.totalreturn.externalperf.launch.TotalReturnPeriodsPanelBuilder;
import com.brabetor.client.totalreturn.externalperf.launch.simulation.CurrenciesChoicePanel;
import com.brabetor.client.totalreturn.externalperf.launch.simulation.CurrenciesChoicePanelBuilder;
import com.brabetor.client.totalreturn.externalperf.launch.simulation.CurrencyParamRetriever;
import com.brabetor.client.totalreturn.externalperf.launch.simulation.CurrencySelectionMode;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.ExtensionFileFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.fua.FUAManagementType;
import com.brabetor.metamodel.param.CurrencyLotCompoType;
import com.brabetor.metamodel.param.CurrencyLotType;
import com.brabetor.metamodel.param.IndicatorLotType;
import com.brabetor.metamodel.param.PeriodLotCompoType;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.internaltypology.TAnnualisationUnderOneYearType;
import com.brabetor.metamodel.typology.internaltypology.TFUACalculationsType;
import com.brabetor.metamodel.typology.internaltypology.TFUAExcessReturnsType;
import com.brabetor.metamodel.typology.internaltypology.TFUAModeType;
import com.brabetor.metamodel.typology.internaltypology.TFUAWeightingMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TFeesManagementType;
import com.brabetor.metamodel.typology.internaltypology.TLogarithmicReturnSerieType;
import com.brabetor.metamodel.typology.internaltypology.TPopulationSerieType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collections;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class FundUniverseAnalysisCalculationPanel extends AbstractJMoPanel {

  /**
   * Key id of the temporary SettingGroup object that createTemporaryShareGroupMo adds to moSet.
   */
  public static final int ENTITY_BASED_ID = -1000;

  /**
   * Card names for classificationPathPanel: B_ONE shows the classification editor, OUTSOURCED
   * shows the path editor, and UNDEFINED shows an empty panel while no FUA is selected.
   */
  private enum Mode {
    B_ONE,
    OUTSOURCED,
    UNDEFINED;
  };

  /**
   * Receives the checked launch parameters from launch(). segmentId is null for outsourced FUAs,
   * and isPathUpdated is false for FUAs that are not outsourced.
   */
  public interface ActionHandler {
    void launchFundUniverseAnalysis(ManagedObject fuaManagementMo, Integer segmentId, boolean isPathUpdated,
        int[] periodIds, Date startDate, Date endDate, int[] currencyIds);
  }

  public static final Dimension PREFERRED_SIZE = new Dimension(1000, 450);
  /**
   * Fixed retriever that reports PORTFOLIO as the current selection mode, whatever the panel
   * state.
   */
  public static final EntitySelectionModeRetriever ENTITY_SELECTION_MODE_RETRIEVER = new EntitySelectionModeRetriever() {
    public EntitySelectionMode getCurrentSelectionMode() {
      return EntitySelectionMode.PORTFOLIO;
    }
  };

  /**
   * Created once and emptied and refilled by createParameterPanel, so the grid built in
   * createBottomPanel keeps the same container across FUA changes.
   */
  private final JPanel parameterPanel = new JPanel(new BorderLayout());

  private final MoAccess moAccess;
  private final ActionHandler fuaCalculationActionHandler;
  private final MoSelectionHandler selectionHandler;

  private final JMoEditorFactory editorFactory;
  private MoSet moSet;
  /**
   * SettingGroup object that lives only in moSet. It is created at load time and passed to the
   * periods panel builder on every rebuild.
   */
  private ManagedObject temporaryShareGroupMo;

  /**
   * These three retrievers are replaced each time createParameterPanel runs, so launch() always
   * reads from the panels currently on screen.
   */
  private PeriodsChoicePanelBuilder.PeriodParamRetriever periodParamRetriever;
  private TotalReturnPeriodsPanelBuilder.DateParamRetriever dateParamRetriever;
  private CurrencyParamRetriever currencyParamRetriever;
  private final boolean isRightReadOnly;

  private JPanel classificationPathPanel;
  private CardLayout classificationPathCardLayout;
  private File defaultPathHome;

  /**
   * Order matters here. moAccess is configured before loadData queries it, editorFactory needs the
   * moSet that loadData builds, and createListeners comes last because its callback uses the card
   * layout made in createLayout.
   */
  public FundUniverseAnalysisCalculationPanel(MoAccess moAccess, ActionHandler fuaCalculationActionHandler,
      boolean isRightReadOnly) {
    this.isRightReadOnly = isRightReadOnly;
    this.moAccess = moAccess;
    this.moAccess.loadCurrenciesWithValuationPoint();
    this.moAccess.useFiltering(PortfolioType.INSTANCE);
    this.moAccess.useReadOnlyFiltering(new ObjectType[] { PortfolioType.INSTANCE });
    this.fuaCalculationActionHandler = fuaCalculationActionHandler;
    this.selectionHandler = new MoSelectionHandler();

    loadData();
    this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);
    createLayout();
    createListeners();
  }

  /**
   * Always false, and commit does nothing. Edits made here, such as a chosen path, stay pending in
   * moSet, and launch reports only whether the path changed.
   */
  public boolean isModified() {
    return false;
  }

  public boolean commit() {
    return false;
  }

  /**
   * Validates the current choices and throws CheckException with a localized message at the first
   * problem found, so the handler is only called with a selected FUA and either a classification
   * id or a non-empty path.
   */
  public void launch() throws TotalReturnLauncherPanel.CheckException {

    ManagedObject fuaMo = selectionHandler.getLastSelectedMo(FUAManagementType.INSTANCE);
    if (fuaMo == null) {
      throw new TotalReturnLauncherPanel.CheckException(ATRResource.getString("fund.universe.analysis.calculation.noFua")); //$NON-NLS-1$
    }

    Integer classificationId = null;
    boolean pathChanged = false;
    // A non-outsourced FUA needs a share classification. An outsourced one needs a path, and we
    // also check whether that path was edited in moSet but not saved.
    if (!TFUAModeType.isOutsourcedFuaManagement(fuaMo)) {
      classificationId = fuaMo.get(FUAManagementType.UD_SEGMENT_ID);
      if (classificationId == null) {
        throw new TotalReturnLauncherPanel.CheckException(ATRResource.getString("fund.universe.analysis.calculation.noClassification")); //$NON-NLS-1$
      }
    } else {
      String path = fuaMo.get(FUAManagementType.PATH);
      if (StringUtils.isEmptyString(path)) {
        throw new TotalReturnLauncherPanel.CheckException(ATRResource.getString("fund.universe.analysis.calculation.noPath")); //$NON-NLS-1$
      }
      Key key = KeyBuilder.createSingle(FUAManagementType.INSTANCE, fuaMo.get(FUAManagementType.ID));
      // Set to true after the path field or the "..." file chooser has updated PATH on this object
      // in moSet.
      pathChanged = moSet.isUpdated(key, FUAManagementType.PATH);
    }

    Date startDate = dateParamRetriever.getStartDate();
    Date endDate = dateParamRetriever.getEndDate();
    // The date order is only checked when a start date is set; for example, a start date of 10
    // March and an end date of 1 March is rejected.
    if (startDate != null && endDate.before(startDate)) {
      throw new TotalReturnLauncherPanel.CheckException(ATRResource.getString("Message.InvalidBeginOrEndDate"));
    }

    int[] periodIds = periodParamRetriever.getPeriods();
    int[] currencyIds = currencyParamRetriever.getCurrencyIds();

    fuaCalculationActionHandler.launchFundUniverseAnalysis(fuaMo, classificationId, pathChanged, periodIds, startDate,
        endDate, currencyIds);
  }

  /**
   * Loads into a single MoSet everything the editors and choosers need. This includes cached
   * currency, valuation point and frequency typologies, all FUA management objects, and segments
   * restricted to the share classification type. It also loads their label rows, joined on segment
   * id with the same type filter, plus period, indicator and currency lots with their
   * compositions. The fixed value lists for the option combo boxes come last.
   */
  protected void loadData() {
    moSet = MoSetBuilder.init(getLocale())
        .addAll(
            moAccess.getFromCache(new ObjectType[] { TValuationPointType.INSTANCE, TCurrencyType.INSTANCE,
                TCurrencyLgType.INSTANCE, TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE }))
        .addAll(moAccess.runQueries(new MoQuery[] {
            moAccess.startQuery(FUAManagementType.INSTANCE).selectAll(),
            moAccess.startQuery(UdSegmentType.INSTANCE,
                Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.SHARE_CLASSIFICATION_ID))
                .selectAll(),
            moAccess.startQuery(UdSegmentLgType.INSTANCE,
                Constraints.and(
                    Constraints.equal(UdSegmentLgType.UD_SEGMENT_ID, UdSegmentType.ID),
                    Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.SHARE_CLASSIFICATION_ID)))
                .selectAll(),
            moAccess.startQuery(PeriodLotType.INSTANCE).select(PeriodLotType.NAME),
            moAccess.startQuery(PeriodLotCompoType.INSTANCE),
            moAccess.startQuery(IndicatorLotType.INSTANCE).selectAll(),
            moAccess.startQuery(CurrencyLotType.INSTANCE).selectAll(),
            moAccess.startQuery(CurrencyLotCompoType.INSTANCE).selectAll() }))
        .addAll(IndicatorsChoicePanelBuilder.loadRequiredData(moAccess))
        .addAll(TFUACalculationsType.INSTANCE.getInitialMos())
        .addAll(TFUAWeightingMethodologyType.INSTANCE.getInitialMos())
        .addAll(TPopulationSerieType.INSTANCE.getInitialMos())
        .addAll(TFUAExcessReturnsType.INSTANCE.getInitialMos())
        .addAll(TLogarithmicReturnSerieType.INSTANCE.getInitialMos())
        .addAll(TAnnualisationUnderOneYearType.INSTANCE.getInitialMos())
        .addAll(TFeesManagementType.INSTANCE.getInitialMos())
        .getMoSet();

    // Must run after moSet is built, because the temporary group object is created inside it.
    temporaryShareGroupMo = createTemporaryShareGroupMo();
  }

  protected void createLayout() {
    setName("fundUniverseAnalysisCalculationPanel"); //$NON-NLS-1$
    setLayout(new BorderLayout());
    add(createFuaPanel(), BorderLayout.NORTH);
    add(createBottomPanel(), BorderLayout.CENTER);
  }

  void setDefaultPathHome(File defaultPathHome) {
    this.defaultPathHome = defaultPathHome;
  }

  /**
   * Fills parameterPanel with no preselected currency or period group, then lays out four
   * sections. The parameter and settings sections span two columns, and the calculation and
   * statistics sections sit side by side below them.
   */
  private JPanel createBottomPanel() {
    createParameterPanel(null, null);

    JPanel settingsPanel = createSettingsPanel();
    JPanel calculationOptionsPanel = createCalculationOptionsPanel();
    JPanel returnsStatisticsOptionsPanel = createReturnsStatisticsOptionsPanel();
    return GUIGridPanelBuilder.init()
        .add(parameterPanel, 2, new Insets(0, 0, 0, 0))
        .newRow().add(settingsPanel, 2, new Insets(0, 0, 0, 0))
        .newRow().add(calculationOptionsPanel)
        .add(returnsStatisticsOptionsPanel)
        .getFilledPanel();
  }

  /**
   * Rebuilds the period and currency choosers inside the shared parameterPanel. revalidate and
   * repaint are needed because the contents change after the panel may already be displayed.
   */
  private void createParameterPanel(Integer currencyGroupId, Integer periodGroupId) {
    parameterPanel.removeAll();

    JPanel periodsPanel = createPeriodsPanel(periodGroupId);
    JPanel currenciesPanel = createCurrenciesPanel(currencyGroupId);
    parameterPanel.add(GUIGridPanelBuilder.init()
        .add(periodsPanel).newRow()
        .add(currenciesPanel)
        .getFilledPanel(), BorderLayout.CENTER);
    parameterPanel.revalidate();
    parameterPanel.repaint();
  }

  /**
   * Builds the period and date chooser for FUA use with the temporary share group. It keeps its
   * retrievers for launch().
   */
  private JPanel createPeriodsPanel(Integer periodGroupId) {
    TotalReturnPeriodsPanelBuilder periodsPanelBuilder = TotalReturnPeriodsPanelBuilder.initForFua(moAccess, moSet,
        this, temporaryShareGroupMo, isRightReadOnly, periodGroupId);
    periodParamRetriever = periodsPanelBuilder.getPeriodParamRetriever();
    dateParamRetriever = periodsPanelBuilder.getDateParamRetriever();
    return periodsPanelBuilder.getPanel();
  }

  /**
   * Starts in currency group mode. When a group id is given, the matching CurrencyLot object is
   * looked up in moSet and used as the default value.
   */
  private JPanel createCurrenciesPanel(Integer currencyGroupId) {
    CurrenciesChoicePanelBuilder currenciesChoicePanelBuilder = CurrenciesChoicePanelBuilder
        .initForFundUniverseAnalysis(
            moAccess,
            moSet, this)
        .whithDefaultMode(CurrencySelectionMode.CURRENCY_GROUP);

    if (currencyGroupId != null) {
      ManagedObject currencyLotMo = moSet
          .findMo(KeyBuilder.createSingle(CurrencyLotType.INSTANCE, currencyGroupId));
      currenciesChoicePanelBuilder.whithDefaultValue(currencyLotMo);
    }

    CurrenciesChoicePanel currenciesPanel = currenciesChoicePanelBuilder.getPanel();
    currencyParamRetriever = currenciesPanel.getParamRetriever();
    currenciesPanel.setBorder(BorderFactory
        .createTitledBorder(ATRResource.getString("fund.universe.analysis.calculation.currencies"))); //$NON-NLS-1$
    return currenciesPanel;
  }

  /**
   * Combo box editors for FUAManagementType fields, built through editorFactory on the shared
   * moSet and selection handler. Their choices come from the typology values added in loadData.
   */
  private JPanel createCalculationOptionsPanel() {
    return GUIGridPanelBuilder.init()
        .add(editorFactory, FUAManagementType.CALCULATIONS_TYPE_ID, false).newRow()
        .add(editorFactory, FUAManagementType.WEIGHTING_METHODOLOGY_ID, false).newRow()
        .add(editorFactory, FUAManagementType.FEES_MANAGEMENT_ID, false).newRow()
        .resizeAllComboBox()
        .getFilledPanel(ATRResource.getString("fund.universe.analysis.calculation.calculation")); //$NON-NLS-1$
  }

  private JPanel createReturnsStatisticsOptionsPanel() {
    return GUIGridPanelBuilder.init()
        .add(editorFactory, FUAManagementType.SERIE_ID, false).newRow()
        .add(editorFactory, FUAManagementType.EXCESS_RETURNS_ID, false).newRow()
        .add(editorFactory, FUAManagementType.RETURN_SERIES_ID, false).newRow()
        .add(editorFactory, FUAManagementType.ANNUALISATION_UNDER_1Y, false).newRow()
        .getFilledPanel(ATRResource.getString("fund.universe.analysis.calculation.statistics")); //$NON-NLS-1$
  }

  /**
   * A single editor for the backfill flag of the FUA management object.
   */
  private JPanel createSettingsPanel() {
    return GUIGridPanelBuilder.init()
        .add(editorFactory, FUAManagementType.WITH_BACKFILL)
        .getFilledPanel(ATRResource.getString("fund.universe.analysis.calculation.settings")); //$NON-NLS-1$
  }

  /**
   * The combo box's SelectionChange passes each pick to selectionHandler, which drives the
   * listener registered in createListeners. The card panel under it starts on the empty UNDEFINED
   * card.
   */
  private JPanel createFuaPanel() {
    JMoComboBox fuaManagementComboBox = editorFactory.getSelectionComboBox(FUAManagementType.ID, MoFilter.ALL, false,
        new SelectionChange.Default(FUAManagementType.INSTANCE, selectionHandler));
    fuaManagementComboBox.setName("fuaManagementComboBox"); //$NON-NLS-1$

    JPanel classificationPanel = createClassificationPanel();
    JPanel pathPanel = createPathPanel();
    classificationPathCardLayout = new CardLayout();
    classificationPathPanel = new JPanel(classificationPathCardLayout);
    classificationPathPanel.setName("classificationPathPanel");
    // Each card is registered under its Mode name, so displaySpecificFuaComponent can show one by
    // mode.toString().
    classificationPathPanel.add(Mode.UNDEFINED.toString(), new JPanel());
    classificationPathPanel.add(Mode.B_ONE.toString(), classificationPanel);
    classificationPathPanel.add(Mode.OUTSOURCED.toString(), pathPanel);

    JPanel panel = GUIGridPanelBuilder.init()
        .add(ATRResource.getString("fund.universe.analysis"), fuaManagementComboBox)
        .add(createViewButton(FUAManagementType.INSTANCE, "viewFuaBtn"))
        .insertBlank()
        .getFilledPanel();
    JPanel fuaPanel = GUIGridPanelBuilder.init().add(panel)
        .newRow().add(classificationPathPanel)
        .getFilledPanel(ATRResource.getString("fund.universe.analysis"));
    fuaPanel.setName("fuaPanel");
    JComponentUtils.resizeAllPanelLabels(fuaPanel);
    // Runs after the card layout exists and shows the empty card until an FUA is chosen.
    displaySpecificFuaComponent(null);
    return fuaPanel;
  }

  /**
   * Classification editor with a button that opens the selected segment.
   */
  private JPanel createClassificationPanel() {
    return GUIGridPanelBuilder.init().add(editorFactory, FUAManagementType.UD_SEGMENT_ID, false)
        .add(createViewButton(UdSegmentType.INSTANCE, "viewClassificationBtn"))
        .insertGlue()
        .getFilledPanel();
  }

  /**
   * Path field editor followed by the "..." button that fills it from a file chooser.
   */
  private JPanel createPathPanel() {
    return GUIGridPanelBuilder.init()
        .add(editorFactory, FUAManagementType.PATH, false, true)
        .add(createPathButton())
        .insertGlue()
        .getFilledPanel();
  }

  /**
   * Opens a file chooser limited to files, with an added XML filter, starting in defaultPathHome.
   * A null value gives JFileChooser's default directory. A save dialog is used, so a file name
   * that does not exist yet can be typed.
   */
  private JButton createPathButton() {
    ActionListener actionListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ExtensionFileFilter extensionFileFilter = new ExtensionFileFilter(new String[] { "xml" }, "XML format");//$NON-NLS-1$//$NON-NLS-2$
        JFileChooser fileChooser = new JFileChooser(defaultPathHome);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.addChoosableFileFilter(extensionFileFilter);
        int returnVal = fileChooser.showSaveDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          File specificFile = fileChooser.getSelectedFile();
          ManagedObject fuaMo = selectionHandler.getLastSelectedMo(FUAManagementType.INSTANCE);
          // The chosen path is written into moSet on the last selected FUA object, which leaves it
          // pending until launch() detects the change. If no file is returned, an empty string is
          // stored.
          moSet.update(fuaMo.getKey(), FUAManagementType.PATH, specificFile == null ? "" : specificFile.getPath());//$NON-NLS-1$
        }
      }
    };

    JButton pathButton = editorFactory.getJButton(JButtonBuilder.init()
        .withLabel("...")
        .withIcon(null)
        .withActionListener(actionListener));

    // Keeps the "..." button at a compact 20 by 20 pixels beside the path field.
    JComponentUtils.resizeComponent(pathButton, new Dimension(20, 20));
    return pathButton;
  }

  /**
   * Chooses the card from the FUA's mode. Null gives UNDEFINED, an outsourced FUA gives
   * OUTSOURCED, and any other FUA gives B_ONE.
   */
  private void displaySpecificFuaComponent(ManagedObject fuaManagementMo) {
    Mode mode;
    if (fuaManagementMo == null) {
      mode = Mode.UNDEFINED;
    } else {
      boolean bOneMode = !TFUAModeType.isOutsourcedFuaManagement(fuaManagementMo);
      mode = bOneMode ? Mode.B_ONE : Mode.OUTSOURCED;
    }
    classificationPathCardLayout.show(classificationPathPanel, mode.toString());
  }

  /**
   * Button that runs the open frame action registered for objectType, using the shared selection
   * handler and moSet. Its text is emptied and it gets the standard button size.
   */
  private JMoFrameButton createViewButton(ObjectType objectType, String name) {
    MoOpenFrameAction openAction = OpenFrameActionCreatorRepository.getOpenFrameAction(objectType,
        selectionHandler, moAccess, moSet, this, ActionPropertiesProvider.NULL);
    JMoFrameButton viewButton = new JMoFrameButton(openAction, objectType, selectionHandler);
    viewButton.setText(""); //$NON-NLS-1$
    viewButton.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
    viewButton.setName(name);
    return viewButton;
  }

  /**
   * Creates the key, then sets the tech entity to the shared entity id on the object in moSet.
   */
  private ManagedObject createTemporaryShareGroupMo() {
    Key temporaryLotKey = KeyBuilder.createSingle(SettingGroupType.INSTANCE, ENTITY_BASED_ID);
    ManagedObject temporaryGroupMo = moSet.create(temporaryLotKey);
    moSet.update(temporaryLotKey, SettingGroupType.TECH_ENTITY_ID, TechEntityType.BRABETOR_SHARED_ENTITY_ID);
    return temporaryGroupMo;
  }

  /**
   * On each FUA selection, pending SettingGroup changes in moSet are discarded, and the period and
   * currency choosers are rebuilt preset to that FUA's groups. The classification or path card is
   * then switched to match the FUA's mode.
   */
  private void createListeners() {
    selectionHandler.addListener(FUAManagementType.INSTANCE, new MoSingleSelectionListener() {
      public void moSelected(ManagedObject fuaManagementMo) {
        moSet.cancelAllChanges(Collections.singleton(SettingGroupType.INSTANCE));
        createParameterPanel(fuaManagementMo.get(FUAManagementType.CURRENCIES_GROUP_ID),
            fuaManagementMo.get(FUAManagementType.PERIODS_GROUP_ID));
        displaySpecificFuaComponent(fuaManagementMo);
      }
    });
  }
}
