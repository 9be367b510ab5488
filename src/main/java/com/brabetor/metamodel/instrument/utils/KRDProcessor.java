package com.brabetor.metamodel.instrument.utils;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.metamodel.instrument.KeyRatesType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Classe utilitaire pour remplir et interpréter des KeyRates.
 */
public class KRDProcessor {

	/**
	 * One accumulator per maturity, in ascending maturity order; excluded maturities are removed
	 * at construction.
	 */
	private final List<Point> points = new ArrayList<>();

	/**
	 * Initialisation du processeur de KRD.
	 *
	 * @return processeur de KRD
	 */
	public static KRDProcessor init() {
		return new KRDProcessor(Collections.<Double>emptyList());
	}

	/**
	 * Initialisation du processeur de KRD, avec des échéances à exclure.
	 *
	 * @param pMaturities échéances à exclure
	 * @return processeur de KRD
	 */
	public static KRDProcessor initWithExcludedMaturities(List<Double> pMaturities) {
		return new KRDProcessor(pMaturities);
	}

	/**
	 * The list of points is fixed; only removing excluded maturities varies between instances.
	 */
	private KRDProcessor(List<Double> pExcludedMaturities) {
		// on construit les points
		points.add(new Point(KeyRatesType.KRD_1W, KeyRatePoint.TENOR_POINT_MATURITY_1W));
		points.add(new Point(KeyRatesType.KRD_1M, KeyRatePoint.TENOR_POINT_MATURITY_1M));
		points.add(new Point(KeyRatesType.KRD_2M, KeyRatePoint.TENOR_POINT_MATURITY_2M));
		points.add(new Point(KeyRatesType.KRD_3M, KeyRatePoint.TENOR_POINT_MATURITY_3M));
		points.add(new Point(KeyRatesType.KRD_6M, KeyRatePoint.TENOR_POINT_MATURITY_6M));
		points.add(new Point(KeyRatesType.KRD_9M, KeyRatePoint.TENOR_POINT_MATURITY_9M));
		points.add(new Point(KeyRatesType.KRD_1Y, KeyRatePoint.TENOR_POINT_MATURITY_1Y));
		points.add(new Point(KeyRatesType.KRD_2Y, KeyRatePoint.TENOR_POINT_MATURITY_2Y));
		points.add(new Point(KeyRatesType.KRD_3Y, KeyRatePoint.TENOR_POINT_MATURITY_3Y));
		points.add(new Point(KeyRatesType.KRD_4Y, KeyRatePoint.TENOR_POINT_MATURITY_4Y));
		points.add(new Point(KeyRatesType.KRD_5Y, KeyRatePoint.TENOR_POINT_MATURITY_5Y));
		points.add(new Point(KeyRatesType.KRD_7Y, KeyRatePoint.TENOR_POINT_MATURITY_7Y));
		points.add(new Point(KeyRatesType.KRD_10Y, KeyRatePoint.TENOR_POINT_MATURITY_10Y));
		points.add(new Point(KeyRatesType.KRD_15Y, KeyRatePoint.TENOR_POINT_MATURITY_15Y));
		points.add(new Point(KeyRatesType.KRD_20Y, KeyRatePoint.TENOR_POINT_MATURITY_20Y));
		points.add(new Point(KeyRatesType.KRD_25Y, KeyRatePoint.TENOR_POINT_MATURITY_25Y));
		points.add(new Point(KeyRatesType.KRD_30Y, KeyRatePoint.TENOR_POINT_MATURITY_30Y));
		points.add(new Point(KeyRatesType.KRD_40Y, KeyRatePoint.TENOR_POINT_MATURITY_40Y));
		points.add(new Point(KeyRatesType.KRD_50Y, KeyRatePoint.TENOR_POINT_MATURITY_50Y));

		// on enlève les échéances à exclure
		List<Point> localPoints = new ArrayList<>(points);
		for(Point point : localPoints){
			// Maturities are compared with DoubleUtils.equals rather than ==; e.g. excluding 10.0
			// drops the 10Y point.
			boolean isExcluded = pExcludedMaturities.stream().anyMatch(excludedMaturity -> DoubleUtils.equals(point.getMaturity(), excludedMaturity));
			if(isExcluded){
				points.remove(point); // on enlève l'échéance exclue
			}
		}
	}

	/**
	 * Ajoute des données au processeur.
	 *
	 * @param weight poids attribué à cet élément
	 * @param keyRatesMo contient les key rates
	 * @return this, pour chaîner les appels
	 */
	public KRDProcessor addData(double weight, ManagedObject keyRatesMo) {
		// A zero weight or missing MO adds nothing, so it is skipped.
		if(weight == 0 || keyRatesMo == null){
			return this;
		}

		// Each point accumulates weight times its key rate; e.g. weights 0.6 and 0.4 with rates
		// 2.0 and 3.0 give 0.6*2.0 + 0.4*3.0 = 2.4.
		for(Point point : points) {
			point.addData(weight, keyRatesMo);
		}

		return this;
	}

	/**
	 * Traitement de chaque point : l'implémentation du ShiftFunctor contient les
	 * traitements sur les éléments.
	 *
	 * @param callback traitements sur les points
	 */
	public void processPoints(ShiftFunctor callback) {
		// The callback is invoked once per remaining point, in maturity order, with its
		// accumulated sum.
		for(Point point : points) {
			callback.process(point.getMaturity(), point.getValue());
		}
	}

	/**
	* Traitements à effectuer sur les éléments.
	*/
	public interface ShiftFunctor {
		/**
		 * Traite un shift poids*keyRates.
		 *
		 * @param maturity échéance du point
		 * @param value somme pondérée des key rates du point
		 */
		public void process(Double maturity, double value);

		/**
		 * Retourne le shift.
		 *
		 * @return shift
		 */
		public Double getShift();
	}

	private static class Point {
		private final DoubleField field;
		private final Double maturity;
		private double sum = 0.0;

		Point(DoubleField doubleField, Double pMaturity) {
			field = doubleField;
			maturity = pMaturity;
		}

		void addData(double pWeight, ManagedObject keyRatesMo) {
			// The raw Double goes through DoubleUtils.getDouble before multiplying, so the
			// conversion of an absent rate is left to that helper.
			sum += pWeight * DoubleUtils.getDouble(keyRatesMo.get(field));
		}

		public Double getMaturity() {
			return maturity;
		}

		double getValue() {
			return sum;
		}
	}
}
