/*
 * Shows a table of net value errors for one portfolio, with columns for date, net value, holding
 * and difference, plus a filter shortcut and a threshold label. The constructor builds the column
 * model and wraps it in a filtering model. It then creates the filter dialog, loads the control
 * threshold from the portfolio's default calculation settings, and lays out and wires the table.
 * Callers push rows through setNetValueErrors, and the inner model's getValueAt maps each
 * NetValueError onto the four columns. The threshold must be loaded before createLayout, because
 * the layout reads it to decide whether to add the label.
 */
package com.brabetor.attrib.client.panels.calcul;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRPanel;
import com.brabetor.client.components.ATRRubricPanel;
import com.brabetor.client.components.deprecated.table.ATRColumnData;
import com.brabetor.client.components.deprecated.table.ATRPopUpTable;
import com.brabetor.client.components.deprecated.table.ATRTable;
import com.brabetor.client.components.deprecated.table.ATRTableModel;
import com.brabetor.client.components.deprecated.table.DefaultFilterTableModel;
import com.brabetor.client.panels.filter.FilterFormatPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.interfaces.datamgt.types.model.NetValueError;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.CalcSettingType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class NetValueErrorPanel extends ATRPanel {

	// components
	// composants
	private final ATRTable tbNetValue = new ATRTable();

	// models
	// modeles
	private ATRTableModel mlNetValue = null;
	private DefaultFilterTableModel filterModel = null;

	// others
	private final FilterFormatPanel dlFilterNetValue;
	/**
	 * The initial button is replaced in the constructor by the shortcut component that the filter
	 * dialog creates.
	 */
	private Component btFilterTool = new JButton(ATRResource.getString("Filter"));

	/**
	 * Column keys, in the same order as the ATRColumnData array and the switch in
	 * NetValueModel.getValueAt.
	 */
	private static final String DATE_COLUMN = "Date";
	private static final String NETVALUE_COLUMN = "NetValueErrorPanel.NetValue";
	private static final String HOLDING_COLUMN = "NetValueErrorPanel.Holding";
	private static final String DIFF_COLUMN = "NetValueErrorPanel.Diff";

	/**
	 * Set by loadNetValueControlThreshold, which turns null or NaN into 0.0, so it is never null
	 * once the constructor has run and createLayout adds the label.
	 */
	private Double netValueControlThreshold;


	/**
	 * CTR.
	 */
	public NetValueErrorPanel(final MoAccess moAccess, int portfolioId) {
		mlNetValue =
		    new NetValueModel(new ATRColumnData[] { new ATRColumnData(DATE_COLUMN, Date.class),
					new ATRColumnData(NETVALUE_COLUMN, Double.class), new ATRColumnData(HOLDING_COLUMN, Double.class),
					new ATRColumnData(DIFF_COLUMN, Double.class) });
		// The table displays this filtering wrapper, so data set on mlNetValue reaches the table
		// through it.
		filterModel = new DefaultFilterTableModel(mlNetValue);
		// The panel has no Window ancestor yet inside its own constructor, so
		// SwingUtilities.getRoot yields null and the dialog gets a null owner frame.
		dlFilterNetValue = new FilterFormatPanel((Frame) SwingUtilities.getRoot(this), tbNetValue, filterModel);
		btFilterTool = dlFilterNetValue.createToolBarShortCut();

		// Must run before createLayout, which tests the threshold when building the label.
		loadNetValueControlThreshold(moAccess, portfolioId);

		createLayout();
		initTable();
	}

	/**
	 * Replaces all rows; every element must be a NetValueError (or null), because getValueAt casts
	 * each row to that type.
	 */
	public void setNetValueErrors(final Vector netValueErrors) {
		mlNetValue.setData(netValueErrors);
	}

	void initTable() {
		tbNetValue.setSortable(true);
		tbNetValue.setModel(filterModel);
		tbNetValue.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// The popup menu is tied to the filter dialog, and Excel export entries are added to that
		// same popup.
		ATRPopUpTable popupMenu = ATRPopUpTable.init(tbNetValue, dlFilterNetValue);
		ExcelSupportBuilder.addExcelSupportForSwing(tbNetValue, popupMenu);
	}


	/**
	 * Composants.
	 */
	private void createLayout() {

		/* paneau */
		setLayout(new GridBagLayout());
		ATRRubricPanel pnTable = new ATRRubricPanel(ATRResource.getString("NetValueErrorPanel.Title"));
		pnTable.setLayout(new GridBagLayout());
		pnTable.setPreferredSize(new Dimension(476, 200));
		// Row 1 of the outer grid with weight 1.0 both ways, so the titled panel takes all spare
		// space inside 20-pixel margins.
		add(pnTable, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets(20, 20, 20, 20), 0, 0));

		/* table */
		JScrollPane spTable = new JScrollPane();
		spTable.getViewport().add(tbNetValue, null);
		// The scroll pane spans both columns of row 0; the filter button (column 1) and the
		// threshold label (column 0) share row 1 below it, on the right and left.
		pnTable.add(spTable, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));

		/* filter */
		pnTable.add(btFilterTool, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
		    GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));

		/* thresold */
		if (netValueControlThreshold != null) {
			// Text is the localized floor label, a colon and the threshold; a missing option gives
			// the formatted value of 0.0.
			JLabel thresholdLabel =
			    new JLabel(ATRResource.getString("stringifier.floor") + ":" +
			        DoubleUtils.getDecimalFormatInstance().format(netValueControlThreshold));
			pnTable.add(thresholdLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
			    GridBagConstraints.NONE, new Insets(2, 5, 5, 5), 0, 0));
		}
	}

	/**
	 * Reads the INVENTORY_CHECK_PRECISION option from the portfolio's option values and stores it,
	 * replacing null or NaN with 0.0.
	 */
	private void loadNetValueControlThreshold(final MoAccess moAccess, int portfolioId) {

		List<ManagedObject> calcOptionValueMos = getCalcOptionValueMos(moAccess, portfolioId);
		netValueControlThreshold =
		    (Double) CalcOptionType.getOptionValue(CalcOptionType.INVENTORY_CHECK_PRECISION, calcOptionValueMos);
		if (DoubleUtils.isNaNOrNull(netValueControlThreshold)) {
			netValueControlThreshold = 0.0d;
		}
	}

	/**
	 * One query that joins option values to their calculation setting and that setting to the
	 * portfolio/benchmark link. It keeps only the given portfolio's default link and selects all
	 * fields.
	 */
	private List<ManagedObject> getCalcOptionValueMos(final MoAccess moAccess, int portfolioId) {
		return moAccess.runQueries(new MoQuery[] { moAccess.startQuery(CalcOptionValueType.INSTANCE,
		    Constraints.and(new Constraint[] { Constraints.equal(CalcOptionValueType.CALC_SETTING_ID, CalcSettingType.ID),
					Constraints
					    .equal(CalcSettingType.ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
					Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioId),
					Constraints.equal(ATTRLinkAttrPtfBenchType.IS_DEFAULT, Boolean.TRUE) })).selectAll() });
	}


	// sous-classe
	// /////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Classe de gestion de la table des erreurs de valorisation.
	 */
	class NetValueModel extends ATRTableModel {

		NetValueModel(ATRColumnData[] columnDatas) {
			super(columnDatas);
		}

		@Override
		public Object getValueAt(final int row, int column) {
			// A null row yields null in every column.
			final NetValueError nv = (NetValueError) dataVector.get(row);
			if (nv == null) {
				return null;
			}
			switch (column) {
				case 0:
					return nv.getDate();
				case 1:
					return nv.getNetValue();
				case 2:
					return nv.getHolding();
				case 3:
					// Column 3 is the difference column.
					return nv.getEccart();
				default:
					return null;
			}
		}
	}
}
