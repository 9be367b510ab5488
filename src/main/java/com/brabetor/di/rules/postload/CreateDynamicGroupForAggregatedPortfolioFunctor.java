/*
 * Post-load functor that queues an insert of a dynamic portfolio lot for each loaded aggregated
 * portfolio whose code is not yet found in the database. Each lot's XML filter points at that
 * portfolio's ID. process collects rows into a lazily built batch creator bound to the first
 * context's Db, flushing every 100 rows, and apply flushes the rest and closes the batch. After
 * apply the creator is dropped, so a later process call starts a new batch.
 */
package com.brabetor.di.rules.postload;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

public class CreateDynamicGroupForAggregatedPortfolioFunctor implements PostLoadRule.PostLoadFunctor {

	/**
	 * Null until the first process call, and null again after each apply.
	 */
	private DynamicGroupBatchCreator batchCreator;

	@Override
	public void process(ManagedObject mo, RulesManager.RulesContext rulesContext) {
		if(batchCreator == null) {
			batchCreator = new DynamicGroupBatchCreator(rulesContext.getDb());
		}
		// Both tests must hold: the portfolio type equals AGGREGATED, and a query on the portfolio
		// code finds no existing portfolio.
		if (IntegerUtils.equals(mo.get(PortfolioType.PORTFOLIO_TYPE), TPortfolioTypeType.AGGREGATED)
				&& portfolioDoesNotExist(mo, rulesContext.getDb())) {
			batchCreator.create(portfolioLotName(mo), xmlFilter(mo), mo.get(PortfolioType.TECH_ENTITY_ID));
		}
	}
	
	@Override
	public void apply(FollowupHandler followupHandler, Db db) {
		if(batchCreator != null) {
			// The field is cleared before flushing, so even if applyAll fails no closed creator is
			// left for later calls; finally closes it either way.
			DynamicGroupBatchCreator creator = batchCreator;
			batchCreator = null;
			try {
				creator.applyAll();
			} finally {
				creator.close();
			}
		}
	}

	private boolean portfolioDoesNotExist(ManagedObject mo, Db db) {
		return db.getQueryBuilder(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.CODE, mo.get(PortfolioType.CODE))).getQuery().executeAsMoList().isEmpty();
	}

	/**
	 * Portfolio name cut to fit the lot NAME field.
	 */
	private String portfolioLotName(ManagedObject mo) {
		return StringUtils.truncate(mo.get(PortfolioType.NAME), PortfolioLotType.NAME);
	}

	/**
	 * For a portfolio ID of 42 this gives: <filter> <or> <and> <criteria inAggregated='42'
	 * field='parentPtfId' objectType='PortfolioComposition'/> </and> </or> </filter>.
	 */
	private String xmlFilter(ManagedObject mo) {
		//@formatter:off
		StringBuilder xmlFilter = new StringBuilder();
		xmlFilter.append("<filter> ");
		xmlFilter.append("<or> ");
		xmlFilter.append("<and> ");
		xmlFilter.append("<criteria inAggregated='");
		xmlFilter.append(mo.get(PortfolioType.ID));
		xmlFilter.append("' field='parentPtfId' objectType='PortfolioComposition'/> ");
		xmlFilter.append("</and> </or> </filter>");
		//@formatter:on
		return xmlFilter.toString();
	}
	
	private static class DynamicGroupBatchCreator {
		
		private final UpdatableGenericAccessor<Integer> idAccessor;
		private final UpdatableGenericAccessor<String> nameAccessor;
		private final UpdatableGenericAccessor<Integer> lotTypeIdAccessor;
		private final UpdatableGenericAccessor<String> filterXmlAccessor;
		private final UpdatableGenericAccessor<Integer> techEntityAccessor;
		private final BatchCreator dynamicGroupCreator;
		private final Db db;
		
		private int count = 0;

		/**
		 * Each accessor is bound to one PortfolioLot column, so create sets the accessors and then
		 * has the batch creator add a row from their current values.
		 */
		private DynamicGroupBatchCreator(Db db) {
			this.db = db;
			idAccessor = new UpdatableGenericAccessor<>();
			nameAccessor = new UpdatableGenericAccessor<>();
			lotTypeIdAccessor = new UpdatableGenericAccessor<>();
			filterXmlAccessor = new UpdatableGenericAccessor<>();
			techEntityAccessor = new UpdatableGenericAccessor<>();
			dynamicGroupCreator = db.getCreateBuilder(PortfolioLotType.INSTANCE)
				.insertWithAccessor(PortfolioLotType.ID,idAccessor)
				.insertWithAccessor(PortfolioLotType.NAME, nameAccessor)
				.insertWithAccessor(PortfolioLotType.LOT_TYPE_ID, lotTypeIdAccessor)
				.insertWithAccessor(PortfolioLotType.DYNAMIC_LOT_FILTER_XML, filterXmlAccessor)
				.insertWithAccessor(PortfolioLotType.TECH_ENTITY_ID, techEntityAccessor)
				.getBatchCreator();
		}
		
		void create(String lotName, String filterXml, Integer techEntityId) {
			// Each lot takes a fresh ID, reserved one at a time from the Db.
			int currentId = db.getNextId(PortfolioLotType.INSTANCE, 1);
			idAccessor.setValue(currentId);
			nameAccessor.setValue(lotName);
			lotTypeIdAccessor.setValue(2);
			filterXmlAccessor.setValue(filterXml);
			techEntityAccessor.setValue(techEntityId);
			dynamicGroupCreator.create();
			count ++;
			// flush the batch every 100 creations
			if(count % 100 == 0) {
				applyAll();
			}
		}
		
		void applyAll() {
			dynamicGroupCreator.applyAll();
		}
		
		void close() {
			dynamicGroupCreator.close();
		}
	}
}
