/*
 * Defines the AssocDisclosure object type used only in memory, keyed by ID. It links each row to a
 * Comment and optionally to a CommentAssoc and holds month-precision begin and end dates. The
 * static block registers two helpers. A stringifier shows the DISCLOSURE_ID link as the comment's
 * full definition in the MoSet's current language. A comparator orders rows by CODE, ignoring
 * case, and then by begin date.
 */
package com.brabetor.client.reporting.disclosures.entityassociation.bycomposite;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.comments.CommentLgType;
import com.brabetor.metamodel.comments.CommentType;

import java.util.Date;

class AssocDisclosureType {

	/**
	 * Marked as not stored in the database; rows of this type exist only in the client's MoSet.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AssocDisclosure").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();
	public static final StringField CODE = FieldFactory.init(builder, "code", "CODE").asString(20);
	public static final StringField SHORT_DEFINITION = FieldFactory.init(builder, "shortDefinition", "SHORT_DEFINITION").asText();
	public static final LinkField DISCLOSURE_ID = FieldFactory.init(builder, "disclosure", "DISCLOSURE_ID").asLink(CommentType.INSTANCE);
	public static final LinkField DISCLOSURE_ASSOC_ID = FieldFactory.init(builder, "disclosureAssocId", "DISCLOSURE_ASSOC_ID").asLink(CommentAssocType.INSTANCE);
	/**
	 * Both date fields are month dates, so begin and end are handled at month precision.
	 */
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asMonthDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asMonthDate();
	
	static {
		// ID is the only key field; AssocDisclosureManager fills it from its IdCreator.
		builder.addKey(ID);
		FieldStringifiers.registerStringifier(DISCLOSURE_ID, new AssocMoStringifier());
		Comparators.registerComparator(CODE, new AssocMoComparableProvider());
	}
	
	private static class AssocMoStringifier implements MoStringifier {
		@Override
		public String toString(ManagedObject assocMo, ReadOnlyMoSet moSet) {
			// The lookup key pairs the linked comment ID with the language of the MoSet's current
			// locale, so the text changes with the locale.
			Key lgKey = KeyBuilder.init(CommentLgType.INSTANCE)//
					.set(CommentLgType.ID, assocMo.get(DISCLOSURE_ID))//
					.set(CommentLgType.LANGUAGE_ISO_CODE, moSet.getCurrentLocale().getLanguage())//
					.getKey();
			ManagedObject lgMo = moSet.findMo(lgKey);
			// A missing translation shows as an empty string rather than null.
			if (lgMo == null) {
				return "";
			}
			return lgMo.get(CommentLgType.FULL_DEFINITION);
		}
		
	}

	private static class AssocMoComparableProvider implements MoComparableProvider {
		public Comparable get(ManagedObject assocMo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
			// Sorting on CODE compares the code together with the begin date, so rows that share a
			// code still get a set order.
			return new AssocMoComparable(assocMo.get(CODE), assocMo.get(BEGIN_DATE));
		}
		
		static class AssocMoComparable implements Comparable<AssocMoComparable> {
			private final String code;
			private final Date beginDate;

			AssocMoComparable(String code, Date beginDate) {
				this.code = code;
				this.beginDate = beginDate;
			}

			@Override
			public int compareTo(AssocMoComparable o) {
				// Identical codes skip the text comparison and go straight to comparing dates.
				if (!Utils.equals(code, o.code)) {
					// Codes that differ only in letter case compare equal here, so they are then
					// ordered by date like equal codes.
					int result = StringUtils.compareIgnoreCase(code, o.code);
					if (result != 0) {
						return result;
					}
				}
				// The arguments are reversed, and DateUtils.compare is positive when its first date
				// is the earlier, so with equal codes the earliest begin date comes first. For
				// example, with code A, a row beginning 2019-01 sorts before one beginning 2020-03.
				return DateUtils.compare(o.beginDate, beginDate);
			}
		}
	}
	
	
}
