/*
 * Decides which right guards a reporting treatment and which JMS queue it runs on. getAccess
 * follows the treatment's entity link to an audit row and reads that audit's generation id.
 * getUnitRightMo then maps the generation to one of four launch rights using two tests: whether
 * the generation type is a book, and whether its data input type is the SQL query type.
 * getJMSQueueFilter reads the configured boolean field of the treatment and picks the express or
 * the normal reporting queue. Every access check runs its lookups against the given Db.
 */
package com.brabetor.treatments.repository.reporting;

import com.brabetor.bfw.treatment.MessageType;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.reporting.audit.RepAuditType;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.input.TDataInputTypeType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupCache;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.List;
import java.util.Locale;

public class DefaultReportGeneratorFunctor extends DefaultTreatmentFunctor {

    /**
     * Boolean field of the treatment MO that switches to the express queue; the treatment type
     * supplies it, for example IS_EXPRESS for report delivery.
     */
    private final BooleanField expressField;
    /**
     * Both queue names are resolved once, at class load, from the reporting message types.
     */
    public static final String REPORT_GENERATOR = MessageType.GENERIC_TREATMENT_MESSAGE_REPORTING.getQueueName();
    public static final String REPORT_GENERATOR_EXPRESS = MessageType.GENERIC_TREATMENT_MESSAGE_REPORTING_EXPRESS.getQueueName();

    public DefaultReportGeneratorFunctor(LinkField entityField,
            TreatmentDefinitionInstances.MoTreatmentDefinitionType treatmentDefinitionType,
            BooleanField isExpressField) {
        // No fixed unit right is handed to the parent (null); the right is computed per treatment
        // in getAccess.
        super(entityField, null, treatmentDefinitionType);
        this.expressField = isExpressField;
    }

    @Override
    public Access getAccess(ManagedObject treatmentMo, ProfileManager profileManager, Locale locale, int currentUserId,
            Db dbControl, SecurityGroupCache cache) {
        final AccessFactory accessFactory = AccessFactory.init(profileManager, locale);

        // The entity field links the treatment to an audit row, and its GENERATION_ID decides the
        // right. Replay is passed as false, so a launch right is returned here, never
        // GENERATION_REPLAY.
        final ManagedObject auditMo = MoLinkUtils.findTargetMo(treatmentMo, entityField, dbControl);

        return accessFactory
                .accessible(getUnitRightMo(auditMo.get(RepAuditType.GENERATION_ID), false, dbControl));
    }

    @Override
    public String getJMSQueueFilter(ManagedObject treatmentMo) {
        // true gives REPORT_GENERATOR_EXPRESS and false gives REPORT_GENERATOR.
        final boolean isExpress = treatmentMo.get(this.expressField);
        return isExpress ? REPORT_GENERATOR_EXPRESS : REPORT_GENERATOR;
    }

    @Override
    public boolean shouldOptimizeSequence() {
        return true;
    }

    @Override
    public boolean shouldBeHiddenForBOneGips(boolean isBackOfficeGips) {
        return false;
    }

    /**
     * Loads the full generation row by id. When there is no match, or more than one, it throws a
     * RuntimeException whose text is the entryNotFound message carrying the id and the type.
     */
    private ManagedObject getGenerationMo(Integer generationId, Db dbControl) {
        final List<ManagedObject> results = dbControl
                .getQueryBuilder(RepGenerationType.INSTANCE, Constraints.equal(RepGenerationType.ID, generationId))
                .selectAll()
                .getQuery()
                .executeAsMoList();
        if (results != null && results.size() == 1) {
            return results.get(0);
        }
        final Message message = Message.info("msg.reportGenerator.entryNotFound")
                .set("ID", generationId)
                .set("TYPE", RepGenerationType.INSTANCE);

        throw new RuntimeException(message.toString());
    }

    /**
     * Combines two independent tests. An input type equal to the SQL query type gives an expert
     * right and any other gives a standard one; generation type 1 picks the book variant. For
     * example, SQL input with type 2 yields LAUNCH_GENERATION_EXPERT, and non-SQL input with type
     * 1 yields LAUNCH_BOOK_STANDARD.
     */
    private ManagedObject getUnitRightMo(Integer generationId, boolean replay, Db dbControl) {
        if (replay) {
            return TechUnitRightType.GENERATION_REPLAY;
        }
        // generation type 1 denotes a book
        final boolean isBook =
                1 == getGenerationMo(generationId, dbControl).get(RepGenerationType.TYPE);
        // A second query on the same id fetches only DATA_INPUT_TYPE_ID, so the link can be
        // followed to the data input type row.
        final ManagedObject generationMo = dbControl
                .getQueryBuilder(RepGenerationType.INSTANCE, Constraints.equal(RepGenerationType.ID, generationId))
                .select(RepGenerationType.DATA_INPUT_TYPE_ID)
                .getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
        final ManagedObject dataInputMo =
                MoLinkUtils.findTargetMo(generationMo, RepGenerationType.DATA_INPUT_TYPE_ID, dbControl);
        final ManagedObject unitRightMo;
        // Matching is by ID value: the constant's ID is compared with the ID of the row loaded
        // from the database.
        if (TDataInputTypeType.MO_SQL_QUERY_TYPE.get(TDataInputTypeType.ID).equals(dataInputMo.get(TDataInputTypeType.ID))) {
            if (isBook) {
                unitRightMo = TechUnitRightType.LAUNCH_BOOK_EXPERT;
            } else {
                unitRightMo = TechUnitRightType.LAUNCH_GENERATION_EXPERT;
            }
        } else {
            if (isBook) {
                unitRightMo = TechUnitRightType.LAUNCH_BOOK_STANDARD;
            } else {
                unitRightMo = TechUnitRightType.LAUNCH_GENERATION_STANDARD;
            }
        }
        return unitRightMo;
    }

}
