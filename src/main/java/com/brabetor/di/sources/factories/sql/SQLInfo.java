package com.brabetor.di.sources.factories.sql;

import com.brabetor.di.sources.factories.SourceInfo;
import com.brabetor.di.sources.factories.SourceInfoVisitor;
import com.brabetor.di.sources.factories.transposed.TranspositionInfo;

/**
 * Settings of an SQL source, as read from the source XML: the database to query (an external data
 * source id, or else an url with its credentials), the query, the optional sub-query and the
 * transposition completed from the format.
 */
public class SQLInfo implements SourceInfo {

	private Integer externalDataSourceId;
	private String url;
	private String username;
	private String password;
	private String query;
	private String subQuery;
	private TranspositionInfo transpositionInfo;

	public Integer getExternalDataSourceId() {
		return externalDataSourceId;
	}

	public void setExternalDataSourceId(Integer externalDataSourceId) {
		this.externalDataSourceId = externalDataSourceId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getSubQuery() {
		return subQuery;
	}

	public void setSubQuery(String subQuery) {
		this.subQuery = subQuery;
	}

	public TranspositionInfo getTranspositionInfo() {
		return transpositionInfo;
	}

	public void setTranspositionInfo(TranspositionInfo transpositionInfo) {
		this.transpositionInfo = transpositionInfo;
	}

	@Override
	public void visit(SourceInfoVisitor sourceInfoVisitor) {
		sourceInfoVisitor.visit(this);
	}
}
