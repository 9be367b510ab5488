/*
 * A read-only currency calculator panel that converts an entered amount between two chosen
 * currencies at a chosen date and valuation point. The constructor loads the currency and
 * valuation point objects into a shared MoSet, which the combo boxes are then built from. The
 * display button resolves the selected home and foreign currencies to ids, queries each one's
 * quote for the selected date, and writes the amount converted in both directions into two
 * disabled result fields. The currency id stored in the parameter table is treated as the
 * reference currency, with a rate of 1.
 */
package com.brabetor.client.datamgt.currency.bydate;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.currency.CurrenciesPanelUtils;
import com.brabetor.client.datamgt.currency.bycurrency.QuotationMode;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.field.DoubleFormatterFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.datamgt.types.exchangerate.ExchangeCurrencyUtils;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.CurrencyQuoteType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CalculatorPanel extends AbstractJMoPanel {

	/**
	 * Serves the cache, the parameter query and the per-click quote queries.
	 */
	private final MoAccess moAccess;
	/**
	 * Holds the cached valuation points and currencies that the combos are filled from and that
	 * currency resolution searches.
	 */
	private MoSet moSet;

	private GUIDateComboBox dateComboBox;
	private final MoSelectionHandler foreignSelectionHandler = new MoSelectionHandler();
	private final MoSelectionHandler homeSelectionHandler = new MoSelectionHandler();
	private final MoSelectionHandler vPointSelectionHandler = new MoSelectionHandler();
	private JFormattedTextField valueTxtField;
	private JFormattedTextField directResultTxtField;
	private JFormattedTextField undirectResultTxtField;
	/**
	 * Id of the currency read from the parameter record. It stays null when no such record exists,
	 * and then no currency gets the fixed rate of 1.
	 */
	private Integer paramCurrencyId;

	public CalculatorPanel(MoAccess pMoAccess) {
		moAccess = pMoAccess;
		// This runs before loadData, which reads currencies and valuation points from the same
		// cache.
		moAccess.loadCurrenciesWithValuationPoint();
		setLayout(new BorderLayout());
		// loadData must run before createLayout, because createCurrenciesComboBox builds its
		// combos from moSet.
		loadData();
		createLayout();
	}

	@Override
	public void loadData() {
		moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.getFromCache(new ObjectType[] { TValuationPointType.INSTANCE, TCurrencyType.INSTANCE })).getMoSet();
		// Looks up the parameter row whose name is the currency-id parameter. Only the first
		// matching row is used.
		List<ManagedObject> paramMos = moAccess.startQuery(ATTRParamType.INSTANCE, Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_CURRENCY_ID.getParamName())).selectAll().execute();
		if (!paramMos.isEmpty()) {
			paramCurrencyId = IntegerUtils.getInteger(paramMos.get(0).get(ATTRParamType.ATTR_VALUE));
		}
	}

	/**
	 * The panel only computes values and edits no stored data, so there is never anything to
	 * report as modified or to commit.
	 */
	public boolean isModified() {
		return false;
	}

	public boolean commit() {
		return false;
	}

	public void createLayout() {
		dateComboBox = new GUIDateComboBox(moAccess.getLocale());
		dateComboBox.setName("date");
		valueTxtField = new JFormattedTextField(DoubleFormatterFactory.createFormatterFactory(DoubleFormat.SIMPLE));
		valueTxtField.setName("initialValue");
		directResultTxtField = new JFormattedTextField(DoubleFormatterFactory.createFormatterFactory(DoubleFormat.SIMPLE));
		directResultTxtField.setName("directResult");
		undirectResultTxtField = new JFormattedTextField(DoubleFormatterFactory.createFormatterFactory(DoubleFormat.SIMPLE));
		undirectResultTxtField.setName("undirectResult");
		// Both result fields are output only and are filled by the display button.
		directResultTxtField.setEnabled(false);
		undirectResultTxtField.setEnabled(false);

		JPanel panel = GUIGridPanelBuilder.init()
				.add(ATRResource.getString("Date"), dateComboBox).newRow()
				.add(ATRResource.getString("parity"), createCurrenciesComboBox()).newRow()
				.add(ATRResource.getString("initial.value"), createValuePanel()).newRow()
				.insertSeparator("")
				.add(QuotationMode.DIRECT.getValueTitle(), getTextFieldWithIcon(directResultTxtField, QuotationMode.DIRECT.getIcon())).newRow()
				.add(QuotationMode.UNDIRECT.getValueTitle(), getTextFieldWithIcon(undirectResultTxtField, QuotationMode.UNDIRECT.getIcon())).newRow()
				.getPanel();
		add(panel, BorderLayout.CENTER);
	}

	private JPanel getTextFieldWithIcon(JFormattedTextField txtField, ImageIcon pImageIcon) {
		return GUIGridPanelBuilder.init().add(new JLabel(pImageIcon)).add(txtField).getFilledPanel();
	}

	private JPanel createValuePanel() {
		Insets insets = new Insets(5, 0, 5, 0);
		return GUIGridPanelBuilder.init(0).add(valueTxtField, insets).add(createDisplayButton()).getFilledPanel();
	}

	private JComponent createCurrenciesComboBox() {
		MoDescriptionHandler descriptionHandler = moAccess.getDescriptionHandler();
		Insets insets = new Insets(5, 0, 5, 0);
		JMoComboBox valuationPointCombo = CurrenciesPanelUtils.createValuationPointCombo(vPointSelectionHandler, "valuationPointCombo",
				descriptionHandler, moSet);
		// The preferred size is captured before the combo is placed in the filled panel and
		// reapplied afterwards, so the valuation point combo keeps that size.
		Dimension valuationPointComboSize = valuationPointCombo.getPreferredSize();
		JPanel panel = GUIGridPanelBuilder.init(0).add(CurrenciesPanelUtils.createCurrencyCombo(homeSelectionHandler, "home", descriptionHandler, moSet), insets)
				.add(new JLabel(" / ", JLabel.CENTER), insets)
				.add(CurrenciesPanelUtils.createCurrencyCombo(foreignSelectionHandler, "foreign", descriptionHandler, moSet), insets)
				.add(valuationPointCombo).getFilledPanel();
		JComponentUtils.resizeComponent(valuationPointCombo, valuationPointComboSize);
		return panel;
	}

	private JButton createDisplayButton() {
		JButton button = new JButton(IconsResource.getImageIcon("Icon.PerfInterne"));
		button.setName("display");
		JComponentUtils.resizeComponent(button, new Dimension(20, 20));
		// The value is cast straight to Double and may be null when the field is empty.
		// computeResult maps a null result to 0.
		button.addActionListener(e -> {
			KeyPair<Double, Double> rates = getRates();
			Double initialValue = (Double) valueTxtField.getValue();
			directResultTxtField.setValue(computeResult(initialValue, rates.getFirst(), rates.getSecond()));
			// The undirect result swaps the two rates. For example, 100 with a home rate of 2 and
			// a foreign rate of 4 gives a direct result of 100 * 4 / 2 = 200 and an undirect
			// result of 100 * 2 / 4 = 50.
			undirectResultTxtField.setValue(computeResult(initialValue, rates.getSecond(), rates.getFirst()));
		});
		return button;
	}

	/**
	 * Returns initialValue * foreignCcyRate / homeCcyRate. Whenever DoubleUtils yields null, it
	 * shows 0 instead.
	 */
	private Double computeResult(Double initialValue, Double homeCcyRate, Double foreignCcyRate) {
		Double result = DoubleUtils.multiply(initialValue, DoubleUtils.divide(foreignCcyRate, homeCcyRate));
		if (result == null) {
			return 0D;
		}
		return result;
	}

	/**
	 * Returns a pair of (domestic rate, foreign rate). The currency ids are resolved from the
	 * selected ISO codes within the selected valuation point.
	 */
	private KeyPair<Double, Double> getRates() {
		Integer valuationPointId = CurrenciesPanelUtils.getValuationPointId(vPointSelectionHandler);
		ExchangeCurrencyUtils.CurrencyParameters currencies = ExchangeCurrencyUtils.getCurrencies(getHomeCurrencyIsoCode(), getForeignCurrencyIsoCode(), valuationPointId, moSet);
		return new KeyPair<Double, Double>(getRate(currencies.getDomesticCurrencyId()), getRate(currencies.getForeignCurrencyId()));
	}

	/**
	 * Returns null for a null id or a missing quote, 1 for the parameter currency, and otherwise
	 * the rate of the first quote found for that currency on the selected date.
	 */
	private Double getRate(Integer pCurrencyId) {
		if (pCurrencyId == null) {
			return null;
		}
		if (Utils.equals(pCurrencyId, paramCurrencyId)) {
			return 1D;
		}
		List<ManagedObject> rateMos = moAccess.startQuery(CurrencyQuoteType.INSTANCE, Constraints.and(Constraints.equal(CurrencyQuoteType.CURRENCY_ID, pCurrencyId), Constraints.equal(CurrencyQuoteType.DATE, dateComboBox.getDate())))
				.select(CurrencyQuoteType.RATE).execute();
		if (rateMos.isEmpty()) {
			return null;
		} else {
			return rateMos.get(0).get(CurrencyQuoteType.RATE);
		}
	}

	/**
	 * Returns null when no foreign currency is selected. Otherwise it returns the ISO code of the
	 * last selected currency.
	 */
	private String getForeignCurrencyIsoCode() {
		ManagedObject currencyMo = foreignSelectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
		if (currencyMo == null) {
			return null;
		}
		return currencyMo.get(TCurrencyType.CURRENCY_ISO_CODE);
	}

	/**
	 * Works the same way as getForeignCurrencyIsoCode, but for the home currency combo.
	 */
	private String getHomeCurrencyIsoCode() {
		ManagedObject currencyMo = homeSelectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
		if (currencyMo == null) {
			return null;
		}
		return currencyMo.get(TCurrencyType.CURRENCY_ISO_CODE);
	}

}
