/*
 * Validates a proxy's date. It reports an error when another proxy of the same source instrument
 * has the same date, an error when the proxy instrument matures before the proxy date, and a
 * warning when it matures before the date given at construction. The duplicate test runs over
 * every proxy of the source loaded by the base class, skipping the row itself by key. The maturity
 * tests use the enabled proxy instrument from loadActiveInstrument.
 */
package com.brabetor.checks.instrument;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrProxyType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class InstrProxyTypeDateCheck extends AbstractInstrProxyTypeCheck
{

    /**
     * Reference date for the maturity warning; it is set once per check and does not depend on the
     * begin or end date passed to process.
     */
    private final Date selectedDate;

    public InstrProxyTypeDateCheck(MoAccess moAccess, Date selectedDate)
    {
        super(moAccess);
        this.selectedDate = selectedDate;
    }

    @Override
    public void process(ManagedObject proxy, Date beginDate, Date endDate, ReadOnlyMoSet source,
            QueryBuilderFactory queryBuilderFactory, MoReport report)
    {
        Date proxyDate = proxy.get(InstrProxyType.DATE);
        Integer instrSrcId = proxy.get(InstrProxyType.INSTR_SOURCE_ID);
        Integer proxyId = proxy.get(InstrProxyType.INSTR_PROXY_ID);
        if (instrSrcId == null || proxyDate == null || proxyId == null)
        {
            return;
        }
        List<ManagedObject> proxiesToCheck = loadProxiesForSourceId(instrSrcId);
        for (ManagedObject proxyMo : proxiesToCheck)
        {
            // The proxy's own stored row is in the query result and must not be compared with
            // itself.
            if (proxyMo.getKey().equals(proxy.getKey()))
            {
                continue;
            }
            // One error is added for each other proxy with the same date; two such rows give two
            // errors, each naming the other row's ID.
            if (proxyDate.equals(proxyMo.get(InstrProxyType.DATE)))
            {
                report.addMessage(proxy.getKey(), InstrProxyType.DATE,
                        Message.error("msg.proxy.dateAlreadyExists")
                                .set("PROXY_ID", (Serializable) proxyMo.get(InstrProxyType.ID)));
            }
        }
        // Null when the proxy instrument is missing or not enabled, in which case both maturity
        // tests are skipped.
        ManagedObject proxyInstr = loadActiveInstrument(proxyId, proxyDate);
        checkMaturityDateValid(proxyDate, proxyInstr, proxy.getKey(), report);
    }

    private void checkMaturityDateValid(Date proxyDate, ManagedObject proxyInstr, Key proxyKey, MoReport report)
    {
        if (proxyInstr == null)
        {
            return;
        }
        Date maturityDate = proxyInstr.get(ATTRInstrumentType.MATURITY_DATE);
        if (maturityDate == null)
        {
            return;
        }
        // before is strict, so a maturity equal to the proxy date passes; the two tests are
        // independent, so one proxy can get both an error and a warning.
        if (maturityDate.before(proxyDate))
        {
            report.addMessage(proxyKey, InstrProxyType.DATE, Message.error("msg.proxy.hasNotValidMaturityDate")
                    .set("DATE", proxyDate).set("MATURITY", maturityDate));
        }
        if (maturityDate.before(selectedDate))
        {
            report.addMessage(proxyKey, InstrProxyType.DATE, Message
                    .warning("msg.proxy.maturityDateBeforeSelectedDate").set("DATE", selectedDate).set("MATURITY", maturityDate));

        }
    }

}
