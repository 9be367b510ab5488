package com.brabetor.interfaces.datamgt.ws.util.db.datawrapper;

import java.io.Serializable;

/**
 * Objet de communication entre le serveur et le client : Encapsule le résultat
 * de la requete.
 */
public class Result implements Serializable {
    
    /**
     * 0 : all OK.
     *
     * @serial
     */
    private String SQLState;
    
    /**
     * vide : r&eacute;sultat Ok.
     *
     * @serial
     */
    private String mess;

    /**
     * Donn&eacute;es ramen&eacute;es par JDBC
     *
     * @serial
     */
    private DataWrapper dataWrapper;
    
    /**
     * Le nombre de lignes de la requete
     *
     * @serial
     */
    private int lineCount;

    /**
     * La requete soumise au serveur.
     *
     * @serial
     */
    private String submitedRequest;

    /**
     * Indicateur de succ&eacute;s du traitement.
     * @serial
     */
    private boolean success;


    /** Constructeur par d&eacute;faut *. */
    public Result() {
        // Defaults: SQLState "0", empty message and request, no data, and success false until
        // setSuccess or setSuccessfull is called.
        this.SQLState = "0";
        this.mess = "";
        this.dataWrapper = null;
        this.lineCount = 0;
        this.submitedRequest = "";
        this.success = false;
    }
    /**
     * Constructeur avec param&egrave;tre.
     * @param md
     * @param rows
     */
    public Result(MetaData md, Row[] rows) {
        // Runs the default constructor first so the other fields get their defaults before the
        // data is set.
        this();
        this.dataWrapper = new DataWrapper(md, rows);
        // lineCount stays 0 when rows is null; otherwise it equals the number of rows, e.g. 3 rows
        // gives 3.
        if (dataWrapper.getRows() != null) {
            this.lineCount = dataWrapper.getRows().length;
        }
    }

    /**
     * Constructeur avec nombre de lignes en param&egrave;tre.
     * @param lineCount Nombre de lignes.
     */
    public Result(int lineCount)  {
        // Used for statements that return only a count; dataWrapper stays null, so callers must
        // not assume data is present.
        this();
        this.lineCount = lineCount;

    }

    /**
     * @return Returns the dataWrapper.
     */
    public DataWrapper getDataWrapper() {
        return dataWrapper;
    }
    
    
    /**
     * @return Returns the lines.
     */
    public int getNumberOfLine() {
        return lineCount;
    }
    
    /**
     * @return Returns the SQLState.
     */
    public String getSQLState() {
        return SQLState;
    }

    /**
     * @return Returns the mess.
     */
    public String getMess() {
        return mess;
    }


    /**
     * @param mess
     *            String to be set as mess.
     */
    public void setMess(String mess) {
        this.mess = mess;
    }

    /**
     * Retourne le message indiquant une erreur ou vide si tout est Ok.
     * @return Message d'erreur.
     */
    public String getMessage() {
        // Alias of getMess; both read and write the same field.
        return this.mess;
    }

    /**
     * D&eacute;finit le message d'erreur.
     * @param message Message d'erreur.
     */
    public void setMessage(String message) {
        this.mess = message;
    }

    /**
     * @param sqlState The SQLState to set.
     */
    public void setSQLState(String sqlState) {
        this.SQLState = sqlState;
    }

    /**
     * @param dataWrapper
     *            The dataWrapper to set.
     */
    public void setDataWrapper(DataWrapper dataWrapper) {
        this.dataWrapper = dataWrapper;
    }

    /**
     * @param lines
     *            The lines to set.
     */
    public void setLineCount(int lines) {
        this.lineCount = lines;
    }
    
    
    /**
     * Retourne la requ&ecirc;te ayant permis de produire ce r&eacute;sultat.
     * @return La requ&ecirc;te
     */
    public String getRequest() {
        return this.submitedRequest;
    }

    
    /**
     * Sp&eacute;cifie la requ&ecirc;te ayant produit le r&eacute;sultat.
     * @param sqlRequest Requ&ecirc;te.
     */
    public void setRequest(String sqlRequest) {
        this.submitedRequest = sqlRequest;
    }

    
    /**
     * Same value as getNumberOfLine.
     */
    public int getLineCount() {
        return lineCount;
    }

    /**
     * Same field as getRequest; setRequest and setSubmitedRequest write the same value.
     */
    public String getSubmitedRequest() {
        return submitedRequest;
    }

    public void setSubmitedRequest(String submitedRequest) {
        this.submitedRequest = submitedRequest;
    }

    /**
     * Same flag as isSuccess.
     */
    public boolean isSuccessfull() {
        return success;
    }
    
    /**
     * Retourne <code>true</code> si le traitement s'est d&eacute;roul&eacute;
     * sans probl&egrave;me.
     * 
     * @return true si le r&eacute;sultat encapsul&eacute; est correct.
     */
    public boolean isSuccess() {
        return success;
    }
    
    /**
     * D&eacute;finit l'indicateur de succ&egrave;s.
     * @param successfull
     */
    void setSuccess(boolean successfull) {
        // Package-private; code outside the package goes through setSuccessfull.
        this.success = successfull;
    }
    
    /**
     * D&eacute;finit l'indicateur de succ&egrave;s.
     * @param successfull
     */
    public void setSuccessfull(boolean successfull) {
        setSuccess(successfull);
    }
    
    
    public String toString() {
        // dataWrapper may be null, and string concatenation then prints "null".
        return "Submitted Request " + getRequest()  
        + "\nSql State :" + getSQLState() + " SQL Message : " + getMessage() + " \n Lines : "
                + getNumberOfLine() + " \n Resultat \n" + getDataWrapper();
    }
}
