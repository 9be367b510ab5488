/*
 * Picks a table cell icon for a selected-field object from whether its COLUMN_NAME is set. It
 * pairs that icon with a column-name stringifier that callers fetch through getStringifier.
 */
package com.brabetor.client.dataextract.renderer;

import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.interfaces.dataextract.model.format.ColumnNameStringifier;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

/**
 * Shows an edit icon when the column name has been overridden, otherwise an empty icon.
 */
public class ColumnNameIconConverter implements IconConverter {

    /**
     * One stringifier is created per converter and is returned by every getStringifier call.
     */
    private final MoStringifier columnNameStringifier = new ColumnNameStringifier(false);

    @Override
    public ImageIcon toIcon(final ManagedObject gfxFormatSelectedFieldMo) {
        // A null or empty COLUMN_NAME means not overridden.
        final boolean overriden = StringUtils.isNotEmpty(gfxFormatSelectedFieldMo
                .get(DEGfxFormatSelectedFieldType.COLUMN_NAME));
        // The "edition" icon is looked up by key on each call, while the empty case reuses the
        // shared EMPTY_ICON constant.
        return overriden ? IconsResource.getImageIcon("edition") : IconRepository.EMPTY_ICON;
    }

    @Override
    public MoStringifier getStringifier() {
        return columnNameStringifier;
    }
}
