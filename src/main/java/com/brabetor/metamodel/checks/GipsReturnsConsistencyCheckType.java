/*
 * Declares the metamodel for the GIPS_RETURNS_CONSISTENCY_CHECK table and adds a stringifier that
 * renders an entity referenced by a pair of type and id columns. Static initialisation runs in
 * text order: the builder is created, each field registers its column on it, and the closing
 * static block then makes ID the key and builds an index from that key. The nested
 * EntityStringifier resolves benchmark entities itself through the supplied ReadOnlyMoSet and
 * hands every other entity type to the EntityStringifierUtils stringifier.
 */
package com.brabetor.metamodel.checks;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.EntityStringifierUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeType;
import com.brabetor.metamodel.gips.TGipsCheckStatusTypeType;
import com.brabetor.metamodel.gips.TGipsIssueTypeType;
import com.brabetor.metamodel.gips.TGipsReturnTypeType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.internaltypology.TGipsCheckDataTypeType;

public class GipsReturnsConsistencyCheckType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder ("GipsReturnsConsistencyCheck").
			setTableName("GIPS_RETURNS_CONSISTENCY_CHECK");
			
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	public static final IntegerField ID = FieldFactory.init (builder, "id", "ID").setNullAllowed(false).asInteger();
	public static final LinkField CHECK_TYPE_ID = FieldFactory.init (builder, "checkTypeId", "CHECK_TYPE_ID").setNullAllowed(false).asSoftLink(TGipsCheckDataTypeType.INSTANCE);
	public static final LinkField COMPOSITE_ID = FieldFactory.init (builder, "compositeId", "COMPOSITE_ID").setNullAllowed(false).asLink(GipsCompositeType.INSTANCE);
	public static final DateField END_DATE = FieldFactory.init (builder, "endDate", "END_DATE").setNullAllowed(true).asDate();
	public static final LinkField PERIOD_ID = FieldFactory.init (builder, "periodId", "PERIOD_ID").setNullAllowed(false).asLink(TFrequencyType.INSTANCE);
	
	/**
	 * Two optional entity references, each stored as a type link plus a plain integer id; the
	 * integer is not a link because the table it points into is chosen by the matching type
	 * column, as EntityStringifier does for benchmarks.
	 */
	public static final LinkField MAIN_ENTITY_TYPE_ID = FieldFactory.init (builder, "mainEntityTypeId", "MAIN_ENTITY_TYPE_ID").setNullAllowed(true).asLink(TEntityTypeType.INSTANCE);
	public static final IntegerField MAIN_ENTITY_ID = FieldFactory.init (builder, "mainEntityId", "MAIN_ENTITY_ID").setNullAllowed(true).asInteger();
	public static final LinkField SECOND_ENTITY_TYPE_ID = FieldFactory.init (builder, "secondEntityTypeId", "SECOND_ENTITY_TYPE_ID").setNullAllowed(true).asLink(TEntityTypeType.INSTANCE);
	public static final IntegerField SECOND_ENTITY_ID = FieldFactory.init (builder, "secondEntityId", "SECOND_ENTITY_ID").setNullAllowed(true).asInteger();
	
	/**
	 * Declares 1 as its default while still allowing null; STATUS below also defaults to 1 but is
	 * mandatory.
	 */
	public static final LinkField REFERENCE_SLOT_ID = FieldFactory.init(builder, "referenceSlotId", "REFERENCE_SLOT_ID").setDefaultValue(1).setNullAllowed(true).asLink(TConfigReferenceTypeType.INSTANCE);
		
	/**
	 * THRESHOLD and SPREAD share the BP format while the two entity returns use PERCENT, so a
	 * spread is compared with a threshold in the same format.
	 */
	public static final DoubleField THRESHOLD = FieldFactory.init(builder, "threshold", "THRESHOLD").setNullAllowed(true).asDouble(DoubleFormat.BP);
	public static final LinkField RETURN_TYPE_ID = FieldFactory.init (builder, "returnTypeId", "RETURN_TYPE_ID").setNullAllowed(false).asSoftLink(TGipsReturnTypeType.INSTANCE);
	public static final DoubleField MAIN_ENTITY_RETURN = FieldFactory.init(builder, "mainEntityReturn", "MAIN_ENTITY_RETURN").setNullAllowed(true).asDouble(DoubleFormat.PERCENT);
	public static final DoubleField SECOND_ENTITY_RETURN = FieldFactory.init(builder, "secondEntityReturn", "SECOND_ENTITY_RETURN").setNullAllowed(true).asDouble(DoubleFormat.PERCENT);
	public static final DoubleField SPREAD = FieldFactory.init(builder, "spread", "SPREAD").setNullAllowed(true).asDouble(DoubleFormat.BP);
	public static final LinkField ISSUE_TYPE = FieldFactory.init(builder, "issueType", "ISSUE_TYPE").setNullAllowed(false).asSoftLink(TGipsIssueTypeType.INSTANCE);
	public static final LinkField STATUS = FieldFactory.init(builder, "status", "STATUS").setNullAllowed(false).setDefaultValue(1).asSoftLink(TGipsCheckStatusTypeType.INSTANCE);	
	public static final LinkField RETURN_SETTING = FieldFactory.init(builder, "returnSetting", "RETURN_SETTING").setNullAllowed(false).asSoftLink(CompositeReturnSettingType.INSTANCE);
		
	static {
        // Runs after every field initialiser above because static code executes in text order; ID
        // is the only key column and the index mirrors that key.
        builder.addKey(ID);
        builder.createIndexFromPk();
       
    }


	/**
	 * Renders an entity reference held in two columns of a row: benchmark references are looked up
	 * directly, any other type goes to the wrapped stringifier.
	 */
	public static class EntityStringifier implements MoStringifier {
	    
	    private final EntityStringifierUtils.EntityStringifier entityStringifier;
	    private final LinkField entityTypeIdField;
	    private final IntegerField entityIdField;
	    private final boolean codeFirst;
	    
        /**
         * Builds the default delegate from the same fields and flag, so both branches read the
         * same columns.
         */
        public EntityStringifier(LinkField entityTypeIdField, IntegerField entityIdField, boolean codeFirst) {
            this (entityTypeIdField, entityIdField, codeFirst, new EntityStringifierUtils.EntityStringifier(entityTypeIdField, entityIdField, codeFirst));
	    }
	    
	    /**
	     * Accepts a ready delegate, so a caller can supply a different one; the fields and flag
	     * kept here are used only for the benchmark check and branch.
	     */
	    public EntityStringifier(LinkField entityTypeIdField, IntegerField entityIdField, boolean codeFirst, EntityStringifierUtils.EntityStringifier entityStringifier) {
            this.entityTypeIdField = entityTypeIdField;
            this.entityIdField = entityIdField;
            this.codeFirst = codeFirst;
            this.entityStringifier = entityStringifier;
        }


	    @Override
	    public String toString(ManagedObject managedObject, ReadOnlyMoSet moSet) {
	        // A null type skips the benchmark branch and falls through to the delegate.
	        Integer entityTypeId = managedObject.get(entityTypeIdField);
	        
	        if (entityTypeId != null && TEntityTypeType.BENCHMARK == entityTypeId.intValue()) {
	        	Integer benchId = managedObject.get(entityIdField);
	        	// The benchmark row must already be in moSet; a miss leaves benchMo null.
	        	ManagedObject benchMo = moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, benchId));
	        	
	        	// With codeFirst false the text comes from BenchmarkType.getBenchNameOrAggregated,
	        	// which receives benchMo even when the lookup found nothing.
	        	if (codeFirst == false) {
		        	return BenchmarkType.getBenchNameOrAggregated (benchMo);
	        	} else {
	        		// With codeFirst true a found benchmark yields its BENCH_CODE and a missing
	        		// one yields an empty string.
	        		if (benchMo != null) {
	        			return benchMo.get (BenchmarkType.BENCH_CODE);
	        		} else {
	        			return "";
	        		}
	        	}
	        }
	        

	        return entityStringifier.toString(managedObject, moSet);
	    }
	    
	}

}
