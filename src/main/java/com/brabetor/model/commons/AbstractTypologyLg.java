/*
 * Typology whose display text comes from a set of per-language entries. toString picks the entry
 * for the default locale's language and caches it until nameChanged clears it. addLg stamps the
 * typology id onto each new entry's key.
 */
package com.brabetor.model.commons;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public abstract class AbstractTypologyLg extends AbstractTypology {

    protected Set<AbstractLg> lg;

    /**
     * Cached label; transient, so a deserialized copy recomputes it on the next toString.
     */
    private transient String name;

    protected AbstractTypologyLg() {
        super();
    }

    protected AbstractTypologyLg(Integer id, String extCode, String extName) {
        super(id,
                extCode,
                extName);
    }

    public Set getLg() {
        return lg;
    }

    public void addLg(AbstractLg absLg) {
        if (lg == null) {
            lg = new HashSet<>();
        }
        if (getId() != null) {
            // The id goes into the key before the add because the entry's hash comes from that
            // key.
            absLg.getLgPk().setId(getId());
        }
        lg.add(absLg);
    }

    public void setLg(Set lg) {
        this.lg = lg;
    }

    public String toString() {
        if (name == null) {
            name = toString(Locale.getDefault().getLanguage());
        }
        return name;
    }

    /**
     * Prefers a named entry in lang, else the last named entry met in set order, else extName or
     * the id text; e.g. lang "fr" with only {en:"Bond"} yields "Bond".
     */
    public String toString(String lang) {
        String label = super.toString();
        if (lg != null) {
            boolean found = false;
            String otherLang = null;
            for (Iterator itLg = lg.iterator(); itLg.hasNext();) {
                AbstractLg currentLg = (AbstractLg) itLg.next();
                if (currentLg != null && lang.equals(currentLg.getLgPk().getLanguageIsoCode()) && currentLg.getName() != null) {
                    label = currentLg.getName();
                    found = true;
                }
                // keep the current language name available if there is no translation
                if (!found && currentLg != null && currentLg.getName() != null) {
                    otherLang = currentLg.getName();
                }
            }
            // put the other language as name if nothing match
            if (!found && otherLang != null) {
                label = otherLang;
            }
        }
        return label;
    }

    public void nameChanged() {
        name = null;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // copy the set into a plain HashSet before serializing
        if (lg != null) {
            lg = new HashSet<>(lg);
        }
        out.defaultWriteObject();
    }
}
