/*
 * Maps a boolean "is loaded" field of a managed object to one of two table icons and offers a text
 * stringifier built on the same field. Builder chooses the field: either it is given directly, or
 * it is resolved from a table model field through that field's accessor's distant field. get then
 * creates the converter around the chosen field.
 */
package com.brabetor.client.composites.gips.utils;

import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.tables.SimpleAccessor;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

public class IsLoadedIconConverter implements IconConverter {

    /**
     * Used only when the field holds Boolean.TRUE; false and null both give ICON_CALCULATED.
     */
    private static final ImageIcon ICON_LOADED = IconsResource.getImageIcon("yielc.i_curve");
    public static final ImageIcon ICON_CALCULATED = IconsResource.getImageIcon("yielc.c_curve");

    public static class Builder {

        private final BooleanField isLoadedField;

        private Builder(BooleanField isLoadedField) {
            this.isLoadedField = isLoadedField;
        }

        public static Builder initWithTableModelField(BooleanField tableModelField) {
            return new Builder(
                (BooleanField) SimpleAccessor.class.cast(TableModels.getAccessor(tableModelField))
                    .getDistantField());
        }

        public static Builder initWithField(BooleanField field) {
            return new Builder(field);
        }

        public IsLoadedIconConverter get() {
            return new IsLoadedIconConverter(isLoadedField);
        }
    }

    private final BooleanField isLoadedField;

    private IsLoadedIconConverter(BooleanField isLoadedField) {
        this.isLoadedField = isLoadedField;
    }

    @Override
    public ImageIcon toIcon(ManagedObject gipsPortfolioReturnsMo) {
        Boolean isLoaded = gipsPortfolioReturnsMo.get(isLoadedField);
        if (Boolean.TRUE.equals(isLoaded)) {
            return ICON_LOADED;
        }
        return ICON_CALCULATED;
    }

    /**
     * Creates a new stringifier over the same field on each call, so the icon and the label agree
     * on loaded versus calculated for any object.
     */
    public MoStringifier getStringifier() {
        return new IsLoadedMoStringifier(isLoadedField);
    }
}
