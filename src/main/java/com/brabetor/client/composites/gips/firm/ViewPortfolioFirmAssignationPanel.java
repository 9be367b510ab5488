/*
 * A panel that lists the firm associations of one portfolio and lets the user add, remove and
 * re-date them in memory, then save them together. The constructor loads one shared MoSet holding
 * the portfolio, its associations and the firms, and builds the layout from it. The table, the
 * toolbar actions and the icon converter all work on that same set, the same selection handler and
 * the same data-locking manager. isModified reports the set's pending changes, and commit applies
 * them behind an impact dialog. loadData must run before createLayout, and the alert listener can
 * only be added after createLayout.
 */
package com.brabetor.client.composites.gips.firm;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.composites.gips.firm.associations.FirmCodeStringifier;
import com.brabetor.client.composites.gips.firm.associations.FirmNameStringifier;
import com.brabetor.client.composites.gips.firm.associations.actions.CreateAssociationFromFirmAction;
import com.brabetor.client.composites.gips.firm.associations.actions.EditAssociationFromPortfolioAction;
import com.brabetor.client.composites.gips.firm.associations.actions.RemoveAssociationAction;
import com.brabetor.client.composites.gips.firm.associations.impact.FirmPortfolioAssocImpactRetriever;
import com.brabetor.client.composites.gips.firm.associations.listeners.LockingDateAlertSelectionListener;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.FirmPortfolioAssociationsFrameType;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.impact.impacttrigger.ResultImpactTriggerDialog;
import com.brabetor.client.utils.CommitFunctor;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityDataLockingManager;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.TCompositeFirmTypeType;
import com.brabetor.metamodel.gips.TGipsFirmTypeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public class ViewPortfolioFirmAssignationPanel  extends AbstractJMoPanel {

  private final ManagedObject portfolioMo;
  private final MoAccess moAccess;
  private final boolean isReadOnly;

  private final MoSelectionHandler selectionHandler;
  private final MoDescriptionHandler descriptionHandler;

  private final NextIdProvider firmAssocNextIdProvider;
  private final DataLockingManager dataLockingManager;

  /**
   * Not final because loadData assigns it. The table and the actions keep the reference they were
   * built with, so reloading after createLayout would leave them on the old set.
   */
  private MoSet moSet;
  /**
   * Stays null until createPortfolioFirmAssocPanel runs.
   */
  private AlertLabel lockingDateAlertLabel;

  public ViewPortfolioFirmAssignationPanel(ManagedObject portfolioMo,
      MoAccess moAccess, boolean isReadOnly) {
    this.portfolioMo = portfolioMo;
    this.moAccess = moAccess;
    this.isReadOnly = isReadOnly;

    selectionHandler = new MoSelectionHandler();
    descriptionHandler = moAccess.getDescriptionHandler();

    // The create action receives this provider and draws the ids for new association rows from it.
    firmAssocNextIdProvider = NextIdUtils.getNextIdProvider(
        10, GipsFirmAssocType.INSTANCE, moAccess);

    // A single manager is shared by the create, remove and edit actions and by the locking-date
    // alert listener.
    dataLockingManager = EntityDataLockingManager.createEntityDataLockingManager(moAccess);

    // The data must be loaded before the layout is built, because the table and the actions take
    // moSet when they are created.
    loadData();
    createLayout();

    // This listener is added after createLayout because the label it writes to is created there.
    // It updates the alert label whenever an association row is selected.
    selectionHandler.addListener(GipsFirmAssocType.INSTANCE, new LockingDateAlertSelectionListener(
        lockingDateAlertLabel, dataLockingManager));
  }

  @Override
  public boolean isModified() {
    // Returns true whenever any toolbar action has left an unapplied change in moSet.
    return moSet.containsChanges();
  }

  @Override
  public boolean commit() {
    // The dialog runs the commit functor and returns its outcome.
    // FirmPortfolioAssocImpactRetriever computes the impact from the same moSet that is about to
    // be applied.
    return ResultImpactTriggerDialog.init(moAccess, this, new CommitFunctor() {
      @Override
      public boolean launchCommit() throws Exception {
        // Applies every change in moSet in one call, with the default audit comment and an empty
        // ObjectType array.
        return ViewPortfolioFirmAssignationPanel.this.moAccess.applyChanges(moSet,
            AuditCommentFunctor.DEFAULT, new ObjectType[0]);
      }
    }, IATriggerDialogType.Mode.SCREEN_DATA_CHANGES)
        .withImpactRetriever(new FirmPortfolioAssocImpactRetriever(moSet))
        .showDialog(false);
  }

  @Override
  protected void loadData() {
    // Fetches all columns of the associations whose PORTFOLIO_ID equals this portfolio's ID.
    final MoList firmAssocMos = moAccess.startQuery(GipsFirmAssocType.INSTANCE,
        Constraints.equal(GipsFirmAssocType.PORTFOLIO_ID, portfolioMo.get(PortfolioType.ID)))
        .selectAll().execute();

    // Loads the firms into the same set so that MoLinkUtils.findTargetMo can resolve each
    // association's FIRM_ID locally. The ALL_FIRMS entry is left out, and for each firm only NAME,
    // CODE, TYPE_ID and COMPOSITE_TYPE_ID are selected.
    moSet = MoSetBuilder.init(moAccess.getLocale())
        .add(portfolioMo)
        .addAll(firmAssocMos)
        .addAll(moAccess.startQuery(GipsFirmType.INSTANCE,
            Constraints.notEqual(GipsFirmType.ID, GipsFirmType.ALL_FIRMS))
            .select(GipsFirmType.NAME)
            .select(GipsFirmType.CODE)
            .select(GipsFirmType.TYPE_ID)
            .select(GipsFirmType.COMPOSITE_TYPE_ID)
            .execute())
        .getMoSet();
  }

  @Override
  protected void createLayout() {
    setLayout(new BorderLayout());
    add(createPortfolioInfoPanel(), BorderLayout.NORTH);
    add(createPortfolioFirmAssocPanel(), BorderLayout.CENTER);
  }

  private JPanel createPortfolioInfoPanel() {
    // The portfolio name is shown read-only, because this panel only edits associations.
    final JTextField tf =  new JTextField(portfolioMo.get(PortfolioType.NAME));
    tf.setEditable(false);
    tf.setName("portfolioName");
    final JPanel panel = GUIGridPanelBuilder.init()
        .add(ATRResource.getString("portfolio"), tf)
        .getFilledPanel();
    panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("infoType")));

    JComponentUtils.resizeComponent(tf, new Dimension(400, 20));

    return panel;
  }

  private JPanel createPortfolioFirmAssocPanel() {
    // Each row is a GipsFirmAssocType object in moSet. The columns are an icon, the firm name
    // (sorted by default on FIRM_ID), the firm code, the begin date and the end date. More than
    // one row can be selected at once.
    JMoTable firmAssocTable = JMoTableBuilder.init(GipsFirmAssocType.INSTANCE, moSet,
        selectionHandler, descriptionHandler, MoStatusProvider.NULL, isReadOnly)
        .addIconColumn("", new FirmPortfolioAssociationIconConverter())
        .addColumn(descriptionHandler.getName(GipsFirmType.INSTANCE),
            new FirmNameStringifier(descriptionHandler), GipsFirmAssocType.FIRM_ID).setDefaultSorted()
        .addColumn(descriptionHandler.getName(GipsFirmType.CODE),
            new FirmCodeStringifier(descriptionHandler))
        .addColumn(GipsFirmAssocType.BEGIN_DATE)
        .addColumn(GipsFirmAssocType.END_DATE)
        .setSelectionMultiple(true)
        .getTable();

    // The indices follow the order of the columns added above: 0 is the icon, 1 is the name at
    // 300, 2 is the code at 50 and 3 is the begin date at 50. The end date, at index 4, keeps its
    // default width.
    TableUtils.resizeIconColumn(firmAssocTable, 0);
    TableUtils.resizeColumn(firmAssocTable, 1, 300);
    TableUtils.resizeColumn(firmAssocTable, 2, 50);
    TableUtils.resizeColumn(firmAssocTable, 3, 50);

    // Created here so that the constructor can give it to LockingDateAlertSelectionListener
    // afterwards.
    lockingDateAlertLabel = new AlertLabel();
    lockingDateAlertLabel.setName("associationAlertLabel");

    final JPanel panel = new JPanel(new BorderLayout());
    panel.add(createToolbar(), BorderLayout.NORTH);
    panel.add(new JScrollPane(firmAssocTable), BorderLayout.CENTER);
    panel.add(lockingDateAlertLabel, BorderLayout.SOUTH);

    return panel;
  }

  private JToolBar createToolbar() {
    final JToolBar toolBar = new JToolBar();
    // The view buttons come before the separator and the editing actions after it.
    // JToolBar.add(Action) returns the button it makes, which is what the setName calls name.
    toolBar.add(createViewFirmBtn());
    toolBar.add(createViewFirmPortfolioAssociationOpenAction())
        .setName("viewFirmPortfolioAssociationOpenAction");
    toolBar.addSeparator();
    toolBar.add(createAddFirmAssociationButton()).setName("addButton");
    toolBar.add(createDeleteFirmAssociationButton()).setName("deleteButton");
    toolBar.add(createEditFirmAssociationButton()).setName("editButton");
    toolBar.add(createEditFirmAssociationBeginDateButton()).setName("editBeginDateButton");
    toolBar.add(createEditFirmAssociationEndDateButton()).setName("editEndDateButton");

    return toolBar;
  }

  private JMoFrameButton createViewFirmBtn() {
    // The repository builds the open action for the FIRM_ID link. It works from the current
    // selection in moSet.
    final MoOpenFrameAction openFirmAction =  OpenFrameActionCreatorRepository.getOpenFrameAction(
        GipsFirmAssocType.FIRM_ID, selectionHandler, moAccess, moSet, this,
        ActionPropertiesProvider.NULL);
    final JMoFrameButton viewFirmBtn = new JMoFrameButton(openFirmAction,
        GipsFirmAssocType.INSTANCE, selectionHandler);

    // The text is cleared so the button shows only its icon at the standard button size, and it
    // starts disabled.
    viewFirmBtn.setText("");
    viewFirmBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
    viewFirmBtn.setEnabled(false);
    viewFirmBtn.setName("viewFirmBtn");

    return viewFirmBtn;
  }

  private Action createViewFirmPortfolioAssociationOpenAction() {
    return new ViewFirmPortfolioAssociationOpenAction(selectionHandler,
        moAccess.getDescriptionHandler(), moAccess);
  }

  private Action createAddFirmAssociationButton() {
    // The portfolio and the id provider let this action build new association rows for this
    // portfolio inside moSet.
    return new CreateAssociationFromFirmAction(portfolioMo, firmAssocNextIdProvider, moSet,
        moAccess, dataLockingManager, this);
  }

  private Action createDeleteFirmAssociationButton() {
    // Uses the portfolio-side variant and works on the rows chosen through the shared selection
    // handler.
    return RemoveAssociationAction.initFromPortfolio(selectionHandler, moSet, dataLockingManager,
        moAccess);
  }

  private Action createEditFirmAssociationButton() {
    // Edits both dates of the selected association. The next two factories edit only the begin
    // date and only the end date.
    return EditAssociationFromPortfolioAction.initForBeginAndEndDates(selectionHandler, moAccess,
        moSet, dataLockingManager, this);
  }

  private Action createEditFirmAssociationBeginDateButton() {
    return EditAssociationFromPortfolioAction.initForBeginDate(selectionHandler, moAccess, moSet,
        dataLockingManager, this);
  }

  private Action createEditFirmAssociationEndDateButton() {
    return EditAssociationFromPortfolioAction.initForEndDate(selectionHandler, moAccess, moSet,
        dataLockingManager, this);
  }

  /**
   * Static, so it holds no reference to the panel. It opens the firm-portfolio associations frame
   * for the firm of the last selected association.
   */
  static class ViewFirmPortfolioAssociationOpenAction extends MoOpenFrameAction {

    private final MoSelectionHandler selectionHandler;

    ViewFirmPortfolioAssociationOpenAction(MoSelectionHandler selectionHandler,
        MoDescriptionHandler descriptionHandler, MoAccess moAccess) {
      super(
          ActionInfoBuilder.init()
              .withLabel(descriptionHandler.getName(GipsFirmAssocType.INSTANCE) + "...")
              .withIcon(IconRepository.GIPS_ASSOC_FIRM_PTF_ICON)
              .get());

      this.selectionHandler = selectionHandler;

      // The action is available only to users with the GIPS_FIRM_DASHBOARD right.
      changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
          .accessible(TechUnitRightType.GIPS_FIRM_DASHBOARD));

      // Enables the action whenever a non-null association is selected, and disables it when the
      // selection is cleared.
      selectionHandler.addListener(GipsFirmAssocType.INSTANCE, new MoSingleSelectionListener() {
        @Override
        public void moSelected(ManagedObject mo) {
          ViewFirmPortfolioAssociationOpenAction.this.setEnabled(mo != null);
        }
      });

      // Disabled until the first selection arrives, because the listener only reacts to changes.
      setEnabled(false);
    }

    @Override
    public void actionPerformed() {
      // With several rows selected, only the last selected row's firm is opened.
      final ManagedObject firmAssocMo = selectionHandler.getLastSelectedMo(GipsFirmAssocType.INSTANCE);

      if (firmAssocMo == null) {
        return;
      }

      // The frame is keyed on the association's FIRM_ID, not on the association itself.
      final ManagedObject frameMo = FirmPortfolioAssociationsFrameType
          .frameMo(firmAssocMo.get(GipsFirmAssocType.FIRM_ID));

      FrameManager.open(frameMo);
    }
  }

  /**
   * An inner class rather than a static one, because toIcon reads the panel's moSet and the
   * stringifier reads its moAccess.
   */
  class FirmPortfolioAssociationIconConverter implements IconConverter {

    @Override
    public ImageIcon toIcon(ManagedObject firmAssocMo) {
      if (firmAssocMo == null) {
        return null;
      }

      final ManagedObject firmMo = MoLinkUtils.findTargetMo(firmAssocMo, GipsFirmAssocType.FIRM_ID,
          moSet);

      // The classification check runs first, so a firm that would match both checks gets the
      // classification icon. A firm that matches neither gets no icon.
      if (TGipsFirmTypeType.isClassificationFirm(firmMo)) {
        return IconRepository.CLASSIFICATION_ICON;
      }

      if (TCompositeFirmTypeType.isLom(firmMo)) {
        return IconRepository.LOM_FIRM_ICON;
      }

      return null;
    }

    @Override
    public MoStringifier getStringifier() {
      // Gives the icon column its text. Classification firms map to the classification-type label,
      // and every other firm, LOM firms included, maps to the strategy-type label.
      return new MoStringifier() {
        @Override
        public String toString(ManagedObject firmAssocMo, ReadOnlyMoSet moSet) {
          // A null row gives an empty string, matching the null icon that toIcon returns.
          if (firmAssocMo == null) {
            return "";
          }

          // The firm is resolved in the moSet passed as a parameter, not in the panel's field.
          final ManagedObject firmMo = MoLinkUtils.findTargetMo(firmAssocMo,
              GipsFirmAssocType.FIRM_ID, moSet);

          if (TGipsFirmTypeType.isClassificationFirm(firmMo)) {
            return moAccess.getDescriptionHandler().getStringifier(TGipsFirmTypeType.INSTANCE)
                .toString(TGipsFirmTypeType.MO_CLASSIFICATION_TYPE, moSet);
          }

          return moAccess.getDescriptionHandler().getStringifier(TGipsFirmTypeType.INSTANCE)
              .toString(TGipsFirmTypeType.MO_STRATEGY_TYPE, moSet);
        }
      };
    }
  }

}
