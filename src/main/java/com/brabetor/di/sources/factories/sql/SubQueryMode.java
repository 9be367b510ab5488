/*
 * Picks the statement SQLSource runs: the sub query, the rewritten query, or the main query.
 */
package com.brabetor.di.sources.factories.sql;

public enum SubQueryMode {
	PREVIEW_SUB_QUERY, PREVIEW_QUERY, RUN_QUERY
}
