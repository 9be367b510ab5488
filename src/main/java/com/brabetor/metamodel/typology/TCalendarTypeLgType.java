package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

/**
 * A calendar type is classification of a calendar based on market phisical opening/closing days.
 */
public class TCalendarTypeLgType {

    /**
     * Taken from TCalendarTypeType.LG_INSTANCE, so loading this class first initialises
     * TCalendarTypeType.
     */
    public static final ObjectType INSTANCE = TCalendarTypeType.LG_INSTANCE.getObjectType();
}
