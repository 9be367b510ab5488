/*
 * Answers name and code lookups for currency schemas. Both getters go through getOrLoad, which
 * first looks in the MoSetBuilder's set by a single-field key and queries the database only on a
 * miss. A loaded row is added to the set so later calls for that id can find it there. When
 * loading returns null the getters answer an empty string, and nothing is added, so that id is
 * queried again next time.
 */
package com.brabetor.functionaltools.currencySchema;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.portfolio.CurrencySchemaType;

public class CurrencySchemaServiceImpl implements CurrencySchemaService {
    /**
     * Holds every schema row loaded so far; nothing here removes entries, so it grows for the life
     * of this service.
     */
    private final MoSetBuilder moSetBuilder = MoSetBuilder.init();
    private final Db db;

    public CurrencySchemaServiceImpl(Db db) {
        this.db = db;
    }

    @Override
    public String getCurrencySchemaName(int currencySchemaId) {
        ManagedObject mo = getOrLoad(currencySchemaId);
        return mo == null ? "" : (String) mo.get(CurrencySchemaType.NAME);
    }

    @Override
    public String getCurrencySchemaCode(int currencySchemaId) {
        ManagedObject mo = getOrLoad(currencySchemaId);
        return mo == null ? "" : (String) mo.get(CurrencySchemaType.CODE);
    }

    private ManagedObject getOrLoad(int currencySchemaId) {
        Key key = KeyBuilder.createSingle(CurrencySchemaType.INSTANCE, currencySchemaId);
        ManagedObject mo = moSetBuilder.getMoSet().findMo(key);
        if (mo == null) {
            mo = load(currencySchemaId);
            if (mo != null) {
                moSetBuilder.add(mo);
            }
        }
        return mo;
    }

    private ManagedObject load(int currencySchemaId) {
        return db.getQueryBuilder(
                CurrencySchemaType.INSTANCE,
                Constraints.equal(CurrencySchemaType.ID, currencySchemaId)
        )
                .selectAll()
                .getQuery()
                .executeAsMoList()
                .getFirstOrNull();
    }
}
