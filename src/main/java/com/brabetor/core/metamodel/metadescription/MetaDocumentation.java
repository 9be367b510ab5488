/*
 * Tags object types with a DocCategory stored as additional data under a private key. A type
 * counts as documentable exactly when a category was registered on it. getDocCategory returns that
 * category, or EMPTY when none was registered.
 */
package com.brabetor.core.metamodel.metadescription;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

public class MetaDocumentation {
    private static final KeyInfo<DocCategory> DOC_CATEGORY_KEY = TypeKeyInfoGenerator.createKey();

    public static void addDocumentation(ObjectType objectType, DocCategory docCategory) {
        objectType.registerAdditionalData(DOC_CATEGORY_KEY, docCategory);
    }

    public static boolean isDocumentable(ObjectType objectType) {
        return objectType.getAdditionalData(DOC_CATEGORY_KEY) != null;
    }

    public static DocCategory getDocCategory(ObjectType objectType) {
        // Untagged types get EMPTY rather than null, so callers can read its labels without a null
        // check.
        if (objectType.getAdditionalData(DOC_CATEGORY_KEY) != null) {
            return objectType.getAdditionalData(DOC_CATEGORY_KEY);
        } else return DocCategory.EMPTY;
    }
}
