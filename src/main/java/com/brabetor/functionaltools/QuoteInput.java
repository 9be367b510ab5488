/*
 * Holds the quote of one instrument at one date and serves it as a Price view and as an
 * accrued-interest provider. Clean local prices and accrued interest are primitive doubles that
 * start at 0, while the dirty base prices start at null. Both views read the fields live, so
 * setters called later change what they return.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.util.DoubleUtils;
import com.brabetor.functionaltools.cashflow.AccruedInterestProvider;

import java.util.Date;

public class QuoteInput extends AbstractInput {

	/**
	 * Kept as primitives starting at 0, so the dirty local sums below never fail on a missing
	 * value.
	 */
	private double cleanPriceValo = 0d;
	private double cleanPriceExpo = 0d;
	private Double cleanPriceBase = 0d;
	private double accruedInterest = 0d;
	private Double dirtyBaseValo = null, dirtyBaseExpo = null;
	private Double paydown;

	public QuoteInput(Integer instrId, Date date) {
		super(instrId, null, date);
	}

	public Price getPrice() {
		// The anonymous Price reads the enclosing fields at each call rather than copying them, so
		// values set after getPrice are visible.
		return new Price() {

			@Override
			public Double getDirtyLocalValo() {
				// Dirty local is derived as clean plus accrued, e.g. 98.5 + 1.2 = 99.7; the same
				// accrued interest is added for exposure.
				return cleanPriceValo + accruedInterest;
			}

			@Override
			public Double getDirtyLocalExpo() {
				return cleanPriceExpo + accruedInterest;
			}

			@Override
			public Double getDirtyBaseValo() {
				// Dirty base values are never derived here and stay null until set.
				return dirtyBaseValo;
			}

			@Override
			public Double getDirtyBaseExpo() {
				return dirtyBaseExpo;
			}

			@Override
			public Double getCleanLocalValo() {
				return cleanPriceValo;
			}

			@Override
			public Double getCleanLocalExpo() {
				return cleanPriceExpo;
			}

			@Override
			public Double getCleanBaseValo() {
				return cleanPriceBase;
			}
		};
	}
	public AccruedInterestProvider getProvider() {
		// The lambda also reads the field at call time, so a later setAccruedInterest changes what
		// the provider returns.
		return () -> accruedInterest;
	}
	
	public void setCleanPriceValo(Double cleanPrice) {
		this.cleanPriceValo = DoubleUtils.getDouble(cleanPrice);
	}
	public void setCleanPriceExpo(Double cleanPriceExpo) {
		this.cleanPriceExpo = DoubleUtils.getDouble(cleanPriceExpo);
	}
	public void setAccruedInterest(Double accruedInterest) {
		this.accruedInterest = DoubleUtils.getDouble(accruedInterest);
	}
	public void setDirtyBaseValo(Double dirtyBase) {
		this.dirtyBaseValo = dirtyBase;
	}
	public void setDirtyBaseExpo(Double dirtyBaseExpo) {
		this.dirtyBaseExpo = dirtyBaseExpo;
	}
	/**
	 * Stored as given with no conversion, unlike the clean local setters, so a null passed here is
	 * returned by getCleanBaseValo.
	 */
	public void setCleanPriceBase(Double cleanPriceBase) {
		this.cleanPriceBase = cleanPriceBase;
	}
	public void setPaydown(Double paydown) {
		this.paydown = paydown;
	}
	public Double getPaydown() {
		return paydown;
	}
	
}
