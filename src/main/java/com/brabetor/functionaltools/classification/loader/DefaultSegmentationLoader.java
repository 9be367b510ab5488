/*
 * Reads, for one segment id, the segment row, its groups, the group hierarchy, static and template
 * typology groups, typogen and indicator types and time lines from the database, and caches each
 * result in a field. A later call to load() skips any query whose cache is already filled. Groups,
 * hierarchy rows and static typology groups are copied into small managed objects that hold only a
 * few values each. Indicator-field and max-lag questions go to a TIndicatorTypeLoaderImpl built
 * from the loaded indicator types. Before load() has run, the getters return the initial empty
 * lists or null.
 */
package com.brabetor.functionaltools.classification.loader;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueFunctor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.AbstractManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.functionaltools.util.TIndicatorTypeLoader;
import com.brabetor.functionaltools.util.TIndicatorTypeLoaderImpl;
import com.brabetor.metamodel.segmentation.TemplateTypologyGroupType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupTimeLineType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DefaultSegmentationLoader implements SegmentationLoader, TIndicatorTypeLoader {

    private final Integer segmentId;
    private final Db db;
    private ManagedObject udSegmentMo;
    /**
     * These three lists start as empty lists, not null, so load() checks them with isEmpty(). A
     * query that finds no rows therefore leaves the cache empty, and the next load() runs that
     * query again.
     */
    private List<ManagedObject> groupMos = Collections.emptyList(); //NOSONAR java:S1948
    private List<ManagedObject> hierarchyMos = Collections.emptyList(); //NOSONAR java:S1948
    private List<ManagedObject> typoGroupMos = Collections.emptyList(); //NOSONAR java:S1948
    /**
     * These lists stay null until load() fills them, and load() tests them for null. An empty
     * result is kept, so its query is not repeated.
     */
    private List<ManagedObject> dynTypoGroupMos;
    private List<ManagedObject> timeLinesMos;
    private List<ManagedObject> typogenTypeMos;
    private List<ManagedObject> indicatorTypeMos;
    /**
     * Built only inside the indicator-type step of load(). While it is null, the delegating
     * methods below return empty lists or null instead of calling it.
     */
    private TIndicatorTypeLoader tIndicatorTypeLoader;

    public DefaultSegmentationLoader(Integer segmentId, Db db) {
        this.segmentId = segmentId;
        this.db = db;
    }

    @Override
    public Integer getSegmentId() {
        return segmentId;
    }

    @Override
    public ManagedObject getSegmentMo() {
        return udSegmentMo;
    }

    @Override
    public List<ManagedObject> getGroupMos() {
        return groupMos;
    }

    @Override
    public List<ManagedObject> getHierarchyMos() {
        return hierarchyMos;
    }

    @Override
    public List<ManagedObject> getTimeLinesMos() {
        // Returns null until load() has run.
        return timeLinesMos;
    }

    @Override
    public List<ManagedObject> getTypoGroupMos() {
        return typoGroupMos;
    }

    @Override
    public List<ManagedObject> getIndicatorTypeMos() {
        return indicatorTypeMos;
    }

    @Override
    public List<ManagedObject> getDynTypoGroupMos() {
        return dynTypoGroupMos;
    }

    /**
     * Each step fills only a cache that is still unset. This lets the method be called more than
     * once without querying loaded data again. The indicator step must run after no other step,
     * because it runs its own joins instead of reusing the cached typology groups.
     */
    @Override
    public void load() {
        // Segment
        if (udSegmentMo == null) {
            // Fetches the single segment row whose id equals segmentId. The result is handled as a
            // unique object, not as a list.
            udSegmentMo = db.getQueryBuilder(UdSegmentType.INSTANCE, Constraints.equal(UdSegmentType.ID, segmentId))
                    .selectAll()
                    .getQuery()
                    .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
        }

        // Segment groups
        if (groupMos.isEmpty()) {
            // Every group row of the segment. The full objects are then replaced by trimmed copies
            // that keep five values each.
            MoList moList = db.getQueryBuilder(UdGroupType.INSTANCE, Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId))
                    .selectAll()
                    .getQuery()
                    .executeAsMoList();
            groupMos = MemoryOptimizedUdGroupMo.optimizeUdGroupMos(moList);
        }

        // Segment hierarchy (parent & child relationship between groups) in a udSegment
        if (hierarchyMos.isEmpty()) {
            // Joins hierarchy rows to groups through ANCESTOR_ID, so only the ancestor has to
            // belong to this segment. Rows are sorted by ancestor, then by group.
            MoList moList = db.getQueryBuilder(UdHierarchyType.INSTANCE, Constraints.and(Constraints.equal(UdHierarchyType.ANCESTOR_ID, UdGroupType.ID), Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)))
                    .orderBy(UdHierarchyType.ANCESTOR_ID, UdHierarchyType.GROUP_ID)
                    .selectAll()
                    .getQuery()
                    .executeAsMoList();
            hierarchyMos = MemoryOptimizedUdHierarchyMo.optimizeUdHierarchyMo(moList);
        }

        // Typology Group per Segment, coded typology as static Typology Groups
        if (typoGroupMos.isEmpty()) {
            // Static typology-group rows whose group belongs to this segment, turned into trimmed
            // copies.
            MoList moList = db.getQueryBuilder(TypologyGroupType.INSTANCE, Constraints.and(Constraints.equal(TypologyGroupType.GROUP_ID, UdGroupType.ID), Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)))
                    .selectAll()
                    .getQuery()
                    .executeAsMoList();
            typoGroupMos = MemoryOptimizedUdTypoGroupMo.optimizeTypoGroupMos(moList);
        }
        // Typology Group per Segment, coded typology as dynamic Typology Groups
        if (dynTypoGroupMos == null) {
            // Template typology groups, joined to this segment's groups the same way. These are
            // kept as the full objects the query returns.
            dynTypoGroupMos = db.getQueryBuilder(TemplateTypologyGroupType.INSTANCE, Constraints.and(Constraints.equal(TemplateTypologyGroupType.GROUP_ID, UdGroupType.ID), Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)))
                    .selectAll()
                    .getQuery()
                    .executeAsMoList();

        }

        // Indicator Types
        if (typogenTypeMos == null) {
            // Typogen types reached from the segment's groups through their static typology groups
            // and typology descriptions. Types without an indicator type id are dropped, and so
            // are descriptions without a typogen type id.
            typogenTypeMos = db.getQueryBuilder(TTypogenTypeType.INSTANCE, Constraints.and(Constraints.equal(TTypogenTypeType.ID, TypologyDescriptionType.TYPOGEN_TYPE_ID),
                            Constraints.isNotNull(TTypogenTypeType.INDICATOR_TYPE_ID),
                            Constraints.equal(TypologyDescriptionType.TYPOLOGY_DESCR_ID, TypologyGroupType.TYPOLOGY_DESCR_ID),
                            Constraints.isNotNull(TypologyDescriptionType.TYPOGEN_TYPE_ID),
                            Constraints.equal(TypologyGroupType.GROUP_ID, UdGroupType.ID),
                            Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)
                    ))
                    .selectAll()
                    .getQuery()
                    .executeAsMoList();
            // Adds the typogen types reached through template typology groups to the same list,
            // using the same chain and filters.
            typogenTypeMos.addAll(db.getQueryBuilder(TTypogenTypeType.INSTANCE, Constraints.and(Constraints.equal(TTypogenTypeType.ID, TypologyDescriptionType.TYPOGEN_TYPE_ID),
                            Constraints.isNotNull(TTypogenTypeType.INDICATOR_TYPE_ID),
                            Constraints.equal(TypologyDescriptionType.TYPOLOGY_DESCR_ID, TemplateTypologyGroupType.TYPOLOGY_DESCR_ID),
                            Constraints.isNotNull(TypologyDescriptionType.TYPOGEN_TYPE_ID),
                            Constraints.equal(TemplateTypologyGroupType.GROUP_ID, UdGroupType.ID),
                            Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)
                    ))
                    .selectAll()
                    .getQuery()
                    .executeAsMoList());
            // The indicator type ids of every typogen type gathered from both paths. They select
            // the indicator type rows in the next query.
            List<Integer> indicatorTypeIds = MoUtils.getValues(typogenTypeMos, TTypogenTypeType.INDICATOR_TYPE_ID);
            indicatorTypeMos = db.getQueryBuilder(TIndicatorTypeType.INSTANCE, Constraints.in(TIndicatorTypeType.ID, indicatorTypeIds))
                    .selectAll()
                    .getQuery()
                    .executeAsMoList();
            // Everything the indicator-field and max-lag methods return comes from this delegate,
            // built from the indicator types just loaded.
            tIndicatorTypeLoader = new TIndicatorTypeLoaderImpl(indicatorTypeMos);
        }

        // Time lines only of static groups
        if (timeLinesMos == null) {
            // Time-line rows whose group belongs to this segment, filtered by the group id on the
            // typology-group time-line type.
            timeLinesMos = db.getQueryBuilder(TypologyGroupTimeLineType.INSTANCE, Constraints.and(Constraints.equal(TypologyGroupTimeLineType.GROUP_ID, UdGroupType.ID), Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)))
                    .selectAll()
                    .getQuery()
                    .executeAsMoList();
        }
    }

    @Override
    public List<DoubleField> getKeyRateFields() {
        // Before load(), returns a new empty list instead of calling the delegate.
        if (tIndicatorTypeLoader == null) {
            return new ArrayList<>();
        }
        return tIndicatorTypeLoader.getKeyRateFields();
    }

    @Override
    public List<DoubleField> getQuoteFields() {
        if (tIndicatorTypeLoader == null) {
            return new ArrayList<>();
        }
        return tIndicatorTypeLoader.getQuoteFields();
    }

    /**
     * Returns the delegate's instrument indicator fields, then adds each required field that is
     * not already present, compared with contains. Example: delegate fields [A, B] and required
     * [B, C] give [A, B, C]. Before load(), the result is just the required fields, copied into a
     * new list.
     */
    public List<DoubleField> getInstrumentIndicatorFieldsWithRequiredFields(DoubleField... requiredFields) {
        List<DoubleField> instrIndicatorFields = new ArrayList<>();
        if (tIndicatorTypeLoader == null) {
            instrIndicatorFields.addAll(Arrays.asList(requiredFields));
            return instrIndicatorFields;
        }
        instrIndicatorFields.addAll(tIndicatorTypeLoader.getInstrumentIndicatorFields());

        for (DoubleField requiredField : requiredFields) {
            if (!instrIndicatorFields.contains(requiredField)) {
                instrIndicatorFields.add(requiredField);
            }
        }
        return instrIndicatorFields;
    }

    @Override
    public List<DoubleField> getInstrumentIndicatorFields() {
        // With no required fields this returns the delegate's fields in a new list, or an empty
        // list before load().
        return getInstrumentIndicatorFieldsWithRequiredFields();
    }

    @Override
    public Integer getMaxLagForQuoteIndicator() {
        // Null here means load() has not built the delegate yet.
        if (tIndicatorTypeLoader == null) {
            return null;
        }
        return tIndicatorTypeLoader.getMaxLagForQuoteIndicator();
    }

    @Override
    public Integer getMaxLagForInstrumentIndicator() {
        if (tIndicatorTypeLoader == null) {
            return null;
        }
        return tIndicatorTypeLoader.getMaxLagForInstrumentIndicator();
    }

    @Override
    public Integer getMaxLagForFreeInstrumentIndicator() {
        if (tIndicatorTypeLoader == null) {
            return null;
        }
        return tIndicatorTypeLoader.getMaxLagForFreeInstrumentIndicator();
    }

    @Override
    public Integer getMaxLagForKeyRateIndicator() {
        if (tIndicatorTypeLoader == null) {
            return null;
        }
        return tIndicatorTypeLoader.getMaxLagForKeyRateIndicator();
    }

    @Override
    public Integer getIndicatorTypeId(Field field) {
        // This method does not check the delegate for null, unlike the others, so load() must have
        // run first.
        return tIndicatorTypeLoader.getIndicatorTypeId(field);
    }

    /**
     * Keeps five group values as plain fields instead of holding the whole fetched object. Any
     * other group field reads as null. The id and segment id are stored as int, so the source
     * object must give non-null values for both.
     */
    private static class MemoryOptimizedUdGroupMo extends AbstractManagedObject {
        private final int udGroupId;
        private final int udSegmentId;
        private final String udGroupCode;
        private final String udGroupName;
        private final Integer udGroupOrder;

        /**
         * Copies the list one object at a time and keeps the query order.
         */
        static List<ManagedObject> optimizeUdGroupMos(MoList moList) {
            List<ManagedObject> mos = new ArrayList<>(); // NOSONAR java://S1149
            for (ManagedObject managedObject : moList) {
                mos.add(new MemoryOptimizedUdGroupMo(managedObject));
            }
            return mos;
        }

        private MemoryOptimizedUdGroupMo(ManagedObject udGroupMo) {
            udGroupId = udGroupMo.get(UdGroupType.ID);
            udSegmentId = udGroupMo.get(UdGroupType.UD_SEGMENT_ID);
            udGroupCode = udGroupMo.get(UdGroupType.EXT_CODE);
            udGroupName = udGroupMo.get(UdGroupType.EXT_NAME);
            udGroupOrder = udGroupMo.get(UdGroupType.GROUP_ORDER);
        }

        @Override
        protected Object getUnchecked(Field field) {
            // Compares the requested field with each stored field in turn. A field that is not
            // stored falls through to null.
            if (field.equals(UdGroupType.ID)) {
                return udGroupId;
            }
            if (field.equals(UdGroupType.UD_SEGMENT_ID)) {
                return udSegmentId;
            }
            if (field.equals(UdGroupType.EXT_CODE)) {
                return udGroupCode;
            }
            if (field.equals(UdGroupType.EXT_NAME)) {
                return udGroupName;
            }
            if (field.equals(UdGroupType.GROUP_ORDER)) {
                return udGroupOrder;
            }
            return null;
        }

        @Override
        public ObjectType getObjectType() {
            return UdGroupType.INSTANCE;
        }

        @Override
        public Key getKey() {
            // A group's key is its id alone.
            return KeyBuilder.createSingle(UdGroupType.INSTANCE, udGroupId);
        }

        @Override
        public void applyOnFields(FieldValueFunctor functor) throws Exception { // NOSONAR; java:S112
            // Reports every field the group type declares. Fields that are not stored are passed
            // with a null value, and the third argument is always null.
            for (Field field : UdGroupType.INSTANCE.getFields()) {
                functor.processField(field, get(field), null);
            }
        }
    }

    /**
     * Keeps only the ancestor id and group id of a hierarchy row. Both are stored as int, so
     * neither value may be null in the source object.
     */
    private static class MemoryOptimizedUdHierarchyMo extends AbstractManagedObject {
        private final int ancestorId;
        private final int groupId;

        static List<ManagedObject> optimizeUdHierarchyMo(MoList moList) {
            List<ManagedObject> mos = new ArrayList<>(); // NOSONAR java://S1149
            for (ManagedObject managedObject : moList) {
                mos.add(new MemoryOptimizedUdHierarchyMo(managedObject));
            }
            return mos;
        }

        private MemoryOptimizedUdHierarchyMo(ManagedObject udHierarchyMo) {
            ancestorId = udHierarchyMo.get(UdHierarchyType.ANCESTOR_ID);
            groupId = udHierarchyMo.get(UdHierarchyType.GROUP_ID);
        }

        @Override
        protected Object getUnchecked(Field field) {
            if (field.equals(UdHierarchyType.ANCESTOR_ID)) {
                return ancestorId;
            }
            if (field.equals(UdHierarchyType.GROUP_ID)) {
                return groupId;
            }
            return null;
        }

        @Override
        public ObjectType getObjectType() {
            return UdHierarchyType.INSTANCE;
        }

        @Override
        public Key getKey() {
            // The key is made from the pair (ancestor id, group id). This is the same pair that
            // load() sorts the hierarchy rows by.
            return KeyBuilder.init(UdHierarchyType.INSTANCE)
                    .set(UdHierarchyType.ANCESTOR_ID, ancestorId)
                    .set(UdHierarchyType.GROUP_ID, groupId)
                    .getKey();
        }

        @Override
        public void applyOnFields(FieldValueFunctor functor) throws Exception { // NOSONAR java://S112
            // Reports every field the hierarchy type declares, passing each value read through
            // get.
            for (Field field : UdHierarchyType.INSTANCE.getFields()) {
                functor.processField(field, get(field), null);
            }
        }
    }

    /**
     * Keeps four typology-group values. The description id stays an Integer so it can be null. The
     * group id and typology id are stored as int and must be non-null.
     */
    private static class MemoryOptimizedUdTypoGroupMo extends AbstractManagedObject {
        private final int groupId;
        private final Integer typoDescrId;
        private final int typoId;
        private final int outsourcedFuaEnabled;

        static List<ManagedObject> optimizeTypoGroupMos(MoList moList) {
            List<ManagedObject> mos = new ArrayList<>(); // NOSONAR java://S1149
            for (ManagedObject managedObject : moList) {
                mos.add(new MemoryOptimizedUdTypoGroupMo(managedObject));
            }
            return mos;
        }

        private MemoryOptimizedUdTypoGroupMo(ManagedObject typoGroupMo) {
            groupId = typoGroupMo.get(TypologyGroupType.GROUP_ID);
            typoDescrId = typoGroupMo.get(TypologyGroupType.TYPOLOGY_DESCR_ID);
            typoId = typoGroupMo.get(TypologyGroupType.TYPOLOGY_ID);
            Integer outsourcedFuaValue = typoGroupMo.get(TypologyGroupType.OUTSOURCED_FUA_ENABLED);
            // A missing flag is stored as 0, so reading OUTSOURCED_FUA_ENABLED from this object
            // never gives null.
            outsourcedFuaEnabled = outsourcedFuaValue == null ? 0 : outsourcedFuaValue;
        }

        @Override
        protected Object getUnchecked(Field field) {
            if (field.equals(TypologyGroupType.GROUP_ID)) {
                return groupId;
            }
            if (field.equals(TypologyGroupType.TYPOLOGY_DESCR_ID)) {
                return typoDescrId;
            }
            if (field.equals(TypologyGroupType.TYPOLOGY_ID)) {
                return typoId;
            }
            if (field.equals(TypologyGroupType.OUTSOURCED_FUA_ENABLED)) {
                return outsourcedFuaEnabled;
            }
            return null;
        }

        @Override
        public ObjectType getObjectType() {
            return TypologyGroupType.INSTANCE;
        }

        @Override
        public Key getKey() {
            // The key is built from the group id, the description id and the typology id. The
            // description id may be null here.
            return KeyBuilder.init(TypologyGroupType.INSTANCE)
                    .set(TypologyGroupType.GROUP_ID, groupId)
                    .set(TypologyGroupType.TYPOLOGY_DESCR_ID, typoDescrId)
                    .set(TypologyGroupType.TYPOLOGY_ID, typoId)
                    .getKey();
        }

        @Override
        public void applyOnFields(FieldValueFunctor functor) throws Exception { // NOSONAR java://S112
            // Reports every field the typology-group type declares. The flag is reported as 0 when
            // the source value was null.
            for (Field field : TypologyGroupType.INSTANCE.getFields()) {
                functor.processField(field, get(field), null);
            }
        }
    }
}
