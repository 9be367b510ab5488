/*
 * Compound formula shared by the strategies and legacy path: (1 + return)^coefficient - 1.
 */
package com.brabetor.functionaltools.annualisation;

class AnnualisationUtils {

	static double annualiseWithGeometricMethod(double returnValue, double annualCoeff) {
		return Math.pow(returnValue + 1, annualCoeff) - 1;
	}
}
