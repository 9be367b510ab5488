/*
 * Declares one callback per source kind, each taking that kind's settings object, so callers can
 * act on the concrete settings without type checks.
 */
package com.brabetor.di.sources;

import com.brabetor.di.sources.factories.csv.FileInfo;
import com.brabetor.di.sources.factories.rimes.RimesSourceInfo;
import com.brabetor.di.sources.factories.sql.SQLInfo;
import com.brabetor.di.sources.factories.xml.XmlInfo;

public interface SourceTypeVisitor {

	void visitCSV(FileInfo fileInfo);

	void visitSQL(SQLInfo sqlInfo);

	void visitXML(XmlInfo xmlInfo);

	void visitRimes(RimesSourceInfo rimesSourceInfo);
}
