/*
 * Returns the first node state registered for a list of portfolio ancestor ids, so holdings
 * sharing that ancestor path also share one aggregation key.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund.holdings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiSharesProcessor {
	private final Map<List<Integer>, FundNodeState> portfolioWithMultiShares = new HashMap<>();
	
	public FundNodeState getUniqueKey(List<Integer> portfId, FundNodeState currentNodeState) {
		if(portfolioWithMultiShares.containsKey(portfId)) {
			return portfolioWithMultiShares.get(portfId);
		}
		
		// Lists compare by content here, so the stored list must not change after it is used as a
		// key.
		portfolioWithMultiShares.put(portfId, currentNodeState);
		return currentNodeState;
	}
}
