package com.brabetor.interfaces.datamgt.ws.util.db.datawrapper;

import java.io.Serializable;

/**
 * Donn&eacute;es ramen&eacute;es par JDBC : the column descriptions and the rows of a query
 * result. A bean with a default constructor and setters like its siblings, as it travels inside
 * {@link Result}.
 */
public class DataWrapper implements Serializable {

	/** Description des colonnes */
	private MetaData metaData;

	/** Lignes de la requete */
	private Row[] rows;

	/** Constructeur par defaut */
	public DataWrapper() {
		this.metaData = null;
		this.rows = null;
	}

	/**
	 * @param metaData column descriptions
	 * @param rows rows read, possibly null
	 */
	public DataWrapper(MetaData metaData, Row[] rows) {
		this.metaData = metaData;
		this.rows = rows;
	}

	public MetaData getMetaData() {
		return metaData;
	}

	public void setMetaData(MetaData metaData) {
		this.metaData = metaData;
	}

	public Row[] getRows() {
		return rows;
	}

	public void setRows(Row[] rows) {
		this.rows = rows;
	}
}
