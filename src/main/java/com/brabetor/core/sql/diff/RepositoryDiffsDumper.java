/*
 * Writes repository diffs and initial-object report lines, both grouped by table name, to a
 * Writer; any exception may propagate.
 */
package com.brabetor.core.sql.diff;

import com.brabetor.core.sql.diff.types.RepositoryDiff;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.io.Writer;

public interface RepositoryDiffsDumper {

	void dump(MultiValuesHashMap<String, RepositoryDiff> repositoryDiffs, MultiValuesHashMap<String, String> initialMosReportByTableName, Writer writer) throws Exception;

}
