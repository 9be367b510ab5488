package com.brabetor.metamodel.workflow;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TStatusType;

/** Idem WFTaskAcceptanceLinkType mais pour les exécutions des tâches. */
public class WFTaskExecAcceptanceLinkType {

    /**
     * Mirrors WFTaskAcceptanceLinkType, but both task links point to WFHeaderExecType instead of
     * WFTaskType.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFTaskExecAcceptanceLink").setTableName("WF_TASK_EXEC_ACCEPTANCE");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Lien vers la tache EXEC cible (pour laquelle les consignes de relancement sont paramétrées).
     * 
     */
    public static final LinkField TASK_ID = FieldFactory.init(builder, "taskId", "TASK_ID").asLink(WFHeaderExecType.INSTANCE);

    /**
     * Lien vers la tache EXEC source (à partir de laquelle les consignes s'appliquent).
     * 
     */
    public static final LinkField FROM_ID = FieldFactory.init(builder, "fromId", "FROM_ID").asLink(WFHeaderExecType.INSTANCE);

    /**
     * Niveau accepte de statut pour relancer.
     */
    public static final LinkField LEVEL_ID = FieldFactory.init(builder, "levelId", "LEVEL_ID").asLink(TStatusType.INSTANCE);

    static {
        // The same composite key as the template table: one row per (TASK_ID, FROM_ID) pair.
        builder.addKey(TASK_ID);
        builder.addKey(FROM_ID);
        builder.createIndexFromPk();
    }
}
