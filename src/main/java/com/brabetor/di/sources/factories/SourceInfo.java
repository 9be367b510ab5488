/*
 * Lets a source settings object pass itself to a SourceInfoVisitor for double dispatch.
 */
package com.brabetor.di.sources.factories;

public interface SourceInfo {
	void visit(SourceInfoVisitor sourceInfoVisitor);
}
