/*
 * Gives the max-rows field the bounds 1 to max, where max is read once, at construction, from the
 * rows-limitation ATTR parameter in the MoSet.
 */
package com.brabetor.client.dataextract.run;

import com.brabetor.core.metamodel.fields.MinMaxProvider;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.misc.ATTRParamType;

public class MaxRowsVerifierProvider implements MinMaxProvider<Integer> {

    private final int max;

    public MaxRowsVerifierProvider(MoSet moSet) {

        MoList attrParamMos = moSet.find(ATTRParamType.INSTANCE, ATTRParamType.ATTR_NAME,
                                         ATTRParamType.MO_DATA_EXTRACT_ROWS_LIMITATION.getParamName());

        // With no such parameter max is 1000; 1000 is also IntegerUtils.get's fallback, and only
        // the first match is read.
        if (attrParamMos.isEmpty()) {
            max = 1000;
        } else {
            max = IntegerUtils.get(attrParamMos.getFirst().get(ATTRParamType.ATTR_VALUE), 1000);
        }
    }

    @Override
    public Integer getMin() {
        return 1;
    }

    @Override
    public Integer getMax() {
        return max;
    }

    public Class<Integer> getValueClass() {
        return Integer.class;
    }
}
