package com.brabetor.functionaltools.cashflow;

import java.util.Date;

/**
 * Sert à avoir chacun son interface de retour pour chaque méthode coupon afin de savoir en un coup d'oeils si "xyzManager.abcCoupon" est utilsable pour du Coupon Simple ou du Exact Coupon.<br/>
 * Il faut voir cela comme un record.
 *
 */
public interface Coupon {

  /**
   * Base on which accrued interest and coupon values are expressed, as per 100 of notional.
   */
  public static final double NOTIONAL_AMOUNT = 100.;

  /**
   * Sentinel for "no coupon": both value and date are null, so callers must check before unboxing.
   */
  public static final Coupon NULL = new Coupon() {
    @Override
    public Double getValue() {
      return null;
    }
    @Override
    public Date getDate() {
      return null;
    }
  };

  public Double getValue();

  public Date getDate();

}
