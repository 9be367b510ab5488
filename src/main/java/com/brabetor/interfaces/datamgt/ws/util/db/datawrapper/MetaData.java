package com.brabetor.interfaces.datamgt.ws.util.db.datawrapper;

import java.io.Serializable;

/**
 * 
 * Contient les informations sur chaque colonne.
 */
public class MetaData implements Serializable {

	/**
	 * Parallel arrays indexed from 0; entry i of both describes column i + 1. Both stay null until
	 * the setters are called.
	 */
	private String[] name = null;
	private int[] displaySize = null;
	
	
	/** constructeur */
	public MetaData() {
		// constructeur par d&eacute;faut
	}
	
	/**
	 * Retourne le nombre de colonnes dans le r&eacute;sultat de la requ&ecirc;te
	 * @return Le nombre de colonnes.
	 */
	public int getColumnCount() {
		int count = 0;
		if (this.name != null) {
			count = this.name.length;
		}
		return count;
	}

	/**
	 * Retour le nom de la colonne &agrave; la position indiqu&eacute;e en
	 * param&egrave;tre.
	 * @param index Num&eacute;ro de la colonne.
	 * @return Nom de la colonne ou <code>null</code>.
	 */
	public String getColumnName(int index) {
		String colName = null;
		// Index is 1-based like JDBC. Only the upper bound is checked: index 0 or below throws
		// ArrayIndexOutOfBoundsException, and an index past the end returns null.
		if ((this.name != null) && (this.name.length >= index)) {
			colName = this.name[index - 1];
		}
		return colName;
	}

	/**
	 * Retourne le nombre maximum de caract&egrave;res n&eacute;cessaire pour
	 * afficher les valeurs de la colonne.
	 * @param index Num&eacute;ro de la colonne.
	 * @return Nombre de caract&egrave;res ou 0 si la taille de la colonne n'est
	 *   pas disponible.
	 */
	public int getColumnDisplaySize(int index) {
		int size = 0;
		// Same 1-based rule as getColumnName; past the end gives 0. The bound uses displaySize, so
		// it can differ from name's length if the two setters got arrays of different sizes.
		if ((this.displaySize != null) && (this.displaySize.length >= index)) {
			size = this.displaySize[index - 1];
		}
		return size;
	}

	/**
	 * Retourne un tableau contenant le nom de toutes les colonnes. Les indices
	 * du tableau commencent &agrave; 0.
	 * @return Nom des colonnes.
	 */
	public String[] getName() {
		return name;
	}

	/**
	 * D&eacute;finit la valeur de l'attribut <code>name</code>.
	 * @param name Tableau contenant les noms des colonnes.
	 */
	public void setName(String[] name) {
		this.name = name;
	}

	/**
	 * Retourne une chaine de caract&egrave;res concat&eacute;nant les noms
	 * de toutes les colonnes, chacun suivi d'un "|".
	 * @return Une concat&eacute;nation des noms.
	 */
	public String toString() {
		// A trailing "|" is always present, e.g. {"A","B"} gives "A|B|"; null names give "".
		String s = "";
		if (this.name != null) {
			for (int i = 0; i < this.name.length; i++) {
				s = s + this.name[i] + "|";
			}
		}
		return s;
	}

	/**
	 * Obtiens la taille maximale de chaque colonne.
	 * @return Tableau des tailles d'affichage de chaque colonne.
	 */
	public int[] getDisplaySize() {
		return displaySize;
	}

	/**
	 * D&eacute;finit la valeur de l'attribut <code>displaySize</code>.
	 * @param displaySize Tailles d'affichage des colonnes.
	 */
	public void setDisplaySize(int[] displaySize) {
		this.displaySize = displaySize;
	}

	
}
