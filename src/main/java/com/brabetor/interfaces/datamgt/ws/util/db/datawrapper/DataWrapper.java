package com.brabetor.interfaces.datamgt.ws.util.db.datawrapper;

import java.io.Serializable;

/**
 * Donn&eacute;es ramen&eacute;es par une requ&ecirc;te : la description des colonnes et les
 * lignes.
 */
public class DataWrapper implements Serializable {

	/**
	 * Description des colonnes.
	 * @serial
	 */
	private MetaData metaData;

	/**
	 * Lignes du r&eacute;sultat, null quand la requ&ecirc;te n'en ram&egrave;ne pas.
	 * @serial
	 */
	private Row[] rows;

	/** Constructeur par d&eacute;faut, pour la s&eacute;rialisation. */
	public DataWrapper() {
		// constructeur par d&eacute;faut
	}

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

	/**
	 * Une ligne par enregistrement, valeurs s&eacute;par&eacute;es par "|".
	 */
	public String toString() {
		StringBuilder s = new StringBuilder();
		if (this.rows != null) {
			for (Row row : this.rows) {
				s.append(row);
				s.append("\n");
			}
		}
		return s.toString();
	}
}
