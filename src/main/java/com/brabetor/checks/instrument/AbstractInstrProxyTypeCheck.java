/*
 * Base class for checks on instrument proxy rows. It fixes the target type to proxies, declares
 * instruments as an extra expected type, and gives subclasses two query helpers that run on the
 * shared MoAccess. loadProxiesForSourceId fetches every proxy row with a given source instrument.
 * loadActiveInstrument fetches one enabled instrument by id, with its name and maturity date.
 */
package com.brabetor.checks.instrument;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrProxyType;

import java.util.Date;
import java.util.List;

public abstract class AbstractInstrProxyTypeCheck implements MoCheck
{
    /**
     * Package-private so subclasses can run their own queries and reach its description handler.
     */
    final MoAccess moAccess;

    AbstractInstrProxyTypeCheck(MoAccess moAccess)
    {
        this.moAccess = moAccess;
    }

    @Override
    public ObjectType getTargetType()
    {
        return InstrProxyType.INSTANCE;
    }

    @Override
    public ObjectType[] getOtherExpectedTypes()
    {
        return new ObjectType[] { ATTRInstrumentType.INSTANCE };
    }

    @Override
    public void reset()
    {
    }

    /**
     * Runs a query through moAccess instead of reading the ReadOnlyMoSet, so proxy rows outside
     * the batch being checked are compared as well; all attributes are selected.
     */
    List<ManagedObject> loadProxiesForSourceId(Integer srcInstrId)
    {
        return moAccess.runQueries(new MoQuery[]
                { moAccess.startQuery(InstrProxyType.INSTANCE,
                        Constraints.equal(InstrProxyType.INSTR_SOURCE_ID, srcInstrId)).selectAll() });
    }

    /**
     * Only NAME and MATURITY_DATE are selected, so callers should not rely on other attributes of
     * the result being present.
     */
    ManagedObject loadActiveInstrument(Integer instrId, Date date)
    {
        List<?> instruments = moAccess.runQueries(new MoQuery[]
                { moAccess.startQuery(ATTRInstrumentType.INSTANCE, Constraints.and(
                        Constraints.equal(ATTRInstrumentType.ID, instrId),
                        ATTRInstrumentType.getInstrumentEnabledConstraint()))
                        .select(ATTRInstrumentType.NAME)
                        .select(ATTRInstrumentType.MATURITY_DATE) });
        // Null means no enabled instrument has that id; otherwise the first row is returned.
        if (instruments.isEmpty())
        {
            return null;
        }
        return (ManagedObject) instruments.get(0);

    }
}
