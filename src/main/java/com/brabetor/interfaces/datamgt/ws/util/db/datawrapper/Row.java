package com.brabetor.interfaces.datamgt.ws.util.db.datawrapper;

import java.io.Serializable;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.TIMESTAMP;

public class Row implements Serializable {
    /** Donnees de la ligne */
    private Object[] data;

    /** Constructeur par defaut */
    public Row() {
        this.data = null;
    }

    /**
     * @param res Result set to build row from.
     */
    public Row(ResultSet res) throws SQLException {
        // Each slot i holds column i + 1; getValue reverses that offset.
        int dim = res.getMetaData().getColumnCount();
        this.data = new Object[dim];

        for (int i = 0; i < dim; i++) {
        	Object value = res.getObject(i + 1);

        	// Converts Oracle's TIMESTAMP into java.sql.Timestamp so the value does not depend on
        	// driver classes.
        	if (value instanceof TIMESTAMP) {
        		value = res.getTimestamp(i + 1);
        	}

        	// Managing binary data ...
        	if (isBinary(res, (i + 1))) {
        		// The whole CLOB text is read into a String. Length is cast to int, so content
        		// longer than Integer.MAX_VALUE does not fit.
        		if ((value != null) && (value instanceof Clob)) {
        			Clob clob = res.getClob(i + 1);
        			int length = (int) clob.length();

        			if (length == 0) {
        				value = "";
        			} else {
        				// getSubString is 1-based; start 1 and the full length take the entire
        				// content.
        				value = clob.getSubString(1l, length); // get the whole clob content
        			}
        		} else if (value != null) {
        			// Non-null binary, BLOB or NCLOB values that are not Clob instances are
        			// replaced by the marker "BINARY"; null stays null.
        			value = "BINARY";
        		}
        	}

            this.data[i] = value;
        }
    }

    /**
     * @param index indice
     */
    public Object getValue(int index) {
    	Object value = null;

        // 1-based index with only an upper bound check: 0 or below throws, and past the end
        // returns null.
        if ((this.data != null) && (this.data.length >= index)) {
            value = this.data[index - 1];
        }

        return value;
    }

    /**
     * @return retourne les donnees
     */
    public Object[] getData() {
        return data;
    }

    /**
     * @param d tableau des donnees a positionner
     */
    public void setData(Object[] d) {
        this.data = d;
    }

    /**
     * retourne la chaine concatenee
     */
    public String toString() {
    	StringBuilder s = new StringBuilder();

    	if (this.data != null) {
			for (Object aData : this.data) {
				// A null value appends "null", and each value is followed by "|".
				s.append(aData);
				s.append("|");
			}
        }
        return s.toString();
    }

    /**
     * Indique si la colonne spécifiée contient des données binaires ou de
     * type LOB (blob, clob, nclob).
     * @param res Jeu d'enregistrements.
     * @param idColumn Indice de la colonne concernée.
     * @return <code>true</code> s'il s'agit d'une donnée binaire.
     */
    private static boolean isBinary(ResultSet res, int idColumn) throws SQLException {
		boolean binary = false;
		int columnType = res.getMetaData().getColumnType(idColumn);

		if ((java.sql.Types.BINARY == columnType)
			|| (java.sql.Types.VARBINARY == columnType)
			|| (java.sql.Types.LONGVARBINARY == columnType)
			|| (java.sql.Types.BLOB == columnType)
			|| (java.sql.Types.CLOB == columnType)
			|| (java.sql.Types.NCLOB == columnType)) {
				binary = true;
		}

		return binary;
    }
}
