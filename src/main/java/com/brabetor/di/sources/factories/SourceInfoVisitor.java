/*
 * Overloads visit once per settings type; FileInfo.visit passes itself, so the FileInfo overload
 * is chosen at compile time.
 */
package com.brabetor.di.sources.factories;

import com.brabetor.di.sources.factories.csv.FileInfo;
import com.brabetor.di.sources.factories.rimes.RimesSourceInfo;
import com.brabetor.di.sources.factories.sql.SQLInfo;
import com.brabetor.di.sources.factories.xml.XmlInfo;

public interface SourceInfoVisitor {
	void visit(FileInfo fileInfo);

	void visit(SQLInfo sqlInfo);

	void visit(XmlInfo xmlInfo);

	void visit(RimesSourceInfo rimesSourceInfo);
}
