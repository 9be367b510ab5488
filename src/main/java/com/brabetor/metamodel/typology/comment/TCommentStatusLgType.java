/*
 * Publishes the ObjectType of TCommentStatusType.LG_INSTANCE as its own constant.
 */
package com.brabetor.metamodel.typology.comment;

import com.brabetor.core.metamodel.ObjectType;

public class TCommentStatusLgType {
    public static final ObjectType INSTANCE = TCommentStatusType.LG_INSTANCE.getObjectType();
}
