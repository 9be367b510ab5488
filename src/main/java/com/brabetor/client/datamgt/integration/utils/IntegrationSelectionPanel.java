/*
 * Offers three mutually labelled choices (all portfolios, one portfolio lot, or one portfolio) and
 * turns the chosen one into a single entity id. The constructor first loads portfolios and lots
 * into one MoSet, then builds the radio panel whose editor factory is created from that set and
 * from a shared selection handler. The two combo boxes record their picks in that handler, while
 * each radio callback writes one of three boolean flags. getSelectedEntityId combines the flags
 * with the handler's last pick, so it gives a meaningful answer only after the layout exists.
 */
package com.brabetor.client.datamgt.integration.utils;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.AbstractEntityPanel;
import com.brabetor.client.components.EntityRadioSelection;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupPanel;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class IntegrationSelectionPanel extends AbstractJMoPanel {

	/**
	 * Filled by loadData and then handed to the editor factory in createLayout, so it must be set
	 * before the layout is built.
	 */
	private MoSet moSet;
	private final MoAccess moAccess;
	private final boolean includeAggregatedPortfolios;
	/**
	 * Shared by both combo boxes and read back by getSelectedEntityId; it is the only place the
	 * chosen portfolio or lot is kept.
	 */
	private final MoSelectionHandler selectionHandler;
	private JMoEditorFactory editorFactory;
	/**
	 * Each flag is written only by its own radio callback with the button's selected state;
	 * nothing in this class resets them.
	 */
	private boolean allPortfolioSelected;
	private boolean lotPortfoliosSelected;
	private boolean portfolioSelected;

	public IntegrationSelectionPanel(MoAccess moAccess, boolean includeAggregatedPortfolios) {
		this.moAccess = moAccess;
		this.includeAggregatedPortfolios = includeAggregatedPortfolios;
		selectionHandler = new MoSelectionHandler();
		// Order matters: createLayout builds the editor factory from moSet, so swapping these
		// calls would give the factory a null set.
		loadData();
		createLayout();
	}

	/**
	 * @return true if a portfolio is selected.
	 */
	public boolean isPortfolio() {
		return portfolioSelected;
	}

	/**
	 * @return true if a portfolio lot is selected.
	 */
	public boolean isPortfolioLot() {
		return lotPortfoliosSelected;
	}

	/**
	 * @return true if all portfolio selection is made.
	 */
	public boolean isAllPortfolio() {
		return allPortfolioSelected;
	}

	/**
	 * Portfolio is tested before lot, and the fallback returns ALL_PORTFOLIOS_ID even when no flag
	 * is set. If a radio is on but its combo has no pick yet, null comes back instead of an id.
	 */
	public Integer getSelectedEntityId() {
		if (portfolioSelected) {
			ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
			if (portfMo == null) {
				return null;
			} else {
				return portfMo.get(PortfolioType.ID);
			}
		} else if (lotPortfoliosSelected) {
			ManagedObject ptfLotMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
			if (ptfLotMo == null) {
				return null;
			} else {
				return ptfLotMo.get(PortfolioLotType.ID);
			}
		} else {
			return PortfolioType.ALL_PORTFOLIOS_ID;
		}
	}

	protected void createLayout() {
		// Must be created before getRadioGroupPanel runs, because both combo builders and the
		// radio panel builder start from this factory.
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);
		setLayout(new BorderLayout());
		final JPanel radioGroupPanel = getRadioGroupPanel();
		radioGroupPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection")));
		add(radioGroupPanel, BorderLayout.CENTER);
	}

	/**
	 * Selection only; there is nothing to save, so it never reports changes.
	 */
	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean commit() {
		return false;
	}

	private JPanel getRadioGroupPanel() {
		final PortfolioPanel portfolioPanel = createPortfolioCombo();
		final PortfolioGroupPanel portfolioGroupPanel = createPortfolioLotCombo();

		// Each EntityRadioSelection ties its combo panel to a flag setter, so toggling the radio
		// updates portfolioSelected or lotPortfoliosSelected.
		final EntityRadioSelection ptfRadioSelection = new EntityRadioSelection((AbstractEntityPanel) portfolioPanel, isSelected -> portfolioSelected = isSelected);
		final EntityRadioSelection ptfGRoupRadioSelection = new EntityRadioSelection(portfolioGroupPanel,
				isSelected -> lotPortfoliosSelected = isSelected);
		final GUIGridRadioButtonPanelBuilder.RadioSelection ptfAllRadioSelection = isSelected -> allPortfolioSelected = isSelected;

		// Rows appear in the order all portfolios, lots, single portfolio; the all-portfolios row
		// has no combo, only the flag callback.
		return GUIGridRadioButtonPanelBuilder.init(editorFactory)
				.addRadioButton(ATRResource.getString("AllPortfolios"), ptfAllRadioSelection).newRow()
				.addRadioButton(ATRResource.getString("LotPortfolios"), portfolioGroupPanel, ptfGRoupRadioSelection).newRow()
				.addRadioButton(ATRResource.getString("Portfolio"), portfolioPanel, ptfRadioSelection).getPanel(2);
	}

	private PortfolioGroupPanel createPortfolioLotCombo() {
		PortfolioGroupComboBoxBuilder portfolioGroupComboBoxBuilder = PortfolioGroupComboBoxBuilder.init(editorFactory);
		return portfolioGroupComboBoxBuilder.get(moAccess, selectionHandler);
	}

	private PortfolioPanel createPortfolioCombo() {
		PortfolioComboBoxBuilder builder = PortfolioComboBoxBuilder.init(editorFactory).setToDefaultMaximumWidth();

		// When aggregated portfolios are excluded, the combo is built without an icon provider.
		if (!includeAggregatedPortfolios) {
			builder.withoutIconProvider();
		}
		return builder.get(moAccess, selectionHandler);
	}

	@Override
	protected void loadData() {
		// Both queries run in one runQueries call; portfolios fetch only name, code and type, and
		// lots fetch every column.
		moSet = MoSetBuilder
				.init(moAccess.getLocale())
				.addAll(moAccess.runQueries(new MoQuery[] {
						moAccess.startQuery(PortfolioType.INSTANCE, getPortfolioConstraint()).select(PortfolioType.NAME)
								.select(PortfolioType.CODE).select(PortfolioType.PORTFOLIO_TYPE),
						moAccess.startQuery(PortfolioLotType.INSTANCE).selectAll() })).getMoSet();
	}

	private Constraint getPortfolioConstraint() {
		// The flag widens the filter from standard portfolios to standard or aggregated ones.
		if (includeAggregatedPortfolios) {
			return PortfolioConstraints.getAttribStandardOrAggregatedConstraint();
		} else {
			return PortfolioConstraints.getAttribStandardConstraint();
		}
	}
}
