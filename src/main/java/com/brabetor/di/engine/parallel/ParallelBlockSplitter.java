/*
 * Assigns a PARALLEL_BLOCK_ID to each formatted data row of one import session. The session's row
 * count divided by the configured thread count gives a target block size. GroupByQuery streams the
 * rows ordered by the stream's parallel-block fields, and updateBlocks starts a new block only at
 * a key change once that size is reached, so rows sharing a key stay together. Updates are batched
 * and committed along the way, and the set of block ids used is returned.
 */
package com.brabetor.di.engine.parallel;

import com.brabetor.bfw.config.BOneProperties;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.mo.accessors.AccessorHolder;
import com.brabetor.core.mo.accessors.GenericAccessorHolder;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.util.Chronometer;
import com.brabetor.core.util.Utils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.formats.Format;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ParallelBlockSplitter {

  private static final Log log = LogFactory.getLog(ParallelBlockSplitter.class);

  private final Format format;
  private final Integer sessionId;
  private final Dictionary dictionary;
  private final Db db;

  private ParallelBlockSplitter(Format format, Integer sessionId, Dictionary dictionary, Db db) {
    this.format = format;
    this.sessionId = sessionId;
    this.dictionary = dictionary;
    this.db = db;
  }

  /**
   * Returns an empty set when the format does not allow parallel runs, the stream has no parallel
   * block, or the session has no rows; the split time is logged at warn level.
   */
  public static Set<Integer> updateParallelBlockIfNeeded(Integer sessionId, Format format, Dictionary dictionary, Db db) {
    int threads = BOneProperties.init().getDataImportParallelThreads();
    Chronometer init = Chronometer.init();
    Set<Integer> split = initSplitter(format, sessionId, dictionary, db).split(threads);
    log.warn("Parallel Split:" + init.getDeltaInSecond());
    return split;
  }

  private static ParallelBlockSplitter initSplitter(Format format, Integer sessionId, Dictionary dictionary, Db db) {
    return new ParallelBlockSplitter(format, sessionId, dictionary, db);
  }

  private Set<Integer> split(int threadsCount) {
    Dictionary.Stream stream = dictionary.getStream(format.getStreamName());
    if (format.allowsParallelRuns() && stream.getBlocksSettings().isParallelBlockSet()) {
      ObjectType formatedDataType = dictionary.getObjectType(format.getStreamName());
      IntegerField sessionField = (IntegerField) formatedDataType.getField("SESSION_ID");
      int linePerThread = getLineCountPerThread(formatedDataType, sessionField, threadsCount);
      if (linePerThread == -1) {
        return Collections.emptySet();
      }
      List<Field> orderByFields = stream.getBlocksSettings().getParallelBlock();
      try (GroupByQuery groupByQuery = new GroupByQuery(formatedDataType, sessionId, orderByFields, db)) {
        return updateBlocks(linePerThread, groupByQuery);
      }
    }
    return Collections.emptySet();
  }

  // A new block starts only once enough lines were assigned and the grouping key changes
  private Set<Integer> updateBlocks(int linePerThread, GroupByQuery groupByQuery) {
    Set<Integer> blockIds = new HashSet<>();
    int parallelBlock = 0;
    int line = 0;
    // Example with linePerThread 2 and keys A, A, B, B, C: rows 1 and 2 go to block 0, row 3
    // closes it and opens block 1, row 5 opens block 2, and the result is {0, 1, 2}.
    while (groupByQuery.next()) {
      line++;
      long formatedId = groupByQuery.getCurrentId();
      // isSameBlock runs for every row, outside the short-circuit test, because it also records
      // the new key; inside the condition it could be skipped and leave a stale key.
      boolean sameBlock = groupByQuery.isSameBlock();
      // For block 0 line must exceed 1, so the first row, compared against the initial null key,
      // cannot close block 0 by itself; later blocks only need line above 0.
      if (!sameBlock && line >= linePerThread && line > (parallelBlock == 0 ? 1 : 0)) {
        blockIds.add(parallelBlock);
        parallelBlock++;
        // Queued updates of the finished block are applied and committed before rows of the next
        // block are queued.
        groupByQuery.applyAll();
        line = 0;
      }
      groupByQuery.updateParallelBlock(formatedId, parallelBlock);
      // Flush pending updates periodically
      if (line % 2000 == 0) {
        groupByQuery.applyAll();
      }
    }
    // The last block id is always added, so a non-empty result holds consecutive ids starting at
    // 0.
    groupByQuery.applyAll();
    blockIds.add(parallelBlock);
    return blockIds;
  }

  /**
   * Integer division: 10 rows and 4 threads give 2; more threads than rows give 0, so any key
   * change from the second row on starts a block. -1 marks a null or zero count.
   */
  private int getLineCountPerThread(ObjectType formatedDataType, IntegerField sessionField, int threadsCount) {
    Integer count =
      db.getAggregateBuilder(formatedDataType, Constraints.equal(sessionField, sessionId)).
              getCountQuery().getUniqueValue();
    if (count == null || count == 0) {
      return -1;
    } else {
      return count / threadsCount;
    }
  }

  /**
   * Pairs a stream over the session's rows, ordered by the parallel-block fields and retrieving
   * the row id plus each key field, with a batch updater that sets PARALLEL_BLOCK_ID for one id at
   * a time; previousKey starts as all nulls.
   */
  private static class GroupByQuery implements MoStream {

    private final IntegerField sessionField;
    private final IntegerField parallelBlockField;
    private final LongField formatedIdField;
    private final AccessorHolder[] accessorHolders;
    private final MoStream moStream;
    private final GenericAccessorHolder<Long> idAccessor;
    private final BatchUpdater batchUpdater;
    private final ValueOperand<Long> idOperand;
    private final UpdatableGenericAccessor<Integer> blockValueOperand;
    private final Db db;
    private final Object[] previousKey;

    private GroupByQuery(ObjectType formatedDataType, Integer sessionId, List<Field> orderByFields, Db db) {
      this.db = db;
      sessionField = (IntegerField) formatedDataType.getField("SESSION_ID");
      parallelBlockField = (IntegerField) formatedDataType.getField("PARALLEL_BLOCK_ID");
      formatedIdField = (LongField) formatedDataType.getField("FORMATED_DATA_ID");
      accessorHolders = new AccessorHolder[orderByFields.size()];

      QueryBuilder queryBuilder = db.getQueryBuilder(formatedDataType, Constraints.equal(sessionField, sessionId));
      idAccessor = new GenericAccessorHolder<>();
      queryBuilder.retrieve(formatedIdField, idAccessor);

      int i = 0;
      // accessorHolders[i] holds the i-th order-by field, the same index isSameBlock compares with
      // previousKey[i].
      for (Field orderByField : orderByFields) {
        queryBuilder.orderBy(orderByField);
        accessorHolders[i++] = queryBuilder.retrieve(orderByField);
      }
      Query query = queryBuilder.getQuery();
      moStream = query.executeAsStream();
      idOperand = new ValueOperand<>(formatedIdField);
      blockValueOperand = new UpdatableGenericAccessor<>();
      // The update is bound to idOperand and blockValueOperand, so updateParallelBlock only sets
      // those two values before queuing a row.
      batchUpdater = db.getUpdateBuilder(formatedDataType, Constraints.equal(formatedIdField, idOperand)).
              updateWithAccessor(parallelBlockField, blockValueOperand).getBatchUpdater();
      previousKey = new Object[orderByFields.size()];
    }

    @Override
    public boolean next() {
      return moStream.next();
    }

    @Override
    public void close() {
      // Separate try blocks so a failure on the stream still closes the batch updater; failures
      // are logged, not rethrown.
      try {
        moStream.close();
      } catch (Exception ignored) {
        log.error("Error while closing BLOCK query for parallel DI", ignored);
      }
      try {
        batchUpdater.close();
      } catch (Exception ignored) {
        log.error("Error while closing BLOCK query for parallel DI", ignored);
      }
    }

    private long getCurrentId() {
      return idAccessor.getAccessor().get();
    }

    /**
     * Side effect: at the first differing field the whole previous key is replaced by the current
     * row's values.
     */
    private boolean isSameBlock() {
      for (int j = 0; j < previousKey.length; j++) {
        if (!Utils.equals(accessorHolders[j].getAccessor().get(), previousKey[j])) {
          setPreviousBlockValues();
          return false;
        }
      }
      return true;
    }

    private void setPreviousBlockValues() {
      for (int j = 0; j < previousKey.length; j++) {
        previousKey[j] = accessorHolders[j].getAccessor().get();
      }
    }

    /**
     * Commits after every flush, so block ids already applied persist if a later step fails.
     */
    private void applyAll() {
      batchUpdater.applyAll();
      db.commit();
    }

    void updateParallelBlock(long formatedId, int parallelBlock) {
      idOperand.setValue(formatedId);
      blockValueOperand.setValue(parallelBlock);
      batchUpdater.update();
    }
  }
}
