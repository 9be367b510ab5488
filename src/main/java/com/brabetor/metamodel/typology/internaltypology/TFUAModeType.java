/*
 * Declares the FUA mode typology, outsourced (id 1) and bone (id 2), and registers an id-based
 * comparator for it. It also tests whether an FUA management object uses the outsourced mode by
 * reading that object's universe hierarchy mode id.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.fua.FUAManagementType;

public class TFUAModeType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TFUAModeType", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();  

	static {
		Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
	}

	public static final int OUTSOURCED=1;
	public static final int B_ONE=2;

	public static final MoTInternalTypology MO_OUTSOURCED = new MoTInternalTypology(builder, OUTSOURCED,"outsourced");
	public static final MoTInternalTypology MO_BONE = new MoTInternalTypology(builder, B_ONE,"bone");

	
	/**
	 * A null object yields false; otherwise the stored hierarchy mode id is compared with
	 * OUTSOURCED, so an object whose mode is 2 also gives false.
	 */
	public static boolean isOutsourcedFuaManagement(ManagedObject fuaManagementMo) {
		if (fuaManagementMo != null) {
			Integer hierarchyModeId = fuaManagementMo.get(FUAManagementType.UNIVERSE_HIERACHY_MODE_ID);
			return IntegerUtils.equals(hierarchyModeId, OUTSOURCED);
		}
		return false;
	}

}
