/*
 * Names the fields that an annualisation works on, as three visitable variants: a return, a
 * contribution and an effect. Each variant calls back the visitor overload for its own class, so a
 * visitor can handle all three without type checks. Every variant holds a non-annualised source
 * field and an annualised target field. Contributions and effects also hold an annualised root
 * return field and a non-annualised return field.
 */
package com.brabetor.metamodel.results.annualisation;

import com.brabetor.core.metamodel.fields.DoubleField;

public interface AnnualisationType {
	/**
	 * Implementations pass this to visitor.visit, so that overload resolution on the concrete
	 * class picks the matching method.
	 */
	void accept(AnnualisationVisitor visitor);

	class ReturnAnnualisation implements AnnualisationType {
		private final DoubleField nonAnnualisedReturnField;
		private final DoubleField annualisedReturnField;

		public ReturnAnnualisation(DoubleField nonAnnualisedReturnField, DoubleField annualisedReturnField) {
			this.nonAnnualisedReturnField = nonAnnualisedReturnField;
			this.annualisedReturnField = annualisedReturnField;
		}

		public void accept(AnnualisationVisitor visitor) {
			visitor.visit(this);
		}

		public DoubleField getNonAnnualisedReturnField() {
			return nonAnnualisedReturnField;
		}

		public DoubleField getAnnualisedField() {
			return annualisedReturnField;
		}
	}

	class ContribAnnualisation implements AnnualisationType {
		private final DoubleField nonAnnualisedContribField;
		private final DoubleField annualisedContribField;
		private final DoubleField annualisedRootReturnField;
		private final DoubleField nonAnnualisedReturnField;

		/**
		 * All four parameters have the DoubleField type, so the compiler cannot catch swapped
		 * arguments. The order is plain contribution, annualised contribution, annualised root
		 * return, plain return.
		 */
		public ContribAnnualisation(DoubleField nonAnnualisedContribField, DoubleField annualisedContribField,
				DoubleField annualisedRootReturnField, DoubleField nonAnnualisedReturnField) {
			this.nonAnnualisedContribField = nonAnnualisedContribField;
			this.annualisedContribField = annualisedContribField;
			this.annualisedRootReturnField = annualisedRootReturnField;
			this.nonAnnualisedReturnField = nonAnnualisedReturnField;
		}

		public void accept(AnnualisationVisitor visitor) {
			visitor.visit(this);
		}

		public DoubleField getNonAnnualisedContribField() {
			return nonAnnualisedContribField;
		}

		public DoubleField getAnnualisedField() {
			return annualisedContribField;
		}

		public DoubleField getAnnualisedRootReturnField() {
			return annualisedRootReturnField;
		}

		public DoubleField getNonAnnualisedReturnField() {
			return nonAnnualisedReturnField;
		}

	}

	class EffectAnnualisation implements AnnualisationType {
		private final DoubleField nonAnnualisedEffectField;
		private final DoubleField annualisedEffectField;
		private final DoubleField annualisedRootReturnField;
		private final DoubleField nonAnnualisedReturnField;

		/**
		 * Same argument order as ContribAnnualisation, with the effect fields in place of the
		 * contribution fields.
		 */
		public EffectAnnualisation(DoubleField nonAnnualisedEffectField, DoubleField annualisedEffectField,
				DoubleField annualisedRootReturnField, DoubleField nonAnnualisedReturnField) {
			this.nonAnnualisedEffectField = nonAnnualisedEffectField;
			this.annualisedEffectField = annualisedEffectField;
			this.annualisedRootReturnField = annualisedRootReturnField;
			this.nonAnnualisedReturnField = nonAnnualisedReturnField;
		}

		public void accept(AnnualisationVisitor visitor) {
			visitor.visit(this);
		}

		public DoubleField getNonAnnualisedEffectField() {
			return nonAnnualisedEffectField;
		}

		public DoubleField getAnnualisedField() {
			return annualisedEffectField;
		}

		public DoubleField getAnnualisedRootReturnField() {
			return annualisedRootReturnField;
		}

		public DoubleField getNonAnnualisedReturnField() {
			return nonAnnualisedReturnField;
		}
	}

	/**
	 * Declared on the interface so callers can read any variant's annualised target without
	 * visiting it.
	 */
	DoubleField getAnnualisedField();
}
