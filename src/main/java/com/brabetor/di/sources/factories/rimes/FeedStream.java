/*
 * A dated, versioned feed instance whose data getReader opens on demand.
 */
package com.brabetor.di.sources.factories.rimes;

import com.brabetor.di.followup.FollowupHandler;

import java.io.InputStream;
import java.util.Date;

public interface FeedStream {
    InputStream getReader(FollowupHandler followupHandler) ;

    String getFeed();
    Date getDate();
    String getVersion();
}
