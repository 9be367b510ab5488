/*
 * Declares a two-row typology of mail delivery modes, immediate (0) and buffered (1), plus a
 * helper that checks the mode stored on a workflow task execution object.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.workflow.WFTaskExecType;

/**
 * TMailDeliveryMode is a typology that contains mail delivery mode
 */
public class TMailDeliveryModeType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TMailDeliveryMode", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

	public static final int IMMEDIATE = 0;
	public static final int BUFFERED = 1;


	static {
		new MoTInternalTypology(builder, IMMEDIATE, "immediate");
		new MoTInternalTypology(builder, BUFFERED, "buffered");
	}

	/**
	 * Reads WFTaskExecType.MAIL_DELIVERY_MODE from the given object and compares it with IMMEDIATE
	 * through Utils.equals, so a stored 0 gives true and a stored 1 gives false. The argument must
	 * not be null, because get is called on it.
	 */
	public static boolean isImmediate(ManagedObject wfTaskExecMo) {
		return Utils.equals(wfTaskExecMo.get(WFTaskExecType.MAIL_DELIVERY_MODE), IMMEDIATE);
	}

}
