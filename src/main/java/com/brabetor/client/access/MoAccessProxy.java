/*
 * Client-side MoAccess that forwards id allocation, queries, aggregates, operations and change
 * sets to a remote MoService, sending the current user id with each call. Queries from startQuery
 * are MoQueryProxy objects, and runQueries batches these into one serialized request, while other
 * MoQuery implementations execute on their own. Saves first get an audit comment, then send a
 * serialized change set, then notify change listeners kept in a static list shared by every
 * instance, so a save through one instance reaches listeners registered through any other.
 * Per-instance sets of object types decide which filtering flags each new query carries. The
 * constructor itself runs a query to read the audit-comment parameter, so the service must answer
 * while an instance is being built.
 */
package com.brabetor.client.access;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.client.panels.spy.QuerySpy;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.DeltaExtractor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoChangesListener;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.ReadOnlyMoAccess;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoKeyFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.serializer.ConstraintVisitorSerializer;
import com.brabetor.core.mo.utils.serializer.MoChangeSetSerializer;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.MoOperationContext;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.util.Chronometer;
import com.brabetor.core.ws.OptimizedDataContainer;
import com.brabetor.core.ws.interfaces.MoService;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserType;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MoAccessProxy implements MoAccess
{
    private static final Log log = LogFactory.getLog(MoAccessProxy.class);
    /**
     * Static and synchronized, so one list serves all instances and the notification thread; each
     * entry is also recorded in the owning instance's own list so it can be removed again.
     */
    private static final List<MoChangesListener> listeners = Collections.synchronizedList(new ArrayList());
    private final static String MAX = "MAX";
    private final static String MIN = "MIN";
    private final static String COUNT = "COUNT";
    private final MoService moService;
    private final ManagedObject techUserMo;
    private final Locale currentLocale;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Types for which favorites filtering is requested; entries are only ever added, and the flag
     * is read once per query when startQuery builds it.
     */
    private final Set<ObjectType> filteredTypes = new HashSet();
    private final Set<ObjectType> readOnlyFilteredTypes = new HashSet();
    private final List<MoChangesListener> listenersRegisteredByThisMoAccess = new ArrayList();
    private final ProfileManager profileManager;
    private final AuditCommentProvider auditCommentProvider;
    private final Cache cache;
    private final FavoritesFiltering favoritesFiltering;
    private final boolean isWithAuditComment;
    /**
     * Only ever switched from false to true, and passed to every cache lookup made afterwards.
     */
    private boolean loadCurrenciesWithValuationPoint = false;

    MoAccessProxy(DataAttribInfoProvider dataAttribInfoProvider)
    {
        this.currentLocale = dataAttribInfoProvider.getLocale();
        this.descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(this.currentLocale);
        this.favoritesFiltering = dataAttribInfoProvider.getFilteringProvider();
        this.profileManager = dataAttribInfoProvider.getProfileManager();
        this.moService = dataAttribInfoProvider.getMoService();
        this.techUserMo = dataAttribInfoProvider.getUserMo();
        this.auditCommentProvider = dataAttribInfoProvider.getAuditCommentProvider();
        this.cache = dataAttribInfoProvider.getCache();
        // Must stay last: the audit-comment query goes through startQuery and getUserId, which
        // read moService and techUserMo set above.
        this.isWithAuditComment = this.loadAttrParamForAuditComment();
    }

    /**
     * Drops this instance's listeners from the shared static list when the object is finalized, so
     * they stop receiving notifications.
     */
    protected void finalize() throws Throwable
    {
        this.removeRegisteredListeners();
        super.finalize();
    }

    /**
     * Requests a block of numberOfValues ids for the type's name; the service's checked
     * BsmApplicationException is rethrown unchecked, so callers do not declare it.
     */
    public Integer getNextId(ObjectType objectType, int numberOfValues)
    {
        try {
            return this.moService.getNextId(objectType.getName(), numberOfValues);
        } catch (BsmApplicationException e) {
            throw new RuntimeException(e);
        }
    }

    public Integer getNextId(ObjectType objectType)
    {
        return this.getNextId(objectType, 1);
    }

    public Long getNextIdLong(ObjectType objectType, long numberOfValues)
    {
        try {
            return this.moService.getNextLongId(objectType.getName(), numberOfValues);
        } catch (BsmApplicationException e) {
            throw new RuntimeException(e);
        }
    }

    public Long getNextIdLong(ObjectType objectType)
    {
        return this.getNextIdLong(objectType, 1L);
    }

    /**
     * Returns -1 when no user record is present, and that -1 is then sent as the user id on every
     * service call.
     */
    public int getUserId()
    {
        if (this.techUserMo == null) {
            return -1;
        } else {
            return this.techUserMo.get(TechUserType.ID);
        }
    }

    /**
     * Falls back to the secured entity id both when there is no user record and when the user has
     * no entity id set.
     */
    public int getTechEntityId()
    {
        if (this.techUserMo == null) {
            return TechEntityType.BRABETOR_SECURED_ENTITY_ID;
        } else {
            Integer techEntityId = this.techUserMo.get(TechUserType.TECH_USER_ENTITY_ID);
            if (techEntityId == null) {
                return TechEntityType.BRABETOR_SECURED_ENTITY_ID;
            }
            return techEntityId;
        }
    }

    public Locale getLocale()
    {
        return this.currentLocale;
    }

    public MoDescriptionHandler getDescriptionHandler()
    {
        return this.descriptionHandler;
    }

    public Integer getAccess(ManagedObject unitRightMo)
    {
        return this.profileManager.getAccess(unitRightMo);
    }

    public List getLicenses()
    {
        return this.profileManager.getLicenses();
    }

    public List getAllLicenses()
    {
        return this.profileManager.getAllLicenses();
    }

    public boolean isFullAccess(ManagedObject unitRightMo)
    {
        return ProfileManager.FULL_ACCESS.equals(this.getAccess(unitRightMo));
    }

    public boolean isRightReadOnly(ManagedObject rightUnitMo)
    {
        return ProfileManager.RESTRICTED_ACCESS.equals(this.getAccess(rightUnitMo));
    }

    /**
     * A null right unit counts as accessible without asking the profile manager; otherwise only an
     * exact NO_ACCESS match denies, so a null access value also counts as accessible.
     */
    public boolean isAccessible(ManagedObject rightUnitMo)
    {
        return rightUnitMo == null || !ProfileManager.NO_ACCESS.equals(this.getAccess(rightUnitMo));
    }

    public boolean hasModule(ManagedObject techModuleDefinition)
    {
        return this.profileManager.hasModule(techModuleDefinition);
    }

    /**
     * Adds to both the per-instance list and the shared list; registering the same listener twice
     * adds it twice to each, so it is then notified twice per save.
     */
    public void registerChangesListener(MoChangesListener changesListener)
    {
        this.listenersRegisteredByThisMoAccess.add(changesListener);
        listeners.add(changesListener);
    }

    public void unregisterChangesListener(MoChangesListener changesListener)
    {
        this.listenersRegisteredByThisMoAccess.remove(changesListener);
        listeners.remove(changesListener);
    }

    /**
     * Removes from the shared list only the listeners this instance registered, one occurrence per
     * registration, then forgets them.
     */
    public void removeRegisteredListeners()
    {
        Iterator iterator = this.listenersRegisteredByThisMoAccess.iterator();

        while(iterator.hasNext()) {
            MoChangesListener listenersRegisteredByThisMoAcces = (MoChangesListener)iterator.next();
            listeners.remove(listenersRegisteredByThisMoAcces);
        }

        this.listenersRegisteredByThisMoAccess.clear();
    }

    /**
     * The filtering flags are read now and fixed in the query, so later calls to useFiltering or
     * useReadOnlyFiltering do not change queries already started.
     */
    public MoQuery startQuery(ObjectType type)
    {
        return new MoQueryProxy(this.moService, type, this.getUserId(), this.isFilteringActivated(type), this.isReadOnlyFilteringEnabled(type));
    }

    public MoQuery startQuery(ObjectType type, Constraint constraint)
    {
        return new MoQueryProxy(this.moService, constraint, type, this.getUserId(), this.isFilteringActivated(type), this.isReadOnlyFilteringEnabled(type));
    }

    /**
     * Non-proxy queries run at once and their results come first; all proxy results are appended
     * after them, so with mixed input the result order need not follow argument order. With no
     * proxy queries no request is sent, and an empty argument list gives an empty list.
     */
    public List<ManagedObject> runQueries(MoQuery... queries)
    {
        List<ManagedObject> mos = new ArrayList();
        List<MoQuery> queryToSerialize = new ArrayList();
        MoQuery[] queryArray = queries;
        int queryCount = queries.length;

        for(int i = 0; i < queryCount; ++i) {
            MoQuery query = queryArray[i];
            if (query instanceof MoQueryProxy) {
                queryToSerialize.add(query);
            } else {
                mos.addAll(query.execute());
            }
        }

        if (queryToSerialize.isEmpty()) {
            return mos;
        } else {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(out);
                objectOutputStream.writeBoolean(QuerySpy.getOrCreate().isWithReport());
                // Aggregation flag false marks a plain row query, as opposed to the true written
                // by serializeQuery.
                objectOutputStream.writeBoolean(false);
                Iterator iterator = queryToSerialize.iterator();

                while(iterator.hasNext()) {
                    MoQuery moQuery = (MoQuery)iterator.next();
                    MoQueryProxy moQueryProxy = (MoQueryProxy)moQuery;
                    // The continuation flag is true for every query but the last, which tells the
                    // reader where the batch ends; with three queries it writes true, true, false.
                    moQueryProxy.serializeRequest(objectOutputStream, iterator.hasNext());
                }

                // Closing flushes the object stream's buffered data; without it toByteArray could
                // return a truncated request.
                objectOutputStream.close();
                OptimizedDataContainer dataContainer = this.moService.execute(out.toByteArray(), this.getUserId());
                mos.addAll(MoSerializer.deserialize(dataContainer.getData(), BrabetorTypesRepository.get(), QuerySpy.getOrCreate().getReportHandler()));
                return mos;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public List<ManagedObject> getAllTypologiesFromCache(ObjectTypesRepository typesRepository)
    {
        return this.cache.getAllTypologiesFromCache(typesRepository, this.loadCurrenciesWithValuationPoint);
    }

    public List<ManagedObject> getFromCache(ObjectType... objectTypes)
    {
        return this.cache.getMoFromCache(objectTypes, this.loadCurrenciesWithValuationPoint);
    }

    public List<ManagedObject> getFromCache(ObjectType objectType, MoFilter moFilter)
    {
        // Loads the whole cached list for the one type, then keeps only the objects that pass
        // moFilter.
        return (new MoList(this.getFromCache(new ObjectType[]{objectType}))).filter(moFilter);
    }

    /**
     * Supports InstrumentType alone; any other type raises InvalidCodeException.
     */
    public ReadOnlyMoSet getCachedMoSet(ObjectType objectType)
    {
        if (InstrumentType.INSTANCE.equals(objectType)) {
            return this.cache.getCachedInstrumentMoSet(false);
        } else {
            throw new InvalidCodeException("Only InstrumentType is supported");
        }
    }

    public <T extends Serializable> AggregateQuery.AggregateValue<T>[] getMax(Field<T> field, Constraint constraint, Field[] groupBy)
    {
        return this.executeAggregateQuery(field, field.getObjectType(), constraint, groupBy, MAX);
    }

    public <T extends Serializable> AggregateQuery.AggregateValue<T>[] getMin(Field<T> field, Constraint constraint, Field[] groupBy)
    {
        return this.executeAggregateQuery(field, field.getObjectType(), constraint, groupBy, MIN);
    }

    /**
     * COUNT has no target field, so null is passed and serializeQuery writes a null field name.
     */
    public AggregateQuery.AggregateValue<Integer>[] getCount(ObjectType type, Constraint constraint, Field[] groupBy)
    {
        return this.executeAggregateQuery(null, type, constraint, groupBy, COUNT);
    }

    public boolean isReadOnlyFilteringEnabled(ObjectType objectType)
    {
        return this.readOnlyFilteredTypes.contains(objectType);
    }

    /**
     * Chronometer deltas are read after the service call and again after result processing to time
     * both stages. Any exception, including one thrown by processOperationResult, is handed to
     * processOperationError instead of propagating, and the report is written only on success.
     */
    public void runOperation(MoOperationContext operationContext)
    {
        try {
            Chronometer chronometer = Chronometer.init();
            OptimizedDataContainer dataContainer = this.moService.run(operationContext.getOperationId(), operationContext.getArguments(), this.getUserId());
            byte[] result = dataContainer.getData();
            double operationDuration = chronometer.getDeltaInSecond();
            operationContext.processOperationResult(result);
            double resultProcessing = chronometer.getDeltaInSecond();
            this.writeOperationInQueryReport(operationContext, result, operationDuration, resultProcessing);
        } catch (Exception e) {
            operationContext.processOperationError(e);
        }

    }

    private void writeOperationInQueryReport(MoOperationContext operationContext, byte[] result, double operationDuration, double resultProcessing)
    {
        try {
            QuerySpy.getOrCreate().getReportHandler().appendOperationReport(operationContext.getClass().getCanonicalName(), result, operationDuration, resultProcessing);
        } catch (Exception e) {
            // reporting is optional and must not break the operation
        }

    }

    /**
     * Has effect only for queries started afterwards, and only while favoritesFiltering reports
     * filtering as used at that time.
     */
    public void useFiltering(ObjectType objectType)
    {
        this.filteredTypes.add(objectType);
    }

    public void loadCurrenciesWithValuationPoint()
    {
        this.loadCurrenciesWithValuationPoint = true;
    }

    /**
     * Returns this so calls can be chained; like useFiltering it affects only queries started
     * later.
     */
    public MoAccess useReadOnlyFiltering(ObjectType... types)
    {
        Collections.addAll(this.readOnlyFilteredTypes, types);
        return this;
    }

    /**
     * A null audit comment means the user cancelled, so nothing is sent. onSave runs only after
     * the send and listener notification succeed; if the send fails the RuntimeException
     * propagates and neither callback runs.
     */
    public boolean applyChanges(MoSet moSet, AuditCommentFunctor auditCommentFunctor, ObjectType... excludedObjectTypes)
    {
        String auditComment = this.getAuditCommentIfNeeded(moSet, excludedObjectTypes);
        if (auditComment != null) {
            this.applyChanges(moSet, auditComment, excludedObjectTypes);
            auditCommentFunctor.onSave();
            return true;
        } else {
            auditCommentFunctor.onCancelWithoutSaving();
            return false;
        }
    }

    /**
     * Same flow as the overload above, except that filter restricts which keys of moSet are
     * serialized instead of MoKeyFilter.ALL.
     */
    public boolean applyChanges(MoSet moSet, AuditCommentFunctor auditCommentFunctor, MoKeyFilter filter, ObjectType... excludedObjectTypes)
    {
        String auditComment = this.getAuditCommentIfNeeded(moSet, excludedObjectTypes);
        if (auditComment == null) {
            auditCommentFunctor.onCancelWithoutSaving();
            return false;
        } else {
            // The delta is taken from moSet before the send, and listeners receive it only when
            // the send has not thrown.
            DeltaExtractor deltaExtractor = DeltaExtractor.extract(moSet);

            try {
                byte[] bytes = MoChangeSetSerializer.serialize(moSet, filter, excludedObjectTypes);
                this.moService.applyChanges(bytes, this.getUserId(), auditComment);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            triggerChangesListeners(deltaExtractor);
            auditCommentFunctor.onSave();
            return true;
        }
    }

    private String getAuditCommentIfNeeded(MoSet moSet, ObjectType... excludedObjectTypes)
    {
        // Passes this instance along as the MoAccess, together with the excluded types.
        return this.auditCommentProvider.getAuditCommentIfNeeded(moSet, this, excludedObjectTypes);
    }

    public boolean isWithAuditComment()
    {
        return this.isWithAuditComment;
    }

    private void applyChanges(MoSet moSet, String auditComment, ObjectType... excludedObjectTypes)
    {
        DeltaExtractor deltaExtractor = DeltaExtractor.extract(moSet);

        try {
            byte[] bytes = MoChangeSetSerializer.serialize(moSet, MoKeyFilter.ALL, excludedObjectTypes);
            this.moService.applyChanges(bytes, this.getUserId(), auditComment);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        triggerChangesListeners(deltaExtractor);
    }

    /**
     * Notifies every registered listener of every instance with the delta narrowed by that
     * listener's own filter.
     */
    private static void triggerChangesListeners(DeltaExtractor deltaExtractor)
    {
        // Works on an array snapshot, so listeners may register, unregister or be removed during
        // the loop without disturbing it.
        MoChangesListener[] clone = listeners.toArray(new MoChangesListener[0]);
        MoChangesListener[] changesListeners = clone;
        int listenerCount = clone.length;

        for(int i = 0; i < listenerCount; ++i) {
            MoChangesListener l = changesListeners[i];

            try {
                l.changesOccured(deltaExtractor.filter(l.getFilter()));
            } catch (Exception e) {
                log.error("Error while notifying listeners after applying changes in database", e);
                // A failing listener is logged and dropped from the shared list only; it stays in
                // its owning instance's list until that is cleared.
                listeners.remove(l);
            }
        }

    }

    /**
     * Serializes the aggregate request, executes it as the current user and decodes the reply; any
     * failure along the way becomes a RuntimeException.
     */
    private <T extends Serializable> AggregateQuery.AggregateValue<T>[] executeAggregateQuery(Field field, ObjectType objectType, Constraint constraint, Field[] groupBy, String aggegation)
    {
        try {
            byte[] query = this.serializeQuery(field, objectType, constraint, groupBy, aggegation);
            OptimizedDataContainer dataContainer = this.moService.execute(query, this.getUserId());
            byte[] results = dataContainer.getData();
            return this.deserialize(results);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The aggregate array is read first and any report data follows it in the same stream; the
     * cast to the requested value type is unchecked.
     */
    private <T extends Serializable> AggregateQuery.AggregateValue<T>[] deserialize(byte[] results)
    {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(results);

        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(new BufferedInputStream(inputStream));
            Object value = objectInputStream.readObject();
            this.readQueryReports(objectInputStream);
            return (AggregateQuery.AggregateValue[])value;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void readQueryReports(ObjectInputStream objectInputStream)
    {
        try {
            QuerySpy.getOrCreate().getReportHandler().read(objectInputStream);
        } catch (Exception e) {
            // query reports are optional
        }

    }

    /**
     * Writes the report flag, aggregation flag true, aggregation name, type name, field name or
     * null, group-by count and names, then a constraint presence flag and the constraint. For
     * getCount with no constraint and no grouping this gives: flag, true, COUNT, type name, null,
     * 0, false. groupBy must not be null; an empty array means no grouping.
     */
    private byte[] serializeQuery(Field field, ObjectType objectType, Constraint constraint, Field[] groupBy, String aggegation)
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeBoolean(QuerySpy.getOrCreate().isWithReport());
            objectOutputStream.writeBoolean(true);
            objectOutputStream.writeObject(aggegation);
            objectOutputStream.writeObject(objectType.getName());
            objectOutputStream.writeObject(field == null ? null : field.getName());
            objectOutputStream.writeInt(groupBy.length);
            Field[] groupByFields = groupBy;
            int groupByCount = groupBy.length;

            for(int i = 0; i < groupByCount; ++i) {
                Field groupByField = groupByFields[i];
                // A null entry in groupBy is written as a null name rather than skipped, so the
                // count written above still matches.
                objectOutputStream.writeObject(groupByField == null ? null : groupByField.getName());
            }

            objectOutputStream.writeBoolean(constraint != null);
            if (constraint != null) {
                constraint.visit(new ConstraintVisitorSerializer(objectOutputStream));
            }

            objectOutputStream.flush();
            objectOutputStream.close();
            return outputStream.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private boolean isFilteringActivated(ObjectType objectType)
    {
        // Both the per-type request and the global favorites switch are needed; the set is checked
        // first.
        return this.filteredTypes.contains(objectType) && this.favoritesFiltering.isFilteringUsed();
    }

    /**
     * Only the first matching parameter row is read; its value enables audit comments when it is
     * true or yes in any letter case, while a null value, any other text or no row at all gives
     * false.
     */
    private boolean loadAttrParamForAuditComment()
    {
        MoList paramMos = this.startQuery(ATTRParamType.INSTANCE, Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_ACTIVE_AUDIT_COMMENT.getParamName())).selectAll().execute();
        if (paramMos.isNotEmpty()) {
            ManagedObject paramMo = paramMos.get(0);
            String value = paramMo.get(ATTRParamType.ATTR_VALUE);
            return "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
        } else {
            return false;
        }
    }
}
