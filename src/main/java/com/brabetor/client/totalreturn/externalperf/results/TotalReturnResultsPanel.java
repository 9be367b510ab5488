/*
 * Loads the total return results for the entity, dates, period and frequency chosen in a
 * SelectionPanel and shows them in three tabs: a details table with an elementary-results panel
 * below it, a transposed view, and a scatter chart. refresh() drives each load. It runs a results
 * operation, puts its rows into the shared MoSet, and sets the border title from the calculation
 * and approval dates. It then resets the filter panel and returns to the first tab. The filter
 * panel's MoFilter is shared by the table and the chart, so a filter change refreshes both. One
 * MoSelectionHandler feeds the table selection to the toolbar and popup actions, which show or
 * enable themselves from it.
 */
package com.brabetor.client.totalreturn.externalperf.results;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.entities.EntityTypeProvider;
import com.brabetor.client.actions.entities.OpenEntityActionBuilder;
import com.brabetor.client.actions.entities.OpenEntityValuationAction;
import com.brabetor.client.components.portfolio.PortfolioCharacteristicsAction;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.totalreturn.externalperf.results.filter.ResultFilterPanel;
import com.brabetor.client.totalreturn.externalperf.results.filter.SimulationResultFilterPanel;
import com.brabetor.client.totalreturn.externalperf.results.filter.TRFilterPanel;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.chart.JMoScatterChart;
import com.brabetor.gui.mo.chart.JMoScatterChartBuilder;
import com.brabetor.gui.mo.chart.MoToolTipProvider;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.restitution.SummaryRestitutionStateProvider;
import com.brabetor.interfaces.totalreturn.operations.TotalReturnResultsDateSelectionMode;
import com.brabetor.interfaces.totalreturn.operations.TotalReturnResultsOperationContext;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.ExtendedModelUtils;
import com.brabetor.metamodel.portfolio.PortfolioPerformancesType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel to consult total return results
 */
public class TotalReturnResultsPanel extends JPanel {

	/**
	 * Panel that filters the results
	 */
	public final TRFilterPanel resultFilterPanel;

	/**
	 * Approval date returned by the last load; updateTitleBorder reads it, so it must be set
	 * before the title is rebuilt.
	 */
	private Date approvalDate;
	/**
	 * A single object type despite the plural name; each load resets it in the MoSet, and the
	 * filter action listens for those resets.
	 */
	private static final ObjectType OBJECT_TYPES_TO_RESET = TotalReturnResultsTableType.INSTANCE;

	private final MoSet moSet;
	private final MoAccess moAccess;
	/**
	 * Shared by the table, the elementary results panel and every action here, so a row selected
	 * in the table drives all of them.
	 */
	private final MoSelectionHandler selectionHandler;

	private final MoDescriptionHandler descriptionHandler;

	private final TotalReturnResultsTablePanel tableResultsPanel;

	private final TransposedView transposedView;

	/**
	 * Holds the transposed view's column paging; its change listener redraws that view with the
	 * currently filtered results.
	 */
	private final PaginationState paginationState;

	/**
	 * Tab order is fixed: 0 is details, 1 is transposed, 2 is the chart; several methods select
	 * tabs by these indices.
	 */
	private JTabbedPane topTabbedPane;

	/**
	 * Created in createMainPanel; its title and color report which calculation date or approval
	 * date the shown results use.
	 */
	private TitledBorder titledBorder;

	private JMoScatterChart resultChart;

	/**
	 * Set while the toolbar is built; the filter refresh functor changes its icon between
	 * "filter.on" and "filter.off".
	 */
	private ViewFilterMoAction viewFilterMoAction;

	private final TotalReturnElementaryResultsPanel.ElementaryResultStrategy elementaryResultStrategy;

	/**
	 * Chooses the simulation filter panel and hides the view-setting action from both the toolbar
	 * and the popup menu.
	 */
	private final boolean isSimulation;


	/**
	 * Field order matters here: the filter panel must exist before the table and chart that reuse
	 * its MoFilter, and createMainPanel runs last because it reads all of them.
	 */
	public TotalReturnResultsPanel(MoSet moSet, MoAccess moAccess, TableModelInstanceProvider techWrapper,
	                               TotalReturnElementaryResultsPanel.ElementaryResultStrategy elementaryResultStrategy,
	                               boolean isSimulation) {
		super(new BorderLayout());
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.elementaryResultStrategy = elementaryResultStrategy;

		this.isSimulation = isSimulation;

		descriptionHandler = moAccess.getDescriptionHandler();
		selectionHandler = new MoSelectionHandler();

		paginationState = new ResultPaginationState();
		// The listener reads transposedView, which is assigned later in this constructor; this
		// works because the listener only runs after a pagination change, by which time the field
		// is set.
		paginationState.addChangeListener(new TransposedPaginationChangeListener() {
			@Override
			public void changeOccured(SummaryRestitutionStateProvider.State state) {
				transposedView.refresh(getFilteredResultsMos(), state);
			}
		});

		// The factory builds the refresh functor before the table and chart exist, which is why
		// that functor checks for null.
		ResultFilterPanelFactory resultFilterPanelFactory = new ResultFilterPanelFactory(isSimulation);
		resultFilterPanel = resultFilterPanelFactory.create();

		// The table is given the same MoFilter as the chart so that both show the same filtered
		// rows.
		tableResultsPanel = new TotalReturnResultsTablePanel(selectionHandler, moSet, techWrapper, moAccess, resultFilterPanel.getMoFilter(),
				isSimulation);

		transposedView = new TransposedView(moSet, moAccess, descriptionHandler, paginationState);

		add(createMainPanel(), BorderLayout.CENTER);
	}


	/**
	 * Rafraichit les résultats en fonction des valeur de la selectionPanel donnée
	 */
	void refresh(SelectionPanel selectionPanel) {
		// Values are read from the selection panel up front; the filter panel refresh below uses
		// them after the load has run.
		Date beginDate = selectionPanel.getBeginDate();
		Date endDate = selectionPanel.getEndDate();
		EntitySelectionMode entitySelectionMode = selectionPanel.getEntitySelectionMode();
		ManagedObject selectedEntityMo = selectionPanel.getSelectedEntityMo();
		TotalReturnResultsDateSelectionMode selectionMode = selectionPanel.getSelectionMode();

		// Loading also stores approvalDate, so it must come before updateTitleBorder; it returns
		// null when the result limit was hit.
		Date calculDate = loadAllTotalReturnResults(selectionPanel);

		// In these two modes the end date is only a search bound, so when no calculation date is
		// found an applied approval date does not change the title.
		boolean atEndDateSelectionMode = TotalReturnResultsDateSelectionMode.FILTER_BACKWARD_SEARCH_FROM_DATE == selectionMode
				|| TotalReturnResultsDateSelectionMode.FILTER_LIFE_PERIODS == selectionMode;
		updateTitleBorder(calculDate, endDate, atEndDateSelectionMode);
		resultFilterPanel.refresh(entitySelectionMode, selectedEntityMo, beginDate, endDate);
		// Filters are cleared on every load, so a filter from an earlier selection never hides new
		// results.
		resultFilterPanel.clearFilters();
		selectFirstTab();
	}


	/**
	 * Shows the details tab; refresh calls it after each load.
	 */
	public void selectFirstTab() {
		topTabbedPane.setSelectedIndex(0);
	}


	/**
	 * Selecting tab 1 also fires the tab listener, which redraws the transposed view with all
	 * filtered results before the state is returned.
	 */
	PaginationState getPaginationState() {
		topTabbedPane.setSelectedIndex(1);
		return paginationState;
	}


	String getTitle() {
		return titledBorder.getTitle();
	}


	Color getTitleColor() {
		return titledBorder.getTitleColor();
	}


	/**
	 * Builds the border title. When a real calculation date exists (and is not MIN_DATE), the
	 * title shows it, and it turns red if that date differs from the expected end date. When an
	 * approval date earlier than the end date also applies, the approval date replaces it in the
	 * title. For example, with end date E, nearest calculation date a few days before E and
	 * approval date A before E, the title is red and names A. With no calculation date, the
	 * approval message appears only outside the end-date selection modes.
	 */
	private void updateTitleBorder(Date realCalculDate, Date expectedCalculDate, boolean atEndDateSelectionMode) {
		String title = ATRResource.getString("externalPerf");
		Color color = Color.BLACK;

		// The approval date counts only when it exists and falls strictly before the expected
		// date.
		boolean isApprovalDateApplied = approvalDate != null && DateUtils.isBefore(approvalDate, expectedCalculDate);

		if (realCalculDate != null && !DateUtils.equals(realCalculDate, DateUtils.MIN_DATE)) {
			title = ATRResource.getMessage("msg.restitution.totalReturn", DateUtils.formatLocalised(realCalculDate));
			if (!DateUtils.equals(realCalculDate, expectedCalculDate)) {
				color = Color.RED;
				if (isApprovalDateApplied) {
					title = ATRResource.getMessage("msg.restitution.totalReturn.approvalDateUsed", DateUtils.formatLocalised(approvalDate));
				}
			}
		} else if (!atEndDateSelectionMode && isApprovalDateApplied) {
			// No usable calculation date (null after the result limit, or MIN_DATE): only an
			// applied approval date outside the end-date modes changes the default title.
			color = Color.RED;
			title = ATRResource.getMessage("msg.restitution.totalReturn.approvalDateUsed", DateUtils.formatLocalised(approvalDate));
		}

		titledBorder.setTitle(title);
		titledBorder.setTitleColor(color);
		// Refreshes the look so the changed title and color are drawn.
		updateUI();
	}


	/**
	 * Builds the tabbed area and wraps it in the titled border that updateTitleBorder later
	 * changes.
	 */
	private JPanel createMainPanel() {
		// Top is the results table with its toolbar; bottom is the elementary-results panel, which
		// follows the same selection handler.
		JSplitPane splitPane = GUISplitPanelBuilder.initVertical().setTop(createDetailsResultsPanel())
				.setBottom(TotalReturnElementaryResultsPanel.init(selectionHandler, moAccess, elementaryResultStrategy)).setDividerLocation(250)
				.getSplitPane();

		topTabbedPane = new JTabbedPane();
		topTabbedPane.add(ATRResource.getString("details.results"), splitPane);
		topTabbedPane.add(ATRResource.getString("transposed.results"), transposedView);
		topTabbedPane.add(ATRResource.getString("gfx.results"), createGeoPlot());

		// Selecting the transposed tab always redraws it with every result that passes the current
		// filter, starting from the NULL pagination state.
		topTabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				int selectedIndex = topTabbedPane.getSelectedIndex();
				if (selectedIndex == 1) { // transposed index
					transposedView.refresh(getFilteredResultsMos(), SummaryRestitutionStateProvider.State.NULL);
				}
			}
		});

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(topTabbedPane, BorderLayout.CENTER);

		// The initial title is replaced by updateTitleBorder on the first refresh.
		titledBorder = BorderFactory.createTitledBorder(ATRResource.getString("results"));
		titledBorder.setTitleColor(Color.BLACK);
		mainPanel.setBorder(titledBorder);

		return mainPanel;
	}


	/**
	 * Puts the table in the center and a vertical toolbar on the west, then builds each action
	 * once and shares it between the toolbar and the popup menu.
	 */
	private JPanel createDetailsResultsPanel() {
		JPanel panel;
		panel = new JPanel(new BorderLayout());
		panel.add(tableResultsPanel, BorderLayout.CENTER);

		JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);
		panel.add(toolBar, BorderLayout.WEST);

		// Créer les actions ici -- début
		ViewSettingFromResultMoAction viewSettingFromResultMoAction = new ViewSettingFromResultMoAction(selectionHandler, moAccess);
		ViewTransposedResultsMoAction viewTransposedResultsMoAction = new ViewTransposedResultsMoAction(selectionHandler);
		OpenEntityActionBuilder.OpenEntityAction openEntityAction = OpenEntityActionBuilder.init(this, moSet, selectionHandler,
				TotalReturnResultsTableType.INSTANCE, moAccess).withEntityTypeField(TotalReturnResultsTableType.ENTITY_TYPE_ID)
				.withEntityIdField(TotalReturnResultsTableType.ENTITY_ID).get();
		OpenEntityActionBuilder.OpenEntityAction openRefEntityAction = OpenEntityActionBuilder.init(this, moSet, selectionHandler,
				TotalReturnResultsTableType.INSTANCE, moAccess)
				.withReferenceField(TotalReturnResultsTableType.REF_ENTITY_TYPE_ID, TotalReturnResultsTableType.REF_ID)
				.withEntityTypeField(TotalReturnResultsTableType.ENTITY_TYPE_ID).withEntityIdField(TotalReturnResultsTableType.ENTITY_ID).get();
		// Gives the valuation actions their date range. Each bound uses the performance date when
		// set and falls back to the indicator date, so a row without performance dates still opens
		// a valuation.
		OpenEntityValuationAction.ValuationDateProvider provider = new OpenEntityValuationAction.ValuationDateProvider() {

			@Override
			public Date getValuationBeginDate(ManagedObject resultMo) {
				return resultMo.get(TotalReturnResultsTableType.PERF_BEGIN_DATE) != null ? resultMo.get(TotalReturnResultsTableType.PERF_BEGIN_DATE)
						: resultMo.get(TotalReturnResultsTableType.INDIC_BEGIN_DATE);
			}


			@Override
			public Date getValuationEndDate(ManagedObject resultMo) {
				return resultMo.get(TotalReturnResultsTableType.PERF_END_DATE) != null ? resultMo.get(TotalReturnResultsTableType.PERF_END_DATE)
						: resultMo.get(TotalReturnResultsTableType.INDIC_END_DATE);
			}
		};
		// Opens the valuation of the result's own entity.
		OpenEntityValuationAction openEntityValuationAction = new OpenEntityValuationAction(moSet, selectionHandler, TotalReturnResultsTableType.INSTANCE,
				TotalReturnResultsTableType.ENTITY_TYPE_ID, TotalReturnResultsTableType.ENTITY_ID, moAccess, provider);
		// Same as above, but also given the reference entity type and id fields, so it targets the
		// result's reference entity.
		OpenEntityValuationAction openRefEntityValuationAction = new OpenEntityValuationAction(moSet, selectionHandler,
				TotalReturnResultsTableType.INSTANCE, TotalReturnResultsTableType.ENTITY_TYPE_ID, TotalReturnResultsTableType.ENTITY_ID,
				TotalReturnResultsTableType.REF_ENTITY_TYPE_ID, TotalReturnResultsTableType.REF_ID, moAccess, provider);

		// Créer les actions ici -- fin

		// Initialisation de la toolbar
		initToolBar(toolBar, viewSettingFromResultMoAction, viewTransposedResultsMoAction, openEntityAction, openRefEntityAction,
				openEntityValuationAction, openRefEntityValuationAction);

		// Initialisation du popUpMenu
		initPopUpMenu(viewSettingFromResultMoAction, viewTransposedResultsMoAction, openEntityAction, openRefEntityAction, openEntityValuationAction,
				openRefEntityValuationAction);

		return panel;
	}


	/**
	 * Initialise le menu popUp du tableau des résultats
	 */
	private void initPopUpMenu(ViewSettingFromResultMoAction viewSettingFromResultMoAction, ViewTransposedResultsMoAction viewTransposedResultsMoAction,
			OpenEntityActionBuilder.OpenEntityAction openEntityAction, OpenEntityActionBuilder.OpenEntityAction openRefEntityAction,
			OpenEntityValuationAction openEntityValuationAction, OpenEntityValuationAction openRefEntityValuationAction) {
		// The table may not supply a popup menu; in that case only the toolbar carries the
		// actions.
		JMoPopupMenu popupMenu = tableResultsPanel.getPopupMenu();
		if (popupMenu != null) {
			popupMenu.addSeparator();
			popupMenu.addAction(viewTransposedResultsMoAction);
			popupMenu.addSeparator();

			// The view-setting entry is left out for simulations, as on the toolbar.
			if (!isSimulation) {
				popupMenu.addAction(viewSettingFromResultMoAction);
			}

			// Each entity menu item starts hidden and is shown only when the selected row's entity
			// type matches what its action expects.
			JMenuItem openEntityMenuItem = popupMenu.addAction(openEntityAction);
			initEntityShortcutButton(openEntityMenuItem, "openEntityMenuItem", openEntityAction);

			JMenuItem openEntityValuationMenuItem = popupMenu.addAction(openEntityValuationAction);
			initEntityShortcutButton(openEntityValuationMenuItem, "openEntityValuationMenuItem", openEntityValuationAction);

			JMenuItem openRefEntityMenuItem = popupMenu.addAction(openRefEntityAction);
			initEntityShortcutButton(openRefEntityMenuItem, "openRefEntityMenuItem", openRefEntityAction);

			JMenuItem openEntityRefValuationMenuItem = popupMenu.addAction(openRefEntityValuationAction);
			initEntityShortcutButton(openEntityRefValuationMenuItem, "openEntityRefValuationMenuItem", openRefEntityValuationAction);
		}
	}


	/**
	 * Initialise la toolbar des résultats
	 */
	private void initToolBar(JToolBar toolBar, ViewSettingFromResultMoAction viewSettingFromResultMoAction,
			ViewTransposedResultsMoAction viewTransposedResultsMoAction, OpenEntityActionBuilder.OpenEntityAction openEntityAction,
			OpenEntityActionBuilder.OpenEntityAction openRefEntityAction, OpenEntityValuationAction openEntityValuationAction,
			OpenEntityValuationAction openRefEntityValuationAction) {

		// The filter action is built here so that the field is set before createGeoPlot runs and
		// the filter functor can change its icon.
		viewFilterMoAction = new ViewFilterMoAction();
		toolBar.add(viewFilterMoAction).setName("filterButton");
		toolBar.addSeparator();
		toolBar.add(viewTransposedResultsMoAction).setName("viewTransposedResultsButton");
		toolBar.addSeparator();

		if (!isSimulation) {
			toolBar.add(viewSettingFromResultMoAction).setName("viewSettingButton");
		}
		// Inserted after the setting button and before the entity shortcut buttons, so toolbar
		// order stays fixed.
		createViewPortfolioAction(toolBar);

		JButton openEntityButton = toolBar.add(openEntityAction);
		initEntityShortcutButton(openEntityButton, "openEntityButton", openEntityAction);


		JButton openEntityValuationButton = toolBar.add(openEntityValuationAction);
		initEntityShortcutButton(openEntityValuationButton, "openEntityValuationButton", openEntityValuationAction);


		JButton openRefEntityButton = toolBar.add(openRefEntityAction);
		initEntityShortcutButton(openRefEntityButton, "openEntityRefButton", openRefEntityAction);


		JButton openRefEntityValuationButton = toolBar.add(openRefEntityValuationAction);
		initEntityShortcutButton(openRefEntityValuationButton, "openEntityRefValuationButton", openRefEntityValuationAction);

	}


	/**
	 * Créer l'action permettant l'affichage du portefeuille.
	 */
	private void createViewPortfolioAction(JToolBar toolBar) {
		// Resolves the selected result to its portfolio: result → share class through ENTITY_ID,
		// then share class → portfolio through PORTF_ID, both looked up in the shared MoSet.
		PortfolioCharacteristicsAction.PortfolioCharacteristicsFunctor functor = new PortfolioCharacteristicsAction.PortfolioCharacteristicsFunctor() {
			@Override
			public ManagedObject getPortfolioMo() {
				ManagedObject resultMo = selectionHandler.getLastSelectedMo(TotalReturnResultsTableType.INSTANCE);

				Integer entityTypeId = resultMo.get(TotalReturnResultsTableType.ENTITY_TYPE_ID);
				// The portfolio action is valid only for results whose entity type is PORTF_SHARE, the same
				// value the button's EntityTypeProvider shows it for; a result of any other type
				// is rejected.
				if (TEntityTypeType.PORTF_SHARE != entityTypeId.intValue()) {
					throw new InvalidCodeException("Wrong entity type on setting : " + entityTypeId);
				}
				// récupérer le portefeuille associé au résultat
				ObjectType entityObjectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
				// The target object type comes from the entity type, so the ENTITY_ID link is
				// followed into share classes.
				ManagedObject shareMo = MoLinkUtils.findTargetMo(resultMo, TotalReturnResultsTableType.ENTITY_ID, entityObjectType, moSet);
				return MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.PORTF_ID, moSet);
			}
		};
		PortfolioCharacteristicsAction action = PortfolioCharacteristicsAction.Builder.initialise(moAccess).withFunctor(functor).getAction();
		JButton portfolioCharacteristicsButton = toolBar.add(action);
		// Shows the button only when the selected result's ENTITY_TYPE_ID is PORTF_SHARE, which
		// keeps the functor's type check from failing through this button.
		initEntityShortcutButton(portfolioCharacteristicsButton, "portfolioCharacteristicsButton", new EntityTypeProvider() {

			@Override
			public LinkField getEntityTypeField() {
				return TotalReturnResultsTableType.ENTITY_TYPE_ID;
			}


			@Override
			public Integer getEntityType() {
				return TEntityTypeType.PORTF_SHARE;
			}
		});
	}


	/**
	 * initialise le bouton ou l'élément de menu des entity raccourcis selon les selections faites dans le tableau.
	 * 
	 * @param button le bouton ou l'élément de menu à initialiser
	 * @param buttonName le nom pour test
	 * @param entityProvider l'interface de l'action correspondante
	 * 
	 */
	private void initEntityShortcutButton(final AbstractButton button, String buttonName, final EntityTypeProvider entityProvider) {
		// The name lets tests find the component; the button starts hidden and is shown by the
		// selection listener below.
		button.setName(buttonName);
		button.setVisible(false);
		button.setEnabled(true);
		selectionHandler.addListener(TotalReturnResultsTableType.INSTANCE, new MoSingleSelectionListener() {

			@Override
			public void moSelected(ManagedObject resultMo) {
				// On each single selection the button is shown only if the row's entity type, read
				// from the provider's field, equals the provider's type; a null selection or any
				// other type hides it again.
				if (resultMo != null && IntegerUtils.equals(entityProvider.getEntityType(), resultMo.get(entityProvider.getEntityTypeField()))) {
					button.setVisible(true);
					repaint();
				} else {
					button.setVisible(false);
				}
			}
		});
	}

	/**
	 * Shows the selected results side by side in the transposed tab, with no more than one page of
	 * columns.
	 */
	private class ViewTransposedResultsMoAction extends MoOpenFrameAction {
		private final MoSelectionHandler selectionHandler;


		private ViewTransposedResultsMoAction(MoSelectionHandler selectionHandler) {
			putValue(Action.SMALL_ICON, IconsResource.getImageIcon("transposed"));
			putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.transposed.results"));
			putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.transposed.results"));
			putValue(Action.NAME, ATRResource.getStringWithEllipse("view.transposed.results"));

			this.selectionHandler = selectionHandler;
			// Access follows the total return results right; the action stays disabled until the
			// table has a selection.
			changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.TOTAL_RETURN_RESULTS));
			setEnabled(false);

			// Enabled for any non-null single or multiple selection.
			selectionHandler.addListener(TotalReturnResultsTableType.INSTANCE, new MoSelectionListener() {
				@Override
				public void moSelected(ManagedObject mo) {
					setEnabled(mo != null);
				}


				@Override
				public void mosSelected(ManagedObject[] mos) {
					setEnabled(mos != null);
				}
			});
		}


		@Override
		public void actionPerformed() {
			// Without a selection there is nothing to transpose.
			ManagedObject[] resultMos = selectionHandler.getLastSelectedMos(TotalReturnResultsTableType.INSTANCE);
			if (resultMos == null) {
				return;
			}

			// The warning only informs; the loop below still shows the first page of the
			// selection. For example, 12 selected rows with 10 columns per page gives the warning
			// and then the first 10 rows.
			if (resultMos.length > paginationState.getNumberOfColumnsPerPage()) {
				MessageDialog.showMessageDialog(TotalReturnResultsPanel.this, ATRResource.getString("msg.over.maximum.transposed.value"));
			}

			MoList results = new MoList();
			for (int i = 0; i < resultMos.length && i < paginationState.getNumberOfColumnsPerPage(); i++) {
				ManagedObject resultMo = resultMos[i];
				results.add(resultMo);
			}

			// Paging restarts from the first page for the new set of columns.
			paginationState.reset();
			// Switching tabs fires the tab listener, which draws every filtered result; the
			// refresh on the next line runs after it, so the selected rows are what stays on
			// screen.
			topTabbedPane.setSelectedIndex(1);
			transposedView.refresh(results, SummaryRestitutionStateProvider.State.NULL);
		}
	}



	private JPanel createGeoPlot() {
		// Plots each result's volatility against its annualised performance, grouped by
		// performance currency, with the same MoFilter as the table so filtering affects both
		// views.
		resultChart = JMoScatterChartBuilder.init(TotalReturnResultsTableType.INSTANCE, TotalReturnResultsTableType.PTF_VOLATILITY,
				TotalReturnResultsTableType.PTF_PERF_ANNUALISED, moSet, descriptionHandler).showRegressionLine(false)
				.groupBy(TotalReturnResultsTableType.PERF_CURRENCY_ID).setMoFilter(resultFilterPanel.getMoFilter()).setToolTipProvider(new MoToolTipProvider() {
			@Override
			public String getToolTip(ManagedObject mo) {
				// The tooltip has one "name:value" line per key field of the elementary results
				// panel.
				StringBuffer buffer = new StringBuffer();
				for (Field field : TotalReturnElementaryResultsPanel.keyFields) {
					appendInfo(field, mo, buffer);
				}
				return buffer.toString();
			}

			private void appendInfo(Field field, ManagedObject mo, StringBuffer buffer) {
				MoStringifier stringifier = descriptionHandler.getStringifier(field);
				// Newlines inside a field name are replaced by spaces so that each field stays on
				// one tooltip line.
				buffer.append(descriptionHandler.getName(field).replace('\n', ' '));
				buffer.append(":");
				buffer.append(stringifier.toString(mo, moSet));
				buffer.append("\n");
			}
		}).getChart();

		return resultChart;
	}


	/**
	 * Every loaded result that passes the current filter, read fresh from the MoSet on each call.
	 */
	private MoList getFilteredResultsMos() {
		return moSet.getAll(TotalReturnResultsTableType.INSTANCE, resultFilterPanel.getMoFilter());
	}


	/**
	 * On charge les résultats donnés par la sélection filtré de la selectionPanel donnée
	 * 
	 * @param selectionPanel
	 * @return la date approximée à l'antériorité des résultats calculés
	 */
	private Date loadAllTotalReturnResults(SelectionPanel selectionPanel) {
		ManagedObject periodMo = selectionPanel.getPeriodMo();
		ManagedObject frequencyMo = selectionPanel.getFrequencyMo();
		ManagedObject selectedEntityMo = selectionPanel.getSelectedEntityMo();

		// Empties the results before running the operation, so old rows are gone even when the
		// result limit is hit.
		moSet.reset(OBJECT_TYPES_TO_RESET, Collections.<ManagedObject> emptyList());

		Integer periodId = null;
		if (periodMo != null) {
			periodId = periodMo.get(TFrequencyType.ID);
		}

		Integer frequencyId = null;
		if (frequencyMo != null) {
			frequencyId = frequencyMo.get(TFrequencyType.ID);
		}

		// The selected entity must not be null; its id field depends on its object type.
		Integer entityId = selectedEntityMo.get(TEntityTypeType.getEntityIdField(selectedEntityMo.getObjectType()));

		TotalReturnResultsOperationContext context = new TotalReturnResultsOperationContext(selectionPanel.getBeginDate(), selectionPanel.getEndDate(),
				periodId, frequencyId, selectionPanel.getEntitySelectionMode(), entityId, selectionPanel.getSelectionMode(),
				new MoOperationErrorCallbackDialog(this));
		// Runs the results operation; errors go to a dialog callback owned by this panel.
		moAccess.runOperation(context);

		List<ManagedObject> resultTableMos = context.getResultMos();
		// Stored before the result limit check, so the title can still show it when nothing is
		// loaded.
		approvalDate = context.getApprovalDate();

		// When too many results match, none are loaded: the user is warned and null is returned,
		// so the title shows no calculation date.
		if (context.isMaxResultsReached()) {
			showTooManyResultsMessage(context.getMaxResultsToDisplay());
			return null;

		} else {
			// Replaces the results with this run's rows; the reset also re-enables or disables the
			// filter action through its listener.
			moSet.reset(OBJECT_TYPES_TO_RESET, resultTableMos);

			// Extended performance data is loaded only when an extended type exists for portfolio
			// performances.
			ObjectType extendedType = ExtendedModel.getExtendedType(PortfolioPerformancesType.INSTANCE);
			if (extendedType != null) {
				moSet.reset(extendedType, context.getExtendedResultMos());
				ExtendedModelUtils.loadExtendedTypologiesFromMoAccess(extendedType, moAccess, moSet);
			}
		}

		// Runs after either branch, so the no-data warning depends only on the returned list being
		// empty.
		if (resultTableMos.isEmpty()) {
			showNoDataMessage();
		}

		// The nearest calculation date found; updateTitleBorder compares it with the requested end
		// date.
		return context.getNearestCalculDate();
	}


	/**
	 * Warning dialog shown when a load returns no rows.
	 */
	private void showNoDataMessage() {
		JOptionPane.showMessageDialog(this, ATRResource.getString("MessageDialog.Message.NoData"), ATRResource.getString("label.warning"),
				JOptionPane.WARNING_MESSAGE);
	}


	/**
	 * Puts the operation's limit into the MAX_RESULTS parameter of the warning message.
	 */
	private void showTooManyResultsMessage(int maxResultsToDisplay) {
		MessageDialog.showMessageDialog(this, Message.warning("max.results.limit.reached").set("MAX_RESULTS", maxResultsToDisplay));
	}

	/**
	 * Moaction qui ouvre un dialogue où on peut choisir des filtres
	 */
	public class ViewFilterMoAction extends MoOpenFrameAction {

		/**
		 * Starts with the "filter.off" icon; the filter refresh functor switches it whenever a
		 * filter is applied or cleared.
		 */
		ViewFilterMoAction() {
			putValue(Action.SMALL_ICON, IconsResource.getImageIcon("filter.off"));
			putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("Filter"));
			putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("Filter"));
			putValue(Action.NAME, ATRResource.getStringWithEllipse("Filter"));
			changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.TOTAL_RETURN_RESULTS));

			// Filtering only makes sense with results loaded, so the action is enabled only while
			// the result type has rows in the MoSet.
			setEnabled(moSet.getAll(OBJECT_TYPES_TO_RESET).isNotEmpty());

			// Checked again after each reset of the result type, that is, after each load.
			moSet.addResetChangeListener(OBJECT_TYPES_TO_RESET, new MoResetListener() {
				@Override
				public void moSetReset(Collection<ObjectType> modifiedType) {
					setEnabled(moSet.getAll(OBJECT_TYPES_TO_RESET).isNotEmpty());
				}
			});
		}


		@Override
		public void actionPerformed() {
			JButton okButton;
			okButton = createOkButton();
			// The same filter panel instance is placed in each dialog, so filter values survive
			// between openings; its own clear button sits beside OK.
			final JOptionPane optionPane = new JOptionPane(resultFilterPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
					new Object[] { okButton, resultFilterPanel.getClearButton() });
			// A dialog made by JOptionPane.createDialog is modal, so setVisible below blocks until
			// it is closed.
			JDialog filterDialog = optionPane.createDialog(TotalReturnResultsPanel.this, ATRResource.getString("Filter"));
			okButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Setting a value on the option pane closes its dialog.
					optionPane.setValue(JOptionPane.OK_OPTION);
				}
			});
			filterDialog.setVisible(true);
			// Runs once the modal dialog has closed, releasing its window.
			filterDialog.dispose();
		}


		private JButton createOkButton() {
			return new JButton(ATRResource.getString("button.OK"), IconsResource.getImageIcon("button.ok.icon"));
		}
	}

	/**
	 * Classe utilitaire qui crée le panel de filtres des résultats
	 * 
	 */
	private class ResultFilterPanelFactory {

		/**
		 * Chosen once in the constructor and returned by create().
		 */
		private final TRFilterPanel resultFilterPanel;

		private ResultFilterPanelFactory(boolean isSimulation) {
			// Called by the filter panel when filters change. It returns early while the table or
			// chart is not yet built, since this functor exists before the outer constructor sets
			// them. Otherwise it refreshes both and swaps the filter button icon.
			RefreshFunctor resultsRefreshFunctor = new RefreshFunctor() {
				@Override
				public void refresh() {
					if (tableResultsPanel == null || resultChart == null) {
						return;
					}
					tableResultsPanel.refreshTable();
					resultChart.refresh();

					// The chart is built after the toolbar, so once resultChart is set,
					// viewFilterMoAction is set too.
					if (resultFilterPanel.isFilterEnabled()) {
						viewFilterMoAction.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("filter.on"));
					} else {
						viewFilterMoAction.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("filter.off"));
					}
				}
			};
			// Simulations get their own filter panel type; both receive the same refresh functor.
			if (!isSimulation) {
				resultFilterPanel = new ResultFilterPanel(moSet, moAccess, resultsRefreshFunctor);
			} else {
				resultFilterPanel = new SimulationResultFilterPanel(moSet, moAccess, resultsRefreshFunctor);
			}
		}


		/**
		 * Returns the panel built in the constructor; calling it again gives the same instance.
		 */
		public TRFilterPanel create() {
			return resultFilterPanel;
		}
	}
}
