/*
 * Swing panel holding one chart whose data is narrowed to the chart objects matching the currently
 * selected currency and source holding. The constructor creates an empty local dataMoSet and has
 * the chart manager build the chart over it once. It then registers two selection listeners. Each
 * listener reads the last selection of the other type and refills dataMoSet from parentMoSet. The
 * panel never rebuilds the chart, so later changes reach it only by resetting that same dataMoSet
 * object.
 */
package com.brabetor.client.datamgt.portfolio.holding.chart;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TSourceHoldingType;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

@SuppressWarnings("serial")
class ChartShareNetValuePanel extends JPanel {

	private final MoSet parentMoSet;
	private final MoDescriptionHandler descriptionHandler;
	private final ChartPanelManager chartPanelManager;
	private MoSet dataMoSet;

	ChartShareNetValuePanel(MoSet parentMoSet, MoSelectionHandler selectionHandler, //
			MoDescriptionHandler descriptionHandler, ChartPanelManager chartPanelManager) {
		this.parentMoSet = parentMoSet;
		this.descriptionHandler = descriptionHandler;
		this.chartPanelManager = chartPanelManager;
		// loadData must run before createLayout, because createChart passes dataMoSet to the
		// manager and would otherwise pass null.
		loadData();
		createLayout();

		// A change of either type is combined with the last selection of the other, so the data
		// reflects both filters whichever one the user touched.
		selectionHandler.addListener(TCurrencyType.INSTANCE, (MoSingleSelectionListener) currencyMo -> {
			ManagedObject srcHoldingMo = selectionHandler.getLastSelectedMo(TSourceHoldingType.INSTANCE);
			updateDataMoSet(currencyMo, srcHoldingMo);
		});
		selectionHandler.addListener(TSourceHoldingType.INSTANCE, (MoSingleSelectionListener) srcHoldingMo -> {
			ManagedObject currencyMo = selectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
			updateDataMoSet(currencyMo, srcHoldingMo);
		});
	}

	private void updateDataMoSet(ManagedObject currencyMo, ManagedObject srcHoldingMo) {
		// Both selections are needed to filter; if either is cleared, the set is emptied so the
		// chart shows no rows.
		if (currencyMo != null && srcHoldingMo != null) {
			// A chart object is kept only when both of its link fields hold the ids of the
			// selected currency and source holding.
			List<ManagedObject> mos = parentMoSet.getAll(chartPanelManager.getChartObjectType(), mo -> {
				if (mo == null)
					return false;
				return mo.get(chartPanelManager.getNavCurrencyField()).equals(currencyMo.get(TCurrencyType.ID))//
						&& mo.get(chartPanelManager.getSourceHoldingField()).equals(srcHoldingMo.get(TSourceHoldingType.ID));
			});
			// reset replaces the whole content of the same MoSet instance the chart was built on,
			// so the chart keeps its reference.
			dataMoSet.reset(new ObjectType[] { chartPanelManager.getChartObjectType() }, mos);
		} else {
			dataMoSet.reset(new ObjectType[] { chartPanelManager.getChartObjectType() }, new ArrayList<>());
		}
	}

	private void createLayout() {
		setLayout(new BorderLayout());
		add(createChart(), BorderLayout.NORTH);
	}

	private JPanel createChart() {
		return chartPanelManager.createChart(dataMoSet, descriptionHandler);
	}

	private void loadData() {
		dataMoSet = MoSetBuilder.init(parentMoSet.getCurrentLocale()).getMoSet();
	}
}
