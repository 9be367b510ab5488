package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Declares the NAV type typology (T_NAV_TYPE): undefined -1, audited 1, unaudited 2, historic 3,
 * and the combinations 4 to 7. It seeds these rows with English and French labels. visit
 * dispatches an id to exactly one NavTypeVisitor callback, and isSimpleNavType uses that dispatch
 * to tell the single types from the combinations.
 */
public class TNavTypeType {

	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TNavType", "T_NAV_TYPE", "NAV_TYPE_ID", true, true, TypologyTypeBuilder.initCodeNameLength(20, 40));
	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	public static final StringField EXT_NAME = builder.getExtNameField();
	public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

	public static final int UNDEFINED_VALUE = -1;
	public static final int AUDITED_VALUE = 1;
	public static final int UNAUDITED_VALUE = 2;
	public static final int HISTORIC_VALUE = 3;
	/**
	 * The combination ids are private but still appear as rows and in visit's cases.
	 */
	private static final int UNAUDITED_AND_AUDITED_VALUE = 4;
	private static final int AUDITED_AND_HISTORIC = 5;
	private static final int UNAUDITED_AND_HISTORIC = 6;
	private static final int UNAUDITED_AND_AUDITED_AND_HISTORIC = 7;

	static {
		// These blank finals, declared further down, are assigned here, and each must be assigned
		// exactly once in this block. The -1 row passes one more argument than the other rows.
		MO_UNDEFINED = builder.addInitialMo(UNDEFINED_VALUE, "-", "-", "-");
		MO_AUDITED = builder.addInitialMo(AUDITED_VALUE, "Audited", "Audited");
		builder.addInitialMo(UNAUDITED_VALUE, "Unaudited", "Unaudited");
		builder.addInitialMo(HISTORIC_VALUE, "Historic", "Historic");
		builder.addInitialMo(UNAUDITED_AND_AUDITED_VALUE, "UnauditedAndAudited", "UnauditedAndAudited");
		// Id 6 is seeded before id 5, but both are seeded.
		builder.addInitialMo(UNAUDITED_AND_HISTORIC, "UnauditedAndHisto", "UnauditedAndHistoric");
		builder.addInitialMo(AUDITED_AND_HISTORIC, "AuditedAndHisto", "AuditedAndHistoric");
		builder.addInitialMo(UNAUDITED_AND_AUDITED_AND_HISTORIC, "UnaudAndAudAndHisto", "UnauditedAndAuditedAndHistoric");

		// Labels are added in "en" and "fr" for ids 1 to 7. The undefined row -1 gets none here.
		builder.addLgMo(AUDITED_VALUE, "en", "Audited");
		builder.addLgMo(AUDITED_VALUE, "fr", "Officiel");

		builder.addLgMo(UNAUDITED_VALUE, "en", "Unaudited");
		builder.addLgMo(UNAUDITED_VALUE, "fr", "Non officiel");

		builder.addLgMo(HISTORIC_VALUE, "en", "Historic");
		builder.addLgMo(HISTORIC_VALUE, "fr", "Historique");

		builder.addLgMo(UNAUDITED_AND_AUDITED_VALUE, "en", "Audited and unaudited");
		builder.addLgMo(UNAUDITED_AND_AUDITED_VALUE, "fr", "Officiel et non officiel");

		builder.addLgMo(AUDITED_AND_HISTORIC, "en", "Audited and historic");
		builder.addLgMo(AUDITED_AND_HISTORIC, "fr", "Officiel et historique");

		builder.addLgMo(UNAUDITED_AND_HISTORIC, "en", "Unaudited and historic");
		builder.addLgMo(UNAUDITED_AND_HISTORIC, "fr", "Non officiel et historique");

		builder.addLgMo(UNAUDITED_AND_AUDITED_AND_HISTORIC, "en", "Audited, unaudited and historic");
		builder.addLgMo(UNAUDITED_AND_AUDITED_AND_HISTORIC, "fr", "Officiel, non officiel et historique");
	}

	public static final MoTTypoType MO_UNDEFINED;
	public static final MoTTypoType MO_AUDITED;

	/**
	 * null goes to visitNull. Ids 1 to 7 go to their matching callback. Any other id, including
	 * UNDEFINED_VALUE -1, reaches default and also calls visitNull.
	 */
	public static void visit(NavTypeVisitor navTypeVisitor, Integer id) {
		if (id == null) {
			navTypeVisitor.visitNull();
		} else {
			switch (id) {
			case AUDITED_VALUE:
				navTypeVisitor.visitAudited();
				break;
			case UNAUDITED_VALUE:
				navTypeVisitor.visitUnaudited();
				break;
			case UNAUDITED_AND_AUDITED_VALUE:
				navTypeVisitor.visitUnauditedAndAudited();
				break;
			case UNAUDITED_AND_HISTORIC:
				navTypeVisitor.visitUnauditedAndHistoric();
				break;
			case HISTORIC_VALUE:
				navTypeVisitor.visitHistoric();
				break;
			case AUDITED_AND_HISTORIC:
				navTypeVisitor.visitAuditedAndHistoric();
				break;
			case UNAUDITED_AND_AUDITED_AND_HISTORIC:
				navTypeVisitor.visitUnauditedAndAuditedAndHistoric();
				break;
			default:
				navTypeVisitor.visitNull();
				break;
			}
		}
	}

	/**
	 * Returns true for 1, 2, 3 and -1, and false for 4 to 7, null and unknown ids. Trace for -1:
	 * visit takes the default branch, so visitNull runs; navTypeId is non-null and equals -1, so
	 * the result becomes true.
	 */
	public static boolean isSimpleNavType(Integer navTypeId) {
		// A one-element array, because the anonymous visitor cannot reassign a captured local
		// boolean.
		final boolean[] isSimple = {false};
		NavTypeVisitor visitor = new NavTypeVisitor() {

			@Override
			public void visitUnaudited() {
				isSimple[0] = true;
			}

			@Override
			public void visitUnauditedAndHistoric() {

			}

			@Override
			public void visitUnauditedAndAudited() {

			}

			@Override
			public void visitUnauditedAndAuditedAndHistoric() {

			}

			@Override
			public void visitNull() {
				// The null check comes first, so a null id never reaches the unboxing comparison.
				// It separates -1 from null and unknown ids, which also land here.
				if (navTypeId != null && navTypeId == UNDEFINED_VALUE) {
					isSimple[0] = true;
				}
			}

			@Override
			public void visitHistoric() {
				isSimple[0] = true;
			}

			@Override
			public void visitAuditedAndHistoric() {

			}

			@Override
			public void visitAudited() {
				isSimple[0] = true;
			}
		};
		visit(visitor, navTypeId);
		return isSimple[0];
	}

	/**
	 * Implementations must handle visitNull for null, for -1 and for any id outside 1 to 7,
	 * because visit sends all of those there.
	 */
	public interface NavTypeVisitor {
		public void visitNull();

		public void visitUnaudited();

		public void visitAudited();

		public void visitHistoric();

		public void visitUnauditedAndHistoric();

		public void visitAuditedAndHistoric();

		public void visitUnauditedAndAudited();

		public void visitUnauditedAndAuditedAndHistoric();
	}
}
