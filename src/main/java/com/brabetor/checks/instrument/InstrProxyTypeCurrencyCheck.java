/*
 * Warns when a proxy's source instrument and its proxy instrument have different currencies.
 * process reads the source id, proxy id and date from the proxy row and loads both instruments in
 * a single query limited to enabled instruments. It then assigns each row to its role by id and
 * compares the two currency ids. The warning shows both currencies as text produced by the
 * description handler's stringifier.
 */
package com.brabetor.checks.instrument;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrProxyType;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class InstrProxyTypeCurrencyCheck extends AbstractInstrProxyTypeCheck
{

    public InstrProxyTypeCurrencyCheck(MoAccess moAccess)
    {
        super(moAccess);
    }

    @Override
    public void process(ManagedObject proxy, Date beginDate, Date endDate, ReadOnlyMoSet source,
            QueryBuilderFactory queryBuilderFactory, MoReport report)
    {
        Date proxyDate = proxy.get(InstrProxyType.DATE);
        Integer instrSrcId = proxy.get(InstrProxyType.INSTR_SOURCE_ID);
        Integer proxyId = proxy.get(InstrProxyType.INSTR_PROXY_ID);
        // A proxy missing any of the three values is skipped; the date is not used further here
        // but is still required.
        if (instrSrcId == null || proxyDate == null || proxyId == null)
        {
            return;
        }
        // Both ids go into one IN query, so the result holds at most two rows and never includes
        // disabled instruments.
        List<ManagedObject> instruments = loadInstruments(instrSrcId, proxyId);
        ManagedObject attrInstrSrc = null;
        ManagedObject attrInstrProxy = null;
        for (ManagedObject instrument : instruments)
        {
            // When the source and proxy ids are equal, the else-if only ever fills attrInstrSrc,
            // so attrInstrProxy stays null and the check below returns without a message.
            if (instrSrcId.equals(instrument.get(ATTRInstrumentType.ID)))
            {
                attrInstrSrc = instrument;
            }
            else if (proxyId.equals(instrument.get(ATTRInstrumentType.ID)))
            {
                attrInstrProxy = instrument;
            }
        }
        // If either instrument is missing or disabled, for example a disabled proxy instrument,
        // nothing is reported.
        if (attrInstrSrc == null || attrInstrProxy == null)
        {
            return;
        }
        if (!Utils.equals(attrInstrSrc.get(ATTRInstrumentType.CURRENCY_ID),
                attrInstrProxy.get(ATTRInstrumentType.CURRENCY_ID)))
        {
            // The stringifier for CURRENCY_ID turns each instrument's currency id into display
            // text, resolving it against the source set.
            MoStringifier stringifier = moAccess.getDescriptionHandler()
                    .getStringifier(ATTRInstrumentType.CURRENCY_ID);
            report.addMessage(proxy.getKey(), ATTRInstrumentType.CURRENCY_ID, Message.warning("msg.proxy.differentCurrency")
                    .set("CUR_PROXY_ID", stringifier.toString(attrInstrProxy, source))
                    .set("CUR_SRC_ID", stringifier.toString(attrInstrSrc, source)));
        }

    }

    /**
     * Only NAME and CURRENCY_ID are selected besides what identifies the row; the matching loop in
     * process reads ID from each result.
     */
    private List<ManagedObject> loadInstruments(Integer instrSrcId, Integer proxyId)
    {
        return moAccess.runQueries(new MoQuery[]
                { moAccess.startQuery(ATTRInstrumentType.INSTANCE,
                        Constraints.and(
                                Constraints.in(ATTRInstrumentType.ID, Arrays.asList(instrSrcId, proxyId)),
                                ATTRInstrumentType.getInstrumentEnabledConstraint()))
                        .select(ATTRInstrumentType.NAME)
                        .select(ATTRInstrumentType.CURRENCY_ID)

                });
    }

}
