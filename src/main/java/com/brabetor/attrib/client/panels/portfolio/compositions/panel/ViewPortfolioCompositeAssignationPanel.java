/*
 * Shows one portfolio's links to GIPS composites in a table and lets the user add, delete and edit
 * those links and their begin and end dates. The constructor loads every needed object into one
 * shared MoSet, builds a commit functor around it, and then lays out the table and toolbar. The
 * table, the toolbar actions and the functor all share that MoSet and the selection handler, so
 * any action's edits land in the same set the functor later saves. The functor first runs a global
 * check on a local copy of the compositions. If the check passes, it opens an impact dialog that
 * applies the changes and then runs the follow-up server operations.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel;

import com.brabetor.attrib.client.panels.portfolio.compositions.panel.actions.AddPortfolioIntoCompositeAction;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.actions.DeletePortfolioCompositeAssociationAction;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.actions.EditPortfolioCompositeAssociationAction;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.actions.EditPortfolioCompositeAssociationDateAction;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.actions.RestrictedAccessManager;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.checks.LOMCompositionGlobalChecker;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.impact.PtfCompositionsImpactRetriever;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.actions.composite.ShowCompositionsForGipsCompositeAction;
import com.brabetor.client.actions.portfolio.OpenPortfolioFrameAction;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.impact.impacttrigger.ResultImpactTriggerDialog;
import com.brabetor.client.utils.CommitFunctor;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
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
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.composites.operations.gips.ApprovalDateUpdaterOperationContext;
import com.brabetor.interfaces.composites.operations.gips.GipsMembershipsUpdaterOperationContext;
import com.brabetor.interfaces.datamgt.operations.portfolio.PortfolioCompositionSynchroniserOperationContext;
import com.brabetor.metamodel.gips.DisclosureLgType;
import com.brabetor.metamodel.gips.DisclosureType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.TDisclosureTypeLgType;
import com.brabetor.metamodel.gips.TDisclosureTypeType;
import com.brabetor.metamodel.gips.TGipsFirmTypeType;
import com.brabetor.metamodel.gips.TReasonTypeType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * A panel allowing to add, edit and delete one or more {@link PortfolioHierarchyCompositionType MOs} linking the same {@link PortfolioType portfolio} with a range of {@link GipsCompositeType
 * Gips composite portfolios}.
 */
public class ViewPortfolioCompositeAssignationPanel extends AbstractJMoPanel {
	private final MoAccess moAccess;
	/**
	 * Not final because loadData assigns it; the table, actions and impact retriever receive this
	 * reference when they are built.
	 */
	private MoSet mainMoSet;
	private final MoSelectionHandler selectionHandler;
	private final ManagedObject portfolioMo;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Handed to every editing action; called with a composite id to validate and persist the
	 * pending edits of that composite.
	 */
	private final CommitPortfolioCompositeAssociationFunctor commitPortfolioCompositeAssociationFunctor;
	private final PtfCompositionsImpactRetriever ptfCompositionsImpactRetriever;

	/**
	 * Order matters: loadData must fill mainMoSet before the impact retriever, the functor's
	 * captured set and createLayout use it.
	 */
	public ViewPortfolioCompositeAssignationPanel(ManagedObject portfolioMo, MoAccess moAccess) {
		this.portfolioMo = portfolioMo;
		this.moAccess = moAccess;
		descriptionHandler = moAccess.getDescriptionHandler();
		selectionHandler = new MoSelectionHandler();

		loadData();

		ptfCompositionsImpactRetriever = new PtfCompositionsImpactRetriever(mainMoSet, true);

		// Returns false without saving when LOMCompositionGlobalChecker reports an error, after
		// showing the message. Otherwise it returns the result of the impact dialog, which runs
		// the CommitFunctor built by commitImpl for this composite.
		commitPortfolioCompositeAssociationFunctor = compositeId -> {
			// The check runs on a local copy made from mainMoSet, so the checker works on a
			// separate set built from the pending edits.
			MoSet compositionLocalMoSet = PtfCompositionPanelUtils.createLocalCompositionMoSet(mainMoSet);
			final String errorMessage = LOMCompositionGlobalChecker.init(compositeId, compositionLocalMoSet).run()
					.getErrorMessage();
			if (errorMessage != null) {
				MessageDialog.showMessageDialog(this, errorMessage);
				return false;
			}
			return ResultImpactTriggerDialog.init(moAccess, this, commitImpl(compositeId),
							IATriggerDialogType.Mode.SCREEN_DATA_CHANGES)
					.withImpactRetriever(ptfCompositionsImpactRetriever)
					.showDialog(false);
		};

		createLayout();
	}

	/**
	 * Always false, because edits are persisted per action through the commit functor, not through
	 * the panel.
	 */
	@Override
	public boolean isModified() {
		return false;
	}

	/**
	 * Always succeeds; there is nothing pending at panel level to save.
	 */
	@Override
	public boolean commit() {
		return true;
	}

	@Override
	protected void loadData() {
		// The equality of PARENT_PTF_ID with GipsCompositeType.ID works as a join, so only rows
		// whose parent is a GIPS composite are counted. This yields the ids of the composites that
		// contain this portfolio.
		Set<Integer> parentPtfCompositionMos = moAccess
				.startQuery(
						PortfolioHierarchyCompositionType.INSTANCE, Constraints.and(Constraints.equal(PortfolioHierarchyCompositionType.CHILD_PTF_ID, portfolioMo.get(PortfolioType.ID)),
								Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, GipsCompositeType.ID)))
				.select(PortfolioHierarchyCompositionType.PARENT_PTF_ID)
				.execute()
				.getUniqueValues(PortfolioHierarchyCompositionType.PARENT_PTF_ID);
		// Loads every composition row of those composites, including rows for other member
		// portfolios. The global check needs them; the table filter hides them.
		MoList ptfCompositionMos = moAccess.startQuery(PortfolioHierarchyCompositionType.INSTANCE, Constraints.and(Constraints.in(PortfolioHierarchyCompositionType.PARENT_PTF_ID, parentPtfCompositionMos)))
				.selectAll()
				.execute();

		// Selects the disclosures referenced as DISCLOSURE_IN by this portfolio's composite rows;
		// the next constraint does the same for DISCLOSURE_OUT. Both are reused for DisclosureType
		// and DisclosureLgType.
		Constraint disclosuresInWhere = Constraints.and(Constraints.equal(DisclosureType.ID, PortfolioHierarchyCompositionType.DISCLOSURE_IN),
				Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, GipsCompositeType.ID),
				Constraints.equal(PortfolioHierarchyCompositionType.CHILD_PTF_ID, portfolioMo.get(PortfolioType.ID)));
		Constraint disclosuresOutWhere = Constraints.and(Constraints.equal(DisclosureType.ID, PortfolioHierarchyCompositionType.DISCLOSURE_OUT),
				Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, GipsCompositeType.ID),
				Constraints.equal(PortfolioHierarchyCompositionType.CHILD_PTF_ID, portfolioMo.get(PortfolioType.ID)));

		// Combines cached language and disclosure-type typologies with the composition rows and
		// with trimmed columns of all composites, portfolios and firms. It also adds this
		// portfolio's firm associations, the parent composites' languages, the disclosures and
		// their texts, one parameter row and the initial reason types.
		mainMoSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(TLanguageType.INSTANCE, TLanguageLgType.INSTANCE, TDisclosureTypeType.INSTANCE, TDisclosureTypeLgType.INSTANCE))
				.addAll(ptfCompositionMos)
				.addAll(moAccess.startQuery(GipsCompositeType.INSTANCE)
						.select(GipsCompositeType.ID)
						.select(GipsCompositeType.FIRM_ID)
						.select(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID)
						.select(GipsCompositeType.IS_ADMINISTRATIVE)
						.select(GipsCompositeType.START_DATE)
						.select(GipsCompositeType.END_DATE)
						.select(GipsCompositeType.POOLED_FUND_TYPE)
						.execute())
				.addAll(moAccess.startQuery(PortfolioType.INSTANCE)
						.select(PortfolioType.ID)
						.select(PortfolioType.CODE)
						.select(PortfolioType.NAME)
						.select(PortfolioType.PORTFOLIO_TYPE)
						.execute())
				.addAll(moAccess.startQuery(GipsFirmType.INSTANCE)
						.select(GipsFirmType.TYPE_ID)
						.select(GipsFirmType.COMPOSITE_TYPE_ID)
						.execute())
				.addAll(moAccess.startQuery(GipsFirmAssocType.INSTANCE, Constraints.equal(GipsFirmAssocType.PORTFOLIO_ID, portfolioMo.get(PortfolioType.ID)))
						.selectAll()
						.execute())
				.addAll(moAccess.startQuery(PortfolioLanguageType.INSTANCE, Constraints.and(
								Constraints.equal(PortfolioLanguageType.PORTF_ID, PortfolioHierarchyCompositionType.PARENT_PTF_ID),
								Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, GipsCompositeType.ID),
								Constraints.equal(PortfolioHierarchyCompositionType.CHILD_PTF_ID, portfolioMo.get(PortfolioType.ID))))
						.selectAll().execute())
				.addAll(moAccess.startQuery(DisclosureType.INSTANCE, Constraints.or(disclosuresInWhere, disclosuresOutWhere))
						.selectAll()
						.execute())
				.addAll(moAccess.startQuery(DisclosureLgType.INSTANCE, Constraints.and(Constraints.equal(DisclosureLgType.DISCLOSURE_ID, DisclosureType.ID),
								Constraints.or(disclosuresInWhere, disclosuresOutWhere))).selectAll()
						.execute())
				// loads reason in mode when unspecified
				.addAll(moAccess.startQuery(ATTRParamType.INSTANCE, Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_COMPOSITE_REASON_IN_MODE.getParamName()))
						.select(ATTRParamType.ATTR_VALUE)
						.execute())
				.addAll(TReasonTypeType.INSTANCE.getInitialMos())
				.getMoSet();
	}

	/**
	 * The read-only portfolio name goes at the top, and the composites table with its toolbar
	 * fills the centre.
	 */
	protected void createLayout() {
		setLayout(new BorderLayout());

		add(createPortfolioInfoPanel(), BorderLayout.NORTH);
		add(createPortfolioCompositesPanel(), BorderLayout.CENTER);
	}

	private JPanel createPortfolioInfoPanel() {
		// Read-only display of the portfolio's name; the name "portfolioName" lets tests or tools
		// find the field.
		final JTextField textField = new JTextField(portfolioMo.get(PortfolioType.NAME));
		textField.setEditable(false);
		textField.setName("portfolioName");

		JPanel panel = GUIGridPanelBuilder.init()
				.add(ATRResource.getString("portfolio"), textField)
				.getFilledPanel();
		panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("infoType")));
		JComponentUtils.resizeComponent(textField, new Dimension(400, 20));
		return panel;
	}

	private JPanel createPortfolioCompositesPanel() {
		// Columns in order: type icon, composite name (default sort), composite code, begin date,
		// end date. The filter keeps only rows whose child is this portfolio.
		final JMoTable compositesTable = JMoTableBuilder.init(PortfolioHierarchyCompositionType.INSTANCE, mainMoSet,
						selectionHandler, descriptionHandler, MoStatusProvider.NULL, true)
				.addIconColumn("", new PortfolioCompositeAssocIconConverter())
				.addColumn(descriptionHandler.getName(GipsCompositeType.INSTANCE), new PortfolioNameStringifier(), PortfolioHierarchyCompositionType.PARENT_PTF_ID)
				.setDefaultSorted()
				.addColumn(descriptionHandler.getName(PortfolioType.CODE), new PortfolioCodeStringifier())
				.addColumn(PortfolioHierarchyCompositionType.BEGIN_DATE)
				.addColumn(PortfolioHierarchyCompositionType.END_DATE)
				.setFilter(new MoFieldFilter(PortfolioHierarchyCompositionType.CHILD_PTF_ID, portfolioMo.get(PortfolioType.ID)))
				.getTable();

		// Indexes follow the column order above: 0 icon, 1 name, 2 code, 3 begin date; the end
		// date column keeps its default width.
		TableUtils.resizeIconColumn(compositesTable, 0);
		TableUtils.resizeColumn(compositesTable, 1, 300);
		TableUtils.resizeColumn(compositesTable, 2, 50);
		TableUtils.resizeColumn(compositesTable, 3, 50);

		JToolBar toolBar = new JToolBar();
		toolBar.add(createOpenPtfButton());
		toolBar.add(createViewCompositionButton());
		toolBar.addSeparator();
		// Component names are set on the created toolbar buttons so they can be looked up by name.
		toolBar.add(createAddPortfolioIntoCompositeAction()).setName("addPortfolioIntoCompositeAction");
		toolBar.add(createDeletePortfolioCompositeAssociationAction()).setName("deletePortfolioCompositeAssociationAction");
		toolBar.add(createEditPortfolioCompositeAssociationAction()).setName("editPortfolioCompositeAssociationAction");
		toolBar.addSeparator();
		// The begin-date instance gets true and the impact retriever. The end-date instance below
		// gets false and is built without a retriever.
		final EditPortfolioCompositeAssociationDateAction editPortfolioCompositeAssociationBeginDateAction = new EditPortfolioCompositeAssociationDateAction(commitPortfolioCompositeAssociationFunctor, true,
						selectionHandler, moAccess, mainMoSet, this, ptfCompositionsImpactRetriever);
		toolBar.add(editPortfolioCompositeAssociationBeginDateAction).setName("editPortfolioCompositeAssociationBeginDateAction");
		final EditPortfolioCompositeAssociationDateAction editPortfolioCompositeAssociationEndDateAction = new EditPortfolioCompositeAssociationDateAction(commitPortfolioCompositeAssociationFunctor, false,
						selectionHandler, moAccess, mainMoSet, this);
		toolBar.add(editPortfolioCompositeAssociationEndDateAction).setName("editPortfolioCompositeAssociationEndDateAction");

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(compositesTable), BorderLayout.CENTER);
		panel.add(toolBar, BorderLayout.NORTH);
		return panel;
	}

	/**
	 * The impact dialog runs the returned functor. It records whether compositions changed before
	 * applyChanges runs, then, inside applyChanges, runs the follow-up operations.
	 */
	private CommitFunctor commitImpl(Integer compositeId) {
		return () -> {
			final MoOperationErrorCallbackDialog errorCallback = new MoOperationErrorCallbackDialog(this);
			// Must visit the changes before applyChanges, so the flag describes the edits being
			// saved in this call.
			final PtfCompositionsEditionPanel.DetectChangesOnCompositions changeSetVisitor = new PtfCompositionsEditionPanel.DetectChangesOnCompositions();
			mainMoSet.safeVisitChanges(changeSetVisitor);
			return moAccess.applyChanges(mainMoSet, () -> {
				// Always runs for the edited composite; the operations below depend on what the
				// composite's row in mainMoSet says.
				moAccess.runOperation(new PortfolioCompositionSynchroniserOperationContext(compositeId, errorCallback));
				// If the composite is not in mainMoSet, only the synchroniser runs.
				final ManagedObject mo = mainMoSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId));
				if (mo != null) {
					final Integer parentCompositeId = mo.get(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID);
					// A composite with no parent gets its approval date updated. A child composite
					// instead has its parent's memberships updated, and only when compositions
					// changed. Example: composite 12 with parent 5 and a changed composition runs
					// the synchroniser on 12, then the memberships update on 5, with no approval
					// update.
					if (parentCompositeId == null) {
						moAccess.runOperation(new ApprovalDateUpdaterOperationContext(compositeId, errorCallback));
					}
					else {
						if (changeSetVisitor.hasCompositionChanges) {
							moAccess.runOperation(new GipsMembershipsUpdaterOperationContext(parentCompositeId, errorCallback));
						}
					}
				}
			});
		};
	}

	/**
	 * Gets the impact retriever, unlike the delete action below.
	 */
	private Action createEditPortfolioCompositeAssociationAction() {
		return new EditPortfolioCompositeAssociationAction(commitPortfolioCompositeAssociationFunctor, selectionHandler, mainMoSet, this, moAccess, ptfCompositionsImpactRetriever);
	}

	private CustomAbstractAction createDeletePortfolioCompositeAssociationAction() {
		return new DeletePortfolioCompositeAssociationAction(commitPortfolioCompositeAssociationFunctor, selectionHandler, mainMoSet, this, moAccess);
	}

	/**
	 * The add action needs the portfolio MO, because it creates new rows for this portfolio rather
	 * than acting on a selection.
	 */
	private AddPortfolioIntoCompositeAction createAddPortfolioIntoCompositeAction() {
		final AddPortfolioIntoCompositeAction addPortfolioIntoCompositeAction = new AddPortfolioIntoCompositeAction(commitPortfolioCompositeAssociationFunctor, portfolioMo, mainMoSet, this, moAccess);
		addPortfolioIntoCompositeAction.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("add"));
		return addPortfolioIntoCompositeAction;
	}

	private JMoFrameButton createOpenPtfButton() {
		// The repository returns an action opening the target of PARENT_PTF_ID, the composite
		// portfolio of the selected row. The cast assumes it returns an OpenPortfolioFrameAction
		// for that field.
		OpenPortfolioFrameAction openAction = (OpenPortfolioFrameAction) OpenFrameActionCreatorRepository.getOpenFrameAction(PortfolioHierarchyCompositionType.PARENT_PTF_ID, selectionHandler, moAccess,
				mainMoSet, this, ActionPropertiesProvider.NULL);
		// Configures the action for GIPS composites before the button wraps it.
		OpenPortfolioFrameAction.initForGips(openAction, moAccess);
		JMoFrameButton openPtfButton = new JMoFrameButton(openAction, PortfolioHierarchyCompositionType.INSTANCE, selectionHandler);
		// Clears the text so the button shows no label.
		openPtfButton.setText("");
		openPtfButton.setName("openPtfButton");
		return openPtfButton;
	}

	/**
	 * Builds a button that shows the compositions of the composite behind the selected row.
	 */
	private JMoFrameButton createViewCompositionButton() {
		ShowCompositionsForGipsCompositeAction.CompositionProvider compositionProvider = new ShowCompositionsForGipsCompositeAction.CompositionProvider() {

			@Override
			public ManagedObject getPortfMo() {
				final ManagedObject portfCompoMo = selectionHandler.getLastSelectedMo(PortfolioHierarchyCompositionType.INSTANCE);
				if (portfCompoMo == null) {
					return null;
				}
				return MoLinkUtils.findTargetMo(portfCompoMo, PortfolioHierarchyCompositionType.PARENT_PTF_ID, mainMoSet);
			}

			@Override
			public Key getPortfCompoKey() {
				final ManagedObject portfCompoMo = selectionHandler.getLastSelectedMo(PortfolioHierarchyCompositionType.INSTANCE);
				if (portfCompoMo == null) {
					return null;
				}
				return portfCompoMo.getKey();
			}
		};

		MoOpenFrameAction viewCompositionAction = new ShowCompositionsForGipsCompositeAction(moAccess, compositionProvider);

		JMoFrameButton viewCompositionButton = new JMoFrameButton(viewCompositionAction, PortfolioHierarchyCompositionType.INSTANCE, selectionHandler);
		// The update functor returns false for rows that RestrictedAccessManager marks as
		// restricted in mainMoSet.
		viewCompositionButton.setUpdateFunctor(portfCompoMo -> !RestrictedAccessManager.isRestricted(portfCompoMo, mainMoSet));
		viewCompositionButton.setText("");
		viewCompositionButton.setName("viewCompositionButton");

		return viewCompositionButton;
	}

	/**
	 * Name column text. Because loadData queries all portfolios, a parent missing from the set is
	 * shown with the restricted label and the raw id, e.g. "... [42]".
	 */
	private static class PortfolioNameStringifier implements MoStringifier {

		@Override
		public String toString(ManagedObject portfCompoMo, ReadOnlyMoSet moSet) {
			final ManagedObject portfMo = MoLinkUtils.findTargetMo(portfCompoMo, PortfolioHierarchyCompositionType.PARENT_PTF_ID, moSet);
			if (portfMo == null) {
				// restricted portfolio
				return ATRResource.getString("group.management.restricted") + " [" +
						portfCompoMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID) + "]";
			}
			return portfMo.get(PortfolioType.NAME);
		}
	}

	/**
	 * Code column text; an empty string when the parent portfolio is not in the set, so restricted
	 * rows show no code.
	 */
	private static class PortfolioCodeStringifier implements MoStringifier {

		@Override
		public String toString(ManagedObject portfCompoMo, ReadOnlyMoSet moSet) {
			final ManagedObject portfMo = MoLinkUtils.findTargetMo(portfCompoMo, PortfolioHierarchyCompositionType.PARENT_PTF_ID, moSet);
			if (portfMo == null) {
				return "";
			}
			return portfMo.get(PortfolioType.CODE);
		}
	}

	/**
	 * Non-static because it reads mainMoSet and moAccess of the enclosing panel.
	 */
	private class PortfolioCompositeAssocIconConverter implements IconConverter {

		@Override
		public ImageIcon toIcon(ManagedObject assocMo) {
			if (assocMo == null) {
				return null;
			}
			final ManagedObject compositeMo = getCompositeMo(assocMo);
			if (GipsCompositeType.isAdministrative(compositeMo)) {
				return IconRepository.ADMINISTRATIVE_COMPOSITE_ICON;
			}
			if (GipsCompositeType.isLimitedPooledFund(compositeMo)) {
				return IconRepository.LIMITED_POOLED_FUND_COMPOSITE_ICON;
			}
			if (GipsCompositeType.isBroadPooledFund(compositeMo)) {
				return IconRepository.BROAD_POOLED_FUND_COMPOSITE_ICON;
			}
			if (TGipsFirmTypeType.isInClassificationFirm(compositeMo, mainMoSet)) {
				return IconRepository.CLASSIFICATION_ICON;
			}
			return null;
		}

		@Override
		public MoStringifier getStringifier() {
			return new MoStringifier() {
				@Override
				public String toString(ManagedObject assocMo, ReadOnlyMoSet moSet) {
					if (assocMo == null) {
						return "";
					}
					final ManagedObject compositeMo = getCompositeMo(assocMo);
					// The received ReadOnlyMoSet is cast to MoSet for the firm-type check.
					if (TGipsFirmTypeType.isInClassificationFirm(compositeMo, (MoSet) moSet)) {
						return moAccess.getDescriptionHandler().getStringifier(TGipsFirmTypeType.INSTANCE)
								.toString(TGipsFirmTypeType.MO_CLASSIFICATION_TYPE, moSet);
					}
					if (GipsCompositeType.isLimitedPooledFund(compositeMo)) {
						return ATRResource.getString("gips.composite.limitedPooledFund");
					}
					if (GipsCompositeType.isBroadPooledFund(compositeMo)) {
						return ATRResource.getString("gips.composite.broadPooledFund");
					}
					return moAccess.getDescriptionHandler().getStringifier(TGipsFirmTypeType.INSTANCE)
							.toString(TGipsFirmTypeType.MO_STRATEGY_TYPE, moSet);
				}
			};
		}

		/**
		 * Looks the composite up in mainMoSet by the row's parent id, not in a set passed by the
		 * caller. It returns null when that composite was not loaded.
		 */
		private ManagedObject getCompositeMo(ManagedObject assocMo) {
			final Integer compositeId = assocMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID);
			return mainMoSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId));
		}
	}
}
