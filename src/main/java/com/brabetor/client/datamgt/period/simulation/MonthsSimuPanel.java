/*
 * Shows a period simulation result as a month grid. A navigation bar picks a month, and for that
 * month a table is rebuilt with one icon column per day, checked where a period falls on that day.
 * The table's type and day fields come from MonthTypeManager for the chosen month. Its rows come
 * from converting the result stored by init, and they are pushed into the shared MoSet. Each day
 * header gets a tooltip with the weekday, the date and the end-of-period types that date closes.
 */
package com.brabetor.client.datamgt.period.simulation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.format.DateFormat;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.SimpleRendererParameters;
import com.brabetor.gui.mo.utils.ColorUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.datamgt.operations.periodsetting.PeriodsSettingOperationContext;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.metamodel.typology.period.TEndOfPeriodTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class MonthsSimuPanel extends JPanel {
	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSelectionHandler selectionHandler;
	private MonthNavigationPanel monthNavigationPanel;
	private MonthTypeManager monthTypeManager;
	private JPanel monthPanel;
	/**
	 * Set by init before the navigation panel receives its dates, because the month listener reads
	 * it when converting rows.
	 */
	private PeriodsSettingOperationContext.Result periodIdsByDate;
	/**
	 * Pattern "EEEE" formats the full weekday name. One instance is shared by every panel.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("EEEE");

	MonthsSimuPanel(final MoSet moSet, final MoDescriptionHandler descriptionHandler,
			final MoSelectionHandler selectionHandler) {
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
		this.selectionHandler = selectionHandler;
		createLayout();
	}

	private void createLayout() {
		setLayout(new BorderLayout());

		// The month panel is created before the navigation bar, so the monthPanel field is set
		// before any month event can reach the listener.
		add(createMonth(), BorderLayout.CENTER);
		add(createNavigationBar(), BorderLayout.NORTH);
		setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Restitution")));
	}

	private JPanel createMonth() {
		this.monthPanel = new JPanel(new BorderLayout());
		return this.monthPanel;
	}

	private MonthNavigationPanel createNavigationBar() {
		monthNavigationPanel = new MonthNavigationPanel(month -> {
			// Clears the previous month's table first, so a null month leaves the panel empty.
			monthPanel.removeAll();
			if (month == null) {
				return;
			}
			// There is no null check here: run() in PeriodManagementSimuPanel returns early when
			// no setting is selected, so by this point one is. Its end-of-week day feeds each
			// column tooltip.
			ManagedObject settingMo = selectionHandler.getLastSelectedMo(PeriodSettingType.INSTANCE);
			Integer eowDay = settingMo.get(PeriodSettingType.END_OF_WEEK_DAY);
			// Rebuilt on every month change, so each month gets its own type, day fields and
			// table.
			monthTypeManager = MonthTypeManager.init(month);
			// Column 0 shows the period id under an empty header; day columns follow from index 1.
			JMoTableBuilder tableBuilder = JMoTableBuilder.init(monthTypeManager.getType(), moSet, selectionHandler,
					descriptionHandler, MoStatusProvider.NULL, false).addColumn("",
					monthTypeManager.getPeriodIdField());
			Collection<BooleanField> orderedFields = monthTypeManager.getOrderedFields();
			orderedFields.forEach(booleanField -> {
				boolean weekEnd = MonthTypeManager.isWeekEnd(booleanField);
				// Weekend columns get a lighter blue for both cells and header. Other days pass
				// null and keep the default colours.
				Color background = weekEnd ? ColorUtils.lighter(Color.BLUE) : null;
				SimpleRendererParameters rendererParams = new SimpleRendererParameters(null, background, false);
				tableBuilder.addIconColumn("" + MonthTypeManager.getDayOfField(booleanField),
						new PeriodIconConverter(booleanField), rendererParams);
				// These setters apply to the column just added, so they must follow addIconColumn.
				tableBuilder.setCurrentBackgroundColumnHeaderColor(background);
				tableBuilder
						.setCurrentColumnHeaderToolTip(generateToolTip(MonthTypeManager.getDateOfField(booleanField),
								eowDay));
			});
			tableBuilder.disableSort();
			JMoTable table = tableBuilder.getTable();
			// Day columns start at 1 because column 0 holds the period id. For a 31-day month,
			// columns 1 to 31 are fixed at 30 pixels.
			for (int i = 0; i < orderedFields.size(); i++) {
				TableUtils.fixSizeColumn(table, i + 1, 30);
			}
			// Reordering is blocked so the columns stay in the day order set by getOrderedFields.
			table.getTableHeader().setReorderingAllowed(false);
			monthPanel.add(new JScrollPane(table), BorderLayout.CENTER);
			// Replaces the month type's content in the shared set with rows converted from the
			// stored result.
			MoList mos = monthTypeManager.convert(periodIdsByDate);
			moSet.reset(monthTypeManager.getType(), mos);
			// Needed so Swing lays out the newly added scroll pane.
			revalidate();
		});
		return monthNavigationPanel;
	}

	/**
	 * Builds the lines weekday, date, a blank line, then one line per end-of-period type. The
	 * blank line comes from the trailing newline plus each entry's leading newline. Each type id
	 * is looked up in moSet and rendered with that type's stringifier.
	 */
	private String generateToolTip(Date date, Integer eowDay) {
		DateFormat dateFormat = new DateFormat();
		List<Integer> eofIds = TEndOfPeriodTypeType.retrieveEndOfPeriodType(date, eowDay);
		MoStringifier stringifier = descriptionHandler.getStringifier(TEndOfPeriodTypeType.INSTANCE);
		StringBuilder tooltipText = new StringBuilder();
		tooltipText.append(DAY.format(date)).append("\n").append(dateFormat.format(date)).append("\n");
		for (Integer eofId : eofIds) {
			ManagedObject eofMo = moSet.findMo(KeyBuilder.createSingle(TEndOfPeriodTypeType.INSTANCE, eofId));
			tooltipText.append("\n").append(stringifier.toString(eofMo, moSet));
		}
		return tooltipText.toString();
	}

	/**
	 * Stores the result before feeding its dates to the navigation panel, since that panel drives
	 * the listener that reads periodIdsByDate.
	 */
	public void init(final PeriodsSettingOperationContext.Result periodIdsByDate) {
		this.periodIdsByDate = periodIdsByDate;
		monthNavigationPanel.init(periodIdsByDate.getPeriodsByDate().keySet());
	}

	/**
	 * Renders one day column: the ok icon when the row's field for that day is TRUE, and no icon
	 * for false or null.
	 */
	private class PeriodIconConverter implements IconConverter {

		private final BooleanField booleanField;

		private PeriodIconConverter(final BooleanField booleanField) {
			this.booleanField = booleanField;
		}

		public ImageIcon toIcon(final ManagedObject mo) {
			Boolean isSelected = mo.get(booleanField);
			if (Boolean.TRUE.equals(isSelected)) {
				return IconsResource.getImageIcon("button.ok.icon");
			}
			return null;
		}

		public MoStringifier getStringifier() {
			return descriptionHandler.getStringifier(booleanField);
		}
	}

}
