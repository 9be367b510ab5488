/*
 * Defines the deviation methodology typology as a Java enum whose constants each carry a fixed id
 * and external code. Each constant builds its own managed object in initMo, setting ID and
 * EXT_CODE on an object of INSTANCE's type. The static block at the end passes every constant to
 * the shared builder, so that builder, INSTANCE and the fields are already set when the enum
 * values are handed over. fromId maps a stored id back to a constant.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.util.IntegerUtils;

/**
 * Type of the deviation methodology type
 *
 */
public class TDeviationMethodologyTypeType {
	
	private static final EnumInternalTypologyTypeBuilder builder = new EnumInternalTypologyTypeBuilder("TDeviationMethodologyType");
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	
	
	/**
	 * List of enum values
	 *
	 */
    public enum DeviationMethodologyType implements EnumInternalTypologyTypeBuilder.EnumMoType {

    	ELEMENTARY_REFERENCE_RETURN(1, "elementaryReferenceReturn"),
    	DE_ANNUALIZED_REFERENCE_RETURN(2, "deAnnualizedReferenceReturn");

    	
        /**
         * Numeric id returned by getId and written to the ID field in initMo.
         */
        private final int id;
        private final String extCode;
   
        
        DeviationMethodologyType(int id, String extCode) {
            this.id = id;
            this.extCode = extCode;
        }
    
        /**
         * Returns the mo id
         * @return id, never null
         */
        @Override
		public Integer getId() {
            return id;
        }
        
        /**
         * Fills the two fields declared above from this constant's own values, so each constant
         * yields a distinct object keyed by its id.
         */
        @Override
        public ManagedObject initMo() {
        	return ManagedObjectBuilder
        			.init(INSTANCE)
        			.set(ID, id)
        			.set(EXT_CODE, extCode)
        			.getMo();
        }
        
        
        /**
         * Returns the deviation methodology enum field from its id
         * @param id, not null
         * @return DeviationMethodologyType not null
         */
        public static DeviationMethodologyType fromId(Integer id) {
        	// Only the elementary constant's id (1) is tested; every other id, such as 2 or 7,
        	// falls through to the de-annualized constant.
        	if (IntegerUtils.equals(ELEMENTARY_REFERENCE_RETURN.getId(), id)) {
        		return ELEMENTARY_REFERENCE_RETURN;
        	} else {
        		return DE_ANNUALIZED_REFERENCE_RETURN;
        	}
        }

    }
	
    
    static {
		// Runs after the enum and static fields are initialised, so initMo can use INSTANCE, ID
		// and EXT_CODE.
		builder.initialiseMos(DeviationMethodologyType.values());
	}
    
    
}
