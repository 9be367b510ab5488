/*
 * Gives each book tree node its icon, font and text colour. The nodes are generations, book
 * documents and pages. Any node that RepBookUtils.isBookAlive reports as not alive, checked
 * against the MoSet given at construction, gets a gray icon and italic gray text. Generations use
 * their own IS_ALIVE field for the icon. The gray icons are built once, when the class is loaded,
 * from their normal versions.
 */
package com.brabetor.attrib.client.panels.reporting.book;

import com.brabetor.client.utils.icons.ReportingIcons;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.generation.book.RepBookDocumentType;
import com.brabetor.metamodel.reporting.generation.book.RepBookPageType;
import com.brabetor.metamodel.reporting.generation.book.TBookDocumentTypeType;
import com.brabetor.metamodel.reporting.input.TDataInputTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;

class RepBookJMoTreeRenderer implements JMoTreeBuilder.ItemRenderer {

    private static final ImageIcon BOOK_ICON = IconsResource.getImageIcon( "book" );
    /**
     * Each disabled icon comes from the icon declared just before it, so that one must already be
     * loaded when this initializer runs.
     */
    private static final ImageIcon DISABLED_BOOK_ICON = getGrayIcon( BOOK_ICON );
    private static final ImageIcon EXPERT_BOOK_ICON = IconsResource.getImageIcon( "expertBook" );
    private static final ImageIcon EXPERT_DISABLED_BOOK_ICON = getGrayIcon( EXPERT_BOOK_ICON );
    private static final ImageIcon EXTERNAL_DOCUMENT_ICON = IconsResource.getImageIcon( "externalDocument" );
    private static final ImageIcon DISABLED_EXTERNAL_DOCUMENT_ICON = getGrayIcon( EXTERNAL_DOCUMENT_ICON );
    public static final ImageIcon BO_TEMPLATE_DOCUMENT_ICON = ReportingIcons.TEMPLATE_ICON;
    public static final ImageIcon DISABLED_BO_TEMPLATE_DOCUMENT_ICON = getGrayIcon( BO_TEMPLATE_DOCUMENT_ICON );
    public static final ImageIcon BIRT_TEMPLATE_DOCUMENT_ICON = ReportingIcons.TEMPLATE_BIRT_ICON;
    public static final ImageIcon DISABLED_BIRT_TEMPLATE_DOCUMENT_ICON = getGrayIcon( BIRT_TEMPLATE_DOCUMENT_ICON );
    private static final ImageIcon PAGE_DOCUMENT_ICON = IconsResource.getImageIcon( "pageDocument" );
    private static final ImageIcon DISABLED_PAGE_DOCUMENT_ICON = getGrayIcon( PAGE_DOCUMENT_ICON );

    /**
     * Used only to ask RepBookUtils whether the book that an item belongs to is alive.
     */
    private final MoSet moSet;


    RepBookJMoTreeRenderer( MoSet moSet ) {

        this.moSet = moSet;
    }

    public ImageIcon getIcon( final ManagedObject mo,
                              final boolean selected,
                              final boolean expanded,
                              final boolean leaf ) {

        // The icon for a generation depends on two tests. The first is its IS_ALIVE flag, which is
        // unboxed, so it must be non-null. The second is whether DATA_INPUT_TYPE_ID equals the id
        // of MO_SQL_QUERY_TYPE. For example, an alive SQL-query generation gets the expert book
        // icon, and a generation that is not alive and is not an SQL query gets the disabled book
        // icon.
        if ( mo.getObjectType().equals( RepGenerationType.INSTANCE ) ) {
            final Integer type = (Integer) mo.get( (Field) RepGenerationType.DATA_INPUT_TYPE_ID );

            if ( (Boolean) mo.get( (Field) RepGenerationType.IS_ALIVE ) ) {
                // equals is called on the constant's id, so a null input type simply fails the
                // test and gives a plain book icon.
                if ( TDataInputTypeType.MO_SQL_QUERY_TYPE.get( (Field) TDataInputTypeType.ID ).equals( type ) ) {
                    return EXPERT_BOOK_ICON;
                } else {
                    return BOOK_ICON;
                }
            } else {
                if ( TDataInputTypeType.MO_SQL_QUERY_TYPE.get( (Field) TDataInputTypeType.ID ).equals( type ) ) {
                    return EXPERT_DISABLED_BOOK_ICON;
                } else {
                    return DISABLED_BOOK_ICON;
                }
            }

        } else if ( mo.getObjectType().equals( RepBookDocumentType.INSTANCE ) ) {

            // TYPE is unboxed with intValue, so it must be set. External documents get the
            // external icon, grayed when their book is not alive, and every other document type
            // gets its icon from RepBookUtils.getIcon.
            if ( TBookDocumentTypeType.EXTERNAL_DOCUMENT_TYPE_ID == ( (Integer) mo.get( (Field) RepBookDocumentType.TYPE ) ).intValue() ) {
                if ( RepBookUtils.isBookAlive( mo, moSet ) ) {
                    return EXTERNAL_DOCUMENT_ICON;
                } else {
                    return DISABLED_EXTERNAL_DOCUMENT_ICON;
                }
            } else {
                return RepBookUtils.getIcon( mo, moSet );
            }

        } else if ( mo.getObjectType().equals( RepBookPageType.INSTANCE ) ) {

            // Pages follow the same rule as external documents: normal icon when the book is
            // alive, gray icon when it is not.
            if ( RepBookUtils.isBookAlive( mo, moSet ) ) {
                return PAGE_DOCUMENT_ICON;
            } else {
                return DISABLED_PAGE_DOCUMENT_ICON;
            }
        }

        // Any other object type falls back to the plain book icon.
        return BOOK_ICON;
    }


    private static ImageIcon getGrayIcon( final ImageIcon imageIcon ) {

        // GrayFilter.createDisabledImage returns a grayed, lightened copy of the image, the same
        // style Swing uses for disabled components.
        final Image disabledImage = GrayFilter.createDisabledImage( imageIcon.getImage() );

        return new ImageIcon( disabledImage );
    }


    public Font getFont( final Font defaultFont,
                         final ManagedObject managedObject,
                         final boolean selected,
                         final boolean expanded,
                         final boolean leaf ) {

        if ( !RepBookUtils.isBookAlive( managedObject, moSet ) ) {
            // Items whose book is not alive are drawn in italics, using the default font's family
            // and size.
            return defaultFont.deriveFont( Font.ITALIC );
        }

        return defaultFont;
    }


    public Color getTextColor( final ManagedObject managedObject,
                               final boolean selected,
                               final boolean expanded,
                               final boolean leaf ) {

        // Selection is checked first, so selected nodes are always white. Unselected nodes are
        // gray when their book is not alive and black otherwise.
        if ( selected ) {
            return Color.WHITE;
        }

        if ( !RepBookUtils.isBookAlive( managedObject, moSet ) ) {
            return Color.GRAY;
        }

        return Color.BLACK;
    }
}
