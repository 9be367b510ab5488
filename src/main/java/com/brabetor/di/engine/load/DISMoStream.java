/*
 * Reads the formatted-data rows of one session, and optionally one parallel block, that are ready
 * for the next load step, and exposes them one row at a time. Construction builds the whole query.
 * Every field of the table is registered on the query, and each field's accessor is wrapped in a
 * MemoryAccessorHolder. The row filter depends on whether the stream is opened before or after
 * transcoding. Callers advance with next(), read columns through getAccessor, and must call
 * close() when done.
 */
package com.brabetor.di.engine.load;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.mo.accessors.AccessorHolder;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.load.utils.MemoryAccessorHolder;
import com.brabetor.metamodel.di.audit.DIAuditType;
import com.brabetor.metamodel.di.audit.TIntegrationStatusType;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.brabetor.core.sql.constraints.Constraint.NULL_CONSTRAINT;
import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.isNull;
import static com.brabetor.core.sql.constraints.Constraints.or;

public class DISMoStream implements MoStream {

    /**
     * Table that is queried; each of its fields gets an accessor holder.
     */
    private final ObjectType disTableType;
    /**
     * Used only to look up the optimisation block settings that add extra sort fields.
     */
    private final ObjectType mainDrimTableType;

    private final MoStream internalMoStream;
    /**
     * Filled by retrieveAllFields during construction, with one entry per field of disTableType.
     */
    private final Map<Field, MemoryAccessorHolder> formatedDataAccessorsByField = new HashMap<>();

    /**
     * Selects rows still at extraction status; a null blockId means no parallel-block filter is
     * applied.
     */
    public static DISMoStream initBeforeTransco(Integer sessionId, Dictionary.Stream stream, Integer blockId, ObjectType disTableType, Db optimizedDb) {
        return new DISMoStream(sessionId, stream, blockId, disTableType, optimizedDb, true);
    }

    /**
     * Selects rows whose transcoding succeeded or whose load failed, so failed loads are read
     * again.
     */
    public static DISMoStream initAfterTransco(Integer sessionId, Dictionary.Stream stream, Integer blockId, ObjectType disTableType, Db optimizedDb) {
        return new DISMoStream(sessionId, stream, blockId, disTableType, optimizedDb, false);
    }

    private DISMoStream(Integer sessionId, Dictionary.Stream stream, Integer blockId, ObjectType disTableType, Db optimizedDb, boolean beforeTransco) {

        this.disTableType = disTableType;
        // Must be assigned before the query is built below, because getQueryBuilder reads it to
        // find the activated block.
        mainDrimTableType = stream.getMainDrimType();

        if (beforeTransco) {
            internalMoStream = initFormatedDataStreamBeforeTransco(sessionId, stream, optimizedDb, blockId);
        } else {
            internalMoStream = initFormatedDataStreamAfterTransco(sessionId, stream, optimizedDb, blockId);
        }
    }

    @Override
    public void close() {
        internalMoStream.close();
    }

    @Override
    public boolean next() {
        return internalMoStream.next();
    }

    /**
     * Returns null for any field that is not a field of disTableType.
     */
    public MemoryAccessorHolder getAccessor(Field disField) {
        return formatedDataAccessorsByField.get(disField);
    }

    /**
     * Calls clear on each registered holder; the underlying query stream is left open.
     */
    public void clearMemory() {
        for (MemoryAccessorHolder memoryAccessorHolder : formatedDataAccessorsByField.values()) {
            memoryAccessorHolder.clear();
        }
    }

    /**
     * Reads FORMATED_DATA_ID for the current row, so it only has a row value after next() has
     * moved onto one.
     */
    Long getCurrentLineId() {
        AccessorHolder<Long> idAccessor = getAccessor(disTableType.getField("FORMATED_DATA_ID"));
        return idAccessor.getAccessor().get();
    }

    private MoStream initFormatedDataStreamAfterTransco(Integer sessionId, Dictionary.Stream stream, Db optimizedDb, Integer blockId) {
        LongField keyField = (LongField) disTableType.getField("FORMATED_DATA_ID");
        IntegerField sessionField = (IntegerField) disTableType.getField("SESSION_ID");
        IntegerField blockIdField = (IntegerField) disTableType.getField("PARALLEL_BLOCK_ID");
        // Joins each formatted row to its audit row through FORMATED_DATA_ID = audit ID, and keeps
        // rows with no duplicate or aggregation link; for example, session 12 with block 3 keeps
        // rows where SESSION_ID = 12 and PARALLEL_BLOCK_ID = 3.
        Constraint constraint = and(equal(sessionField, sessionId),
                (blockId != null) ? equal(blockIdField, blockId) : NULL_CONSTRAINT,
                equal(keyField, DIAuditType.ID),
                or(equal(DIAuditType.STATUS, TIntegrationStatusType.STATUS_TRANSCOS_OK),
                equal(DIAuditType.STATUS, TIntegrationStatusType.STATUS_LOAD_FAILED)),
                isNull(DIAuditType.DUPLICATED_LINE_ID),
                isNull(DIAuditType.AGGREGATION_LINE_ID));

        QueryBuilder queryBuilder = getQueryBuilder(stream, optimizedDb, constraint);

        // The key sort is added after any block sort fields, so rows follow the block order first
        // and then FORMATED_DATA_ID.
        return queryBuilder.orderBy(keyField).getQuery().executeAsStream();
    }

    private MoStream initFormatedDataStreamBeforeTransco(Integer sessionId, Dictionary.Stream stream, Db optimizedDb, Integer blockId) {
        LongField keyField = (LongField) disTableType.getField("FORMATED_DATA_ID");
        IntegerField sessionField = (IntegerField) disTableType.getField("SESSION_ID");
        IntegerField blockIdField = (IntegerField) disTableType.getField("PARALLEL_BLOCK_ID");
        // Same filter as the after-transco stream except the status, which must be exactly
        // extraction OK.
        Constraint constraint = and(equal(sessionField, sessionId),
                (blockId != null) ? equal(blockIdField, blockId) : NULL_CONSTRAINT,
                equal(keyField, DIAuditType.ID),
                equal(DIAuditType.STATUS, TIntegrationStatusType.STATUS_EXTRACTION_OK),
                isNull(DIAuditType.DUPLICATED_LINE_ID),
                isNull(DIAuditType.AGGREGATION_LINE_ID));

        QueryBuilder queryBuilder = getQueryBuilder(stream, optimizedDb, constraint);
        return queryBuilder.orderBy(keyField).getQuery().executeAsStream();
    }

    private QueryBuilder getQueryBuilder(Dictionary.Stream stream, Db optimizedDb, Constraint constraint) {
        // Registers all fields before any sort is added, so accessors exist whichever order is
        // applied.
        QueryBuilder queryBuilder = optimizedDb.getQueryBuilder(disTableType, constraint);
        retrieveAllFields(queryBuilder, disTableType);

        // Block sort fields are added only when the settings activate a block for the main table
        // type.
        if (stream.getBlocksSettings().isBlockActivated(mainDrimTableType)) {
            Dictionary.OptimisationBlock activatedBlock = stream.getBlocksSettings().getActivatedBlock(mainDrimTableType);
            List<Field> list = activatedBlock.getOrderByFields();
            for (Field field : list) {
                queryBuilder.orderBy(field);
            }
        }
        return queryBuilder;
    }

    private void retrieveAllFields(QueryBuilder queryBuilder, ObjectType formatedDataType) {
        // Cleared first so the map only holds accessors from this query builder.
        formatedDataAccessorsByField.clear();
        Collection<Field> fields = formatedDataType.getFields();
        for (Field field : fields) {
            AccessorHolder accessorHolder = queryBuilder.retrieve(field);
            formatedDataAccessorsByField.put(field, new MemoryAccessorHolder<>(accessorHolder));
        }
    }
}
