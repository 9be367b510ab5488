package com.brabetor.metamodel.workflow;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.utils.AbstractEmptyPeriodVisitor;
import com.brabetor.metamodel.workflow.group.WorkflowGroupType;

public class WFProcessType {

    /**
     * The builder must be declared before every field below, because each FieldFactory.init call
     * registers its field on it during static initialisation; moving it lower would leave the
     * builder null.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFProcess").setTableName("WF_PROCESS");

    /**
     * Taken from the builder before the fields are added, so other types can link to WFProcess
     * while its fields are still being declared.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /** Id du processus. */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

    /** Identifiant du template. */
    public static final LinkField TEMPLATE_ID = FieldFactory.init(builder, "templateId", "TEMPLATE_ID").asLink(WFProcessTemplateType.INSTANCE);

    /** Code du processus. */
    public static final StringField CODE = FieldFactory.init(builder, "code", "CODE").setAsUnique().asString(50);

    /** Le nom du processus. */
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString(50);

    /** Le description du processus. */
    public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "DESCRIPTION").setNullAllowed(true).asText();

    /** L'identifiant de type module qui définit les entités concernes par ce processus. */
    public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityType", "ENTITY_TYPE_ID").setNullAllowed(false)
            .asLink(TEntityTypeType.INSTANCE);

    /** l'identifiant de fréquence de planification des comptes rendus avec ce processus. */
    public static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);

    /** 
     * la durée d'exécution par défaut en jour calendaires des taches de ce process ; utilisée pour le calcul des dates & charges prévisionnelles.
     * 
     * Exemple:  pour une date de présentation au 1er novembre, la période de type "1 mois" 
     * implique que les clients reçoivent leur arrêté avant le 31 octobre; 
     * donc le calcul doit tenir compte de cet écart de fréquence en plus du délai d'exécution renseigné afin 
     * d'avoir une tache qui débute au plus tôt au 1er novembre par exemple 
     * (les mois comportent 30 à 31 jours donc ils décalent d'autant la durée réelle des tâches).
     */
    public static final IntegerField DUE_DATE_DAY_NUMBER = FieldFactory.init(builder, "dueDateDayNumber", "DUE_DATE_DAY_NUMBER").setNullAllowed(false)
            .setDefaultValue(0).asInteger();

    /** Booléen indiquant si un niveau de validation est nécessaire pour qu'un CR puisse être présenté ou ignoré. */
    public static final BooleanField HAS_TO_BE_VALIDATED = FieldFactory.init(builder, "hasToBeValidated", "HAS_TO_BE_VALIDATED").setNullAllowed(false)
            .setDefaultValue(true).asBoolean();

    /** Identifiant de la maille du processus associée. */
    public static final LinkField ASSOCIATION_TYPE_ID = FieldFactory.init(builder, "associationTypeId", "ASSOCIATION_TYPE_ID").setNullAllowed(false)
            .setDefaultValue(1).asSoftLink(TProcessEntityAssociationTypeType.INSTANCE);

    /** requête spécifique d'association entité/processus. */
    public static final StringField ASSOCIATION_QUERY = FieldFactory.init(builder, "associationQuery", "ASSOCIATION_QUERY").setNullAllowed(false).setDefaultValue("-").asText();

    /** colonne de la requête associée à l'ID entité. */
    public static final StringField ENTITY_COLUMN = FieldFactory.init(builder, "entityColumn", "ENTITY_COLUMN").setNullAllowed(false).setDefaultValue("-").asString(255);

    /** colonne de la requête associée à la date de début de traitement. */
    public static final StringField BEGIN_DATE_COLUMN = FieldFactory.init(builder, "beginDateColumn", "BEGIN_DATE_COLUMN").setNullAllowed(false).setDefaultValue("-")
            .asString(255);

    /** colonne de la requête à utiliser pour le calcul de la période du compte-rendu. */
    public static final StringField CALCUL_DATE_COLUMN = FieldFactory.init(builder, "calculDateColumn", "CALCUL_DATE_COLUMN").setNullAllowed(true).asString(255);

    /** booléen indiquant si les tâches de ce process peuvent ou non être exécutées en parallèles par un des serveurs disponibles. */
    public static final BooleanField PARALLEL_ALLOWED = FieldFactory.init(builder, "parallelAllowed", "PARALLEL_ALLOWED").setNullAllowed(false).setDefaultValue(false)
            .asBoolean();

    /**
     * Defaults to the shared security group, so a process saved without an explicit group is
     * attached to it rather than left without one.
     */
    public static final LinkField WF_GROUP_ID = FieldFactory.init(builder, "wfGroupId", "WF_GROUP_ID").setDefaultValue(SecurityGroupUtils.SHARED_GROUP_ID)
            .asLink(WorkflowGroupType.INSTANCE);

    /**
     * booléen indiquant si le processus a besoin d'un script de réexécution pour rejouer les requêtes dans la table de destinations <br>
     * utilisé dans les paliers.
     */
    public static final BooleanField REPLAY_QUERY = FieldFactory.init(builder, "replayQuery", "REPLAY_QUERY").setNullAllowed(false).setDefaultValue(false).asBoolean();

    /** Id du groupe d'entités cible. Null si non précisé (ou si process omni-cible). */
    public static final IntegerField TARGET_ENTITY_GROUP_ID = FieldFactory.init(builder, "targetEntityGroupId", "TARGET_ENTITY_GROUP_ID")
            .setNullAllowed(true).asInteger();

    /** Identifiant désignant l'ensemble des processus de workflow. */
    public static final Integer ALL_WORKFLOW_PROCESS = -1;

    static {
        // The single-column primary key is ID; the index is built from it, so the key must be
        // added first.
        builder.addKey(ID);
        builder.createIndexFromPk();

        // NAME is what users see when a process is displayed, and CODE is its code form; CODE is
        // also declared unique above.
        TypeStringifiers.setNamingField(builder, NAME);
        TypeStringifiers.setCodeField(builder, CODE);

        // Enregistrement du filtre "garder uniquement des fréquences de compte-rendu (cr) accessibles depuis le MO"
        LinkFieldFilters.register(FREQUENCY_ID, new OnlyReportPeriodsFilter());

        // Enregistrement du champ permettant d'identifier le goupe du process pour vérifier la faisabilité des CDVs
        SecurityGroupUtils.registerEntityGroupIdField(INSTANCE, WF_GROUP_ID);
    }

    /**
     * Restricts which frequencies can be picked for FREQUENCY_ID: a frequency is accepted only
     * when its period is one day, one week, one month or three months.
     */
    private static class OnlyReportPeriodsFilter implements MoFilter {

        @Override
        public boolean accept(final ManagedObject frequencyMo) {
            // A new visitor is made for each call because it holds state, so a shared instance
            // would carry over the result of the last frequency.
            final CommentPeriodVisitor periodVisitor = new CommentPeriodVisitor();

            // Visite de la période de la fréquence pour savoir si elle est acceptée
            TFrequencyType.visit(frequencyMo.get(TFrequencyType.ID), periodVisitor);
            // Stays false when the visitor calls none of the overridden methods, so every other
            // period is rejected.
            return periodVisitor.isAccepted();
        }

        /**
         * Each overridden period marks the frequency as accepted; any other period falls through
         * to the empty base visitor and leaves the flag false.
         */
        private static class CommentPeriodVisitor extends AbstractEmptyPeriodVisitor {

            private boolean isAccepted;

            public boolean isAccepted() {
                return isAccepted;
            }

            @Override
            public void visitOneDay() {
                isAccepted = true;
            }

            @Override
            public void visitOneWeek() {
                isAccepted = true;
            }

            @Override
            public void visitOneMonth() {
                isAccepted = true;
            }

            @Override
            public void visitThreeMonths() {
                isAccepted = true;
            }
        }
    }

}
