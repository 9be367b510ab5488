/*
 * Two constants, INDEX and PTF, with no behaviour attached.
 */
package com.brabetor.client.datamgt.purge;

public enum Options {
	INDEX, PTF
}
