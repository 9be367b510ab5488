/*
 * Holds four shared typed key handles created once at class load by the key generator; each type
 * parameter fixes the kind of field the key can name: link, integer or any field.
 */
package com.brabetor.metamodel.workflow.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

public class WFKeyInfos {

    public static final KeyInfo<LinkField>   ENTITY_TYPE_KEY   = TypeKeyInfoGenerator.createKey();
    public static final KeyInfo<IntegerField> ENTITY_KEY       = TypeKeyInfoGenerator.createKey();
    public static final KeyInfo<LinkField>   ASSOC_INFO_KEY    = TypeKeyInfoGenerator.createKey();
    public static final KeyInfo<Field>       ASSOC_VALUE_KEY   = TypeKeyInfoGenerator.createKey();

}
