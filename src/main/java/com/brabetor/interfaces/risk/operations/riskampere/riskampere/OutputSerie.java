/*
 * Holds the ex-post and ex-ante result matrices, the two date sets and the instrument id list
 * decoded from one serialized reply. The constructor reads six groups in a fixed sequence: ex-post
 * first fields, ex-ante first fields, ex-post secondary, ex-ante secondary, dates, then instrument
 * ids. Every field starts as a zero-length array or an empty collection, so the shared EMPTY
 * instance returns empty values rather than null. Getters hand back the held arrays themselves, so
 * a caller that changes an element changes this object.
 */
package com.brabetor.interfaces.risk.operations.riskampere.riskampere;

import com.brabetor.core.operations.utils.SerializationUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class OutputSerie {

	/**
	 * The zero-length outer arrays keep getters on EMPTY non-null, and a loop over rows on them
	 * does nothing.
	 */
	private double[][] exPostBmkWeights = new double[0][];
	private double[][] exPostBmkCurrencySeries = new double[0][];
	private double[][] exPostBetsSeries = new double[0][];
	private double[][] exPostBmkReturnSeries = new double[0][];

	private double[][] exPostPtfReturnSeries = new double[0][];
	private double[][] exPostRefFundReturnSeries = new double[0][];
	private double[][] exPostMutualFundBenchReturnSeries = new double[0][];
	private double[][] exPostPtfWeights = new double[0][];
	private double[][] exPostCurrencyReturnSeries = new double[0][];

	private double[][] exPostLocalContribSeries = new double[0][];
	private double[][] exPostPtfBaseContribSeries = new double[0][];
	private double[][] exPostBPSeries = new double[0][];
	private double[][] exPostAlphaSeries = new double[0][];
	private double[][] exPostMSeries = new double[0][];
	private double[][] exPostCrossAlphaSeries = new double[0][];
	private double[][] exPostCrossMSeries = new double[0][];
	private double[][] exPostCrossBPSeries = new double[0][];
	private double[][] exPostDSeries = new double[0][];
	/**
	 * Collections.emptySet is immutable, so adding to the set returned for EMPTY throws
	 * UnsupportedOperationException.
	 */
	private Set<Date> exPostDates = Collections.emptySet();

	private double[][] exAnteBmkWeights = new double[0][];
	private double[][] exAnteBmkCurrencySeries = new double[0][];
	private double[][] exAnteBetsSeries = new double[0][];
	private double[][] exAnteAlphaSeries = new double[0][];
	private double[][] exAnteMSeries = new double[0][];
	private double[][] exAnteBPSeries = new double[0][];
	private double[][] exAnteLocalContribSeries = new double[0][];
	private double[][] exAnteDSeries = new double[0][];
	private double[][] exAnteCrossAlphaSeries = new double[0][];
	private double[][] exAnteCrossMSeries = new double[0][];
	private double[][] exAnteCrossBPSeries = new double[0][];
	private double[][] exAntePtfReturnSeries = new double[0][];
	private double[][] exAnteRefFundReturnSeries = new double[0][];
	private double[][] exAnteMutualFundBenchReturnSeries = new double[0][];
	private double[][] exAntePtfWeights = new double[0][];
	private double[][] exAnteBmkReturnSeries = new double[0][];
	private double[][] exAnteCurrencyReturnSeries = new double[0][];
	private Set<Date> exAnteDates = Collections.emptySet();


	private List<Integer> instrIds  = Collections.emptyList();

	/**
	 * Built through the private no-arg constructor, so every field keeps its empty default.
	 */
	public static final OutputSerie EMPTY = new OutputSerie();

	private OutputSerie() {
	}

	/**
	 * ObjectInputStream returns objects strictly in written order, so these calls must mirror the
	 * writer exactly. All the arrays share the type double[][], so swapping two reads makes every
	 * cast still succeed and silently puts data in the wrong field.
	 */
	OutputSerie(final byte[] result) throws ClassNotFoundException, IOException {

		SerializationUtils.deserializeFromByteArray(result, inputStream -> {
			this.fillExPostFirstsFields(inputStream);
			this.fillExAnteFirstFields(inputStream);
			this.fillExPostSecondaryFields(inputStream);
			this.fillExAnteSecondaryFields(inputStream);
			this.fillDates(inputStream);
			// The unchecked cast does not check element types; a list holding non-Integer values
			// only fails later, when an element is used as an Integer.
			this.instrIds = (List<Integer>) inputStream.readObject();
		});
	}

	/**
	 * Eight arrays, read in the order alpha, M, BP. The ex-post secondary group reads BP before M,
	 * so each group must follow its own sequence.
	 */
	private void fillExAnteSecondaryFields(final ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
		this.exAnteAlphaSeries = (double[][]) inputStream.readObject();
		this.exAnteMSeries = (double[][]) inputStream.readObject();
		this.exAnteBPSeries = (double[][]) inputStream.readObject();
		this.exAnteLocalContribSeries = (double[][]) inputStream.readObject();
		this.exAnteDSeries = (double[][]) inputStream.readObject();
		this.exAnteCrossAlphaSeries = (double[][]) inputStream.readObject();
		this.exAnteCrossMSeries = (double[][]) inputStream.readObject();
		this.exAnteCrossBPSeries = (double[][]) inputStream.readObject();
	}

	/**
	 * Seven arrays. Local-contribution and base-contribution data are not in this group; they are
	 * read in fillExPostFirstsFields.
	 */
	private void fillExPostSecondaryFields(final ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
		this.exPostAlphaSeries = (double[][]) inputStream.readObject();
		this.exPostBPSeries = (double[][]) inputStream.readObject();
		this.exPostMSeries = (double[][]) inputStream.readObject();
		this.exPostCrossAlphaSeries = (double[][]) inputStream.readObject();
		this.exPostCrossMSeries = (double[][]) inputStream.readObject();
		this.exPostCrossBPSeries = (double[][]) inputStream.readObject();
		this.exPostDSeries = (double[][]) inputStream.readObject();
	}

	/**
	 * Nine arrays, read before the ex-post secondary group because the constructor interleaves
	 * ex-post and ex-ante groups.
	 */
	private void fillExAnteFirstFields(final ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
		this.exAnteBmkCurrencySeries = (double[][]) inputStream.readObject();
		this.exAnteBmkWeights = (double[][]) inputStream.readObject();
		this.exAnteRefFundReturnSeries = (double[][]) inputStream.readObject();
		this.exAnteMutualFundBenchReturnSeries = (double[][]) inputStream.readObject();
		this.exAnteCurrencyReturnSeries = (double[][]) inputStream.readObject();
		this.exAntePtfReturnSeries = (double[][]) inputStream.readObject();
		this.exAntePtfWeights = (double[][]) inputStream.readObject();
		this.exAnteBmkReturnSeries = (double[][]) inputStream.readObject();
		this.exAnteBetsSeries = (double[][]) inputStream.readObject();
	}

	/**
	 * Eleven arrays, the first group in the stream; it includes the local and base contribution
	 * series.
	 */
	private void fillExPostFirstsFields(final ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
		this.exPostBmkCurrencySeries = (double[][]) inputStream.readObject();
		this.exPostBmkWeights = (double[][]) inputStream.readObject();
		this.exPostRefFundReturnSeries = (double[][]) inputStream.readObject();
		this.exPostLocalContribSeries = (double[][]) inputStream.readObject();
		this.exPostMutualFundBenchReturnSeries = (double[][]) inputStream.readObject();
		this.exPostPtfBaseContribSeries = (double[][]) inputStream.readObject();
		this.exPostCurrencyReturnSeries = (double[][]) inputStream.readObject();
		this.exPostPtfReturnSeries = (double[][]) inputStream.readObject();
		this.exPostPtfWeights = (double[][]) inputStream.readObject();
		this.exPostBmkReturnSeries = (double[][]) inputStream.readObject();
		this.exPostBetsSeries = (double[][]) inputStream.readObject();
	}

	private void fillDates(final ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
		// The ex-ante set is read before the ex-post set, which is the reverse of the
		// ex-post-first order used for the array groups.
		this.exAnteDates = (Set<Date>) inputStream.readObject();
		this.exPostDates = (Set<Date>) inputStream.readObject();
	}

	/**
	 * Package-private, as are getExPostPtfBaseContribSeries, getExPostDSeries and
	 * getExAnteDSeries, so only classes in this package can reach these values.
	 */
	Set<Date> getExAnteDates() {
		return exAnteDates;
	}

	public Set<Date> getExPostDates() {
		return exPostDates;
	}

	public List<Integer> getInstrIds() {
		return instrIds;
	}

	public double[][] getExPostPtfWeights() {
		return exPostPtfWeights;
	}

	public double[][] getExPostBmkReturnSeries() {
		return exPostBmkReturnSeries;
	}

	public double[][] getExPostAlphaSeries() {
		return exPostAlphaSeries;
	}

	public double[][] getExPostRefFundReturnSeries() {
		return exPostRefFundReturnSeries;
	}

	double[][] getExPostPtfBaseContribSeries() {
		return exPostPtfBaseContribSeries;
	}

	public double[][] getExPostMSeries() {
		return exPostMSeries;
	}

	public double[][] getExPostLocalContribSeries() {
		return exPostLocalContribSeries;
	}

	public double[][] getExPostCrossAlphaSeries() {
		return exPostCrossAlphaSeries;
	}

	public double[][] getExPostCrossMSeries() {
		return exPostCrossMSeries;
	}

	public double[][] getExPostCrossBPSeries() {
		return exPostCrossBPSeries;
	}

	double[][] getExPostDSeries() {
		return exPostDSeries;
	}

	public double[][] getExAnteBmkReturnSeries() {
		return exAnteBmkReturnSeries;
	}

	public double[][] getExAnteAlphaSeries() {
		return exAnteAlphaSeries;
	}

	double[][] getExAnteDSeries() {
		return exAnteDSeries;
	}

	public double[][] getExAnteRefFundReturnSeries() {
		return exAnteRefFundReturnSeries;
	}

	public double[][] getExAnteMSeries() {
		return exAnteMSeries;
	}

	public double[][] getExAnteLocalContribSeries() {
		return exAnteLocalContribSeries;
	}

	public double[][] getExAnteCrossAlphaSeries() {
		return exAnteCrossAlphaSeries;
	}

	public double[][] getExAnteCrossMSeries() {
		return exAnteCrossMSeries;
	}

	public double[][] getExAnteCrossBPSeries() {
		return exAnteCrossBPSeries;
	}

	public double[][] getExPostBmkWeights() {
		return exPostBmkWeights;
	}

	public double[][] getExPostBPSeries() {
		return exPostBPSeries;
	}

	/**
	 * Returns exPostPtfReturnSeries; the getter name omits "Return".
	 */
	public double[][] getExPostPtfSeries() {
		return exPostPtfReturnSeries;
	}

	/**
	 * Returns exPostCurrencyReturnSeries, although the name says portfolio currency series.
	 */
	public double[][] getExPostPtfCurrencySeries() {
		return exPostCurrencyReturnSeries;
	}

	public double[][] getExPostMutualFundBenchReturnSeries() {
		return exPostMutualFundBenchReturnSeries;
	}

	public double[][] getExPostBmkCurrencySeries() {
		return exPostBmkCurrencySeries;
	}

	public double[][] getExPostBetsSeries() {
		return exPostBetsSeries;
	}

	public double[][] getExAntePtfWeights() {
		return exAntePtfWeights;
	}

	public double[][] getExAnteBmkWeights() {
		return exAnteBmkWeights;
	}

	public double[][] getExAnteBPSeries() {
		return exAnteBPSeries;
	}

	/**
	 * Returns exAntePtfReturnSeries.
	 */
	public double[][] getExAntePtfSeries() {
		return exAntePtfReturnSeries;
	}

	/**
	 * Returns exAnteCurrencyReturnSeries.
	 */
	public double[][] getExAntePtfCurrencySeries() {
		return exAnteCurrencyReturnSeries;
	}

	public double[][] getExAnteBmkCurrencySeries() {
		return exAnteBmkCurrencySeries;
	}

	public double[][] getExAnteMutualFundBenchReturnSeries() {
		return exAnteMutualFundBenchReturnSeries;
	}

	/**
	 * Like every array getter here, returns the field itself rather than a copy.
	 */
	public double[][] getExAnteBetsSeries() {
		return exAnteBetsSeries;
	}

}
