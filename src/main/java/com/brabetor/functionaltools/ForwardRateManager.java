/*
 * Two-way lookup between forward contract instruments and their currency ids, plus a test for
 * whether an instrument is a forward contract.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.services.StatelessService;

public interface ForwardRateManager extends StatelessService<ForwardRateManager> {

    Integer getForwardCurrencyId(Integer forwardInstrId);

    Integer getForwardInstrumentId(Integer forwardCurrencyId);

    boolean isForwardContract(Integer instrId);
}
