/*
 * Shows which portfolio managers are assigned to one portfolio and lets the user add, remove and
 * re-date those assignments. loadData gathers the portfolio, its association records and every
 * portfolio manager into one MoSet; createLayout then builds a read-only portfolio name field, a
 * table of associations and a toolbar of actions, all handed that same set, selection handler and
 * description handler. Edits made by the actions stay in the set until commit pushes them through
 * MoAccess, and isModified reports whether the set holds unsaved changes.
 */
package com.brabetor.attrib.client.panels.portfolio.lom.portfoliomanager;

import com.brabetor.attrib.client.panels.portfolio.lom.actions.RemoveAssociationAction;
import com.brabetor.attrib.client.panels.portfolio.lom.portfoliomanager.actions.CreateAssociationFromPortfolioManagerAction;
import com.brabetor.attrib.client.panels.portfolio.lom.portfoliomanager.actions.EditAssociationFromPortfolioAction;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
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
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gips.PortfolioAssoc;
import com.brabetor.gips.PortfolioManagerPortfolioAssoc;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.gips.PortfolioManagerAssocType;
import com.brabetor.metamodel.gips.PortfolioManagerType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * Panneau d'association entre les classes {@link com.brabetor.metamodel.gips.PortfolioManagerType Portfolio Managers} et {@link com.brabetor.metamodel.portfolio.PortfolioType Portfolio}.
 */
public class ViewPortfolioManagerAssignationPanel extends AbstractJMoPanel {

	private final ManagedObject portfolioMo;
	private final MoAccess moAccess;
	private final boolean isReadOnly;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Id source for new association records, passed only to the create action.
	 */
	private final NextIdProvider portfolioManagerAssocNextIdProvider;
	/**
	 * Assigned by loadData rather than in the constructor, so it cannot be final. The table and
	 * actions receive the instance current when createLayout runs.
	 */
	private MoSet moSet;
	/**
	 * One association helper shared by the create action and the three date-editing actions.
	 */
	private final PortfolioAssoc portfolioAssoc;

	public ViewPortfolioManagerAssignationPanel(ManagedObject portfolioMo, MoAccess moAccess, boolean isReadOnly) {
		this.portfolioMo = portfolioMo;
		this.moAccess = moAccess;
		this.isReadOnly = isReadOnly;

		this.portfolioAssoc = new PortfolioManagerPortfolioAssoc();
		this.selectionHandler = new MoSelectionHandler();
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.portfolioManagerAssocNextIdProvider = NextIdUtils.getNextIdProvider(10,PortfolioManagerAssocType.INSTANCE, moAccess);

		// Must run before createLayout, because the table and every action are built from moSet,
		// which is still null until loadData assigns it.
		loadData();
		createLayout();
	}

	/**
	 * The owning frame delegates its own isModified here, so the frame's unsaved-changes check
	 * depends on the shared set recording every action's edits.
	 */
	public boolean isModified() {
		return moSet.containsChanges();
	}

	/**
	 * Sends all pending changes in the set in one call with the default audit comment and returns
	 * the MoAccess result, which the frame's commit passes straight back.
	 */
	public boolean commit() {
		return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
	}

	@Override
	protected void loadData() {
		// Only associations whose PORTFOLIO_ID equals this portfolio's ID are loaded, with all
		// their columns.
		final MoList portfolioManagerAssocMos = moAccess.startQuery(PortfolioManagerAssocType.INSTANCE, Constraints.equal(PortfolioManagerAssocType.PORTFOLIO_ID, portfolioMo.get(PortfolioType.ID)))
				.selectAll()
				.execute();
		// Every portfolio manager is loaded, not only the assigned ones, but with just its code
		// and name columns. With the managers in the same set, the stringifiers can resolve each
		// association's manager link, and the create action can offer managers to pick from.
		this.moSet = MoSetBuilder.init(moAccess.getLocale())
				.add(portfolioMo)
				.addAll(portfolioManagerAssocMos)
				.addAll(moAccess.startQuery(PortfolioManagerType.INSTANCE)
								.select(PortfolioManagerType.CODE)
								.select(PortfolioManagerType.FIRST_NAME)
								.select(PortfolioManagerType.LAST_NAME)
								.execute())
				.getMoSet();
	}

	protected void createLayout() {
		this.setLayout(new BorderLayout());
		this.add(createPortfolioInfoPanel(), BorderLayout.NORTH);
		this.add(createPortfolioManagerAssocPanel(), BorderLayout.CENTER);
	}

	private JPanel createPortfolioInfoPanel() {
		final JTextField textField = new JTextField(portfolioMo.get(PortfolioType.NAME));
		textField.setEditable(false);
		textField.setName("portfolioName");

		final JPanel panel = GUIGridPanelBuilder.init()
				.add(ATRResource.getString("portfolio"), textField) //$NON-NLS-1$  
				.getFilledPanel();
		panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("infoType"))); //$NON-NLS-1$
		JComponentUtils.resizeComponent(textField,new Dimension(400, 20));

		return panel;
	}

	private JPanel createPortfolioManagerAssocPanel() {
		// Column order here fixes the indexes used below: 0 is the manager, 1 its code, 2 the
		// begin date and 3 the end date. setDefaultSorted is called right after the first column
		// is added. Multiple selection lets the remove action work on several rows at once.
		final JMoTable portfolioManagerAssocTable = JMoTableBuilder.init(PortfolioManagerAssocType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isReadOnly)
				.addColumn(descriptionHandler.getName(PortfolioManagerType.INSTANCE), new PortfolioManagerStringifier(descriptionHandler))
				.setDefaultSorted()
				.addColumn(descriptionHandler.getName(PortfolioManagerType.CODE), new PortfolioManagerCodeStringifier(descriptionHandler))
				.addColumn(PortfolioManagerAssocType.BEGIN_DATE)
				.addColumn(PortfolioManagerAssocType.END_DATE)
				.setSelectionMultiple(true)
				.getTable();

		// Gives the manager column 300 pixels and each of the three narrower columns 50.
		TableUtils.resizeColumn(portfolioManagerAssocTable, 0, 300);
		TableUtils.resizeColumn(portfolioManagerAssocTable, 1, 50);
		TableUtils.resizeColumn(portfolioManagerAssocTable, 2, 50);
		TableUtils.resizeColumn(portfolioManagerAssocTable, 3, 50);

		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(createToolbar(), BorderLayout.NORTH);
		panel.add(new JScrollPane(portfolioManagerAssocTable), BorderLayout.CENTER);
		return panel;
	}

	private JToolBar createToolbar() {
		final JToolBar toolBar = new JToolBar();

		toolBar.add(createViewPortfolioManagerBtn());
		toolBar.addSeparator();
		// JToolBar.add(Action) returns the JButton it creates, so each name is set on that button
		// rather than on the action.
		toolBar.add(createAddPortfolioManagerAssociationButton()).setName("addButton");
		toolBar.add(createDeletePortfolioManagerAssociationButton()).setName("deleteButton");
		toolBar.add(createEditPortfolioManagerAssociationButton()).setName("editButton");
		toolBar.add(createEditPortfolioManagerAssociationBeginDateButton()).setName("editBeginDateButton");
		toolBar.add(createEditPortfolioManagerAssociationEndDateButton()).setName("editEndDateButton");

		return toolBar;
	}

	/**
	 * Bouton d'ouverture du Portfolio Manager sélectionné.
	 * @return bouton ouvrant la fiche détaillée du Portfolio Manager
	 */
	private JMoFrameButton createViewPortfolioManagerBtn() {
		// The action is keyed on the association's PORTFOLIO_MANAGER_ID link, so it opens the
		// manager that the selected association points to, not the association itself.
		final MoOpenFrameAction openPortfolioManagerAction = OpenFrameActionCreatorRepository.getOpenFrameAction(PortfolioManagerAssocType.PORTFOLIO_MANAGER_ID,
				selectionHandler,
				moAccess,
				moSet,
				this,
				ActionPropertiesProvider.NULL);

		final JMoFrameButton viewPortfolioManagerBtn = new JMoFrameButton(openPortfolioManagerAction, PortfolioManagerAssocType.INSTANCE, selectionHandler);
		// Clears the text the button would otherwise take from its action.
		viewPortfolioManagerBtn.setText("");
		viewPortfolioManagerBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
		// The button starts disabled, since no association is selected when the panel opens.
		viewPortfolioManagerBtn.setEnabled(false);
		viewPortfolioManagerBtn.setName("viewPortfolioManagerBtn");
		return viewPortfolioManagerBtn;
	}

	/**
	 * Action associée au bouton d'ajout.
	 * Crée une association entre le Portfolio édité et un Portfolio Manager.
	 */
	private Action createAddPortfolioManagerAssociationButton() {
		// Receives the portfolio, the id provider and the shared set, so a new association is
		// linked to this portfolio and lands in the same set that isModified and commit inspect.
		return new CreateAssociationFromPortfolioManagerAction(portfolioMo,portfolioManagerAssocNextIdProvider,moSet,
				moAccess,this,portfolioAssoc);
	}

	/**
	 * Action associée au bouton de retrait.
	 * Supprime les associations sélectionnées entre le Portfolio édité et ses Portfolio Managers.
	 */
	private Action createDeletePortfolioManagerAssociationButton(){
		// Works on the rows in the shared selection handler and changes the shared set. Nothing is
		// stored until commit.
		return RemoveAssociationAction.initFromPortfolio(selectionHandler,moSet, moAccess);
	}

	/**
	 * Action associée au bouton de modification des dates.
	 * Modifie les dates de début et de fin d'une association
	 * entre un Portfolio Manager et le Portfolio.
	 */
	private Action createEditPortfolioManagerAssociationButton(){
		// The three date actions differ only in their factory method: both dates, begin date only
		// or end date only.
		return EditAssociationFromPortfolioAction.initForBeginAndEndDates(selectionHandler,moAccess,moSet,this, portfolioAssoc);
	}


	/**
	 * Action associée au bouton de modification de la date de début.
	 * Modifie la date de début d'une association
	 * entre un Portfolio Manager et le Portfolio.
	 */
	private Action createEditPortfolioManagerAssociationBeginDateButton(){
		return EditAssociationFromPortfolioAction.initForBeginDate(selectionHandler,moAccess,moSet,this, portfolioAssoc);
	}

	/**
	 * Action associée au bouton de modification de la date de fin.
	 * Modifie la date de fin d'une association
	 * entre un Portfolio Manager et le Portfolio.
	 */
	private Action createEditPortfolioManagerAssociationEndDateButton(){
		return EditAssociationFromPortfolioAction.initForEndDate(selectionHandler,moAccess,moSet,this, portfolioAssoc);
	}

	/**
	 * Renders the first table column by following the association's manager link within the set.
	 */
	private static class PortfolioManagerStringifier implements MoStringifier {

		private final MoStringifier moStringifier;

		private PortfolioManagerStringifier(MoDescriptionHandler descriptionHandler) {
			this.moStringifier = descriptionHandler.getStringifier(PortfolioManagerType.INSTANCE);
		}

		@Override
		public String toString(ManagedObject portfolioManagerAssocMo, ReadOnlyMoSet moSet) {
			// The lookup searches only the given set, so it depends on loadData having added the
			// portfolio managers.
			final ManagedObject portfolioManagerMo = MoLinkUtils.findTargetMo(portfolioManagerAssocMo, PortfolioManagerAssocType.PORTFOLIO_MANAGER_ID,moSet);
			// The linked manager may be absent from the set. The row then shows a localized label
			// followed by the raw id, so an association with PORTFOLIO_MANAGER_ID 42 displays as
			// that label plus " [42]".
			if (portfolioManagerMo == null) {
				return ATRResource.getString("group.management.restricted") + " [" + portfolioManagerAssocMo.get(PortfolioManagerAssocType.PORTFOLIO_MANAGER_ID) + "]"; //$NON-NLS-1$
			}
			return moStringifier.toString(portfolioManagerMo, moSet);

		}
	}

	/**
	 * Public, unlike the name stringifier. It resolves the manager the same way but renders the
	 * manager's CODE.
	 */
	public static class PortfolioManagerCodeStringifier implements MoStringifier {

		private final MoStringifier moStringifier;

		public PortfolioManagerCodeStringifier(MoDescriptionHandler descriptionHandler) {
			this.moStringifier = descriptionHandler.getStringifier(PortfolioManagerType.CODE);
		}

		@Override
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
			final ManagedObject portfolioManagerMo = MoLinkUtils.findTargetMo(mo, PortfolioManagerAssocType.PORTFOLIO_MANAGER_ID,moSet);

			// An unresolved manager gives an empty cell here, while the name column shows the
			// label and id instead.
			if (portfolioManagerMo == null) {
				return ""; //$NON-NLS-1$
			}

			return moStringifier.toString(portfolioManagerMo, moSet);
		}
	}

}
