/*
 * Chooses the icon, font and text colour for nodes of the data extract format tree. Templates show
 * a lock icon when locked, and a light grey label when the injected FormatReadOnlyProvider reports
 * them read-only. Folders switch between open and closed icons as they expand, and are bold, as is
 * the hierarchy root. The provider is fixed at construction; the package-private constructor uses
 * NULL, which reports no format as read-only.
 */
package com.brabetor.client.dataextract.run;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.metamodel.dataextract.DETemplateType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public class DEFormatRenderer implements JMoTreeBuilder.ItemRenderer {

    private static final ImageIcon FORMAT_ICON = IconsResource.getImageIcon("di.format");
    private static final ImageIcon OPEN_FOLDER_ICON = IconsResource.getImageIcon("folder");
    private static final ImageIcon CLOSED_FOLDER_ICON = IconsResource.getImageIcon("folder_closed");
    private static final ImageIcon ROOT_ICON = IconsResource.getImageIcon("dataExtract");
    private static final ImageIcon LOCK_ICON = IconsResource.getImageIcon("user_account_lock");

    private final FormatReadOnlyProvider formatReadOnlyProvider;

    /**
     * Lets the owner decide read-only state per format object, separately from the lock flag used
     * for the icon.
     */
    public interface FormatReadOnlyProvider {

        FormatReadOnlyProvider NULL = new FormatReadOnlyProvider() {
            @Override
            public boolean isFormatInReadOnly(final ManagedObject formatMo) {
                return false;
            }
        };

        boolean isFormatInReadOnly(ManagedObject formatMo);
    }

    DEFormatRenderer() {
        this(FormatReadOnlyProvider.NULL);
    }

    public DEFormatRenderer(final FormatReadOnlyProvider formatReadOnlyProvider) {
        this.formatReadOnlyProvider = formatReadOnlyProvider;
    }

    @Override
    public ImageIcon getIcon(
            final ManagedObject managedObject,
            final boolean selected,
            final boolean expanded,
            final boolean leaf) {
        // Templates are tested first. The lock flag picks the icon, and a null flag shows the
        // plain format icon.
        if (DETemplateType.INSTANCE.equals(managedObject.getObjectType())) {
            if (Boolean.TRUE.equals(managedObject.get(DETemplateType.IS_LOCKED))) {
                return LOCK_ICON;
            }
            return FORMAT_ICON;
        }

        if (FolderType.INSTANCE.equals(managedObject.getObjectType())) {
            if (expanded) {
                return OPEN_FOLDER_ICON;
            }
            return CLOSED_FOLDER_ICON;
        }

        // Any object that is neither a template nor a folder, the root included, gets the data
        // extract icon.
        return ROOT_ICON;
    }

    @Override
    public Font getFont(
            final Font defaultFont,
            final ManagedObject managedObject,
            final boolean selected,
            final boolean expanded,
            final boolean leaf) {
        if (FolderType.INSTANCE.equals(managedObject.getObjectType()) ||
                HierarchyRootType.INSTANCE.equals(managedObject.getObjectType())) {
            // The new bold font keeps the default font's name and size.
            return new Font(defaultFont.getName(), Font.BOLD, defaultFont.getSize());
        }
        // Templates and any other nodes get null instead of a font.
        return null;
    }

    @Override
    public Color getTextColor(
            final ManagedObject managedObject,
            final boolean selected,
            final boolean expanded,
            final boolean leaf) {
        // The provider is consulted only for template nodes, so folders and the root never turn
        // grey. Selection state plays no part in the colour.
        if (DETemplateType.INSTANCE.equals(managedObject.getObjectType()) &&
                isFormatInReadOnly(managedObject)) {
            return Color.lightGray;
        }

        return null;
    }

    private boolean isFormatInReadOnly(final ManagedObject managedObject) {
        return formatReadOnlyProvider.isFormatInReadOnly(managedObject);
    }
}
