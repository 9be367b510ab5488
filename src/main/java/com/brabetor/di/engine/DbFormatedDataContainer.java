/*
 * Buffers formatted-data managed objects into one batch insert per object type on the Db and
 * commits them. add() gets or builds the batch for the object's type and points each field's
 * shared FieldAccessor at the current object. It also shortens any over-long string value and
 * warns the followup handler, then calls create(), so the builder reads the values through those
 * accessors. apply() flushes every batch and commits, while complete() flushes, closes and drops
 * every batch before committing.
 */
package com.brabetor.di.engine;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.core.sql.update.Creator;
import com.brabetor.di.engine.extractor.FormatedDataContainer;
import com.brabetor.di.followup.DbFollowupHandler;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DbFormatedDataContainer implements FormatedDataContainer {

  private final Db db;
  private final DbFollowupHandler followupHandler;
  /**
   * Filled lazily on the first add of each object type and reused for later objects of that type
   * until complete clears it.
   */
  private final Map<ObjectType, Creator> creatorsByObjectType = new HashMap<>();
  /**
   * Filled at the same time as the creators; the create builder reads each field's value through
   * this accessor, so changing the accessor's object changes what the next create inserts.
   */
  private final Map<Field, FieldAccessor> accessorsByField = new HashMap<>();

  public DbFormatedDataContainer(Db db, DbFollowupHandler followupHandler) {
    this.db = db;
    this.followupHandler = followupHandler;
  }

  @Override
  public void add(ManagedObject formatedDataMo) {
    // Has to run before the field loop, because getOrCreateCreator registers the accessors that
    // the loop looks up in accessorsByField.
    Creator creator = getOrCreateCreator(formatedDataMo.getObjectType());
    Collection<Field> fields = formatedDataMo.getObjectType().getFields();
    for (Field field : fields) {
      if (field instanceof StringField) {
        int maxLength = ((StringField) field).getMaxLength();
        String value = (String) formatedDataMo.get(field);
        // Null values and values at or under the limit pass through unchanged.
        if (value != null && value.length() > maxLength) {
          followupHandler.addMessage(
              field.getName(), Message.warning("msg.di.truncated")
                  .set("FIELD", field.getColumnName())
                  .set("TABLE", field.getObjectType().getTableName())
                  .set("LENGHT", maxLength),
              null);
          // Keeps maxLength characters, the full limit; for a limit of 10, an 11-character value
          // becomes 10 characters.
          formatedDataMo = formatedDataMo.cloneBuilder().set(field, value.substring(0, maxLength)).getMo();
        }
      }
      // The accessor gets the object as it stands after any truncation, so the insert picks up the
      // shortened value rather than the original.
      FieldAccessor accessor = accessorsByField.get(field);
      accessor.set(formatedDataMo);
    }

    // Runs only after every field's accessor points at this object, so the whole row is read from
    // the same object.
    creator.create();
  }

  @Override
  public void apply() {
    for (Creator creator : creatorsByObjectType.values()) {
      BatchCreator batchCreator = (BatchCreator) creator;
      batchCreator.applyAll();
    }
    db.commit();
  }

  @Override
  public void complete() {
    // If a flush throws, the finally block still closes and clears every batch, and the exception
    // skips the commit.
    try {
      for (Creator creator : creatorsByObjectType.values()) {
        BatchCreator batchCreator = (BatchCreator) creator;
        batchCreator.applyAll();
      }
    } finally {
      for (Creator creator : creatorsByObjectType.values()) {
        BatchCreator batchCreator = (BatchCreator) creator;
        batchCreator.close();
      }
      // Clearing means a later add builds fresh creators instead of reusing closed ones.
      creatorsByObjectType.clear();
    }
    db.commit();
  }

  private Creator getOrCreateCreator(ObjectType objectType) {
    Creator creator = creatorsByObjectType.get(objectType);
    if (creator != null) {
      return creator;
    }
    // Registers every field of the type with its own accessor, so the batch inserts all fields in
    // one row.
    CreateBuilder createBuilder = db.getCreateBuilder(objectType);
    Collection<Field> fields = objectType.getFields();
    for (Field<?> field : fields) {
      FieldAccessor accessor = new FieldAccessor<>(field);
      accessorsByField.put(field, accessor);
      createBuilder.insertWithAccessor(field, accessor);
    }
    creator = createBuilder.getBatchCreator();
    creatorsByObjectType.put(objectType, creator);
    return creator;
  }

  /**
   * Accessor whose value comes from whichever managed object was set last; it returns null until
   * set is first called.
   */
  private static class FieldAccessor<T> implements Accessor<T> {
    private final Field<T> field;
    private ManagedObject mo;

    private FieldAccessor(Field<T> field) {
      this.field = field;
    }

    @Override
    public T get() {
      if (mo == null) return null;
      return mo.get(field);
    }

    void set(ManagedObject formatedDataMo) {
      this.mo = formatedDataMo;
    }
  }
}
