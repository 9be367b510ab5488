/*
 * Swing panel where a user picks a calculation date and either a setting group or a portfolio,
 * then sees guise results for the share classes concerned in a table. The constructor loads one
 * shared MoSet of setting groups, portfolios and share classes before building the layout, because
 * the editor factory, the combos and the table all read from that set. Selections pass through the
 * shared MoSelectionHandler. The View button reads the last selected setting group or portfolio
 * from it, runs one last-date result operation per share class, and replaces the guise results in
 * the set, which the table then displays. The results border title and colour report the date of
 * what was found. The panel edits nothing, so commit and isModified both return false.
 */
package com.brabetor.client.totalreturn.guise;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.EntityRadioSelection;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.interfaces.tech.operations.maxdates.LastDateResultOperationContext;
import com.brabetor.metamodel.functions.guise.GuiseResultsType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SettingGroupCompoType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TPerfSettingCategoryType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class GuiseRestitutionPanel extends AbstractJMoPanel {

	/**
	 * Shared padding for most grid cells; the radio group cell and the View button set their own
	 * insets.
	 */
	private static final Insets INSETS = new Insets(5, 5, 5, 5);

	private final MoAccess moAccess;

	private final MoSelectionHandler selectionHandler;

	private final MoDescriptionHandler descriptionHandler;

	/**
	 * Built once by loadData and shared by the editor factory, the combos and the table; view
	 * later replaces only its GuiseResultsType objects.
	 */
	private MoSet moSet;

	private GUIDateComboBox dateCombo;

	/**
	 * Holds the last value passed to the setting-group radio callback; view uses it to choose the
	 * branch, and its default false means the portfolio branch.
	 */
	private boolean launchFromShareGroup;

	/**
	 * Passed unchanged to the editor factory and the table builder.
	 */
	private final boolean isRightReadOnly;

	private JMoEditorFactory editorFactory;

	/**
	 * Kept as a field so view can change its title and colour after each search.
	 */
	private final TitledBorder resultsBorder = BorderFactory
			.createTitledBorder(ATRResource.getString("Restitution"));

	/**
	 * Captured at construction so view can restore the normal title colour after a run that turned
	 * it red.
	 */
	private final Color borderColor = resultsBorder.getTitleColor();

	/**
	 * Kept so initialiseSelection can switch the option programmatically.
	 */
	private JRadioButton byShareGroupBtn;
	private JRadioButton byPortfolioBtn;
	private JMoFilterableCombo portfolioCombo;
	private JMoFilterableCombo shareGroupCombo;

	/**
	 * Filtering on portfolios is switched on before loadData runs its queries. loadData must run
	 * before createLayout, because createLayout hands moSet to the editor factory and would
	 * otherwise pass null.
	 */
	public GuiseRestitutionPanel(MoAccess moAccess, boolean isRightReadOnly) {
		this.moAccess = moAccess;
		this.moAccess.useFiltering(PortfolioType.INSTANCE);
		descriptionHandler = moAccess.getDescriptionHandler();

		selectionHandler = new MoSelectionHandler();

		this.isRightReadOnly = isRightReadOnly;

		loadData();
		createLayout();
	}

	@Override
	protected void createLayout() {

		// Must exist before createSelectionPanel runs, since getRadioGroupPanel and
		// createShareGroupCombo both build their combos from it.
		editorFactory = new JMoEditorFactory(moSet, selectionHandler,
				descriptionHandler, isRightReadOnly);

		// The criteria row grows only horizontally, while the table row below takes all extra
		// height through its weighty of 1.0.
		add(createSelectionPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				INSETS, 0, 0));
		add(createTablePanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS,
				0, 0));
	}

	private Component createSelectionPanel() {
		dateCombo = new GUIDateComboBox();
		dateCombo.setName("dateCalcul");

		JButton viewButton = new JButton(ATRResource.getString("button.View"));
		viewButton.setIcon(IconsResource.getImageIcon("preview.icon"));
		viewButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				view();
			}
		});

		JPanel criteriaPanel = new JPanel(new GridBagLayout());
		criteriaPanel.add(new JLabel(ATRResource.getString("calculDate")),
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS, 0, 0));
		criteriaPanel.add(dateCombo, new GridBagConstraints(1, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS, 0, 0));
		// The radio group spans two rows and is pulled up by a negative top inset of 10 and pushed
		// 30 to the right. The glue in column 3 absorbs the spare width, so the View button sits
		// at the right edge in row 1.
		criteriaPanel.add(getRadioGroupPanel(), new GridBagConstraints(2, 0, 1,
				2, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(-10,
						30, 0, 0), 0, 0));
		criteriaPanel.add(Box.createGlue(), new GridBagConstraints(3, 0, 1, 1,
				1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				INSETS, 0, 0));
		criteriaPanel.add(viewButton, new GridBagConstraints(4, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		criteriaPanel.setBorder(BorderFactory
				.createTitledBorder(ATRResource.getString("Selection.Criteria")));
		return criteriaPanel;
	}

	private JPanel getRadioGroupPanel() {

		// The portfolio combo comes from the shared builder and is kept as a field for
		// initialiseSelection and size adjustment.
		PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(
				editorFactory).get(moAccess, selectionHandler);
		portfolioCombo = portfolioPanel.getCombo();

		EntityRadioSelection portfRadioSelection = new EntityRadioSelection(
				portfolioPanel, new GUIGridRadioButtonPanelBuilder.RadioSelection() {
					@Override
					public void select(boolean isSelected) {
						// When the portfolio option is chosen, the last selected portfolio is
						// applied again with forceSelect. This makes it the current selection once
						// more after the user has worked in the setting-group combo.
						ManagedObject portfMo = selectionHandler
								.getLastSelectedMo(PortfolioType.INSTANCE);
						if (portfMo != null) {
							selectionHandler.forceSelect(portfMo);
						}
					}
				});

		JPanel ptfLotPanel = GUIGridPanelBuilder.init()
				.add(createShareGroupCombo()).getFilledPanel();
		EntityRadioSelection ptfLotRadioSelection = new EntityRadioSelection(
				ptfLotPanel, new GUIGridRadioButtonPanelBuilder.RadioSelection() {
					@Override
					public void select(boolean isSelected) {
						// Only this callback drives launchFromShareGroup; the portfolio callback
						// leaves it untouched.
						launchFromShareGroup = isSelected;
					}
				});

		GUIGridRadioButtonPanelBuilder guiGridRadioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder
				.init(editorFactory).addRadioButton(
						ATRResource.getString("settingGroup"),
						ptfLotPanel, ptfLotRadioSelection).newRow()
				.addRadioButton(ATRResource.getString("Portfolio"),
						portfolioPanel, portfRadioSelection);

		// Indices follow the order of addRadioButton: 0 is the setting-group option and 1 is the
		// portfolio option.
		byShareGroupBtn = guiGridRadioButtonPanelBuilder.getRadioButton(0);
		byPortfolioBtn = guiGridRadioButtonPanelBuilder.getRadioButton(1);

		JPanel panel = guiGridRadioButtonPanelBuilder.getPanel(1);
		panel.setBorder(BorderFactory.createTitledBorder(ATRResource
				.getString("ApplyTo")));

		// Both combos are sized together, so the two options line up.
		MoGuiUtils.autoAdjustComboBoxSize(new JComponent[] {
				shareGroupCombo, portfolioCombo });
		return panel;
	}

	private JMoFilterableCombo createShareGroupCombo() {
		// The combo lists setting groups by NAME; ID and NAME are the only setting-group fields
		// loaded.
		shareGroupCombo = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder
				.initWith((Field)SettingGroupType.NAME));
		return shareGroupCombo;
	}

	private Component createTablePanel() {
		// The first column shows the share class through a custom stringifier, because each result
		// row carries only the share class id.
		JMoTableBuilder builder = JMoTableBuilder.init(GuiseResultsType.INSTANCE,
				moSet, selectionHandler, descriptionHandler,
				MoStatusProvider.NULL, isRightReadOnly);

		JMoTable table = builder
		.addColumn(descriptionHandler.getName(PortfolioShareClassType.INSTANCE),
				getPortfShareStringifier())
				.addColumn(GuiseResultsType.DATE)
				.addColumn(GuiseResultsType.GUISE)
				.addColumn(GuiseResultsType.GUISE_LEVEL)
				.addColumn(GuiseResultsType.RISK_CATEGORY)
				.addColumn(GuiseResultsType.ANNUAL_RETURN)
				.addColumn(GuiseResultsType.ANNUAL_VOLATILITY)
				.getTable();

		JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(table);
		// Excel export works from the same moSet that the table shows.
		ExcelSupportBuilder.addExcelSupportToJMo(table, popupMenu, moSet);
		table.setPopupMenu(popupMenu);

		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(new JScrollPane(table));
		tablePanel.setBorder(resultsBorder);
		return tablePanel;
	}

	/**
	 * Looks the result's PORTF_SHARE_ID up among the share classes in moSet and formats the match
	 * with the default share-class stringifier; a null row gives an empty string.
	 */
	private MoStringifier getPortfShareStringifier() {
		return new MoStringifier() {
			@Override
			public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
				if (mo == null) {
					return "";
				}
				ManagedObject portfShareMo = moSet
						.findMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE,
								mo.get(GuiseResultsType.PORTF_SHARE_ID)));
				MoStringifier portfShareTypeStringifier = TypeStringifiers
						.getStringifier(PortfolioShareClassType.INSTANCE);
				return portfShareTypeStringifier.toString(portfShareMo, moSet);
			}
		};
	}

	@Override
	protected void loadData() {
		// Runs three queries in one call. The first gets setting groups joined through their
		// compositions to total-return settings of the guise category, so only groups holding
		// guise settings appear. The second gets portfolios under
		// PortfolioConstraints.getWithoutGipsConstraint(). The third gets all share classes with
		// their name and portfolio id, which the table stringifier and loadResultsFromShareGroup
		// look up later.
		moSet = MoSetBuilder.createFromList(moAccess.runQueries(new MoQuery[] {
				moAccess
						.startQuery(
								SettingGroupType.INSTANCE,
								Constraints.and(
										Constraints
												.equal(SettingGroupType.ID,
														SettingGroupCompoType.SETTING_GROUP_ID),
										Constraints
												.equal(SettingGroupCompoType.PERF_SETTING_ID,
														TotalReturnSettingType.ID),
										Constraints
												.equal(TotalReturnSettingType.CATEGORY_ID,
														TPerfSettingCategoryType.GUISE_ID)))
						.select(SettingGroupType.ID).select(
								SettingGroupType.NAME),
				moAccess
						.startQuery(PortfolioType.INSTANCE,
								PortfolioConstraints.getWithoutGipsConstraint())
						.select(PortfolioType.ID).select(PortfolioType.CODE)
						.select(PortfolioType.NAME),
				moAccess.startQuery(PortfolioShareClassType.INSTANCE)
						.select(PortfolioShareClassType.NAME)
						.select(PortfolioShareClassType.PORTF_ID) }));
	}

	private void view() {

		// Each missing input shows an information dialog and returns before any query, leaving the
		// table and the border as they were.
		if (dateCombo.getDate() == null) {
			JOptionPane.showMessageDialog(this, ATRResource
					.getString("Message.UnknownDate"), ATRResource
					.getString("guiseIndicator"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		if (launchFromShareGroup) {
			ManagedObject groupMo = selectionHandler
					.getLastSelectedMo(SettingGroupType.INSTANCE);
			if (groupMo == null) {
				JOptionPane.showMessageDialog(this, ATRResource
						.getString("externalPerf.noSettingGroup"),
						ATRResource.getString("guiseIndicator"),
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			loadResultsFromShareGroup(groupMo, dateCombo.getDate());
		}
		else {
			ManagedObject portfMo = selectionHandler
					.getLastSelectedMo(PortfolioType.INSTANCE);
			if (portfMo == null) {
				JOptionPane.showMessageDialog(this, ATRResource
						.getString("externalPerf.noPortfolio"),
						ATRResource.getString("guiseIndicator"),
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			loadLastResultsFromPortfolio(portfMo, dateCombo.getDate());
		}

		// The title and colour are computed from scratch on every successful run, so an empty
		// result restores the plain title and the original colour.
		String title = ATRResource.getString("Restitution");
		Color color = borderColor;
		List guiseResults = moSet.getAll(GuiseResultsType.INSTANCE);
		if (!guiseResults.isEmpty()) {
			ManagedObject result = (ManagedObject) guiseResults.get(0);
			// Only the first result's date is checked. For example, if the user asks for one date
			// and the first row is dated earlier, the title shows that earlier date in red.
			Date calculDate = result.get(GuiseResultsType.DATE);
			if (!DateUtils.equals(calculDate, dateCombo.getDate())) {
				color = Color.RED;
			}
			title = Message.info("msg.restitution.results").set("DATE",
					calculDate).format(MessageParamStringifier.NULL);
		}
		resultsBorder.setTitleColor(color);
		resultsBorder.setTitle(title);
		repaint();
	}

	/**
	 * Queries the portfolio's share classes directly rather than from moSet. It then runs one
	 * operation per share class, so a portfolio with three share classes triggers three
	 * operations. Each operation receives the share id, the requested date, the portfolio id, the
	 * access-to-all-results right and an error dialog callback. The collected results replace the
	 * previous ones even when the list is empty, which clears the table.
	 */
	private void loadLastResultsFromPortfolio(ManagedObject portfolioMo, Date date) {

		List<ManagedObject> shareMos = moAccess
				.runQueries(new MoQuery[] { moAccess
						.startQuery(PortfolioShareClassType.INSTANCE,
								Constraints.equal(
										PortfolioShareClassType.PORTF_ID,
										portfolioMo.get(PortfolioType.ID))) });

		List<ManagedObject> guiseResultMos = new ArrayList<ManagedObject>();
		for (ManagedObject shareMo : shareMos) {

			Integer shareId = shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);

			LastDateResultOperationContext operationContext =
				new LastDateResultOperationContext(GuiseResultsType.PORTF_SHARE_ID,
						shareId, GuiseResultsType.DATE, date, portfolioMo
								.get(PortfolioType.ID), moAccess
								.isAccessible(TechUnitRightType.ACCESS_TO_ALL_RESULTS),
						new MoOperationErrorCallbackDialog(this));

			moAccess.runOperation(operationContext);
			guiseResultMos.addAll(operationContext.getResultMos());
		}
		// reset touches only GuiseResultsType objects, so setting groups, portfolios and share
		// classes loaded at startup stay available to the combos and the stringifier.
		moSet.reset(new ObjectType[] { GuiseResultsType.INSTANCE }, guiseResultMos);
	}

	private void loadResultsFromShareGroup(ManagedObject shareGroupMo, Date date) {
		// Fetches the total-return settings composed into the chosen group, keeping only the
		// entity id and entity type each one points at.
		List<ManagedObject> settingMos = moAccess
				.runQueries(new MoQuery[] { moAccess.startQuery(
						TotalReturnSettingType.INSTANCE,
						Constraints.and(Constraints.equal(
								TotalReturnSettingType.ID,
								SettingGroupCompoType.PERF_SETTING_ID), Constraints
								.equal(SettingGroupCompoType.SETTING_GROUP_ID,
										shareGroupMo.get(SettingGroupType.ID))))
						.select(TotalReturnSettingType.ENTITY_ID).select(
								TotalReturnSettingType.ENTITY_TYPE_ID) });

		List<ManagedObject> guiseResultMos = new ArrayList<ManagedObject>();
		for (ManagedObject settingMo : settingMos) {

			// Settings whose entity type id is not PORTF_SHARE are skipped, so only those rows yield a
			// share id looked up in PortfolioShareClassType below.
			if (TEntityTypeType.PORTF_SHARE != settingMo
					.get(TotalReturnSettingType.ENTITY_TYPE_ID)) {
				// if the TPerfSetting is not a share class, ignore
				continue;
			}

			Integer shareId = settingMo.get(TotalReturnSettingType.ENTITY_ID);

			// The share class must be present in the startup moSet, since its portfolio id is read
			// from it for the operation.
			ManagedObject shareMo = moSet.findMo(KeyBuilder.createSingle(
					PortfolioShareClassType.INSTANCE, shareId));

			LastDateResultOperationContext operationContext =
				new LastDateResultOperationContext(GuiseResultsType.PORTF_SHARE_ID,
					    shareId, GuiseResultsType.DATE, date, shareMo
								.get(PortfolioShareClassType.PORTF_ID), moAccess
								.isAccessible(TechUnitRightType.ACCESS_TO_ALL_RESULTS),
						new MoOperationErrorCallbackDialog(this));

			moAccess.runOperation(operationContext);
			guiseResultMos.addAll(operationContext.getResultMos());
		}

		// Same replacement as the portfolio path: the previous guise results are discarded even if
		// no setting yielded a share class.
		moSet.reset(new ObjectType[] { GuiseResultsType.INSTANCE }, guiseResultMos);
	}

	@Override
	public boolean commit() {
		return false;
	}

	@Override
	public boolean isModified() {
		return false;
	}

	/**
	 * Presets the date and the selection for a caller. A null date leaves the whole panel
	 * unchanged. No results load until the user presses View, since view is not called here.
	 */
	public void initialiseSelection(int entityTypeId, int entityId, Date calculDate) {
		if (calculDate == null) {
			return;
		}

		dateCombo.setDate(calculDate);

		// An entity type id of SETTING_GROUP selects by setting group; any other value is taken as a
		// portfolio id. If the id is not in moSet, the combo gets null.
		if (TEntityTypeType.SETTING_GROUP == entityTypeId) {
			byShareGroupBtn.setSelected(true);
			ManagedObject shareGroupMo = moSet
					.findMo(KeyBuilder.createSingle(SettingGroupType.INSTANCE,
							entityId));
			shareGroupCombo.setSelectedItem(shareGroupMo);
		}
		else {
			byPortfolioBtn.setSelected(true);
			ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(
					PortfolioType.INSTANCE, entityId));
			portfolioCombo.setSelectedItem(portfMo);
		}
	}
}
