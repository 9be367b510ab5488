package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TMsgLgType {

    public static final ObjectType INSTANCE = TMsgType.LG_INSTANCE.getObjectType();
}
