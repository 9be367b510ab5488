/*
 * Drives the check box of a single indicator node against one selected indicator lot. A node is
 * checked when at least one IndicatorLotCompo object in the MoSet joins that lot's ID with the
 * indicator's ID. setChecked adds such a link when checking an unlinked indicator, and removes one
 * when unchecking a linked one. Both methods find links with the same lot-and-indicator filter
 * over all compo objects.
 */
package com.brabetor.client.components.indicators;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.MoCheckFunctor;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.metamodel.param.IndicatorLotCompoType;
import com.brabetor.metamodel.param.IndicatorLotType;
import com.brabetor.metamodel.typology.TIndicatorType;

import java.util.List;

public class MoIndicatorTreeChecker implements MoCheckFunctor {

    private final MoSet moSet;
    private final ManagedObject selectedLotMo;

    public MoIndicatorTreeChecker(MoSet moSet, ManagedObject selectedLotMo) {
        this.moSet = moSet;
        this.selectedLotMo = selectedLotMo;
    }

    @Override
    public boolean isChecked(ManagedObject indicatorMo) {
        // Scans every compo object with the lot-and-indicator filter; any match counts as checked.
        List<ManagedObject> indicatorLotCompoMos = moSet.getAll(IndicatorLotCompoType.INSTANCE, getIndicatorLotCompoMoFilter(selectedLotMo.get(IndicatorLotType.ID), indicatorMo.get(TIndicatorType.ID)));
        return !indicatorLotCompoMos.isEmpty();
    }

    @Override
    public boolean isEnable(ManagedObject mo) {
        // Indicator boxes are always editable.
        return true;
    }

    @Override
    public void setChecked(ManagedObject indicatorMo, boolean isChecked) {
        Integer indicatorLotId = selectedLotMo.get(IndicatorLotType.ID);
        Integer indicatorId = indicatorMo.get(TIndicatorType.ID);

        List<ManagedObject> indicatorLotCompoMos = moSet.getAll(IndicatorLotCompoType.INSTANCE, getIndicatorLotCompoMoFilter(indicatorLotId, indicatorId));

        // Creates a link only when none exists, so checking an already checked indicator leaves
        // the set unchanged.
        if (isChecked && indicatorLotCompoMos.isEmpty()) {
            Key compoKey = KeyBuilder.init(IndicatorLotCompoType.INSTANCE)
                    .set(IndicatorLotCompoType.INDICATOR_LOT_ID, indicatorLotId)
                    .set(IndicatorLotCompoType.INDICATOR_ID, indicatorId)
                    .getKey();

            moSet.create(compoKey);
        }

        if (!isChecked && !indicatorLotCompoMos.isEmpty()) {
            // Only the first matching link is deleted, so if the set held two links for the pair,
            // isChecked would still return true afterwards.
            moSet.delete(indicatorLotCompoMos.get(0).getKey());
        }
    }

    private MoFilter getIndicatorLotCompoMoFilter(Integer indicatorLotId, Integer indicatorId) {
        return new MoFilter() {
            @Override
            public boolean accept(ManagedObject indicatorLotCompoMo) {
                // Both IDs must match; the compo's own fields are compared with equals against the
                // boxed Integer IDs.
                return indicatorLotCompoMo.get(IndicatorLotCompoType.INDICATOR_LOT_ID).equals(indicatorLotId) && indicatorLotCompoMo.get(IndicatorLotCompoType.INDICATOR_ID).equals(indicatorId);
            }
        };
    }

    @Override
    public CustomRenderer getCustomRenderer() {
        return MoCheckFunctor.CustomRenderer.NULL;
    }

}
