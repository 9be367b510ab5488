/*
 * Stand-in of the application server (the client's host, which is not part of this code): its
 * PerfEffectsService, the fixed income attribution results of its database.
 */
package standin.server;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;
import static com.brabetor.metamodel.results.AttxPerfEffectsType.BEGIN_DATE;
import static com.brabetor.metamodel.results.AttxPerfEffectsType.CALCUL_DATE;
import static com.brabetor.metamodel.results.AttxPerfEffectsType.END_DATE;
import static com.brabetor.metamodel.results.AttxPerfEffectsType.FREQUENCY_ID;
import static com.brabetor.metamodel.results.AttxPerfEffectsType.INSTRUMENT_ID;
import static com.brabetor.metamodel.results.AttxPerfEffectsType.PORTFOLIO_ID;
import static com.brabetor.metamodel.results.AttxPerfEffectsType.PORTF_CONFIG_ID;
import static com.brabetor.metamodel.results.AttxPerfEffectsType.UD_SEGMENT_ID;
import static com.brabetor.metamodel.results.AttxPerfEffectsType.USER_DEFINED_GROUP_ID;
import static standin.server.StandInRows.equalIfSet;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.interfaces.fia.ws.PerfEffectsService;
import com.brabetor.metamodel.results.AttxPerfEffectsType;
import com.brabetor.model.attr.ATTRInstrRef;
import com.brabetor.model.attr.AttxPerfEffects;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The rows of {@link AttxPerfEffectsType} of a portfolio, configuration and frequency: all of them at
 * an end date, by pages of {@link PerfEffectsService#MAX_ITEM_COUNT_BY_CALL} (the first is 1), or the
 * root of a classification (the row whose group is its segment) of a calculation date or over a
 * period. The instruments come through the code's InstrumentDAO; a row of a group has none.
 */
public class StandInPerfEffectsService {

	public AttxPerfEffects getPortfolioPerfEffects(Integer attrPerfId, Integer configId, Date date, Integer freqId, Integer segmentationId) {
		List<AttxPerfEffects> effects = effects(attrPerfId, configId, freqId, equal(CALCUL_DATE, date), root(segmentationId));
		return effects.isEmpty() ? null : effects.get(0);
	}

	public List<AttxPerfEffects> getPortfolioPerfEffectsWithConfig(Integer ptfId, Date beginDate, Date endDate, Integer freqId, Integer segmentId,
			Integer configId) {
		return effects(ptfId, configId, freqId, and(greaterThan(BEGIN_DATE, beginDate), lesserThan(END_DATE, endDate)), root(segmentId));
	}

	public List<AttxPerfEffects> getPerfEffects(Integer ptfId, Date date, Integer freqId, int callIndex, Integer configId) {
		List<AttxPerfEffects> effects = effects(ptfId, configId, freqId, equal(END_DATE, date));
		int from = Math.min(effects.size(), (callIndex - 1) * PerfEffectsService.MAX_ITEM_COUNT_BY_CALL);
		return new ArrayList<>(effects.subList(from, Math.min(effects.size(), from + PerfEffectsService.MAX_ITEM_COUNT_BY_CALL)));
	}

	private static Constraint root(Integer segmentId) {
		return and(equalIfSet(UD_SEGMENT_ID, segmentId), equal(USER_DEFINED_GROUP_ID, UD_SEGMENT_ID));
	}

	private static List<AttxPerfEffects> effects(Integer ptfId, Integer configId, Integer freqId, Constraint... constraints) {
		return StandInRows.read(db -> {
			MoList mos = db.getQueryBuilder(AttxPerfEffectsType.INSTANCE, and(equal(PORTFOLIO_ID, ptfId), equalIfSet(PORTF_CONFIG_ID, configId),
					equalIfSet(FREQUENCY_ID, freqId), and(constraints))).selectAll().orderBy(AttxPerfEffectsType.ID).getQuery().executeAsMoList();
			Map<Integer, ATTRInstrRef> instrRefs = StandInRows.instrRefs(db, mos.getUniqueValues(INSTRUMENT_ID));
			List<AttxPerfEffects> effects = new ArrayList<>();
			mos.forEach(mo -> {
				AttxPerfEffects effect = AttxPerfEffects.of(mo);
				effect.setInstrument(instrRefs.get(effect.getInstrId()));
				effects.add(effect);
			});
			return effects;
		});
	}
}
