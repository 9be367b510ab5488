/*
 * Stand-in of the application server (the client's host, which is not part of this code): its
 * YieldCurveService.
 */
package standin.server;

import static com.brabetor.core.sql.constraints.Constraints.equal;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.rate.AttxYieldCurveAffectType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.model.attr.AttxYieldCurveAffect;
import com.brabetor.model.drim.YieldCurve;
import com.brabetor.model.drim.typology.TCurrency;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The yield curves, and their assignments to the portfolios of an organization and their currencies;
 * an assignment without id is a new one.
 */
public class StandInYieldCurveService {

	public List<YieldCurve> getYieldCurveList() {
		return StandInRows.read(db -> curves(db).values().stream().toList());
	}

	public List<AttxYieldCurveAffect> getYieldCurveAffectList(Integer techEntityId) {
		return StandInRows.read(db -> {
			Map<Integer, YieldCurve> curves = curves(db);
			Map<Integer, TCurrency> currencies = new HashMap<>();
			StandInRows.rows(db, TCurrencyType.INSTANCE).forEach(mo -> currencies.put(mo.get(TCurrencyType.ID), TCurrency.of(mo)));
			List<AttxYieldCurveAffect> affects = new ArrayList<>();
			StandInRows.rows(db, AttxYieldCurveAffectType.INSTANCE, equal(AttxYieldCurveAffectType.PORTFOLIO_ID, PortfolioType.ID),
					equal(PortfolioType.TECH_ENTITY_ID, techEntityId)).forEach(mo -> affects.add(AttxYieldCurveAffect.of(mo, currencies, curves)));
			return affects;
		});
	}

	public boolean saveYieldCurveAffectList(List<AttxYieldCurveAffect> attxYieldCurveAffects) {
		return StandInRows.write(db -> attxYieldCurveAffects.forEach(affect -> {
			ManagedObject mo = affect.toManagedObjectBuilder().getMo();
			StandInRows.save(db, affect.getId() != null ? mo : StandInRows.with(mo, AttxYieldCurveAffectType.ID, db.getNextId(AttxYieldCurveAffectType.INSTANCE, 1)));
		}));
	}

	public boolean deleteYieldCurveAffectList(List<AttxYieldCurveAffect> attxYieldCurveAffects) {
		return StandInRows.write(db -> attxYieldCurveAffects.forEach(affect -> StandInRows.delete(db, affect.toManagedObjectBuilder().getMo())));
	}

	private static Map<Integer, YieldCurve> curves(Db db) {
		Map<Integer, YieldCurve> curves = new HashMap<>();
		StandInRows.rows(db, YieldCurveType.INSTANCE).forEach(mo -> curves.put(mo.get(YieldCurveType.ID), YieldCurve.of(mo)));
		return curves;
	}
}
