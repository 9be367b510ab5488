/*
 * Exposes the object type of TTaskNoteTypeType's language instance under its own class.
 */
package com.brabetor.metamodel.workflow;

import com.brabetor.core.metamodel.ObjectType;

public class TTaskNoteTypeLgType
{

  public static final ObjectType INSTANCE       = TTaskNoteTypeType.LG_INSTANCE.getObjectType();

}
