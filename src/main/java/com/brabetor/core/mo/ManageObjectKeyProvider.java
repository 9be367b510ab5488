package com.brabetor.core.mo;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.utils.MoFilter;

/**
 * Resolves where a link field of an object points, and the filter used for that link.
 */
public interface ManageObjectKeyProvider {

    /**
     * Information about an object with generic type {@link ManageObjectKeyProvider}
     */
    KeyInfo<ManageObjectKeyProvider> ID = TypeKeyInfoGenerator.createKey();

    /**
     *
     * @param mo mo to find the key
     * @param field field to get the key
     * @return key of field value
     */
    Key getTargetLinkKey(ManagedObject mo, LinkField field);

    /**
     *
     * @param mo mo to find the key
     * @param field field to get the key
     * @return key value of field value
     */
    Integer getTargetKeyValue(ManagedObject mo, LinkField field);

    /**
     *
     * @param mo mo with filter to generate
     * @param field field with filter to generate
     * @param filter initial filter to generate
     * @return the resulting filter
     */
    MoFilter getFilter(ManagedObject mo, LinkField field, MoFilter filter);
}
