/*
 * Builds a multi-row operands panel for an IN filter on strings with four operands, each already
 * holding a value in the MoSet, and counts the components added to it. The operand panel builder
 * gets a no-op callback and null for its optional collaborators. The editor factory shares the
 * MoSet, so the panel reads the stored operand values from there.
 */
package com.brabetor.client.dataextract.filter;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.dataextract.model.filters.FilterType;
import com.brabetor.interfaces.dataextract.model.filters.OperandType;
import com.brabetor.interfaces.dataextract.model.filters.Operator;
import com.brabetor.interfaces.dataextract.model.filters.impl.FilterTypeImpl;
import com.brabetor.interfaces.dataextract.model.filters.impl.OperandTypeImpl;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class MultiRowOperandsPanelTest {

    @Test
    public void showsEveryOperandHoldingAValueWhenTheLastRowIsPartial() {
        List<OperandType> operands = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            // Four operands, so the test depends on how many fit in one row; the method name calls
            // the last row partial.
            operands.add(new OperandTypeImpl("value" + i, DataType.STRING));
        }
        FilterType filterType = new FilterTypeImpl(Operator.IN, DataType.STRING, operands);
        ManagedObject filterMo = filterType.createEmptyMo();
        MoSet moSet = MoSetBuilder.init().add(filterMo).getMoSet();
        Key key = filterMo.getKey();
        for (OperandType operand : operands) {
            // Every operand field gets a non-null value, so none is skipped for being empty.
            moSet.update(key, filterType.getOperandField(operand), "v");
        }
        Map<FilterType, Key> filterMoByFilterType = new HashMap<>();
        // The panel finds the filter MO through this map, by filter type.
        filterMoByFilterType.put(filterType, key);
        OperandPanel.Builder builder = OperandPanel.Builder.init(moSet, filterMoByFilterType,
                (panel, mode, type) -> { }, null, MoStringifier.NULL, null);
        JMoEditorFactory factory = new JMoEditorFactory(moSet, new MoSelectionHandler(),
                BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH), false);

        MultiRowOperandsPanel panel = new MultiRowOperandsPanel(factory, filterType, builder, DataType.STRING);

        // Two rows are expected for four filled operands; a count that dropped the partial last
        // row would give fewer.
        assertEquals(2, panel.getComponentCount());
    }
}
