/*
 * Builds the instrument management screen: a filter area on top, a table of instruments in the
 * centre and a column of shortcut buttons on the right. The table and the buttons share the
 * selection handler from moPanelContext. Selecting a table row therefore decides which instrument
 * the shortcuts act on and whether their buttons are enabled. The inherited filterModel supplies
 * the search constraints, and the table is built on the inherited moSet.
 */
package com.brabetor.client.datamgt.instrument.management;

import com.brabetor.client.actions.instrument.ExtendedRiskNumbersShortcut;
import com.brabetor.client.actions.instrument.InstrDataProvider;
import com.brabetor.client.actions.instrument.InstrumentShortcut;
import com.brabetor.client.actions.instrument.OpenPricesAction;
import com.brabetor.client.actions.instrument.UserDefinedIndicatorsShortcut;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TInstrCategoryTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class InstrumentManagementPanel extends AbstractInstrumentFilterPanel {

	/**
	 * After the layout is built, an initial search runs with the still empty filter, which lists
	 * all enabled, non-system instruments.
	 */
	InstrumentManagementPanel(MoAccess moAccess, MoSelectionHandler moSelectionHandler) {
		super(false, moAccess, moSelectionHandler);
		createLayout();
		launchSearch(filterModel.getConstraints(), true);
	}

	@Override
	protected void createLayout() {
		super.createLayout();
		JMoEditorFactory editorFactory = new JMoEditorFactory(moPanelContext);
		setLayout(new BorderLayout());
		add(createFilterPanel(editorFactory), BorderLayout.NORTH);
		add(createTablePanel(), BorderLayout.CENTER);
		add(createShortcutsPanel(), BorderLayout.EAST);
	}

	MoSet getMoSet() {
		return moSet;
	}

	/**
	 * Only the filter model changes here; the text field and the table stay as they are until a
	 * search runs.
	 */
	void updateCodeFilter(String text) {
		filterModel.update(FilterField.CODE, text);
	}

	private JPanel createTablePanel() {
		// sortOnNextColumn comes just before the NAME column is added, so that column is the one
		// it marks for sorting.
		JMoTableBuilder tableBuilder = JMoTableBuilder.init(ATTRInstrumentType.INSTANCE, moSet, moPanelContext.getSelectionHandler(),
				moPanelContext.getDescriptionHandler(), MoStatusProvider.NULL, true).sortOnNextColumn().addColumn(ATTRInstrumentType.NAME)
				.addColumn(ATTRInstrumentType.CODE).addColumn(ATTRInstrumentType.INSTR_CATEGORY_TYPE_ID).addColumn(ATTRInstrumentType.INSTR_TYPE_ID)
				.addColumn(ATTRInstrumentType.CURRENCY_ID).withNumberRows();
		JMoTable instrumentTable = tableBuilder.getTable();

		addDoubleClickShortcutAction(instrumentTable);

		// The table fills the section, and labelCounts sits at the end of the row below it.
		return GUIGridPanelBuilder.init(1).add(new JScrollPane(instrumentTable), true).newRow().addComponentAtEndOfTheLine(new Component[] { labelCounts })
				.getSectionPanel("instrument.table", false);
	}

	private void addDoubleClickShortcutAction(final JMoTable instrumentTable) {
		instrumentTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The shortcut opens only on a double-click with a row selected. It takes the last
				// selected instrument from the shared handler rather than the clicked row, and a
				// new shortcut object is made for each double-click.
				if (e.getClickCount() == 2 && instrumentTable.getSelectedRow() > -1) {
					InstrumentShortcut instrumentShortcut = new InstrumentShortcut(moAccess);
					instrumentShortcut.moSelected(moPanelContext.getSelectionHandler().getLastSelectedMo(ATTRInstrumentType.INSTANCE));
					instrumentShortcut.actionPerformed();
				}
			}
		});
	}

	private JPanel createShortcutsPanel() {

		// The time is stripped once, when the panel is built. Every provider below then uses the
		// same day, and the range stays fixed at the seven days ending on it, even if the panel
		// stays open past midnight.
		final Date today = DateUtils.removeTimeFromDate(new Date());
		InstrDataProvider instrDataProviderWithoutDataProviderId = new InstrDataProvider() {
			public Date getFromDate() {
				return DateUtils.removeDaysFromDate(today, 7);
			}

			public Date getToDate() {
				return today;
			}

			// The instrument is read on each call, so the shortcuts use the instrument that is
			// selected at the moment they run.
			public Integer getInstrumentId() {
				return moPanelContext.getSelectionHandler().getLastSelectedMo(ATTRInstrumentType.INSTANCE).get(ATTRInstrumentType.ID);
			}

			public Integer getDataProviderId() {
				return null;
			}

			// Holdings and transactions opened through this provider cover every portfolio, not
			// just one.
			public Integer getPortfolioId() {
				return PortfolioType.ALL_PORTFOLIOS_ID;
			}
		};

		// This provider has the same date range and instrument lookup as the one above but gives
		// -1 as the data provider ID. Only the user-defined indicators shortcut uses it.
		InstrDataProvider instrDataProviderWithDefaultDataProviderId = new InstrDataProvider() {
			public Date getFromDate() {
				return DateUtils.removeDaysFromDate(today, 7);
			}

			public Date getToDate() {
				return today;
			}

			public Integer getInstrumentId() {
				return moPanelContext.getSelectionHandler().getLastSelectedMo(ATTRInstrumentType.INSTANCE).get(ATTRInstrumentType.ID);
			}

			public Integer getDataProviderId() {
				// Default = -1
				return -1;
			}
		};

		// @formatter:off
		return GUIGridPanelBuilder.init()
				.add(createShortcutButton(new InstrumentShortcut(moAccess), "shortcut.IN01")).newRow()
				.add(createShortcutButton(new AdditionalCodeShortcut(moAccess), "shortcut.IN18")).newRow()
				.add(createShortcutButton(new ExceptionShortcut(moAccess), "shortcut.IN20")).newEmptyRow(3)
				.add(GUIGridPanelBuilder.init()
						.add(createShortcutButton(new OpenPricesAction(moAccess, instrDataProviderWithoutDataProviderId), "shortcut.IN12")).newRow()
						.add(createShortcutButton(new RiskNumbersShortcut(moAccess, instrDataProviderWithoutDataProviderId), "shortcut.IN13")).newRow()
						.add(createShortcutButton(new ExtendedRiskNumbersShortcut(moAccess, instrDataProviderWithoutDataProviderId), "shortcut.IN14")).newRow()
						.add(createShortcutButton(new UserDefinedIndicatorsShortcut(moAccess, instrDataProviderWithDefaultDataProviderId), "shortcut.IN19"))
						.getSectionPanel("instrument.shortcuts.analytics", true))
				.newEmptyRow(3)
				.add(createShortcutButton(new CashflowsShortcut(moAccess), "shortcut.IN15")).newRow()
				.add(createShortcutButton(new CorporateActionsShortcut(moAccess), "shortcut.IN02")).newRow()
				.newEmptyRow(3)
				.add(createShortcutButton(new TransactionsShortcut(moAccess, ATTRInstrumentType.ID, instrDataProviderWithoutDataProviderId), "shortcut.PF15")).newRow()
				.add(createShortcutButton(new HoldingsShortcut(moAccess, ATTRInstrumentType.ID, instrDataProviderWithoutDataProviderId), "shortcut.IN10")).newRow()
				.newEmptyRow(3)
				.add(createShortcutButton(new AuditLogShortcut(moAccess, instrDataProviderWithoutDataProviderId), "shortcut.AL01"))
				.getSectionPanel("instrument.shortcuts", true);
		// @formatter:on
	}

	/**
	 * Wraps an action in a frame button tied to the shared selection handler. The update functor
	 * enables the button only when the selected object is non-null and of the instrument type. The
	 * button's name is set to its shortcut key.
	 */
	private JButton createShortcutButton(MoOpenFrameAction shortcutAction, String name) {
		JMoFrameButton instrumentManagementShortcutButton = new JMoFrameButton(shortcutAction, ATTRInstrumentType.INSTANCE, moPanelContext.getSelectionHandler());
		instrumentManagementShortcutButton.setUpdateFunctor(instrMo -> {
			return instrMo != null && ATTRInstrumentType.INSTANCE.equals(instrMo.getObjectType());
		});
		instrumentManagementShortcutButton.setHorizontalAlignment(SwingConstants.LEFT);
		instrumentManagementShortcutButton.setName(name);
		return instrumentManagementShortcutButton;
	}

	/**
	 * The first six constants are text filters with no moField. The last three are link filters,
	 * and FilterModel.updateLink reads their ID field from the picked object.
	 */
	enum FilterField {
		CODE, FACTSET_CODE, NAME, EXT_CODE1, EXT_CODE2, EXT_CODE3, INSTR_CATEGORY_TYPE(TInstrCategoryTypeType.ID), CURRENCY_ID(TCurrencyType.ID), INSTRUMENT_TYPE_ID(
		TInstrumentTypeType.ID);

		private IntegerField moField;

		private FilterField() {
		}

		private FilterField(IntegerField moField) {
			this.moField = moField;
		}

		/**
		 * Returns null for the six text filters.
		 */
		public Field getMoField() {
			return moField;
		}
	}

}
