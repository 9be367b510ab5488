/*
 * Builds a one-line label for a field MO from its instrument group code, a localized label and the
 * value of the given code field. When the MO is no longer in the set, its initial values are used.
 */
package com.brabetor.client.datamgt.source.model;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.StringUtils;

import org.jetbrains.annotations.NotNull;

public class SourceManagementModelUtils {

    @NotNull
    static String stringifyField(ManagedObject mo, ReadOnlyMoSet moSet, StringField codeField,
                                 String fieldLabelKey, StringField instrumentGroupField) {
        String instrumentGroupCode;
        String typogenTypeCode;
        // A deleted MO is no longer found, so its values are read from the set's initial values.
        if (moSet.findMo(mo.getKey()) == null) {
            instrumentGroupCode = moSet.getInitialValue(mo.getKey(), instrumentGroupField);
            typogenTypeCode = moSet.getInitialValue(mo.getKey(), codeField);
        } else {
            instrumentGroupCode = mo.get(instrumentGroupField);
            typogenTypeCode = mo.get(codeField);
        }
        // An empty group code adds no prefix, so the label is "label - code" instead of "group -
        // label - code".
        if (StringUtils.isNotEmpty(instrumentGroupCode)) {
            instrumentGroupCode = instrumentGroupCode + " - ";
        } else {
            instrumentGroupCode = "";
        }
        return instrumentGroupCode + ATRResource.getString(fieldLabelKey) + " - " + typogenTypeCode;
    }

}
