/*
 * Describes one classification category, given its typology description MO, on top of a shared
 * MoSet. Construction loads the category's values into the set when they are missing, then
 * resolves the category's Segmentable from the ClassificationDefinition. It runs two visitors over
 * it: one finds the typogen type id and one finds the kind of category. A third visitor builds the
 * filter that picks the category's values out of the set. The getters then expose the value type,
 * its code field, stringifier and comparators, and the kind flags.
 */
package com.brabetor.metamodel.segmentation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.segmentation.definition.ExtendedInstrSegmentable;
import com.brabetor.metamodel.segmentation.definition.ExtendedPortfSegmentable;
import com.brabetor.metamodel.segmentation.definition.ExtendedShareSegmentable;
import com.brabetor.metamodel.segmentation.definition.FreeSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrFreeSharedSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrSimpleSharedSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrUdSegmentable;
import com.brabetor.metamodel.segmentation.definition.PtfSegmentable;
import com.brabetor.metamodel.segmentation.definition.Segmentable;
import com.brabetor.metamodel.segmentation.definition.ShareSegmentable;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionStringifier;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.Collections;
import java.util.List;

public class CategoryDescription {

	private final MoSet moSet;
	private final Integer typoDescrId;
	private final ClassificationDefinition classificationDefinition;
	private final Integer typogenTypeId;
	private final Type type;
	
	private ObjectType typologyObjectType = null;
	private ManagedObject typoDescrMo = null;
	
	/**
	 * The value type is read from the classification definition before loadData runs, and the
	 * Segmentable is looked up after it, so the visitors see the set as it stands once loading is
	 * done.
	 */
	private CategoryDescription(ManagedObject typoDescrMo, MoSet moSet, MoAccess moAccess) {
		this.typoDescrMo = typoDescrMo;
		this.moSet = moSet;
		this.typoDescrId = typoDescrMo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID);
		// The loader is built on the same MoSet, so values it loads end up in the set this
		// description reads from.
		CategoryLoader categoryLoader = CategoryLoader.initialise(moSet, moAccess, true);
		this.classificationDefinition = categoryLoader.getClassificationDefinition();
		this.typologyObjectType = this.classificationDefinition.getValueType(this.typoDescrId);
		this.loadData(categoryLoader);
		Segmentable segmentable = this.classificationDefinition.findSegmentable(this.typoDescrId);
		// With no Segmentable for this id, both typogenTypeId and type stay null, so every isX
		// check returns false and getTypogenTypeId returns null.
		if (segmentable == null) {
			this.typogenTypeId = null;
			this.type = null;
		} else {
			TypogenTypeFinderSegmentableVisitor typogenTypeVisitor = new TypogenTypeFinderSegmentableVisitor(moSet);
			segmentable.visitSegmentable(typogenTypeVisitor);
			this.typogenTypeId = typogenTypeVisitor.getTypogenTypeId();
			TypeSegmentableVisitor typeVisitor = new TypeSegmentableVisitor();
			segmentable.visitSegmentable(typeVisitor);
			this.type = typeVisitor.getType();
		}
	}
	
	public static CategoryDescription initialise(ManagedObject typoDescrMo, MoSet moSet, MoAccess moAccess) {
		return new CategoryDescription(typoDescrMo, moSet, moAccess);
	}
	
	/**
	 * Builds a fresh ClassificationDefinition from the set on each call and reports whether at
	 * least one value MO of the category is already present.
	 */
	public static boolean isCategoryInMoSet(Integer typoDescrId, MoSet moSet) {
		return !getCategoryValueMosInMoSet(typoDescrId, moSet, ClassificationDefinition.create(moSet)).isEmpty();
	}
	
	/**
	 * Returns an empty list when the id has no Segmentable; otherwise returns every MO of the
	 * Segmentable's value type that the visitor's filter accepts, which is all of them unless the
	 * category is keyed by a typogen type.
	 */
	public static List<ManagedObject> getCategoryValueMosInMoSet(Integer typoDescrId, MoSet moSet, ClassificationDefinition classificationDefinition) {
		Segmentable segmentable = classificationDefinition.findSegmentable(typoDescrId);
		if (segmentable == null) {
			return Collections.emptyList();
		}
		MoFilterSegmentableVisitor visitor = new MoFilterSegmentableVisitor();
		segmentable.visitSegmentable(visitor);
		return moSet.getAll(segmentable.getValueType(), visitor.getFilter());
	}
	
	/**
	 * Loads only when the set holds no values of this category, which avoids reloading on a second
	 * description of the same category.
	 */
	private void loadData(CategoryLoader categoryLoader) {
		if (!isCategoryInMoSet(this.typoDescrId, this.moSet)) {
			List<ManagedObject> loadedMos = categoryLoader.loadValues(this.typoDescrId).getLoadedValuesMos();
			// The MOs the set already holds for each loaded type are appended to the loaded
			// values, so the list handed to reset keeps them next to the new ones.
			for (int i = 0; i < categoryLoader.getLoadedTypes().length; i++) {
				ObjectType objectType = categoryLoader.getLoadedTypes()[i]; 
				loadedMos.addAll(this.moSet.getAll(objectType));
			}
			this.moSet.reset(categoryLoader.getLoadedTypes(), loadedMos);
		}
	}
	
	public ObjectType getObjectType() {
		return this.typologyObjectType;
	}
	
	public Field<Integer> getTypoKeyField(Integer typoDescrId) {
		return this.classificationDefinition.getTypoKeyField(typoDescrId);
	}
	
	public StringField getCodeField() {
		return TypeStringifiers.getCodeField(this.typologyObjectType);
	}
	
	public String getCodeLabel(MoDescriptionHandler descriptionHandler) {
		return descriptionHandler.getName(this.getCodeField());
	}
	
	/**
	 * Takes the MoSet as an argument rather than using the one held here, so a caller can resolve
	 * the name against a different set.
	 */
	public String getNameLabel(MoSet moSet) {
		return TypologyDescriptionStringifier.getName(this.typoDescrId, moSet, this.classificationDefinition);
	}
	
	public MoStringifier getStringifier() {
		return TypeStringifiers.getStringifier(this.typologyObjectType);
	}
	
	public MoComparableProvider getComparatorProvider(MoDescriptionHandler descriptionHandler) {
		return descriptionHandler.getComparableProvider(this.typologyObjectType);
	}
	
	public ManagedObject getTypoDescrMo() {
		return this.typoDescrMo;
	}
	
	public boolean isFreeTypo() {
		return Type.FREE_TYPO == this.type;
	}
	
	public boolean isSharedTypo() {
		return Type.SHARED == this.type;
	}
	
	public boolean isInstrUserDefined() {
		return Type.INSTR_USER_DEFINED == this.type;
	}
	
	public boolean isSimpleSharedTypo() {
		return Type.SIMPLE_SHARED == this.type;
	}
	
	public boolean isRating() {
		return Type.RATING == this.type;
	}
	
	/**
	 * For a generic typology value, the match needs a TypologyDescription MO in the set with this
	 * description id and the value's TYPOGEN_TYPE_ID; if the value has typogen type 7, there must
	 * be a description row with TYPOGEN_TYPE_ID 7 and this id.
	 */
	public boolean matchTypoDescription(ManagedObject valueMo) {
		ObjectType objectType = valueMo.getObjectType();
		if (TTypogenValueType.INSTANCE.equals(objectType)) {
			AndFilter andFilter = new AndFilter(
				new MoFieldFilter(TypologyDescriptionType.TYPOLOGY_DESCR_ID, this.typoDescrId),
				new MoFieldFilter(TypologyDescriptionType.TYPOGEN_TYPE_ID, valueMo.get(TTypogenValueType.TYPOGEN_TYPE_ID))
			);
			List<ManagedObject> typoDescrMos = this.moSet.getAll(TypologyDescriptionType.INSTANCE, andFilter);
			return !typoDescrMos.isEmpty();
		} else {
			// Any value whose MO is not a generic typology value matches, provided it has an
			// object type at all.
			return objectType != null;
		}
	}
	
	public Integer getTypogenTypeId() {
		return this.typogenTypeId;
	}
	
	/**
	 * Maps the Segmentable variant to a Type, starting from DEFAULT; the three extended variants
	 * all map to EXTENDED.
	 */
	private static class TypeSegmentableVisitor implements Segmentable.SegmentableVisitor {
		
		private Type type = Type.DEFAULT;
		
		public Type getType() {
			return this.type;
		}

		@Override
		public void visitInstrUserDefined(InstrUdSegmentable instrUdSegmentable) {
			this.type = Type.INSTR_USER_DEFINED;
		}

		@Override
		public void visitFreeTypo(FreeSegmentable freeSegmentable) {
			this.type = Type.FREE_TYPO;
		}

		@Override
		public void visitFreeSharedSegmentable(InstrFreeSharedSegmentable instrSharedSegmentable) {
			this.type = Type.SHARED;
		}

		@Override
		public void visitSimpleSharedSegmentable(InstrSimpleSharedSegmentable instrSimpleSharedSegmentable) {
			this.type = Type.SIMPLE_SHARED;
		}

		@Override
		public void visitExtInstrument(ExtendedInstrSegmentable extendedInstrSegmentable) {
			this.type = Type.EXTENDED;
		}

		@Override
		public void visitExtPortfolio(ExtendedPortfSegmentable extendedPortfSegmentable) {
			this.type = Type.EXTENDED;
		}

		@Override
		public void visitExtShare(ExtendedShareSegmentable extendedShareSegmentable) {
			this.type = Type.EXTENDED;
		}
		
		/**
		 * Plain instrument, portfolio and share segmentables leave the type at DEFAULT, so none of
		 * the isX checks holds for them.
		 */
		@Override
		public void visitInstrument(InstrSegmentable instrSegmentable) { /* no action */ }

		@Override
		public void visitPortfolio(PtfSegmentable ptfSegmentable) { /* no action */ }

		@Override
		public void visitShare(ShareSegmentable shareSegmentable) { /* no action */ }
	}

	private enum Type {
		DEFAULT, FREE_TYPO, RATING, SHARED, SIMPLE_SHARED, INSTR_USER_DEFINED, EXTENDED
	}
	
	/**
	 * Takes the typogen type id from the user-defined, free and free-shared variants; for every
	 * other variant it stays null.
	 */
	private static class TypogenTypeFinderSegmentableVisitor implements Segmentable.SegmentableVisitor {

		private final MoSet moSet;
		private Integer typogenTypeId = null;
		
		private TypogenTypeFinderSegmentableVisitor(MoSet moSet) {
			this.moSet = moSet;
		}
		
		public Integer getTypogenTypeId() {
			return this.typogenTypeId;
		}

		@Override
		public void visitInstrument(InstrSegmentable instrSegmentable) { /* no action */ }

		@Override
		public void visitInstrUserDefined(InstrUdSegmentable instrUdSegmentable) {
			this.typogenTypeId = instrUdSegmentable.getTypogenTypeId();
		}

		@Override
		public void visitSimpleSharedSegmentable(
				InstrSimpleSharedSegmentable instrSimpleSharedSegmentable) { /* no action */ }

		@Override
		public void visitFreeTypo(FreeSegmentable freeSegmentable) {
			this.typogenTypeId = freeSegmentable.getTypogenTypeId();
		}

		@Override
		public void visitPortfolio(PtfSegmentable ptfSegmentable) { /* no action */ }

		@Override
		public void visitShare(ShareSegmentable shareSegmentable) { /* no action */ }

		@Override
		public void visitFreeSharedSegmentable(
				InstrFreeSharedSegmentable instrSharedSegmentable) {
			this.typogenTypeId = instrSharedSegmentable.getTypogenTypeId();
		}

		@Override
		public void visitExtInstrument(ExtendedInstrSegmentable extendedInstrSegmentable) { /* no action */ }

		@Override
		public void visitExtPortfolio(ExtendedPortfSegmentable extendedPortfSegmentable) { /* no action */ }

		@Override
		public void visitExtShare(ExtendedShareSegmentable extendedShareSegmentable) { /* no action */ }
		
	}
	
	/**
	 * Starts from MoFilter.ALL and narrows to one typogen type only for variants whose values are
	 * generic typology values.
	 */
	private static class MoFilterSegmentableVisitor implements Segmentable.SegmentableVisitor {

		private MoFilter moFilter = MoFilter.ALL;
		
		public MoFilter getFilter() {
			return this.moFilter;
		}
		
		@Override
		public void visitInstrument(InstrSegmentable instrSegmentable) { /* no action */ }

		@Override
		public void visitInstrUserDefined(InstrUdSegmentable instrUdSegmentable) {
			this.moFilter = new TypogenTypeMoFilter(instrUdSegmentable.getTypogenTypeId());
		}

		@Override
		public void visitSimpleSharedSegmentable(InstrSimpleSharedSegmentable instrSimpleSharedSegmentable) { /* no action */ }

		@Override
		public void visitFreeTypo(FreeSegmentable freeSegmentable) {
			ObjectType valueType = freeSegmentable.getValueType();
			// A free typology whose values are of another type keeps the ALL filter, since only
			// generic typology values carry TYPOGEN_TYPE_ID.
			if (TTypogenValueType.INSTANCE.equals(valueType)) {
				this.moFilter = new TypogenTypeMoFilter(freeSegmentable.getTypogenTypeId());
			}
		}

		@Override
		public void visitPortfolio(PtfSegmentable ptfSegmentable) { /* no action */ }

		@Override
		public void visitShare(ShareSegmentable shareSegmentable) { /* no action */ }

		@Override
		public void visitFreeSharedSegmentable(InstrFreeSharedSegmentable instrSharedSegmentable) {
			this.moFilter = new TypogenTypeMoFilter(instrSharedSegmentable.getTypogenTypeId());
			
		}

		@Override
		public void visitExtInstrument(ExtendedInstrSegmentable extendedInstrSegmentable) { /* no action */ }

		@Override
		public void visitExtPortfolio(ExtendedPortfSegmentable extendedPortfSegmentable) { /* no action */ }

		@Override
		public void visitExtShare(ExtendedShareSegmentable extendedShareSegmentable) { /* no action */ }
		
	}
	
	/**
	 * Accepts a generic typology value when its TYPOGEN_TYPE_ID equals the id given at
	 * construction; for an id of 7, only values of typogen type 7 pass.
	 */
	private static class TypogenTypeMoFilter implements MoFilter {

		private final Integer typeId;
		
		private TypogenTypeMoFilter(Integer typeId) {
			this.typeId = typeId;
		}
		
		@Override
		public boolean accept(ManagedObject typoGenValueMo) {
			return Utils.equals(this.typeId, typoGenValueMo.get(TTypogenValueType.TYPOGEN_TYPE_ID));
		}
		
	}
	
}
