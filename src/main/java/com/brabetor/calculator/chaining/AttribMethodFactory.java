package com.brabetor.calculator.chaining;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.period.PeriodImpl;

import java.util.Date;

/**
 * A factory of attribution methods.
 */
public interface AttribMethodFactory {
    /**
     * The date from which the attribution begins.
     * @return the portfolio creation date.
     */
    Date getCreationDate();

    /**
     * The attribution MO configuration.
     * @return the attribution MO configuration.
     */
    ManagedObject getConfigMo();

    /**
     * Creates a method computing the attribution for the period passed as argument.
     * @param period the period for which we want to build a calculator.
     * @return the calculator used to compute the attribution of the given period.
     */
    AttribMethod create(PeriodImpl period);
}
