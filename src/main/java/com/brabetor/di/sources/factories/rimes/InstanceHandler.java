/*
 * Turns instance tags of a response into feed streams ready for download, skipping repeats by
 * keeping the key of each one already handled in a set. Alongside, it tracks per feed the earliest
 * and latest date and the number of instances kept. getFeedStreams logs these as a summary before
 * returning the list in the order the tags appeared.
 */
package com.brabetor.di.sources.factories.rimes;

import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.KeyTriple;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;

/**
 * Collects one feed stream per distinct FEED*DATE*VERSION instance found in the response.
 */
class InstanceHandler extends AbstractHandler {

    private static final Log log= LogFactory.getLog(InstanceHandler.class);

    private final List<FeedStream> feedStreams = new ArrayList<>();
    private final RimesContext rimesContext;


    InstanceHandler(RimesContext rimesContext) {
        this.rimesContext = rimesContext;
    }

    /**
     * Keys of the instances already turned into streams; getDates exposes this set, so callers can
     * also see which instances were found.
     */
    private final Set<InstanceKey> dates = new HashSet<>();

    private final Map<String, Date> minDateByFeed = new HashMap<>();
    private final Map<String, Date> maxDateByFeed = new HashMap<>();
    private final Map<String, Integer> countByFeed = new HashMap<>();


    public void process(String qName, Attributes attributes) {
        if ("instance".equals(qName)) {
            Date date = rimesContext.parseDate(attributes.getValue("date"));
            String feed = attributes.getValue("feed");
            String version = attributes.getValue("version");

            InstanceKey keyTriple = new InstanceKey(feed, date, version);
            // A repeated key returns before any map or list changes, so duplicates affect neither
            // the stream list nor the logged summary.
            if (dates.contains(keyTriple))
                return;

            Date minDate = minDateByFeed.get(feed);
            // The running earliest and latest dates per feed only feed the summary logged by
            // getFeedStreams; they filter nothing.
            minDate = DateUtils.minDate(minDate, date);
            minDateByFeed.put(feed, minDate);

            Date maxDate = maxDateByFeed.get(feed);
            maxDate = DateUtils.maxDate(maxDate, date);
            maxDateByFeed.put(feed, maxDate);

            Integer count = countByFeed.get(feed);
            if (count == null)
                count = 0;
            // Starts from zero for a feed seen first, so three kept instances of one feed leave
            // its count at 3.
            countByFeed.put(feed, count + 1);

            dates.add(keyTriple);
            feedStreams.add(new FeedStreamImpl(rimesContext, feed, date, version));

        }
    }

    List<FeedStream> getFeedStreams() {
        // process fills all three maps together, so every feed here also has a count and a max
        // date, and count is never null.
        for(String feed : minDateByFeed.keySet()){
            Integer count = countByFeed.get(feed);
            Date minDate = minDateByFeed.get(feed);
            Date maxDate = maxDateByFeed.get(feed);
            log.warn(String.format("feed %s has %s date(s) to import [from %s to %s]", feed, count.toString(),DateUtils.format(minDate),DateUtils.format(maxDate)));
        }
        return feedStreams;
    }

    Set<InstanceKey> getDates() {
        return dates;
    }

    /**
     * Names the three parts of the KeyTriple feed, date and version; toString joins them with
     * hyphens, e.g. "A-<formatted date>-v1".
     */
    static class InstanceKey extends KeyTriple<String,Date,String>{

        InstanceKey(String first, Date second, String third) {
            super(first, second, third);
        }

        String getFeed(){
            return getFirst();
        }

        Date getDate(){
            return getSecond();
        }

        String getVersion(){
            return getThird();
        }

        public String toString() {
            return getFeed() + "-" + DateUtils.format(getDate()) + "-" + getVersion();
        }
    }


}
