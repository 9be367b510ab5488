/*
 * Defines the system message-type typology (table T_MSG_TYPE) with an integer id key and a name,
 * and registers four fixed rows: -1 "-", 1 ERROR, 2 WARNING, 3 INFO. Static initialisation runs in
 * textual order: the builder and fields are created first, then the static block sets the key,
 * index, naming field and functional key, and only then are the row objects built. Each row adds
 * itself to the builder. get maps an id back to one of these shared row objects.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * Message type.
 * 
 */
@Deprecated
public class TMsgTypeType {

	/**
	 * Shared by the fields, the static block and every MoMsgType, which registers itself here, so
	 * it must exist before any of them.
	 */
	private static final ObjectTypeBuilder builder=new ObjectTypeBuilder("TMsgType").setTableName("T_MSG_TYPE").setAsTypology().setAsSystem();
	public static final ObjectType INSTANCE=builder.getObjectType();
	public static final StringField NAME=FieldFactory.init(builder,"name","MSG_TYPE_VALUE").asString();
	public static final IntegerField ID=FieldFactory.init(builder,"id","MSG_TYPE_ID").setNullAllowed(false).asInteger();
	
	public static final int ERROR_MSG_TYPE_ID=1;
	public static final int WARNING_MSG_TYPE_ID=2;
	public static final int INFO_MSG_TYPE_ID=3;
	
	static{
		builder.addKey(ID);
		builder.createIndexFromPk();
		TypeStringifiers.setNamingField(builder, NAME);
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);
	}
	
	/**
	 * Sets ID and NAME on a new object of INSTANCE, then adds it to the builder passed in.
	 * Creating one therefore adds a row to the typology.
	 */
	public static class MoMsgType extends WritableManagedObject{
		public MoMsgType(int index, String name, ObjectTypeBuilder builder) {
			super(INSTANCE);
			set(ID, index);
			set(NAME, name);
			builder.add(this);
		}
	}	
	
	/**
	 * Row -1 "-" has no named id constant. get still resolves it through its own case.
	 */
	public static final MoMsgType NULL_TYPE_MSG_MO=new MoMsgType(-1,"-",builder);
	public static final MoMsgType ERROR_TYPE_MSG_MO=new MoMsgType(ERROR_MSG_TYPE_ID,"ERROR",builder);
	public static final MoMsgType WARNING_TYPE_MSG_MO=new MoMsgType(WARNING_MSG_TYPE_ID,"WARNING",builder);
	public static final MoMsgType INFO_TYPE_MSG_MO=new MoMsgType(INFO_MSG_TYPE_ID,"INFO",builder);
	
	/**
	 * Returns the shared constant for ids -1 to 3. For example, get(2) returns
	 * WARNING_TYPE_MSG_MO. Any other id, such as 4 or 0, throws InvalidCodeException with the id
	 * in the message.
	 */
	public static ManagedObject get(Integer id){
		switch (id) {
		case ERROR_MSG_TYPE_ID:
			return ERROR_TYPE_MSG_MO;
		case -1:
			return NULL_TYPE_MSG_MO;
		case WARNING_MSG_TYPE_ID:
			return WARNING_TYPE_MSG_MO;
		case INFO_MSG_TYPE_ID:
			return INFO_TYPE_MSG_MO;
		default:
			throw new InvalidCodeException("Id " + id + " not associated to any MsgType");
		}
	}
}
