/*
 * Edits the static look-through structure for one settings name and its master portfolio.
 * updatePanel sets the master portfolio and calls loadPortfolioData, which first offers to save
 * pending structure changes. It then reloads the settings rows for the portfolio and name pair,
 * runs a FundInFundStructureOperationContext over the chosen dates, and rebuilds the
 * StaticFifTreeManager and the tree table from the result. The inner update listener turns an edit
 * of a structure's date-search-algorithm into an update of the linked settings row, creating that
 * row when none exists, while StaticStructureMosUpdater copies stored settings back onto the
 * structures. Both of them need staticFifTreeManager from a successful load.
 */
package com.brabetor.client.datamgt.portfolio.fundinfund;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.label.AlertLabelsPanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.interfaces.datamgt.operations.portfolio.FundInFundStructureOperationContext;
import com.brabetor.interfaces.datamgt.operations.portfolio.FundInFundStructureType;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.FundInFundSettingsNameType;
import com.brabetor.metamodel.portfolio.FundInFundSettingsType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

class StaticPanel extends AbstractJMoPanel
{
	private GUIDateComboBox beginDateComboBox;
	private GUIDateComboBox endDateComboBox;

	private LookThroughTablePanel lookThroughTablePanel;

	private final MoAccess moAccess;
	private final boolean isRightReadOnly;
	private final MoSet dataMoSet;
	private final MoSelectionHandler selectionHandler;
	/**
	 * Set by updatePanel and null until then, so the view button does nothing and the update
	 * listener falls back to ALL_PORTFOLIOS_ID.
	 */
	private ManagedObject masterPortfolioMo;
	private final MoDescriptionHandler descriptionHandler;
	private SettingInfoPanel settingsNameInfoPanel;
	/**
	 * Rebuilt on each load that gets past the error and no-data checks, and null before the first
	 * such load.
	 */
	private StaticFifTreeManager staticFifTreeManager;
	private AlertLabelsPanel alertLabels;
	private final MessageParamStringifier messageParamStringifier;
	/**
	 * True only when the user chose to save and commit returned false, which makes
	 * loadPortfolioData stop before touching the table.
	 */
	private boolean modificationsCommitFailed;

	StaticPanel(MoSelectionHandler selectionHandler, MoSet dataMoSet, boolean isRightReadOnly, MoAccess moAccess)
	{
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;

		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.dataMoSet = dataMoSet;
		this.selectionHandler = selectionHandler;

		// The listener reads staticFifTreeManager through the outer instance, so it always uses
		// the tree from the latest load even though it is registered before any tree exists.
		this.dataMoSet.addUpdateChangeListener(FundInFundStructureType.INSTANCE, new FundInFundStructureMoUpdateListener(moAccess));

		// Turns the parameters of the operation's messages into text for alertLabels.
		messageParamStringifier = ClientSideMessageParamStringifier.get(
				dataMoSet, moAccess.getDescriptionHandler(), BrabetorObjectTypeProvider.get(), moAccess.getLocale());

		// createLayout runs last because the panels it builds use descriptionHandler,
		// selectionHandler, dataMoSet and moAccess, which must already be assigned.
		this.createLayout();
	}

	protected void createLayout()
	{
		this.setLayout(new BorderLayout());

		// createFilterAndSettingsPanel also assigns settingsNameInfoPanel and both date combo
		// boxes, which updatePanel and the view button depend on.
		this.add(this.createFilterAndSettingsPanel(), BorderLayout.NORTH);
		this.add(this.createTreeTablePanel(), BorderLayout.CENTER);

		this.alertLabels = new AlertLabelsPanel();
		this.alertLabels.setName("alertLabelsPanel");

		this.add(this.alertLabels, BorderLayout.SOUTH);
	}

	@Override
	public boolean isModified()
	{
		// Only changes to structure objects count as modifications here.
		return this.dataMoSet.containsChanges(FundInFundStructureType.INSTANCE);
	}

	@Override
	public boolean commit()
	{
		// checkModifications treats a false result as a failed save.
		return this.moAccess.applyChanges(this.dataMoSet, AuditCommentFunctor.DEFAULT, FundInFundStructureType.INSTANCE);
	}

	/**
	 * Shows the given settings name and reloads the data of its master portfolio with the dates of the filter panel.
	 * 
	 * @param settingsNameMo The current selected {@link FundInFundSettingsNameType}
	 */
	void updatePanel(ManagedObject settingsNameMo)
	{
		this.settingsNameInfoPanel.updateNameAndCode(settingsNameMo);
		Integer masterPortfolioId = settingsNameMo.get(FundInFundSettingsNameType.MASTER_PORTF_ID);
		// The portfolio is taken from the local dataMoSet by a key built from the master portfolio
		// id, not queried.
		this.masterPortfolioMo = this.dataMoSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, masterPortfolioId));

		// The settings name passed on is the last selected one from the selection handler, not
		// settingsNameMo itself.
		this.loadPortfolioData(masterPortfolioMo, this.beginDateComboBox.getDate(), this.endDateComboBox.getDate(),
				this.selectionHandler.getLastSelectedMo(FundInFundSettingsNameType.INSTANCE));
	}

	private JPanel createFilterAndSettingsPanel()
	{
		this.settingsNameInfoPanel = new SettingInfoPanel(this.descriptionHandler);

		JPanel filterPanel = this.createFilterPanel();

		return GUIGridPanelBuilder.init()
				.add(this.settingsNameInfoPanel)
				.newRow()
				.add(filterPanel)
				.getFilledPanel();
	}

	private JPanel createFilterPanel()
	{
		JPanel filterPanel = GUIGridPanelBuilder.init()
				.add(ATRResource.getString("fundInFund.startDate"), this.createBeginDateComboBox())
				.add(ATRResource.getString("fundInFund.endDate"), this.createEndDateComboBox())
				.add(GUIGridPanelBuilder.initAnchorRight()
						.add(this.createViewButton())
						.getFilledPanel())
				.getFilledPanel();

		filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("dates")));
		return filterPanel;
	}

	private JButton createViewButton()
	{
		JButton viewButton = new JButton(ATRResource.getString("view.button"), IconsResource.getImageIcon("preview.icon"));

		viewButton.addActionListener(e ->
		{
			Date beginDate = this.beginDateComboBox.getDate();
			Date endDate = this.endDateComboBox.getDate();

			// Until updatePanel has set a portfolio, clicking the button has no effect.
			if (this.masterPortfolioMo != null)
			{
				this.loadPortfolioData(this.masterPortfolioMo, beginDate, endDate, this.selectionHandler.getLastSelectedMo(FundInFundSettingsNameType.INSTANCE));
			}
		});

		viewButton.setName("view");
		return viewButton;
	}

	/**
	 * Creates the end date combo box
	 * 
	 * @return the end date combo box
	 */
	private GUIDateComboBox createEndDateComboBox()
	{
		Locale locale = this.moAccess.getLocale();
		this.endDateComboBox = new GUIDateComboBox(locale);
		this.endDateComboBox.setName("endDate");
		// By default the end date is the current date.
		this.endDateComboBox.setDate(new Date());
		return this.endDateComboBox;
	}

	/**
	 * Creates the begin date combo box
	 * 
	 * @return the begin combo box
	 */
	private GUIDateComboBox createBeginDateComboBox()
	{
		Locale locale = this.moAccess.getLocale();
		this.beginDateComboBox = new GUIDateComboBox(locale);
		this.beginDateComboBox.setName("beginDate");
		// The begin date is derived from the current date by removeMonthsFromDate with a count of
		// 1.
		this.beginDateComboBox.setDate(DateUtils.removeMonthsFromDate(new Date(), 1));
		return this.beginDateComboBox;
	}

	/**
	 * Creates the main table panel
	 * 
	 * @return the main table panel
	 */
	private LookThroughTablePanel createTreeTablePanel()
	{
		this.lookThroughTablePanel = new LookThroughTablePanel(
				this.selectionHandler, this.descriptionHandler, this.dataMoSet, this.isRightReadOnly, this.moAccess);

		return this.lookThroughTablePanel;
	}

	/**
	 * Load static portfolio data
	 * 
	 * @param portfMo The selected portfolio
	 * @param beginDate The begin date
	 * @param endDate The end date
	 * @param fundInFundNameSelectedMo The selected {@link FundInFundSettingsNameType} mo. We need to load the {@link FundInFundSettingsType} by {@link FundInFundSettingsNameType}
	 */
	private void loadPortfolioData(ManagedObject portfMo, Date beginDate, Date endDate, ManagedObject fundInFundNameSelectedMo)
	{
		// This runs before any check of the inputs, so the save prompt appears even when the
		// criteria turn out to be incomplete.
		this.checkModifications();

		if (this.modificationsCommitFailed)
		{
			return;
		}

		// The table is cleared and given its generic title before validation, so every early
		// return below leaves an empty panel.
		this.lookThroughTablePanel.removeAll();
		this.lookThroughTablePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("fundInFund.settings")));

		if (portfMo == null || beginDate == null || endDate == null)
		{
			MessageDialog.showCritereIncompletedDialog(this);
			return;
		}

		// The selected settings name must be non-null here, because its ID filters both the
		// settings query and the operation.
		Integer fifSettingNameId = fundInFundNameSelectedMo.get(FundInFundSettingsNameType.ID);

		// Loads only the settings rows whose master portfolio and settings name both match.
		MoList fundInFundSettingMos = this.moAccess
				.startQuery(FundInFundSettingsType.INSTANCE, Constraints.and(
						Constraints.equal(FundInFundSettingsType.MASTER_PORTF_ID, portfMo.get(PortfolioType.ID)),
						Constraints.equal(FundInFundSettingsType.FIF_SETTINGS_NAME_ID, fifSettingNameId)))
				.selectAll()
				.execute();

		// Replaces the settings objects in dataMoSet with just these rows, so the tree built below
		// links nodes only to them.
		this.dataMoSet.reset(FundInFundSettingsType.INSTANCE, fundInFundSettingMos);

		// runOperation fills the context's messages and result objects, which are read below.
		FundInFundStructureOperationContext context = new FundInFundStructureOperationContext(portfMo.get(PortfolioType.ID), fifSettingNameId, beginDate, endDate, new MoOperationErrorCallbackDialog(this));

		this.moAccess.runOperation(context);

		// Cleared first so that messages from a previous load do not stay on screen.
		this.alertLabels.clear();

		// Messages keyed msg.simulated.holding.used are hidden, and every other message is shown.
		List<Message> messageWithoutWarningOnSimulatedHoldings = context.getMessages()
				.stream()
				.filter(message -> !"msg.simulated.holding.used".equals(message.getKey()))
				.collect(Collectors.toList());

		// addMessages reports whether an error was among the messages, and revalidate updates the
		// layout before the possible early return.
		boolean isError = this.alertLabels.addMessages(messageWithoutWarningOnSimulatedHoldings, this.messageParamStringifier);
		this.revalidate();

		// Abort if an error message is shown
		if (isError)
		{
			return;
		}

		// The result mixes structure and instrument objects, which are split by type just below.
		List<ManagedObject> mos = context.getResultMos();

		if (mos.isEmpty())
		{
			MessageDialog.showNoDataDialog(this);
			return;
		}

		List<ManagedObject> structureMos = MoUtils.filter(mos, FundInFundStructureType.INSTANCE);
		List<ManagedObject> instrMos = MoUtils.filter(mos, InstrumentType.INSTANCE);

		// The tree manager expects a root structure under a fixed key, and addRootMo receives
		// structureMos before they replace the structure objects in dataMoSet.
		FifUtils.addRootMo(portfMo, structureMos, this.dataMoSet);

		// Reset data so the tree does not get confused
		this.dataMoSet.reset(new ObjectType[]{FundInFundStructureType.INSTANCE}, structureMos);
		this.dataMoSet.reset(new ObjectType[]{InstrumentType.INSTANCE}, instrMos);

		MoStringifier portfStringifier = this.descriptionHandler.getStringifier(PortfolioType.INSTANCE);

		String title = ATRResource.getString("fundInFund.settings") + " - " + portfStringifier.toString(portfMo, this.dataMoSet);

		TitledBorder lookThroughTablePanelTitle = BorderFactory.createTitledBorder(title);
		this.lookThroughTablePanel.setBorder(lookThroughTablePanelTitle);

		// Built only after both resets, because buildTree reads the structure and settings objects
		// from dataMoSet and maps each structure key to a node that carries its settings key.
		this.staticFifTreeManager = StaticFifTreeManager.init(this.dataMoSet);

		// The container shares the same tree manager and gets a refresh handler that calls back
		// into lookThroughTablePanel.
		FundInFundStaticMoContainer fundInFundContainer = new FundInFundStaticMoContainer(
				portfMo.get(PortfolioType.ID), this.staticFifTreeManager, new TableRefreshHandler(), this.selectionHandler, this.dataMoSet, this.moAccess);

		// StaticStructureMosUpdater is passed so that the table can copy stored algorithms onto
		// the structure objects.
		this.lookThroughTablePanel.createTreeTable(beginDate, endDate, new StaticStructureMosUpdater(), fundInFundContainer, true, false);
	}

	/**
	 * Check changes before loading data. If changes are not committed a dialog is shown to the user.
	 */
	private void checkModifications()
	{
		// Reset on every call so that an earlier failed save does not block later loads.
		this.modificationsCommitFailed = false;

		if (this.isModified())
		{
			int choice = JOptionPane.showConfirmDialog(this, ATRResource.getString("answer.message.doYouWantToSaveModif"), ATRResource.getString("answer.message.title"), JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);

			// Any other answer, including closing the dialog, leaves the flag false and the load
			// continues.
			if (choice == JOptionPane.YES_OPTION)
			{
				this.modificationsCommitFailed = !this.commit();
			}
		}
	}

	/**
	 * Lets the users modify the date search algorithm of a fundInFund structure via the TreeTable. A fif setting is created when the node has none yet.
	 */
	private class FundInFundStructureMoUpdateListener implements MoUpdateListener
	{
		private final MoAccess moAccess;

		private FundInFundStructureMoUpdateListener(MoAccess moAccess)
		{
			this.moAccess = moAccess;
		}

		@Override
		public void moUpdated(ManagedObject structureMo, Field field, Object value)
		{
			// Only the date-search-algorithm is handled here
			if (!FundInFundStructureType.DATE_SEARCH_ALGORITHM.equals(field))
			{
				return;
			}

			// Uses the node mapped by the latest buildTree for this structure key.
			FifNode fifNode = staticFifTreeManager.getFifNode(structureMo.getKey());

			Key fifSettingKey = fifNode.getFifSettingKey();

			if (fifSettingKey == null)
			{
				// When the structure has no settings row yet, this count sizes the id provider for
				// the rows that createFifSetting will create.
				int nbOfSettingsToCreate = FifUtils.countFifSettingToCreate(fifNode);

				NextIdProvider nextIdProvider = NextIdUtils.getNextIdProvider(nbOfSettingsToCreate, FundInFundSettingsType.INSTANCE, this.moAccess);

				Integer masterPortfolioId;
				
				if (masterPortfolioMo != null)
				{
					masterPortfolioId = masterPortfolioMo.get(PortfolioType.ID);
				}
				else
				{
					// Used when no master portfolio has been loaded yet.
					masterPortfolioId = PortfolioType.ALL_PORTFOLIOS_ID;
				}
				
				// Takes the settings-name id from the same last selection that loadPortfolioData
				// uses.
				Integer fifSettingsNameId = selectionHandler.getLastSelectedMo(FundInFundSettingsNameType.INSTANCE).get(FundInFundSettingsNameType.ID);
				
				// Returns the key of the new settings row, which receives the value below.
				fifSettingKey = FifUtils.createFifSetting(fifNode, nextIdProvider, dataMoSet, masterPortfolioId, fifSettingsNameId);
			}

			// Copies the new algorithm from the structure into its settings row, whether that row
			// already existed or was just created.
			dataMoSet.update(fifSettingKey, FundInFundSettingsType.FIF_DATE_SEARCH_ALGORITHM, structureMo.get(FundInFundStructureType.DATE_SEARCH_ALGORITHM));
		}
	}

	/**
	 * Copies the date search algorithm of the user-defined fif settings onto the matching fif structures.
	 */
	private class StaticStructureMosUpdater implements LookThroughTablePanel.StructureMosUpdater
	{
		@Override
		public void updateStructureMosWithUserDefinedSettings()
		{
			List<ManagedObject> fundInFundStructureMos = dataMoSet.getAll(FundInFundStructureType.INSTANCE);

			for (ManagedObject fifStructureMo : fundInFundStructureMos)
			{
				// Each structure object in dataMoSet needs a node here, because the node is
				// dereferenced without a check.
				FifNode fifNode = staticFifTreeManager.getFifNode(fifStructureMo.getKey());

				Key fifSettingKey = fifNode.getFifSettingKey();

				if (fifSettingKey == null)
				{
					// Structures that have no settings row keep their current algorithm.
					continue;
				}

				ManagedObject fifSettingMo = dataMoSet.findMo(fifSettingKey);

				Integer dateSearchAlgoId = fifSettingMo.get(FundInFundSettingsType.FIF_DATE_SEARCH_ALGORITHM);

				if (dateSearchAlgoId == null)
				{
					// A settings row without an algorithm leaves the structure's own value in
					// place.
					continue;
				}

				dataMoSet.update(fifStructureMo.getKey(), FundInFundStructureType.DATE_SEARCH_ALGORITHM, dateSearchAlgoId);
			}
		}
	}

	/**
	 * Refreshes the look-through table on request of the FundInFundStaticMoContainer.
	 */
	private class TableRefreshHandler implements FundInFundStaticMoContainer.TableRefreshHandler
	{
		@Override
		public void refresh()
		{
			// Delegates to the table panel so that the container can redraw the table after it
			// changes objects.
			lookThroughTablePanel.refreshTable();
		}
	}
}
