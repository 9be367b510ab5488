package com.brabetor.client.totalreturn.workflow;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.MoCheckFunctor;
import com.brabetor.metamodel.typology.TIndicatorType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.Collections;
import java.util.List;

/**
 * Functor utilisé pour la sélection d'indicateurs via le workflow.
 *
 */
public class MoIndicatorTreePromptChecker implements MoCheckFunctor {

    private final MoSet moSet;
    private final Key promptKey;
    private final Key promptLotKey;

    /**
     * Constructeur avec {@link MoSet} et clé de prompt.
     *
     * @param moSet Le {@link MoSet} stockant les objets du panneau.
     * @param promptKey La clé du prompt MO à mettre à jour.
     * @param promptLotKey La clé du prompt MO du lot à mettre à jour.
     */
    public MoIndicatorTreePromptChecker(MoSet moSet, Key promptKey, Key promptLotKey) {
        this.moSet = moSet;
        this.promptKey = promptKey;
        this.promptLotKey = promptLotKey;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isChecked(ManagedObject indicatorMo) {
        // Checked means this indicator's id appears in the prompt's id list.
        final List<Integer> indicatorIds = getIndicatorIds();
        for (int indicatorId : indicatorIds) {
            // Unboxing with == compares values. It throws if the indicator id is null.
            if (indicatorMo.get(TIndicatorType.ID) == indicatorId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEnable(ManagedObject managedObject) {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void setChecked(ManagedObject indicatorMo, boolean isChecked) {
        final List<Integer> indicatorIds = getIndicatorIds();
        final Integer indicatorId = indicatorMo.get(TIndicatorType.ID);
        // The guards keep the list free of duplicates when adding and make removal a no-op when
        // the id is absent. remove(Integer) removes by value, not by index.
        if (isChecked && !indicatorIds.contains(indicatorId)) {
            indicatorIds.add(indicatorId);
        } else if (!isChecked && indicatorIds.contains(indicatorId)) {
            indicatorIds.remove(indicatorId);
        }
        Collections.sort(indicatorIds);
        // The ids are kept sorted, and an empty list is stored as null. The lot prompt is then
        // cleared because the selection no longer matches a lot.
        final String promptValue = !indicatorIds.isEmpty() ? TreatmentsUtils.getFormatedArray(indicatorIds) : null;
        moSet.update(promptKey, WFTaskPromptType.VALUE, promptValue);
        moSet.update(promptLotKey, WFTaskPromptType.VALUE, null);
    }

    @Override
    public CustomRenderer getCustomRenderer() {
        return CustomRenderer.NULL;
    }

    /**
     * Renvoie les identifiants des indicateurs sélectionnés dans l'arbre.
     *
     * @return Les identifiants des indicateurs sélectionnés dans l'arbre.
     */
    private List<Integer> getIndicatorIds() {
        final ManagedObject promptMo = moSet.getMo(promptKey);
        final String indicatorIdsString = promptMo.get(WFTaskPromptType.VALUE);
        return TreatmentsUtils.getIntegerList(indicatorIdsString);
    }
}
