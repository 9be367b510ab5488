/*
 * Exposes the object type of TGicsLevelType's LG_INSTANCE for reference by class.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TGicsLevelLgType {

        public static final ObjectType INSTANCE = TGicsLevelType.LG_INSTANCE.getObjectType();

}
