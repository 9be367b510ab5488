/*
 * Declares two shared metadata keys, each made by TypeKeyInfoGenerator: one typed as a Boolean
 * flag and one typed as an Integer field.
 */
package com.brabetor.core.metamodel.metadescription.multiviews;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

public class EventObjectTypeSourceDescription {
	public static final KeyInfo<Boolean> IS_EVENT_TRIGGER_TABLE = TypeKeyInfoGenerator.createKey();
	public static final KeyInfo<Field<Integer>> INSTR_ID_FIELD = TypeKeyInfoGenerator.createKey();	
    
}
