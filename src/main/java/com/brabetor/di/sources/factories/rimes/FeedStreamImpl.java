/*
 * Holds one feed, date and version and downloads that instance's data only when getReader runs. At
 * that point it builds the data URL from the feed and date, sends it through a fresh RequestSender
 * and hands back the response stream unread.
 */
package com.brabetor.di.sources.factories.rimes;

import com.brabetor.core.util.DateUtils;
import com.brabetor.di.engine.RimesException;
import com.brabetor.di.followup.FollowupHandler;

import java.io.InputStream;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class FeedStreamImpl implements FeedStream {

    private static final Log log= LogFactory.getLog(FeedStreamImpl.class);

    private final String feed;
    private final Date date;
    private final String version;

    private final RimesContext rimesContext;

    FeedStreamImpl(RimesContext rimesContext, String feed, Date date, String version) {
        this.rimesContext = rimesContext;

        this.feed = feed;
        this.date = date;
        this.version = version;
    }

    public InputStream getReader(FollowupHandler followupHandler)  {
        log.warn("retrieving rimes data feed: " + getName());
        try {
            String dataURL = RimesURLBuilder.init(rimesContext).getDataURL(feed, date);
            return RequestSender.init(rimesContext)
                    .send(dataURL)
                    .getInputStream();
        } catch (RimesException rimesException) {
            // A failed request does not throw: the error goes to the followup handler with a null
            // first argument and this returns null, so callers must check for null before reading.
            followupHandler.addMessage(null,rimesException.getLogMessage(),rimesException);
            return null;
        } }

    public String getName() {
        // Example: feed EQ with version 2 reads "EQ [<date as DateUtils formats it>] version='2'".
        return feed + " [" + DateUtils.format(date) + "] version='" +getVersion()+ "'";
    }

    public String getFeed() {
        return feed;
    }

    public Date getDate() {
        return date;
    }

    public String getVersion() {
        return version;
    }
}
