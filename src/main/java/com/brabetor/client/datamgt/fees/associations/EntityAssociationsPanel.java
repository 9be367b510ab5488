/*
 * Lets the user manage which entities a fee is associated with, shown in a two-table panel. The
 * left table lists association rows with no fee and no begin date, and the right table lists rows
 * tied to the current fee that have a begin date. Adding rows from left to right asks for a begin
 * date and goes through a closed-period check before the association manager stores them. Removing
 * rows deletes them, and editing replaces the selected rows with copies that carry a new date.
 * After a change, the fee held by the outside selection handler is selected again. refresh must
 * supply a fee before the filters narrow the tables or the filter and view-all actions become
 * usable.
 */
package com.brabetor.client.datamgt.fees.associations;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.InputDialog;
import com.brabetor.client.dialogs.MessageTableDialog;
import com.brabetor.client.framemanager.types.FeeEntityAssociation;
import com.brabetor.client.framemanager.types.FeeEntityTypeVisitor;
import com.brabetor.client.utils.icons.PortfolioTypeIconConverter;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MessageHandler;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.DualJMoActionInToolbar;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanelBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFeeCategoryType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
class EntityAssociationsPanel extends JPanel {

    /**
     * Static, so every dialog built by this class reuses the same label as the blank filler row
     * under the date field.
     */
    private static final JComponent EMPTY_JLABEL = new JLabel(" ");

    /**
     * Null until refresh is called; while null, both additional table filters return
     * MoFilter.NONE.
     */
    private Integer feeId;
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final boolean isRightReadOnly;
    /**
     * Selection of the dual table itself, separate from externalSelectionHandler, which holds the
     * fee and fee category chosen outside this panel.
     */
    private final MoSelectionHandler selectionHandler;
    private final AssociationManager associationManager;
    private final MoAccess moAccess;
    private final MoSelectionHandler externalSelectionHandler;
    private final AssocInfoProvider assocInfoProvider;

    private JMoDualTablePanel dualTablePanel;
    private JMoDualTablePanel.DefaultDualJMoActionInToolbar filterAction;
    private JMoDualTablePanel.DefaultDualJMoActionInToolbar viewAllAction;

    EntityAssociationsPanel(MoSet moSet, MoAccess moAccess,
	    MoSelectionHandler externalSelectionHandler, AssociationManager associationManager,
	    AssocInfoProvider assocInfoProvider, boolean isRightReadOnly) {
	this.moSet = moSet;
	this.moAccess = moAccess;
	this.externalSelectionHandler = externalSelectionHandler;
	this.associationManager = associationManager;
	this.assocInfoProvider = assocInfoProvider;
	this.descriptionHandler = moAccess.getDescriptionHandler();
	this.isRightReadOnly = isRightReadOnly;
	// createLayout comes last because it reads every field assigned above.
	this.selectionHandler = new MoSelectionHandler();
	createLayout();
    }

    void refresh(Integer feeId) {
	// feeId is stored before the tables refresh because the functor's filters and isAssociated
	// read it during that refresh.
	this.feeId = feeId;
	dualTablePanel.refreshTables();
	filterAction.setEnabled(true);
	viewAllAction.setEnabled(true);
    }

    /**
     * Gives the last association selected in the left table, or null if the table panel has not
     * been built yet.
     */
    ManagedObject getSourceSelectedAssocMo() {
	if (dualTablePanel == null) {
	    return null;
	}
	return dualTablePanel.getSourceSelectionHandler().getLastSelectedMo(AssocType.INSTANCE);
    }

    ManagedObject getDestinationSelectedAssocMo() {
	if (dualTablePanel == null) {
	    return null;
	}
	return dualTablePanel.getDestinationSelectionHandler().getLastSelectedMo(AssocType.INSTANCE);
    }

    /**
     * The list wraps the selection array at a fixed size; it is null if the table panel has not
     * been built yet.
     */
    private List<ManagedObject> getDestinationSelectedAssocMos() {
	if (dualTablePanel == null) {
	    return null;
	}
	ManagedObject[] assocMos = dualTablePanel.getDestinationSelectionHandler().getLastSelectedMos(AssocType.INSTANCE);
	return Arrays.asList(assocMos);
    }

    private void createLayout() {
	FeeAssocDualTableFunctor dualTableFunctor = new FeeAssocDualTableFunctor();
	// processBeforeAction re-enables the action on every selection change once a fee is known, so
	// it then stays usable whatever row is selected.
	this.filterAction = new JMoDualTablePanel.DefaultDualJMoActionInToolbar(new FilterAction()) {
	    @Override
	    public void processBeforeAction(ManagedObject mo) {
		setEnabled(feeId != null);
	    }
	};
	filterAction.setEnabled(false);
	this.viewAllAction = new JMoDualTablePanel.DefaultDualJMoActionInToolbar(new ViewAllAction()) {
	    @Override
	    public void processBeforeAction(ManagedObject mo) {
		setEnabled(feeId != null);
	    }
	};
	viewAllAction.setEnabled(false);
	JMoDualTablePanel.DefaultDualJMoActionInToolbar editAction = new JMoDualTablePanel.DefaultDualJMoActionInToolbar(new EditionAction()) {
	    @Override
	    public void processBeforeAction(ManagedObject mo) {
		setEnabled(!isRightReadOnly);
	    }
	};
	// The wrapper starts disabled, and its processBeforeAction then enables it whenever the right
	// side is not read-only.
	editAction.setEnabled(false);
	// The functor supplies columns, filters and add/remove handling. The left toolbar gets
	// open-frame, filter and view-all, and the right toolbar gets open-frame and edit.
	this.dualTablePanel = JMoDualTablePanelBuilder
		.init(AssocType.INSTANCE, selectionHandler, descriptionHandler, moSet, isRightReadOnly)
		.setMultipleFunctor(dualTableFunctor).setListLabel(assocInfoProvider.getDualTableListLabel())
		.addSimpleActionInSourceToolbar(assocInfoProvider.getSourceEntityOpenFrameAction(this))
		.addSimpleActionInDestinationToolbar(assocInfoProvider.getDestinationEntityOpenFrameAction(this))
		.addActionInDestinationToolbar(editAction).addActionInSourceToolbar(filterAction)
		.addActionInSourceToolbar(viewAllAction).get();

	// For portfolios, addColumns puts the type icon in column 0, so that column is narrowed in
	// both tables.
	if (assocInfoProvider.getFeeEntityAssociation() == FeeEntityAssociation.PORTFOLIO) {
	    TableUtils.resizeIconColumn(dualTablePanel.getSourceTable(), 0);
	    TableUtils.resizeIconColumn(dualTablePanel.getDestinationTable(), 0);
	}
	setLayout(new BorderLayout());
	add(dualTablePanel);
    }

    private ManagedObject getSelectedFeeMo() {
	return externalSelectionHandler.getLastSelectedMo(FeeType.INSTANCE);
    }

    /**
     * Shows the filter.on icon while the provider reports filtering, and otherwise filter.off with
     * the "filter.disable" text; both toolbar actions call this after they run.
     */
    void updateIconActions() {
	if (assocInfoProvider.isFilteringApplied()) {
	    filterAction.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("filter.on"));
	    filterAction.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("Filter"));
	    filterAction.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("Filter"));
	} else {
	    filterAction.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("filter.off"));
	    filterAction.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("filter.disable"));
	    filterAction.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("filter.disable"));
	}
    }

    private void removeAssocMo(ManagedObject assocMo) {
	associationManager.deleteAssociation(assocMo);
    }

    private void addAssocMos(List<ManagedObject> sourceAssocMos, Date beginDate) {
	MessageHandler messageHandler = new MessageHandler();
	ManagedObject feeMo = getSelectedFeeMo();
	ManagedObject feeCategoryMo = externalSelectionHandler.getLastSelectedMo(TFeeCategoryType.INSTANCE);
	// -1 marks that no fee category is selected outside this panel.
	int feeCategoryId;
	if (feeCategoryMo != null) {
	    feeCategoryId = feeCategoryMo.get(TFeeCategoryType.ID);
	} else {
	    feeCategoryId = -1;
	}
	// Associations are added only when the closed-period check passes; either step may record
	// messages in the same handler.
	boolean valid = associationManager.checkClosedPeriodDate(sourceAssocMos, beginDate, messageHandler, moAccess);
	if (valid) {
	    associationManager.addAssociations(sourceAssocMos, feeMo.get(FeeType.ID), beginDate,
		    messageHandler, feeCategoryId);
	}
	// Warnings take precedence: if both warnings and errors exist, only the yes/no dialog appears.
	// Choosing yes deletes this fee's associations for the same entities dated after beginDate.
	if (messageHandler.hasWarnings()) {
	    MessageTableDialog tableDialog = new MessageTableDialog(messageHandler.getMessages(), moSet,
		    descriptionHandler, new AssocMoStringifier(), MessageTableDialog.Option.YES_NO, this);
	    boolean isOk = tableDialog.showDialog();
	    if (isOk) {// Delete associations after the begin date
		associationManager.deleteAssociationsAfter(sourceAssocMos, feeMo.get(FeeType.ID), beginDate);
	    }
	} else if (messageHandler.hasErrors()) {
	    MessageTableDialog tableDialog = new MessageTableDialog(messageHandler.getMessages(), moSet,
		    descriptionHandler, new AssocMoStringifier(), MessageTableDialog.Option.OK, this);
	    tableDialog.showDialog();
	}
	// The fee is selected again in every case, even when nothing was added.
	externalSelectionHandler.forceSelect(feeMo);
    }

    /**
     * Plugs into the dual table to give its columns, its membership test and its row filters. It
     * routes the table's add and remove requests to the association manager.
     */
    private class FeeAssocDualTableFunctor
	    implements JMoDualTablePanel.DualTableFunctor, JMoDualTablePanel.AddRemoveInterceptor {

	@Override
	public ObjectType getLeadingObjectType() {
	    return AssocType.INSTANCE;
	}

	@Override
	public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
	    if (assocInfoProvider.getFeeEntityAssociation() == FeeEntityAssociation.PORTFOLIO) {
		// The icon comes from the portfolio row found by the association's portfolio id; the
		// converter gets null when the association or that portfolio is missing.
		IconConverter ptfIconConverter = new PortfolioTypeIconConverter(assocMo -> {
		    if (assocMo == null) {
			return null;
		    }
		    ManagedObject portfolioMo = moSet
			    .findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, assocMo.get(AssocType.PORTFOLIO_ID)));
		    if (portfolioMo == null) {
			return null;
		    }
		    return portfolioMo.get(PortfolioType.PORTFOLIO_TYPE);
		});
		builder.addIconColumn("", ptfIconConverter)
			.setCurrentColumnHeaderToolTip(descriptionHandler.getName(PortfolioType.PORTFOLIO_TYPE));
	    }
	    // The left table shows name and code only; the right table also shows the begin date and a
	    // computed end date.
	    if (isLeftTable) {
		    builder.addColumn(ATRResource.getString("Name"), assocInfoProvider.getNameStringifier())
			    .setDefaultSorted()
			    .addColumn(ATRResource.getString("Code"), assocInfoProvider.getCodeStringifier());
	    } else {
		builder.addColumn(ATRResource.getString("Name"), assocInfoProvider.getNameStringifier())
			.setDefaultSorted()
			.addColumn(ATRResource.getString("Code"), assocInfoProvider.getCodeStringifier())
			.addColumn(ATRResource.getString("begin_date"), AssocType.BEGIN_DATE)
			.addColumn(ATRResource.getString("endDate"), (MoStringifier) (assocMo, moSet) -> {
			    Integer shareId = assocMo.get(AssocType.SHARE_ID);
			    Date beginDate = assocMo.get(AssocType.BEGIN_DATE);
			    Integer portfId = assocMo.get(AssocType.PORTFOLIO_ID);
			    Date endDate = associationManager.getEndDate(shareId, beginDate, portfId);
			    if (endDate == null) {
				return "";
			    }
			    return DateUtils.format(endDate);
			});
	    }
	}

	@Override
	public boolean isAssociated(ManagedObject assocMo) {
	    Integer shareId = assocMo.get(AssocType.SHARE_ID);
	    Integer portfId = assocMo.get(AssocType.PORTFOLIO_ID);
	    return associationManager.hasAssocMos(feeId, shareId, portfId);
	}

	@Override
	public void addMo(ManagedObject assocMo) {
	}

	@Override
	public void removeMo(ManagedObject assocMo) {
	    removeAssocMo(assocMo);
	    ManagedObject selectedFeeMo = getSelectedFeeMo();
	    externalSelectionHandler.forceSelect(selectedFeeMo);
	}

	@Override
	public void addMos(ManagedObject[] sourceAssocMos) {
	    DatesDialogFunctor datesDialogFunctor = new DatesDialogFunctor();
	    InputDialog inputDialog = InputDialog.init(EntityAssociationsPanel.this, datesDialogFunctor);
	    if (!inputDialog.show()) {
		return;
	    }
	    Date beginDate = datesDialogFunctor.getBeginDate();
	    addAssocMos(Arrays.asList(sourceAssocMos), beginDate);
	}

	@Override
	public void removeMos(ManagedObject[] mos) {
	    for (ManagedObject mo : mos) {
		removeMo(mo);
	    }
	}

	@Override
	public boolean isUnique(ManagedObject assocMo) {
	    return false;
	}

	@Override
	public MoFilter getSourceAdditionalFilter() {
	    if (feeId == null) {
		return MoFilter.NONE;
	    }

	    return new AndFilter(new IsNullFilter(AssocType.FEE_ID), new IsNullFilter(AssocType.BEGIN_DATE),
		    assocInfoProvider.getTableFilter());
	}

	@Override
	public MoFilter getDestinationAdditionalFilter() {
	    if (feeId == null) {
		return MoFilter.NONE;
	    }
	    return new AndFilter(new IsNotNullFilter(AssocType.BEGIN_DATE), new MoFieldFilter(AssocType.FEE_ID, feeId),
		    assocInfoProvider.getTableFilter());
	}
    }

    /**
     * Names the rows listed in message dialogs, using the provider's name stringifier; a null row
     * gives an empty string.
     */
    private class AssocMoStringifier implements MoStringifier {
	@Override
	public String toString(ManagedObject assocMo, ReadOnlyMoSet moSet) {
	    if (assocMo == null) {
		return "";
	    }
	    return assocInfoProvider.getNameStringifier().toString(assocMo, moSet);
	}
    }

    /**
     * Builds the begin-date input panel; the picker depends on the entity kind: a month picker for
     * composites and a day picker for portfolios and shares.
     */
    private class DatesDialogFunctor implements InputDialog.Functor {
	private DateComponent beginDateComboBox;
	private final JPanel panel;
	/**
	 * Set by the edit action so that the title comes from the right-table selection instead of the
	 * left one.
	 */
	private boolean forDestination;

	private DatesDialogFunctor() {
	    FeeEntityAssociation.visit(assocInfoProvider.getFeeEntityAssociation(), new FeeEntityTypeVisitor() {

		@Override
		public void visitPortfolio() {
		    beginDateComboBox = new GUIDateComboBox();
		}

		@Override
		public void visitComposite() {
		    beginDateComboBox = new GUIMonthComboBox(moSet.getCurrentLocale());
		}

		@Override
		public void visitShare() {
		    beginDateComboBox = new GUIDateComboBox();
		}
	    });
	    beginDateComboBox.setName("beginDateCombo");
	    panel = GUIGridPanelBuilder.init().newRow(20).add(new JLabel(ATRResource.getString("begin_date")))
		    .add(beginDateComboBox).newRow().add(EMPTY_JLABEL).getPanel();
	    panel.setBorder(BorderFactory.createEtchedBorder());
	}

	@Override
	public boolean inputsAreValid() {
	    return beginDateComboBox.getDate() != null;
	}

	@Override
	public JPanel createPanel() {
	    return panel;
	}

	@Override
	public String getDialogTitle() {
	    // The title names the entity when exactly one row is selected on the side being handled.
	    // Otherwise it falls back to the generic begin-date label.
	    ManagedObject[] selectAssocMos = (forDestination ? dualTablePanel.getDestinationSelectionHandler()
		    : dualTablePanel.getSourceSelectionHandler()).getLastSelectedMos(AssocType.INSTANCE);
	    // A null selection and a multi-row selection both fall back to the generic label.
	    if (selectAssocMos == null || selectAssocMos.length != 1) {
		return ATRResource.getString("begin_date");
	    }
	    return assocInfoProvider.getNameStringifier().toString(selectAssocMos[0], moSet);
	}

	Date getBeginDate() {
	    return beginDateComboBox.getDate();
	}

	/**
	 * The edit action passes null here when the selected rows have no single shared begin date.
	 */
	void setBeginDate(Date beginDate) {
	    beginDateComboBox.setDate(beginDate);
	}
    }

    /**
     * Runs the provider's filter on this panel, then refreshes the icon and text to show the new
     * filtering state; table selection is ignored.
     */
    private class FilterAction extends CustomAbstractAction implements DualJMoActionInToolbar {
	private FilterAction() {
	    putValue(Action.SMALL_ICON, IconsResource.getImageIcon("filter.on"));
	    putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("Filter"));
	    putValue(Action.LONG_DESCRIPTION, ATRResource.getString("Filter"));
	    putValue(Action.NAME, ATRResource.getString("Filter"));
	    setEnabled(true);
	}

	@Override
	public void actionPerformed() {
	    assocInfoProvider.filter(EntityAssociationsPanel.this);
	    EntityAssociationsPanel.this.updateIconActions();
	}

	@Override
	public void setSelectedMo(ManagedObject mo) {
	}
    }

    /**
     * Asks the provider to show all rows, then refreshes the filter icon, since that may change
     * the filtering state; table selection is ignored.
     */
    private class ViewAllAction extends CustomAbstractAction implements DualJMoActionInToolbar {
	ViewAllAction() {
	    putValue(Action.SMALL_ICON, IconsResource.getImageIcon("refresh.icon"));
	    putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("load.all"));
	    putValue(Action.LONG_DESCRIPTION, ATRResource.getString("load.all"));
	    putValue(Action.NAME, ATRResource.getString("load.all"));
	    setEnabled(true);
	}

	@Override
	public void actionPerformed() {
	    assocInfoProvider.showAll(EntityAssociationsPanel.this);
	    EntityAssociationsPanel.this.updateIconActions();
	}

	@Override
	public void setSelectedMo(ManagedObject mo) {
	}
    }

    private class EditionAction extends CustomAbstractAction {

	EditionAction() {
	    putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-edit"));
	    putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.Edit") + "...");
	    putValue(Action.LONG_DESCRIPTION, ATRResource.getString("button.Edit"));
	    putValue(Action.NAME, ATRResource.getString("button.Edit"));
	    setEnabled(false);
	}

	/**
	 * Editing changes the begin date by replacing rows: each selected association is cloned with
	 * the new date, the old one is deleted, and the clones are re-added through the same checks as
	 * a new addition. The originals are deleted only if the closed-period check passes.
	 */
	@Override
	public void actionPerformed() {
	    List<ManagedObject> assocMos = getDestinationSelectedAssocMos();
	    DatesDialogFunctor datesDialogFunctor = new DatesDialogFunctor();
	    // Must be set before the dialog opens, because the title is read from the selection of the
	    // side it names.
	    datesDialogFunctor.forDestination = true;
	    // Two rows dated on the same day prefill that date; rows with different dates give null.
	    datesDialogFunctor.setBeginDate(getCommonBeginDate(assocMos));
	    InputDialog inputDialog = InputDialog.init(EntityAssociationsPanel.this, datesDialogFunctor);
	    if (!inputDialog.show()) {
		return;
	    }
	    Date beginDate = datesDialogFunctor.getBeginDate();
	    List<ManagedObject> sourceAssocMos = new ArrayList<ManagedObject>();
	    for (ManagedObject assocMo : assocMos) {
		// Each copy is a clone of the original with only BEGIN_DATE replaced.
		ManagedObject mo = assocMo.cloneBuilder().set(AssocType.BEGIN_DATE, beginDate).getMo();
		sourceAssocMos.add(mo);
	    }
	    // Messages from this check are discarded; addAssocMos runs the check again with its own
	    // handler and shows what it finds.
	    if (associationManager.checkClosedPeriodDate(sourceAssocMos, beginDate, new MessageHandler(), moAccess)) {
		for (ManagedObject assocMo : assocMos) {
		    removeAssocMo(assocMo);
		}
	    }
	    // The copies go through the same path as a fresh addition, including the warning and error
	    // dialogs.
	    addAssocMos(sourceAssocMos, beginDate);
	    ManagedObject selectedFeeMo = getSelectedFeeMo();
	    externalSelectionHandler.forceSelect(selectedFeeMo);
	}

	@Override
	public void setEnabled(boolean newValue) {
	    // The argument is ignored: the action is enabled exactly when the right side is not
	    // read-only, even through the constructor's setEnabled(false).
	    super.setEnabled(!isRightReadOnly);
	}

	private Date getCommonBeginDate(List<ManagedObject> assocMos) {
	    // Returns the begin date only when all given rows share one; no rows or several distinct
	    // dates give null.
	    Set<Date> beginDates = MoUtils.getDistinctValues(assocMos, AssocType.BEGIN_DATE);
	    if (beginDates.size() == 1) {
		return beginDates.iterator().next();
	    }
	    return null;
	}

    }

}
