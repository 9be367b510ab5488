/*
 * Declares the typology of matrix storage, off (0) and on (1), and registers a custom sort key
 * before creating both rows. Only the on row is kept in a constant: a blank final that the static
 * block must assign exactly once, or the class will not compile.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

/**
 * Matrix saving modes
 */
public class TMatrixStorageModeType {

	public final static int MATRIX_STORAGE_OFF = 0;
	public final static int MATRIX_STORAGE_ON = 1;

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TMatrixStorageMode", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	public static final MoTInternalTypology MO_MATRIX_STORAGE_ON;

	static {
		// Sort order: unknown ids first, then storage on, then storage off
		Comparators.registerComparator(INSTANCE, new MoComparableProvider() {
			@Override
			public Comparable get(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
				// ID is unboxed to int, so a row with a null ID would throw NullPointerException
				// here. Example: id 1 gives key 2, id 0 gives key 3, and any other id, such as 7,
				// gives key 1.
				int id = mo.get(ID);
				if (MATRIX_STORAGE_ON == id){
					return Integer.valueOf(2);
				} else if (MATRIX_STORAGE_OFF == id){
					return Integer.valueOf(3);
				}
				return Integer.valueOf(1);
			}
		});
		new MoTInternalTypology(builder, MATRIX_STORAGE_OFF, "storage.off");
		// Assigned here rather than at the declaration, which places the on row after the
		// comparator registration and the off row.
		MO_MATRIX_STORAGE_ON = new MoTInternalTypology(builder, MATRIX_STORAGE_ON, "storage.on");
	}
}
