/*
 * Hands out decreasing ids, one per call: -1000, then -1001, and so on.
 */
package com.brabetor.functionaltools.corpactions;

public class CorpActionIdGenerator {
	private static final int GENERATED_CORP_ACTION_ID = -1000;
	
	private int generatedCorpActionId = GENERATED_CORP_ACTION_ID;
	
	public int next() {
		return generatedCorpActionId--;
	}
}
