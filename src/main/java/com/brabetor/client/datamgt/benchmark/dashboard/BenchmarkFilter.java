/*
 * Decides which benchmarks the dashboard table shows, reading the current text of three filter
 * fields and the state of the closed benchmarks check box on every accept call. Code and name are
 * matched against benchmark fields directly. The currency filter instead matches the currency's
 * text form, which is looked up by currency id in a map built once in the constructor from the
 * currencies already in the MoSet.
 */
package com.brabetor.client.datamgt.benchmark.dashboard;

import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * Filter for the benchmark dashboard table
 */
public class BenchmarkFilter implements MoFilter {
    private final JCheckBox showClosingBenchmarkCheckBox;

    //Currency ISO codes by currency id, built once when the filter is created.
    private final Map<Integer, String> isoCodeByCurrencyIdCache = new HashMap<>();
    private final MoStringifier currencyStringifier = TypeStringifiers.getStringifier(TCurrencyType.INSTANCE);
    private MoSet moSet;
    private JTextField currencyTextField;
    private JTextField codeTextField;
    private JTextField nameTextField;

    public BenchmarkFilter(JCheckBox showClosingBenchmarkCheckBox, MoSet moSet, JTextField currencyTextField, JTextField codeTextField, JTextField nameTextField) {
        this.codeTextField = codeTextField;
        this.nameTextField = nameTextField;
        this.currencyTextField = currencyTextField;
        this.moSet = moSet;
        this.showClosingBenchmarkCheckBox = showClosingBenchmarkCheckBox;
        createCurrencyIdsByIsoCodeCache();
    }

    /**
     * Fills the ISO code cache from the currencies of the MoSet
     */
    private void createCurrencyIdsByIsoCodeCache() {
        MoList currencyMos = moSet.getAll(TCurrencyType.INSTANCE);
        for (ManagedObject currencyMo : currencyMos) {
            // Currencies added to the MoSet after construction are not in this map, so benchmarks
            // using them fail any non-empty currency filter.
            isoCodeByCurrencyIdCache.put(currencyMo.get(TCurrencyType.ID), currencyStringifier.toString(currencyMo, moSet));
        }
    }

    @Override
    public boolean accept(ManagedObject benchMo) {
        // A benchmark must pass all four checks; because they short-circuit in this order, closing
        // date and currency are checked only when both code and name match.
        return acceptMo(benchMo, codeTextField, BenchmarkType.BENCH_CODE)
                && acceptMo(benchMo, nameTextField, BenchmarkType.BENCH_NAME)
                && acceptBenchmarkClosingDate(benchMo)
                && acceptCurrencyIsoCode(benchMo);
    }

    private boolean acceptMo(ManagedObject benchMo, JTextField textField, StringField benchField) {
        return acceptString(textField.getText(), benchMo.get(benchField));
    }

    private boolean acceptBenchmarkClosingDate(ManagedObject benchMo) {
        return showClosingBenchmarkCheckBox.isSelected() || BenchmarkDashboardPanel.benchmarkIsNotClosed(benchMo);
    }

    private boolean acceptCurrencyIsoCode(ManagedObject benchMo) {
        Integer currencyId = benchMo.get(BenchmarkType.CURRENCY_ID);
        return acceptString(currencyTextField.getText(), isoCodeByCurrencyIdCache.get(currencyId));
    }

    private boolean acceptString(String expectedText, String value) {
        if (StringUtils.isEmptyString(expectedText)) return true;
        if (StringUtils.isEmptyString(value)) return false;
        // Empty filter text accepts everything, a non-empty filter rejects an empty or null value,
        // and otherwise the match is a case-insensitive substring test; for example, filter "eu"
        // accepts value "EUR".
        return value.toUpperCase().contains(expectedText.toUpperCase());
    }
}
