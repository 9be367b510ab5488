/*
 * Turns a managed object into a localized label. It reads a name from the object and follows a
 * stream-id field to a stream record in the same set. It then asks the dictionary stream named by
 * that record to translate the name for the set's current locale and the configured node type. The
 * four collaborators are fixed at construction, and the instance holds no other state, so one
 * instance can label many rows.
 */
package com.brabetor.client.di.format;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.di.dictionaries.Dictionary;

class DictionaryStringifier implements MoStringifier {

    private final Field streamField;
    private final StringField nameField;
    private final Dictionary dictionary;
    private final Dictionary.NodeType nodeType;


    /**
     * Default constructor
     * @param dictionary the dictionary
     * @param nameField name field (to stringify)
     * @param streamField field holding the stream id
     * @param nodeType type of node to stringify
     */
    DictionaryStringifier(final Dictionary dictionary,
                          final StringField nameField,
                          final Field streamField,
                          final Dictionary.NodeType nodeType) {
        this.dictionary = dictionary;
        this.nameField = nameField;
        this.streamField = streamField;
        this.nodeType = nodeType;
    }

    @Override
    public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
        // A null object gets an empty label, and no lookup is done.
        if (mo == null)
            return "";
        // The stream field must hold an Integer id, which keys exactly one stream record in the
        // set passed in.
        final Integer streamId = (Integer) mo.get(this.streamField);
        final ManagedObject streamMo = moSet.getMo(KeyBuilder.createSingle(StreamsType.INSTANCE, streamId));
        final String name = mo.get(this.nameField);
        // The stream record's name selects which dictionary stream's translations apply, so the
        // same name can translate differently for objects tied to different streams.
        return dictionary.
                getStream(streamMo.get(StreamsType.NAME)).
                getI18N().
                getTranslation(name, moSet.getCurrentLocale(), nodeType);
    }
}
