/*
 * Declares the segment type typology with ids -1 to 6 and maps segment types to folder type ids
 * and default folder ids. Rows 1 and 3 are seeded by field initializers before the static block
 * registers an ID comparator and seeds -1, 2, 4, 5 and 6. The two mapping methods share the same
 * switch shape and the same fallback.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;

public class TSegmentTypeType {
	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TSegmentType",
			"T_SEGMENT_TYPE", "SEGMENT_TYPE_ID", true, true, TypologyTypeBuilder.initCodeNameLength(20, 40));

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	public static final StringField EXT_NAME = builder.getExtNameField();

	public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

	/**
	 * These are compile-time int constants, which is what lets them act as case labels in the
	 * switches below; boxed Integer fields could not.
	 */
	private static final int DEFAULT = -1;
	private static final int INSTRUMENT_CLASSIFICATION = 1;
	private static final int GROUP = 2;
	private static final int FILTERING_AXIS = 3;
	private static final int PORTFOLIO_CLASSIFICATION = 4;
	private static final int SHARE_CLASSIFICATION = 5;
	private static final int INSTRUMENT_DYNAMIC_CLASSIFICATION = 6;

	/**
	 * Boxed copies of the private ids for callers, built from the int constants so both sets
	 * always hold the same values.
	 */
	public static final Integer DEFAULT_ID = DEFAULT;
	public static final Integer INSTRUMENT_CLASSIFICATION_ID = INSTRUMENT_CLASSIFICATION;
	public static final Integer GROUP_ID = GROUP;
	public static final Integer FILTERING_AXIS_ID = FILTERING_AXIS;
	public static final Integer PORTFOLIO_CLASSIFICATION_ID = PORTFOLIO_CLASSIFICATION;
	public static final Integer SHARE_CLASSIFICATION_ID = SHARE_CLASSIFICATION;
	public static final Integer INSTRUMENT_DYNAMIC_CLASSIFICATION_ID = INSTRUMENT_DYNAMIC_CLASSIFICATION;
	/**
	 * Only ids 1 and 3 keep their seeded row in a public field. Their code strings differ in
	 * style: the code for 3 contains a space.
	 */
	public static final MoTTypoType MO_INSTRUMENT_CLASSIFICATION = builder.addInitialMo(INSTRUMENT_CLASSIFICATION, "INSTR_CLASSIF",
			"Instrument Classification", "Classification Instrument");
	public static final MoTTypoType MO_FILTERING_AXIS = builder.addInitialMo(FILTERING_AXIS, "Filtering Axis",
			"Filtering Axis", "Axe de filtrage");

	static {
		// Registers an ID-based comparable provider for this type, so ordering can follow ID
		// rather than the order in which rows were seeded.
		Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl((Field) ID));
		builder.addInitialMo(DEFAULT, "-", "-", "-");
		builder.addInitialMo(GROUP, "Group", "Group", "Regroupement");
		builder.addInitialMo(PORTFOLIO_CLASSIFICATION, "PORTF_CLASSIF", "Portfolio Classification", "Classification Portefeuille");
		builder.addInitialMo(SHARE_CLASSIFICATION, "SHARE_CLASSIF", "Share Classification", "Classification Part");
		builder.addInitialMo(INSTRUMENT_DYNAMIC_CLASSIFICATION, "DYN_INSTR_CLASSIF",
				"Dynamic Instrument Classification", "Classification Instrument Dynamique");
	}

	/**
	 * Maps segment types 1 to 5 onto 8 to 12 in the same order; for example GROUP (2) gives 9 and
	 * SHARE_CLASSIFICATION (5) gives 12.
	 */
	public static int getFolderTypeId(int segmentTypeId) {
		switch (segmentTypeId) {
		case INSTRUMENT_CLASSIFICATION:
			return 8;
		case GROUP:
			return 9;
		case FILTERING_AXIS:
			return 10;
		case PORTFOLIO_CLASSIFICATION:
			return 11;
		case SHARE_CLASSIFICATION:
			return 12;		
		}
		// Every unmatched id falls back to 8, the same as INSTRUMENT_CLASSIFICATION. This includes
		// DEFAULT (-1) and INSTRUMENT_DYNAMIC_CLASSIFICATION (6).
		return 8;
	}
	
	/**
	 * Maps segment types 1 to 5 onto -7 to -11; for example FILTERING_AXIS (3) gives -9.
	 */
	public static int getDefaultFolderId(int segmentTypeId) {
		switch (segmentTypeId) {
		case INSTRUMENT_CLASSIFICATION:
			return -7;
		case GROUP:
			return -8;
		case FILTERING_AXIS:
			return -9;
		case PORTFOLIO_CLASSIFICATION:
			return -10;
		case SHARE_CLASSIFICATION:
			return -11;		
		}
		// Unmatched ids, including -1 and 6, return -7, the same as INSTRUMENT_CLASSIFICATION.
		return -7;
	}
}
