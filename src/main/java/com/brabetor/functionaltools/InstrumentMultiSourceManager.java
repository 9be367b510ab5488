package com.brabetor.functionaltools;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Manager class to provide information about list of instruments from
 * several sources.
 */
public class InstrumentMultiSourceManager implements InstrumentNameProvider, AutoCloseable {
    private final InstrumentManagerLoader loader;
    private final InstrumentTypogenMultiSourceManager typogenManager;

    /**
     * Manager to use, to load instruments and typogens from all sources.
     *
     * @param db to use
     */
    public InstrumentMultiSourceManager(Db db) {
        // An empty field list loads every instrument column. Null source ids passes no source
        // filter to the typogen manager.
        this(db, Collections.emptyList(), null);
    }

    /**
     * Manager to use, to load instruments and typogens from the given ids sources.
     *
     * @param db        to use.
     * @param sourceIds to filter by.
     */
    InstrumentMultiSourceManager(Db db, Set<Integer> sourceIds) {
        this(db, Collections.emptyList(), sourceIds);
    }

    private InstrumentMultiSourceManager(Db db, List<Field> fieldToRetrieve, Set<Integer> sourceIds) {
        // Loading every column is needed here because getCurrency reads CURRENCY_ID, which the
        // restricted column list does not include.
        loader = new InstrumentManagerLoader(db, fieldToRetrieve);
        typogenManager = new InstrumentTypogenMultiSourceManager(db, sourceIds);
    }

    public InstrumentTypogenMultiSourceManager getTypogenManager() {
        return typogenManager;
    }

    public InstrumentManagerLoader getLoader() {
        return loader;
    }

    /**
     * Retrieve the MO of an instrument using its id. This MO can be given (in arguments)
     * to methods needing an instrument MO.
     * The MO will be cached to be found faster if this method is called several times.
     *
     * @param instrumentId the Id of the instrument to retrieve
     * @return the instrument's MO if found in database with an enabled status
     * @throws InvalidDataException if the instrument is not found
     */
    public ManagedObject get(Integer instrumentId) throws InvalidDataException {
        // This is checked before the cache lookup, so a null id fails fast instead of reaching the
        // database query.
        if (instrumentId == null) {
            throw new IllegalArgumentException("null instrumentId");
        }
        return getEnabledInstrumentMo(instrumentId);
    }

    /**
     * Returns the name of an instrument at a given date.
     *
     * @param instrumentId to get the name from.
     * @param date         unused argument.
     * @return the name of the instrument at the given date.
     * @throws InvalidDataException if the instrument is not found
     */
    @Override
    public String getName(Integer instrumentId, Date date) throws InvalidDataException {
        // The date is ignored; the current cached name is returned.
        return get(instrumentId).get(ATTRInstrumentType.NAME);
    }

    /**
     * Returns the currency of an instrument.
     *
     * @param instrumentId to get the currency from
     * @return the currency object of the instrument
     * @throws InvalidDataException if the instrument is not found
     */
    public Currency getCurrency(Integer instrumentId) throws InvalidDataException {
        ManagedObject instrMo = get(instrumentId);
        return Currency.create(instrMo, ATTRInstrumentType.CURRENCY_ID);
    }

    @NotNull
    private ManagedObject getEnabledInstrumentMo(Integer instrumentId) {
        ManagedObject mo = loader.get(instrumentId);
        // A null from the loader covers both an absent id and a disabled instrument; both give the
        // same not-found error.
        if (mo == null) {
            throw new InvalidDataException(Message.error("msg.instrument.notFound")
                .set("ID", instrumentId));
        }
        return mo;
    }

    @Override
    public void close() {
        // The loader is closed first; if it throws, the typogen manager is not closed.
        loader.close();
        typogenManager.close();
    }
}
