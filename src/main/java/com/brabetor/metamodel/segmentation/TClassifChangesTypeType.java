/*
 * Defines the in-memory system typology of classification change kinds, identified by the integer
 * ids 1 to 10, and pairs each id with a stateless visitor target. Class initialisation runs top to
 * bottom. First the type and its fields are declared, then the first static block sets the key,
 * ordering and naming, then the MO_ constants add one row per id to the builder. Last, the final
 * static block maps each id to a ChangeType. Callers look up a ChangeType with getType and pass it
 * a ChangeTypeVisitor, which reaches the visit overload for that concrete kind.
 */
package com.brabetor.metamodel.segmentation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

import java.util.HashMap;
import java.util.Map;

public class TClassifChangesTypeType {
	// ----------------------------------------------------------------------------
	// Description of object type
	// ----------------------------------------------------------------------------
	private final static ObjectTypeBuilder builder = new ObjectTypeBuilder("TClassifChangesType").setNotInDatabase()
			.setAsTypology().setAsSystem();

	public final static ObjectType INSTANCE = builder.getObjectType();

	public final static IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	public final static StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(20);

	public final static StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME").asString(40);

	static {
		builder.addKey(ID);

		// Instances are compared by ID, so FIELD (1) orders before TIME_LINE (9).
		Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
		// EXT_NAME serves as the display name and EXT_CODE as the code, for example "Field
		// changes" and "FIELD" for id 1.
		TypeStringifiers.setNamingField(builder, EXT_NAME);
		TypeStringifiers.setCodeField(builder, EXT_CODE);

		// The language type is linked inside the complete() callback rather than while this class
		// initialises. That language class in turn links its ID back to INSTANCE here.
		builder.postInit(new ObjectType.CompleteInit() {
			@Override
			public void complete() {
				// NAME of the language rows becomes the translated name, giving for example
				// "Traduction" in French for id 2.
				builder.createLg(TClassifChangesTypeLgType.INSTANCE).translateName(TClassifChangesTypeLgType.NAME);
			}
		});
	}

	/**
	 * Each constructor call registers one change-kind row with the builder, and the MO_ constants
	 * below are the only calls in this class.
	 */
	public static class MoClassifChangesType extends WritableManagedObject {

		public MoClassifChangesType(int id, String extCode, String extName) {
			super(INSTANCE);
			this.set(ID, id);
			this.set(EXT_CODE, extCode);
			this.set(EXT_NAME, extName);
			builder.add(this);
		}

		/**
		 * getId feeds the registration block at the end, so each ChangeType is stored under the
		 * same id as its row.
		 */
		public Integer getId() {
			return this.get(ID);
		}
	}

	public static final int FIELD = 1; // corresponds to a field modification (resp. object creation) of an existing
										// object
	public static final int LANGUAGE = 2; // corresponds to the translation of an object
	public static final int HIERARCHY = 3; // corresponds to a modification of hierarchy
	public static final int TYPOLOGY_GROUP = 4; // corresponds to a modification on all the groups linked to a
												// typologyDescription id type
	public static final int GROUP_CREATION = 5;
	public static final int GROUP_DELETION = 6;
	public static final int SPECIAL_GROUP = 7; // for creation in automatic mode of the special bucket +
												// modification of existing bucket (for example defined by charac)
	public static final int CLASSIF_LANGUAGE = 8; // for translation of a classification
	public static final int TIME_LINE = 9; // for creation/modification of a timeline
	public static final int SECTOR_CURRENCY = 10; // for segmentation in sector segments
	public static final MoClassifChangesType MO_FIELD = new MoClassifChangesType(FIELD, "FIELD",
			"Field changes");
	public static final MoClassifChangesType MO_LANGUAGE = new MoClassifChangesType(LANGUAGE, "LANGUAGE",
			"Group language changes");
	public static final MoClassifChangesType MO_HIERARCHY = new MoClassifChangesType(HIERARCHY,
			"HIERARCHY", "Modification of Groups Hierarchy");
	public static final MoClassifChangesType MO_TYPOLOGY_GROUP = new MoClassifChangesType(TYPOLOGY_GROUP,
			"TYPOLOGY_GROUP", "Modification of Category Value");
	public static final MoClassifChangesType MO_GROUP_CREATION = new MoClassifChangesType(GROUP_CREATION,
			"GROUP_CREATION", "Group creation");
	public static final MoClassifChangesType MO_GROUP_DELETION = new MoClassifChangesType(GROUP_DELETION,
			"GROUP_DELETION", "Group deletion");
	public static final MoClassifChangesType MO_SPECIAL_GROUP = new MoClassifChangesType(SPECIAL_GROUP,
			"SPECIAL_GROUP", "Modification of a Special Group");

	public static final MoClassifChangesType MO_CLASSIF_LANGUAGE = new MoClassifChangesType(CLASSIF_LANGUAGE,
			"CLASSIF_LANGUAGE", "Classification language changes");

	public static final MoClassifChangesType MO_TIME_LINE = new MoClassifChangesType(TIME_LINE, "TIME_LINE",
			"Modification of a Time Line");

	public static final MoClassifChangesType MO_SECTOR_CURRENCY = new MoClassifChangesType(SECTOR_CURRENCY,
			"SECTOR_CURRENCY", "Modification of a Sector Currency");

	/**
	 * registerType replaces any earlier entry for the same id, as HashMap.put does; each id here
	 * is registered once.
	 */
	private static void registerType(Integer id, ChangeType changeType) {
		typeById.put(id, changeType);
	}

	/**
	 * Returns null for an id with no entry, including null and any value outside 1 to 10.
	 */
	public static ChangeType getType(Integer id) {
		return typeById.get(id);
	}

	public static interface ChangeType {
		public void visit(ChangeTypeVisitor visitor);
	}

	/**
	 * typeById is declared after the MO_ constants but before the final static block. Static
	 * initialisers run in text order, so moving that block above this line would call put on a
	 * null map.
	 */
	private static final Map<Integer, ChangeType> typeById = new HashMap<Integer, ChangeType>();

	/**
	 * Has one overload per concrete ChangeType. Adding a change kind takes a new class, a new
	 * overload here, an MO_ row and a registerType call.
	 */
	public static interface ChangeTypeVisitor {
		public void visit(FieldChangeType changeType);

		public void visit(LanguageChangeType changeType);

		public void visit(HierarchyChangeType changeType);

		public void visit(TypoGroupChangeType changeType);

		public void visit(BucketCreationChangeType changeType);

		public void visit(BucketDeletionChangeType changeType);

		public void visit(SpecialBucketChangeType changeType);

		public void visit(ClassifLanguageChangeType changeType);

		public void visit(TimeLineChangeType changeType);

		public void visit(UdGroupClassifChangeType changeType);
	}

	/**
	 * Each ChangeType implementation calls visitor.visit(this). Because this has the concrete
	 * class type, Java overload resolution picks the matching method, so FieldChangeType reaches
	 * visit(FieldChangeType).
	 */
	public static class FieldChangeType implements ChangeType {

		@Override
		public void visit(ChangeTypeVisitor visitor) {
			visitor.visit(this);
		}
	}

	public static class LanguageChangeType implements ChangeType {

		@Override
		public void visit(ChangeTypeVisitor visitor) {
			visitor.visit(this);
		}
	}

	public static class HierarchyChangeType implements ChangeType {

		@Override
		public void visit(ChangeTypeVisitor visitor) {
			visitor.visit(this);
		}
	}

	public static class TypoGroupChangeType implements ChangeType {

		@Override
		public void visit(ChangeTypeVisitor visitor) {
			visitor.visit(this);
		}
	}

	public static class BucketCreationChangeType implements ChangeType {

		@Override
		public void visit(ChangeTypeVisitor visitor) {
			visitor.visit(this);
		}
	}

	public static class BucketDeletionChangeType implements ChangeType {

		@Override
		public void visit(ChangeTypeVisitor visitor) {
			visitor.visit(this);
		}
	}

	public static class SpecialBucketChangeType implements ChangeType {

		@Override
		public void visit(ChangeTypeVisitor visitor) {
			visitor.visit(this);
		}
	}

	public static class ClassifLanguageChangeType implements ChangeType {

		@Override
		public void visit(ChangeTypeVisitor visitor) {
			visitor.visit(this);
		}
	}

	public static class TimeLineChangeType implements ChangeType {

		@Override
		public void visit(ChangeTypeVisitor visitor) {
			visitor.visit(this);
		}
	}

	public static class UdGroupClassifChangeType implements ChangeType {

		@Override
		public void visit(ChangeTypeVisitor visitor) {
			visitor.visit(this);
		}
	}

	static {
		// Each id gets one shared, stateless instance, so getType returns the same object on every
		// call for that id.
		registerType(MO_FIELD.getId(), new FieldChangeType());
		registerType(MO_LANGUAGE.getId(), new LanguageChangeType());
		registerType(MO_HIERARCHY.getId(), new HierarchyChangeType());
		registerType(MO_TYPOLOGY_GROUP.getId(), new TypoGroupChangeType());
		registerType(MO_GROUP_CREATION.getId(), new BucketCreationChangeType());
		registerType(MO_GROUP_DELETION.getId(), new BucketDeletionChangeType());
		registerType(MO_SPECIAL_GROUP.getId(), new SpecialBucketChangeType());
		registerType(MO_CLASSIF_LANGUAGE.getId(), new ClassifLanguageChangeType());
		registerType(MO_TIME_LINE.getId(), new TimeLineChangeType());
		// Id 10, SECTOR_CURRENCY, is served by UdGroupClassifChangeType.
		registerType(MO_SECTOR_CURRENCY.getId(), new UdGroupClassifChangeType());
	}
}
