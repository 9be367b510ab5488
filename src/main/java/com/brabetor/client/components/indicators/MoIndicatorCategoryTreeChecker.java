/*
 * Drives the check box of a category node against one selected indicator lot. A lot and an
 * indicator are linked by an IndicatorLotCompo object in the MoSet. A category reads as checked
 * when the number of such links for its indicators equals the number of indicators in that
 * category. Toggling a category creates the missing links or deletes the existing ones, and both
 * methods find links by filtering every compo object in the set.
 */
package com.brabetor.client.components.indicators;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.MoCheckFunctor;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.metamodel.param.IndicatorLotCompoType;
import com.brabetor.metamodel.param.IndicatorLotType;
import com.brabetor.metamodel.typology.TIndicatorCategoryType;
import com.brabetor.metamodel.typology.TIndicatorType;

import java.util.List;

public class MoIndicatorCategoryTreeChecker implements MoCheckFunctor {

    private final MoSet moSet;
    private final ManagedObject selectedLotMo;

    public MoIndicatorCategoryTreeChecker(MoSet moSet, ManagedObject selectedLotMo) {
        this.moSet = moSet;
        this.selectedLotMo = selectedLotMo;
    }

    /**
     * Compares counts only. For example, a category with 3 indicators and 2 linked to the lot
     * gives 2 against 3, so it is unchecked. A category with no indicators gives 0 against 0, so
     * it is checked.
     */
    public boolean isChecked(ManagedObject indicatorCategoryMo) {
        MoList associatedIndicatorMos = getAssociatedIndicators(selectedLotMo, indicatorCategoryMo);
        MoList allIndicatorMos = moSet.find(TIndicatorType.INSTANCE, TIndicatorType.CATEGORY_TYPE_ID, indicatorCategoryMo.get(TIndicatorCategoryType.ID));
        return allIndicatorMos.size() == associatedIndicatorMos.size();
    }

    /**
     * Category boxes are always editable.
     */
    public boolean isEnable(ManagedObject mo) {
        return true;
    }

    /**
     * A compo matches when its lot ID equals the lot's ID and its INDICATOR_ID resolves to an
     * indicator whose category ID is this category's ID. Links whose indicator cannot be found are
     * dropped, so they never count toward isChecked.
     */
    private MoList getAssociatedIndicators(ManagedObject indicatorLotMo, final ManagedObject indicatorCategoryMo) {
        return moSet.getAll(IndicatorLotCompoType.INSTANCE, new MoFilter() {
            public boolean accept(ManagedObject indicatorLotCompoMo) {
                if (indicatorLotCompoMo.get(IndicatorLotCompoType.INDICATOR_LOT_ID).equals(indicatorLotMo.get(IndicatorLotType.ID))) {
                    ManagedObject indicatorMo = MoLinkUtils.findTargetMo(indicatorLotCompoMo, IndicatorLotCompoType.INDICATOR_ID, moSet);
                    if (indicatorMo == null) return false;
                    if (indicatorMo.get(TIndicatorType.CATEGORY_TYPE_ID).equals(indicatorCategoryMo.get(TIndicatorCategoryType.ID))) return true;
                }
                return false;
            }
        });
    }

    /**
     * Both lists are computed before the set is changed. The loops therefore work on a snapshot,
     * and links created in one pass are not seen by the same pass.
     */
    public void setChecked(ManagedObject indicatorCategoryMo, boolean isChecked) {
        Integer indicatorLotId = selectedLotMo.get(IndicatorLotType.ID);
        List<ManagedObject> allIndicators = moSet.getAll(TIndicatorType.INSTANCE, new MoFilter() {
            public boolean accept(ManagedObject indicatorMo) {
                return indicatorMo.get(TIndicatorType.CATEGORY_TYPE_ID).equals(indicatorCategoryMo.get(TIndicatorCategoryType.ID));
            }
        });

        List<ManagedObject> associatedCompoMos = getAssociatedIndicators(selectedLotMo, indicatorCategoryMo);

        if (isChecked) {

            for (ManagedObject indicatorMo : allIndicators) {
                // Skips indicators that already have a link, so checking a partly checked category
                // only fills the gaps. For example, with indicators 1, 2 and 3 and a link for 2,
                // it creates links for 1 and 3.
                if (!isAlreadyAssociated(associatedCompoMos, indicatorMo)) {
                    Key compoKey = KeyBuilder.init(IndicatorLotCompoType.INSTANCE)
                            .set(IndicatorLotCompoType.INDICATOR_LOT_ID, indicatorLotId)
                            .set(IndicatorLotCompoType.INDICATOR_ID, indicatorMo.get(TIndicatorType.ID))
                            .getKey();

                    moSet.create(compoKey);
                }
            }

        } else {
            // Unchecking removes every link between the lot and any indicator of this category,
            // including duplicates.
            for (ManagedObject compoMo : associatedCompoMos) {
                moSet.delete(compoMo.getKey());
            }
        }
    }

    public CustomRenderer getCustomRenderer() {
        return MoCheckFunctor.CustomRenderer.NULL;
    }

    private boolean isAlreadyAssociated(List<ManagedObject> associatedCompoMos, ManagedObject indicatorMo) {
        for (ManagedObject compoMo : associatedCompoMos) {
            // Matches on the indicator ID held in the compo, not on the resolved indicator object.
            if (compoMo.get(IndicatorLotCompoType.INDICATOR_ID).equals(indicatorMo.get(TIndicatorType.ID))) return true;
        }
        return false;
    }

}
