package com.brabetor.client.totalreturn.workflow;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.MoCheckFunctor;
import com.brabetor.metamodel.typology.TIndicatorCategoryType;
import com.brabetor.metamodel.typology.TIndicatorType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Functor utilisé pour la sélection d'indicateurs par catégorie via le workflow.<br>
 * Une catégorie est cochée si tous ses indicateurs associés sont sélectionnés.
 *
 */
public class MoIndicatorCategoryTreePromptChecker implements MoCheckFunctor {

    private final MoSet moSet;
    private final Key promptKey;
    private final Key promptLotKey;

    /**
     * Constructeur.
     *
     * @param moSet Le {@link MoSet} stockant les objets du panneau.
     * @param promptKey La clé du prompt MO à mettre à jour.
     * @param promptLotKey La clé du prompt MO du lot à mettre à jour.
     */
    MoIndicatorCategoryTreePromptChecker(MoSet moSet, Key promptKey, Key promptLotKey) {
        this.moSet = moSet;
        this.promptKey = promptKey;
        this.promptLotKey = promptLotKey;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isChecked(ManagedObject indicatorCategoryMo) {
        // compte le nombre d'indicateur déjà sélectionné de cette catégorie
        final List<Integer> associatedIndicatorIds = getAssociatedIndicatorIds(indicatorCategoryMo);
        // récupère tous les indicateurs de cette catégorie
        final Set<Integer> allIndicatorMos =
                MoUtils.getDistinctValues(moSet.find(TIndicatorType.INSTANCE, TIndicatorType.CATEGORY_TYPE_ID,
                        indicatorCategoryMo.get(TIndicatorCategoryType.ID)), TIndicatorType.ID);
        // compare les deux
        return allIndicatorMos.size() == associatedIndicatorIds.size();
    }

    @Override
    public boolean isEnable(ManagedObject managedObject) {
        return true;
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

    /**
     * Renvoie les identifiants des indicateurs sélectionnés associés à la catégorie.
     *
     * @param indicatorCategoryMo La catégorie d'indicateur.
     *
     * @return Les identifiants des indicateurs sélectionnés associés à la catégorie.
     */
    private List<Integer> getAssociatedIndicatorIds(ManagedObject indicatorCategoryMo) {
        final List<Integer> associatedIndicatorIds = new ArrayList<>();
        final List<Integer> indicatorIds = getIndicatorIds();
        for (Integer indicatorId : indicatorIds) {
            // Every id in the prompt must have an indicator in the MoSet, otherwise the category
            // lookup below fails.
            final ManagedObject indicatorMo = moSet.findMo(KeyBuilder.createSingle(TIndicatorType.INSTANCE,
                    indicatorId));
            if (indicatorMo.get(TIndicatorType.CATEGORY_TYPE_ID).equals(indicatorCategoryMo.get(TIndicatorCategoryType.ID))) {
                associatedIndicatorIds.add(indicatorId);
            }
        }
        return associatedIndicatorIds;
    }

    /** {@inheritDoc} */
    @Override
    public void setChecked(ManagedObject indicatorCategoryMo, boolean isChecked) {
        // These are all indicators of the category, whether selected or not, so checking selects
        // the whole category and unchecking deselects it.
        final List<Integer> allIndicatorIds =
                MoUtils.getValues(
                        moSet.getAll(TIndicatorType.INSTANCE,
                                indicatorMo -> indicatorMo.get(TIndicatorType.CATEGORY_TYPE_ID)
                                        .equals(indicatorCategoryMo.get(TIndicatorCategoryType.ID))),
                        TIndicatorType.ID);
        // A set removes duplicates when ids are merged, for example {3,5} plus category {5,7}
        // gives {3,5,7}.
        Set<Integer> updatedIndicatorIds = new HashSet<>(getIndicatorIds());
        if (isChecked) {
            updatedIndicatorIds.addAll(allIndicatorIds);
        } else {
            updatedIndicatorIds.removeAll(allIndicatorIds);
        }

        List<Integer> sortedIndicatorIds = new ArrayList<>(updatedIndicatorIds);
        Collections.sort(sortedIndicatorIds);
        // An empty selection is stored as null rather than as an empty list.
        final String promptValue = !sortedIndicatorIds.isEmpty()
                ? TreatmentsUtils.getFormatedArray(sortedIndicatorIds) : null;
        moSet.update(promptKey, WFTaskPromptType.VALUE, promptValue);
        // The lot prompt is reset to null after any manual change to the selection.
        moSet.update(promptLotKey, WFTaskPromptType.VALUE, null);
    }

    @Override
    public CustomRenderer getCustomRenderer() {
        return CustomRenderer.NULL;
    }
}
