/*
 * Turns each feed start tag of a response into a feed managed object. Each object holds the feed's
 * family, name, description and type, plus the stream mapped from that type, and all of them are
 * collected in one list. Other tags yield nothing, and callers read the list with getFeedMos once
 * parsing ends.
 */
package com.brabetor.di.sources.factories.rimes;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.di.metamodel.format.FeedType;

import org.xml.sax.Attributes;

class FeedHandler extends AbstractHandler {

    private static final String FEED_TAG = "feed";

    private static final String NAME_ATTRIBUTE = "name";
    private static final String FAMILY_ATTRIBUTE = "family";
    private static final String TYPE_ATTRIBUTE = "type";
    private static final String DESCRIPTION_ATTRIBUTE = "description";
    private final MoList feedMos = new MoList();

    private final RimesContext rimesContext;

    FeedHandler(RimesContext rimesContext) {
        this.rimesContext = rimesContext;
    }

    public void process(String qName, Attributes attributes) {
        if (!FEED_TAG.equals(qName))
            return;

        String feedName = attributes.getValue(NAME_ATTRIBUTE);
        String desc = attributes.getValue(DESCRIPTION_ATTRIBUTE);
        String type = attributes.getValue(TYPE_ATTRIBUTE);
        String familyName = attributes.getValue(FAMILY_ATTRIBUTE);
        // The stream comes from the context's type-to-stream map, so a type with no configured
        // stream yields null here.
        String stream = rimesContext.getStreamFromType(type);
        ManagedObject feedMo = ManagedObjectBuilder.init(FeedType.INSTANCE)
                .set(FeedType.FEED_FAMILY_NAME, familyName)
                .set(FeedType.FEED_NAME, feedName)
                .set(FeedType.DESCRIPTION, desc)
                .set(FeedType.TYPE, type)
                .set(FeedType.STREAM,stream)
                .getMo();
        // Repeated feed tags are not merged: each one adds its own object.
        feedMos.add(feedMo);
    }

    MoList getFeedMos() {
        return feedMos;
    }


}
