/*
 * Calculation modes handed to the mil-rates transformer: the builder uses LOAD for loaded mil
 * rates and DYNAMIC by default.
 */
package com.brabetor.functionaltools.corpactions;

public enum CorpActionCalculMode {
	LOAD, DYNAMIC, MIX
}
