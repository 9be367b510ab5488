package com.brabetor.core.util;

import java.util.Date;

/**
 * Extension de la classe Date dont l'affichage utilise un format donné
 */
public final class DatePrintable extends Date {


    /**
     * The wrapped date is what gets formatted and compared; the inherited Date state holds the
     * same instant.
     */
    private final Date date;
    private final String format;

    DatePrintable(Date date, String format) {
        super(date.getTime());
        this.date = date;
        this.format = format;
    }

    public DatePrintable(Date date) {
        this(date, "yyyy-MM-dd");
    }

    /**
     * @return la date formatée
     */
    @Override
    public String toString() {
        return DateUtils.format(date, format);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    /**
     * @return Si l'objet est un DatePrintable, compare les dates encapsulées. Si c'est une Date, la compare à la date encapsulée
     */
    @Override
    public boolean equals(Object obj) {
        // Equality also holds against a plain Date, though Date.equals does not hold in the other
        // direction.
        if (obj instanceof DatePrintable) {
            return date.equals(((DatePrintable) obj).date);
        } else if (obj instanceof Date) {
            return date.equals(obj);
        }
        return false;
    }
}
