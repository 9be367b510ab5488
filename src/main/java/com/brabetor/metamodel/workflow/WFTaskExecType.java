package com.brabetor.metamodel.workflow;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.reporting.audit.RepAuditType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TMailDeliveryModeType;
import com.brabetor.metamodel.typology.internaltypology.TTaskRetryLevelType;

/**
 * Executed instance of a workflow task for one entity, with its status, dates, assigned users and
 * retry settings.
 */
public class WFTaskExecType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFTaskExec").setTableName("WF_TASK_EXEC");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * L'identifiant de la tâche
     */
    public static final LongField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asLong();

    /**
     * L'identifiant de l'entité concernée par cette tâche
     */
    public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entity", "ENTITY_ID").setNullAllowed(false).asInteger();

    /**
     * L'identifiant de type module qui définit l'entité concernées par cette tâche.
     * 
     */
    public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityType", "ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);

    /**
     * <p>
     * L'agrégat de statut des tâches de TOUS les jobs précédents du workflow [ Ensemble (&, |,...) de statuts logiques] : des valeurs possibles sont "ALL",
     * "OK" ou encore "OK_ALL"...
     * </p>
     */
    public static final LinkField AGG_STATUS_ID = FieldFactory.init(builder, "aggStatus", "AGG_STATUS_ID").setNullAllowed(true).setDefaultValue(null)
            .asLink(TTaskExecStatusType.INSTANCE, "FK_AGG_TASK_STATUS");

    /**
     * l'identifiant de statut associé à cette tâche;
     */
    public static final LinkField STATUS_ID = FieldFactory.init(builder, "status", "CONTROL_STATUS_ID").asLink(TTaskExecStatusType.INSTANCE);

    /**
     * booléen indiquant si cette tâche est concernée par une demande de contrôle (coché via l'action 'Demander un contrôle' sur une tâche à un profil Chef).
     * Etat utilisé en complément du STATUS_ID par exemple lors de la vue d'une tâche à contrôler..
     */
    public static final BooleanField IS_CHECKING = FieldFactory.init(builder, "isChecking", "IS_CHECKING").setNullAllowed(false).setDefaultValue(false).asBoolean();

    /**
     * identifiant de l'entête du compte-rendu associé à cette tâche.
     */
    public static final LinkField HEADER_ID = FieldFactory.init(builder, "headerId", "HEADER_ID").asLink(WFHeaderExecType.INSTANCE);

    /**
     * identifiant du processus associé à cette tâche.
     */
    public static final LinkField PROCESS_EXEC_ID = FieldFactory.init(builder, "processExecId", "PROCESS_EXEC_ID").asLink(WFProcessExecType.INSTANCE);

    /**
     * la date de debut d'execution de cette tâche.
     */
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(true).asDate();

    /**
     * la date de calcul du compte-rendu à calculer par cette tâche; Déterminée par le B/E.
     */
    public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").setNullAllowed(true).asDate();

    /**
     * Identifiant de la tâche maitre
     */
    public static final LongLinkField MASTER_ID = FieldFactory.init(builder, "masterId", "MASTER_ID").setNullAllowed(true).asSoftLongLink(WFTaskExecType.INSTANCE);

    /**
     * Soft link to the latest treatment execution; it may be null while the task has not run yet.
     */
    public static final LongLinkField LAST_EXEC_ID = FieldFactory.init(builder, "lastExecId", "LAST_EXEC_ID").setNullAllowed(true).asSoftLongLink(TreatmentExecType.INSTANCE);

    /**
     * Soft link to the audit record of the report; it is null when there is none.
     */
    public static final LinkField REP_AUDIT_ID = FieldFactory.init(builder, "repAuditId", "REP_AUDIT_ID").setNullAllowed(true).asSoftLink(RepAuditType.INSTANCE);

    /**
     * Permet à l'utilisateur de mettre une date au plutôt pour la soumission de la tâche
     */
    public static final BooleanField ALLOW_USER_DEADLINE_UPDATE = FieldFactory.init(builder, "allowUserDeadlineUpdate", "ALLOW_USER_DEADLINE_UPDATE").setNullAllowed(false)
            .setDefaultValue(true).asBoolean();

    /**
     * Stored as a date-time, not as a plain date like BEGIN_DATE, so the time of day is kept.
     */
    public static final DateField LAST_EXEC_END_DATE = FieldFactory.init(builder, "lastExecEndDate", "LAST_EXEC_END_DATE").setNullAllowed(true).asDateTime();

    /**
     * <code>DEFAULT_USER_ID</code> id de l'utilisateur qui minitialisé par défaut sur la tâche
     */
    public static final LinkField DEFAULT_USER_ID = FieldFactory.init(builder, "defaultUserId", "DEFAULT_USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);

    /**
     * <code>BACKUP_USER_ID</code> id de l'utilisateur qui initialisé en remplaçant du défaut sur la tâche
     */
    public static final LinkField BACKUP_USER_ID = FieldFactory.init(builder, "backupUserId", "BACKUP_USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);

    /**
     * <code>MAIL_DELIVERY_MODE</code> mode de livraison des mails
     */
    public static final LinkField MAIL_DELIVERY_MODE = FieldFactory.init(builder, "mailDeliveryMode", "MAIL_DELIVERY_MODE").setNullAllowed(false).setDefaultValue(0)
            .asSoftLink(TMailDeliveryModeType.INSTANCE);

    /**
     * la durée d'exécution par défaut en minutes de cette tâche si saisie. rien sinon; utilisée pour calculer les délais d'exécution prévisionnelles ou
     * simulées
     */
    public static final IntegerField DEFAULT_EXEC_DURATION = FieldFactory.init(builder, "defaultExecDuration", "DEFAULT_EXEC_DURATION").setNullAllowed(true).asDelayInteger();

    /**
     * la priorité par défaut de cette tâche.
     */
    public static final IntegerField DEFAULT_PRIORITY = FieldFactory.init(builder, "defaultPriority", "DEFAULT_PRIORITY").setNullAllowed(true).asInteger();

    /**
     * Champ qui est utilisé pour les tâches de présentation associées à un traitement élémentaire afin de reporter le délai de lancement d'un traitement
     * planifié.
     */
    public static final IntegerField START_DELAY = FieldFactory.init(builder, "startDelay", "START_DELAY").setNullAllowed(true).asDelayInteger();

    /**
     * L'identifiant du type de notes associé
     */
    public static final LinkField NOTE_TYPE_ID = FieldFactory.init(builder, "noteTypeId", "NOTE_TYPE_ID").setNullAllowed(true).asLink(TTaskNoteTypeType.INSTANCE);

    /**
     * Notes libres de la tâche.
     */
    public static final StringField FREE_NOTE = FieldFactory.init(builder, "freeNote", "FREE_NOTE").setNullAllowed(true).asString(255);

    /**
     * Contenu texte potentiellement lourd d'un preview de CR (cad d'une tâche de présentation associée à une tâche de chargement), encodé en base 64.
     */
    public static final StringField PREVIEW_REPORT = FieldFactory.init(builder, "previewReport", "PREVIEW_REPORT").setNullAllowed(true).asText();

    /**
     * Si la tâche est relancée, configure la façon dont sont relancées les tâches filles.
     */
    public static final LinkField RETRY_LEVEL_ID = FieldFactory.init(builder, "retryLevelId", "RETRY_LEVEL_ID")
            .setDefaultValue(TTaskRetryLevelType.MO_RELAUNCH_FOR_WARN_AND_ERROR.getId()).asSoftLink(TTaskRetryLevelType.INSTANCE);

    /**
     * Flag mis à <code>true</code> lorsque la tâche n'a pas été prise en compte car ses entités ont été filtrées par le cycle de démo.
     */
    public static final BooleanField HAS_BEEN_FILTERED = FieldFactory.init(builder, "hasBeenFiltered", "HAS_BEEN_FILTERED").setNullAllowed(false).setDefaultValue(false)
            .asBoolean();

    static {
        // The key is the long ID alone; the other indexes below support lookups by process
        // execution.
        builder.addKey(ID);
        builder.createIndexFromPk();
        // Supports finding the tasks of a process execution together with their last treatment
        // execution.
        builder.createIndex("IDX_TREAT_EXEC_LAST").add(PROCESS_EXEC_ID).add(LAST_EXEC_ID);
        // Supports lookups by process execution, then entity, then report header.
        builder.createIndex("IDX_WF_TASK_EXEC").add(PROCESS_EXEC_ID).add(ENTITY_ID).add(HEADER_ID);
        // Starts with the entity columns so queries by entity can run without the process
        // execution id; ID comes last in the index.
        builder.createIndex("WF_TASK_EXEC_IDX_1").add(ENTITY_ID).add(ENTITY_TYPE_ID).add(PROCESS_EXEC_ID).add(ID);
    }
}
