/*
 * Builds the Swing editor for one portfolio's characteristics. It is used both to create a new
 * portfolio (standard, linked fund or GIPS composite) and to edit a stored one. Both constructors
 * load a working MoSet, create or locate the portfolio objects, build the tabbed layout, select
 * the portfolio, then register change listeners and status checks; later steps read panels and
 * objects set by earlier ones, so the order matters. Listeners turn edits to versioned fields into
 * pending historic-characteristic deltas, which commit confirms in a summary dialog before running
 * checks and applying the set. PortfolioVersionManager holds the version timeline that the
 * navigation buttons and field-version dialogs move through.
 */
package com.brabetor.attrib.client.panels.portfolio.characs;

import com.brabetor.attrib.client.panels.portfolio.PortfShareUtils;
import com.brabetor.attrib.client.panels.portfolio.characs.impact.CurrencyImpactRetriever;
import com.brabetor.attrib.client.panels.portfolio.characs.impact.PortfolioImpactEntityMosRetriever;
import com.brabetor.attrib.client.panels.portfolio.ptfoverride.PortfolioClassifOverridePanel;
import com.brabetor.attrib.client.panels.portfolio.share.PortfolioShareCharacteristicsPanel;
import com.brabetor.attrib.client.panels.portfolio.share.SharePanelMoSetFactory;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.checks.portfolio.BToAThresholdMoCheck;
import com.brabetor.checks.portfolio.ControlAccountSizeCheck;
import com.brabetor.checks.portfolio.LOMCompositeEndDateCheck;
import com.brabetor.checks.portfolio.LOMCompositeStartDateCheck;
import com.brabetor.checks.portfolio.OtherPortfolioShareUniqueCodeCheck;
import com.brabetor.checks.portfolio.PShareUnicityCheck;
import com.brabetor.checks.portfolio.PortfolioActiveSharesCheck;
import com.brabetor.checks.portfolio.PortfolioAttributesCheck;
import com.brabetor.checks.portfolio.PortfolioCompositeShareCurrencyCheck;
import com.brabetor.checks.portfolio.PortfolioDataSourcesCheck;
import com.brabetor.checks.portfolio.PortfolioDefaultShareCheck;
import com.brabetor.checks.portfolio.PortfolioGipsShareUnicityCheck;
import com.brabetor.checks.portfolio.PortfolioUniqueCodeCheck;
import com.brabetor.checks.portfolio.ShareCreationDateBeforePortfolioCreationDateCheck;
import com.brabetor.checks.portfolio.VintageYearCheck;
import com.brabetor.client.components.portfolio.PortfolioPanelMoSetFactory;
import com.brabetor.client.datamgt.dates.LockingDateChangeSetDetection;
import com.brabetor.client.datamgt.portfolio.versioning.FreeTypoVersionUtils;
import com.brabetor.client.datamgt.portfolio.versioning.GipsHistoricSynthesisPanel;
import com.brabetor.client.datamgt.portfolio.versioning.PortfolioFieldVersionsPanel;
import com.brabetor.client.datamgt.portfolio.versioning.PortfolioModificationsSummaryPanel;
import com.brabetor.client.datamgt.portfolio.versioning.PortfolioSummaryDialog;
import com.brabetor.client.datamgt.portfolio.versioning.PortfolioVersionManager;
import com.brabetor.client.datamgt.portfolio.versioning.PortfolioVersionnableInfo;
import com.brabetor.client.dialogs.NoteDialog;
import com.brabetor.client.extended.ExtendedModelPanel;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.impact.impacttrigger.ResultImpactTriggerDialog;
import com.brabetor.client.panels.description.EntityDescriptionLgPanel;
import com.brabetor.client.utils.CommitFunctor;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.stringifier.DateStringifier;
import com.brabetor.framework.baas.client.TechEntityPanelUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.LabelHyperLinkFunctor;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.AbstractMoComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.JMoComboUtils;
import com.brabetor.gui.tip.BalloonContentComponentProviderDefault;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.interfaces.composites.operations.gips.ApprovalDateUpdaterOperationContext;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.gips.DeltaValueUpdaterVisitor;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsHistoricCharacType;
import com.brabetor.metamodel.gips.GipsHistoricalDefinition;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserDataType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TShareClassType;
import com.brabetor.metamodel.typology.TSharesTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TGipsHistoricCharacTypeType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

/**
 * Panel for portfolio characteristics.
 */
public class PortfolioMainPanel extends AbstractJMoPanel {

  /**
   * Named flags passed to the tab builder and child panels, so that boolean arguments read by
   * their meaning.
   */
  private static final boolean SCROLLABLE = true;
  private static final boolean NOT_SCROLLABLE = false;
  private static final boolean NOT_READ_ONLY = false;
  private static final boolean SHOW_ONLY_DEFAULT_SHARE = true;

  /**
   * Context handed to child panels. init sets it first; the edit constructor rebuilds it once the
   * portfolio is found.
   */
  private MoPanelContext moPanelContext;
  /**
   * Source of ids, rights, queries and applyChanges. Both constructors set it before init runs.
   */
  private MoAccess moAccess;
  private MoSelectionHandler selectionHandler;
  /**
   * Runs the checks registered in addCustomChecks over the portfolio types chosen in
   * initMoStatusHandler. Commit passes it to PortfolioCheckerHelper, and editFieldVersions
   * refreshes it after saving versions.
   */
  private MoSetStatusHandler statusProvider;
  /**
   * Working set of portfolio-related objects built by loadData. Every tab edits it, and commit and
   * editFieldVersions apply it through moAccess.
   */
  private MoSet moSet;
  /**
   * Second set built by SharePanelMoSetFactory for the KIID proxy. Only the share characteristics
   * panel receives it.
   */
  private MoSet moSetForKIIDProxy;
  private MoDescriptionHandler descriptionHandler;
  /**
   * In edit mode this is the id passed in. In creation mode it is reserved with getNextId before
   * any object exists. Every key built in this class starts from it.
   */
  private final Integer portfolioId;
  private final boolean isGipsAlone;
  private final boolean isRightReadOnly;
  /**
   * Default share of the portfolio. It is created or read during construction, shown in the share
   * combo, checked at commit, and replaced when a technical instrument is created for a new
   * portfolio.
   */
  private ManagedObject defaultShareMo;

  private PortfolioFreeCharacPanel freeCharacPanel;
  /**
   * Set only when the builder offers a default-share tab. Code that reads it tests for null first,
   * except the creation path for standard and linked funds.
   */
  private PortfolioShareCharacteristicsPanel shareCharacteristicsPanel;
  private JMoComboBox sharesCombo;

  /**
   * Starts as CREATION or EDITION and switches to EDITION inside the audit callback of a commit.
   * In creation mode the versioning listeners record nothing and field-version links are disabled.
   */
  private OpeningMode openingMode;
  private NoteDialog noteDialog;
  private JButton openNoteButton;
  private GipsControlSettingPanel gipsControlSettingPanel;
  private HelpContextIDProvider helpContextIDProvider;

  private JButton firstVersionButton;
  private JButton previousVersionButton;
  private JButton nextVersionButton;
  private JButton lastVersionButton;
  private JPanel navigationPanel;

  /**
   * Tells the panel whether it was opened to create a new portfolio or to edit a stored one.
   */
  static enum OpeningMode {
    CREATION,
    EDITION;

    public boolean isCreation() {
      return this == CREATION;
    }

  }

  /**
   * Pending historic-characteristic deltas built by the update and deletion listeners. Each delta
   * holds a field's value from before the edit. The list is shown in the commit summary dialog and
   * is cleared when the deltas are applied, saved or discarded.
   */
  private final List<ManagedObject> currentGipsHistoricCharacMos = new ArrayList<>();
  /**
   * Version timeline of the portfolio. It decides read-only state, link colours, navigation button
   * state and the date used for new deltas.
   */
  private final PortfolioVersionManager ptfVersionManager = new PortfolioVersionManager();
  private JMoComboBox techEntityCombo;
  /**
   * Tech entity linked to the portfolio when it was opened. It is handed to
   * TechEntityPanelUtils.createEntityGroupAssoc at commit.
   */
  private ManagedObject initialPortfolioTechEntityMo;
  private JLabel entityGroupLabel;
  private JMoComboBox entityGroupComboBox;
  /**
   * Tab container kept so that help lookups and selectGipsStrategyTab can find tabs by their
   * localised titles.
   */
  private JTabbedPane tabPanel;

  /**
   * Initialize a panel for portfolio characteristics in a update mode.
   *
   * @param isGipsAlone             GIPS alone mode
   * @param portfolioId             reference portfolio id
   * @param selectionHandler        selection handler of owner panel
   * @param moAccess                mo access
   * @param isRightReadOnly         read only mode for portfolio data right
   */
  PortfolioMainPanel(
      boolean isGipsAlone,
      Integer portfolioId,
      MoSelectionHandler selectionHandler,
      MoAccess moAccess,
      boolean isRightReadOnly
  ) {
    // The flags and the id are stored before init, because loadData and initMoStatusHandler read
    // portfolioId and the read-only flag.
    this.isGipsAlone = isGipsAlone;
    this.isRightReadOnly = isRightReadOnly;
    this.portfolioId = portfolioId;

    // init loads the MoSet and the status handler. It must run before any moSet lookup below.
    init(moAccess, selectionHandler, OpeningMode.EDITION);
    // The timeline is built before the layout because createNavigationPanel reads previous and
    // next version state while the layout is built.
    initialisePtfVersions();

    ManagedObject portfolioMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId));
    // If the portfolio is missing from the loaded set, the constructor stops here: no layout,
    // selection, listeners or checks are set up.
    if (portfolioMo == null) {
      return;
    }

    initialPortfolioTechEntityMo = MoLinkUtils.findTargetMo(portfolioMo, PortfolioType.TECH_ENTITY_ID, moSet);

    // Rebuilds the panel context from moAccess, moSet, the selection handler and the read-only
    // flag. It overrides the context that init built.
    moPanelContext = MoPanelContextBuilder.init(moAccess, moSet)
                                          .withMoSelectionHandler(selectionHandler)
                                          .withReadOnly(isRightReadOnly)
                                          .getPanelContext();

    createLayout();
    initialiseSelection(portfolioId);
    // The share panel exists only when the builder offered a default-share tab, so the
    // default-share steps are skipped otherwise.
    if (shareCharacteristicsPanel != null) {
      defaultShareMo = shareCharacteristicsPanel.getAndSelectDefaultShare();
      sharesCombo.setSelectedItem(defaultShareMo);
      // when opening a portfolio, share is not selected and its holding sources are not updated so we force it
      // here
      if (defaultShareMo != null) {
        selectionHandler.forceSelect(defaultShareMo);
        // The holding-sources panel is enabled only when IS_ALIVE is exactly TRUE; a null value
        // counts as not alive.
        shareCharacteristicsPanel.getShareHoldingSourcesPanel()
                                 .setEnabled(Boolean.TRUE.equals(defaultShareMo.get(PortfolioShareClassType.IS_ALIVE)));
      }
    }

    // Listeners and checks come last because addCustomChecks reads shareCharacteristicsPanel,
    // which createLayout sets.
    initialiseListeners();
    addCustomChecks();
  }

  /**
   * Initialize a panel for portfolio characteristic in a creation mode.
   *
   * @param isGipsAlone             alone mode
   * @param moPanelContext          the portfolio panel context
   * @param juridicalFormTypeId     the juridical form type
   * @param shareNavValuationTypeId share nav valuation type
   * @param entityGroupId           entity group id
   * @param portfolioTypeId         portfolio type (standard / composite)
   */
  PortfolioMainPanel(
      boolean isGipsAlone,
      MoPanelContext moPanelContext,
      Integer juridicalFormTypeId,
      Integer shareNavValuationTypeId,
      Integer entityGroupId,
      Integer portfolioTypeId
  ) {
    // Delegates with no portfolio manager, isAdministrative false and no pooled fund type. The
    // juridical form id fills the firm-or-form argument.
    this(isGipsAlone, moPanelContext, juridicalFormTypeId, null, false, shareNavValuationTypeId, entityGroupId,
         portfolioTypeId, null);
  }

  /**
   * Initialize a panel for portfolio characteristic in a creation mode.
   *
   * @param isGipsAlone             alone mode
   * @param moPanelContext          the portfolio panel context
   * @param firmIdOrJuridicalFormTypeId     the juridical form type
   * Depending on the value of {@code isAdministrative} {@code firmIdOrJuridicalFormTypeId} is a firm mo id or a juridical form type id.
   * If {@code isAdministrative} is true then the value of {@code firmIdOrJuridicalFormTypeId} is a mo firm id else it will be a juridical form type id.
   * @param portfolioManagerId      the portfolio manager id
   * @param isAdministrative        true - administrative mode / false - gips mode
   * @param shareNavValuationTypeId share nav valuation type
   * @param entityGroupId           entity group id
   * @param portfolioTypeId         portfolio type (standard / composite)
   * @param pooledFundTypeId        pooled fund mo id
   */
  PortfolioMainPanel(
      boolean isGipsAlone,
      MoPanelContext moPanelContext,
      Integer firmIdOrJuridicalFormTypeId,
      Integer portfolioManagerId,
      boolean isAdministrative,
      Integer shareNavValuationTypeId,
      Integer entityGroupId,
      Integer portfolioTypeId,
      Integer pooledFundTypeId
  ) {
    // Access, selection handler and read-only flag come from the caller's context rather than from
    // separate arguments.
    this.isGipsAlone = isGipsAlone;
    this.moPanelContext = moPanelContext;
    this.moAccess = moPanelContext.getMoAccess();
    this.selectionHandler = moPanelContext.getSelectionHandler();
    this.isRightReadOnly = moPanelContext.isReadOnly();
    // A new portfolio id is reserved before init, because loadData builds the MoSet for this id.
    this.portfolioId = moAccess.getNextId(PortfolioType.INSTANCE, 1);

    init(moAccess, selectionHandler, OpeningMode.CREATION);

    // Standard and linked-fund portfolios get a portfolio object and a default share built here.
    // Composites are built by CompositeCreationUtils. Any other type id creates neither.
    if ((TPortfolioTypeType.STANDARD == portfolioTypeId) || (TPortfolioTypeType.LINKED_FUND == portfolioTypeId)) {
      // Standard or Linked fund
      createPortfolio(portfolioTypeId, firmIdOrJuridicalFormTypeId, shareNavValuationTypeId, entityGroupId, moAccess);
      createDefaultShare();
    } else if (TPortfolioTypeType.GIPS_COMPOSITE == portfolioTypeId) {
      // Composite fund
      ManagedObject newPortfMo = CompositeCreationUtils.createComposite(portfolioId, firmIdOrJuridicalFormTypeId,
                                                                        portfolioManagerId, isAdministrative,
                                                                        entityGroupId,
                                                                        pooledFundTypeId, moSet, moAccess.getUserId());
      // defaultShareMo is still null in this constructor, so the helper receives null and its
      // result becomes the default share.
      defaultShareMo = CompositeCreationUtils.createDefaultShareForComposite(newPortfMo, defaultShareMo, moSet,
                                                                             moAccess);
    }

    // Versions are initialised only after the portfolio exists in the set. Otherwise
    // initialisePtfVersions returns early and registers none of its listeners.
    initialisePtfVersions();
    createLayout();
    initialiseSelection(portfolioId);
    // For composites the default share from CompositeCreationUtils is kept. For standard and
    // linked funds it is read back from the share panel and shown in the combo.
    if ((TPortfolioTypeType.STANDARD == portfolioTypeId) || (TPortfolioTypeType.LINKED_FUND == portfolioTypeId)) {
      // Standard or Linked fund
      defaultShareMo = shareCharacteristicsPanel.getAndSelectDefaultShare();
      sharesCombo.setSelectedItem(defaultShareMo);
    }
    initialiseListeners();
    addCustomChecks();
  }

  /**
   * Releases the note dialog made by createOpenNoteButton. The dialog is null when the layout was
   * never built.
   */
  public void dispose() {
    if (noteDialog != null) {
      noteDialog.dispose();
    }
  }

  @Override
  public boolean isModified() {
    // A read-only user never sees the panel as modified. For GIPS composites the check passes the
    // type from getGipsCompositeExcludedObjectTypes, which is null for administrative composites.
    if (isGipsComposite()) {
      return moSet.containsChanges(getGipsCompositeExcludedObjectTypes()) && !isRightReadOnly;
    }
    return moSet.containsChanges() && !isRightReadOnly;
  }

  private ObjectType getGipsCompositeExcludedObjectTypes() {
    // For non-administrative composites this returns the control-settings line type owned by
    // gipsControlSettingPanel, so that isModified and applyChanges are given that type to exclude.
    // Administrative composites get null. createLayout builds gipsControlSettingPanel only for
    // non-administrative composites, which is the only case in which it is read here.
    ManagedObject compositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, portfolioId));
    boolean isAdministrative = GipsCompositeType.isAdministrative(compositeMo);
    if (!isAdministrative) {
      return gipsControlSettingPanel.getControlSettingsLineObjectType();
    }
    return null;
  }

  @Override
  public boolean commit() {
    // With no portfolio selected, commit returns false and nothing is run.
    ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
    if (portfolioMo == null) {
      return false;
    }

    // ResultImpactTriggerDialog runs commitImpl together with a currency impact retriever and an
    // impacted-entity retriever built from the portfolio key.
    return ResultImpactTriggerDialog
        .init(moAccess, this, commitImpl(portfolioMo, this), IATriggerDialogType.Mode.SCREEN_DATA_CHANGES)
        .withImpactRetriever(new CurrencyImpactRetriever(moSet))
        .withImpactEntitiesRetriever(new PortfolioImpactEntityMosRetriever(portfolioMo.getKey(), moSet))
        .showDialog(false);
  }

  /**
   * Getter for portfolio mo.
   *
   * @return portfolio mo
   */
  public ManagedObject getSelectedPortfMo() {
    // Returns whatever portfolio the shared selection handler last saw. After a version switch
    // this is the object of the chosen version.
    return selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
  }

  /**
   * Return the proper procedure to execute on commit.
   *
   * @param portfolioMo         portfolio mo
   * @param portfolioMainPanel  this object
   * @return the commitCallback
   */
  private CommitFunctor commitImpl(final ManagedObject portfolioMo, final PortfolioMainPanel portfolioMainPanel) {
    // The steps run in order: fill the default share when creating, confirm pending version
    // deltas, run PortfolioCheckerHelper, create default associations, rebuild entity-group links,
    // check locking dates, then apply. If any step returns false, the commit ends before
    // applyChanges is called.
    return () -> {
      PortfolioCompositeCreationHelper portfolioCompositeCreationHelper =
          new PortfolioCompositeCreationHelper(portfolioMo, defaultShareMo, true, moSet, moAccess);

      boolean check;
      // The mode is captured before applyChanges because the audit callback switches openingMode
      // to EDITION. The instrument step below therefore stays tied to the mode in which the commit
      // started.
      boolean isInitialOpeningModeCreation = openingMode.isCreation();
      if (isInitialOpeningModeCreation) {
        portfolioCompositeCreationHelper.updateDefaultShare();
      }

      // Only when versioned fields have changed does the user confirm the deltas; their effective
      // date comes from getDateForNewDelta.
      if (!currentGipsHistoricCharacMos.isEmpty()) {
        PortfolioModificationsSummaryPanel modificationsSummaryPanel =
            new PortfolioModificationsSummaryPanel(currentGipsHistoricCharacMos, moSet, moAccess);
        modificationsSummaryPanel.setEffectiveDate(ptfVersionManager.getDateForNewDelta());

        String title = ATRResource.getString("dialog.modification.summary");
        PortfolioSummaryDialog summaryDialog = new PortfolioSummaryDialog(this, title,
                                                                          PortfolioSummaryDialog.DialogType.WITH_SAVE);
        summaryDialog.addContent(modificationsSummaryPanel);

        // A one-element array lets the dismiss listener report back to the enclosing lambda. The
        // flag is read after showSummaryDialog returns.
        final boolean[] continueCommit = {false};
        summaryDialog.addDialogDismissListener(evt -> {
          if (evt.isCancelled()) {
            return;
          }

          // apply writes the deltas. The list is then cleared so the same deltas are not offered
          // again on the next commit.
          modificationsSummaryPanel.apply();
          currentGipsHistoricCharacMos.clear();
          continueCommit[0] = true;
          summaryDialog.setVisible(false);
        });

        summaryDialog.showSummaryDialog(800, 250);

        // Cancel leaves the flag false, so the commit stops and the pending deltas stay in the
        // list.
        if (!continueCommit[0]) {
          return false;
        }
      }

      // check before applying changes
      check = new PortfolioCheckerHelper(portfolioMo, defaultShareMo, statusProvider, moSet, moAccess)
          .check(portfolioId, this);

      if (!check) {
        return false;
      }

      if (openingMode.isCreation()) {
        // Default associations are created only for a new portfolio, and only after the checks
        // pass.
        portfolioCompositeCreationHelper.createDefaultAssociations(portfolioId);
      }

      // allow modification of entity associations
      TechEntityPanelUtils.createEntityGroupAssoc(portfolioId, initialPortfolioTechEntityMo, moSet, moAccess,
                                                  selectionHandler, getEntityTypeId(), openingMode.isCreation());

      // checking lock date
      check = LockingDateChangeSetDetection.workflowImpactAnalysis(moSet, moAccess, this);
      if (check) {
        // Callback passed to applyChanges. When invoked, it switches to edition mode, reloads
        // versions from the database, runs the approval-date update operation and reselects the
        // current version.
        AuditCommentFunctor auditCommentFunctor = () -> {
          openingMode = OpeningMode.EDITION;
          recomputePortfolioVersions();
          moAccess.runOperation(new ApprovalDateUpdaterOperationContext(portfolioId,
                                                                        new MoOperationErrorCallbackDialog(this)));
          selectCurrentPortfolioInPanel();
        };

        // Composites exclude the control-settings line type from the apply, matching isModified.
        if (isGipsComposite()) {
          check = moAccess.applyChanges(moSet, auditCommentFunctor, getGipsCompositeExcludedObjectTypes());
        } else {
          check = moAccess.applyChanges(moSet, auditCommentFunctor);
        }

        // After the first successful apply for a new portfolio, a technical instrument is created
        // for the default share if it has none. Its technical security is then updated and the set
        // is applied a second time with the same callback.
        if (isInitialOpeningModeCreation && check) {
          // Create the attached instrument and reapply changes
          Integer technicalInstrumentId = defaultShareMo.get(PortfolioShareClassType.INSTRUMENT_ID);
          if (technicalInstrumentId == null) {
            defaultShareMo = PortfShareUtils.createTechnicalInstrument(
                defaultShareMo,
                moSet,
                moAccess,
                new PortfShareUtils.EventStrategy(moSet, moAccess, portfolioMainPanel));
          }

          // Updates technical securities
          PortfShareUtils.updateTechnicalSecurity(
              moSet.getMo(defaultShareMo.getKey()),
              moSet,
              moAccess,
              new PortfShareUtils.EventStrategy(moSet, moAccess, portfolioMainPanel));

          if (isGipsComposite()) {
            check = moAccess.applyChanges(moSet, auditCommentFunctor, getGipsCompositeExcludedObjectTypes());
          } else {
            check = moAccess.applyChanges(moSet, auditCommentFunctor);
          }
        }
      }

      return check;
    };
  }

  /**
   * Callback for 'Edit versions' menu.
   *
   * @param field        clicked field
   * @param typogenTypeId Typogen
   */
  private void editFieldVersions(final Field field, final Integer typogenTypeId) {
    // refresh the current/last portfolio MO state
    ManagedObject portfolioMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId));
    // Forces selection of the current portfolio and of its GIPS composite, if there is one, so the
    // versions panel and the status refresh below see the latest state.
    selectionHandler.forceSelect(portfolioMo);
    ManagedObject gipsMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, portfolioId));
    if (gipsMo != null) {
      selectionHandler.forceSelect(gipsMo);
    }

    // Pending edits on the final version must be saved or dropped before history is opened. Yes
    // commits and aborts if the commit fails. No clears the deltas, reloads versions from the
    // database and resets the panel to the current version.
    if (isModified() && ptfVersionManager.isFinalVersion()) {
      int choice = JOptionPane.showConfirmDialog(this,// composant
                                                 ATRResource.getString("answer.message.doYouWantToSaveModif"),// message
                                                 ATRResource.getString("answer.message.title"),// titre
                                                 JOptionPane.YES_NO_OPTION,// affichage des options
                                                 JOptionPane.WARNING_MESSAGE);// type de message
      if (choice == JOptionPane.YES_OPTION) {
        if (!commit()) {
          return;
        }
      } else {
        currentGipsHistoricCharacMos.clear();
        recomputePortfolioVersions();
        selectCurrentPortfolioInPanel();
      }
    }

    // Builds the versions panel for the field, or for the free-typology leaf when typogenTypeId is
    // given, together with the label of its characteristic.
    final PortfolioFieldVersionsPanel versionsPanel = getFieldVersionsPanel(field, typogenTypeId);
    Integer characId = getCharacId(field);
    String characLabel = FreeTypoVersionUtils.getCharacteristicLabel(field, characId, typogenTypeId,
                                                                     descriptionHandler, moSet);

    String title = ATRResource.getMessage("dialog.version.summary", characLabel);
    PortfolioSummaryDialog summaryDialog = new PortfolioSummaryDialog(this, title,
                                                                      PortfolioSummaryDialog.DialogType.WITH_SAVE);
    summaryDialog.addContent(versionsPanel);

    final boolean[] continueCommit = {false};
    // Read-only users can only close the dialog. Cancel removes an empty free-typology object and
    // returns, leaving deltas intact. On save, validation errors keep the dialog open with the
    // flag false. Otherwise the versions are saved, the empty leaf is removed and the dialog
    // closes. Both save outcomes clear the pending deltas.
    summaryDialog.addDialogDismissListener(evt -> {
      if (isRightReadOnly) {
        return;
      }
      if (evt.isCancelled()) {
        // delete empty Free Typo leaf when canceling
        deleteEmptyPortfTypoGenMo(characId, typogenTypeId);
        return;
      }
      if (versionsPanel.showErrors()) {
        // block commit, errors to show
        continueCommit[0] = false;
      } else {
        continueCommit[0] = versionsPanel.saveVersions();
        deleteEmptyPortfTypoGenMo(characId, typogenTypeId);
        summaryDialog.setVisible(false);
      }
      currentGipsHistoricCharacMos.clear();
    });

    summaryDialog.showSummaryDialog(800, 250);

    // The status refresh and the apply happen only when the versions were saved successfully.
    if (continueCommit[0]) {
      // refresh mo status
      ManagedObject gipsCompositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, portfolioId));
      // Status is refreshed for the portfolio, its composite (null for non-composites) and the
      // default share. Any warning or error opens the status table and skips the apply.
      statusProvider.refresh(Arrays.asList(portfolioMo, gipsCompositeMo, defaultShareMo));
      if (statusProvider.hasMessages()) {
        JMoStatusTableDialog.init(moSet, statusProvider.getReportMessages(), moAccess.getDescriptionHandler(), this)
                            .withTitle(ATRResource.getString(statusProvider.hasErrors() ? "error.Portfolio" :
                                                                 "warning.Portfolio"))
                            .get().showDialog();
        return;
      }

      // Unlike the commit callback, this one neither switches mode nor updates approval dates. It
      // only reloads versions and reselects the current one.
      AuditCommentFunctor auditCommentFunctor = () -> {
        recomputePortfolioVersions();
        selectCurrentPortfolioInPanel();
      };

      if (isGipsComposite()) {
        moAccess.applyChanges(moSet, auditCommentFunctor, getGipsCompositeExcludedObjectTypes());
      } else {
        moAccess.applyChanges(moSet, auditCommentFunctor);
      }
    }
  }

  /**
   * Deletes the new portfolio Typogen object of an illimited characteristic when it has no value.
   *
   * @param characId      characId of the edited illimitedCharacteristic
   * @param typogenTypeId typogenTypeId of the edited illimitedCharacteristic
   */
  private void deleteEmptyPortfTypoGenMo(Integer characId, Integer typogenTypeId) {
    // Only illimited characteristics use a per-typology object. It is removed only when it was
    // created in this session (isNew) and still has no value id, so stored objects are left alone.
    if (GipsHistoricalDefinition.isIllimitedCharac(characId)) {
      Key ptfTypogenKey = KeyBuilder.init(PortfolioTypogenType.INSTANCE)
                                    .set(PortfolioTypogenType.PORTF_ID, portfolioId)
                                    .set(PortfolioTypogenType.TYPOGEN_TYPE_ID, typogenTypeId).getKey();
      if (moSet.isNew(ptfTypogenKey)) {
        ManagedObject ptfTypoGenMo = moSet.findMo(ptfTypogenKey);
        if (ptfTypoGenMo.get(PortfolioTypogenType.TYPOGEN_VALUE_ID) == null) {
          moSet.delete(ptfTypogenKey);
        }
      }
    }
  }

  /**
   * Basic initialization.
   *
   * @param moAccess                mo access
   * @param selectionHandler        the selection handler
   * @param openingMode             openingMode to set
   */
  private void init(MoAccess moAccess, MoSelectionHandler selectionHandler, OpeningMode openingMode) {
    this.moAccess = moAccess;
    // Filtering on the portfolio type is enabled before loadData builds the set.
    this.moAccess.useFiltering(PortfolioType.INSTANCE);
    this.selectionHandler = selectionHandler;
    this.openingMode = openingMode;

    descriptionHandler = moAccess.getDescriptionHandler();

    // loadData needs moAccess and portfolioId, and the status handler and the context need the
    // resulting moSet; hence this order.
    loadData();

    initMoStatusHandler();

    // The full context also carries the description handler. The edit constructor replaces it
    // later with its own builder-made context.
    moPanelContext = MoPanelContextBuilder.createFullPanelContext(moAccess, moSet, selectionHandler,
                                                                   descriptionHandler, isRightReadOnly);
  }

  /** Initialize the status handler. */
  private void initMoStatusHandler() {
    // The handler watches the portfolio type, plus the composite type for GIPS composites, plus
    // the extended composite type whenever the extended model defines one. It is created before
    // any check is added.
    List<ObjectType> objectTypes = new ArrayList<>();
    objectTypes.add(PortfolioType.INSTANCE);
    if (isGipsComposite()) {
      objectTypes.add(GipsCompositeType.INSTANCE);
    }
    ObjectType extGipsCompositeType = ExtendedModel.getExtendedType(GipsCompositeType.INSTANCE);
    if (extGipsCompositeType != null) {
      objectTypes.add(extGipsCompositeType);
    }
    statusProvider =
        new MoSetStatusHandler(moSet, objectTypes.toArray(new ObjectType[0]), false, descriptionHandler);
  }

  /** Create the default share of a newly created portfolio. */
  private void createDefaultShare() {
    // create default share
    Integer defaultShareID = moAccess.getNextId(PortfolioShareClassType.INSTANCE, 1);
    // Builds the default share of a standard or linked fund: share class C, type MO_C, undefined
    // currency, flagged as default and GIPS, stamped with the current user and time. Currency,
    // creation date and name are filled from the portfolio when the share tab is first shown in
    // creation mode.
    Key shareKey = KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, defaultShareID);
    moSet.create(shareKey);
    moSet.update(shareKey, PortfolioShareClassType.SHARE_CLASS_ID, TShareClassType.SHARE_CLASS_C);
    moSet.update(shareKey, PortfolioShareClassType.SHARE_TYPE_ID, TSharesTypeType.MO_C.getId());
    moSet.update(shareKey, PortfolioShareClassType.CURRENCY_ID, TCurrencyType.UNDEFINED_CURRENCY);
    moSet.update(shareKey, PortfolioShareClassType.PORTF_ID, portfolioId);
    moSet.update(shareKey, PortfolioShareClassType.IS_DEFAULT, Boolean.TRUE);

    moSet.update(shareKey, PortfolioShareClassType.IS_GIPS, Boolean.TRUE);
    moSet.update(shareKey, PortfolioShareClassType.CREATION_USER_ID, moAccess.getUserId());
    moSet.update(shareKey, PortfolioShareClassType.CREATION_DATE, new Date());
  }

  /**
   * Create the portfolio.
   *
   * @param portfolioType           portfolio type
   * @param juridicalFormTypeId     portfolio juridical type
   * @param shareNavValuationTypeId share nav valuation
   * @param entityGroupId           entity group id
   * @param moAccess mo access
   */
  private void createPortfolio(
       int portfolioType,
       Integer juridicalFormTypeId,
       Integer shareNavValuationTypeId,
       Integer entityGroupId,
       MoAccess moAccess
  ) {
    // Creates the portfolio object with its type, juridical form, NAV valuation and creating user.
    // It then assigns the creating user's tech entity.
    Key ptfKey = KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId);
    moSet.create(ptfKey);
    moSet.update(ptfKey, PortfolioType.CREATION_USER_ID, moAccess.getUserId());
    moSet.update(ptfKey, PortfolioType.PORTFOLIO_TYPE, portfolioType);
    moSet.update(ptfKey, PortfolioType.JURIDICAL_FORM_TYPE_ID, juridicalFormTypeId);
    moSet.update(ptfKey, PortfolioType.SHARE_NAV_VALUATION_TYPE_ID, shareNavValuationTypeId);

    // getMo is used because the current user's object is expected to be in the set.
    ManagedObject userMo = moSet.getMo(KeyBuilder.createSingle(TechUserType.INSTANCE, moAccess.getUserId()));
    Integer userEntityId = userMo.get(TechUserType.TECH_USER_ENTITY_ID);
    moSet.update(ptfKey, PortfolioType.TECH_ENTITY_ID, userEntityId);
    ManagedObject entityMo = moSet.findMo(KeyBuilder.createSingle(TechEntityType.INSTANCE, userEntityId));
    // If the user's entity is missing from the set, neither the user-data link nor the
    // entity-group association is created.
    if (entityMo == null) {
      return;
    }

    Integer securityFlag = entityMo.get(TechEntityType.SECURITY_FLAG);
    // Under portfolio-based authorisation, the creating user gets a TechUserData row keyed by
    // portfolio id, data type 1 and user id.
    if (TechEntityType.PORTFOLIO_BASED_AUTHORISATION.equals(securityFlag)) {  // Portfolio based authorisation
      Key assocKey = KeyBuilder.init(TechUserDataType.INSTANCE)
                               .set(TechUserDataType.DATA_ID, portfolioId)
                               .set(TechUserDataType.DATA_TYPE_ID, 1)
                               .set(TechUserDataType.TECH_USER_ID, userMo.get(TechUserType.ID))
                               .getKey();
      moSet.create(assocKey);
    }

    // The group association uses the entity's security flag and the entity type id from
    // getEntityTypeId.
    TechEntityPanelUtils.createEntityGroupAssoc(entityGroupId, portfolioId, getEntityTypeId(), securityFlag, moSet);
  }

  /**
   * Init the {@link PortfolioVersionManager}.
   */
  private void initialisePtfVersions() {
    ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId));
    // Without a portfolio object the timeline stays uninitialised and none of the versioning
    // listeners below are registered.
    if (portfMo == null) {
      return;
    }

    // The timeline is built from the portfolio and from every historic characteristic and typology
    // object in the set.
    ptfVersionManager.initialise(portfMo, moSet.getAll(GipsHistoricCharacType.INSTANCE), moSet.getAll(PortfolioTypogenType.INSTANCE));

    // register versions in PortfolioMo
    moSet.addUpdateChangeListener(
        PortfolioType.INSTANCE, (ptfMo, versionnableField, value) -> {
          // Runs on every portfolio update, versioned or not, so the note icon follows the note
          // field.
          updateNoteButtonIcon(ptfMo);
          // Non-versioned fields and creation mode record no delta, so a new portfolio has no
          // history until its first commit.
          if (!GipsHistoricalDefinition.isVersioned(versionnableField) || openingMode.isCreation()) {
            return;
          }
          // A one-element holder lets the field callback pass out the value the field had before
          // the edit; only the updated field's old value is kept.
          final Object[] oldValues = {null};
          // retrieving original value, before modification
          ptfMo.safeApplyOnFields((field, newValue, oldValue) -> {
            if (versionnableField.equals(field)) {
              oldValues[0] = oldValue;
            }
          });
          ManagedObjectBuilder gipsHistoricCharacMoBuilder = createGipsHistoricCharacBuilder(versionnableField,
                                                                                             ptfVersionManager.getDateForNewDelta(),
                                                                                             TTypogenTypeType.UNDEFINED
                                                                                                 .getId());
          ManagedObject gipsHistoricCharacMo = gipsHistoricCharacMoBuilder.getMo();
          // If an equal delta is already pending, nothing is added. The recorded value is then the
          // one from before the earliest change that produced that delta.
          if (!currentGipsHistoricCharacMos.contains(gipsHistoricCharacMo)) {
            // copy value before modification into delta
            versionnableField
                .safeVisitField(new DeltaValueUpdaterVisitor(oldValues[0], gipsHistoricCharacMoBuilder));
            currentGipsHistoricCharacMos.add(gipsHistoricCharacMo);
          }
        });
    moSet.addUpdateChangeListener(
        PortfolioTypogenType.INSTANCE, (ptfTypoGenMo, versionnableField, value) -> {
          // Same rule as the portfolio listener, applied to typology objects. The delta carries
          // the object's typology type id instead of the undefined type.
          if (!GipsHistoricalDefinition.isVersioned(versionnableField) || openingMode.isCreation()) {
            return;
          }
          final Object[] oldValues = {null};
          // retrieving original value, before modification
          ptfTypoGenMo.safeApplyOnFields((field, newValue, oldValue) -> {
            if (versionnableField.equals(field)) {
              oldValues[0] = oldValue;
            }
          });
          ManagedObjectBuilder gipsHistoricCharacBuilder = createGipsHistoricCharacBuilder(versionnableField,
                                                                                            ptfVersionManager.getDateForNewDelta(),
                                                                                            ptfTypoGenMo.get(PortfolioTypogenType.TYPOGEN_TYPE_ID));
          ManagedObject gipsCharacMo = gipsHistoricCharacBuilder.getMo();
          if (!currentGipsHistoricCharacMos.contains(gipsCharacMo)) {
            // copy value before modification into delta
            versionnableField.safeVisitField(new DeltaValueUpdaterVisitor(oldValues[0], gipsHistoricCharacBuilder));
            currentGipsHistoricCharacMos.add(gipsCharacMo);
          }
        });

    moSet.addDeletionChangeListener(
        PortfolioTypogenType.INSTANCE, ptfTypoGenMoKey -> {
          // A deleted typology object records a delta on TYPOGEN_VALUE_ID that keeps the deleted
          // value id in INT_VALUE. Unlike the update listeners, no creation-mode or
          // versioned-field test is made here.
          ManagedObjectBuilder gipsHistoricCharacBuilder = createGipsHistoricCharacBuilder(
              PortfolioTypogenType.TYPOGEN_VALUE_ID,
              ptfVersionManager.getDateForNewDelta(),
              ptfTypoGenMoKey.getValue(PortfolioTypogenType.TYPOGEN_TYPE_ID));
          ManagedObject ptfTypogenMoToDelete = moSet.findMo(ptfTypoGenMoKey);
          // keep the deleted value in the delta
          gipsHistoricCharacBuilder.set(GipsHistoricCharacType.INT_VALUE,
                                            ptfTypogenMoToDelete.get(PortfolioTypogenType.TYPOGEN_VALUE_ID));
          ManagedObject gipsCharacMo = gipsHistoricCharacBuilder.getMo();
          if (!currentGipsHistoricCharacMos.contains(gipsCharacMo)) {
            currentGipsHistoricCharacMos.add(gipsCharacMo);
          }
        });
  }

  private ManagedObjectBuilder createGipsHistoricCharacBuilder(Field versionnableField, Date dateForNewDelta,
                                                               Integer typoGenTypeId) {
    // Every delta targets entity type 1 and this portfolio. END_DATE is the new-delta date with
    // its time removed, CHARAC_ID comes from getCharacId, and both creation and modification
    // stamps use the current user and time.
    return ManagedObjectBuilder.init(GipsHistoricCharacType.INSTANCE)
                               .set(GipsHistoricCharacType.ENTITY_TYPE_ID, 1)
                               .set(GipsHistoricCharacType.ENTITY_ID, portfolioId)
                               .set(GipsHistoricCharacType.END_DATE, DateUtils.removeTimeFromDate(dateForNewDelta))
                               .set(GipsHistoricCharacType.CHARAC_ID, getCharacId(versionnableField))
                               .set(GipsHistoricCharacType.TYPOGEN_TYPE_ID, typoGenTypeId)
                               .set(GipsHistoricCharacType.CREATION_DATE, new Date())
                               .set(GipsHistoricCharacType.CREATION_USER_ID, moAccess.getUserId())
                               .set(GipsHistoricCharacType.MODIF_DATE, new Date())
                               .set(GipsHistoricCharacType.MODIF_USER_ID, moAccess.getUserId());
  }

  /**
   * Check if composite is a GIPS portfolio by checking portfolio type.
   *
   * @return true if portfolio type is gipsComposite, else false.
   */
  private boolean isGipsComposite() {
    // Looks the portfolio up on each call, so the answer follows the set's current contents.
    ManagedObject portfolioMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId));
    return TPortfolioTypeType.isGipsComposite(portfolioMo);
  }

  @Override
  protected void createLayout() {
    // Fields become read-only whenever a later version exists. Example: on version 2 of 3,
    // nextVersionExists is true, so edits are blocked until the user moves to the last version.
    ReadOnlyFunctor readOnlyFunctor = ptfVersionManager::nextVersionExists;
    LabelHyperLinkFunctor hyperLinkFunctor = createLabelHyperLinkFunctor();

    // Retrieve portfolio Mo for creation of panels
    ManagedObject portfolioMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId));
    // The portfolio type read from the object decides which optional tabs the characteristics
    // builder offers.
    Integer portfolioTypeId = portfolioMo.get(PortfolioType.PORTFOLIO_TYPE);
    PortfolioCharacPanelBuilder characPanelBuilder = PortfolioCharacPanelBuilder.initialise(isGipsAlone, portfolioTypeId, moPanelContext, readOnlyFunctor, hyperLinkFunctor, this);

    // Global charac tab
    JPanel globalCharacPanel = characPanelBuilder.createGlobalCharacteristicsPanel(portfolioId);
    TabbedPaneBuilder tabBuilder = TabbedPaneBuilder.init();
    String helpKey = null;
    boolean isComposite = isGipsComposite();
    ManagedObject compositeMo =
        moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE,
                                             portfolioMo.get(PortfolioType.ID)));
    boolean isAdministrative = GipsCompositeType.isAdministrative(compositeMo);
    // Composites use different help keys for administrative and standard kinds, and their tabs
    // belong to the composite help module.
    if (isComposite) {
      if (isAdministrative) {
        helpKey = "AdminCompoMainCharac";
      } else {
        helpKey = "StdCompoMainCharac";
      }
      tabBuilder.onModule(HelpModule.COMPOSITE.getModuleName());
    }
    // The global characteristics tab is always first. Its help key stays null for non-composites.
    tabBuilder.addTab(globalCharacPanel, "mainCharac.label", SCROLLABLE, helpKey);

    // Additional charac tab
    if (characPanelBuilder.hasAdditionalPanel()) {
      JPanel additionalCharacPanel = characPanelBuilder.createAdditionalCharacteristicsPanel();
      tabBuilder.addTab(additionalCharacPanel, "additional.charac", SCROLLABLE);
    }

    // Free Typogen tab
    freeCharacPanel = new PortfolioFreeCharacPanel(moSet, selectionHandler, moAccess, isRightReadOnly, readOnlyFunctor,
                                                    hyperLinkFunctor, portfolioTypeId);
    // The free-typology tab is always present. initialiseSelection calls freeCharacPanel, so it
    // must be set before any selection.
    tabBuilder.addTab(freeCharacPanel, "typogen.title", SCROLLABLE);

    // Ptf Extended tab
    createPtfExtendedPanel(tabBuilder, isComposite);

    // The share tab sets shareCharacteristicsPanel and sharesCombo, which the constructors and
    // addCustomChecks read afterwards.
    if (characPanelBuilder.hasDefaultSharePanel()) {
      // Ptf default share tab
      JPanel sharePanel = createDefaultSharePanel();
      tabBuilder.addTab(sharePanel, "Portfolio.refShare", NOT_SCROLLABLE);
    }

    if (characPanelBuilder.hasCompositePanel()) {
      // Ptf composite tab
      CompositeSettingsPanel compositeSettingsPanel =
          new CompositeSettingsPanel(selectionHandler, hyperLinkFunctor, moSet, moAccess, portfolioMo,
                                     isRightReadOnly, readOnlyFunctor);
      tabBuilder.addTab(compositeSettingsPanel, "composite.setting.tab", SCROLLABLE);
    }

    // Reason In Out tab for administrative compo
    boolean hasStrategy = characPanelBuilder.hasStrategyPanel(portfolioId, moSet);
    // The reason in/out tab needs both a strategy panel and an administrative composite.
    if (hasStrategy && isAdministrative) {
      JPanel reasonInOutPanel = characPanelBuilder.createReasonInOutPanel(compositeMo);
      tabBuilder.addTab(reasonInOutPanel, "reasonInOut", SCROLLABLE, "AdminCompoReasons");
    }

    // Description tab for gips compo
    if (isComposite) {
      tabBuilder.addTab(createGipsDescriptionPanel(), "Description", SCROLLABLE);
    }

    // Control settings for gips compo
    if (isComposite && !GipsCompositeType.isAdministrative(compositeMo)) {
      // gipsControlSettingPanel exists only for non-administrative composites, the same case in
      // which getGipsCompositeExcludedObjectTypes reads it.
      gipsControlSettingPanel =
          new GipsControlSettingPanel(selectionHandler, hyperLinkFunctor, moSet, moAccess,
                                      portfolioMo.get(PortfolioType.ID), isRightReadOnly, readOnlyFunctor);
      tabBuilder.addTab(gipsControlSettingPanel, "control.settings", NOT_SCROLLABLE, "StdCompoControlSettings");
    }

    // Options tab
    if (characPanelBuilder.hasOptionPanel()) {
      JPanel optionsPanel = characPanelBuilder.createOptionsCharacteristicsPanel();
      tabBuilder.addTab(optionsPanel, "Portfolio.options", SCROLLABLE);
    }

    // Classification tab
    if (characPanelBuilder.hasClassifOverridePanel()) {
      PortfolioClassifOverridePanel classifOverridePanel
          = new PortfolioClassifOverridePanel(portfolioId, portfolioTypeId, selectionHandler, moSet, moAccess);
      tabBuilder.addTab(classifOverridePanel, "classification.override.title", NOT_SCROLLABLE);
    }

    // The versions synthesis tab is always added last and shares the version manager with this
    // panel.
    GipsHistoricSynthesisPanel timeBoundPanel = new GipsHistoricSynthesisPanel(
        moSet, moAccess, selectionHandler, ptfVersionManager);

    tabBuilder.addTab(timeBoundPanel, "versions.synthesis", NOT_SCROLLABLE);

    // Kept so that getHelpIDProvider can delegate to the tabbed pane's help lookup.
    helpContextIDProvider = tabBuilder.getHelpedTabbedPane().getHelpContextIDProvider();
    tabPanel = tabBuilder.getHelpedTabbedPane().getTabbedPane();

    setLayout(new BorderLayout());
    // The header holds the entity selectors, the id and note button, and the version navigation.
    add(createHeaderPanel(), BorderLayout.NORTH);
    add(tabPanel, BorderLayout.CENTER);

    // Update the default share when its tab is selected in creation mode.
    addShareComboListener(tabBuilder, tabPanel);
  }

  private void createPtfExtendedPanel(TabbedPaneBuilder tabBuilder, boolean isComposite) {
    // The extended tab targets the composite type for composites and the portfolio type otherwise.
    // It is added only when the extended model defines a matching type.
    ObjectType objectType = isComposite ? GipsCompositeType.INSTANCE : PortfolioType.INSTANCE;
    ObjectType extObjectType = ExtendedModel.getExtendedType(objectType);
    if (extObjectType != null) {
      ExtendedModelPanel extendedModelPanel =
          new ExtendedModelPanel(objectType, extObjectType, moAccess, moSet, isRightReadOnly,
              selectionHandler, descriptionHandler);
      tabBuilder.addTab(extendedModelPanel, "extended.data.title", SCROLLABLE);
    }
  }

  /**
   * Add a selection listener to jTabbedPane.
   *
   * @param tabBuilder tabBuilder indicating if share tab exists.
   * @param tabPanel   the JTabbedPane
   */
  private void addShareComboListener(TabbedPaneBuilder tabBuilder, JTabbedPane tabPanel) {
    // When the builder recorded no share tab, no listener is added.
    Integer shareTabId = tabBuilder.getShareTabIndex();
    if (shareTabId == null) {
      return;
    }
    tabPanel.addChangeListener(e -> {
      // Each time the share tab is selected during creation, the default share's currency and
      // creation date are copied from the portfolio's currency and agreement date, overwriting
      // earlier values. The name is set only while it is empty.
      if (shareTabId.equals(tabPanel.getSelectedIndex()) && openingMode.isCreation()) {
        // Fill the default share from the portfolio
        ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        if (portfolioMo == null) {
          return;
        }
        moSet.update(defaultShareMo.getKey(), PortfolioShareClassType.CURRENCY_ID,
                     portfolioMo.get(PortfolioType.CURRENCY_ID));
        moSet.update(defaultShareMo.getKey(), PortfolioShareClassType.PSH_CREATION_DATE,
                     portfolioMo.get(PortfolioType.AGREEMENT_DATE));
        if (StringUtils.isEmptyString(defaultShareMo.get(PortfolioShareClassType.NAME))) {
          moSet.update(defaultShareMo.getKey(), PortfolioShareClassType.NAME,
                       PortfolioCreationUtils.getDefaultShareName(portfolioMo, defaultShareMo, moSet));
        }
      }
    });
  }

  private JPanel createHeaderPanel() {
    GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
    // Entity selectors are built only when visible. Otherwise techEntityCombo, entityGroupLabel
    // and entityGroupComboBox stay null and are passed on as null.
    if (TechEntityPanelUtils.isTechEntityVisible(moSet, moAccess)) {
      JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
      techEntityCombo = (JMoComboBox) editorFactory.getEditor(PortfolioType.TECH_ENTITY_ID, false);
      entityGroupLabel = new JLabel(descriptionHandler.getName(EntityGroupType.INSTANCE));
      entityGroupComboBox = TechEntityPanelUtils.createEntityGroupComboBox(editorFactory, selectionHandler);
      builder.add(TechEntityPanelUtils.createEntityPanel(moPanelContext, techEntityCombo,
                                                         entityGroupLabel, entityGroupComboBox,
                                                         TechEntityPanelUtils.NULL_FUNCTOR));
    }
    builder.add(createDescriptionPanel());
    builder.add(createNavigationPanel());
    return builder.getFilledPanel();
  }

  LabelHyperLinkFunctor createLabelHyperLinkFunctor() {
    // Versioned fields render as links that open the version editor. Links are active only in edit
    // mode on the final version. Fields that already have versions take HISTORY_COLOR, others
    // VERSION_COLOR.
    return new LabelHyperLinkFunctor() {
      @Override
      public boolean requiredHyperLink(Field field) {
        return GipsHistoricalDefinition.isVersioned(field);
      }

      @Override
      public boolean isEnabled() {
        return !openingMode.isCreation() && ptfVersionManager.isFinalVersion();
      }

      @Override
      public Color getForegroundColor(Field field) {
        return ptfVersionManager.hasVersion(field) ? HISTORY_COLOR : VERSION_COLOR;
      }

      @Override
      public String getTooltip(Field field) {
        return ATRResource.getString("portfolio.charac.versioned");
      }

      @Override
      public void processLinkPressed(Field ptfField) {
        // Plain portfolio fields have no typology, so null is passed as the typology type.
        editFieldVersions(ptfField, null);
      }

      @Override
      public void processFreeTypoLinkPressed(Field field, Integer typogenTypeId) {
        editFieldVersions(field, typogenTypeId);
      }
    };
  }

  /**
   * Creates the navigation panel.
   *
   * @return the navigation panel
   */
  private JPanel createNavigationPanel() {
    // create navigation buttons
    JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, NOT_READ_ONLY);
    // The buttons come from a factory built with NOT_READ_ONLY, so navigation is not tied to the
    // user's edit rights.
    firstVersionButton = editorFactory.getJButton(JButtonBuilder.init()
        .withAbstractAction(new GoToFirstVersionAction())
        .withName("firstVersionButton"));
    previousVersionButton = editorFactory.getJButton(JButtonBuilder.init()
        .withAbstractAction(new GoToPreviousVersionAction())
        .withName("previousVersionButton"));
    nextVersionButton = editorFactory.getJButton(JButtonBuilder.init()
        .withAbstractAction(new GoToNextVersionAction())
        .withName("nextVersionButton"));
    lastVersionButton = editorFactory.getJButton(JButtonBuilder.init()
        .withAbstractAction(new GoToLastVersionAction())
        .withName("lastVersionButton"));

    navigationPanel = GUIGridPanelBuilder.init()
                                         .add(firstVersionButton)
                                         .add(previousVersionButton)
                                         .add(nextVersionButton)
                                         .add(lastVersionButton)
                                         .insertBlank()
                                         .getFilledPanel();
    navigationPanel.setName("navigationPanel");
    // Sets the initial enabled state and title. The panel is hidden when there is neither a
    // previous nor a next version.
    updateNavigationButtonsState();

    return navigationPanel;
  }

  /**
   * Updates buttons enable state (is there a previous version? is there a next version?)
   */
  private void updateNavigationButtonsState() {
    boolean hasPreviousVersion = ptfVersionManager.previousVersionExists();
    boolean hasNextVersion = ptfVersionManager.nextVersionExists();

    // Example: with a single version both flags are false and the whole panel hides. On the first
    // of three versions only next and last are enabled.
    navigationPanel.setVisible(hasNextVersion || hasPreviousVersion);
    firstVersionButton.setEnabled(hasPreviousVersion);
    previousVersionButton.setEnabled(hasPreviousVersion);
    nextVersionButton.setEnabled(hasNextVersion);
    lastVersionButton.setEnabled(hasNextVersion);

    // The border is rebuilt on every call so its title tracks the dates of the version currently
    // shown.
    navigationPanel.setBorder(BorderFactory.createTitledBorder(createNavigationpanelTitle()));
  }

  /**
   * Creates the title of the navigation panel.
   *
   * @return the message
   */
  private String createNavigationpanelTitle() {
    final DateStringifier dateStringifier = new DateStringifier();
    dateStringifier.localise(moSet.getCurrentLocale());
    Date beginDate = ptfVersionManager.getBeginDate();
    Date endDate = ptfVersionManager.getEndDate();

    // Open bounds display as "...". With no end date the "from" message is used, with no begin
    // date the "to" message, otherwise "from-to". Example: begin set and end null gives the "from"
    // form with the begin date only.
    String from = beginDate == null ? "..." : dateStringifier.toString(beginDate);
    String to = endDate == null ? "..." : dateStringifier.toString(endDate);

    if (endDate == null) {
      return ATRResource.getMessage("PtfPanel.versions.from", from);
    } else if (beginDate == null) {
      return ATRResource.getMessage("PtfPanel.versions.to", to);
    }
    return ATRResource.getMessage("PtfPanel.versions.from.to", from, to);
  }

  /**
   * Create the default share panel.
   *
   * @return returns the share panel
   */
  private JPanel createDefaultSharePanel() {
    // The share panel is read-only when either the portfolio flag or the share unit right is
    // read-only.
    boolean isPanelReadOnly = isRightReadOnly || moAccess.isRightReadOnly(TechUnitRightType.PORTFOLIO_SHARE);
    shareCharacteristicsPanel =
        new PortfolioShareCharacteristicsPanel(moSet, moSetForKIIDProxy, selectionHandler,
                                               descriptionHandler, SCROLLABLE, moAccess, isPanelReadOnly,
                                               SHOW_ONLY_DEFAULT_SHARE, portfolioId);

    // Default share combo box
    AbstractMoComboModel comboModel =
        new DefaultShareComboModel(moSet, descriptionHandler, selectionHandler, openingMode);

    // The combo's read-only state comes from both unit rights queried on moAccess, independent of
    // the isRightReadOnly flag.
    boolean isPtfRightReadOnly = moAccess.isRightReadOnly(TechUnitRightType.PORTFOLIO_DATA);
    boolean isShareRightReadOnly = moAccess.isRightReadOnly(TechUnitRightType.PORTFOLIO_SHARE);

    JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler,
                                                           isPtfRightReadOnly || isShareRightReadOnly);
    // The combo is bound to IS_DEFAULT. Picking an entry goes through
    // DefaultShareComboModel.selectionChange.
    sharesCombo = editorFactory.getJMoComboBox(PortfolioShareClassType.IS_DEFAULT, comboModel, moSet,
                                               selectionHandler);
    JPanel shareDefaultPanel = GUIGridPanelBuilder.init()
                                                  .add(ATRResource.getString("Portfolio.refShare"), sharesCombo)
                                                  .getFilledPanel();
    shareDefaultPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Portfolio.refShare")));
    // Preferred, minimum and maximum sizes are all fixed at 400 by 20.
    Dimension dimension = new Dimension(400, 20);
    sharesCombo.setPreferredSize(dimension);
    sharesCombo.setMaximumSize(dimension);
    sharesCombo.setMinimumSize(dimension);

    JPanel defaultSharePanel = new JPanel(new GridBagLayout());
    defaultSharePanel
        .add(shareDefaultPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                       GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    defaultSharePanel
        .add(shareCharacteristicsPanel.getDescriptionPanel(), new GridBagConstraints(1, 0, 1, 1, 1, 0,
                                                                                     GridBagConstraints.NORTHWEST,
                                                                                     GridBagConstraints.HORIZONTAL,
                                                                                     new Insets(5, 5, 5, 5), 0, 0));
    // In creation mode the chooser and its frame are hidden; the share panel below still shows the
    // default share.
    shareDefaultPanel.setVisible(!openingMode.isCreation());
    sharesCombo.setVisible(!openingMode.isCreation());
    // The share panel spans both columns and takes the remaining space on both axes.
    defaultSharePanel
        .add(shareCharacteristicsPanel, new GridBagConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.NORTHWEST,
                                                               GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    return defaultSharePanel;
  }

  /**
   * Creates the description panel.
   *
   * @return the description panel
   */
  private JPanel createDescriptionPanel() {
    JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, NOT_READ_ONLY);

    // The balloon tip rebuilds its content through createPortfolioInformationsPanel whenever that
    // content is requested.
    JMoLabel portfIdLabel = editorFactory.getJMoLabelWithBalloonTip(PortfolioType.ID,
                                                                    new BalloonContentComponentProviderDefault() {
                                                                      @Override
                                                                      public JComponent getContentComponent() {
                                                                        return createPortfolioInformationsPanel();
                                                                      }
                                                                    });

    JPanel descriptionPanel = GUIGridPanelBuilder.init()
                                                 .add(ATRResource.getString("Id"), portfIdLabel)
                                                 .add(createOpenNoteButton())
                                                 .insertBlank()
                                                 .getFilledPanel();

    descriptionPanel.setBorder(new TitledBorder("Description"));

    return descriptionPanel;
  }

  /**
   * Create and return the button to open and display the note dialog.
   *
   * @return returns the open note dialog button to display the Dialog
   */
  private JButton createOpenNoteButton() {
    openNoteButton = new JButton(IconsResource.getImageIcon("note"));
    openNoteButton.setName("noteButton");
    openNoteButton.setToolTipText(ATRResource.getString("edit.note"));
    // The dialog is created together with the button and released by dispose.
    noteDialog = new NoteDialog(PortfolioType.NOTE, this, moSet, selectionHandler, descriptionHandler,
                                isRightReadOnly);
    openNoteButton.addActionListener(e -> {
      // The dialog opens at the button's screen position.
      Point locationOnScreen = openNoteButton.getLocationOnScreen();

      noteDialog.setLocation(locationOnScreen);
      noteDialog.setVisible(true);
    });

    return openNoteButton;
  }

  private void updateNoteButtonIcon(ManagedObject portfMo) {
    // An empty note shows the pin icon, and a non-empty one the note icon. The portfolio update
    // listener and initialiseSelection both call this.
    if (StringUtils.isEmptyString(portfMo.get(PortfolioType.NOTE))) {
      openNoteButton.setIcon(IconsResource.getImageIcon("pin"));
    } else {
      openNoteButton.setIcon(IconsResource.getImageIcon("note"));
    }
  }

  @Override
  protected void loadData() {
    // Both sets are built for portfolioId, so it must be set before this runs.
    moSet = PortfolioPanelMoSetFactory.initWith(moAccess, portfolioId).buildMoSet();
    moSetForKIIDProxy = SharePanelMoSetFactory.initWith(moAccess, portfolioId).buildMoSetForKIIDProxy();
  }

  private void recomputePortfolioVersions() {
    // The portfolio and its typology rows are re-read from the database, so unsaved edits to them
    // are not part of the rebuilt timeline. Historic characteristics come from the working set.
    List<ManagedObject> ptfMos = moAccess
        .startQuery(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, portfolioId))
        .selectAll()
        .execute();

    // A portfolio that is not yet stored leaves the timeline as it is.
    if (ptfMos.isEmpty()) {
      return;
    }

    List<ManagedObject> typogenMos = moAccess.startQuery(PortfolioTypogenType.INSTANCE,
                                                         Constraints.equal(PortfolioTypogenType.PORTF_ID, portfolioId))
        .selectAll().execute();
    List<ManagedObject> gipsCharacMos = moSet.getAll(GipsHistoricCharacType.INSTANCE);

    ManagedObject ptfMo = ptfMos.get(0);
    ptfVersionManager.recomputeVersions(ptfMo, gipsCharacMos, typogenMos);
  }

  /**
   * Select the portfolio and its GIPS composite in the selection handler.
   *
   * @param portfolioId   the portfolio id
   */
  private void initialiseSelection(Integer portfolioId) {
    // A null id selects nothing and leaves the header and note icon unchanged.
    if (portfolioId == null) {
      return;
    }
    ManagedObject portfMo = moSet.getMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId));
    selectionHandler.select(portfMo);

    ManagedObject gipsCompoMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, portfolioId));
    if (gipsCompoMo != null) {
      // The composite is selected only when the portfolio has one, so composite-bound editors show
      // it.
      selectionHandler.select(gipsCompoMo);
    }

    // Locks or unlocks the entity selectors for this portfolio. Any of them may be null when the
    // header omitted them.
    TechEntityPanelUtils.disableEntityComboBox(portfMo, techEntityCombo, entityGroupLabel, entityGroupComboBox,
                                               moSet, moAccess, PortfolioType.TECH_ENTITY_ID);

    freeCharacPanel.initialiseSelection(portfolioId);

    updateNoteButtonIcon(portfMo);
  }

  /** Initialize the checks. */
  private void addCustomChecks() {
    // Non-composite portfolios get code, share, currency, activity, creation-date and data-source
    // checks. Composites get control-account-size and start/end date checks instead.
    if (!isGipsComposite()) {
      statusProvider.addCheck(new PortfolioUniqueCodeCheck(moAccess));
      statusProvider.addCheck(new PortfolioDefaultShareCheck(PortfolioType.INSTANCE));
      statusProvider.addCheck(new PortfolioGipsShareUnicityCheck(PortfolioType.INSTANCE));
      statusProvider.addCheck(new PortfolioCompositeShareCurrencyCheck(
                                  PortfolioType.INSTANCE, PortfolioShareClassType.IS_GIPS,
                                  "msg.portfolio.wrongGipsShareCurrency"));
      statusProvider.addCheck(new PortfolioActiveSharesCheck(PortfolioType.INSTANCE));
      statusProvider.addCheck(new OtherPortfolioShareUniqueCodeCheck(PortfolioShareClassType.INSTANCE, moAccess));
      statusProvider.addCheck(new PShareUnicityCheck(PortfolioShareClassType.INSTANCE));
      statusProvider.addCheck(new ShareCreationDateBeforePortfolioCreationDateCheck());
      statusProvider.addCheck(new PortfolioDataSourcesCheck(PortfolioType.INSTANCE));
    } else {
      statusProvider.addCheck(new ControlAccountSizeCheck());
      statusProvider.addCheck(new LOMCompositeEndDateCheck());
      statusProvider.addCheck(new LOMCompositeStartDateCheck());
    }

    // Vintage year, attribute and B-to-A threshold checks apply to every portfolio type.
    statusProvider.addCheck(new VintageYearCheck());
    // Holding-source and backfill checks are added only when the share tab exists.
    if (shareCharacteristicsPanel != null) {
      shareCharacteristicsPanel.addSourceHoldingChecks(statusProvider);
      shareCharacteristicsPanel.addBackfillSettingChecks(statusProvider);
    }

    statusProvider.addCheck(new PortfolioAttributesCheck());

    statusProvider.addCheck(
        new BToAThresholdMoCheck(PortfolioType.INSTANCE, PortfolioType.B_TO_A_THRESHOLD));

    // Runs the checks once so the status reflects the loaded state before any edit.
    statusProvider.safeRefresh();
  }

  /** Initialize the listeners. */
  private void initialiseListeners() {
    // keep global and gips fees settings consistent
    moSet.addUpdateChangeListener(PortfolioType.INSTANCE, (mo, field, value) -> {
      // Keeps the GIPS fee settings aligned with the global ones. Nothing happens while the
      // portfolio's GIPS override flag is null.
      if (mo == null || mo.get(PortfolioType.GIPS_OVERRIDE_FEES_SETTINGS) == null) {
        return;
      }
      // Setting GIPS fee management to 0 forces the GIPS fee method to 1.
      if (field.equals(PortfolioType.GIPS_FEES_MANAGEMENT) && value != null && value.equals(0)) {
        moSet.update(mo.getKey(), PortfolioType.GIPS_FEES_METHOD, 1);
      } else if (field.equals(PortfolioType.GLOBAL_FEES_MANAGEMENT)) {
        // gips fees management follows global fees management unless gips fees are overridden
        if (value != null && value.equals(0)) {
          // Example: with override false, setting global management to 0 sets the global method to
          // 1 and then copies 0 into GIPS management.
          moSet.update(mo.getKey(), PortfolioType.GLOBAL_FEES_METHOD, 1);
        }
        if (!Boolean.TRUE.equals(mo.get(PortfolioType.GIPS_OVERRIDE_FEES_SETTINGS))) {
          moSet.update(mo.getKey(), PortfolioType.GIPS_FEES_MANAGEMENT, (Integer) value);
        }
      } else if (field.equals(PortfolioType.GLOBAL_FEES_METHOD) &&
          !Boolean.TRUE.equals(mo.get(PortfolioType.GIPS_OVERRIDE_FEES_SETTINGS))) {
        // The global fee method is mirrored into the GIPS method unless the override flag is TRUE.
        moSet.update(mo.getKey(), PortfolioType.GIPS_FEES_METHOD, (Integer) value);
      } else if (field.equals(PortfolioType.GIPS_OVERRIDE_FEES_SETTINGS) && Boolean.FALSE.equals(value)) {
        // Turning the override off copies both global values into the GIPS fields at once.
        moSet.update(mo.getKey(), PortfolioType.GIPS_FEES_MANAGEMENT,
                     mo.get(PortfolioType.GLOBAL_FEES_MANAGEMENT));
        moSet.update(mo.getKey(), PortfolioType.GIPS_FEES_METHOD,
                     mo.get(PortfolioType.GLOBAL_FEES_METHOD));
      } else if (field.equals(PortfolioType.RETURNS_TYPE) && value != null &&
          (value.equals(1) || value.equals(2))) {
        // A returns type of 1 or 2 turns the override on and sets GIPS fee management to 1.
        moSet.update(mo.getKey(), PortfolioType.GIPS_OVERRIDE_FEES_SETTINGS, true);
        moSet.update(mo.getKey(), PortfolioType.GIPS_FEES_MANAGEMENT, 1);
      }
    });
  }

  /**
   * Get the {@link PortfolioFieldVersionsPanel} containing all versions for this field.
   *
   * @param field     clicked field
   * @param typogenTypeId Typogen
   * @return a {@link PortfolioFieldVersionsPanel}
   */
  private PortfolioFieldVersionsPanel getFieldVersionsPanel(Field field, Integer typogenTypeId) {
    // Versions are always edited against the latest portfolio object, not the one currently
    // displayed.
    ManagedObject ptfMo = ptfVersionManager.getLatestPtfMo();
    Integer portfId = ptfMo.get(PortfolioType.ID);
    PortfolioVersionnableInfo versionnableInfo;
    // Illimited fields are edited on a per-typology object, created empty when missing.
    // deleteEmptyPortfTypoGenMo removes it again if it stays without a value.
    if (GipsHistoricalDefinition.isIllimitedField(field)) {
      Key ptfTypoGenTypeKey = KeyBuilder.init(PortfolioTypogenType.INSTANCE)
                                        .set(PortfolioTypogenType.PORTF_ID, portfId)
                                        .set(PortfolioTypogenType.TYPOGEN_TYPE_ID, typogenTypeId).getKey();
      ManagedObject ptfTypogenMo = moSet.findMo(ptfTypoGenTypeKey);
      if (ptfTypogenMo == null) {
        ptfTypogenMo = moSet.create(ptfTypoGenTypeKey);
      }

      versionnableInfo = new PortfolioVersionnableInfo(portfId, typogenTypeId, field, ptfTypogenMo);
    } else {
      versionnableInfo = new PortfolioVersionnableInfo(portfId, typogenTypeId, field, ptfMo);
    }
    return new PortfolioFieldVersionsPanel(versionnableInfo, moSet, descriptionHandler, isRightReadOnly);
  }

  /**
   * Return id of GipsHistoricCharacType matching the field.
   *
   * @param field the field value
   * @return the gips historic charac id
   */
  private Integer getCharacId(Field field) {
    // Assumes a historic characteristic definition exists for every field passed in.
    return GipsHistoricalDefinition.findHistoricalCharacMo(field).get(TGipsHistoricCharacTypeType.ID);
  }

  /**
   * Set selection in panel on current ptf mo.
   */
  private void selectCurrentPortfolioInPanel() {
    // Switches the set to the manager's current version. All portfolio objects with other ids are
    // kept, the current one is replaced by the manager's copy, and typology objects are replaced
    // by that version's objects. Selection, navigation state and painting follow.
    selectionHandler.clearSelection(PortfolioType.INSTANCE);

    ManagedObject currentPtf = ptfVersionManager.getCurrentPtf();
    Integer ptfId = currentPtf.get(PortfolioType.ID);
    List<ManagedObject> allPtfMos =
        moSet.getAll(PortfolioType.INSTANCE, new NotFilter(new MoFieldFilter(PortfolioType.ID, ptfId)));
    allPtfMos.add(currentPtf);
    moSet.reset(new ObjectType[]{PortfolioType.INSTANCE}, allPtfMos);
    moSet.reset(new ObjectType[]{PortfolioTypogenType.INSTANCE}, ptfVersionManager.getCurrentPtfTypoGenMos());

    initialiseSelection(ptfId);
    updateNavigationButtonsState();

    repaint();
  }

  /**
   * Shows the gips strategy tab for administrative portfolios.
   *
   * @param focusOnStrategy to give focus to the strategy tab
   */
  public void selectGipsStrategyTab(boolean focusOnStrategy) {
    if (!focusOnStrategy) {
      return;
    }
    // The tab is found by its localised title. Nothing happens when indexOfTab returns -1.
    int tabIndex = tabPanel.indexOfTab(ATRResource.getString("strategy"));
    if (tabIndex != -1) {
      tabPanel.setSelectedIndex(tabIndex);
    }
  }

  /**
   * Default share combo box model.
   */
  private class DefaultShareComboModel extends AbstractMoComboModel {

    private final MoSelectionHandler selectionHandler;
    private final OpeningMode openingMode;
    private final Integer ptfId = null;

    private DefaultShareComboModel(MoSet moSet, MoDescriptionHandler descriptionHandler,
                                   MoSelectionHandler selectionHandler, OpeningMode openingMode) {
      // The source type is the portfolio, while the items are shares shown with the share type's
      // stringifier, tooltip and ordering.
      super(PortfolioType.INSTANCE, moSet,
            descriptionHandler.getStringifier(PortfolioShareClassType.INSTANCE),
            descriptionHandler.getTooltipStringifier(PortfolioShareClassType.INSTANCE),
            selectionHandler, descriptionHandler.getComparableProvider(PortfolioShareClassType.INSTANCE),
            descriptionHandler);
      this.selectionHandler = selectionHandler;
      this.openingMode = openingMode;
    }

    @Override
    protected void updateDisplayedValue() {
      // With no portfolio selected the model empties itself. Otherwise it reloads the shares when
      // ptfId differs from the portfolio id, refreshes the combo, then selects the first share
      // flagged IS_DEFAULT, or nothing.
      ManagedObject ptf = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
      if (ptf == null) {
        clearModelContent();
        setSelectedItem(null);
        return;
      }

      // ptfId is final and null, so the reload takes place whenever the selected portfolio's id is
      // not null.
      if (!Utils.equals(ptfId, ptf.get(PortfolioType.ID))) {
        clearModelContent();
        selectedMo = null;
        addMosToModel(reloadMos());
      }

      JMoComboUtils.refreshAndResizeCombo(PortfolioShareClassType.INSTANCE, sharesCombo, selectionHandler);

      for (int i = 0, size = getSize(); i < size; i++) {
        ManagedObject mo = (ManagedObject) getElementAt(i);
        if (Boolean.TRUE.equals(mo.get(PortfolioShareClassType.IS_DEFAULT))) {
          setSelectedItem(mo);
          return;
        }
      }

      setSelectedItem(null);
    }

    @Override
    protected List<ManagedObject> reloadMos() {
      // Keeps the shares whose PORTF_ID equals the source portfolio's ID. With no source portfolio
      // the list is empty.
      return moSet.getAll(PortfolioShareClassType.INSTANCE,
                          mo -> (sourceMo != null) && Utils.equals(sourceMo.get(PortfolioType.ID),
                                                                   mo.get(PortfolioShareClassType.PORTF_ID)));
    }

    @Override
    protected void selectionChange() {
      // Outside creation mode, picking a share that differs from the one the share panel reports
      // as default selects it and makes it the default. Both ids null compare as equal and cause
      // no change.
      if (sourceMo == null) {
        return;
      }

      // outside creation mode, ensure the default share is updated if it's changed in combo
      if (!openingMode.isCreation() && selectedMo != null) {
        // We change the default share
        Integer selectedShareId = selectedMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
        Integer defaultShareId = null;
        ManagedObject defaultShare = shareCharacteristicsPanel.getAndSelectDefaultShare();
        if (defaultShare != null) {
          defaultShareId = defaultShare.get(PortfolioShareClassType.PORTF_SHARE_ID);
        }
        if (Utils.compare(selectedShareId, defaultShareId) != 0) {
          selectionHandler.select(selectedMo);
          updateShares(selectedMo);
        }
      }
    }

    /**
     * Clears IS_DEFAULT on every share in the set that is flagged as default, then sets it on the
     * chosen share. Both updates use keys built from PORTF_SHARE_ID.
     */
    private void updateShares(ManagedObject selectedShare) {
      // update share reference. All shares must not be default
      List<ManagedObject> defaultShares =
          moSet.getAll(PortfolioShareClassType.INSTANCE,
                       mo -> mo.get(PortfolioShareClassType.IS_DEFAULT));
      for (ManagedObject shareMo : defaultShares) {
        Key shareKey = KeyBuilder.init(PortfolioShareClassType.INSTANCE)
                                 .set(PortfolioShareClassType.PORTF_SHARE_ID,
                                      shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID))
                                 .getKey();

        moSet.update(shareKey, PortfolioShareClassType.IS_DEFAULT, Boolean.FALSE);
      }
      Key shareKey = KeyBuilder.init(PortfolioShareClassType.INSTANCE)
                               .set(PortfolioShareClassType.PORTF_SHARE_ID,
                                    selectedShare.get(PortfolioShareClassType.PORTF_SHARE_ID))
                               .getKey();
      moSet.update(shareKey, PortfolioShareClassType.IS_DEFAULT, Boolean.TRUE);
      // The combo is refreshed so the new default shows at once.
      JMoComboUtils.refreshAndResizeCombo(PortfolioShareClassType.INSTANCE, sharesCombo, selectionHandler);
    }

  }

  /**
   * An action used to change current portfolio version.
   * Prompts the user to save pending changes before changing version.
   */
  private abstract class NavigationAction extends CustomAbstractAction {

    /**
     * Changes the current version.
     */
    protected abstract void changeVersion();

    @Override
    public void actionPerformed() {
      // Same save-or-discard prompt as editFieldVersions. No clears the deltas and reloads the
      // timeline from the database, and a failed commit cancels the move.
      if (PortfolioMainPanel.this.isModified() && ptfVersionManager.isFinalVersion()) {
        int choice = JOptionPane.showConfirmDialog(PortfolioMainPanel.this,
                                                   ATRResource.getString("answer.message.doYouWantToSaveModif"),
                                                   ATRResource.getString("answer.message.title"),
                                                   JOptionPane.YES_NO_OPTION,
                                                   JOptionPane.WARNING_MESSAGE);
        if (choice == JOptionPane.YES_OPTION) {
          if (!PortfolioMainPanel.this.commit()) {
            return;
          }
        } else {
          // Recompute current ptf versions after discarding changes
          currentGipsHistoricCharacMos.clear();
          recomputePortfolioVersions();
        }
      }

      // The version is changed only after saving or discarding, and selectCurrentPortfolioInPanel
      // then swaps that version into the set and updates the buttons.
      changeVersion();
      selectCurrentPortfolioInPanel();
    }

  }

  private class GoToFirstVersionAction extends NavigationAction {

    private final ImageIcon icon = IconsResource.getImageIcon("rewind.icon");

    private GoToFirstVersionAction() {
      putValue(Action.SMALL_ICON, icon);
      putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("action.goToFisrtVersion"));
    }

    @Override
    protected void changeVersion() {
      // Moves to the earliest version; the button refresh then disables first and previous.
      ptfVersionManager.goToFirstVersion();
    }

  }

  private class GoToPreviousVersionAction extends NavigationAction {

    private final ImageIcon icon = IconsResource.getImageIcon("step.back.icon");

    private GoToPreviousVersionAction() {
      putValue(Action.SMALL_ICON, icon);
      putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("action.goToPreviousVersion"));
    }

    @Override
    protected void changeVersion() {
      // Moves one version back.
      ptfVersionManager.goToPreviousVersion();
    }

  }

  private class GoToNextVersionAction extends NavigationAction {

    private final ImageIcon icon = IconsResource.getImageIcon("step.forward.icon");

    private GoToNextVersionAction() {
      putValue(Action.SMALL_ICON, icon);
      putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("action.goToNextVersion"));
    }

    @Override
    protected void changeVersion() {
      // Moves one version forward. Fields stay read-only until no later version exists.
      ptfVersionManager.goToNextVersion();
    }

  }

  private class GoToLastVersionAction extends NavigationAction {

    private final ImageIcon icon = IconsResource.getImageIcon("fast.forward.icon");

    private GoToLastVersionAction() {
      putValue(Action.SMALL_ICON, icon);
      putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("action.goToLastVersion"));
    }

    @Override
    protected void changeVersion() {
      // Moves to the final version, where fields become editable and version links are enabled
      // again.
      ptfVersionManager.goToLastVersion();
    }

  }

  /**
   * Creates the portfolio informations panel.
   *
   * @return the newly created portfolio informations panel
   */
  private JPanel createPortfolioInformationsPanel() {
    // Creates an MoSelectionHandler and fills it with portfolioMO.
    MoSelectionHandler moSelectionHandler = new MoSelectionHandler();
    // Uses its own selection handler, selected once below, so the labels show the portfolio
    // selected when the tip is built.
    JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, moSelectionHandler, descriptionHandler, false);
    JPanel descriptionPanel =
        GUIGridPanelBuilder.init()
                           .add(ATRResource.getString("portfolio.Id"),
                                creatWhiteJMoLabel(editorFactory, PortfolioType.ID))
                           .newRow().add(new JLabel(ATRResource.getString("createdBy")))
                           .add(creatWhiteJMoLabel(editorFactory, PortfolioType.CREATION_USER_ID))
                           .add(new JLabel(ATRResource.getString("at")), new Insets(0, 5, 0, 2))
                           .add(creatWhiteJMoLabel(editorFactory, PortfolioType.CREATION_DATE))
                           .newRow().add(new JLabel(ATRResource.getString("modifiedBy")))
                           .add(creatWhiteJMoLabel(editorFactory, PortfolioType.MODIF_USER_ID))
                           .add(new JLabel(ATRResource.getString("at")), new Insets(0, 5, 0, 2))
                           .add(creatWhiteJMoLabel(editorFactory, PortfolioType.MODIF_DATE))
                           .getFilledPanel();

    descriptionPanel.setBorder(new TitledBorder(ATRResource.getString("Description")));
    // The portfolio is selected after the labels are built, from the main handler's last
    // portfolio.
    moSelectionHandler.select(selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE));
    // Not opaque, so the balloon's own background shows around the labels.
    descriptionPanel.setOpaque(false);

    return descriptionPanel;
  }

  /**
   * Creates the description panel for GIPS Composites.
   *
   * @return the newly created description panel
   */
  private JPanel createGipsDescriptionPanel() {
    // Description editor for the composite type with entity type 60. Its preferred and minimum
    // sizes are both fixed at 200 by 230.
    EntityDescriptionLgPanel entityDescriptionLgPanel =
        new EntityDescriptionLgPanel(60, GipsCompositeType.INSTANCE,
                                     moSet, moAccess,
                                     selectionHandler, isRightReadOnly);
    entityDescriptionLgPanel.setPreferredSize(new Dimension(200, 230));
    entityDescriptionLgPanel.setMinimumSize(new Dimension(200, 230));
    return entityDescriptionLgPanel;
  }

  /**
   * Creates a JMoLabel with grey background.
   *
   * @param field       searched field
   * @param editorFactory the editor factory
   * @return the newly created JMoLabel
   */
  private JMoLabel creatWhiteJMoLabel(JMoEditorFactory editorFactory, Field field) {
    JMoLabel label = editorFactory.getJMoLabel(field);
    // Sets a light grey background (RGB 220, 220, 220) on the label.
    label.setBackground(new Color(220, 220, 220));
    return label;
  }

  private int getEntityTypeId() {
    // Returns 60 for composites and 1 otherwise. The value is passed to the entity-group
    // association helpers at creation and commit.
    return isGipsComposite() ? 60 : 1;
  }

  /**
   * Gets the help id provider.
   *
   * @param portfolioTypeId the portfolio type id
   * @return the help id provider
   */
  public HelpContextIDProvider getHelpIDProvider(final Integer portfolioTypeId) {
    // For composites, help delegates to the tab pane's provider but always asks with the composite
    // dashboard code, ignoring the screen code passed in.
    if (portfolioTypeId == TPortfolioTypeType.GIPS_COMPOSITE) {
      return new HelpContextIDProvider() {
        @Override
        public String getCurrentHelpID(String currentScreenCode) {
          return helpContextIDProvider.getCurrentHelpID(ScreenCodesType.COMPOSITE_DASHBOARD.getCode());
        }

        @Override
        public String getModule() {
          return helpContextIDProvider.getModule();
        }
      };
    }

    return new HelpContextIDProvider() {
      @Override
      public String getCurrentHelpID(String currentScreenCode) {
        // For other types the help id is the portfolio-management code plus a suffix: backfill
        // when the backfill sub-tab is shown, otherwise one chosen by type id. Example: type 3
        // gives the code with "_linkedFund", type 2 returns an empty id, and unknown types get the
        // bare code.
        String currentHelpID = ScreenCodesType.PORTFOLIO_MANAGEMENT.getCode();

        String option = "";
        if (isBackFillSubTabSelected()) {
          option = "_backfill";
        } else {
          // portfolioTypeId
          switch (portfolioTypeId.intValue()) {
            case 0:
              option = "_stdFund";
              break;

            case 1:
              option = "_aggFund";
              break;

            case 2:
              return "";

            case 3:
              option = "_linkedFund";
              break;

            default:
              break;
          }
        }

        currentHelpID = currentHelpID + option;

        return currentHelpID;
      }

      @Override
      public String getModule() {
        // Non-composite help always belongs to the pre-calc module.
        return HelpModule.PRE_CALC.getModuleName();
      }
    };
  }

  /**
   * Checks if the backfill sub tab is selected.
   *
   * @return true if the backfill sub tab is selected, false otherwise
   */
  private boolean isBackFillSubTabSelected() {
    final int defaultShareTabId = tabPanel.indexOfTab(ATRResource.getString("Portfolio.refShare"));
    // The tab-index test short-circuits first, so the share panel is consulted only when the share
    // tab exists and is the selected one.
    return defaultShareTabId != -1 &&
        tabPanel.getSelectedIndex() == defaultShareTabId &&
        shareCharacteristicsPanel.isBackfillTabSelected();
  }

}
