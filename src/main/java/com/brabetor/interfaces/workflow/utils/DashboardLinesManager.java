/*
 * Turns the task executions held in a MoSet into dashboard lines, one per entity and production
 * date, each carrying the task status per header, a link to the task execution, aggregated global
 * and phase statuses and date bounds. createAllLines walks every task execution and fills a line
 * builder keyed by entity id and production date. It then builds summary lines: a root line named
 * after the process, and bucket lines from the entity classification when one is used. Child
 * statuses are folded upward through those summary lines, and the line type in the MoSet is reset
 * with all built lines. The bucket-to-line map and the aggregator cache are cleared for each
 * build. The task-exec index is kept current by a reset listener and read by the aggregators.
 */
package com.brabetor.interfaces.workflow.utils;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.KeyPair;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.EntityClassification;
import com.brabetor.metamodel.workflow.TTaskExecStatusType;
import com.brabetor.metamodel.workflow.WFHeaderExecType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.WFTaskExecAcceptanceLinkType;
import com.brabetor.metamodel.workflow.WFTaskExecType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Service used to transform a process execution and all taskExec in this process
 * into a list of line.
 */
public class DashboardLinesManager {

    private final LineObjectType lineObjectType;
    private final ManagedObject processMo;
    /**
     * When true, lines also track the latest process execution starting date; the flag is passed
     * to LineObjectType as well.
     */
    private final boolean useProductiondate;

    private final ObjectType entityObjectType; // type of entities
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;

    /**
     * Caches the summary line id created for each classification bucket, so each bucket gets one
     * line per build.
     */
    private final Map<Integer, Integer> lineIdByBucketId = new HashMap<>();
    /**
     * One StatusAggregator per line key and field, so statuses fed for the same line and column
     * accumulate into a single current status.
     */
    private final Map<KeyPair<Key, Object>, StatusAggregator> statusAggregatorByMoAndByField = new HashMap<>();
    /**
     * Task executions indexed by (entity id, header id); the aggregators read it to reach a task's
     * execution for a given entity.
     */
    private final Map<KeyPair<Integer, Integer>, ManagedObject> taskExecById = new HashMap<>();

    private Integer rootLineId;

    public DashboardLinesManager(ManagedObject processMo,
                                 ObjectType entityObjectType,
                                 MoSet moSet,
                                 MoDescriptionHandler descriptionHandler,
                                 boolean useProductiondate){
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        this.entityObjectType = entityObjectType;
        this.processMo = processMo;
        this.useProductiondate = useProductiondate;
        // The index is filled only by this listener, so it reflects the task executions present at
        // the last reset of the task exec type.
        moSet.addResetChangeListener(WFTaskExecType.INSTANCE, new MoResetListener(){
            @Override
            public void moSetReset(Collection<ObjectType> modifiedType){
                taskExecById.clear();
                MoList mos = moSet.getAll(WFTaskExecType.INSTANCE);
                for(ManagedObject taskExecMo : mos){
                    Integer entityId = taskExecMo.get(WFTaskExecType.ENTITY_ID);
                    Integer headerId = taskExecMo.get(WFTaskExecType.HEADER_ID);
                    taskExecById.put(new KeyPair<>(entityId, headerId), taskExecMo);
                }
            }
        });
        lineObjectType = new LineObjectType(moSet, descriptionHandler, useProductiondate);
    }

    public LineObjectType getLineObjectType(){
        return lineObjectType;
    }

    /**
     * Rebuilds every dashboard line from scratch; the two per-build caches are cleared first so
     * ids and aggregators from a previous build never leak in.
     */
    public void createAllLines(EntityClassification entityClassification){
        lineIdByBucketId.clear();
        statusAggregatorByMoAndByField.clear();

        List<ManagedObject> taskExecMos = null;
        taskExecMos = moSet.getAll(WFTaskExecType.INSTANCE);

        // Keyed by entity id plus production date, so one entity seen in two process executions
        // with different production dates gets two lines; task executions without a process
        // execution share a null-date line.
        Map<KeyPair<Integer, Date>, ManagedObjectBuilder> moBuilderByEntityId = new HashMap<>();

        for(ManagedObject taskExecMo : taskExecMos){
            Integer entityId = taskExecMo.get(WFTaskExecType.ENTITY_ID);
            ManagedObject processExecMo = MoLinkUtils.findTargetMo(taskExecMo, WFTaskExecType.PROCESS_EXEC_ID, moSet);
            Date productionDate = processExecMo == null ? null : (Date) processExecMo.get(WFProcessExecType.PRODUCTION_DATE);
            KeyPair<Integer, Date> key = new KeyPair<>(entityId, productionDate);

            String entityName = entityId.toString();
            String entityCode = "";
            if(entityObjectType != null){
                ManagedObject entityMo = moSet.findMo(KeyBuilder.createSingle(entityObjectType, entityId));
                // Skipping here means no line is created for an entity that no longer exists, even
                // if it still has task executions.
                if(entityMo == null){
                    // Entity has been deleted
                    continue;
                }
                // Only portfolio entities get a code; other entity types store null, and with no
                // entity type the code stays the empty string.
                entityCode = entityObjectType.equals(PortfolioType.INSTANCE) ? (String) entityMo.get(PortfolioType.CODE) : null;
                MoStringifier entityStringifier = descriptionHandler.getStringifier(entityObjectType);
                entityName = entityStringifier.toString(entityMo, moSet);
            }

            // Update status of taskExec
            Integer headerId = taskExecMo.get(WFTaskExecType.HEADER_ID);
            LinkField field = lineObjectType.getFieldsByHeaderId(headerId);
            ManagedObject headerMo = moSet.findMo(KeyBuilder.createSingle(WFHeaderExecType.INSTANCE, headerId));
            // Checked before the builder is fetched, so a task execution with no header or no
            // matching column never creates an empty line.
            if(headerMo == null || field == null){
                continue; // Header Mo has been deleted
            }

            ManagedObjectBuilder builder = getOrCreateMoBuilderForEntity(moBuilderByEntityId, key, entityName, entityCode);
            builder.set(field, taskExecMo.get(WFTaskExecType.STATUS_ID));
            // Update link to task exec mo
            LongLinkField execField = LineObjectType.getTaskExecField(field);
            builder.set(execField, taskExecMo.get(WFTaskExecType.ID));

            // Global status aggregation
            aggregateGlobalStatus(taskExecMo, builder);

            // Phase status aggregation
            aggregatePhaseStatus(taskExecMo, headerMo, builder);

            // Production date aggregation
            aggregateProductionDate(taskExecMo, processExecMo, builder);
        }

        // Create all summary lines
        createSummaryLines(moBuilderByEntityId, entityClassification);

        // Load the newly created lines
        List<ManagedObject> mos = new ArrayList<>();
        for(ManagedObjectBuilder builder : moBuilderByEntityId.values()){
            mos.add(builder.getMo());
        }
        // Replaces all lines of the line type at once, summary lines included, since those were
        // built into the same builder map.
        moSet.reset(new ObjectType[]{lineObjectType.getObjectType()}, mos);

    }
    
    /**
     * Headers are sorted by phase position and each phase id is kept at its first occurrence. For
     * example, headers at positions 1, 2, 3 with phases 5, 5, 9 give [5, 9].
     */
    public List<Integer> getOrderedPhaseIds(){
        List<ManagedObject> headerMos = moSet.getAll(WFHeaderExecType.INSTANCE);
        Collections.sort(headerMos, new MoFieldComparator(WFHeaderExecType.PHASE_POSITION));
        List<Integer> phaseIds = new ArrayList<>();
        for(ManagedObject headerMo : headerMos){
            Integer phaseId = headerMo.get(WFHeaderExecType.PHASE_ID);
            if(!phaseIds.contains(phaseId)){
                phaseIds.add(phaseId);
            }
        }
        return phaseIds;
    }
    
    /**
     * The phase column aggregates every task of the line that belongs to the header's phase, so it
     * shows one status for the whole phase.
     */
    private void aggregatePhaseStatus(ManagedObject taskExecMo, ManagedObject headerMo, ManagedObjectBuilder builder){
        Integer phaseId = headerMo.get(WFHeaderExecType.PHASE_ID);
        LinkField phaseField = lineObjectType.getPhaseFieldsByPhaseId(phaseId);
        StatusAggregator phaseStatusAggregator = getOrCreateTaskStatusEngine(builder, phaseField);
        phaseStatusAggregator.aggregate(taskExecMo);
        builder.set(phaseField, phaseStatusAggregator.getCurrentStatus());
    }
    
    private void aggregateGlobalStatus(ManagedObject taskExecMo, ManagedObjectBuilder builder){
        StatusAggregator globalStatusAggregator = getOrCreateTaskStatusEngine(builder, lineObjectType.getGlobalStatusField());
        globalStatusAggregator.aggregate(taskExecMo);
        builder.set(lineObjectType.getGlobalStatusField(), globalStatusAggregator.getCurrentStatus());
    }
    
    /**
     * The from date is the earliest task begin date, and the to date the latest calculation date.
     * For example, tasks beginning on the 3rd and 1st and calculated on the 4th and 6th give from
     * = 1st and to = 6th.
     */
    private void aggregateProductionDate(ManagedObject taskExecMo, ManagedObject processExecMo, ManagedObjectBuilder builder){
        Date execStartDate = taskExecMo.get(WFTaskExecType.BEGIN_DATE);
        if(execStartDate != null){
            Date currentFromDate = builder.getMo().get(lineObjectType.getFromProductionDateField());
            if(currentFromDate == null || currentFromDate.after(execStartDate)){
                builder.set(lineObjectType.getFromProductionDateField(), execStartDate);
            }
        }
        
        Date execProcuctionDate = taskExecMo.get(WFTaskExecType.CALCUL_DATE);
        if(execProcuctionDate != null){
            Date currentToDate = builder.getMo().get(lineObjectType.getToProductionDateField());
            if(currentToDate == null || currentToDate.before(execProcuctionDate)){
                builder.set(lineObjectType.getToProductionDateField(), execProcuctionDate);
            }
        }
        
        // The last execution date keeps the latest starting date among the line's process
        // executions, and only when production dates are in use.
        if(processExecMo != null){
            Date lastExecDate = processExecMo.get(WFProcessExecType.STARTING_DATE);
            if(useProductiondate && lastExecDate != null){
                Date currentToLastExecutionDate = builder.getMo().get(lineObjectType.getLastExecutionDateField());
                if(currentToLastExecutionDate == null || currentToLastExecutionDate.before(lastExecDate)){
                    builder.set(lineObjectType.getLastExecutionDateField(), lastExecDate);
                }
            }
        }
    }

    /**
     * Name and code are set only when the line is first created; later task executions of the same
     * entity and date reuse the builder unchanged.
     */
    private ManagedObjectBuilder getOrCreateMoBuilderForEntity(Map<KeyPair<Integer, Date>, ManagedObjectBuilder> moBuilderByEntityId,
                                                               KeyPair<Integer, Date> dateKeyPair,
                                                               String entityName,
                                                               String entityCode){
        ManagedObjectBuilder builder = moBuilderByEntityId.get(dateKeyPair);
        if(builder == null){
            builder = ManagedObjectBuilder.init(lineObjectType.getObjectType());
            builder.set(lineObjectType.getEntityField(), dateKeyPair.getFirst());
            builder.set(lineObjectType.getProductionDateKeyField(), dateKeyPair.getSecond());
            builder.set(lineObjectType.getNameField(), entityName);
            builder.set(lineObjectType.getCodeField(), entityCode);
            moBuilderByEntityId.put(dateKeyPair, builder);
        }
        return builder;
    }

    /**
     * Builds the root line and any bucket lines, then attaches every entity line and folds its
     * statuses upward. Keys are copied before bucket lines are added to the map, so only entity
     * lines are walked.
     */
    private void createSummaryLines(Map<KeyPair<Integer, Date>, ManagedObjectBuilder> moBuilderByEntityId,
                                    EntityClassification entityClassification){
        List<KeyPair<Integer, Date>> keys = new ArrayList<>(moBuilderByEntityId.keySet());

        if(keys.isEmpty()){
            return;
        }

        // Aggregators are cleared so summary lines start from fresh aggregation state; entity
        // lines already hold their final statuses.
        statusAggregatorByMoAndByField.clear();
        // The root line is created with order 1 and no parent, which ends the upward propagation
        // in recomputeParentStatus.
        rootLineId = lineObjectType.createBucketLine(moBuilderByEntityId, processMo.get(WFProcessType.NAME), 1, null);
        // Summary lines are looked up in the same map under the key (line id, null date).
        ManagedObjectBuilder rootBuilder = moBuilderByEntityId.get(new KeyPair(rootLineId, null));
        entityClassification.getClassificationMos();

        boolean isWithoutClassification = entityClassification.isWithoutClassification();

        // Create all lines, with parent if necessary
        for(KeyPair<Integer, Date> key : keys){
            if(Objects.equals(key.getFirst(), rootLineId)){
                continue;
            }
            ManagedObjectBuilder builder = moBuilderByEntityId.get(key);
            // Without a classification every entity line hangs directly under the root; otherwise
            // it hangs under the line of its bucket.
            if(isWithoutClassification){
                builder.set(lineObjectType.getParentField(), rootLineId);
                recomputeParentStatus(rootBuilder, builder, moBuilderByEntityId);

            } else{
                Integer bucketId = entityClassification.getBucket(key.getFirst());
                Integer parentLineId = getOrCreateParentLines(bucketId, entityClassification, moBuilderByEntityId);
                builder.set(lineObjectType.getParentField(), parentLineId);
                ManagedObjectBuilder parentBuilder = moBuilderByEntityId.get(new KeyPair(parentLineId, null));
                recomputeParentStatus(parentBuilder, builder, moBuilderByEntityId);
            }
        }
    }

    private Integer getOrCreateParentLines(Integer bucketId, EntityClassification entityClassification,
                                           Map<KeyPair<Integer, Date>, ManagedObjectBuilder> moBuilderByEntityId){
        Integer lineId = lineIdByBucketId.get(bucketId);
        if(lineId == null){
            Integer parentBucketId = entityClassification.getParentBucket(bucketId);
            if(parentBucketId == null){
                lineId = lineObjectType.createBucketLine(moBuilderByEntityId, entityClassification.getName(bucketId), entityClassification.getOrder(bucketId), rootLineId);
                lineIdByBucketId.put(bucketId, lineId);

            } else{
                Integer parentLineId = getOrCreateParentLines(parentBucketId, entityClassification, moBuilderByEntityId);
                lineId = lineObjectType.createBucketLine(moBuilderByEntityId, entityClassification.getName(bucketId), entityClassification.getOrder(bucketId), parentLineId);
                lineIdByBucketId.put(bucketId, lineId);
            }
        }
        return lineId;
    }

    /**
     * Feeds each header status of the child line into the parent's aggregators for that header,
     * the global status and the header's phase, then repeats one level up with the parent as the
     * child.
     */
    private void recomputeParentStatus(ManagedObjectBuilder parentBuilder, ManagedObjectBuilder builder,
                                       Map<KeyPair<Integer, Date>, ManagedObjectBuilder> moBuilderByEntityId){
        // WF status
        for(Map.Entry<Integer, LinkField> entry : lineObjectType.getFieldsByHeaderIdEntrySet()){
            LinkField field = entry.getValue();
            Integer headerId = entry.getKey();

            // Task status
            Integer taskStatus = builder.getMo().get(field);
            // A line with no task for a header counts as NOTHING_TO_DO, so missing tasks still
            // take part in the parent's aggregation.
            if(taskStatus == null){
                taskStatus = TTaskExecStatusType.NOTHING_TO_DO;
            }
            StatusAggregator aggregator = getOrCreateTaskStatusEngine(parentBuilder, field);
            aggregator.aggregate(taskStatus);
            parentBuilder.set(field, aggregator.getCurrentStatus());
            
            // Global status
            StatusAggregator globalStatusAggregator = getOrCreateTaskStatusEngine(parentBuilder, lineObjectType.getGlobalStatusField());
            globalStatusAggregator.aggregate(taskStatus);
            parentBuilder.set(lineObjectType.getGlobalStatusField(), globalStatusAggregator.getCurrentStatus());
            
            // Phase status
            ManagedObject headerMo = moSet.findMo(KeyBuilder.createSingle(WFHeaderExecType.INSTANCE, headerId));
            // The header and global columns are already updated at this point; only the phase
            // column is skipped when the header no longer exists.
            if(headerMo == null){
                continue; // Header Mo has been deleted
            }
            Integer phaseId = headerMo.get(WFHeaderExecType.PHASE_ID);
            LinkField phaseField = lineObjectType.getPhaseFieldsByPhaseId(phaseId);
            StatusAggregator phaseStatusAggregator = getOrCreateTaskStatusEngine(parentBuilder, phaseField);
            phaseStatusAggregator.aggregate(taskStatus);
            parentBuilder.set(phaseField, phaseStatusAggregator.getCurrentStatus());
        }

        // Propagate the status up to the upper parent line
        Integer parentId = parentBuilder.getMo().get(lineObjectType.getParentField());
        parentBuilder.getMo().get(lineObjectType.getProductionDateKeyField());
        // For example, an entity line under bucket line B under the root first updates B, then B's
        // current statuses are fed into the root, where the parent is null and recursion stops.
        if(parentId != null){

            ManagedObjectBuilder upperBuilder = moBuilderByEntityId.get(new KeyPair(parentId, null));
            recomputeParentStatus(upperBuilder, parentBuilder, moBuilderByEntityId);
        }
    }

    /**
     * The cache key is the line's key plus the field, so the same line keeps separate aggregators
     * for its global, phase and per-header columns.
     */
    private StatusAggregator getOrCreateTaskStatusEngine(ManagedObjectBuilder lineBuilder, LinkField field){
        KeyPair<Key, Object> key = new KeyPair<>(lineBuilder.getMo().getKey(), field);
        StatusAggregator aggregator = statusAggregatorByMoAndByField.get(key);
        if(aggregator == null){
            aggregator = StatusAggregator.init(new StatusAggregator.TaskExecAcceptanceFunctor(){
                @Override
                public MoList getTaskExecAcceptanceLinkMos(int headerId){
                    // Returns the acceptance links whose task id equals the given header id.
                    return moSet.find(WFTaskExecAcceptanceLinkType.INSTANCE, WFTaskExecAcceptanceLinkType.TASK_ID, headerId);
                }

                @Override
                public ManagedObject getTaskExecMo(int headerId, int entityId){
                    // The pair is built as (entity, header) to match the order used when the index
                    // is filled in the reset listener.
                    return taskExecById.get(new KeyPair(entityId,headerId));
                }
            });
            statusAggregatorByMoAndByField.put(key, aggregator);
        }
        return aggregator;
    }
}
