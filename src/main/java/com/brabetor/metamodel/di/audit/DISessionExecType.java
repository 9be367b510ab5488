/*
 * Defines DI_SESSION_EXEC, a link table joining a session to a treatment execution. Both links
 * form the key, so each pair is stored once and a session can have several executions.
 */
package com.brabetor.metamodel.di.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;

public class DISessionExecType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DISessionExec").setTableName("DI_SESSION_EXEC");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField SESSION_ID = FieldFactory.init(builder, "session_id", "SESSION_ID").asLink(DISessionType.INSTANCE);
	/**
	 * Uses a long-valued link, where SESSION_ID uses a plain link.
	 */
	public static final LongLinkField EXEC_ID = FieldFactory.init(builder, "exec_id", "EXEC_ID").asLongLink(TreatmentExecType.INSTANCE);

	static {
		builder.addKey(SESSION_ID);
		builder.addKey(EXEC_ID);
		builder.createIndexFromPk();
	}
}
