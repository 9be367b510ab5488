package com.brabetor.core.util.aggregator;

/**
 * Agregateur de tableaux de double.
 * Lorsqu'on ajoute un tableau Ã  la veleur, chaque ligne du tableau est ajoutÃ©e Ã  la somme des valeurs prÃ©cÃ©dentes (la longueur du tableau doit Ãªtre identique Ã  l'appel suivant)
 */


public class ArrayDoubleAggregator {
//======================================================================
//	A T T R I B U T E S
//======================================================================
	private boolean isNull = true;
	protected double[] sums;
//=============================================================================
// I N T E R F A C E
//=============================================================================
	public void add(double[] values) {
		if (isNull) {
			isNull = false;
			sums = new double[values.length];
		}
		if (values.length != sums.length) {
			return;
		}
		for (int i = 0; i<values.length; i++) {
			sums[i] += values[i];

		}
	}

	public double[] getValue() {
		if (isNull) {
			return new double[0];
		}
		return sums;
	}
}
