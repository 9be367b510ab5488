/*
 * Base for checks on one source-holding line. check loads the portfolio share whose PORTF_SHARE_ID
 * matches the line's, then calls the subclass's perform with both objects and a private collector.
 * Each collected message is forwarded to the context's followup handler, and the result is FATAL
 * if any message was reported, NONE if none was. Subclasses only implement perform.
 */
package com.brabetor.di.rules.check.shares;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ShareSourceHoldingDateChecker implements
		CheckRule.SimpleMoChecker {

	@Override
	public FunctionalError check(ManagedObject shareSourceHoldingMo,
			RulesManager.RulesContext context) {
		Integer shareId = shareSourceHoldingMo
				.get(ShareSourceHoldingType.PORTF_SHARE_ID);
		ManagedObject portfolioShareMo = context.getDb()
				.getQueryBuilder(PortfolioShareClassType.INSTANCE,
						Constraints.equal(
								PortfolioShareClassType.PORTF_SHARE_ID,
								shareId)).selectAll().getQuery()
				.executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

		// A new collector per call keeps messages from one line out of the result for another.
		MessageCollector messageCollector = new MessageCollector();
		perform(shareSourceHoldingMo, portfolioShareMo, messageCollector);

		if (messageCollector.isEmpty()) {
			return FunctionalError.NONE;
		}

		// Messages reach the followup handler in the order perform reported them, with null for
		// both other arguments.
		for (Message error : messageCollector) {
			context.getFollowupHandler().addMessage(null, error, null);
		}

		return FunctionalError.FATAL;
	}

	protected abstract void perform(ManagedObject shareSourceHoldingMo,
			ManagedObject portfolioShareMo, MoReport report);

	private static class MessageCollector implements MoReport,
			Iterable<Message> {

		private final List<Message> errors;

		private MessageCollector() {
			super();
			this.errors = new ArrayList<>();
		}

		/**
		 * The MO key and field are discarded, so only the message text survives into the followup.
		 */
		@Override
		public void addMessage(Key moKey, Field field, Message message) {
			errors.add(message);
		}

		boolean isEmpty() {
			return errors.isEmpty();
		}

		@Override
		public Iterator<Message> iterator() {
			return errors.iterator();
		}

	}

}
