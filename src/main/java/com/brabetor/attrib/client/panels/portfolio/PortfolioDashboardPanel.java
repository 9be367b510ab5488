/*
 * Shows the user's portfolios in a filtered table and offers buttons that open related frames for
 * the selected portfolio. The constructor loads portfolios and lookup objects into one MoSet, and
 * the table, editor factory and buttons all read from that same set. Deactivating or reactivating
 * a portfolio only edits the set: it flips the portfolio's IS_ALIVE flag, records the target
 * status of its shares in sharesState, and can queue workflow links for deletion. commit() then
 * loads the recorded shares into the set, applies their status and saves everything in one
 * applyChanges call. loadData must run before createLayout, because the editor factory, the table
 * and the button enabling rules all use moSet.
 */
package com.brabetor.attrib.client.panels.portfolio;

import com.brabetor.attrib.client.panels.portfolio.actions.PortfolioCompositionsAction;
import com.brabetor.attrib.client.panels.portfolio.audit.PortfolioAuditPanel;
import com.brabetor.attrib.client.panels.portfolio.lom.portfoliomanager.actions.ViewPtfManagerAssociationAction;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.FrameActionChangesListener;
import com.brabetor.client.actions.firm.ViewFirmAssociationAction;
import com.brabetor.client.actions.portfolio.CalcSettingAction;
import com.brabetor.client.actions.portfolio.OpenHoldingMoOpenFrameAction;
import com.brabetor.client.actions.portfolio.OpenLifePeriodMoOpenFrameAction;
import com.brabetor.client.actions.portfolio.PortfolioCompositesAction;
import com.brabetor.client.actions.portfolio.PortfolioConfigurationsAction;
import com.brabetor.client.actions.portfolio.PortfolioFeesAssociationsOpenFrameAction;
import com.brabetor.client.actions.portfolio.PortfolioNavAction;
import com.brabetor.client.actions.share.PortfolioSharesAction;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.components.portfolio.PortfolioCharacteristicsAction;
import com.brabetor.client.components.portfolio.PortfolioFilterPanelBuilder;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.TransactionFrameType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.client.utils.icons.PortfolioTypeIconConverter;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.DesactiveJMoButton;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.renderers.DeletedTableStyle;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.PortfolioManagerType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.EntityUserGroupAssocType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.workflow.WFProcessEntityAssocType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class PortfolioDashboardPanel
  extends AbstractJMoPanel
{
  /**
   * When true, the transactions and life period buttons are left out of the actions panel.
   */
  private final boolean isGipsAlone;
  private final MoAccess moAccess;
  private final MoSelectionHandler selectionHandler;
  /**
   * Passed unchanged to the JMoEditorFactory, which builds the create and deactivate buttons.
   */
  private final boolean rightReadOnly;
  /**
   * Single working set that holds portfolios, GIPS composites, the tech entity, user groups,
   * portfolio managers, and later shares and workflow links; commit saves it as a whole.
   */
  private MoSet moSet;
  private JMoTable portfolioTable;
  private JMoEditorFactory editorFactory;
  /**
   * Keyed by PORTF_SHARE_ID, each entry pairs a share object queried from the database with the
   * IS_ALIVE value it must get at commit; it stays null until the first toggle, and toggling the
   * same portfolio again overwrites its entries.
   */
  private HashMap<Integer, KeyPair<ManagedObject, Boolean>> sharesState;
  /**
   * Workflow process links queued for deletion, accumulated across toggles and replaced by an
   * empty list only after a successful commit.
   */
  private MoList wfAssignements = new MoList();
  private final MoDescriptionHandler descriptionHandler;

  /**
   * Filtering on PortfolioType is switched on before loadData runs any query; the changes listener
   * is registered after moSet exists because it is built around that set, and the table is
   * refreshed last, once everything is wired.
   */
  public PortfolioDashboardPanel(boolean isGipsAlone, MoAccess moAccess, MoSelectionHandler moSelectionHandler, boolean rightReadOnly)
  {
    this.isGipsAlone = isGipsAlone;
    this.moAccess = moAccess;
    this.moAccess.useFiltering(PortfolioType.INSTANCE);
    this.selectionHandler = moSelectionHandler;
    this.descriptionHandler = moAccess.getDescriptionHandler();
    this.rightReadOnly = rightReadOnly;
    loadData();
    createLayout();
    registerMoAccessListener();
    this.portfolioTable.refresh();
  }

  private void registerMoAccessListener() {
    // Feeds portfolio changes made elsewhere into moSet, skipping any portfolio whose
    // PORTFOLIO_TYPE equals 2 through the NotFilter.
    this.moAccess.registerChangesListener(new FrameActionChangesListener(PortfolioType.INSTANCE, this.moSet,
      new NotFilter(new MoFieldFilter(PortfolioType.PORTFOLIO_TYPE, Integer.valueOf(2)))));
  }

  /**
   * Shares are applied first so their status changes are part of the same applyChanges call as the
   * portfolio and workflow changes. If saving fails, wfAssignements is kept, so a later toggle
   * still carries the earlier queued deletions.
   */
  public boolean commit()
  {
    applySharesState();
    boolean isOk = this.moAccess.applyChanges(this.moSet, AuditCommentFunctor.DEFAULT, new ObjectType[0]);
    if (isOk) {
      this.wfAssignements = new MoList();
    }
    return isOk;
  }

  // Loads the collected shares into the set and applies their pending alive status
  private void applySharesState()
  {
    // Nothing has been toggled yet, so there are no shares to load.
    if (this.sharesState == null) {
      return;
    }

    MoList shareMos = new MoList();
    for (KeyPair shareState : this.sharesState.values()) {
      shareMos.add((ManagedObject)shareState.getFirst());
    }

    // Replaces the share class content of the set with the collected shares so they have keys to
    // update; for example, toggling two portfolios with 3 and 2 shares loads 5 shares here.
    this.moSet.reset(new ObjectType[] { PortfolioShareClassType.INSTANCE }, shareMos);

    // Each share's target status is looked up by its PORTF_SHARE_ID, the same key used when
    // sharesState was filled.
    for (ManagedObject shareMo : this.moSet.getAll(PortfolioShareClassType.INSTANCE))
      this.moSet.update(shareMo.getKey(), PortfolioShareClassType.IS_ALIVE, 
        (Boolean)((KeyPair)this.sharesState.get(shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID))).getSecond());
  }

  /**
   * Reports pending changes using the same empty type array that commit passes to applyChanges.
   */
  public boolean isModified()
  {
    return this.moSet.containsChanges(new ObjectType[0]);
  }

  protected void loadData()
  {
    // The set is built with the access locale from the combined result of all queries in loadMos.
    this.moSet = MoSetBuilder.init(this.moAccess.getLocale()).addAll(loadMos()).getMoSet();
  }

  /**
   * Runs five queries in one call: portfolios limited by the PortfolioConstraints constraint, with
   * the seven listed fields; GIPS composites whose ID matches an alive portfolio of type 2; the
   * current tech entity; the groups of that entity that the current user belongs to, joined
   * through EntityUserGroupAssocType; and all portfolio managers. The later objects only drive
   * button enabling: composites and managers enable the GIPS buttons, while the entity and groups
   * decide whether the create button is enabled.
   */
  private List<ManagedObject> loadMos()
  {
    return this.moAccess.runQueries(new MoQuery[] { this.moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAllNonCompositePortfolios()).select(PortfolioType.NAME).select(PortfolioType.CODE).select(PortfolioType.PORTFOLIO_TYPE).select(PortfolioType.ATTRIB_USED).select(PortfolioType.IS_ALIVE).select(PortfolioType.SHARE_NAV_VALUATION_TYPE_ID).select(PortfolioType.JURIDICAL_FORM_TYPE_ID), this.moAccess.startQuery(GipsCompositeType.INSTANCE, Constraints.and(new Constraint[] { Constraints.equal(GipsCompositeType.ID, PortfolioType.ID), Constraints.equal(PortfolioType.PORTFOLIO_TYPE, Integer.valueOf(2)), Constraints.equal(PortfolioType.IS_ALIVE, Boolean.TRUE) })), this.moAccess.startQuery(TechEntityType.INSTANCE, Constraints.equal(TechEntityType.ID, Integer.valueOf(this.moAccess.getTechEntityId()))).selectAll(), this.moAccess.startQuery(EntityGroupType.INSTANCE, Constraints.and(new Constraint[] { Constraints.equal(EntityGroupType.TECH_ENTITY_ID, Integer.valueOf(this.moAccess.getTechEntityId())), Constraints.equal(EntityGroupType.ID, EntityUserGroupAssocType.GROUP_ID), Constraints.equal(EntityUserGroupAssocType.USER_ID, Integer.valueOf(this.moAccess.getUserId())) })).selectAll(), this.moAccess.startQuery(PortfolioManagerType.INSTANCE) });
  }

  protected void createLayout()
  {
    // Grid layout: the filter panel spans both columns of row 0, the table fills cell (0,1) in
    // both directions, and the button panel sits in (1,1) with vertical fill only; 18 is
    // NORTHWEST, and fills 1, 2 and 3 are BOTH, HORIZONTAL and VERTICAL.
    setLayout(new GridBagLayout());

    // Must exist before createButtonPanel, because the create and deactivate buttons are built
    // through it.
    this.editorFactory = new JMoEditorFactory(this.moSet, this.selectionHandler, this.descriptionHandler, this.rightReadOnly);

    PortfolioFilterPanelBuilder builder = 
      PortfolioFilterPanelBuilder.init(this.moAccess)
      .withAttributionPtfBox()
      .withIsAliveBox();

    // The table is built before builder.get() so that the builder already has the table
    // (withPortfolioTable) when the filter panel is produced.
    JComponent tablePanel = createTablePanel(builder);

    JPanel filterPanel = builder.get();
    add(filterPanel, new GridBagConstraints(0, 0, 2, 1, 1.0D, 0.0D, 18, 2, new Insets(5, 5, 5, 5), 0, 0));

    TitledBorder border = BorderFactory.createTitledBorder(ATRResource.getString("Portfolio.Table"));
    tablePanel.setBorder(border);

    add(tablePanel, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, 18, 1, new Insets(5, 5, 5, 5), 0, 0));

    JPanel buttonPanel = createButtonPanel();
    add(buttonPanel, new GridBagConstraints(1, 1, 1, 1, 0.0D, 1.0D, 18, 3, new Insets(5, 5, 5, 5), 0, 0));
  }

  /**
   * Columns are, in order: portfolio type icon (0), attribution icon (1), audit button (2), then
   * NAME and CODE colored by the alive status; the table rows are limited by the filter built by
   * the filter panel builder.
   */
  private JComponent createTablePanel(PortfolioFilterPanelBuilder builder)
  {
    RendererParameters rendererParams = createRenderer();

    IconConverter ptfIconConverter = new PortfolioTypeIconConverter();
    IconConverter attribIconConverter = new AttribUsedIconConverter(this.descriptionHandler);

    this.portfolioTable = JMoTableBuilder.init(PortfolioType.INSTANCE, this.moSet, this.selectionHandler, this.descriptionHandler, MoStatusProvider.NULL, false)
      .addIconColumn("", ptfIconConverter)
      .setCurrentColumnHeaderToolTip(this.descriptionHandler.getName(PortfolioType.PORTFOLIO_TYPE))
      .addIconColumn("", attribIconConverter)
      .setCurrentColumnHeaderToolTip(this.descriptionHandler.getName(PortfolioType.ATTRIB_USED))
      .addButtonColumn(ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"), createAuditActionConverter())
      .sortOnNextColumn()
      .addColorColumn(PortfolioType.NAME, rendererParams)
      .addColorColumn(PortfolioType.CODE, rendererParams)
      .setFilter(builder.getPortfolioMoFilter())
      .getTable();

    // Indexes 0 to 2 are the two icon columns and the audit button column added first in the
    // builder chain.
    TableUtils.resizeIconColumn(this.portfolioTable, 0);
    TableUtils.resizeIconColumn(this.portfolioTable, 1);
    TableUtils.resizeIconColumn(this.portfolioTable, 2);

    // Links the filter panel to the table so that filter changes can act on it.
    builder.withPortfolioTable(this.portfolioTable);

    // Double click opens the characteristics frame of the selected portfolio
    this.portfolioTable.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        // Only double clicks on a selected row count; the row's ManagedObject is read from model
        // column 0, and DashboardFunctor wraps the call with a busy cursor and shows any exception
        // in a dialog.
        if ((e.getClickCount() == 2) && (PortfolioDashboardPanel.this.portfolioTable.getSelectedRow() > -1))
          new PortfolioDashboardPanel.DashboardFunctor()
          {
            void processForGui(ManagedObject ptfMo) {
              // The characteristics frame opens only when the user has the PORTFOLIO_DATA right;
              // otherwise the double click does nothing.
              if (PortfolioDashboardPanel.this.isOpenFrameButtonAccessible())
                PortfolioCharacteristicsAction.showPortfolioIFrame(ptfMo);
            }
          }
          .accept((ManagedObject)PortfolioDashboardPanel.this.portfolioTable.getModel().getValueAt(PortfolioDashboardPanel.this.portfolioTable.getSelectedRow(), 0));
      }
    });
    return new JScrollPane(this.portfolioTable);
  }

  private RendererParameters createRenderer()
  {
    // Any value of IS_ALIVE other than TRUE, including null, gives the deleted style, so inactive
    // portfolios stand out in the NAME and CODE columns.
    return mo -> 
    (!Boolean.TRUE.equals(mo.get(PortfolioType.IS_ALIVE))) ? 
    (Style)DeletedTableStyle.STYLE : (Style)Style.NULL;
  }

  /**
   * Toggles the alive status of the last selected portfolio. Checks run only when it is currently
   * alive: deactivation is refused if an aggregated portfolio contains it, and needs confirmation
   * if workflow links point to it. Reactivation skips both checks and does not restore deleted
   * links. The early returns are inside the try, so the busy cursor is always turned off.
   */
  private void activatePortfolio()
  {
    ManagedObject portfMo = this.selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
    if (portfMo == null) {
      return;
    }
    GUIUtils.busyOn(this);
    try {
      boolean currentStatut = portfMo.get(PortfolioType.IS_ALIVE).booleanValue();
      if (currentStatut) {
        // Parent codes as one comma-separated string, empty when the portfolio has no aggregated
        // parent.
        String aggregatedFathers = getAggregatedFathers(portfMo);

        if (StringUtils.isNotEmpty(aggregatedFathers)) {
          String message = Message.error("portfolio.is.part.of.aggregated").set("PTF_CODE", (Serializable)portfMo.get(PortfolioType.CODE)).set("AGGREGATED_CODE", aggregatedFathers).toString();

          String title = StringUtils.capitalize(Message.error("msg.415").toString());
          // Blocking error: the portfolio stays alive and nothing in the set changes.
          JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
          return;
        }

        MoList staticPortfolioAssignements = loadWfProcessStaticPortfolioAssignement(portfMo);
        if (!staticPortfolioAssignements.isEmpty()) {
          String message = Message.warning("portfolio.is.part.of.workflow.version")
            .set("PTF_CODE", (Serializable)portfMo.get(PortfolioType.CODE)).toString();

          String title = StringUtils.capitalize(Message.warning("msg.416").toString());
          // Cancelling or closing the dialog leaves the portfolio untouched.
          int confirmDialog = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.OK_CANCEL_OPTION);
          if (confirmDialog != JOptionPane.OK_OPTION) return;

          // The links of every portfolio deactivated since the last commit are loaded into the set
          // before being deleted, so the deletes are saved by the next commit together with the
          // status changes.
          this.wfAssignements.addAll(staticPortfolioAssignements);
          // The reset uses the whole accumulated list, so links queued by earlier toggles stay in
          // the set next to the new ones.
          this.moSet.reset(WFProcessEntityAssocType.INSTANCE, this.wfAssignements);
          for (ManagedObject staticPortfolioAssignement : this.wfAssignements) {
            this.moSet.delete(staticPortfolioAssignement.getKey());
          }
        }
      }
      // Writes the opposite of the current status; for example an alive portfolio becomes false
      // here and all its shares are recorded with false.
      updateIsAliveStatusForPortfolioAndShares(portfMo, !currentStatut);

      // Re-selects the toggled portfolio and repaints, so the row picks up the style for its new
      // status.
      this.selectionHandler.forceSelect(portfMo);
      repaint();
    } finally {
      GUIUtils.busyOff(this);
    }
  }

  /**
   * Finds the workflow links whose ENTITY_ID is this portfolio's ID, keeping only links whose
   * process has ENTITY_TYPE_ID 1.
   */
  private MoList loadWfProcessStaticPortfolioAssignement(ManagedObject portfMo) {
    return this.moAccess.startQuery(WFProcessEntityAssocType.INSTANCE, Constraints.and(new Constraint[] { Constraints.equal(WFProcessEntityAssocType.ENTITY_ID, portfMo.get(PortfolioType.ID)), Constraints.equal(WFProcessEntityAssocType.PROCESS_ID, WFProcessType.ID), Constraints.equal(WFProcessType.ENTITY_TYPE_ID, Integer.valueOf(1)) })).selectAll().execute();
  }

  /**
   * Only the portfolio is updated in moSet now. Its shares are queried fresh from the database
   * with just their ID and alive flag, and their target status waits in sharesState until commit.
   */
  private void updateIsAliveStatusForPortfolioAndShares(ManagedObject portfMo, boolean isAlive)
  {
    this.moSet.update(portfMo.getKey(), PortfolioType.IS_ALIVE, Boolean.valueOf(isAlive));
    List<ManagedObject> shareMos = this.moAccess.startQuery(PortfolioShareClassType.INSTANCE, Constraints.equal(PortfolioShareClassType.PORTF_ID, portfMo.get(PortfolioType.ID))).select(PortfolioShareClassType.PORTF_SHARE_ID).select(PortfolioShareClassType.IS_ALIVE).execute();

    if (this.sharesState == null) {
      this.sharesState = new HashMap();
    }
    for (ManagedObject shareMo : shareMos)
      this.sharesState.put(shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID), new KeyPair(shareMo, Boolean.valueOf(isAlive)));
  }

  /**
   * Looks up the parents of the portfolio through PortfolioCompositionType, keeping only parents
   * whose PORTFOLIO_TYPE is 1, and returns their codes.
   */
  private String getAggregatedFathers(ManagedObject portfMo)
  {
    MoList moList = this.moAccess.startQuery(PortfolioType.INSTANCE, Constraints.and(new Constraint[] { Constraints.equal(PortfolioCompositionType.CHILD_PTF_ID, portfMo.get(PortfolioType.ID)), Constraints.equal(PortfolioCompositionType.PARENT_PTF_ID, PortfolioType.ID), Constraints.equal(PortfolioType.PORTFOLIO_TYPE, Integer.valueOf(1)) })).select(PortfolioType.CODE).execute();

    if (moList.isEmpty()) {
      return "";
    }
    StringBuilder stringBuilder = new StringBuilder();
    for (ManagedObject managedObject : moList) {
      stringBuilder.append(managedObject.get(PortfolioType.CODE)).append(", ");
    }
    // Drops the trailing ", "; for example parents A and B build "A, B, ", which becomes "A, B".
    stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
    return stringBuilder.toString();
  }

  /**
   * Stacks two titled panels: the general actions, then the GIPS buttons titled with the composite
   * type name.
   */
  private JPanel createButtonPanel()
  {
    GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
      .add(DashboardActionUtils.createCharacteristicsButton(false, this.moSet, this.selectionHandler, this.moAccess))
      .newRow()
      .add(DashboardActionUtils.createCompositionsButton(new PortfolioCompositionsAction(this.moAccess, this.selectionHandler), this.selectionHandler))
      .newRow()
      .add(createShareButton())

      .newRow()
      .add(createConfigurationButton())
      .newRow()
      .add(createCalculSettingsButton())
      .newRow()
      .add(createNavButton())
      .newRow()
      .add(createHoldingsButton())

      .newRow()
      .add(createFeesAssociationsButton());

    // When isGipsAlone is true, the transactions and life period buttons are not added.
    if (!this.isGipsAlone)
    {
      builder
        .newRow()
        .add(createTransactionsButton())

        .newRow()
        .add(createLifePeriodButton());
    }

    builder.newRow(10)
      .add(createCreatePortfolioButton())
      .newRow()
      .add(createDesactivatePortfolioButton())
      .newRow(10);

    JPanel actionsPanel = builder.getFilledPanel();

    actionsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("dashboard.Actions")));

    JPanel gipsPanel = GUIGridPanelBuilder.init()
      .add(createViewPtfCompositesButton())
      .newRow()
      .add(createViewFirmAssocButton())
      .newRow()
      .add(createViewPtfManagerAssocButton())
      .getFilledPanel();

    gipsPanel.setBorder(BorderFactory.createTitledBorder(this.descriptionHandler.getName(GipsCompositeType.INSTANCE)));

    return GUIGridPanelBuilder.init()
      .add(actionsPanel)
      .newRow()
      .add(gipsPanel)
      .getFilledPanel();
  }

  private JButton createViewPtfCompositesButton() {
    JMoFrameButton viewGipsCompositeBtn = new JMoFrameButton(
      new PortfolioCompositesAction(this.moAccess), PortfolioType.INSTANCE, this.selectionHandler);

    // Enabled only when a portfolio is selected and the loaded set holds at least one GIPS
    // composite.
    viewGipsCompositeBtn.setUpdateFunctor(portfMo -> 
    ((portfMo != null) && (PortfolioDashboardPanel.this.moSet.hasObjects(GipsCompositeType.INSTANCE))));
    viewGipsCompositeBtn.setHorizontalAlignment(SwingConstants.LEFT);
    viewGipsCompositeBtn.setName("viewGipsCompositeBtn");

    return viewGipsCompositeBtn;
  }

  private JButton createViewFirmAssocButton() {
    // The button label comes from the description handler's name for the firm type.
    String label = this.moAccess.getDescriptionHandler().getName(GipsFirmType.INSTANCE);

    JMoFrameButton viewFirmAssocButton = new JMoFrameButton(
      new ViewFirmAssociationAction(this.moAccess, this, label), PortfolioType.INSTANCE, this.selectionHandler);

    // Same enabling rule as the composites button: a selection and at least one loaded GIPS
    // composite.
    viewFirmAssocButton.setUpdateFunctor(portfMo -> 
    ((portfMo != null) && (PortfolioDashboardPanel.this.moSet.hasObjects(GipsCompositeType.INSTANCE))));
    viewFirmAssocButton.setHorizontalAlignment(SwingConstants.LEFT);
    viewFirmAssocButton.setName("viewFirmAssocButton");

    return viewFirmAssocButton;
  }

  private JButton createViewPtfManagerAssocButton() {
    JMoFrameButton viewPtfManagerAssocButton = new JMoFrameButton(
      new ViewPtfManagerAssociationAction(this.moAccess), PortfolioType.INSTANCE, this.selectionHandler);

    // Enabled only when a portfolio is selected and at least one portfolio manager was loaded.
    viewPtfManagerAssocButton.setUpdateFunctor(portfMo -> 
    ((portfMo != null) && (PortfolioDashboardPanel.this.moSet.hasObjects(PortfolioManagerType.INSTANCE))));
    viewPtfManagerAssocButton.setHorizontalAlignment(SwingConstants.LEFT);
    viewPtfManagerAssocButton.setName("viewPtfManagerAssocButton");

    return viewPtfManagerAssocButton;
  }

  private DesactiveJMoButton createDesactivatePortfolioButton()
  {
    // The callback ignores its argument; activatePortfolio reads the last selected portfolio
    // itself.
    return DashboardActionUtils.createDesactivatePortfolioButton(mo -> activatePortfolio(), this.editorFactory, this.selectionHandler, this.moSet);
  }

  private JButton createCreatePortfolioButton() {
    AbstractAction action = new AbstractAction(ATRResource.getStringWithEllipse("dashboard.Create"), IconsResource.getImageIcon("new.portf"))
    {
      public void actionPerformed(ActionEvent e)
      {
        GUIUtils.busyOn(PortfolioDashboardPanel.this);
        PortfolioDashboardPanel.this.showPortfolioChooserFrame();
        GUIUtils.busyOff(PortfolioDashboardPanel.this);
      } } ;
    action.putValue("ShortDescription", ATRResource.getStringWithEllipse("dashboard.Create"));
    action.putValue("LongDescription", ATRResource.getStringWithEllipse("dashboard.Create"));

    // The button comes from the editor factory, which was given the rightReadOnly flag.
    JButton createPtfButton = this.editorFactory.getJButton(JButtonBuilder.init().withAbstractAction(action));
    createPtfButton.setHorizontalAlignment(SwingConstants.LEFT);

    // Group based entities need at least one group of the user to create a portfolio
    ManagedObject techEntityMo = this.moSet.findMo(KeyBuilder.createSingle(TechEntityType.INSTANCE, this.moAccess.getTechEntityId()));
    if (TechEntityType.isGroupBased(techEntityMo))
      createPtfButton.setEnabled(!this.moSet.getAll(EntityGroupType.INSTANCE).isEmpty());

    return createPtfButton;
  }

  private JMoFrameButton createTransactionsButton() {
    JMoFrameButton frameButton = new JMoFrameButton(new PortfolioTransactionsAction(), PortfolioType.INSTANCE, this.selectionHandler);

    frameButton.setHorizontalAlignment(SwingConstants.LEFT);

    return frameButton;
  }

  private JMoFrameButton createLifePeriodButton() {
    JMoFrameButton frameButton = new JMoFrameButton(new OpenLifePeriodMoOpenFrameAction(this.selectionHandler, this.moAccess), PortfolioType.INSTANCE, this.selectionHandler);

    frameButton.setHorizontalAlignment(SwingConstants.LEFT);

    return frameButton;
  }

  private JMoFrameButton createNavButton() {
    // The NAV frame is opened for the selected portfolio only; the begin date, end date and share
    // are all left null.
    PortfolioNavAction.Functor functor = new PortfolioNavAction.Functor()
    {
      public Date getBeginDate() {
        return null;
      }

      public Date getEndDate() {
        return null;
      }

      public Integer getShareId() {
        return null;
      }

      public Integer getPortfolioId() {
        ManagedObject selectedPortfolioMo = PortfolioDashboardPanel.this.selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);

        // Returns null when no portfolio is selected.
        if (selectedPortfolioMo != null) {
          return selectedPortfolioMo.get(PortfolioType.ID);
        }
        return null;
      }
    };
    JMoFrameButton frameButton = new JMoFrameButton(PortfolioNavAction.create(this.moAccess, functor), PortfolioType.INSTANCE, this.selectionHandler);

    frameButton.setHorizontalAlignment(SwingConstants.LEFT);

    return frameButton;
  }

  private JMoFrameButton createHoldingsButton() {
    JMoFrameButton frameButton = new JMoFrameButton(new OpenHoldingMoOpenFrameAction(this.selectionHandler, this.moAccess), PortfolioType.INSTANCE, this.selectionHandler);

    frameButton.setHorizontalAlignment(SwingConstants.LEFT);

    return frameButton;
  }

  private JMoFrameButton createFeesAssociationsButton() {
    JMoFrameButton frameButton = new JMoFrameButton(new PortfolioFeesAssociationsOpenFrameAction(this.moAccess), PortfolioType.INSTANCE, this.selectionHandler);

    frameButton.setHorizontalAlignment(SwingConstants.LEFT);

    return frameButton;
  }

  private JMoFrameButton createConfigurationButton() {
    JMoFrameButton frameButton = new JMoFrameButton(new PortfolioConfigurationsAction(this.moAccess, this), PortfolioType.INSTANCE, this.selectionHandler);

    frameButton.setHorizontalAlignment(SwingConstants.LEFT);

    return frameButton;
  }

  private JButton createCalculSettingsButton() {
    JMoFrameButton calculSettingsBtn = new JMoFrameButton(new CalcSettingAction(this.moAccess, this), PortfolioType.INSTANCE, this.selectionHandler);

    calculSettingsBtn.setHorizontalAlignment(SwingConstants.LEFT);
    calculSettingsBtn.setName("calculSettingsBtn");

    return calculSettingsBtn;
  }

  private JMoFrameButton createShareButton() {
    JMoFrameButton frameButton = new JMoFrameButton(new PortfolioSharesAction(this.moAccess, false), PortfolioType.INSTANCE, this.selectionHandler);

    frameButton.setHorizontalAlignment(SwingConstants.LEFT);

    return frameButton;
  }

  /**
   * The single right checked before a double click opens the characteristics frame.
   */
  private boolean isOpenFrameButtonAccessible() {
    return this.moAccess.isAccessible(TechUnitRightType.PORTFOLIO_DATA);
  }

  private void showPortfolioChooserFrame() {
    ATRDialog dialog = new PortfolioChooserDialog(this.moAccess, this);
    dialog.setVisible(true);
  }

  private void showTransactionFrame(ManagedObject portfMo) {
    // The transaction frame is built from the portfolio ID alone; the other three frame arguments
    // are null.
    ManagedObject frameMo = TransactionFrameType.frameMo(portfMo.get(PortfolioType.ID), null, null, null);
    FrameManager.open(frameMo);
  }

  /**
   * Audit button column: it is shown and enabled on every row with the same icon, and its text
   * value is the constant "TRUE". A click opens a DefaultAuditDialog for the row's portfolio, with
   * a busy cursor cleared in finally.
   */
  private ActionConverter createAuditActionConverter()
  {
    return new ActionConverter()
    {
      public void process(ManagedObject portfMo)
      {
        if (portfMo != null) {
          GUIUtils.busyOn(PortfolioDashboardPanel.this);
          try
          {
            PortfolioAuditPanel portfolioAuditPanel = new PortfolioAuditPanel(PortfolioDashboardPanel.this.moAccess, PortfolioDashboardPanel.this.selectionHandler, portfMo);

            new DefaultAuditDialog(portfMo.getKey(), portfolioAuditPanel, PortfolioDashboardPanel.this, PortfolioDashboardPanel.this.moSet).setVisible(true);
          }
          finally
          {
            GUIUtils.busyOff(PortfolioDashboardPanel.this);
          }
        }
      }

      public boolean hasAction(ManagedObject mo)
      {
        return true;
      }

      public boolean isEnabled(ManagedObject mo)
      {
        return true;
      }

      public boolean isVisible(ManagedObject mo) {
        return true;
      }

      public String getToolTip(ManagedObject mo) {
        return null;
      }

      public ImageIcon toIcon(ManagedObject mo) {
        return IconsResource.getImageIcon("audit.blue.12");
      }

      public MoStringifier getStringifier()
      {
        return (mo, set) -> "TRUE";
      }
    };
  }

  /**
   * Base for GUI actions on one portfolio: accept turns on the busy cursor, runs processForGui,
   * and on any exception turns the cursor off and shows the exception dialog instead of letting it
   * spread.
   */
  abstract class DashboardFunctor
    implements MoFunctor
  {
    DashboardFunctor()
    {
    }

    abstract void processForGui(ManagedObject paramManagedObject);

    public final void accept(ManagedObject mo)
    {
      try {
        GUIUtils.busyOn(PortfolioDashboardPanel.this);
        processForGui(mo);
        GUIUtils.busyOff(PortfolioDashboardPanel.this);
      } catch (Exception ex) {
        GUIUtils.busyOff(PortfolioDashboardPanel.this);
        ExceptionDialog.showException(ex);
      }
    }
  }

  /**
   * Opens the transaction frame for the portfolio stored by moSelected; the action is available
   * only with the PORTFOLIO_TRANSACTION right.
   */
  private class PortfolioTransactionsAction extends MoOpenFrameAction
  {
    private ManagedObject portfolioMo;

    private PortfolioTransactionsAction()
    {
      putValue("Name", ATRResource.getStringWithEllipse("Portfolio.Edit.Transactions"));
      putValue("ShortDescription", ATRResource.getStringWithEllipse("view.transactions"));
      putValue("LongDescription", ATRResource.getStringWithEllipse("view.transactions"));
      putValue("SmallIcon", IconsResource.getImageIcon("PF15"));

      changeAccess(
        AccessFactory.init(PortfolioDashboardPanel.this.moAccess, PortfolioDashboardPanel.this.moAccess.getLocale())
        .accessible(TechUnitRightType.PORTFOLIO_TRANSACTION));
    }

    public void actionPerformed()
    {
      GUIUtils.busyOn(PortfolioDashboardPanel.this);
      PortfolioDashboardPanel.this.showTransactionFrame(this.portfolioMo);
      GUIUtils.busyOff(PortfolioDashboardPanel.this);
    }

    public void moSelected(ManagedObject portfolioMo)
    {
      this.portfolioMo = portfolioMo;
    }
  }

  /**
   * Marks portfolios whose ATTRIB_USED is not TRUE. Both FALSE and null show the reporting icon
   * and the "used only for reporting" text, while TRUE shows no icon and the field name as text.
   */
  private static class AttribUsedIconConverter
    implements IconConverter
  {
    private final MoDescriptionHandler descriptionHandler;

    private AttribUsedIconConverter(MoDescriptionHandler descriptionHandler)
    {
      this.descriptionHandler = descriptionHandler;
    }

    public ImageIcon toIcon(ManagedObject mo)
    {
      if (mo == null) {
        return null;
      }
      // No icon is returned only when the value is TRUE; FALSE or null both reach the reporting
      // icon.
      if ((!Boolean.FALSE.equals(mo.get(PortfolioType.ATTRIB_USED))) && (mo.get(PortfolioType.ATTRIB_USED) != null)) {
        return null;
      }
      return IconRepository.PTF_REPORTING_ICON;
    }

    public MoStringifier getStringifier()
    {
      // Text used for sorting and filtering, matching the icon rule: TRUE gives the field's
      // display name, null or FALSE the reporting text, and a null row an empty string.
      return (portfMo, set) -> 
      {
        if (portfMo == null) {
          return "";
        }
        Boolean isAttribUsed = portfMo.get(PortfolioType.ATTRIB_USED);
        if ((isAttribUsed != null) && (isAttribUsed.booleanValue())) {
          if (isAttribUsed.booleanValue()) {
            return this.descriptionHandler.getName(PortfolioType.ATTRIB_USED);
          }
          return "";
        }
        return ATRResource.getString("portfolio.used.only.reporting");
      };
    }
  }

  /**
   * Modal dialog that holds the portfolio type chooser. Confirming commits the chooser panel, and
   * the dialog closes only when that commit succeeds.
   */
  private static class PortfolioChooserDialog extends ATRDialog
  {
    private final PortfolioTypeChooserPanel chooserPanel;

    private PortfolioChooserDialog(MoAccess moAccess, Component parent)
    {
      super(JComponentUtils.getParentFrameForComponent(parent), ATRResource.getString("new.ptf"), true);

      this.chooserPanel = new PortfolioTypeChooserPanel(moAccess);
      getMainContainer().add(this.chooserPanel);

      this.btOk.setIcon(IconsResource.getImageIcon("button.ok.icon"));
      this.btCancel.setIcon(IconsResource.getImageIcon("cancelButton"));

      pack();
      setResizable(false);
      setLocationRelativeTo(parent);
    }

    /**
     * Always reports the dialog as cancelled.
     */
    public boolean isCancelled()
    {
      return true;
    }

    protected boolean accept() {
      boolean isOk = this.chooserPanel.commit();
      // When the chooser commit fails, the dialog is shown again and false keeps it from closing.
      if (!isOk) {
        setVisible(true);
        return false;
      }

      return true;
    }
  }
}
