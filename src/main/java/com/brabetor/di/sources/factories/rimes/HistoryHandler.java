/*
 * Gathers, per feed name, the date and version of every instance tag in a response into a
 * multi-valued map, which getDatesByFeed returns after parsing.
 */
package com.brabetor.di.sources.factories.rimes;

import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.Date;

import org.xml.sax.Attributes;

class HistoryHandler extends AbstractHandler {

    private final RimesContext rimesContext;

    HistoryHandler(RimesContext rimesContext) {
        this.rimesContext = rimesContext;
    }

    private final MultiValuesHashMap<String, HistoryInstance> datesByFeed = new MultiValuesHashMap<>();

    void process(String qName, Attributes attributes) {
        if ("instance".equals(qName)) {
            // The date text must match the context's pattern strictly, otherwise parseDate throws
            // RimesException and the parse stops.
            Date date = rimesContext.parseDate(attributes.getValue("date"));
            String version = attributes.getValue("version");
            String feed = attributes.getValue("feed");

            HistoryInstance historyInstance = new HistoryInstance(date, version);
            datesByFeed.add(feed, historyInstance);
        }
    }

    public MultiValuesHashMap<String, HistoryInstance> getDatesByFeed(){
        return datesByFeed;
    }
}
