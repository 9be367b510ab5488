/*
 * Builds two lists of managed objects from a metadata response. Each family tag becomes a feed
 * family with name and description. Each type tag becomes a Rimes type carrying name, description
 * and the stream the context maps that name to. Other tags are ignored, and callers read both
 * lists after parsing.
 */
package com.brabetor.di.sources.factories.rimes;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.di.metamodel.format.FeedFamilyType;
import com.brabetor.di.metamodel.format.RimesTypeType;

import org.xml.sax.Attributes;

class MetaDataHandler extends AbstractHandler {

    private static final String FAMILY_TAG = "family";
    private static final String TYPE_TAG = "type";

    private static final String NAME_ATTRIBUTE = "name";
    private static final String DESCRIPTION_ATTRIBUTE = "description";

    /**
     * Both lists grow over the whole parse, and the getters return them directly rather than
     * copies.
     */
    private final MoList feedFamilyMos = new MoList();
    private final MoList rimeTypeMos = new MoList();


    private final RimesContext rimesContext;

    MetaDataHandler(RimesContext rimesContext) {
        this.rimesContext = rimesContext;
    }
    
    public void process(String qName, Attributes attributes) {
        if (FAMILY_TAG.equals(qName)) {
            String name = attributes.getValue(NAME_ATTRIBUTE);
            String desc = attributes.getValue(DESCRIPTION_ATTRIBUTE);
            ManagedObject feedMo = ManagedObjectBuilder.init(FeedFamilyType.INSTANCE)
                    .set(FeedFamilyType.FEED_FAMILY_NAME, name)
                    .set(FeedFamilyType.DESCRIPTION, desc)
                    .getMo();
            feedFamilyMos.add(feedMo);

        } else if (TYPE_TAG.equals(qName)) {
            String name = attributes.getValue(NAME_ATTRIBUTE);
            String desc = attributes.getValue(DESCRIPTION_ATTRIBUTE);
            // Unlike families, types need the context: a type name with no configured stream gets
            // a null stream.
            ManagedObject feedMo = ManagedObjectBuilder.init(RimesTypeType.INSTANCE)
                    .set(RimesTypeType.NAME, name)
                    .set(RimesTypeType.STREAM,rimesContext.getStreamFromType(name))
                    .set(RimesTypeType.DESCRIPTION, desc)
                    .getMo();
            rimeTypeMos.add(feedMo);
        }
    }

    MoList getFeedFamilyMos() {
        return feedFamilyMos;
    }

    MoList getRimeTypeMos() {
        return rimeTypeMos;
    }

}
