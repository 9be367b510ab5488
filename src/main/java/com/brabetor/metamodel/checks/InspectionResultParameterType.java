/*
 * Declares the INSPECTION_RESULT_PARAMETER table of name/value pairs attached to an inspection
 * result, and converts typed parameter values to and from the stored strings. The key is the pair
 * of result link and parameter name, so a result holds one value per parameter name. The two
 * conversion methods are meant as a pair, and the three constants are the parameter names that get
 * typed handling.
 */
package com.brabetor.metamodel.checks;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.util.StringUtils;

public class InspectionResultParameterType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InspectionResultParameter").
			setTableName("INSPECTION_RESULT_PARAMETER");
			
	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final LinkField INSPECTION_RESULT_ID = FieldFactory.init(builder, "resultId", "INSPECTION_RESULT_ID").asLink(InspectionResultType.INSTANCE);
	public static final StringField PARAMETER = FieldFactory.init(builder, "param", "PARAMETER").setNullAllowed(false).asString(80);
	public static final StringField VALUE = FieldFactory.init(builder, "value", "VALUE").asString(80);
	
	
	public static final String CLASSIFICATION = "CLASSIFICATION";
	public static final String ONLY_ERROR = "ONLY_ERROR";
	public static final String CONFIGURATION = "CONFIGURATION";
	
	static {
        builder.addKey(INSPECTION_RESULT_ID);
        builder.addKey(PARAMETER);
        builder.createIndexFromPk();
        
    }
	
	/**
	 * CLASSIFICATION, CONFIGURATION and unknown keys all store toString(), or an empty string for
	 * null; ONLY_ERROR stores TRUE only for a Boolean true, so null or the string "true" become
	 * FALSE.
	 */
	public static String convertToDatabaseFormat (String paramKey, Object value) {
	    if (CLASSIFICATION.equals(paramKey)) {
	        return value == null ? "" : value.toString();
	    } else if (CONFIGURATION.equals(paramKey)) {
            return value == null ? "" : value.toString();
        } else if (ONLY_ERROR.equals(paramKey)) {
            return Boolean.TRUE.equals(value) ? "TRUE" : "FALSE";
        } else {
	        return value != null ? value.toString() : "";
	    }
	}

    /**
     * CLASSIFICATION and CONFIGURATION parse to Integer, an empty value giving null; a value that
     * fails to parse, such as "abc", is returned as the raw string by the catch, so callers may
     * get either type. ONLY_ERROR matches "TRUE" exactly, so "true" reads back as FALSE, while
     * Boolean.TRUE written as "TRUE" reads back as TRUE.
     */
    public static Object convertFromDatabaseFormat (String paramKey, String value) {
        try {
            if (CLASSIFICATION.equals(paramKey)) {
                return StringUtils.isEmptyString(value) ? null : Integer.valueOf(value);
            } else if (CONFIGURATION.equals(paramKey)) {
                return StringUtils.isEmptyString(value) ? null : Integer.valueOf(value);
            } else if (ONLY_ERROR.equals(paramKey)) {
                return "TRUE".equals(value) ? Boolean.TRUE : Boolean.FALSE;
            } else {
                return value;
            }
        } catch (Exception e) {
            return value;
        }
    }

}
