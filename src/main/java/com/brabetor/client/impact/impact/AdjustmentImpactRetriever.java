/*
 * Turns one entity id and an entity selection mode into a list of impacts. The class is both the
 * selection-mode visitor and the retriever: retrieveImpacts hands the stored mode back to this
 * object, and the visit method for that mode appends to the impacts list. The portfolio,
 * all-portfolio and portfolio-lot modes each add an AdjustmentImpact, the share mode adds a
 * ModificationDateImpact, and every other mode adds nothing.
 */
package com.brabetor.client.impact.impact;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.interfaces.impact.types.AdjustmentImpact;
import com.brabetor.interfaces.impact.types.ChangeType;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.interfaces.impact.types.ImpactRetriever;
import com.brabetor.interfaces.impact.types.ModificationDateImpact;
import com.brabetor.interfaces.impact.types.PortfolioLotResolutionData;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.entities.EntitySelectionModeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdjustmentImpactRetriever implements EntitySelectionModeUtils.EntitySelectionModeVisitor, ImpactRetriever {
	
	private final int entityId;
	
	private final ChangeType changeType;
	
	private final Date beginDate;
	
	private final EntitySelectionMode entitySelectionMode;
	
	/**
	 * Only the visit methods fill this list, and retrieveImpacts returns this same list rather
	 * than a copy.
	 */
	private final List<Impact> impacts = new ArrayList<>();
	
	private final PortfolioLotResolutionData portfolioLotResolutionData;
	
	public AdjustmentImpactRetriever(
		int entityId,
		ChangeType changeType,
		Date beginDate,
		EntitySelectionMode entitySelectionMode,
		PortfolioLotResolutionData portfolioLotResolutionData
	) {
		this.entityId = entityId;
		this.changeType = changeType;
		this.beginDate = beginDate;
		this.entitySelectionMode = entitySelectionMode;
		this.portfolioLotResolutionData = portfolioLotResolutionData;
	}
	
	/**
	 * This form reaches only two modes: true maps to PORTFOLIO_LOT and false maps to PORTFOLIO,
	 * through getEntitySelectionMode.
	 */
	public AdjustmentImpactRetriever(
		int entityId,
		ChangeType changeType,
		Date beginDate,
		boolean isPortfolioLot,
		PortfolioLotResolutionData portfolioLotResolutionData
	) {
		this(entityId, changeType, beginDate, getEntitySelectionMode(isPortfolioLot), portfolioLotResolutionData);
	}
	
	/**
	 * Builds the same portfolio key as visitPortfolio. The fourth AdjustmentImpact argument is
	 * null here, the slot that LaunchDoubleCountingImpactRetriever fills with its end date.
	 */
	public void visitAllPortfolios() {
		Key key = KeyBuilder.createSingle(PortfolioType.INSTANCE, entityId);
		impacts.add(new AdjustmentImpact(key, changeType, beginDate, null, false, portfolioLotResolutionData));
	}
	
	public void visitPortfolio() {
		final Key key = KeyBuilder.createSingle(PortfolioType.INSTANCE, entityId);
		impacts.add(new AdjustmentImpact(key, changeType, beginDate, null, false, portfolioLotResolutionData));
	}
	
	/**
	 * Gives the same impact as the portfolio case, but the key is typed as a portfolio lot, so
	 * entityId is read as a lot id.
	 */
	public void visitPortfolioLot() {
		Key key = KeyBuilder.createSingle(PortfolioLotType.INSTANCE, entityId);
		impacts.add(new AdjustmentImpact(key, changeType, beginDate, null, false, portfolioLotResolutionData));
	}
	
	/**
	 * A share gets a ModificationDateImpact built from its begin date only, and the lot resolution
	 * data is not passed on.
	 */
	public void visitShare() {
		Key shareKey = KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, entityId);
		impacts.add(new ModificationDateImpact(shareKey, changeType, beginDate));
	}
	
	/**
	 * This mode and the ones below add nothing, so retrieveImpacts returns an empty list for them.
	 */
	public void visitSettingGroup() {
	
	}
	
	public void visitIndex() {
	
	}
	
	public void visitIndexLot() {
	
	}
	
	public void visitBenchmark() {
	
	}
	
	public void visitBenchmarkLot() {
	
	}
	
	public void visitFirm() throws Exception {
	
	}
	
	public void visitComposite() throws Exception {
	
	}
	
	public void visitCompositeLot() throws Exception {
	
	}
	
	public void visitXPerf() {
	
	}
	
	public void visitThirdParty() throws Exception {
	
	}
	
	public void visitEmpty() throws Exception {
	
	}
	
	@Override
	public List<Impact> retrieveImpacts() {
		EntitySelectionModeUtils.safeVisit(entitySelectionMode, this);
		return impacts;
	}
	
	private static EntitySelectionMode getEntitySelectionMode(boolean isPortfolioLot) {
		return isPortfolioLot ? EntitySelectionMode.PORTFOLIO_LOT : EntitySelectionMode.PORTFOLIO;
	}
}
