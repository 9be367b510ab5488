/*
 * Lists the kinds of input a Source reports through getSourceType.
 */
package com.brabetor.di.sources;

public enum SourceType {
	CSV, XML, SQL, RIMES
}
