/*
 * Shows, for one share, the periods during which each fee version applied, with the scale bands of
 * the selected row in a lower pane. The constructor loads every fee, association, version and
 * scale linked to the share into one MO set. It then derives in memory one FeesByShare row per fee
 * version within each association period, replacing any FeesByShare rows in that set. The upper
 * table is built over that set, and a selection listener swaps the lower pane's content. The panel
 * never edits data; its toolbar and popup actions read the selected row through the shared
 * selection handler.
 */
package com.brabetor.client.datamgt.fees.byshare;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.fees.actions.FeeAssociationsViewAction;
import com.brabetor.client.datamgt.fees.actions.FeeCharacteristicsViewAction;
import com.brabetor.client.framemanager.types.FeeEntityAssociation;
import com.brabetor.client.framemanager.types.FeeEntityProvider;
import com.brabetor.client.framemanager.types.FeeEntityTypeVisitor;
import com.brabetor.client.utils.comparable.SimpleDateMoComparableProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.StrictlyLesserThanFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.fee.FeeScaleType;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TFeeTypeType;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * Displays the fees which are applicable to a share between two dates
 * 
 */
public class FeesBySharePanel extends AbstractJMoPanel {

	/**
	 * Passed as the ordering flag both to the fee-version comparator in getFeeVersionMos and to
	 * the begin-date column's comparable provider.
	 */
	private static final boolean DESCENDING = false;

	private final MoAccess moAccess;

	private final boolean isRightReadOnly;

	private final FeeEntityProvider entityProvider;

	private final MoDescriptionHandler descriptionHandler;

	/**
	 * Lower pane of the split; created once in createLayout and emptied and refilled by the
	 * selection listener each time a row is selected.
	 */
	private JPanel feeScalesPanel;

	/**
	 * Single store for the queried fees, associations, versions, scales, share and portfolio rows,
	 * plus the derived FeesByShare rows; read by the tables, title, stringifiers and providers.
	 */
	private MoSet moSet;

	/**
	 * Shared by the upper table, the selection listener and every view action, so the toolbar and
	 * popup act on the same selected row.
	 */
	private final MoSelectionHandler selectionHandler = new MoSelectionHandler();

	private JMoTable feesByShareTable;

	public FeesBySharePanel(FeeEntityProvider entityProvider, MoAccess moAccess, boolean isRightReadOnly) {
		this.entityProvider = entityProvider;
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;
		this.descriptionHandler = moAccess.getDescriptionHandler();

		// Must run first: the table, the title and the listener all read moSet.
		loadData();

		createLayout();

		// Registered after createLayout because the listener writes into feeScalesPanel, which
		// only exists once the layout is built.
		registerListeners();

		// Runs after the listener is registered, so the first row's selection can already reach
		// it.
		TableUtils.selectFirstLine(feesByShareTable);
	}

	private void registerListeners() {
		// A null selection is ignored, so the lower pane keeps whatever it showed before.
		selectionHandler.addListener(FeesByShareType.INSTANCE, (MoSingleSelectionListener) graphicalMo -> {
			if (graphicalMo != null) {
				// The pane is cleared even when the new row is not a scale fee, so a non-scale
				// selection leaves it empty.
				feeScalesPanel.removeAll();
				if (isFeeScale(graphicalMo)) {
					feeScalesPanel.add(createFeeScalesJMoTable(graphicalMo), BorderLayout.CENTER);
				}
				// updateUI plus revalidate makes Swing lay out and repaint the swapped child;
				// without them the old table could stay visible.
				feeScalesPanel.updateUI();
				revalidate();
			}
		});
	}

	/**
	 * Resolves the row's FEE_ID to the loaded Fee MO and asks the fee-type typology whether it is
	 * a scale fee.
	 */
	private boolean isFeeScale(ManagedObject graphicalMo) {
		ManagedObject feeMo = moSet.findMo(KeyBuilder.createSingle(FeeType.INSTANCE,
				graphicalMo.get(FeesByShareType.FEE_ID)));
		return TFeeTypeType.isFeeScale(feeMo);
	}

	@Override
	protected void loadData() {
		// Six queries run in one batch, each restricted through the association table to the
		// current share id; the fee-type typology MOs are added so fee-type checks can resolve.
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(TFeeTypeType.INSTANCE.getInitialMos())
				.addAll(moAccess.runQueries(new MoQuery[] {
					moAccess.startQuery(
						FeeType.INSTANCE,
						Constraints.and(Constraints.equal(FeeType.ID, FeeAssocType.FEE_ID),
							Constraints.equal(FeeAssocType.PORTF_SHARE_ID, entityProvider.getShareId())))
					.selectAll(),
					moAccess.startQuery(
						FeeAssocType.INSTANCE,
						Constraints.equal(FeeAssocType.PORTF_SHARE_ID, entityProvider.getShareId())).selectAll(),
					moAccess.startQuery(
						FeeVersionType.INSTANCE,
						Constraints.and(Constraints.equal(FeeVersionType.FEE_ID, FeeAssocType.FEE_ID),
							Constraints.equal(FeeAssocType.PORTF_SHARE_ID, entityProvider.getShareId())))
					.selectAll(),
					moAccess.startQuery(
						FeeScaleType.INSTANCE,
						Constraints.and(Constraints.equal(FeeScaleType.FEE_ID, FeeAssocType.FEE_ID),
							Constraints.equal(FeeAssocType.PORTF_SHARE_ID, entityProvider.getShareId())))
					.selectAll(),
					moAccess.startQuery(
						PortfolioShareClassType.INSTANCE,
						Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, entityProvider.getShareId()))
					.select(PortfolioShareClassType.NAME),
					getPortfolioQuery()})).getMoSet();
		
		// Derived rows are built only after every query result is in moSet, since they look up
		// fees, versions and scales there.
		createAndLoadGraphicalMos();
	}

	private MoQuery getPortfolioQuery() {
		// With no portfolio id a no-op query keeps the batch array the same length; the title then
		// only works for the share case.
		if (entityProvider.getPortfolioId() == null) {
			return MoQuery.NULL;
		}
		return moAccess.startQuery(
			PortfolioType.INSTANCE,
			Constraints.equal(PortfolioType.ID, entityProvider.getPortfolioId()))
				.select(PortfolioType.NAME).select(PortfolioType.PORTFOLIO_TYPE);
	}

	private void createAndLoadGraphicalMos() {
		List<ManagedObject> feeAssocMos = moSet.getAll(FeeAssocType.INSTANCE);
		// Associations are sorted by begin date so each one's period runs until the next
		// association's begin date, whatever fee that next one belongs to.
		feeAssocMos.sort(new MoFieldComparator(FeeAssocType.BEGIN_DATE));
		
		GraphicalMosBuilder graphicalMosBuilder = new GraphicalMosBuilder();
		for (int index = 0; index < feeAssocMos.size(); index++) {
			ManagedObject currentFeeAssocMo = feeAssocMos.get(index);
			// Null for the last association, which makes its period open-ended.
			ManagedObject nextFeeAssocMo = getNext(feeAssocMos, index);
			processFeeAssoc(graphicalMosBuilder, currentFeeAssocMo, nextFeeAssocMo);
		}
		// Replaces all FeesByShare rows in moSet with the freshly built ones.
		moSet.reset(new ObjectType[] {FeesByShareType.INSTANCE}, graphicalMosBuilder.getMos());
	}

	private void processFeeAssoc(GraphicalMosBuilder graphicalMosBuilder, ManagedObject currentFeeAssocMo, ManagedObject nextFeeAssocMo) {
		Date previousFeeBeginDate = currentFeeAssocMo.get(FeeAssocType.BEGIN_DATE);
		// The next association's begin date is the exclusive upper bound of this association's
		// period; null means no bound.
		Date currentFeeBeginDate = nextFeeAssocMo == null ? null : nextFeeAssocMo.get(FeeAssocType.BEGIN_DATE);
		List<ManagedObject> feeVersionMos = getFeeVersionMos(previousFeeBeginDate, currentFeeBeginDate, currentFeeAssocMo.get(FeeAssocType.FEE_ID));
		graphicalMosBuilder.createGraphicalMosForOneAssoc(feeVersionMos, currentFeeAssocMo, nextFeeAssocMo);
	}

	/**
	 * Keeps each version of the fee dated before the period end, walking the sorted list and
	 * stopping after the first version dated on or before the period start. Example with a
	 * newest-first order: period Mar 1 to Sep 1, versions Jan 1, Feb 1, Jun 1, Oct 1. The filter
	 * drops Oct 1; Jun 1 is kept; Feb 1 is kept and ends the walk. Jan 1 is never reached.
	 */
	private List<ManagedObject> getFeeVersionMos(Date previousFeeBeginDate, Date currentFeeBeginDate, Integer feeId) {
		List<ManagedObject> feeVersionMos = moSet.getAll(FeeVersionType.INSTANCE, getFeeVersionFilter(currentFeeBeginDate, feeId));
		feeVersionMos.sort(new MoFieldComparator(FeeVersionType.FEE_DATE, DESCENDING));
		
		List<ManagedObject> feeVersionMosOK = new ArrayList<>();
		for (ManagedObject feeVersionMo : feeVersionMos) {
			// The version in force at the period start is itself kept before the break, so the
			// period's first slice has a version.
			if (DateUtils.isAfterOrEquals(previousFeeBeginDate, feeVersionMo.get(FeeVersionType.FEE_DATE))) {
				feeVersionMosOK.add(feeVersionMo);
				break;
			}
			feeVersionMosOK.add(feeVersionMo);
		}
		return feeVersionMosOK;
	}

	private MoFilter getFeeVersionFilter(Date currentFeeBeginDate, Integer feeId) {
		// Last association: every version of the fee qualifies, since no later association bounds
		// it.
		if (currentFeeBeginDate == null) {
			return new MoFieldFilter(FeeVersionType.FEE_ID, feeId);
		}
		return new AndFilter(
			new MoFilter[] {
				new MoFieldFilter(FeeVersionType.FEE_ID, feeId),
				new StrictlyLesserThanFilter(FeeVersionType.FEE_DATE, currentFeeBeginDate)
			});
	}

	protected void createLayout() {
		setLayout(new BorderLayout());
		add(createFeeViewPanel(), BorderLayout.CENTER);
	}

	private JPanel createFeeViewPanel() {
		JPanel panel = new JPanel(new BorderLayout());

		panel.add(createToolbar(), BorderLayout.NORTH);
		panel.add(createFeesPanel(), BorderLayout.CENTER);
		// The border title names the portfolio, composite or share, read from moSet.
		panel.setBorder(BorderFactory.createTitledBorder(getTitle()));
		panel.setName("mainPanel");
		return panel;
	}

	private JSplitPane createFeesPanel() {
		JSplitPane	jSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		jSplitPane.add(createFeesByShareTable(), "top");
		jSplitPane.add(createFeeScalePanel(), "bottom");
		// Divider at 200 pixels gives the upper table that height by default.
		jSplitPane.setDividerLocation(200);
		return jSplitPane;
	}

	private JComponent createFeeScalePanel() {
		feeScalesPanel = new JPanel(new BorderLayout());
		return feeScalesPanel;
	}

	private JScrollPane createFeesByShareTable() {
		// Begin date is the default sort column; disableSort after the columns stops further
		// sorting. The version and ratio columns use custom stringifiers below.
		feesByShareTable = JMoTableBuilder.init(
				FeesByShareType.INSTANCE,
				moSet,
				selectionHandler,
				descriptionHandler,
				MoStatusProvider.NULL,
				isRightReadOnly)
				.addColumn(FeesByShareType.BEGIN_DATE)
				.setCurrentColumnComparableProvider(new SimpleDateMoComparableProvider(FeesByShareType.BEGIN_DATE, DESCENDING))
				.setDefaultSorted()
				.addColumn(FeesByShareType.END_DATE)
				.addColumn(FeesByShareType.FEE_ID)
				.addColumn(descriptionHandler.getName(FeesByShareType.FEE_VERSION_ID), new FeeByShareVersionMoStringifier())
				.addColumn(descriptionHandler.getName(FeesByShareType.RATIO), new FeeByShareRatioMoStringifier())
				.disableSort()
				.getTable();

		// Needs feesByShareTable assigned first, since the menu and its actions are attached to
		// it.
		createPopupMenu();
		feesByShareTable.setSize(feesByShareTable.getWidth(), 150);

		return new JScrollPane(feesByShareTable);
	}

	private void createPopupMenu() {
		JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(feesByShareTable);

		// Adds spreadsheet export of the table's rows from moSet to the popup.
		ExcelSupportBuilder.addExcelSupportToJMo(feesByShareTable, popupMenu, moSet);

		popupMenu.addSeparator();
		// These popup entries use the same providers and selection handler as the toolbar buttons,
		// so both paths show the same fee.
		popupMenu.add(
				FeeCharacteristicsViewAction.initWithName(
					new FeeCharacteristicsMoProvider(),
					selectionHandler,
					moAccess));
		popupMenu.add(
				FeeAssociationsViewAction.initWithName(
					new AssociationProvider(),
					selectionHandler,
					moAccess,
					entityProvider.getFeeEntityAssociation()));

		feesByShareTable.setPopupMenu(popupMenu);
	}

	private JToolBar createToolbar() {
		JToolBar toolBar = new JToolBar();
		toolBar.add(createFeeCharacsButton());
		toolBar.add(createFeeAssocsButton());
		return toolBar;
	}

	/**
	 * Toolbar variant of the associations action, built without a label.
	 */
	private JButton createFeeAssocsButton() {
		FeeAssociationsViewAction viewFeeAssocsAction = FeeAssociationsViewAction.initWithoutName(
			new AssociationProvider(),
			selectionHandler,
			moAccess,
			entityProvider.getFeeEntityAssociation());
		JButton feeAssocsButton = new JButton(viewFeeAssocsAction);
		feeAssocsButton.setName("feeAssocsButton");
		return feeAssocsButton;
	}

	/**
	 * Toolbar variant of the characteristics action, built without a label.
	 */
	private JButton createFeeCharacsButton() {
		FeeCharacteristicsViewAction viewFeeCharacAction =
			FeeCharacteristicsViewAction.initWithoutName(
				new FeeCharacteristicsMoProvider(),
				selectionHandler,
				moAccess);
		JButton feeCharacButton = new JButton(viewFeeCharacAction);
		feeCharacButton.setName("feeCharacButton");
		return feeCharacButton;
	}

	public class AssociationProvider implements FeeAssociationsViewAction.FeeAssociationProvider {
		@Override
		public ManagedObject getSelectedFeeMo() {
			// Maps the last selected derived row back to its Fee MO through FEE_ID.
			ManagedObject graphicalMo = selectionHandler.getLastSelectedMo(FeesByShareType.INSTANCE);
			return moSet.findMo(
					KeyBuilder.createSingle(FeeType.INSTANCE, graphicalMo.get(FeesByShareType.FEE_ID)));
		}

		@Override
		public FeeEntityAssociation getFeeEntityAssociation() {
			return entityProvider.getFeeEntityAssociation();
		}
	}

	private String getTitle() {
		final StringBuilder titleBuilder = new StringBuilder();
		// The visitor branch is chosen by the entity kind the panel was opened for; each branch
		// reads a name loaded by loadData.
		FeeEntityAssociation.visit(
			entityProvider.getFeeEntityAssociation(),
			new FeeEntityTypeVisitor() {

				@Override
				public void visitPortfolio() {
					// The portfolio and composite branches both rely on getPortfolioQuery having
					// loaded the portfolio name.
					ManagedObject portfolioMo = moSet.findMo(
							KeyBuilder.createSingle(PortfolioType.INSTANCE, entityProvider.getPortfolioId()));
					titleBuilder.append(ATRResource.getString("fees.portfolio"))
					.append(" ")
					.append(portfolioMo.get(PortfolioType.NAME));		
				}

				@Override
				public void visitComposite() {
					ManagedObject portfolioMo = moSet.findMo(
							KeyBuilder.createSingle(PortfolioType.INSTANCE, entityProvider.getPortfolioId()));
					titleBuilder.append(ATRResource.getString("fees.composite"))
					.append(" ")
					.append(portfolioMo.get(PortfolioType.NAME));		
				}

				@Override
				public void visitShare() {
					// The share's name comes from the share-class query, which selects only NAME.
					ManagedObject shareMo = moSet.findMo(
							KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, entityProvider.getShareId()));
					titleBuilder.append(ATRResource.getString("fees.share"))
					.append(" ")
					.append(shareMo.get(PortfolioShareClassType.NAME));
				}
			});
		return titleBuilder.toString();
	}

	/**
	 * The panel holds no editable state, so it never reports changes.
	 */
	@Override
	public boolean isModified() {
		return false;
	}

	/**
	 * Returns false without writing anything; there is nothing to save.
	 */
	@Override
	public boolean commit() {
		return false;
	}

	/**
	 * Returns the element after index, or null at the last index. Example: size 3, index 2 gives 3
	 * <= 2, false, so null.
	 */
	private ManagedObject getNext(List<ManagedObject> mos, int index) {
		if (index + 1 <= mos.size() - 1) {
			return mos.get(index + 1);
		}
		return null;
	}

	private JScrollPane createFeeScalesJMoTable(ManagedObject graphicalMo) {
		// A new selection handler keeps scale-row selection apart from the main table, and the
		// true flag builds this table read-only.
		JMoTableBuilder tableBuilder = 
				JMoTableBuilder.init(
					FeeScaleType.INSTANCE,
					moSet,
					new MoSelectionHandler(),
					descriptionHandler,
					MoStatusProvider.NULL,
					true)
					.addColumn(FeeScaleType.BAND_MIN)
					.addColumn(FeeScaleType.BAND_MAX)
					.addColumn(FeeScaleType.RATE)
					.setSelectionMultiple(true);
		// Shows only the bands of the selected row's fee version, not every scale loaded for the
		// share.
		tableBuilder.setFilter(
				new MoFieldFilter(
					FeeScaleType.FEE_VERSION_ID, 
					graphicalMo.get(FeesByShareType.FEE_VERSION_ID)));
		JMoTable feeScaleTable = tableBuilder.disableSort()
				.getTable();
		JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(feeScaleTable);

		ExcelSupportBuilder.addExcelSupportToJMo(feeScaleTable, popupMenu, moSet);

		popupMenu.addSeparator();
		feeScaleTable.setPopupMenu(popupMenu);
		// Widths in pixels for band min, band max and rate, in column order.
		TableUtils.resizeColumn(feeScaleTable, 0, 80);
		TableUtils.resizeColumn(feeScaleTable, 1, 80);
		TableUtils.resizeColumn(feeScaleTable, 2, 50);

		feeScaleTable.setName("feeScaleTable");
		return new JScrollPane(feeScaleTable);
	}

	/**
	 * Accumulates the derived FeesByShare rows across all associations; one instance is used per
	 * load.
	 */
	private class GraphicalMosBuilder {

		/**
		 * Ids come from a local generator without the database, since these rows exist only in
		 * memory.
		 */
		private final NextIdProvider nextIdProvider = NextIdUtils.getNextIdProviderWithoutDb();

		private final List<ManagedObject> graphicalMos = new ArrayList<>();

		/**
		 * Creates one graphical MO per fee version, each representing a fee view
		 */
		public void createGraphicalMosForOneAssoc(List<ManagedObject> feeVersionMos, ManagedObject currentFeeAssocMo,
				ManagedObject nextFeeAssocMo) {
			
			// Re-sorted with the comparator's default order so that each version's successor is
			// the next element.
			feeVersionMos.sort(new MoFieldComparator(FeeVersionType.FEE_DATE));
			
			//
			// Data common to the fee view
			//
			Integer feeId = currentFeeAssocMo.get(FeeAssocType.FEE_ID);
			ManagedObject feeMo = moSet.findMo(
					KeyBuilder.createSingle(FeeType.INSTANCE, feeId));

			// Note feeVersionMos is sorted by date
			for (int index = 0; index < feeVersionMos.size(); index++) {
				ManagedObject currentFeeVersionMo = feeVersionMos.get(index);
				ManagedObject nextFeeVersionMo = getNext(feeVersionMos, index);

				//
				// Data common to a fee version
				//
				Integer currrentFeeVersionId = currentFeeVersionMo.get(FeeVersionType.ID);
				
				// Each row's span is the overlap of the version's validity and the association's
				// period, and it carries the fee, the version and, for TER fees, a ratio.
				ManagedObject mo = ManagedObjectBuilder.init(FeesByShareType.INSTANCE)
						.set(FeesByShareType.ID, nextIdProvider.nextId())
						.set(FeesByShareType.BEGIN_DATE,
								getFeeViewBeginDate(currentFeeVersionMo, currentFeeAssocMo))
						.set(FeesByShareType.END_DATE,
								getFeeViewEndDate(nextFeeVersionMo, nextFeeAssocMo))
						.set(FeesByShareType.FEE_ID, feeId)
						.set(FeesByShareType.FEE_VERSION_ID, currrentFeeVersionId)
						.set(FeesByShareType.RATIO,
								getRatio(currrentFeeVersionId, feeMo)).getMo();
				graphicalMos.add(mo);
			}
		}

		/**
		 * Only TER fees get a ratio, taken from the RATE of the scale row linked to this version;
		 * other fee types store null.
		 */
		private Double getRatio(Integer currentVersionId, ManagedObject feeMo) {
			if (TFeeTypeType.isTer(feeMo)) {
				ManagedObject terMo = MoSetUtils.findMo(
						moSet, FeeScaleType.FEE_VERSION_ID, currentVersionId);
				return terMo.get(FeeScaleType.RATE);
			}
			return null;
		}
		
		public Collection<ManagedObject> getMos() {
			return graphicalMos;
		}

		/**
		 * Later of the association start and the version date. Example: association Mar 1, version
		 * Feb 1 gives Mar 1; version Jun 1 gives Jun 1.
		 */
		private Date getFeeViewBeginDate(ManagedObject currentFeeVersionMo, ManagedObject currentFeeAssocMo) {
			Date assocBeginDate = currentFeeAssocMo.get(FeeAssocType.BEGIN_DATE);
			Date versionBeginDate = currentFeeVersionMo.get(FeeVersionType.FEE_DATE);
			if (DateUtils.isAfter(assocBeginDate, versionBeginDate)) {
				return assocBeginDate;
			}
			return versionBeginDate;
		}

		/**
		 * Earlier of the next version's date and the next association's start. Example: next
		 * version Jun 1, next association Sep 1 gives Jun 1; with no next version, Sep 1.
		 */
		private Date getFeeViewEndDate(ManagedObject nextFeeVersionMo, ManagedObject nextFeeAssocMo) {
			// The last version of the last association stays open-ended.
			if (nextFeeAssocMo == null && nextFeeVersionMo == null) {
				return null;
			}
			
			Date currentAssocEndDate = nextFeeAssocMo == null ?
					null : (Date) nextFeeAssocMo.get(FeeAssocType.BEGIN_DATE);
			if (nextFeeVersionMo == null) {
				return currentAssocEndDate;
			}
			
			Date currentVersionEndDate = nextFeeVersionMo.get(FeeVersionType.FEE_DATE);
			if (DateUtils.isBefore(currentVersionEndDate, currentAssocEndDate)) {
				return currentVersionEndDate;
			}
			return currentAssocEndDate;
		}
	}

	/**
	 * Non-static because it uses the panel's isFeeScale and descriptionHandler.
	 */
	private class FeeByShareRatioMoStringifier implements MoStringifier {
		@Override
		public String toString(ManagedObject graphicalMo, ReadOnlyMoSet moSet) {
			if (graphicalMo == null) {
				return "";
			}
			// Scale fees show an abbreviation instead of a number, since their rates are in the
			// lower scale table.
			if (isFeeScale(graphicalMo)) {
				return ATRResource.getString("fees.scales.abbr");
			}
			// Other fees fall back to the default RATIO formatting, which also covers the null
			// ratio of non-TER fees.
			MoStringifier ratioStringifier =
				descriptionHandler.getStringifier(FeesByShareType.RATIO);
			return ratioStringifier.toString(graphicalMo, moSet);
		}
	}

	private static class FeeByShareVersionMoStringifier implements MoStringifier {
		@Override
		public String toString(ManagedObject graphicalMo, ReadOnlyMoSet moSet) {
			if (graphicalMo == null) {
				return "";
			}
			// Follows the FEE_VERSION_ID link into the given set; an unresolved link shows as an
			// empty cell.
			ManagedObject feeVersionMo = MoLinkUtils.findTargetMo(graphicalMo, FeesByShareType.FEE_VERSION_ID, moSet);
			return feeVersionMo == null ? "" :
				feeVersionMo.get(FeeVersionType.NAME);
		}
	}

	/**
	 * Feeds the characteristics action the fee and version of the selected row.
	 */
	public class FeeCharacteristicsMoProvider {

		public ManagedObject getSelectedFeeMo() {
			ManagedObject graphicalMo = selectionHandler.getLastSelectedMo(FeesByShareType.INSTANCE);
			// Nothing selected yields null rather than a lookup.
			if (graphicalMo == null) {
				return null;
			}
			
			return moSet.findMo(
					KeyBuilder.createSingle(
						FeeType.INSTANCE, graphicalMo.get(FeesByShareType.FEE_ID)));
		}

		/**
		 * Returns the version of the selected row itself, so the action can show that exact
		 * version rather than the fee as a whole.
		 */
		public Integer getSelectedFeeVersionId() {
			ManagedObject graphicalMo = selectionHandler.getLastSelectedMo(FeesByShareType.INSTANCE);
			if (graphicalMo == null) {
				return null;
			}
			
			return graphicalMo.get(FeesByShareType.FEE_VERSION_ID);
		}
	}
}
