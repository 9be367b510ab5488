/*
 * Labels a category with the localized name of its object type.
 */
package com.brabetor.comments.fields;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;

import java.util.Locale;

class CategoryStringifierImpl implements CategoryStringifier {
    private final ObjectType objectType;

    CategoryStringifierImpl(ObjectType objectType) {
	this.objectType = objectType;
    }

    @Override
    public String toString(Locale locale) {
	MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler
		.getInstanceForCurrent(locale);
	return descriptionHandler.getName(objectType);
    }
}
