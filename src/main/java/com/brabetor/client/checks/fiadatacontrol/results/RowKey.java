/*
 * Pairs an instrument id with a data provider id, read back through KeyPair's first and second
 * values.
 */
package com.brabetor.client.checks.fiadatacontrol.results;

import com.brabetor.core.util.KeyPair;

class RowKey extends KeyPair<Integer, Integer> {

  RowKey(Integer intrumentId, Integer dataProviderId) {
    super(intrumentId, dataProviderId);
  }

  public Integer getInstrumentId() {
    return getFirst();
  }

  public Integer getDataProviderId() {
    return this.getSecond();
  }

}
