/*
 * Loads the instrument-to-portfolio pairs from the portfolio share class table once, at
 * construction, and answers every later lookup from that in-memory map.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.mo.accessors.GenericAccessorHolder;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.util.HashMap;
import java.util.Map;

public class PortfShareManagerImpl implements PortfShareManager {

    /**
     * Filled only in the constructor; a later row for the same instrument overwrites an earlier
     * one.
     */
    private final Map<Integer, Integer> portfIdByInstrId = new HashMap<>();

    public PortfShareManagerImpl(Db db) {
        GenericAccessorHolder<Integer> instrIdAccessor = new GenericAccessorHolder<>();
        GenericAccessorHolder<Integer> portfIdAccessor = new GenericAccessorHolder<>();
        // The accessor holders are bound to the retrieved columns and read after each next();
        // try-with-resources closes the stream.
        try (MoStream moStream = db.getQueryBuilder(PortfolioShareClassType.INSTANCE)
                .retrieve(PortfolioShareClassType.INSTRUMENT_ID, instrIdAccessor)
                .retrieve(PortfolioShareClassType.PORTF_ID, portfIdAccessor).getQuery().executeAsStream()) {
            while (moStream.next()) {
                this.portfIdByInstrId.put(instrIdAccessor.getAccessor().get(), portfIdAccessor.getAccessor().get());
            }
        }
    }

    @Override
    public Integer findPortfolioId(Integer idInstrument) {
        // Returns null for any instrument absent from the table.
        return this.portfIdByInstrId.get(idInstrument);
    }
}
