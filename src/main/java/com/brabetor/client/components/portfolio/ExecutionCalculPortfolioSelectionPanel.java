package com.brabetor.client.components.portfolio;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.EntityRadioSelection;
import com.brabetor.client.framemanager.types.ExecutionCalculFrameType;
import com.brabetor.client.panels.launcher.CheckException;
import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.interfaces.common.types.EntitySelection;
import com.brabetor.interfaces.eqafia.types.EntitySelectionUtils;
import com.brabetor.interfaces.eqafia.types.SelectedEntities;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.internaltypology.TConfigurationFlagType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Lets the user pick all portfolios, one portfolio or a portfolio lot, plus a configuration. The
 * configuration combo's filter is rebuilt each time the entity choice changes.
 */
public class ExecutionCalculPortfolioSelectionPanel extends JPanel implements EntitySelectionModeRetriever {

  public interface UpdateFunctor {
    /**
     * A no-op functor, so callers never have to null-check before calling update.
     */
    public static final UpdateFunctor NULL = mo -> { };

    /**
     * Cette méthode reçoit comme paramètre l'élément courant de la sélection.
     * 
     * @param source sélection courante
     */
    public void update(ManagedObject source);
  }

  private final ExecutionCalculFrameType.CalculType type;

  private final MoSet moSet;

  private final MoDescriptionHandler descriptionHandler;

  private final MoSelectionHandler selectionHandler;

  private final MoAccess moAccess;

  private final JMoEditorFactory editorFactory;

  private final JLabel additionalLabel;

  private final JComponent additionalComponent;

  private final UpdateFunctor additionalUpdateFunctor;

  private JRadioButton portfolioLotRadioBtn;

  private JRadioButton allPortfolioRadioBtn;

  private JRadioButton onePortfolioRadioBtn;

  private JMoFilterableCombo portfolioCombo;

  private JMoFilterableCombo portfolioLotCombo;

  private JMoComboBox configCombo;

  private FlagConfigComboMoFilter configComboFilter;

  private final JButton additionalShortcut;

  /**
   * Crée un panel de saisie des attributs.
   * 
   * @param type Type de calcul associé à la fenêtre pour laquelle le panel est construit
   * @param editorFactory factory de composants GUI KERMEL
   * @param panelContext contexte du panel
   */
  public ExecutionCalculPortfolioSelectionPanel(final ExecutionCalculFrameType.CalculType type, final JMoEditorFactory editorFactory, final MoPanelContext panelContext) {
    // Passes null label, component and shortcut, so createConfigPanel adds no extra row.
    this(type, editorFactory, panelContext, null, null, null, UpdateFunctor.NULL);
  }

  /**
   * Crée un panel de saisie des attributs.
   * 
   * @param type Type de calcul associé à la fenêtre pour laquelle le panel est construit
   * @param editorFactory factory de composants GUI KERMEL
   * @param panelContext contexte du panel
   * @param additionalLabel label optionnel qui sera ajouté sous la selection de configuration
   * @param additionalComponent composant optionnel qui sera ajouté sous la selection de configuration
   * @param additionalShortcut raccourci ajouté après l'additional component
   * @param additionalUpdateFunctor traitement déclenché pour le composant additionel lors de la mise à jour de la sélection
   */
  public ExecutionCalculPortfolioSelectionPanel(final ExecutionCalculFrameType.CalculType type, final JMoEditorFactory editorFactory, final MoPanelContext panelContext, final JLabel additionalLabel, final JComponent additionalComponent, final JButton additionalShortcut, final UpdateFunctor additionalUpdateFunctor) {

    super();

    this.type = type;

    this.moSet = panelContext.getMoSet();
    this.descriptionHandler = panelContext.getDescriptionHandler();
    this.selectionHandler = panelContext.getSelectionHandler();
    this.moAccess = panelContext.getMoAccess();
    this.editorFactory = editorFactory;
    this.additionalLabel = additionalLabel;
    this.additionalComponent = additionalComponent;
    this.additionalUpdateFunctor = additionalUpdateFunctor;
    this.additionalShortcut = additionalShortcut;
    this.createLayout();
  }

  private void createLayout() {

    // Construction du panel des sélections
    this.setLayout(new BorderLayout());

    // Construction du panel de sélection du type d'objet de calcul (Fonds, Lots de fonds, ou Tous les fonds)
    GUIGridRadioButtonPanelBuilder.RadioSelection ptfAllRadioSelection = isSelected -> {

      // Clears the selection before re-filtering so that a configuration hidden by the new filter
      // does not stay selected.
      if (isSelected) {
        configCombo.clearSelection();
        configComboFilter.resetConfigIdsForAllPortfolios();
        updateConfigCombo();
      }
    };

    // The combos must be fetched here because the radio callbacks and the getters read the fields.
    final PortfolioPanel portfPanel = PortfolioComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
    portfolioCombo = portfPanel.getCombo();
    final EntityRadioSelection ptfRadioSelection = new EntityRadioSelection(portfPanel, this::selectOnePortfolio);
    final PortfolioGroupPanel portfolioGroupPanel = PortfolioGroupComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
    portfolioLotCombo = portfolioGroupPanel.getCombo();
    final EntityRadioSelection ptfLotRadioSelection = new EntityRadioSelection(portfolioGroupPanel, this::selectPortfolioGroup);

    final GUIGridRadioButtonPanelBuilder guiGridRadioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory);
    guiGridRadioButtonPanelBuilder.addRadioButton(ATRResource.getString("AllPortfolios"), ptfAllRadioSelection).newRow().addRadioButton(ATRResource.getString("LotPortfolios"), portfolioGroupPanel, ptfLotRadioSelection).newRow().addRadioButton(ATRResource.getString("LaunchCalculSelectedPortfolio"), portfPanel, ptfRadioSelection);

    // Indexes 0, 1 and 2 follow the order of the addRadioButton calls above. Reordering those
    // calls breaks these names and the mode getters.
    this.allPortfolioRadioBtn = guiGridRadioButtonPanelBuilder.getRadioButton(0);
    allPortfolioRadioBtn.setName("allPortfolioRadioBtn");
    this.portfolioLotRadioBtn = guiGridRadioButtonPanelBuilder.getRadioButton(1);
    portfolioLotRadioBtn.setName("portfolioLotRadioBtn");
    this.onePortfolioRadioBtn = guiGridRadioButtonPanelBuilder.getRadioButton(2);
    onePortfolioRadioBtn.setName("onePortfolioRadioBtn");

    // Ajout du sous-panel de configuration
    final JPanel panel = GUIGridPanelBuilder.init().add(guiGridRadioButtonPanelBuilder.getPanel(2)).newRow().add(createConfigPanel()).getPanel();
    this.add(panel, BorderLayout.CENTER);

    // Listeners
    this.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("attribution.launch.selection")));

    // Listeners are registered last, once configComboFilter exists, because they dereference it
    // without a null check.
    registerListeners();
  }

  private void selectPortfolioGroup(final boolean isSelected) {
    // Reselects the last lot so that the lot listener refreshes the combo even when the radio is
    // toggled back.
    ManagedObject portfGroupMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
    
    if (portfGroupMo != null) {
      selectionHandler.forceSelect(portfGroupMo);
    }
    
    // The null check covers callbacks that can fire before createConfigPanel has run.
    if (isSelected && configComboFilter != null) {
      configCombo.clearSelection();
      configComboFilter.resetConfigIdsForPortfolioLot(moAccess);
      updateConfigCombo();
    }
  }

  /**
   * Retourne l'identifiant du portefeuille durant lequel le calcul d'attribution s'effectue.
   * 
   * @return Identifiant du portefeuille durant lequel le calcul d'attribution s'effectue.
   */
  public Integer getPortfolioId() {

    final ManagedObject portfMo = portfolioCombo.getSelectedItem();

    if (portfMo != null) {

      return portfMo.get(PortfolioType.ID);
    }

    return null;
  }

  /**
   * Retourne l'identifiant du groupe de portefeuille sélectionné pour le calcul d'attribution.
   * 
   * @return Identifiant du groupe de portefeuille sélectionné pour le calcul d'attribution.
   */
  private Integer getPortfolioGroupId() {

    final ManagedObject portfGroupMo = portfolioLotCombo.getSelectedItem();

    if (portfGroupMo != null) {

      return portfGroupMo.get(PortfolioLotType.ID);
    }

    return null;
  }

  /**
   * Retourne l'identifiant de l'entité sélectionnée (tous les fonds, un fonds ou un lot de fonds).
   * 
   * @return Identifiant de l'entité sélectionnée.
   */
  public Integer getEntityId() {

    // All-portfolios mode returns a sentinel id instead of a combo value.
    if (isAllPortfolioSelected()) {
      return PortfolioType.ALL_PORTFOLIOS_ID;
    }

    // In lot mode this returns the lot id. Both branches return null if nothing is chosen in the
    // combo.
    if (onePortfolioRadioBtn.isSelected()) {
      return this.getPortfolioId();
    } else {
      return this.getPortfolioGroupId();
    }
  }

  /**
   * Détermine le mode (Tous les portefeuilles) avec lequel le calcul d'attribution va être déclenché.
   * 
   * @return <code>true</code> si le mode <b>Tous les portefeuilles</b> a été sélectionné. <code>False<code> sinon.
   */
  public boolean isAllPortfolioSelected() {
    return allPortfolioRadioBtn.isSelected();
  }

  /**
   * Détermine le mode (Lot de portefeuilles) avec lequel le calcul d'attribution va être déclenché.
   * 
   * @return  <code>true</code> si le mode <b>Lot de portefeuilles</b> a été sélectionné. <code>False<code> sinon.
   */
  public boolean isPortfolioLotSelected() {
    return portfolioLotRadioBtn.isSelected();
  }

  /**
   * Retourne l'identifiant de la configuration.
   * 
   * @return Retourne l'identifiant de la configuration.
   */
  public Integer getConfigId() {
    final ManagedObject configMo = (ManagedObject) configCombo.getSelectedItem();

    if (configMo != null) {
      return configMo.get(TPortfConfigType.ID);
    }
    return null;
  }

  /**
   * Indique si le panel est utilisé pour un calcul FIA
   * 
   * @return Indique si le panel est utilisé pour un calcul FIA
   */
  public boolean isUsedForFIA() {
    return ExecutionCalculFrameType.CalculType.FIA == type;
  }

  /**
   * Redimensionne la taille des combos.
   * 
   */
  public void resizeCombos() {
    MoGuiUtils.autoAdjustComboBoxSize(new JComponent[] { portfolioCombo, portfolioLotCombo, configCombo });
  }

  /**
   * Initialise la sélection du panel avec le portefeuille donné.
   * Si le portefeuille est nul, aucun portefeuille n'est sélectionné.
   * 
   * @param ptfId identifiant du portefeuille
   */
  public void initialiseSelection(final Integer ptfId) {
    // Always switches to one-portfolio mode, even when ptfId is null or not found in moSet.
    this.onePortfolioRadioBtn.setSelected(true);
    
    if (ptfId != null) {
      final ManagedObject ptfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, ptfId));
      
      if (ptfMo != null) {
        this.portfolioCombo.setSelectedItem(ptfMo);
      }
    }
  }

  /**
   * Initialise la sélection de la configuration par défaut avec la configuration donnée.
   * 
   * @param configId identifiant de la configuration
   */
  public void initialiseConfig(final Integer configId) {
    
    if (configId != null) {
      selectConfig(configId);
    } else {
      // With no id given, the default is configuration 1. It is selected only if it exists and
      // passes the filter.
      this.selectConfig(1);
    }
  }

  /**
   * Retourne le mode de sélection.
   * 
   * @return le mode de sélection (All portfolio, one portfolio o Portfolio lot).
   */
  public EntitySelection getSelectionMode() {
    if (isAllPortfolioSelected()) {
      return EntitySelection.ALL;
    } else {
      if (onePortfolioRadioBtn.isSelected()) {
        return EntitySelection.PTF;
      } else {
        return EntitySelection.PTF_GROUP;
      }
    }
  }

  /**
   * Vérifie que les données de configuration sont correctes.
   * 
   * @throws CheckException If the configuration is not valid
   */
  public void checkConfigurationDataMissing() throws CheckException {
    final ManagedObject configMo = (ManagedObject) configCombo.getSelectedItem();

    if (configMo == null) {
      throw new CheckException(ATRResource.getString("NoConfigurationSelected"));
    }

    final int configId = configMo.get(TPortfConfigType.ID);

    // Rejects when the only remaining entry has id -1, meaning no real configuration exists for
    // this calculation type.
    if (IntegerUtils.equals(Integer.valueOf(-1), Integer.valueOf(configId)) && (configCombo.getItemCount() == 1)) {
      final MoStringifier stringifier = descriptionHandler.getStringifier(TConfigurationFlagType.INSTANCE);
      throw new CheckException(ATRResource.getMessage("NoConfigurationDefined", stringifier.toString(type.getConfigFlagMo(), moSet)));
    }
  }

  /**
   * Vérifie que le fonds ou le lot de fonds soit renseigné.
   * 
   * @throws CheckException Si le fond ou le lot de fond n'est pas renseigné
   */
  public void checkEntityMissing() throws CheckException {
    // All-portfolios mode needs no entity, so only the PTF and PTF_GROUP modes are checked.
    if (getSelectionMode() == EntitySelection.PTF && getPortfolioId() == null) {
      throw new CheckException(ATRResource.getString("message.portfolio_empty"));
    }
    if (getSelectionMode() == EntitySelection.PTF_GROUP && getPortfolioGroupId() == null) {
      throw new CheckException(ATRResource.getString("message.portfolio_group_empty"));
    }
  }

  /**
   * Enregistre les listeners réagissant à la sélection d'un portefeuille ou d'un lot de portefeuilles.
   */
  private void registerListeners() {

    // On gère le défaut du choix du portefeuille
    selectionHandler.addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) portfMo -> {
      
      // Re-filters the combo for this portfolio, then preselects its first IS_DEFAULT link row, if
      // there is one.
      if (portfMo != null) {
        this.configComboFilter.resetConfigIdsForPortfolio();
        this.updateConfigCombo();

        final MoList defaultConfigMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
            new AndFilter(
                new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfMo.get(PortfolioType.ID)),
                new MoFieldFilter(ATTRLinkAttrPtfBenchType.IS_DEFAULT, Boolean.TRUE)));

        if (defaultConfigMos.isNotEmpty()) {
          // If several rows are flagged as default, the first one returned by getAll wins.
          this.selectConfig(defaultConfigMos.get(0).get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID));
        }
      } else {
        // Deselection clears the additional component by passing null.
        additionalUpdateFunctor.update(null);
      }
    });

    // On gère le défaut du choix du lot de portefeuille
    selectionHandler.addListener(PortfolioLotType.INSTANCE, (MoSingleSelectionListener) mo -> {

      if (mo != null) {
        configComboFilter.resetConfigIdsForPortfolioLot(moAccess);
        updateConfigCombo();
      } else {
        // Deselection clears the additional component by passing null.
        additionalUpdateFunctor.update(null);
      }
    });
  }

  private void selectOnePortfolio(final boolean isSelected) {

    if (isSelected) {
      ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);

      if (portfMo != null) {
        // forceSelect replays the portfolio listener, which re-filters and selects the default
        // configuration.
        selectionHandler.forceSelect(portfMo);
      } else if (configComboFilter != null) {
        configCombo.clearSelection();
        // With no portfolio chosen, a null filter shows every configuration.
        configComboFilter.reset(null);
        updateConfigCombo();
      }
    }
  }

  /**
   * Crée le panel contenant la configuration.
   * 
   * @return un panel contenant le combo de configuration.
   */
  private JPanel createConfigPanel() {

    // Construction du panel de sélection des configurations
    configComboFilter = new FlagConfigComboMoFilter(moSet, selectionHandler);

    SelectionChange configSelectionChange = SelectionChange.NULL;

    // A null functor would break updateConfigCombo and selectConfig, which call it
    // unconditionally.
    if (additionalUpdateFunctor != null) {
      configSelectionChange = additionalUpdateFunctor::update;
    }

    this.configCombo = editorFactory.getSelectionComboBox(TPortfConfigType.EXT_NAME, configComboFilter, false, configSelectionChange, (mo, moSet1) -> {

      if (mo == null) {
        return "";
      }

      // On construit le stringifier associé à une configuration
      final MoStringifier stringifier = descriptionHandler.getStringifier(TPortfConfigType.INSTANCE);

      // The "all configurations" entry shows a fixed label instead of its stringified value.
      if (!TPortfConfigType.ALL_CONFIG_MO.getId().equals(mo.get(TPortfConfigType.ID))) {
        return stringifier.toString(mo, moSet1);
      }

      return ATRResource.getString("ResultImpactDialog.allConfigs");
    });

    final Insets overrideInsets = new Insets(2, 36, 5, 2);
    GUIGridPanelBuilder configPanel = GUIGridPanelBuilder.init();
    configPanel.add(new JLabel(ATRResource.getString("configuration"))).add(configCombo, 1, overrideInsets);

    // ajout du composant additionnel si un a été fourni
    if (additionalLabel != null && additionalComponent != null) {
      configPanel.newRow().add(additionalLabel).setMinSizeForTextBox(new Dimension(300, 20))
        .add(additionalComponent, 1, overrideInsets);

      if (additionalShortcut != null) {
        configPanel.add(additionalShortcut, 1).insertBlank();
      }
    }

    return configPanel.getFilledPanel();
  }

  /**
   * Met à jour le combo des configurations.
   */
  private void updateConfigCombo() {
    // mise à jour du modèle du combo servant de filtre
    final MoSelectionComboModel model = (MoSelectionComboModel) configCombo.getModel();
    model.update();

    // The functor gets the model's source mo after the refresh, which may be null.
    additionalUpdateFunctor.update(model.getSourceMo());
  }

  /**
   * Sélectionne la configuration donnée.
   * Si la configuration n'est pas valide selon le filtre de configuration, alors rien n'est sélectionné.
   * 
   * @param configId identifiant de la configuration
   */
  private void selectConfig(final int configId) {

    final ManagedObject mo = moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId));

    // Selects only if the filter accepts the mo, but the functor is still notified with mo, even
    // when it is null or rejected.
    if (mo != null && configComboFilter.accept(mo)) {
      this.configCombo.setSelectedItem(mo);
    }

    additionalUpdateFunctor.update(mo);
  }

  @Override
  public EntitySelectionMode getCurrentSelectionMode() {
    // Mode checks use the same radio priority as getSelectionMode.
    if (isAllPortfolioSelected()) {
      return EntitySelectionMode.ALL_PORTFOLIOS;
    }

    if (isPortfolioLotSelected()) {
      return EntitySelectionMode.PORTFOLIO_LOT;
    }
    
    return EntitySelectionMode.PORTFOLIO;
  }

  public SelectedEntities getSelectedEntities() {
    return EntitySelectionUtils.getSelectedEntity(this.getEntityId(), this.isPortfolioLotSelected(), this.getConfigId());
  }
}
