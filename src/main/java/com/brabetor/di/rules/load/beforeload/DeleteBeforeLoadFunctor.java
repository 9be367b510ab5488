/*
 * Replaces stored rows block by block. Incoming objects are grouped by the values of the
 * configured key columns. When a new block starts, the existing rows matching its key values are
 * fetched, optionally only those dated after a data-lock date. Those rows are reported to the
 * cancel-and-replace listener and passed to the post-delete hooks. Each incoming object then
 * removes its own key from the pending set. Whatever remains when the block changes, or when close
 * is called, is deleted together with its audit and extended rows. A block key that comes back
 * after a different one starts a fresh block and fetches its rows again.
 */
package com.brabetor.di.rules.load.beforeload;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.di.rules.CancelAndReplaceDeletedMo;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.datalock.DataLockFunctor;
import com.brabetor.di.rules.check.datalock.DataLockGipsCompositeFunctor;
import com.brabetor.di.rules.check.datalock.DataLockGipsFirmFunctor;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.di.PostCancelAndReplace;
import com.brabetor.metamodel.di.PostCancelAndReplaceFunctor;
import com.brabetor.metamodel.functions.audit.AuditUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeleteBeforeLoadFunctor implements BeforeLoadFunctor {

  /**
   * Columns named by parameters whose names start with "key", kept in parameter order; their
   * values define a block.
   */
  private final List<Field> keyFields;

  private final ObjectType drimObjectType;
  /**
   * Null until the first run. A new BlockKey never equals null, so the first object always starts
   * a block.
   */
  private BlockKey currentBlockKey;
  /**
   * Keys of existing rows in the block that no incoming object has matched yet; these rows are
   * deleted when the block ends.
   */
  private final Set<Key> keysOfCurrentBlock = new HashSet<>();
  /**
   * Used only inside getMosForThisBlock to drive the post-delete hooks, and cleared afterwards.
   */
  private final Set<Key> allKeysOfCurrentBlock = new HashSet<>();
  /**
   * Stays null unless dataLockEntity is COMPOSITE or FIRM; in that case no date filter is applied.
   */
  private DataLockFunctor dataLockFunctor;
  private Field<Integer> dataLockEntityField;
  private Field<Date> dataLockDateField;

  private final ObjectType extendedObjectType;

  public DeleteBeforeLoadFunctor(Rule.RuleParameter[] parameters, RuleKey ruleKey) {
    drimObjectType = ruleKey.getDrimObjectType();
    // Can be null, in which case deleteRemainingMos skips the extended rows.
    extendedObjectType = ExtendedModel.getExtendedType(drimObjectType);

    keyFields = new ArrayList<>();
    for(Rule.RuleParameter param : parameters) {
      // For example, "key1" and "key2" both qualify. Each value is a column name, and an unknown
      // column raises invalidRuleParam.
      if(param.getName().startsWith("key")) {
        try {
          Field field = drimObjectType.getFieldForColumn(param.getValue());
          keyFields.add(field);
        } catch (InvalidCodeException e) {
          throw new MessageException(Message.error("msg.di.invalidRuleParam")
            .set("PARAM_NAME", param.getName())
            .set("PARAM_VALUE", param.getValue())
            .set("RULE_NAME", ruleKey.getRuleName())
            .set("TABLE", drimObjectType.getTableName()));
        }
      }
    }

    // At least one key column is required.
    if (keyFields.isEmpty()) {
      throw new MessageException(Message.error("msg.di.invalidRuleParam")
        .set("PARAM_NAME", "key")
        .set("PARAM_VALUE", " ? ")
        .set("RULE_NAME", ruleKey.getRuleName())
        .set("TABLE", drimObjectType.getTableName()));
    }
    String dataLockEntity = RulesRepository.getParamValue("dataLockEntity", parameters);
    // Both lock modes read the entity and date columns from parameters; only the functor that
    // supplies the locking date differs.
    if (StringUtils.equals(dataLockEntity, "COMPOSITE")) {
      this.dataLockEntityField = extractFieldFromParameters("dataLockEntityField", parameters, ruleKey);
      this.dataLockDateField = extractFieldFromParameters("dataLockDateField", parameters, ruleKey);
      this.dataLockFunctor = new DataLockGipsCompositeFunctor();
    } else if (StringUtils.equals(dataLockEntity, "FIRM")) {
      this.dataLockEntityField = extractFieldFromParameters("dataLockEntityField", parameters, ruleKey);
      this.dataLockDateField = extractFieldFromParameters("dataLockDateField", parameters, ruleKey);
      this.dataLockFunctor = new DataLockGipsFirmFunctor();
    }

  }

  @Override
  public void run(ManagedObject newMo, ManagedObject previousMo, Set<Field> updatedFields, RulesManager.RulesContext rulesContext, CancelAndReplaceDeletedMo cancelAndReplaceDeletedMo) {
    if(keyFields.isEmpty()) {
      return;
    }
    // For example, with key columns (portfolio, date), incoming objects (10,d1), (10,d1) and
    // (11,d1) behave as follows. The first two share a block. The third deletes the unmatched rows
    // of the first block and then fetches the rows for (11,d1).
    BlockKey key = new BlockKey(newMo, this.keyFields);
    if(!Utils.equals(key, currentBlockKey)) {
      // This must come before the refetch, because getMosForThisBlock clears keysOfCurrentBlock.
      // Otherwise the previous block's leftover rows would never be deleted.
      deleteRemainingMos(rulesContext.getDb());
      currentBlockKey = key;
      getMosForThisBlock(rulesContext.getDb(), newMo, cancelAndReplaceDeletedMo);
    }
    // The incoming object replaces this row, so the row must not be deleted. Removing a key that
    // was not fetched has no effect.
    this.keysOfCurrentBlock.remove(newMo.getKey());

  }

  @Override
  public RulesManager.OnCommitFunctor getOnCommitFunctor() {
    // Deletions happen during run and close, so there is nothing to do at commit.
    return RulesManager.OnCommitFunctor.NULL;
  }

  @Override
  public void close(Db db) {
    // Flushes the last block, whose leftover rows no later block change would delete.
    deleteRemainingMos(db);
  }

  /**
   * Looks up the column named by the parameter and raises invalidRuleParam, with the parameter
   * name and column, when the column is not on the type.
   */
  private Field extractFieldFromParameters(String name, Rule.RuleParameter[] parameters, RuleKey ruleKey) {
    String columnName = RulesRepository.getParamValue(name, parameters);
    try {
      return drimObjectType.getFieldForColumn(columnName);
    } catch (InvalidCodeException e) {
      throw new MessageException(Message.error("msg.di.invalidRuleParam")
      .set("PARAM_NAME", name)
      .set("PARAM_VALUE", columnName)
      .set("RULE_NAME", ruleKey.getRuleName())
      .set("TABLE", drimObjectType.getTableName()));
    }
  }

  private void getMosForThisBlock(Db db, ManagedObject newMo, CancelAndReplaceDeletedMo cancelAndReplaceDeletedMo) {
    // Starts from the null constraint and ANDs one term per key column. A null value is matched
    // with IS NULL because an SQL equality test never matches null.
    Constraint constraint = Constraint.NULL_CONSTRAINT;
    for (Field field : keyFields) {
      Object value = newMo.get(field);
      if(value != null) {
        constraint = Constraints.and(constraint, Constraints.equal(field, value));
      } else {
        constraint = Constraints.and(constraint, Constraints.isNull(field));
      }
    }
    if (dataLockFunctor != null) {
      // The locking date is looked up from the incoming object's entity field. Only rows whose
      // date is strictly after it join the block. For example, with a lock date of 31 March, rows
      // dated on or before that day are never deleted.
      Date lockingDate = dataLockFunctor.getLockingDate(newMo.get(dataLockEntityField), db);
      if (lockingDate != null) {
        constraint = Constraints.and(constraint, Constraints.greaterThan(dataLockDateField, lockingDate));
      }
    }
    MoList mos = db.getQueryBuilder(drimObjectType, constraint).getQuery().executeAsMoList();
    keysOfCurrentBlock.clear();
    allKeysOfCurrentBlock.clear();
    for (ManagedObject mo : mos) {
      keysOfCurrentBlock.add(mo.getKey());
      allKeysOfCurrentBlock.add(mo.getKey());
      // Every existing row of the block is reported as deleted before the incoming objects are
      // loaded.
      cancelAndReplaceDeletedMo.managedObjectDeleted(mo.getKey());
    }
    for (Key key : allKeysOfCurrentBlock) {
      // The post-delete hook runs for every fetched row, including rows that incoming objects will
      // match.
      PostCancelAndReplaceFunctor postCancelAndReplace = PostCancelAndReplace.getPostCancelAndReplace(drimObjectType);
      postCancelAndReplace.postDelete(key, db);
    }
    allKeysOfCurrentBlock.clear();
  }

  // Deletes the objects of the current block that were not loaded again, with their audit and extended rows.
  private void deleteRemainingMos(Db db) {
    if(!keysOfCurrentBlock.isEmpty()) {
      for (Key toBeDeletedKey : keysOfCurrentBlock) {
        // Issues one delete per key, constrained on the full key.
        db.getDeleteBuilder(drimObjectType, Constraints.getConstraintFromKey(toBeDeletedKey))
        .getDeleter().delete();
        deleteAudit(toBeDeletedKey, db);
        if (extendedObjectType != null) {
          Key extendedKey = buildExtendedKey(toBeDeletedKey);
          db.getDeleteBuilder(extendedObjectType, Constraints.getConstraintFromKey(extendedKey))
            .getDeleter().delete();
        }
      }
      // Clearing the set means a later call, such as close after a block change, deletes nothing
      // twice.
      keysOfCurrentBlock.clear();
    }
  }


  /**
   * Copies each key value of the extended type from the field of the same name in the main key;
   * every extended key field needs a same-named field on the main type.
   */
  private Key buildExtendedKey(Key drimKey) {
    KeyBuilder extendedKeyBuilder = KeyBuilder.init(this.extendedObjectType);
    for (Field extendedKeyField : extendedObjectType.getKeyFields()) {
      Object keyValue = drimKey.getValue(this.drimObjectType.getField(extendedKeyField.getName()));
      extendedKeyBuilder.set(extendedKeyField, keyValue);
    }
    return extendedKeyBuilder.getKey();
  }

  /**
   * Audit rows are matched on the audit counterparts of the key fields, and key fields with no
   * counterpart are skipped. Nothing is deleted when the type has no audit mapping.
   */
  private void deleteAudit(Key toBeDeletedKey, Db db) {
    AuditUtils.AuditMappingBuilder audit = AuditUtils.getAudit(drimObjectType);
    if (audit != null) {
      ObjectType auditType = audit.getAuditType();
      Constraint constraint = Constraint.NULL_CONSTRAINT;
      for (Field field : toBeDeletedKey.getObjectType().getKeyFields()) {
        Field auditField = audit.getAuditField(field);
        if (auditField != null) {
          constraint = Constraints.and(constraint, Constraints.equal(auditField, toBeDeletedKey.getValue(field)));
        }
      }
      db.getDeleteBuilder(auditType, constraint).getDeleter().delete();
    }
  }


  /**
   * Tuple of key-column values compared with Arrays.equals, so two null values count as equal and
   * the tuple works as a hash key.
   */
  private static class BlockKey {
    private final Object[] key;

    private BlockKey(ManagedObject toBeCreatedMo, List<Field> keyFields) {
      // Values are stored in keyFields order, so equality also depends on that order.
      this.key = new Object[keyFields.size()];
      for (int i = 0; i < keyFields.size(); i++) {
        Field field = keyFields.get(i);
        Object value = toBeCreatedMo.get(field);
        key[i] = value;
      }
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      BlockKey key1 = (BlockKey) o;
      return Arrays.equals(key, key1.key);
    }

    @Override
    public int hashCode() {
      return Arrays.hashCode(key);
    }
  }
}
