/*
 * Holds the settings for reading XML files: the line tag, the XPath expressions keyed by position,
 * and the location data (url, repository path and naming convention) that FileInfo resolves into
 * input files. XmlSourceFactory compiles the XPaths in position order, so the position given to
 * addXPath decides which CSV column holds each result.
 */
package com.brabetor.di.sources.factories.xml;

import com.brabetor.core.multitenant.fileSystem.BOneFileSystem;
import com.brabetor.di.sources.factories.SourceInfo;
import com.brabetor.di.sources.factories.SourceInfoVisitor;
import com.brabetor.di.sources.factories.csv.FileInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XmlInfo implements SourceInfo {
	private final List<XPath> xPaths = new ArrayList<>();
	private String lineTag;
	private String path;
	private String namingConvention;
	private String url;

	public String getLineTag() {
		return lineTag;
	}

	public void setLineTag(String lineTag) {
		this.lineTag = lineTag;
	}

	/**
	 * Sorts the stored list in place by position on every call and returns only the expressions.
	 * Equal positions keep their insertion order because the sort is stable.
	 */
	public List<String> getXPaths() {
		Collections.sort(this.xPaths);
		List<String> result = new ArrayList<>();
		for (XPath xPath : xPaths) {
			result.add(xPath.getxPath());
		}
		return result;
	}


	public String getNamingConvention() {
		return namingConvention;
	}

	public void setNamingConvention(String namingConvention) {
		this.namingConvention = namingConvention;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Sets the same path that getPath returns.
	 */
	public void setRepositoryPath(String path) {
		this.path = path;

	}

	public void setUrl(String url) {
		this.url = url;
	}

	public FileInfo.FileSource[] getInputs(BOneFileSystem fileSystem) {
		return FileInfo.getFileSources(url, path, namingConvention, fileSystem);
	}

	public void addXPath(int position, String xPath) {
		xPaths.add(new XPath(position, xPath));
	}

	@Override
	public void visit(SourceInfoVisitor sourceInfoVisitor) {
		sourceInfoVisitor.visit(this);
	}

	/**
	 * Instances are compared by position only, which sets the column order.
	 */
	public static class XPath implements Comparable<XPath> {
		private final int pos;
		private final String xPath;

		public XPath(int pos, String xPath) {
			this.pos = pos;
			this.xPath = xPath;
		}

		int getPos() {
			return pos;
		}

		public String getxPath() {
			return xPath;
		}

		@Override
		public int compareTo(XPath otherXPath) {
			return Integer.compare(this.getPos(), otherXPath.getPos());
		}

	}
}
