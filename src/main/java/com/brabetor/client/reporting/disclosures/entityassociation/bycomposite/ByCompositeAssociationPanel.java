/*
 * Provides a Swing panel for associating GIPS disclosure comments with a firm and its composites,
 * with all edits made in one shared MoSet. The constructor loads firms, disclosure categories,
 * comments and users once. Picking a firm reloads that firm's composites, portfolios, comment
 * associations and audits, then rebuilds the firm-and-composite panel on the left. Picking a node
 * there builds a dual table on the right: edits to its AssocDisclosureType rows are copied onto
 * the linked CommentAssocType rows. Lock dates from DataLockingManager decide which dates and rows
 * can still change, and commit validates before applying and reloading audits.
 */
package com.brabetor.client.reporting.disclosures.entityassociation.bycomposite;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.firm.GipsFirmComboBoxBuilder;
import com.brabetor.client.components.firm.GipsFirmPanel;
import com.brabetor.client.framemanager.types.CommentaryType;
import com.brabetor.client.panels.datefilters.DateFiltersPanel;
import com.brabetor.client.reporting.commentaries.CommentNodeType;
import com.brabetor.client.reporting.commentaries.actions.OpenCommentAction;
import com.brabetor.client.reporting.disclosures.entityassociation.DisclosureDateFiltersVisitor;
import com.brabetor.client.reporting.disclosures.entityassociation.GipsDisclosureAssocStatusProvider;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityLockingDate;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.JMoMonthComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanelBuilder;
import com.brabetor.gui.mo.table.editor.CellEditorProvider;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.comments.CommentAssocAuditType;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.comments.CommentCategoryLgType;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.comments.CommentLgType;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.metamodel.gips.FirmAndCompositeType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TCommentCategoryTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.Border;

/**
 * Each firm switch and node switch rebuilds child panels from scratch. The only state that carries
 * over is the MoSet, the two selection handlers and the locking label.
 */
public class ByCompositeAssociationPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
	private final DataLockingManager dataLockingManager;
    /**
     * Passed unchanged to the firm editor factory, the dual table builder and the date filters
     * panel, which use it as their read-only flag.
     */
    private final boolean isRightReadOnly;
    /**
     * Holds the firm chosen in the combo. Its listener is what actually loads a firm's data, so
     * the combo alone does not switch firms.
     */
    private final MoSelectionHandler firmSelectionHandler;
    /**
     * Shared with the firm-and-composite panel, the dual tables and the popup menus. A
     * FirmAndCompositeType selection on it drives the associations panel.
     */
    private final MoSelectionHandler entitySelectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Supplies the ids for new CommentAssocType rows. The same id is then stored on the mirrored
     * AssocDisclosureType row as its DISCLOSURE_ASSOC_ID link.
     */
    private final NextIdProvider gipsDisclosureAssocIdProvider;
    /**
     * A single label is reused across every rebuild of the associations panel. It is cleared on
     * each rebuild so a warning from the previous node does not stay visible.
     */
    private final AlertLabel lockingDateLabel = new AlertLabel();

    /**
     * Replaced as a whole only by loadData. After that, per-firm data is swapped in through reset
     * calls, so every listener added to it stays attached.
     */
    private MoSet moSet;
    private JMoComboBox firmComboBox;
    /**
     * The firm whose data is loaded now. The combo is restored to it when a switch is cancelled or
     * a save fails, and the equal-key check in the selection functor compares against it.
     */
    private ManagedObject currentSelectedFirmMo;
    private JPanel firmPanel;
    /**
     * Starts as an empty instance so createFirmPanel has something to add before any firm is
     * chosen. The firm listener replaces it on each firm change.
     */
    private FirmAndCompositeAssocPanel firmAndCompositeAssocPanel = new FirmAndCompositeAssocPanel();
    private JPanel associationsPanel;
    /**
     * The node whose associations are shown, or null when none is. getEntityLockingDate and the
     * add and impact actions read it, so they only make sense while a node is selected.
     */
    private ManagedObject currentFirmAndCompositeMo;

    /**
     * The call order matters. loadData must fill moSet before createLayout builds the combo from
     * it. registerListeners needs firmPanel and moSet to exist. initSelection comes last so its
     * forceSelect reaches the firm listener that loads the first firm.
     */
    public ByCompositeAssociationPanel(MoAccess moAccess, DataLockingManager dataLockingManager, boolean isRightReadOnly){
        this.moAccess = moAccess;
		this.dataLockingManager = dataLockingManager;
        this.isRightReadOnly = isRightReadOnly;
        this.firmSelectionHandler = new MoSelectionHandler();
        this.entitySelectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();
        gipsDisclosureAssocIdProvider = NextIdUtils.getNextIdProvider(10, CommentAssocType.INSTANCE, moAccess);
        loadData();
        createLayout();
        registerListeners();
        initSelection();
    }


    /**
     * Firm selection sits on the left and associations on the right, with the divider starting 350
     * pixels from the left.
     */
    protected void createLayout() {
        setLayout(new BorderLayout());
        JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal()
                .setLeft(createFirmPanel())
                .setRight(createAssociationsPanel())
                .setDividerLocation(350)
                .getSplitPane();

        add(splitPane, BorderLayout.CENTER);
    }

    @Override
    protected void loadData() {
        // Runs the six queries as one batch. Categories are limited to the GIPS disclosure
        // category type. The language rows are joined to their parent on ID under the same limits.
        // Only firm names are selected, since firms are only shown in the combo.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(GipsFirmType.INSTANCE).select(GipsFirmType.NAME),
                        moAccess.startQuery(CommentCategoryType.INSTANCE, getCommentCategoryConstraint()).selectAll(),
                        moAccess.startQuery(
                                CommentCategoryLgType.INSTANCE,
                                and(equal(CommentCategoryLgType.ID, CommentCategoryType.ID), getCommentCategoryConstraint())
                        ).selectAll(),
                        moAccess.startQuery(CommentType.INSTANCE, getCommentConstraint()).selectAll(),
                        moAccess.startQuery(CommentLgType.INSTANCE, and(equal(CommentLgType.ID, CommentType.ID), getCommentConstraint())).selectAll(),
                        moAccess.startQuery(TechUserType.INSTANCE).selectAll()
                )).getMoSet();
    }

    @Override
    public boolean isModified() {
        // Reports pending changes of any type in moSet. This is what decides whether switching
        // firms needs the save prompt.
        return moSet.containsChanges();
    }

    @Override
    public boolean commit() {
        // Validation comes first. On any message the dialog is shown and nothing is applied.
        // Otherwise reloadAuditMos is handed to applyChanges as a callback, together with
        // AssocDisclosureType.INSTANCE.
        if (checkDisclosureAssocMos()) {
            return moAccess.applyChanges(moSet, this::reloadAuditMos, AssocDisclosureType.INSTANCE);
        } else {
            return false;
        }
    }

    /**
     * Looks the composite up in the database rather than in moSet. An unknown id returns silently.
     * The firm is taken from moSet through FIRM_ID, and setting it on the combo goes through the
     * selection functor, so a save prompt can appear before the composite is selected.
     */
    public void selectComposite(Integer compositeId) {
        MoList compositeMos = moAccess.startQuery(GipsCompositeType.INSTANCE, equal(GipsCompositeType.ID, compositeId)).selectAll().execute();
        if (compositeMos.isEmpty()) {
            return;
        }

        ManagedObject compositeMo = compositeMos.get(0);
        ManagedObject firmMo = MoLinkUtils.findTargetMo(compositeMo, GipsCompositeType.FIRM_ID, moSet);
        firmComboBox.setSelectedItem(firmMo);
        // The firmAndCompositeAssocPanel field is read only after the combo change, so the call
        // reaches whichever panel the firm switch left in place.
        firmAndCompositeAssocPanel.selectComposite(compositeId);
    }

    /**
     * Only firms already in moSet can be found here. The combo change takes the same path as a
     * user pick.
     */
    public void selectFirm(Integer firmId) {
        ManagedObject firmMo = moSet.findMo(KeyBuilder.createSingle(GipsFirmType.INSTANCE, firmId));
        firmComboBox.setSelectedItem(firmMo);
    }

    private Constraint getCommentConstraint() {
        // Joins each comment to its category and keeps only comment ids strictly above
        // ALL_COMMENT_ID, within GIPS disclosure categories.
        return and(
                equal(CommentType.CATEGORY_ID, CommentCategoryType.ID),
                greaterThan(CommentType.ID, CommentType.ALL_COMMENT_ID),
                getCommentCategoryConstraint()
        );
    }

    private Constraint getCommentCategoryConstraint() {
        return equal(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID, TCommentCategoryTypeType.MO_GIPS_DISCLOSURE.getId());
    }

    /**
     * Fetches the audit rows for both firm-level and composite-level associations of the selected
     * firm. Only the CommentAssocAuditType rows in moSet are reset, so the other loaded rows stay
     * as they are.
     */
    private void reloadAuditMos() {
        ManagedObject firmMo = firmSelectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
        Integer firmId = firmMo.get(GipsFirmType.ID);
        List<ManagedObject> auditMos = moAccess.runQueries(
                moAccess.startQuery(CommentAssocAuditType.INSTANCE, getAuditConstraintForFirm(firmId)).selectAll(),
                moAccess.startQuery(CommentAssocAuditType.INSTANCE, getAuditConstraintForComposite(firmId)).selectAll()
        );
        moSet.reset(new ObjectType[]{CommentAssocAuditType.INSTANCE}, auditMos);
        firmAndCompositeAssocPanel.repaint();
    }

    /**
     * Builds a fresh status provider on every commit, so each check sees the current state of
     * moSet.
     */
    private boolean checkDisclosureAssocMos() {
        GipsDisclosureAssocStatusProvider assocStatusProvider = GipsDisclosureAssocStatusProvider.init(moSet, descriptionHandler);
        assocStatusProvider.runCheck();
        if (assocStatusProvider.hasMessages()) {
            assocStatusProvider.showDialog(this);
            return false;
        }

        return true;
    }

    private JPanel createAssociationsPanel() {
        associationsPanel = new JPanel(new BorderLayout());
        associationsPanel.setName("associationsPanel");
        return associationsPanel;
    }

    /**
     * Sets currentSelectedFirmMo before setting the combo. The selection functor then sees an
     * equal key and returns early without prompting. forceSelect still fires the firm listener to
     * load the data. With an empty combo nothing is selected and both panels stay empty.
     */
    public void initSelection() {
        if (firmComboBox.getItemCount() > 0) {
            ManagedObject firmMo = (ManagedObject)firmComboBox.getModel().getElementAt(0);
            currentSelectedFirmMo = firmMo;
            firmComboBox.setSelectedItem(firmMo);
            firmSelectionHandler.forceSelect(firmMo);
        }
    }

    private void registerListeners() {
        // Null selections are ignored, so clearing the handler leaves the current data in place.
        // resetData has to run before the panel is rebuilt so the new panel sees the new firm's
        // composites and associations.
        firmSelectionHandler.addListener(GipsFirmType.INSTANCE, (MoSingleSelectionListener)firmMo -> {
            if (firmMo != null) {
                currentSelectedFirmMo = firmMo;
                resetData(firmMo);
                firmPanel.remove(firmAndCompositeAssocPanel);
                createFirmAndCompositeAssocPanel();
                firmPanel.add(firmAndCompositeAssocPanel, BorderLayout.CENTER);
                firmPanel.revalidate();
                // Any node from the previous firm is dropped, and the right side stays empty until
                // a node is picked.
                clearAssociationsPanel();
            }
        });
        // Only FirmAndCompositeType selections are passed on, and the method itself skips null and
        // repeated nodes.
        entitySelectionHandler.addListener(FirmAndCompositeType.INSTANCE, (MoSingleSelectionListener) this::refreshAssociationsPanelIfNecessary);

		// Reacts only to edits of BEGIN_DATE or END_DATE on the local rows. An accepted date is
		// copied to the linked CommentAssocType row. A rejected one is replaced by null on both
		// the local row and the linked row.
		moSet.addUpdateChangeListener(AssocDisclosureType.INSTANCE, (localAssocMo, field, object) -> {
			if (!(Objects.equals(field, AssocDisclosureType.BEGIN_DATE) || Objects.equals(field, AssocDisclosureType.END_DATE))) {
				return;
			}
			if (checkAssocDateEdition(localAssocMo, field, object)) {
                updateDates(localAssocMo, field, object);
			} else {
                moSet.update(localAssocMo.getKey(), field, null);
                updateDates(localAssocMo, field, null);
			}
		});
    }

    /**
     * Finds the CommentAssocType row whose ID equals the local row's DISCLOSURE_ASSOC_ID. Any
     * field other than BEGIN_DATE is written to END_DATE, which is safe because the only caller
     * passes just those two fields.
     */
    private void updateDates(ManagedObject localAssocMo, Field field, Object object) {
        MoList gipsDisclosureAssocMos = moSet.getAll(CommentAssocType.INSTANCE,
                new MoFieldFilter(CommentAssocType.ID, localAssocMo.get(AssocDisclosureType.DISCLOSURE_ASSOC_ID)));
        for (ManagedObject gipsDisclosureAssocMo : gipsDisclosureAssocMos) {
            if (Objects.equals(field, AssocDisclosureType.BEGIN_DATE)) {
                moSet.update(gipsDisclosureAssocMo.getKey(), CommentAssocType.BEGIN_DATE, (Date) object);
            } else {
                moSet.update(gipsDisclosureAssocMo.getKey(), CommentAssocType.END_DATE, (Date) object);
            }
        }
    }

    /**
     * Puts the new value into the begin and end pair, then requires end to be on or after begin.
     * For example, begin March and end January of the same year shows the warning and returns
     * false. A null end date is always accepted.
     */
    private boolean checkAssocDateEdition(ManagedObject localAssocMo, Field field, Object object) {
        Date endDate = localAssocMo.get(AssocDisclosureType.END_DATE);
        Date beginDate = localAssocMo.get(AssocDisclosureType.BEGIN_DATE);
        if (Objects.equals(field, AssocDisclosureType.BEGIN_DATE)) {
            beginDate = (Date) object;
        } else {
            endDate = (Date) object;
        }
        if (endDate != null && !DateUtils.isAfterOrEquals(endDate, beginDate)) {
            JOptionPane.showMessageDialog(this, Message.warning("msg.endDateMustBeAfterBeginDate"),
                    ATRResource.getString("answer.message.title"), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Clearing the entity selection together with currentFirmAndCompositeMo keeps later node
     * selections from being treated as repeats.
     */
    private void clearAssociationsPanel() {
        entitySelectionHandler.clearSelection(FirmAndCompositeType.INSTANCE);
        currentFirmAndCompositeMo = null;
        associationsPanel.removeAll();
        associationsPanel.updateUI();
    }

    /**
     * The panel is rebuilt only when the node's key differs from the current one. A forceSelect of
     * the same node, as done after adds, keeps the existing tables and their filters.
     */
    private void refreshAssociationsPanelIfNecessary(ManagedObject nodeMo) {
        if(nodeMo == null) {
            return;
        }
        if (currentFirmAndCompositeMo == null || !Utils.equals(nodeMo.getKey(), currentFirmAndCompositeMo.getKey())) {
            currentFirmAndCompositeMo = nodeMo;
            associationsPanel.removeAll();
            repaintAssociationsPanel();
            associationsPanel.updateUI();
        }
    }

    /**
     * A new AssocDisclosureManager is built for the current node, which splits the rows into the
     * source and destination lists. Both popup menus get their own instance, and every table piece
     * shares entitySelectionHandler and moSet.
     */
    private void repaintAssociationsPanel() {
        AssocDisclosureManager assocDisclosureManager = AssocDisclosureManager.init(moSet, moAccess, currentFirmAndCompositeMo);
        JMoDualTablePanel dualTablePanel = JMoDualTablePanelBuilder.init(AssocDisclosureType.INSTANCE, entitySelectionHandler, descriptionHandler, moSet, isRightReadOnly)
                .setMultipleFunctor(new DisclosureSelectionFunctor(assocDisclosureManager))
                .setSourcePopupMenu(new DisclosureDualJMoPopupMenu(moAccess, this, entitySelectionHandler, moSet))
                .setDestinationPopupMenu(new DisclosureDualJMoPopupMenu(moAccess, this, entitySelectionHandler, moSet))
                .addActionInDestinationToolbar(getDestinationAction())
                .addActionInSourceToolbar(getSourceAction())
                // disable removal button when the begin date of the association is locked
                .setRemoveButtonUpdateFunctor(mo -> !isLocked(mo.get(AssocDisclosureType.BEGIN_DATE), false, getEntityLockingDate()))
                .get();
        // Shows a lock warning whenever a selected destination row has a locked begin date. The
        // firm or composite wording is chosen from the kind of lock.
        dualTablePanel.getDestinationSelectionHandler().addListener(AssocDisclosureType.INSTANCE, new MoSelectionListener() {
            @Override
            public void moSelected(ManagedObject assocDisclosureMo) {
                EntityLockingDate entityLockingDate = getEntityLockingDate();
                // Begin dates are checked with allowNullDate false, so a null begin date counts as
                // locked whenever a lock date exists.
                if (assocDisclosureMo != null && isLocked(assocDisclosureMo.get(AssocDisclosureType.BEGIN_DATE), false, entityLockingDate)) {
                    if(entityLockingDate.isFirm()) {
                        lockingDateLabel.warning(ATRResource.getMessage("disclosure.before.firm.locking.date", DateUtils.formatLocalised(entityLockingDate.getDate())),
                        		IconsResource.getImageIcon("closed"));
                    } else if(entityLockingDate.isComposite()) {
                        lockingDateLabel.warning(ATRResource.getMessage("disclosure.before.composite.locking.date", DateUtils.formatLocalised(entityLockingDate.getDate())),
                        		IconsResource.getImageIcon("closed"));
                    }
                    return;
                }
                lockingDateLabel.clear();
            }
            
            @Override
            public void mosSelected(ManagedObject[] assocDisclosureMos) {
                EntityLockingDate entityLockingDate = getEntityLockingDate();
                // Scans rows in selection order. The first locked row sets the plural warning and
                // ends the scan, and the label is cleared only when no row is locked.
                for (ManagedObject assocDisclosureMo : assocDisclosureMos) {
                    if (isLocked(assocDisclosureMo.get(AssocDisclosureType.BEGIN_DATE), false, entityLockingDate)) {
                        if(entityLockingDate.isFirm()) {
                            lockingDateLabel.warning(ATRResource.getMessage("disclosures.before.firm.locking.date", DateUtils.formatLocalised(entityLockingDate.getDate())),
	                            		IconsResource.getImageIcon("closed"));
                        } else if(entityLockingDate.isComposite()) {
                            lockingDateLabel.warning(ATRResource.getMessage("disclosures.before.composite.locking.date", DateUtils.formatLocalised(entityLockingDate.getDate())),
	                            		IconsResource.getImageIcon("closed"));
                        }
                        return;
                    }
                }
                lockingDateLabel.clear();
            }
        });
        // The source list is captured once here for the destination filter, so it reflects the
        // rows present when this node was opened.
        DateFiltersPanel dateFiltersPanel = createDateFiltersPanel(dualTablePanel, assocDisclosureManager.getSourceAssocMos());
        lockingDateLabel.clear();
        associationsPanel.add(dateFiltersPanel, BorderLayout.NORTH);
        associationsPanel.add(dualTablePanel, BorderLayout.CENTER);
        associationsPanel.add(lockingDateLabel, BorderLayout.SOUTH);
        associationsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("associations")));
    }

    /**
     * Before the comment action runs, the action receives the DISCLOSURE_ID of the row it acts on.
     * A null row skips that step.
     */
    private JMoDualTablePanel.DefaultDualJMoActionInToolbar getDestinationAction() {
        OpenCommentAction destinationAction = new OpenCommentAction(
                entitySelectionHandler, moAccess, CommentNodeType.COMMENT_ID, CommentNodeType.CATEGORY_ID, CommentaryType.GIPS_DISCLOSURE, moSet);

        return new JMoDualTablePanel.DefaultDualJMoActionInToolbar(destinationAction) {
            @Override
            public void processBeforeAction(ManagedObject mo) {
                if (mo == null) {
                    return;
                }
                destinationAction.setSelectedDisclosureId(mo.get(AssocDisclosureType.DISCLOSURE_ID));
            }
        };
    }

    /**
     * Uses a separate OpenCommentAction from the destination toolbar, so each toolbar keeps its
     * own selected disclosure id.
     */
    private JMoDualTablePanel.DefaultDualJMoActionInToolbar getSourceAction() {
        OpenCommentAction sourceAction = new OpenCommentAction(
                entitySelectionHandler, moAccess, CommentNodeType.COMMENT_ID, CommentNodeType.CATEGORY_ID, CommentaryType.GIPS_DISCLOSURE, moSet);
        return new JMoDualTablePanel.DefaultDualJMoActionInToolbar(sourceAction) {
            @Override
            public void processBeforeAction(ManagedObject mo) {
                if (mo == null) {
                    return;
                }
                sourceAction.setSelectedDisclosureId(mo.get(AssocDisclosureType.DISCLOSURE_ID));
            }
        };
    }

    private DateFiltersPanel createDateFiltersPanel(JMoDualTablePanel dualTablePanel, MoList sourceAssocDisclosureMos) {
        DateFiltersPanel dateFiltersPanel = DateFiltersPanel.initWithLabel(ATRResource.getString("validity.date"), true, DateFiltersPanel.Choice.NONE, moAccess, isRightReadOnly);

        // A change to either the dates or the choice calls refreshTables, which reapplies the
        // filters below.
        DateFiltersPanel.OnSelectionFunctor dateFiltersSelectionFunctor = dualTablePanel::refreshTables;
        dateFiltersPanel.setOnSelectionDateFunctor(dateFiltersSelectionFunctor);
        dateFiltersPanel.setOnSelectionChoiceFunctor(dateFiltersSelectionFunctor);

        DisclosureDateFilterHandler dateFilterHandler = new DisclosureDateFilterHandler(dateFiltersPanel);
        // Rows that are in the source list are never shown on the destination side. Every other
        // row must pass the current date filter.
        dualTablePanel.getDestinationTable().setFilter(mo -> {
            if (sourceAssocDisclosureMos.contains(mo)) {
                return false;
            }
            // getFilter is called once per row, so the filter always reflects the panel's current
            // dates without any caching.
            return dateFilterHandler.getFilter().accept(mo);
        });
        return dateFiltersPanel;
    }

    /**
     * Turns the date filters panel's current state into an MoFilter on the begin and end dates of
     * the association rows.
     */
    private static class DisclosureDateFilterHandler {
        private final DateFiltersPanel dateFiltersPanel;

        private DisclosureDateFilterHandler(DateFiltersPanel dateFiltersPanel) {
            this.dateFiltersPanel = dateFiltersPanel;
        }

        /**
         * Builds a fresh visitor each time, so no state from an earlier call leaks into the next
         * filter.
         */
        public MoFilter getFilter() {
            DisclosureDateFiltersVisitor visitorDisclosure = new DisclosureDateFiltersVisitor(
                    AssocDisclosureType.BEGIN_DATE,
                    AssocDisclosureType.END_DATE
                    );
            dateFiltersPanel.visit(visitorDisclosure);
            return visitorDisclosure.getFilter();
        }

    }

    /**
     * The constraint covers audits for both firm-level and composite-level associations. It stays
     * null when no firm is selected, and the new panel gets currentSelectedFirmMo, which the
     * listener has just set.
     */
    private void createFirmAndCompositeAssocPanel() {
        ManagedObject firmMo = firmSelectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
        Constraint constraint = null;
        if (firmMo != null) {
            Integer firmId = firmMo.get(GipsFirmType.ID);
            constraint = Constraints.or(getAuditConstraintForFirm(firmId), getAuditConstraintForComposite(firmId));
        }
        firmAndCompositeAssocPanel = new FirmAndCompositeAssocPanel(currentSelectedFirmMo, moSet, entitySelectionHandler, moAccess,
                                                                    new DisclosureActionFunctor(), constraint);
    }

    private JPanel createFirmPanel() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, firmSelectionHandler, descriptionHandler, isRightReadOnly);
        // Decides whether a combo pick becomes a real firm switch. Picks with an equal key return
        // early, which also stops the restore calls below from prompting again.
        SelectionChange selectionFunctor = firmMo -> {
            if(firmMo == null) {
                firmSelectionHandler.clearSelection(GipsFirmType.INSTANCE);
                return;
            }
            // currentSelectedFirmMo is set by initSelection before any user pick, so this
            // comparison has a firm to compare against.
            if (firmMo.getKey().equals(currentSelectedFirmMo.getKey())) {
                return;
            }
            // With no pending changes the switch happens at once, and the listener's resetData
            // reloads the firm's rows.
            if (!isModified()) {
                firmSelectionHandler.select(firmMo);
                return;
            }
            int choice = JOptionPane.showConfirmDialog(
                    ByCompositeAssociationPanel.this,
                    ATRResource.getString("answer.message.doYouWantToSaveModif"),
                    ATRResource.getString("answer.message.title"),
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE
            );
            // The switch goes ahead only when commit succeeds; otherwise the current firm stays
            // selected so the unsaved changes are kept.
            if (choice == JOptionPane.YES_OPTION) {
                if (commit()) {
                    firmSelectionHandler.select(firmMo);
                } else {
                    // Clearing and then re-setting the combo puts it back on the firm still
                    // loaded. The equal-key check stops this from starting another switch.
                    firmComboBox.clearSelection();
                    firmComboBox.setSelectedItem(currentSelectedFirmMo);
                    updateUI();
                }
            } else {
                // NO switches without committing, and resetData loads the new firm's rows into
                // moSet.
                if (choice == JOptionPane.NO_OPTION) {
                    firmSelectionHandler.select(firmMo);
                } else {
                    // reset selection
                    firmComboBox.clearSelection();
                    firmComboBox.setSelectedItem(currentSelectedFirmMo);
                    updateUI();
                }
            }
        };

        GipsFirmPanel gipsFirmPanel = GipsFirmComboBoxBuilder.init(editorFactory)
                .withSelectionChange(selectionFunctor)
                .withIconProvider(moSet)
                .getWithSelectionCombo(moAccess, moSet, firmSelectionHandler);
        // Kept so that selectFirm, selectComposite, initSelection and the restore steps can drive
        // the same combo.
        firmComboBox = gipsFirmPanel.getFirmSelectionCombo();

        JPanel panel = GUIGridPanelBuilder.init(18, true)
                .add(descriptionHandler.getName(GipsFirmType.INSTANCE), gipsFirmPanel).newRow(10)
                .getFilledPanel();

        // Firm controls sit at the top. The center slot holds the firm-and-composite panel, which
        // the firm listener swaps out.
        firmPanel = new JPanel(new BorderLayout());
        firmPanel.add(panel, BorderLayout.NORTH);
        firmPanel.add(firmAndCompositeAssocPanel, BorderLayout.CENTER);

        // Fixed at 250 by 20 pixels.
        JComponentUtils.resizeComponent(firmComboBox, new Dimension(250, 20));

        return firmPanel;
    }

    /**
     * Runs six queries for one firm. They load alive portfolios of its composites (code, name and
     * type only), the composites, composite-level associations with their audits, and firm-level
     * associations with their audits.
     */
    private void resetData(ManagedObject firmMo) {
        Integer firmId = firmMo.get(GipsFirmType.ID);
        List<ManagedObject> mosToReset = moAccess.runQueries(
                moAccess.startQuery(PortfolioType.INSTANCE,
                        and(
                                equal(PortfolioType.ID, GipsCompositeType.ID),
                                equal(PortfolioType.IS_ALIVE, true),
                                equal(GipsCompositeType.FIRM_ID, firmId)
                        ))
                        .select(PortfolioType.CODE)
                        .select(PortfolioType.NAME)
                        .select(PortfolioType.PORTFOLIO_TYPE),
                moAccess.startQuery(GipsCompositeType.INSTANCE,
                        and(
                                equal(GipsCompositeType.FIRM_ID, firmId),
                                equal(GipsCompositeType.ID, PortfolioType.ID),
                                equal(PortfolioType.IS_ALIVE, true)
                        )).selectAll(),
                moAccess.startQuery(CommentAssocType.INSTANCE,
                        and(
                                equal(CommentAssocType.ENTITY_ID, GipsCompositeType.ID),
                                equal(CommentAssocType.ENTITY_TYPE_ID, TEntityTypeType.COMPOSITE),
                                equal(PortfolioType.ID, CommentAssocType.ENTITY_ID),
                                equal(PortfolioType.IS_ALIVE, true),
                                equal(GipsCompositeType.FIRM_ID, firmId)
                        )).selectAll(),
                moAccess.startQuery(CommentAssocAuditType.INSTANCE, getAuditConstraintForComposite(firmId)).selectAll(),
                moAccess.startQuery(CommentAssocType.INSTANCE,
                        and(
                                equal(CommentAssocType.ENTITY_ID, firmId),
                                equal(CommentAssocType.ENTITY_TYPE_ID, TEntityTypeType.FIRM)
                        )).selectAll(),
                moAccess.startQuery(CommentAssocAuditType.INSTANCE, getAuditConstraintForFirm(firmId)).selectAll()
        );
        // Passes the four types whose rows are replaced by the query results. Categories,
        // comments, firms and users from loadData are not in this list.
        moSet.reset(new ObjectType[]{GipsCompositeType.INSTANCE, PortfolioType.INSTANCE, CommentAssocType.INSTANCE, CommentAssocAuditType.INSTANCE}, mosToReset);
    }

    /**
     * Audit rows for associations whose entity is the firm itself.
     */
    private Constraint getAuditConstraintForFirm(Integer firmId) {
        return and(
                equal(CommentAssocAuditType.COMMENT_ASSOC_ID, CommentAssocType.ID),
                equal(CommentAssocType.ENTITY_ID, firmId),
                equal(CommentAssocType.ENTITY_TYPE_ID, TEntityTypeType.FIRM)
        );
    }

    /**
     * Audit rows for associations whose entity is an alive composite of the firm, matched through
     * the portfolio with the same id.
     */
    private Constraint getAuditConstraintForComposite(Integer firmId) {
        return and(
                equal(CommentAssocAuditType.COMMENT_ASSOC_ID, CommentAssocType.ID),
                equal(CommentAssocType.ENTITY_TYPE_ID, TEntityTypeType.COMPOSITE),
                equal(CommentAssocType.ENTITY_ID, PortfolioType.ID),
                equal(GipsCompositeType.ID, PortfolioType.ID),
                equal(PortfolioType.IS_ALIVE, true),
                equal(GipsCompositeType.FIRM_ID, firmId)
        );
    }

    /**
     * Handles adds and removes between the two tables and keeps the CommentAssocType rows in step.
     * addMo reads destinationAssocMos and hasAssocWithNullEndDate, which only addMos sets, so
     * single adds need to go through addMos.
     */
    private class DisclosureSelectionFunctor implements JMoDualTablePanel.AddRemoveInterceptor {
        private final AssocDisclosureManager assocDisclosureManager;
        private boolean hasAssocWithNullEndDate;
        private MoList destinationAssocMos;
        private final AssocDisclosureRendererParameters assocDisclosureRendererParameters;

        private DisclosureSelectionFunctor(AssocDisclosureManager assocDisclosureManager) {
            this.assocDisclosureManager = assocDisclosureManager;
            assocDisclosureRendererParameters = new AssocDisclosureRendererParameters();
        }

        /**
         * Only disclosures that are already associated get a color: blue, or yellow when selected.
         * Every other row returns null colors, which leaves the table's own defaults.
         */
        private class AssocDisclosureStyle implements Style {
            private final boolean destinationDisclosure;

            private AssocDisclosureStyle(boolean destinationDisclosure) {
                this.destinationDisclosure = destinationDisclosure;
            }

            @Override
            public Color getForegroundColor(boolean isSelected) {
                if (!destinationDisclosure) {
                    return null;
                }
                return isSelected ? Color.YELLOW : Color.BLUE;
            }

            @Override
            public Color getBackgroundColor() {
                return null;
            }

            @Override
            public int getFontStyle() {
                return Font.PLAIN;
            }

            @Override
            public Color getSelectedBackgroundColor() {
                return null;
            }

            @Override
            public Border getCellSelectionBorder() {
                return null;
            }

            @Override
            public boolean isFullyFilled() {
                return true;
            }
        }

        /**
         * Colors the rows in the left table whose disclosure already has a destination row. The id
         * list is a snapshot, refreshed after every batch add or remove.
         */
        private class AssocDisclosureRendererParameters implements RendererParameters {
            private List<Integer> destinationDisclosureIds;

            private AssocDisclosureRendererParameters() {
                this.destinationDisclosureIds = MoUtils.getValues(assocDisclosureManager.getDestinationAssocMos(), AssocDisclosureType.DISCLOSURE_ID);
            }

            @Override
            public Style getStyle(ManagedObject mo) {
                boolean isDestinationDisclosure = destinationDisclosureIds.contains(mo.get(AssocDisclosureType.DISCLOSURE_ID));
                return new AssocDisclosureStyle(isDestinationDisclosure);
            }

            void setDestinationDisclosureIds(List<Integer> destinationDisclosureIds) {
                this.destinationDisclosureIds = destinationDisclosureIds;
            }
        }

        @Override
        public ObjectType getLeadingObjectType() {
            return AssocDisclosureType.INSTANCE;
        }

        @Override
        public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
            if(isLeftTable) {
                builder.sortOnNextColumn()
                        .addColorColumn(AssocDisclosureType.CODE, assocDisclosureRendererParameters)
                        .addColorColumn(AssocDisclosureType.SHORT_DEFINITION, assocDisclosureRendererParameters)
                        .addColorColumn(AssocDisclosureType.DISCLOSURE_ID, assocDisclosureRendererParameters);
            } else {
                builder.sortOnNextColumn()
                        .addColumn(AssocDisclosureType.CODE)
                        .addColumn(AssocDisclosureType.SHORT_DEFINITION)
                        .addColumn(AssocDisclosureType.DISCLOSURE_ID)
                        .addEditableColumn(AssocDisclosureType.BEGIN_DATE, createEditorProvider(AssocDisclosureType.BEGIN_DATE, false))
                        .addEditableColumn(AssocDisclosureType.END_DATE, createEditorProvider(AssocDisclosureType.END_DATE, true));
            }
        }

        /**
         * A cell is read-only while its current date is locked. The combo listener also pulls any
         * locked date the user picks back to the lock date.
         */
        private CellEditorProvider createEditorProvider(DateField dateField, boolean allowNullDate) {
            DefaultCellEditorProvider editorProvider = new DefaultCellEditorProvider(dateField) {
                @Override
                public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler handler) {
                    JMoMonthComboBox dateEditor = (JMoMonthComboBox)super.getEditor(moSet, isolatedSelectionHandler, handler);
                    dateEditor.addActionListener(new DateEditorActionListener(dateEditor, allowNullDate));
                    return dateEditor;
                }
            };
            editorProvider.setReadOnlyProvider(
                    assocDisclosueMo -> isLocked(assocDisclosueMo.get(dateField), allowNullDate, getEntityLockingDate())
            );
            return editorProvider;
        }

        private class DateEditorActionListener implements ActionListener {

            private final JMoMonthComboBox dateEditor;
            private final boolean allowNullDate;

            private DateEditorActionListener(JMoMonthComboBox dateEditor, boolean allowNullDate) {
                this.dateEditor = dateEditor;
                this.allowNullDate = allowNullDate;
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // If the picked date is locked, the editor is set to the lock date of the current
                // node, which is the earliest value the checks here still accept.
                if (isLocked(dateEditor.getDate(), allowNullDate, getEntityLockingDate())) {
                    // reset
                    dateEditor.setDate(getEntityLockingDate().getDate());
                }
            }

        }

        /**
         * A row counts as associated when the manager lists it among the destination rows.
         */
        @Override
        public boolean isAssociated(ManagedObject assocDisclosureMo) {
            return assocDisclosureManager.isDestinationMo(assocDisclosureMo);
        }

        /**
         * Creates a new CommentAssocType row for this node and then a destination row linked to it
         * by the new id. The new association begins at the later of the previous association's end
         * date and the lock date, and it has no end date.
         */
        @Override
        public void addMo(ManagedObject localAssocMoToDuplicate) {
            Integer disclosureId = localAssocMoToDuplicate.get(AssocDisclosureType.DISCLOSURE_ID);

            // find last active disclosure
            Date lastEndDate = null;
            MoList destinationMos = MoUtils.filter(destinationAssocMos, AssocDisclosureType.DISCLOSURE_ID, disclosureId);
            if (!destinationMos.isEmpty()) {
                // check there is no disclosure with end date = null
                MoList assocWithNullEndDate = MoUtils.filter(destinationMos, AssocDisclosureType.END_DATE, null);
                // Any open-ended destination row for the same disclosure blocks the add. The flag
                // makes addMos show one warning for the whole batch.
                if (!assocWithNullEndDate.isEmpty()) {
                    hasAssocWithNullEndDate = true;
                    // cannot add : would imply having in DB an association between the same entity and the same
                    // disclosure without any end date
                    return;
                }
                // The rows are sorted by END_DATE with the comparator's false flag, and the first
                // row's end date is taken as the previous end.
                destinationMos.sort(new MoFieldComparator(AssocDisclosureType.END_DATE, false));
                lastEndDate = destinationMos.get(0).get(AssocDisclosureType.END_DATE);
            }

            // For example, if the previous association ended in June and the lock date is March,
            // the new one begins in June. If the lock date is later, the lock date is used, so a
            // new row never begins before the lock.
            lastEndDate = DateUtils.maxDate(lastEndDate, getEntityLockingDate().getDate());

            Integer disclosureAssocId = addDisclosureAssocInMoSet(
                    disclosureId,
                    FirmAndCompositeAssocPanel.getSelectedEntityId(currentFirmAndCompositeMo),
                    FirmAndCompositeAssocPanel.getSelectedEntityTypeId(currentFirmAndCompositeMo),
                    lastEndDate,
                    null);


            assocDisclosureManager.createDestinationMo(localAssocMoToDuplicate, disclosureAssocId, lastEndDate);
        }


        @Override
        public void removeMo(ManagedObject assocDisclosureMo) {
            // The linked CommentAssocType row is found through DISCLOSURE_ASSOC_ID. If it is not
            // in moSet, neither row is deleted.
            ManagedObject gipsAssocMo = MoLinkUtils.findTargetMo(assocDisclosureMo, AssocDisclosureType.DISCLOSURE_ASSOC_ID, moSet);

            if (gipsAssocMo != null) {
                moSet.delete(assocDisclosureMo.getKey());
                moSet.delete(gipsAssocMo.getKey());
            }
        }

        @Override
        public void addMos(ManagedObject[] mos) {
            // The flag is reset and the destination rows are read once per batch, before the loop.
            // The warning then covers any row in the batch that was skipped.
            hasAssocWithNullEndDate = false;
            destinationAssocMos = assocDisclosureManager.getDestinationAssocMos();
            for (ManagedObject mo : mos) {
                addMo(mo);
            }
            if (hasAssocWithNullEndDate) {
                JOptionPane.showMessageDialog(
                        ByCompositeAssociationPanel.this,
                        Message.warning("msg.gips.association.nullEndDate"),
                        ATRResource.getString("answer.message.title"),
                        JOptionPane.WARNING_MESSAGE
                );
            }
            // Colors are refreshed and the current node is selected again, so the other listeners
            // on the handler see the changed associations.
            assocDisclosureRendererParameters.setDestinationDisclosureIds(MoUtils.getValues(assocDisclosureManager.getDestinationAssocMos(), AssocDisclosureType.DISCLOSURE_ID));
            entitySelectionHandler.forceSelect(currentFirmAndCompositeMo);
        }

        @Override
        public void removeMos(ManagedObject[] mos) {
            for (ManagedObject mo : mos) {
                removeMo(mo);
            }
            assocDisclosureRendererParameters.setDestinationDisclosureIds(MoUtils.getValues(assocDisclosureManager.getDestinationAssocMos(), AssocDisclosureType.DISCLOSURE_ID));
        }

    }

    /**
     * Copies an entity's associations onto composites below it. Only associations beginning after
     * the current node's lock date are copied, and the same rule decides which existing rows are
     * replaced.
     */
    private class DisclosureActionFunctor implements FirmAndCompositeAssocPanel.ActionFunctor {

        @Override
        public void processImpactSetting(Integer entityId, Integer entityTypeId) {
            // The lock date comes from currentFirmAndCompositeMo, not from each child composite.
            MoList assocMos = moSet.getAll(CommentAssocType.INSTANCE, new AndFilter(
                    new GreaterThanFilter(CommentAssocType.BEGIN_DATE, getEntityLockingDate().getDate()),
                    new MoFieldFilter(CommentAssocType.ENTITY_ID, entityId),
                    new MoFieldFilter(CommentAssocType.ENTITY_TYPE_ID, entityTypeId)
            ));
            MoList compositeChildMos = new MoList();
            // Type 58 copies to every composite in moSet. Type 60 copies to the composites found
            // by following the parent links from entityId.
            if (Utils.equals(58, entityTypeId)) {
                compositeChildMos.addAll(moSet.getAll(GipsCompositeType.INSTANCE));
            }
            if (Utils.equals(60, entityTypeId)) {
                getChildrenMos(entityId, compositeChildMos);
            }
            // Sorting by composite id makes the new association ids come out in a fixed order.
            compositeChildMos.sort(new MoFieldComparator(GipsCompositeType.ID));
            for (ManagedObject compositeChildMo : compositeChildMos) {
                // Each child first loses its composite-level rows that begin after the lock date.
                // It then gets one copy of each selected row, with entity type 60 and the same
                // comment and dates.
                deleteDisclosureAssocMos(compositeChildMo);
                for (ManagedObject assocMo : assocMos) {
                    addDisclosureAssocInMoSet(
                            assocMo.get(CommentAssocType.COMMENT_ID),
                            compositeChildMo.get(GipsCompositeType.ID),
                            60,
                            assocMo.get(CommentAssocType.BEGIN_DATE),
                            assocMo.get(CommentAssocType.END_DATE)
                    );
                }
            }
            entitySelectionHandler.forceSelect(currentFirmAndCompositeMo);
        }

        private void deleteDisclosureAssocMos(ManagedObject compositeChildMo) {
            MoList disclosureAssocMosToDelete = moSet.getAll(CommentAssocType.INSTANCE, new AndFilter(
                    new GreaterThanFilter(CommentAssocType.BEGIN_DATE, getEntityLockingDate().getDate()),
                    new MoFieldFilter(CommentAssocType.ENTITY_ID, compositeChildMo.get(GipsCompositeType.ID)),
                    new MoFieldFilter(CommentAssocType.ENTITY_TYPE_ID, TEntityTypeType.COMPOSITE)
            ));
            for (ManagedObject disclosureAssocMo : disclosureAssocMosToDelete) {
                moSet.delete(disclosureAssocMo.getKey());
            }
        }

        /**
         * Walks depth-first, adding each level's direct children before going down into them.
         * There is no visited set, so the parent links need to form a tree.
         */
        private void getChildrenMos(Integer compositeId, MoList childrenMos) {
            MoList mos = moSet.getAll(GipsCompositeType.INSTANCE, new MoFieldFilter(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID, compositeId));
            childrenMos.addAll(mos);
            for (ManagedObject mo : mos) {
                getChildrenMos(mo.get(GipsCompositeType.ID), childrenMos);
            }
        }
    }

    /**
     * Creates the row under a new key and sets its five fields. The returned id is what callers
     * store as the link on the mirrored local row.
     */
    private Integer addDisclosureAssocInMoSet(Integer disclosureId, Integer entityId, Integer entityTypeId, Date beginDate, Date endDate) {
        Integer disclosureAssocId = gipsDisclosureAssocIdProvider.nextId();
        Key disclosureAssocKey = KeyBuilder.createSingle(CommentAssocType.INSTANCE, disclosureAssocId);
        ManagedObject disclosureAssocMo = moSet.create(disclosureAssocKey);
        moSet.update(disclosureAssocMo.getKey(), CommentAssocType.COMMENT_ID, disclosureId);
        moSet.update(disclosureAssocMo.getKey(), CommentAssocType.BEGIN_DATE, beginDate);
        moSet.update(disclosureAssocMo.getKey(), CommentAssocType.END_DATE, endDate);
        moSet.update(disclosureAssocMo.getKey(), CommentAssocType.ENTITY_ID, entityId);
        moSet.update(disclosureAssocMo.getKey(), CommentAssocType.ENTITY_TYPE_ID, entityTypeId);
        return disclosureAssocId;
    }

	/**
	 * The lock is the firm's when the node's entity type is FIRM, and the composite's otherwise.
	 */
	private EntityLockingDate getEntityLockingDate() {
        Integer entityId = FirmAndCompositeAssocPanel.getSelectedEntityId(currentFirmAndCompositeMo);
        Integer entityTypeId = FirmAndCompositeAssocPanel.getSelectedEntityTypeId(currentFirmAndCompositeMo);
        if (TEntityTypeType.FIRM == entityTypeId) {
            return dataLockingManager.getFirmEntityLockingDate(entityId);
        } else {
            return dataLockingManager.getCompositeEntityLockingDate(entityId);
        }
	}

    /**
     * A date counts as locked when the lock reports it locked. Otherwise, with allowNullDate
     * false, a null date counts as locked whenever a lock date exists.
     */
    private boolean isLocked(Date date, boolean allowNullDate, EntityLockingDate entityLockingDate) {
        if (entityLockingDate.isLocked(date)) {
            return true;
        }
        if (allowNullDate) {
            // no check if the date is null
            return false;
        }
		// For example, a null begin date under a set lock date gives true, so the begin cell stays
		// read-only and the row cannot be removed.
		return entityLockingDate.getDate() != null && date == null;
    }
}
