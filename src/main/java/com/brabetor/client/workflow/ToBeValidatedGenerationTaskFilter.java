package com.brabetor.client.workflow;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.metamodel.workflow.WFTaskType;

/**
 * Accepts generation tasks of the same template as the current task, at or before its position,
 * whose generation needs validation.
 */
public class ToBeValidatedGenerationTaskFilter implements MoFilter
{
    private final MoSet moSet;
    private final ManagedObject taskMo;

    public ToBeValidatedGenerationTaskFilter(final MoSet moSet,
                                             final ManagedObject taskMo)
    {
        this.moSet = moSet;
        this.taskMo = taskMo;
    }

    /** {@inheritDoc} */
    public boolean accept(final ManagedObject generationTaskMo)
    {
        // La generation a bien lieu dans le même template que la tache courante.
        final ManagedObject generationPhaseMo = MoLinkUtils.findTargetMo(generationTaskMo, WFTaskType.PHASE_ID, moSet);
        final ManagedObject phaseMo = MoLinkUtils.findTargetMo(taskMo, WFTaskType.PHASE_ID, moSet);
        // Both tasks must have a phase in moSet, or a NullPointerException is thrown.
        if(!Utils.equals(generationPhaseMo.get(WFPhaseType.TEMPLATE_ID), phaseMo.get(WFPhaseType.TEMPLATE_ID)))
        {
            return false;
        }
        // Retenir uniquement les tâches de génération.
        if(!Integer.valueOf(33).equals(generationTaskMo.get(WFTaskType.TREATMENT_ID)))
        {
            return false;
        }
        // La generation a bien lieu avant la tache courante.
        final Integer generationPosition = generationTaskMo.get(WFTaskType.TASK_POSITION);
        final Integer position = taskMo.get(WFTaskType.TASK_POSITION);
        // Equal positions are accepted, so a generation task compared with itself passes this
        // step; a null position on either task throws when unboxed.
        if(generationPosition > position)
        {
            return false;
        }
        // Retenir uniquement les tâches ayant un paramètre pour la validation.
        return hasToBeValidated(generationTaskMo, moSet);
    }

    /**
     * Retourne vrai si la tâche de generation pointe vers une generation nécessitant une validation.
     * @param generationTaskMo
     * @param moSet
     * @return boolean
     */
    public static boolean hasToBeValidated(final ManagedObject generationTaskMo,
                                           final ReadOnlyMoSet moSet)
    {
        // The task's parameter must be in moSet; a missing parameter throws when read.
        final ManagedObject generationParamMo = moSet
                        .findMo(KeyBuilder.createSingle(WFTaskParamType.INSTANCE,
                                                        generationTaskMo.get(WFTaskType.TASK_PARAM_ID)));
        final Boolean generationValidation = generationParamMo.get(WFTaskParamType.GENERATION_VALIDATION);
        // Si le paramètre est à null, on va getter la generation pour déterminer si
        // la demande de validation est nécessaire ou non.
        if(generationValidation == null)
        {
            final ManagedObject generationMo = MoLinkUtils.findTargetMo(generationParamMo,
                                                                        WFTaskParamType.GENERATION_ID,
                                                                        moSet);
            // A missing generation gives false, but a generation whose flag is null throws when
            // unboxed.
            return generationMo != null &&
                   generationMo.get(RepGenerationType.HAS_TO_BE_VALIDATED).booleanValue();
        }
        else
        {
            // A value set on the parameter takes precedence over the generation's own flag.
            return generationValidation.booleanValue();
        }
    }
}
