/*
 * Creates one SQLSource from the factory's SQLInfo. A MessageException raised during construction
 * is recorded on the message handler, then rethrown to the caller.
 */
package com.brabetor.di.sources.factories.sql;

import com.brabetor.core.exception.MessageException;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.sources.Source;
import com.brabetor.di.sources.factories.SourceFactory;

public class SqlSourceFactory implements SourceFactory {
	private final SQLInfo sqlInfo;

	public SqlSourceFactory(SQLInfo sqlInfo) {
		this.sqlInfo = sqlInfo;
	}

	@Override
	public Source[] create(FollowupHandler followupHandler, DIMessageHandler messageHandler) {
		try {
			final Source source = new SQLSource(sqlInfo, followupHandler);
			return new Source[] { source };

		} catch (MessageException e) {
			messageHandler.addMessage(null, e.getFunctionalMessage());
			throw e;
		}
	}
}
