package com.brabetor.functionaltools;

import com.brabetor.core.exception.InvalidDataException;

import java.util.Date;

/**
 * Implementations may ignore the date and return a single current name.
 */
public interface InstrumentNameProvider {
    /**
     * The name of the instrument.
     *
     * @param instrumentId to get the name from. Null arguments may not be supported and trigger an exception.
     * @param date         to get the name at the given date if managed.
     * @return the name of the instrument at the given date.
     * @throws InvalidDataException if the instrument is not found
     */
    String getName(Integer instrumentId, Date date) throws InvalidDataException;
}
