/*
 * Publishes the ObjectType of TCommentTypeType.LG_INSTANCE as its own constant.
 */
package com.brabetor.metamodel.typology.comment;

import com.brabetor.core.metamodel.ObjectType;

public class TCommentTypeLgType {
    public static final ObjectType INSTANCE = TCommentTypeType.LG_INSTANCE.getObjectType();
}
