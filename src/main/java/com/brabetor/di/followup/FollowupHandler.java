package com.brabetor.di.followup;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;

/**
 * Appelé tout au long du processus d'import.
 *
 * Permet de fournir des méthodes *UNIQUEMENT* pour l'historisation et le suivi de l'import.
 */
public interface FollowupHandler {

    /**
     * Handler that does nothing: session and audit ids come back null, so callers must handle
     * null.
     */
    FollowupHandler NULL=new FollowupHandler() {

        @Override
        public Integer createNewSession(String stream, Integer formatId) {
            return null;
        }

        @Override
        public void retrySession(Integer sessionId, Integer stepId) {}

        @Override
        public Integer getCurrentSessionId() {
            return null;
        }

        @Override
        public void enterSource(String sourceName)  {
        }

        @Override
        public Long initFormatedDataCreation(int currentLineNumber, String formatedLine) {
            return null;
        }

        @Override
        public void completeFormatedDataCreation(Integer statusId, boolean commitPlanned) {

        }

        @Override
        public void leaveSource()  {
        }

        @Override
        public void updateSessionRowCount(int rowCount) {
        }

        @Override
        public void enterTranscos() {
        }

        @Override
        public void enterLineTranscodifications(Long auditId) {
        }

        @Override
        public void leaveLineTranscodifications(Integer statusId, boolean commitPlanned) {
        }

        @Override
        public void leaveTranscos()  {
        }

        @Override
        public void foundDuplicateLine(Long auditId, Long duplicatedId, Message message, boolean onError) {
        }

        @Override
        public void enterLoads(boolean bestEffort) {
        }

        @Override
        public void enterLineLoads(Long auditId) {
        }

        @Override
        public void entryCreated(ObjectType objectType) {
        }

        @Override
        public void entryCreationCancelled(ObjectType objectType) {
        }

        @Override
        public void entryUpdated(ObjectType objectType) {
        }

        @Override
        public void entryPassed(ObjectType objectType) {
        }

        @Override
        public void leaveLineLoads(Integer statusId, boolean commitPlanned) {
        }

        @Override
        public void clearStats() {
        }

        @Override
        public void flushAllStates() {
        }

        @Override
        public void leaveLoads()  {
        }

        @Override
        public void addMessage(String streamField, Message message, Exception exceptionDetail) {

        }

        @Override
        public void addMessage(Integer column, String streamField, Message message, Exception exceptionDetail) {

        }
    };

    /**
     * Crée une nouvelle session d'import, et retourne son id.
     *
     * @param stream
     */
    Integer createNewSession(String stream, Integer formatId);

    /**
     * Enable retry from given error step
     * @param sessionId
     * @param stepId
     */
    void retrySession(Integer sessionId, Integer stepId);


    /**
     * Récupère l'Id de la session d'import en cours.
     * @return
     */
    Integer getCurrentSessionId();

    /**
     * Pour commencer à formater une source, sur laquelle seront aggrégées les erreurs éventuelles
     *
     * @param sourceName
     */
    void enterSource(String sourceName) ;

    /**
     * Appelée *par ligne* au début du formatage.
     * <p>
     * Retourne l'identifiant d'audit de la ligne.
     *
     * @param formatedLine le record
     */
    Long initFormatedDataCreation(int currentLineNumber, String formatedLine);

    /**
     * Termine la création de la donnée formatée issue d'une ligne de fichier, avec le statut donné.
     *
     * @param statusId
     */
    void completeFormatedDataCreation(Integer statusId, boolean commitPlanned);

    /**
     * Pour une source donnée, indique la fin du formatage
     */
    void leaveSource();

    /**
     * Writes the total row count to the current session and commits it straight away.
     */
    void updateSessionRowCount(int rowCount);

    /**
     * Entrée dans l'étape de transcodification
     */
    void enterTranscos();

    /**
     * Entrée dans la tentative de transco pour une ligne.
     *
     * @param auditId
     */
    void enterLineTranscodifications(Long auditId);

    /**
     * Sortie de la transco d'une ligne, avec son statut.
     *
     * @param statusId
     */
    void leaveLineTranscodifications(Integer statusId, boolean commitPlanned);

    /**
     * Sortie de l'étape de transcodification
     *
     */
    void leaveTranscos();

    /**
     * Signale une ligne en doublon.
     *
     *  @param auditId
     */
    void foundDuplicateLine(Long auditId, Long duplicatedId, Message message, boolean onError);

    /**
     * When bestEffort is false, logs are written through their own connection.
     */
    void enterLoads(boolean bestEffort);

    /**
     * Sets the audit row that the next log messages are attached to.
     */
    void enterLineLoads(Long auditId);

    void entryCreated(ObjectType objectType);

    void entryCreationCancelled(ObjectType objectType);

    void entryUpdated(ObjectType objectType);

    void entryPassed(ObjectType objectType);

    /**
     * Queues a status update for the current line; with commitPlanned the pending batches are
     * flushed.
     */
    void leaveLineLoads(Integer statusId, boolean commitPlanned);

    void clearStats();

    /**
     * May do nothing, as in both implementations here.
     */
    void flushAllStates();

    /**
     * Flushes and closes the load step's resources and saves the collected stats.
     */
    void leaveLoads();

    /**
     * Associates a message to a stream data field.
     */
    void addMessage(String streamField, Message message, Exception exceptionDetail);

    /**
     * Associates a message to a column and a stream data field.
     * @param column
     * @param streamField
     * @param message
     * @param exceptionDetail
     */
    void addMessage(Integer column, String streamField, Message message, Exception exceptionDetail);

    /**
     * Permet aux étapes de transformation de stocker des valeurs par défauts utilisées avant de les appliquer sur des dataFields
     * @return {@link DefaultValueHandler}
     */
    default DefaultValueHandler getDefaultValueHandler(){
        // By default no default values are tracked.
        return DefaultValueHandler.NULL;
    }

}
