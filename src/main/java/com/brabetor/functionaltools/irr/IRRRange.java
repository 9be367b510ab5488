package com.brabetor.functionaltools.irr;

import com.brabetor.functionaltools.tech.ParamManager;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Classe permettant de déterminer l'intervalle de recherche de l'irr en fonction d'un taux minimal de recherche donné
 */
final class IRRRange {
	// -100% d'IRR
	static final double MIN_IRR = -1;
	// borne supérieure de l'IRR
	static final double MAX_IRR = 100;
	// la précision souhaitée
	public static final double PRECISION = 1e-7;

	/**
	 * Intervalle de recherche par défaut, de -1 à 100.
	 * Il y a plusieurs intervalles de recherche possibles :
	 * -1 à 100 : l'intervalle par défaut, utilisé si le paramètre de borne inférieure vaut -1 ou 100
	 * ou est hors de cet intervalle.
	 * XX à 100 où XX est la borne inférieure paramétrée, comprise entre -1 et 100 : premier intervalle de recherche.
	 * XX à -1 : second intervalle, parcouru en descendant, si la recherche sur XX à 100 a échoué.
	 */
	private static final Range DEFAULT = new Range(MIN_IRR, MAX_IRR);

	/*
	La borne inférieure lue en paramètre de application
	 */
	private final double lowerIRRRange;

	IRRRange(final ParamManager paramManager) {
		lowerIRRRange = paramManager.getLowerIRRRange();
	}

	/**
	 * Renvoie l'intervalle de recherche de l'irr (par défaut entre -1 et 100)
	 * @return le premier intervalle de recherche
	 */
	Range findFirstSearchRange() {
		// Falls back to the default range when the parameter equals either bound or lies outside
		// [-1, 100]. Example: 0.1 gives [0.1, 100]; 150 or -1 give [-1, 100].
		return (lowerIRRRange == DEFAULT.lower || lowerIRRRange == DEFAULT.upper || !DEFAULT.isIncluded(lowerIRRRange))
			   ? DEFAULT
			   : new Range(lowerIRRRange, MAX_IRR);
	}

	/**
	 * Renvoie le deuxième intervalle de recherche si la borne inférieure lue en paramètre est dans l'intervalle par défaut.
	 * @return le second intervalle de recherche, ou vide s'il n'y en a pas
	 */
	Optional<Range> findSecondSearchRange() {
		// A bound equal to -1 or 100 means the default range was the one searched, so no second
		// pass is needed.
		if (lowerIRRRange == DEFAULT.lower || lowerIRRRange == DEFAULT.upper) {
			return Optional.empty();
		} else if (!DEFAULT.isIncluded(lowerIRRRange)) {
			// la borne inférieure est hors de l'intervalle par défaut, qui a déjà été parcouru
			return Optional.empty();
		}
		// la borne inférieure appartient à l'intervalle par défaut
		return Optional.of(new Range(lowerIRRRange, MIN_IRR));
	}

	/**
	 * Un intervalle est défini par deux bornes.
	 * Si lower < upper, il est parcouru en montant de lower vers upper ;
	 * sinon il est parcouru en descendant de lower vers upper.
	 */
	static class Range {
		// intervalle de recherche de l'IRR
		private final double lower;
		private final double upper;

		Range(@NotNull final double lower, @NotNull final double upper) {
			this.lower = lower;
			this.upper = upper;
		}

		/**
		 * Checks membership in either direction. The far end (upper) is widened by PRECISION so
		 * that stepping, which accumulates rounding, still reaches it. Example: [0, 100] accepts
		 * 100.00000005.
		 */
		boolean isIncluded(final double lowerIRRRange) {
			if (upper > lower) {
				return lowerIRRRange >= lower && lowerIRRRange <= upper + PRECISION;
			} else {
				return lowerIRRRange >= upper - PRECISION && lowerIRRRange <= lower;
			}
		}

		/**
		 * Steps toward upper, going up or down depending on how the range is oriented. Example:
		 * [0.1, -1] with step 0.05 takes 0.1 to 0.05.
		 */
		double next(final double value, final double step) {
			return upper > lower ? value + step : value - step;
		}

		@Override
		public int hashCode() {
			// Equal ranges have equal sums, so hashCode stays consistent with equals even though
			// the sum truncated to an int collides often.
			return new Double(lower + upper).intValue();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			if (obj instanceof Range) {
				Range r = (Range) obj;
				return lower == r.lower && upper == r.upper;
			} else {
				return false;
			}
		}

		@Override
		public String toString() {
			return "[" + lower + " , " + upper + "]";
		}

		public double getLower() {
			return lower;
		}

		public double getUpper() {
			return upper;
		}
	}

}
