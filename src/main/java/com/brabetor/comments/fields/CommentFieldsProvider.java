/*
 * Supplies the categories, the fields of each category with optional sub-categories, the typogen
 * fields for an entity id that may be null, and a FieldFunctor for each field key.
 */
package com.brabetor.comments.fields;

import com.brabetor.comments.fields.functors.FieldFunctor;

import java.util.Collection;
import java.util.List;

public interface CommentFieldsProvider {
    Collection<CommentFieldCategory> getCategories();

    List<CommentFieldWithSubCategory> getFields(CommentFieldCategory category);

    List<CommentField> getTypogenFields(Integer entityMoIdOrNull);

    FieldFunctor getFieldFunctor(String fieldKey);
}
