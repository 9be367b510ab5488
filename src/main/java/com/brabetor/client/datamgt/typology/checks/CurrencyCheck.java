/*
 * Validates how the currencies that share one ISO code are tied to valuation points, and checks
 * each code only once. The default valuation point is looked up once, when the object is built,
 * from the set given to the constructor. process then gathers every currency with the visited
 * currency's ISO code and reports errors on those currency records. A set of codes already handled
 * makes later currencies of the same code return at once, and reset clears that set so the
 * instance can serve another run.
 */
package com.brabetor.client.datamgt.typology.checks;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.utils.CurrencyLgStringifier;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class CurrencyCheck implements MoCheck {

    /**
     * ISO codes handled since the last reset, so each group of currencies that share a code is
     * validated only when its first member is visited.
     */
    private final Set<String>                         alreadyCheckedMainCurrencies = new HashSet<>();

    /**
     * Resolved once from the constructor's set and reused by every process call; null when no
     * valuation point is flagged as default.
     */
    private final ManagedObject                       defaultValuationPointMo;

    private final CurrencyLgStringifier               currencyLgStringifier        = new CurrencyLgStringifier();

    public CurrencyCheck(MoSet moSet) {
        // If several points are flagged as default, only the first one returned is kept here.
        this.defaultValuationPointMo = moSet.getAll(TValuationPointType.INSTANCE, new MoFieldFilter(TValuationPointType.IS_DEFAULT, true)).getFirstOrNull();
    }

    @Override
    public ObjectType getTargetType() {
        return TCurrencyType.INSTANCE;
    }

    @Override
    public ObjectType[] getOtherExpectedTypes() {
        return new ObjectType[0];
    }

    @Override
    public void process(ManagedObject currencyMoToCheck, Date beginDate,
            Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
        // On ne continue pas si pas de valo point par défaut. La validation doit être faite ailleurs
        if (defaultValuationPointMo == null) {
            // Without a default point none of the rules below can be judged, so no error is raised
            // and the code is not marked as checked.
            return;
        }

        String currencyIsoCode = currencyMoToCheck.get(TCurrencyType.CURRENCY_ISO_CODE);
        if (alreadyCheckedMainCurrencies.contains(currencyIsoCode)) {
            return;
        }
        // The code is recorded before validation, so a group that produces errors is still not
        // checked again for its other members.
        alreadyCheckedMainCurrencies.add(currencyIsoCode);
        Integer defaultValuationPointId = defaultValuationPointMo.get(TValuationPointType.ID);

        // Sorting by ID makes index 0 the lowest-ID currency, which is the record that carries the
        // group-level "no default" message below.
        MoList currencyMos = moSet.find(TCurrencyType.INSTANCE, TCurrencyType.CURRENCY_ISO_CODE, currencyIsoCode).sort(MoSorter.initWithField(TCurrencyType.ID));
        // A currency alone under its code may have no valuation point or the default one; with
        // default 3, point 5 is an error, while point 3 or null passes.
        if (currencyMos.size() == 1) {
            ManagedObject currencyMo = currencyMos.getFirstOrNull();
            Integer valuationPointId = currencyMo.get(TCurrencyType.VALUATION_POINT_ID);
            if ((valuationPointId != null) && !IntegerUtils.equals(defaultValuationPointId, valuationPointId)) {
                report.addMessage(currencyMo.getKey(), TCurrencyType.VALUATION_POINT_ID,
                        Message.error("msg.currency.valuation.point.on.unique.currency.null.or.default").setLgEntity("DEFAULT_VALUATION_POINT", defaultValuationPointMo.getKey()));
            }
            return;
        }

        // With several currencies every one must name a point, no two may share one, and one of
        // them must be the default; with default 3 and points 3, 5, 5, the second 5 is flagged.
        Set<Integer> valuationPoints = new HashSet<>();
        for (ManagedObject currencyMo : currencyMos) {
            Integer valuationPointId = currencyMo.get(TCurrencyType.VALUATION_POINT_ID);
            if (valuationPointId == null) {
                report.addMessage(currencyMo.getKey(), TCurrencyType.VALUATION_POINT_ID,
                        Message.error("msg.currency.missing.valuation.point").set("CURRENCY_NAME", currencyLgStringifier.toString(currencyMo, moSet)));
                // A null point is never added to the set, so it cannot count as the default in the
                // final test.
                continue;
            }
            if (valuationPoints.contains(valuationPointId)) {
                report.addMessage(currencyMo.getKey(), TCurrencyType.VALUATION_POINT_ID,
                        Message.error("msg.currency.not.same.valuation.point").set("ISO_CODE", currencyIsoCode));
            }
            valuationPoints.add(valuationPointId);
        }
        // With default 3 and points 5 and 7, neither currency has the default, so one error goes
        // on the first sorted currency.
        if (!valuationPoints.contains(defaultValuationPointId)) {
            report.addMessage(currencyMos.get(0).getKey(), TCurrencyType.VALUATION_POINT_ID,
                    Message.error("msg.currency.no.default.valuation.point.defined.for.iso").setLgEntity("DEFAULT_VALUATION_POINT", defaultValuationPointMo.getKey()).set("ISO_CODE", currencyIsoCode));
        }
    }

    @Override
    public void reset() {
        // Clearing the handled codes lets the same instance validate every group again on the next
        // run.
        alreadyCheckedMainCurrencies.clear();
    }
}
