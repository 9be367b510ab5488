/*
 * Static helpers that copy, merge, search and delete managed objects in MoSets, and that replay
 * one set's recorded changes onto another. Copies go field by field through create and update, or
 * as whole objects through MoSetBuilder.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.InvalidFieldValueException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MoSetUtils {

  public static void deleteAllMos(ObjectType type, Field field, Object value, MoSet moSet) {
    List<ManagedObject> mos = moSet.getAll(type, new MoFieldFilter(field, value));
    // Deletion runs in the objects' natural order, not in the order getAll returned them.
    Collections.sort(mos);
    for (ManagedObject mo : mos) {
      moSet.delete(mo.getKey());
    }
  }

  public static List<ManagedObject> getAllMos(ReadOnlyMoSet moSet, ObjectType... excludedObjectTypes) {
    List<ObjectType> excludedObjectTypesList = new ArrayList<>();
    // A null array means no exclusions; the Arrays.asList view is only read, through contains.
    if (excludedObjectTypes != null) {
      excludedObjectTypesList = Arrays.asList(excludedObjectTypes);
    }
    List<ManagedObject> allMos = new ArrayList<>();
    ObjectType[] containedTypes = moSet.getContainedTypes();
    for (final ObjectType containedType : containedTypes) {
      if (!excludedObjectTypesList.contains(containedType)) {
        allMos.addAll(moSet.getAll(containedType));
      }
    }
    return allMos;
  }

  public static void createFromMo(MoSet moSet, ManagedObject mo) {
    if (mo == null) {
      return;
    }
    // The key is created first, so the loop copies only the non-key fields, which the key does not
    // already carry.
    moSet.create(mo.getKey());
    for (final Field field : mo.getObjectType().getFieldsWithoutKeyFields()) {
      moSet.update(mo.getKey(), field, mo.get(field));
    }
  }

  public static void updateFromMo(MoSet moSet, ManagedObject mo) {
    if (mo == null) {
      return;
    }
    for (final Field field : mo.getObjectType().getFieldsWithoutKeyFields()) {
      moSet.update(mo.getKey(), field, mo.get(field));
    }
  }

  /**
   * Returns the builder instead of a MoSet, so callers can add more objects before taking the set.
   */
  public static MoSetBuilder duplicateMoSet(MoSet moSet) {
    MoSetBuilder builder = MoSetBuilder.init();
    addManagedObjectsToBuilder(builder, moSet);
    return builder;
  }

  public static MoSet mergeMoSet(MoSet moSetPriorityOne, MoSet moSetPriorityTwo) {
    // If either set is null the other is returned as is, so two nulls give null.
    if (moSetPriorityTwo == null) {
      return moSetPriorityOne;
    } else if (moSetPriorityOne == null) {
      return moSetPriorityTwo;
    }
    MoSetBuilder builder = MoSetBuilder.init();
    // Priority two is added first and priority one last, so for any key both sets hold, the object
    // from priority one is the later addition.
    addManagedObjectsToBuilder(builder, moSetPriorityTwo);
    addManagedObjectsToBuilder(builder, moSetPriorityOne);
    return builder.getMoSet();
  }

  private static void addManagedObjectsToBuilder(MoSetBuilder builder, MoSet moSet) {
    ObjectType[] moTypes = moSet.getContainedTypes();
    for (final ObjectType moType : moTypes) {
      builder.addAll(moSet.getAll(moType));
    }
  }

  /**
   * find the ManagedObject in this MoSet with the value in this field. Must be unique otherwise an exception is thrown   If
   * no match was found a <code>ManagedObject.NULL</code> is returned.
   */
  public static ManagedObject findMo(MoSet moSet, Field field, Object value) {
    List<ManagedObject> mos = moSet.getAll(field.getObjectType(), new MoFieldFilter(field, value));
    if (mos.isEmpty()) {
      return ManagedObject.NULL;
    }
    if(mos.size() > 1) {
      // The value is cast to Serializable for the message, so a value that is not Serializable
      // raises ClassCastException instead of InvalidFieldValueException.
      Message message = Message.error("msg.findMo.not.unique")
          .set("OBJECT_TYPE", field.getObjectType().getName())
          .set("FIELD", field.getName())
          .set("VALUE", (Serializable)value);
      throw new InvalidFieldValueException(field, message);
    }
    return mos.get(0);
  }

  /**
   * Replays the source's creates, updates and deletes onto the destination, and skips every object
   * type marked as not stored in the database.
   */
  public static void propagateChanges(final MoSet sourceMoSet, final MoSet destinationMoSet) {
    sourceMoSet.safeVisitChanges(new ChangeSetVisitor() {

      @Override
      public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) {
        if(!moKey.getObjectType().isNotInDatabase()) {
          destinationMoSet.create(moKey);
          // A create copies every recorded field value after the key exists; old values are
          // ignored.
          fieldValues.safeApplyOnFields((field, value, oldValue) -> destinationMoSet.update(moKey, field, value));
        }
      }

      @Override
      public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) {
        if(!moKey.getObjectType().isNotInDatabase()) {
          fieldValues.safeApplyOnFields((field, value, oldValue) -> destinationMoSet.update(moKey, field, value));
        }
      }

      @Override
      public void visitDelete(Key moKey) {
        if(!moKey.getObjectType().isNotInDatabase()) {
          destinationMoSet.delete(moKey);
        }
      }
    });
  }
}
