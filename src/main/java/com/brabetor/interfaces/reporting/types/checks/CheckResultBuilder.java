/*
 * Callback contract for collecting check findings while walking nested reporting objects. The
 * enter methods name a template, generation, book, document, format or delivery scope by id and
 * path, leave takes no arguments, and add records a Message with a resource path and id,
 * optionally with a FixAction.
 */
package com.brabetor.interfaces.reporting.types.checks;

import com.brabetor.core.message.Message;

public interface CheckResultBuilder {

	void add(Message errorMessage, String path, String ressourcePath, Integer ressourceId);

	void add(Message errorMessage, String path, String ressourcePath, Integer ressourceId, FixAction action);

	void enterTemplate(Integer tplId, String path);

	void enterGeneration(Integer genId, String path);

	void enterBook(Integer bookId, String path);

	void enterDocument(Integer docId, String path, String docName);

	void enterFormat(Integer formatId, String path);

	void enterDelivery(final Integer deliveryId, final Integer idCreation, final String path);

	void leave();

}
