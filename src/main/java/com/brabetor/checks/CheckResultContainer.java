/*
 * Collects the messages raised by an inspection run and writes them out as one inspection result
 * with its parameters and details. Subclasses report findings through addError, addWarning,
 * addInfo or addMessage, each keyed by an entity id and given a Functor that both builds the
 * message and detects duplicates. These calls update a shared per-entity message map, a message
 * count and the worst status seen. complete then hands everything to a Creator in a fixed order,
 * and DbCreator persists it through a Db.
 */
package com.brabetor.checks;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.utils.ManagedObjectCreator;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.checks.InspectionResultDetailType;
import com.brabetor.metamodel.checks.InspectionResultParameterType;
import com.brabetor.metamodel.checks.InspectionResultType;
import com.brabetor.metamodel.typology.TInspectionStatusType;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Check result container. Records the results <br/>
 * The saveOnlyError flag is used to decide whether all results are saved or only the errors. <br/>
 * 
 * When saveOnlyError == true warnings and infos are not recorded.
 */
public abstract class CheckResultContainer {

    public abstract void postProcess();

    /**
     * Prepares the result row from the arguments plus the current time as check start date. Its
     * status is filled in only in complete, and the saveOnlyError flag is itself stored as the
     * ONLY_ERROR parameter.
     */
    protected CheckResultContainer(int entityTypeId, int entityId, Date beginDate, Date endDate, Integer inspectionTypeId,
            boolean saveOnlyError, int treatmentDef, Long execId) {
        this.saveOnlyError = saveOnlyError;
        resultMoBuilder = ManagedObjectBuilder
                .init(InspectionResultType.INSTANCE)
                .set(InspectionResultType.ENTITY_TYPE_ID, entityTypeId)
                .set(InspectionResultType.ENTITY_ID, entityId)
                .set(InspectionResultType.INSPECTION_TYPE_ID, inspectionTypeId)
                .set(InspectionResultType.TREATMENT_DEF_ID, treatmentDef)
                .set(InspectionResultType.START_DATE, beginDate)
                .set(InspectionResultType.END_DATE, endDate)
                .set(InspectionResultType.EXEC_ID, execId)
                .set(InspectionResultType.CHECK_START_DATE, new Date());
        addParameter("ONLY_ERROR", saveOnlyError ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * createInspectionMessage is called only after alreadyExist has returned false for every
     * message already stored under the same entity id.
     */
    public static interface Functor {
        /**
         * To create a detail message.
         * 
         * @return a message for the detail
         */
        InspectionMessage createInspectionMessage();

        /**
         * Check if the message is already in the list of details.
         * 
         * Important note: the message kept is always the first one.
         * 
         * @param message the message
         * 
         * @return true already exists
         */
        boolean alreadyExist(InspectionMessage message);
    }
    
    /**
     * complete calls these in order: createResult once, then initialiseParamCreator and
     * createParam for each parameter. initialiseDetailCreator and one createDetail per message
     * follow only when at least one message was stored. Last comes complete with the result
     * status, even if an earlier call threw.
     */
    public static interface Creator {
        Integer createResult(ManagedObject managedObject);

        void initialiseParamCreator();

        void createParam(ManagedObject managedObject);

        void initialiseDetailCreator(int nbDetails);

        void createDetail(ManagedObject managedObject);

        void complete(Integer status);
    }
    
    /**
	 * Add a parameter to the inspection result.
	 * 
	 * @param parameterKey the name of the parameter
	 * @param value the value of the parameter
	 */
	public void addParameter(String parameterKey, Object value) {
		// Null values are dropped, so no parameter row is written for them.
		if (value == null) {
			return;
		}
		// Only a builder is kept here, because the inspection result id is not known yet; complete
		// sets it on the builder.
		parameters.add(ManagedObjectBuilder
				.init(InspectionResultParameterType.INSTANCE)
				.set(InspectionResultParameterType.PARAMETER, parameterKey)
				.set(InspectionResultParameterType.VALUE, InspectionResultParameterType.convertToDatabaseFormat(parameterKey, value)));
	}

    protected void addError(Integer entityId, Functor messageFunctor) {
        List messages = getOrCreateMessageList(entityId, messageFunctor);
        if (messages == null) {
            return;
        }
        // The status becomes error only when the message is actually stored, so a message rejected
        // as a duplicate leaves the status unchanged.
        resultStatus = TInspectionStatusType.MO_ERROR.getId();

        messages.add(messageFunctor.createInspectionMessage());

        messageCount++;
    }

    protected void addWarning(Integer entityId, Functor messageFunctor) {
        // With saveOnlyError set, warnings are dropped before any list is created, so they add no
        // entity entry, no count and no status change.
        if (saveOnlyError) {
            return;
        }

        List messages = getOrCreateMessageList(entityId, messageFunctor);
        if (messages == null) {
            return;
        }
        // Only info is raised to warning, so a warning never lowers an error. For example,
        // addWarning, addError, addWarning moves the status info, warning, error, and it stays at
        // error.
        if (TInspectionStatusType.MO_INFO.getId() == resultStatus) {
            resultStatus = TInspectionStatusType.MO_WARNING.getId();
        }

        messages.add(messageFunctor.createInspectionMessage());
        messageCount++;
    }

    protected void addInfo(Integer entityId, Functor messageFunctor) {
        if (saveOnlyError) {
            return;
        }

        List messages = getOrCreateMessageList(entityId, messageFunctor);
        if (messages == null) {
            return;
        }

        // Infos leave the status as it is, since info is already its starting value.
        messages.add(messageFunctor.createInspectionMessage());
        messageCount++;
    }

    /**
     * Routes by severity id. Any id other than info, warning or error throws InvalidCodeException
     * naming the severity and the entity.
     */
    protected void addMessage(Integer entityId, Integer severity, Functor messageFunctor) {
        if (TInspectionStatusType.MO_INFO.getId() == severity) {
            addInfo(entityId, messageFunctor);
        } else if (TInspectionStatusType.MO_WARNING.getId() == severity) {
            addWarning(entityId, messageFunctor);
        } else if (TInspectionStatusType.MO_ERROR.getId() == severity) {
            addError(entityId, messageFunctor);
        } else {
            throw new InvalidCodeException("Unknown severity: " + severity + " for message on entity = " + entityId);
        }
    }

    /**
     * Returns the stored list for the entity, or null when the functor matches a message already
     * in it. An unseen entity gets a new empty list, registered at once and returned without any
     * duplicate test, since it holds nothing yet.
     */
    private List getOrCreateMessageList(Integer entityId, Functor messageFunctor) {
        if (detailsByEntityId.containsKey(entityId)) {
            List messages = (List) detailsByEntityId.get(entityId);
            for (Iterator iterator = messages.iterator(); iterator.hasNext();) {
                InspectionMessage message = (InspectionMessage) iterator.next();
                if (messageFunctor.alreadyExist(message)) {
                    return null;
                }
            }
            return messages;
        }
        List messages = new ArrayList();
        detailsByEntityId.put(entityId, messages);
        return messages;
    }

    /**
     * The try/finally makes sure creator.complete is reached with the status gathered so far, even
     * when writing the result, a parameter or a detail fails.
     */
    public void complete(Creator creator) {
        try {
            // The status is set only now, so it reflects every message added before complete. The
            // id returned by createResult is what links the parameters and details to this result.
            ManagedObject mo = resultMoBuilder.set(InspectionResultType.STATUS_ID, resultStatus).getMo();
            Integer inspectionResultId = creator.createResult(mo);

            creator.initialiseParamCreator();
            for (Iterator iter = parameters.iterator(); iter.hasNext();) {
                ManagedObjectBuilder resultParamMoBuilder = (ManagedObjectBuilder) iter.next();
                resultParamMoBuilder.set(InspectionResultParameterType.INSPECTION_RESULT_ID, inspectionResultId);
                creator.createParam(resultParamMoBuilder.getMo());
            }

            // With no stored messages the detail creator is never initialised, and the early
            // return still runs the finally block.
            if (0 >= messageCount) {
                // no detail to display
                return;
            }

            // messageCount equals the number of messages across all lists, since each stored
            // message increments it exactly once, so it sizes the detail creator.
            creator.initialiseDetailCreator(messageCount);
            // Details come out in the HashMap's iteration order of entity ids, not in the order
            // they were reported.
            for (Iterator iterator = detailsByEntityId.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Integer entityId = (Integer) entry.getKey();
                List messages = (List) entry.getValue();

                for (Iterator itMessage = messages.iterator(); itMessage.hasNext();) {
                    InspectionMessage message = (InspectionMessage) itMessage.next();

                    // The entity id comes from the map key, while the entity type and status come
                    // from the message itself.
                    ManagedObject inspReultDetailMo = ManagedObjectBuilder.init(InspectionResultDetailType.INSTANCE)
                            .set(InspectionResultDetailType.INSPECTION_RESULT_ID, inspectionResultId)
                            .set(InspectionResultDetailType.ENTITY_TYPE_ID, message.getEntityTypeId())
                            .set(InspectionResultDetailType.ENTITY_ID, entityId)
                            .set(InspectionResultDetailType.STATUS_ID, message.getStatus())
                            .set(InspectionResultDetailType.XML_RESULT, message.getXml()).getMo();
                    creator.createDetail(inspReultDetailMo);
                }
            }
        } finally {
            creator.complete(resultStatus);
        }
    }

    protected List parameters = new ArrayList();

    /**
     * Maps each entity id to its list of InspectionMessage, kept in report order within each
     * entity.
     */
    protected Map detailsByEntityId = new HashMap();
    private int messageCount = 0;
    /**
     * Worst status so far. It starts at info and is only ever raised.
     */
    private Integer resultStatus = TInspectionStatusType.MO_INFO.getId();
    protected ManagedObjectBuilder resultMoBuilder;
    private final boolean saveOnlyError;

    public static class DbCreator implements Creator {

        private final Db db;
        private final TechnicalMessageHandler messageHandler;

        private ManagedObjectCreator paramCreator;
        private ManagedObjectCreator detailsCreator;
        private Date beginDate;
        private Date endDate;

        public DbCreator(TechnicalMessageHandler messageHandler, Db db) {
            this.messageHandler = messageHandler;
            this.db = db;
        }

        @Override
        public Integer createResult(ManagedObject managedObject) {
            // The period dates are kept only so that complete can attach them to its log message.
            beginDate = managedObject.get(InspectionResultType.START_DATE);
            endDate = managedObject.get(InspectionResultType.END_DATE);
            return ManagedObjectCreator.createSingle(InspectionResultType.INSTANCE, managedObject, db);
        }

        @Override
        public void initialiseParamCreator() {
            paramCreator = ManagedObjectCreator.initialiseForMultipleKey(db, InspectionResultParameterType.INSTANCE);
        }

        @Override
        public void createParam(ManagedObject managedObject) {
            paramCreator.create(managedObject);
        }

        @Override
        public void initialiseDetailCreator(int nbDetails) {
            detailsCreator = ManagedObjectCreator.initialiseForSingleKey(db, InspectionResultDetailType.INSTANCE, nbDetails);
        }

        @Override
        public void createDetail(ManagedObject managedObject) {
            detailsCreator.create(managedObject);
        }

        @Override
        public void complete(Integer status) {
            // Both warning and error outcomes are logged at warning level, each with its own
            // message key. An info outcome logs nothing.
            if (TInspectionStatusType.MO_WARNING.getId() == status) {
                messageHandler.log(Message.warning("msg.inspection.withWarning"), beginDate, endDate);
            }
            if (TInspectionStatusType.MO_ERROR.getId() == status) {
                messageHandler.log(Message.warning("msg.inspection.withError"), beginDate, endDate);
            }
            // These creators are still null when complete runs before they were initialised, for
            // example when no messages were stored or an earlier step threw.
            if (null != detailsCreator) {
                detailsCreator.complete();
            }
            if (null != paramCreator) {
                paramCreator.complete();
            }

            // Commits even after a failed step, since the container calls complete from its
            // finally block.
            db.commit();
        }
    }
}
