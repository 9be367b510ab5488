/*
 * Date-and-version pair with final fields for one feed instance; equals and hashCode both use both
 * fields, so it can serve as a key or set element.
 */
package com.brabetor.di.sources.factories.rimes;

import java.util.Date;

public class HistoryInstance {

    private final Date date;
    private final String version;

    HistoryInstance(Date date, String version) {
        this.date = date;
        this.version = version;
    }

    public Date getDate() {
        return date;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HistoryInstance)) return false;

        HistoryInstance that = (HistoryInstance) o;

        if (!date.equals(that.date)) return false;
        return version.equals(that.version);
    }

    @Override
    public int hashCode() {
        int result = date.hashCode();
        // Standard 31-multiplier combination: instances with equal date and version always hash
        // alike, as equals requires.
        result = 31 * result + version.hashCode();
        return result;
    }
}
