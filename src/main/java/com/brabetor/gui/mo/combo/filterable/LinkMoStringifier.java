/*
 * Renders an object by following a link field to the linked object and printing one string field
 * of that target.
 */
package com.brabetor.gui.mo.combo.filterable;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;

public class LinkMoStringifier implements MoStringifier {

    private final LinkField field;
    private final StringField stringField;

    public LinkMoStringifier(LinkField field, StringField stringField) {
        this.field = field;
        this.stringField = stringField;
    }

    @Override
    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
        // The target is looked up in moSet on every call, and the field stringifier is rebuilt
        // each time rather than kept.
        ManagedObject targetMo = MoLinkUtils.findTargetMo(mo, field, moSet);
        MoFieldStringifier codeStringifier = new MoFieldStringifier((Field) stringField);
        return codeStringifier.toString(targetMo, moSet);
    }

}
