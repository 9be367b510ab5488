/*
 * Reports an error when another proxy row of the same source instrument already points to the same
 * proxy instrument. process loads every proxy of the source, skips its own row by key, and for
 * each other row with an equal INSTR_PROXY_ID looks up the enabled proxy instrument. The message
 * names that instrument's id and name.
 */
package com.brabetor.checks.instrument;

import com.brabetor.core.message.Message;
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

public class InstrProxyTypeUnicityCheck extends AbstractInstrProxyTypeCheck
{

    public InstrProxyTypeUnicityCheck(MoAccess moAccess)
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
        if (instrSrcId == null || proxyDate == null || proxyId == null)
        {
            return;
        }
        List<ManagedObject> proxiesToCheck = loadProxiesForSourceId(instrSrcId);

        for (ManagedObject proxyMo : proxiesToCheck)
        {
            // The checked row is part of the loaded proxies and would otherwise match itself.
            if (proxyMo.getKey().equals(proxy.getKey()))
            {
                continue;
            }
            if (proxyId.equals(proxyMo.get(InstrProxyType.INSTR_PROXY_ID)))
            {
                // The lookup runs again for each duplicate with the same arguments; two other rows
                // pointing to the same proxy give two errors.
                ManagedObject proxyInstr = loadActiveInstrument(proxyId, proxyDate);
                // no active instrument found for the proxy id
                if (proxyInstr == null)
                {
                    // A duplicate whose proxy instrument is missing or disabled produces no error.
                    continue;
                }
                report.addMessage(proxy.getKey(), InstrProxyType.INSTR_PROXY_ID,
                        Message.error("msg.proxy.differentInstrumentProxy")
                                .set("ID", (Serializable) proxyInstr.get(ATTRInstrumentType.ID))
                                .set("NAME", (Serializable) proxyInstr.get(ATTRInstrumentType.NAME)));
            }
        }

    }

}
