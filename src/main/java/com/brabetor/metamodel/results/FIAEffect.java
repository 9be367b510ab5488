/*
 * Describes one attribution effect as a bundle of optional DoubleFields plus flags that tell which
 * shape of effect it is. Each static factory calls one constructor. The absolute shape passes
 * isIndicator through, and the relative shape fills the relative fields and isMarket. The
 * difference shapes fill diffField and set isDifference, and the published shape also sets
 * isPublished and adds the published benchmark field and weight. Fields a constructor does not set
 * stay null, so the flags show which getters carry values.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.fields.DoubleField;

public class FIAEffect
{
	private DoubleField absField = null;
	private DoubleField bmkField = null;
	private DoubleField ptfField = null;
	private DoubleField bmkRelField = null;
	private DoubleField ptfRelField = null;
	private DoubleField diffField = null;
	private DoubleField bmkPublishedField = null;
	private DoubleField bmkPublishedWeight = null;
	/**
	 * These two have no explicit initializer but still default to null; only the absolute and
	 * difference-with-abs constructors set them.
	 */
	private DoubleField bmkWeightField;
	private DoubleField ptfWeightField;
	/**
	 * All flags start false, and each constructor sets only those for its shape; isPublished is
	 * true only together with isDifference.
	 */
	private boolean	isMarket = false;
	private boolean isIndicator = false;
	private boolean	isDifference = false;
	private boolean	isPublished = false;

	/**
	 * Absolute shape: diffField and both relative fields stay null and isDifference stays false.
	 */
	static FIAEffect initWithAbs(final DoubleField absField, final DoubleField bmkField, final DoubleField ptfField,
								 final DoubleField bmkWeightField, final DoubleField ptfWeightField, boolean isIndicator)
	{
		return new FIAEffect(absField, bmkField, ptfField, bmkWeightField, ptfWeightField, isIndicator);
	}

	/**
	 * The isAssetWeight argument is stored as isMarket, the only place that flag is ever set.
	 */
	static FIAEffect initWithRelative(final DoubleField bmkField, final DoubleField ptfField, final DoubleField bmkRelField,
									  final DoubleField ptfRelField, boolean isAssetWeight)
	{
		return new FIAEffect(bmkField, ptfField, bmkRelField, ptfRelField, isAssetWeight);
	}

	/**
	 * Difference shape with only benchmark, portfolio and difference fields; absField and both
	 * weight fields stay null.
	 */
	static FIAEffect initForDifferenceWithoutAbs(final DoubleField bmkField, final DoubleField ptfField, final DoubleField diffField)
	{
		return new FIAEffect(bmkField, ptfField, diffField);
	}

	/**
	 * Like the absolute shape plus diffField, except that isIndicator stays false and isDifference
	 * becomes true.
	 */
	static FIAEffect initForDifferenceWithAbs(final DoubleField absField, final DoubleField bmkField, final DoubleField ptfField,
											  final DoubleField diffField, final DoubleField bmkWeightField, final DoubleField ptfWeightField)
	{
		return new FIAEffect(absField, bmkField, ptfField, diffField, bmkWeightField, ptfWeightField);
	}

	/**
	 * Difference shape that also carries the published benchmark return and weight fields, setting
	 * both isDifference and isPublished.
	 */
	static FIAEffect initForDifferenceWithBmkPublished(final DoubleField bmkField, final DoubleField ptfField, final DoubleField diffField,
													   final DoubleField bmkPublishedField, final DoubleField bmkPublishedWeight)
	{
		return new FIAEffect(bmkField, ptfField,  diffField, bmkPublishedField, bmkPublishedWeight);
	}

	private FIAEffect(DoubleField absField, DoubleField bmkField, DoubleField ptfField, DoubleField bmkWeightField,
					  DoubleField ptfWeightField, boolean isIndicator)
	{
		this.absField = absField;
		this.bmkField = bmkField;
		this.ptfField = ptfField;
		this.bmkWeightField = bmkWeightField;
		this.ptfWeightField = ptfWeightField;
		this.isIndicator = isIndicator;
	}

	/**
	 * Public like the later constructors, so callers can build the same shapes directly without
	 * going through the static factories.
	 */
	public FIAEffect(DoubleField bmkField, DoubleField ptfField, DoubleField bmkRelField, DoubleField ptfRelField,
					 boolean isAssetWeight)
	{
		this.bmkField = bmkField;
		this.ptfField = ptfField;
		this.bmkRelField = bmkRelField;
		this.ptfRelField = ptfRelField;
		this.isMarket = isAssetWeight;
	}

	public FIAEffect(DoubleField absField, DoubleField bmkField, DoubleField ptfField, DoubleField diffField,
					 DoubleField bmkWeightField, DoubleField ptfWeightField)
	{
		this.absField = absField;
		this.bmkField = bmkField;
		this.ptfField = ptfField;
		this.diffField = diffField;
		this.bmkWeightField = bmkWeightField;
		this.ptfWeightField = ptfWeightField;
		this.isDifference = true;
	}

	public FIAEffect(DoubleField bmkField, DoubleField ptfField, DoubleField diffField)
	{
		this.bmkField = bmkField;
		this.ptfField = ptfField;
		this.diffField = diffField;
		this.isDifference = true;
	}

	public FIAEffect(DoubleField bmkField, DoubleField ptfField, DoubleField diffField,
					 DoubleField bmkPublishedField, DoubleField bmkPublishedWeight)
	{
		this.bmkField = bmkField;
		this.ptfField = ptfField;
		this.diffField = diffField;
		this.bmkPublishedField = bmkPublishedField;
		this.bmkPublishedWeight = bmkPublishedWeight;
		this.isDifference = true;
		this.isPublished = true;
	}

	public DoubleField getAbsField() {
		return absField;
	}

	public DoubleField getDiffField() {
		return diffField;
	}

	public DoubleField getBmkField() {
		return bmkField;
	}

	public DoubleField getPtfField() {
		return ptfField;
	}

	public DoubleField getBmkRelField() {
		return bmkRelField;
	}

	public DoubleField getPtfRelField() {
		return ptfRelField;
	}

	public DoubleField getBmkWeightField() {
		return bmkWeightField;
	}

	public DoubleField getPtfWeightField() {
		return ptfWeightField;
	}

	public DoubleField getBmkPublishedField()
	{
		return bmkPublishedField;
	}

	public DoubleField getBmkPublishedWeight()
	{
		return bmkPublishedWeight;
	}


	public boolean isMarket() {
		return isMarket;
	}

	public boolean isIndicator() {
		return isIndicator;
	}

	public boolean isDifference() {
		return isDifference;
	}

	public boolean isPublished()
	{
		return isPublished;
	}
}
