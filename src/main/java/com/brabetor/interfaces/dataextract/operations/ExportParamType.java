package com.brabetor.interfaces.dataextract.operations;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.interfaces.dataextract.model.run.ColumnSeparatorType;
import com.brabetor.interfaces.dataextract.model.run.ExtractFileType;

/**
 * Parameter data type object for data export
 */
public class ExportParamType
{
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ExportParam").setNotInDatabase();
	
	/** Static OT instance used to create objects of this type */
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	/**
	 * Export parameter id
	 */
	public final static IntegerField ID = FieldFactory.init(builder, "id").setNullAllowed(false).asInteger();


	/**
	 * Maximum rows to be returned
	 */
	public final static IntegerField MAX_ROWS = FieldFactory.init(builder, "maxRows").setNullAllowed(false).setDefaultValue(500).asInteger();
	
	/**
	 * Time out to wait for the report to be produced
	 */
	public final static IntegerField TIME_OUT = FieldFactory.init(builder, "timeOut").setNullAllowed(true).asInteger();
	
	/**
	 * File extract format 
	 */
	public final static BlobField<ExtractFileType> FILE_TYPE = FieldFactory.init(builder, "fileType").setNullAllowed(false).asBlob(ExtractFileType.class);
	
	/**
	 * Column separator
	 */
	public final static BlobField<ColumnSeparatorType> COL_SEP = FieldFactory.init(builder, "colSep").setNullAllowed(false).asBlob(ColumnSeparatorType.class);
	
	/**
	 * Apply included style to exported data 
	 */
	public final static BooleanField WITH_FORMAT = FieldFactory.init(builder, "withFormat").setDefaultValue(false).asBoolean();
	
	public final static BooleanField WITH_LINKED_TEMPLATE = FieldFactory.init(builder, "withLinkedTemplate").setNullAllowed(false).setDefaultValue(true).asBoolean();
	
	static
	{
		builder.addKey(ID);
	}
}
