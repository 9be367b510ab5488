/*
 * Stand-in of the application server (the client's host, which is not part of this code): its
 * RestitutionEquityService, the equity attribution results of its database.
 */
package standin.server;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.isNull;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;
import static com.brabetor.core.sql.constraints.Constraints.or;
import static com.brabetor.metamodel.results.AttrPerfEffectsType.BEGIN_DATE;
import static com.brabetor.metamodel.results.AttrPerfEffectsType.END_DATE;
import static com.brabetor.metamodel.results.AttrPerfEffectsType.FREQUENCY_ID;
import static com.brabetor.metamodel.results.AttrPerfEffectsType.INSTRUMENT_ID;
import static com.brabetor.metamodel.results.AttrPerfEffectsType.PORTFOLIO_ID;
import static com.brabetor.metamodel.results.AttrPerfEffectsType.PORTF_CONFIG_ID;
import static com.brabetor.metamodel.results.AttrPerfEffectsType.UD_SEGMENT_ID;
import static com.brabetor.metamodel.results.AttrPerfEffectsType.USER_DEFINED_GROUP_ID;
import static standin.server.StandInRows.equalIfSet;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.dao.PortfolioDAO;
import com.brabetor.metamodel.param.AssetClassLotCompoType;
import com.brabetor.metamodel.param.PortfolioLotCompoType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrPerfEffectsType;
import com.brabetor.model.attr.ATTRInstrRef;
import com.brabetor.model.attr.AttrPerfEffects;
import com.brabetor.model.drim.Portfolio;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of {@link AttrPerfEffectsType} of the configuration and frequency whose period lies in the
 * one asked. A level is the root of the classification (the row whose group is its segment), a group
 * or an instrument of it; an asset class lot takes the group of each of its portfolios. Without the
 * right to see all results, a portfolio's results end at its approval date, as the client's own
 * result screens filter them. The portfolios and instruments come through the code's DAOs.
 */
public class StandInRestitutionEquityService {

	public List<AttrPerfEffects> getAttrPerfEffectsAtLevelOnPeriod(Integer portfId, Integer portfConfigId, Integer frequencyId, Integer groupId,
			Integer instrId, Date begDate, Date endDate, Integer currencyIdCalcul, boolean viewAllResults) {
		Constraint group = groupId != null ? equal(USER_DEFINED_GROUP_ID, groupId) : instrId == null ? equal(USER_DEFINED_GROUP_ID, UD_SEGMENT_ID) : null;
		return effects(viewAllResults, equal(PORTFOLIO_ID, portfId), equalIfSet(PORTF_CONFIG_ID, portfConfigId), equalIfSet(FREQUENCY_ID, frequencyId),
				period(begDate, endDate), group, instrId == null ? isNull(INSTRUMENT_ID) : equal(INSTRUMENT_ID, instrId));
	}

	public List<AttrPerfEffects> getAttrPerfEffectsForPortfLot(Integer portfLotId, Integer portfConfigId, Integer frequencyId, Date begDate,
			Date endDate, Integer currencyIdCalcul, boolean viewAllResults, int portfId) {
		return effects(viewAllResults, equal(PORTFOLIO_ID, PortfolioLotCompoType.PORTFOLIO_ID), equal(PortfolioLotCompoType.PORTFOLIO_LOT_ID, portfLotId),
				equalIfSet(PORTF_CONFIG_ID, portfConfigId), equalIfSet(FREQUENCY_ID, frequencyId), period(begDate, endDate), root());
	}

	public List<AttrPerfEffects> getAttrPerfEffectsForAllPortfs(int userId, Integer portfConfigId, Integer frequencyId, Date begDate, Date endDate,
			Integer currencyIdCalcul, boolean viewAllResults) {
		return effects(viewAllResults, equalIfSet(PORTF_CONFIG_ID, portfConfigId), equalIfSet(FREQUENCY_ID, frequencyId), period(begDate, endDate), root());
	}

	public List<AttrPerfEffects> getAttrPerfEffectsForAssetClassLot(Integer assetClassLotId, Integer frequencyId, Date begDate, Date endDate,
			Integer currencyIdCalcul, boolean viewAllResults) {
		return effects(viewAllResults, equal(PORTFOLIO_ID, AssetClassLotCompoType.PORTFOLIO_ID), equal(PORTF_CONFIG_ID, AssetClassLotCompoType.PORTF_CONFIG_ID),
				equal(USER_DEFINED_GROUP_ID, AssetClassLotCompoType.UD_GROUP_ID), equal(AssetClassLotCompoType.ASSET_CLASS_LOT_ID, assetClassLotId),
				equalIfSet(FREQUENCY_ID, frequencyId), period(begDate, endDate), isNull(INSTRUMENT_ID));
	}

	private static Constraint period(Date begDate, Date endDate) {
		return and(begDate == null ? null : greaterThan(BEGIN_DATE, begDate), endDate == null ? null : lesserThan(END_DATE, endDate));
	}

	private static Constraint root() {
		return and(equal(USER_DEFINED_GROUP_ID, UD_SEGMENT_ID), isNull(INSTRUMENT_ID));
	}

	private static List<AttrPerfEffects> effects(boolean viewAllResults, Constraint... constraints) {
		Constraint approved = viewAllResults ? null : and(equal(PORTFOLIO_ID, PortfolioType.ID),
				or(lesserThan(END_DATE, PortfolioType.APPROVAL_TO_DATE), isNull(PortfolioType.APPROVAL_TO_DATE)));
		return StandInRows.read(db -> {
			MoList mos = StandInRows.rows(db, AttrPerfEffectsType.INSTANCE, and(constraints), approved);
			Map<Integer, ATTRInstrRef> instrRefs = StandInRows.instrRefs(db, mos.getUniqueValues(INSTRUMENT_ID));
			PortfolioDAO portfolioDAO = new PortfolioDAO(db);
			Map<Integer, Portfolio> portfolios = new HashMap<>();
			List<AttrPerfEffects> effects = new ArrayList<>();
			mos.forEach(mo -> effects.add(AttrPerfEffects.of(mo, instrRefs,
					portfolios.computeIfAbsent(mo.get(PORTFOLIO_ID), portfolioDAO::getPortfolio))));
			return effects;
		});
	}
}
