/*
 * Turns the create, update and delete changes recorded in a MoSet into rows of a change object
 * type held in a separate destination MoSet, skipping changes to any object type other than the
 * configured one. A create or a delete yields one row. An update yields one row for each field
 * whose new value differs from its old value. Each row gets a key from the shared
 * ChangeObjectTypeContainer counter, the changed object's key fields as text, a change-type code,
 * the object type's display name and a comment. Update rows also get the field name and the old
 * and new values, rendered by StringifierFieldVisitor.
 */
package com.brabetor.attrib.client.panels.portfolio.config.changesanalysis;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueFunctor;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;

import java.util.List;

class AnalyserChangeSetVisitor implements ChangeSetVisitor {
  /**
   * Destination set that receives the change rows; this class only creates and updates rows in it.
   */
  private final MoSet moSet;

  /**
   * Set used to look up the changed objects and link targets when rendering them as text;
   * ChangesAnalyser passes a copy of the analysed set here.
   */
  private final MoSet stringifierMoSet;

  private final CommentStringifier commentStringifier;

  private final MoDescriptionHandler descriptionHandler;

  private final ObjectType objectType;

  private final ChangeObjectTypeContainer changeObjectTypeContainer;

  AnalyserChangeSetVisitor(MoSet moSet, MoSet stringifierMoSet,
      CommentStringifier commentStringifier, MoDescriptionHandler descriptionHandler,
      ObjectType objectType, ChangeObjectTypeContainer changeObjectTypeContainer) {
    this.moSet = moSet;
    this.stringifierMoSet = stringifierMoSet;
    this.commentStringifier = commentStringifier;
    this.descriptionHandler = descriptionHandler;
    this.objectType = objectType;
    this.changeObjectTypeContainer = changeObjectTypeContainer;
  }

  @Override
  public void visitCreate(Key moKey, FieldValueSet fieldValues, int index) throws Exception {
    // Only keys whose object type equals the configured one produce rows, so the table covers a
    // single type.
    if(!objectType.equals(moKey.getObjectType())) {
      return;
    }

    // The literal 0 must match ChangeObjectTypeContainer.CREATE, because ChangeTypeIconConverter
    // compares the stored code with that constant.
    createNewChangeMo(moKey, 0, commentStringifier.getCreateComment(moKey));
  }

  @Override
  public void visitUpdate(Key moKey, FieldValueSet fieldValues, int index) throws Exception {
    if(!objectType.equals(moKey.getObjectType())) {
      return;
    }

    // The functor receives each field with its new and old value and decides per field whether a
    // row is needed.
    fieldValues.safeApplyOnFields(new UpdateFieldValueFunctor(moKey));
  }

  @Override
  public void visitDelete(Key moKey) throws Exception {
    if(!objectType.equals(moKey.getObjectType())) {
      return;
    }

    // The literal 1 must match ChangeObjectTypeContainer.DELETE.
    createNewChangeMo(moKey, 1, commentStringifier.getDeleteComment(moKey));
  }

  /**
   * Allocates the next change key, creates the row, and fills the key-field text, change type,
   * object type name and comment. It returns the key so that the update path can add the field and
   * old/new values to the same row.
   */
  private Key createNewChangeMo(Key moKey, int changeType, String comment) {
    Key nextKey = changeObjectTypeContainer.getNextKey();
    moSet.create(nextKey);

    List<Field> keyFields = moKey.getObjectType().getKeyFields();
    // This can be null when the object is no longer in the set; stringifiedValue handles that
    // case.
    ManagedObject mo = stringifierMoSet.findMo(moKey);

    for(Field field: keyFields) {
      MoStringifier stringifier = descriptionHandler.getStringifier(field);

      String stringifiedValue = stringifiedValue(mo, field, stringifier, moKey);
      // The container created one string field per key field of the configured type, under the
      // same name. Since visits for other types return early, each lookup here finds a field.
      moSet.update(nextKey,
          changeObjectTypeContainer.getModifiedKeyField(field.getName()), stringifiedValue);
    }

    moSet.update(nextKey,
        changeObjectTypeContainer.getChangeTypeField(), changeType);
    moSet.update(nextKey,
        changeObjectTypeContainer.getModifiedObjectTypeField(),
        descriptionHandler.getName(moKey.getObjectType()));
    moSet.update(nextKey,
        changeObjectTypeContainer.getCommentField(), comment);

    return nextKey;
  }

  private String stringifiedValue(ManagedObject mo, Field field, MoStringifier stringifier,
      Key moKey) {
    // deleted objects are no longer in the set, so rebuild one from the key
    if(mo == null) {
      // The rebuilt object carries only the values in moKey, so the stringifier sees just the key.
      mo = ManagedObjectBuilder.init(objectType, moKey).getMo();
    }

    mo.get(field);

    // The stringifier is chosen per key field but receives the whole object, so the text written
    // for that field depends entirely on that stringifier.
    return stringifier.toString(mo, stringifierMoSet);
  }

  /**
   * Callback that turns each changed field of one updated object into its own change row.
   */
  private class UpdateFieldValueFunctor implements FieldValueFunctor {
    private final Key moKey;

    private UpdateFieldValueFunctor(Key moKey) {
      this.moKey = moKey;
    }

    @Override
    public void processField(Field field, Object value, Object oldValue) throws Exception {
      // Unchanged fields are skipped: both null, or equal by equals. For example, old 5 and new 5
      // give no row, and old null and new "A" give one row.
      if((value == null && oldValue == null) || (value != null && value.equals(oldValue)))
      {
        return;
      }

      // The literal 2 must match ChangeObjectTypeContainer.UPDATE; the row is created first so the
      // values below can be written to changeKey.
      Key changeKey = createNewChangeMo(moKey, 2, commentStringifier.getUpdateComment(moKey, field));

      StringifierFieldVisitor stringifierVisitor = new StringifierFieldVisitor(stringifierMoSet,
          descriptionHandler, value, oldValue);
      // The visitor dispatches on the field's type and fills both strings before the getters below
      // are read.
      field.safeVisitField(stringifierVisitor);

      moSet.update(changeKey, changeObjectTypeContainer.getOldValueField(),
          stringifierVisitor.getStringifierOldValue());
      moSet.update(changeKey, changeObjectTypeContainer.getNewValueField(),
          stringifierVisitor.getStringifierNewValue());
      moSet.update(changeKey, changeObjectTypeContainer.getModifiedFieldField(),
          descriptionHandler.getName(field));
    }
  }
}
