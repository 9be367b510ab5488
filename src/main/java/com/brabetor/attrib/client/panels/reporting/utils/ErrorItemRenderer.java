/*
 * Chooses tree icons for the rows of reporting check results. The constructor fills a per-instance
 * map from metamodel object types to icons. getIcon reads a row's TYPE and MSG strings, resolves
 * TYPE to an ObjectType through the types repository and looks that type up in the map. Rows
 * without a message and generations that are books are handled as special cases. The font is never
 * overridden, and text is white when selected and black otherwise.
 */
package com.brabetor.attrib.client.panels.reporting.utils;

import com.brabetor.client.utils.icons.ReportingIcons;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.interfaces.reporting.types.checks.RepCheckResultType;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.misc.ActorsType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryBPortalType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryFileSystemType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryMailTemplateType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryMailType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryMailingListType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryPrinterType;
import com.brabetor.metamodel.reporting.format.RepFormatType;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.generation.book.RepExternalDocumentPageType;
import com.brabetor.metamodel.reporting.generation.book.RepExternalDocumentType;
import com.brabetor.metamodel.reporting.template.RepTemplatePageType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

class ErrorItemRenderer implements JMoTreeBuilder.ItemRenderer
{
    /**
     * Filled once in the constructor and only read afterwards. A resolved type with no entry makes
     * getIcon return null.
     */
    private final Map<ObjectType, ImageIcon> iconsPerTypes = new HashMap<ObjectType, ImageIcon>();

    /**
     * Icons are resolved once at class load and shared by every instance. Several types share one
     * icon: both mail delivery types use MAIL_ICON, and both page types use PAGE_ICON.
     */
    private static final ImageIcon GENERATION_ICON = IconsResource.getImageIcon("generation");
    private static final ImageIcon TEMPLATE_ICON = ReportingIcons.TEMPLATE_BIRT_ICON;
    private static final ImageIcon MAIL_ICON = IconsResource.getImageIcon("courriel");
    private static final ImageIcon MAILLIST_ICON = IconsResource.getImageIcon("mailingList");
    private static final ImageIcon FILE_ICON = IconsResource.getImageIcon("file");
    private static final ImageIcon BPORTAL_ICON = IconsResource.getImageIcon("portal");
    private static final ImageIcon PRINTER_ICON = IconsResource.getImageIcon("file");
    private static final ImageIcon BOOK_ICON = IconsResource.getImageIcon("book");
    private static final ImageIcon DOC_ICON = IconsResource.getImageIcon("externalDocument");
    private static final ImageIcon FORMAT_ICON = IconsResource.getImageIcon("format");
    private static final ImageIcon ACTOR_ICON = IconsResource.getImageIcon("actors");
    private static final ImageIcon DIR_ICON = IconsResource.getImageIcon("SQLClient.open");
    private static final ImageIcon PAGE_ICON = IconsResource.getImageIcon("pageDocument");

    ErrorItemRenderer()
    {
        iconsPerTypes.put(RepGenerationType.INSTANCE, GENERATION_ICON);
        iconsPerTypes.put(RepTemplateType.INSTANCE, TEMPLATE_ICON);
        iconsPerTypes.put(RepFormatType.INSTANCE, FORMAT_ICON);
        iconsPerTypes.put(RepDeliveryFileSystemType.INSTANCE, FILE_ICON);
        iconsPerTypes.put(RepDeliveryBPortalType.INSTANCE, BPORTAL_ICON);
        iconsPerTypes.put(RepDeliveryMailType.INSTANCE, MAIL_ICON);
        iconsPerTypes.put(RepDeliveryMailTemplateType.INSTANCE, MAIL_ICON);
        iconsPerTypes.put(RepDeliveryMailingListType.INSTANCE, MAILLIST_ICON);
        iconsPerTypes.put(ActorsType.INSTANCE, ACTOR_ICON);
        iconsPerTypes.put(RepDeliveryPrinterType.INSTANCE, PRINTER_ICON);
        iconsPerTypes.put(RepExternalDocumentType.INSTANCE, DOC_ICON);
        iconsPerTypes.put(RepExternalDocumentPageType.INSTANCE, PAGE_ICON);
        iconsPerTypes.put(RepTemplatePageType.INSTANCE, PAGE_ICON);
    }

    public ImageIcon getIcon(ManagedObject managedObject,
                             boolean selected,
                             boolean expanded,
                             boolean leaf)
    {
        String type = managedObject.get(RepCheckResultType.TYPE);
        String msg = managedObject.get(RepCheckResultType.MSG);
        // A row with an empty message gets the directory icon before any type lookup happens, so
        // such rows show as folders whatever their TYPE value is.
        if(StringUtils.isEmptyString(msg))
        {
            return DIR_ICON;
        }
        // Read before the type check but used only for generation rows.
        Boolean isBook = managedObject.get(RepCheckResultType.IS_BOOK);
        ObjectType objectType = BrabetorTypesRepository.get().getObjectType(type);
        ImageIcon icon = iconsPerTypes.get(objectType);
        // A generation row shows the generation icon only when IS_BOOK is exactly Boolean.FALSE.
        // TRUE or null both fall through to BOOK_ICON, so a generation row with IS_BOOK null shows
        // the book icon.
        if(RepGenerationType.INSTANCE.equals(objectType))
        {
            if(Boolean.FALSE.equals(isBook))
            {
                return icon;
            }
            else
            {
                return BOOK_ICON;
            }
        }
        // Every other type returns its mapped icon, or null when the resolved type has no entry in
        // the map.
        return icon;
    }

    public Font getFont(Font defaultFont,
                        ManagedObject managedObject,
                        boolean selected,
                        boolean expanded,
                        boolean leaf)
    {
        return null;
    }

    public Color getTextColor(ManagedObject managedObject,
                              boolean selected,
                              boolean expanded,
                              boolean leaf)
    {
        // White text for the selected row and black for all others, with no dependence on the
        // row's content.
        return selected ? Color.WHITE : Color.BLACK;
    }
}
