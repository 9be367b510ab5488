package com.brabetor.attrib.client.panels.reporting.book;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.generation.TGenerationTypeType;
import com.brabetor.metamodel.reporting.generation.book.RepBookDocumentType;
import com.brabetor.metamodel.reporting.generation.book.RepBookPageType;
import com.brabetor.metamodel.reporting.generation.book.RepExternalDocumentPageType;
import com.brabetor.metamodel.reporting.generation.book.RepExternalDocumentType;
import com.brabetor.metamodel.reporting.generation.book.TBookDocumentTypeType;
import com.brabetor.metamodel.reporting.generation.book.TBookPageTypeType;
import com.brabetor.metamodel.reporting.template.RepTemplatePageType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;
import com.brabetor.metamodel.reporting.template.TTemplateTypeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Utils for ReportBook
 */
public class RepBookUtils {
    /**
     * @param generationMo
     * @param moSet
     * 
     * @return a list of ids that identifies all RepTemplates that are included in the book
     */
    public static List<Integer> getRepTemplateIdIncluded(ManagedObject generationMo, ReadOnlyMoSet moSet) {
        List<Integer> repTemplateIds = new ArrayList<Integer>();
        
        //Get included BookDocumentMos
        MoList bookDocumentMos = moSet.find(RepBookDocumentType.INSTANCE,
                                            RepBookDocumentType.BOOK_ID,
                                            generationMo.get(RepGenerationType.ID));
        
        for (ManagedObject bookDocumentMo : bookDocumentMos) {
            // The TYPE value is unboxed for the comparison, so each book document is expected to
            // have its TYPE set. Only template documents contribute an id; external documents are
            // skipped.
            if (TBookDocumentTypeType.TEMPLATE_DOCUMENT_TYPE_ID == bookDocumentMo.get(RepBookDocumentType.TYPE)) {
                repTemplateIds.add(bookDocumentMo.get(RepBookDocumentType.TEMPLATE_ID));
            }
        }
        
        // Ascending id order, with duplicates kept when a template is included by more than one
        // book document. Callers get the same order whatever order find() returns.
        Collections.sort(repTemplateIds, new Comparator<Integer>() {
            
            @Override
            public int compare(Integer id1, Integer id2) {
                return id1.compareTo(id2);
            }
        });
        return repTemplateIds;
    }
    
    /**
     * return true if the given variable name exists in a RepTemplateVariable of another
     * RepTemplate that is in the generation MO
     * 
     * @param bookMo
     * @param variableName
     * @param moSet
     * @param templateId
     * 
     * @return true if the name is already used in a RepTemplateVariable in the book
     */
    public static boolean alreadyTemplateVariableExists(ManagedObject bookMo, String variableName, MoSet moSet, Integer templateId) {
        // Delegates to the private overload. Variables of templateId are left out by the filter
        // there, not by removing templateId from the list.
        List<Integer> repTemplateIds = getRepTemplateIdIncluded(bookMo, moSet);
        return alreadyTemplateVariableExists(variableName, moSet, templateId, repTemplateIds);
    }
    
    /**
     * return true if the given variable name exists in a RepTemplateVariable of one of the given
     * RepTemplates, the template with templateId excluded
     * 
     * @param variableName
     * @param moSet
     * @param templateId
     * @param repTemplateIds
     * @return true if the name is already used in a RepTemplateVariable in the book
     */
    private static boolean alreadyTemplateVariableExists(String variableName, MoSet moSet, Integer templateId, List<Integer> repTemplateIds) {
        // Variables whose template is in the book but is not templateId. A variable name that is
        // only used in templateId itself does not count as a clash.
        MoList repTemplateVariableMos = moSet.getAll(RepTemplateVariableType.INSTANCE,
                                                     new AndFilter(new MoFilter[] {
                                                                   new InMoFilter(RepTemplateVariableType.TEMPLATE_ID,
                                                                                  repTemplateIds),
                                                                   new NotFilter(
                                                                                 new MoFieldFilter(RepTemplateVariableType.TEMPLATE_ID,
                                                                                                   templateId))}));
        
        for (ManagedObject repTemplateVariableMo : repTemplateVariableMos) {
            String name = repTemplateVariableMo.get(RepTemplateVariableType.NAME);
            // The match is exact and case-sensitive. It stops at the first clash found.
            if (name.equals(variableName)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * return true if the variable name is used in this book. The template which contains the
     * variable is excluded from this search.
     * 
     * @param bookMo
     * @param variableName
     * @param excludedTemplateId
     * @param moSet
     * 
     * @return boolean
     */
    public static boolean isTemplateVariableUsedInBook(ManagedObject bookMo, String variableName, Integer excludedTemplateId, MoSet moSet) {
        List<Integer> repTemplateIdIncludedInBook = getRepTemplateIdIncluded(bookMo, moSet);
        
        // do not seek variable in the same template
        repTemplateIdIncludedInBook.remove(excludedTemplateId);
        
        // Test if the name is already used in this book
        MoList usedRepTemplateVariableMos = moSet.getAll(RepTemplateVariableType.INSTANCE,
                                                         new AndFilter(new MoFilter[] {
                                                                       new InMoFilter(RepTemplateVariableType.TEMPLATE_ID,
                                                                                      repTemplateIdIncludedInBook),
                                                                       new MoFieldFilter(RepTemplateVariableType.NAME,
                                                                                         variableName)}));
        // This true result is the opposite sense of the check in alreadyTemplateVariableExists.
        // Both report a name clash within the same book.
        return !usedRepTemplateVariableMos.isEmpty();
    }
    
    /**
     * @param bookMo : generation that is a book
     * @param moSet : the MoSet
     * @return a MoList containing all RepTemplateVariableMos of all templates that are included in
     *         the generation Mo
     */
    public static MoList getRepTemplateVariableMos(ManagedObject bookMo, MoSet moSet) {
        // An empty book gives an empty id list, so no variables match the filter.
        List<Integer> repTemplateIds = getRepTemplateIdIncluded(bookMo, moSet);
        
        MoList repTemplateVariableMos = moSet.getAll(RepTemplateVariableType.INSTANCE,
                                                     new InMoFilter(
                                                                    RepTemplateVariableType.TEMPLATE_ID,
                                                                    repTemplateIds));
        
        // Sorts only by template id. Collections.sort is stable, so variables of the same template
        // keep the order returned by getAll.
        Collections.sort(repTemplateVariableMos, new Comparator<ManagedObject>() {
            
            @Override
            public int compare(ManagedObject mo1, ManagedObject mo2) {
                return mo1.get(RepTemplateVariableType.TEMPLATE_ID).compareTo(mo2.get(RepTemplateVariableType.TEMPLATE_ID));
            }
        });
        return repTemplateVariableMos;
    }
    
    /**
     * @param mo
     * @param moSet
     * @return the corresponding icon (BO or BIRT) of a BookMo, a BookPageMo or a
     *         BookDocumentMo
     */
    public static ImageIcon getIcon(ManagedObject mo, MoSet moSet) {
        if (mo.getObjectType().equals(RepBookDocumentType.INSTANCE)) {
            // A book document is grayed when its owning generation is not alive. The template type
            // only picks between the BIRT and BO icon.
            boolean isGenerationAlive = MoLinkUtils.findTargetMo(mo, RepBookDocumentType.BOOK_ID, moSet).get(RepGenerationType.IS_ALIVE);
            ManagedObject templateMo = MoLinkUtils.findTargetMo(mo, RepBookDocumentType.TEMPLATE_ID, moSet);
            Integer templateTypeId = templateMo.get(RepTemplateType.TEMPLATE_TYPE_ID);
            boolean isBirt = TTemplateTypeType.MO_BIRT.getId().equals(templateTypeId);
            return getIcon(isGenerationAlive, isBirt);
            
        }
        else if (mo.getObjectType().equals(RepBookPageType.INSTANCE)) {
            // Get Page MO, BookDocument MO TemplateMo, and Generation Mo
            
            ManagedObject bookDocMo = MoLinkUtils.findTargetMo(mo, RepBookPageType.BOOK_DOCUMENT_ID, moSet);
            
            // The template is reached through the page's template page, not through the book
            // document. This works the same way whichever document the page is attached to.
            ManagedObject templatePageMo = MoLinkUtils.findTargetMo(mo, RepBookPageType.TEMPLATE_PAGE_ID, moSet);
            ManagedObject templateMo = MoLinkUtils.findTargetMo(templatePageMo, RepTemplatePageType.TEMPLATE_ID, moSet);
            Integer templateTypeId = templateMo.get(RepTemplateType.TEMPLATE_TYPE_ID);
            boolean bBirt = TTemplateTypeType.MO_BIRT.getId().equals(templateTypeId);
            
            // determine the gray color if the book is not alive
            boolean genAlive = MoLinkUtils.findTargetMo(bookDocMo, RepBookDocumentType.BOOK_ID, moSet).get(RepGenerationType.IS_ALIVE);
            return getIcon(genAlive, bBirt);
        }
        else if (mo.getObjectType().equals(RepGenerationType.INSTANCE)) {
            boolean genAlive = mo.get(RepGenerationType.IS_ALIVE);
            ManagedObject templateMo = MoLinkUtils.findTargetMo(mo, RepGenerationType.TEMPLATE_ID, moSet);
            Integer templateTypeId = templateMo.get(RepTemplateType.TEMPLATE_TYPE_ID);
            // Any template type other than MO_BIRT gets the BO icon.
            boolean bBirt = TTemplateTypeType.MO_BIRT.getId().equals(templateTypeId);
            return getIcon(genAlive, bBirt);
        }
        
        // Objects that are not a book, book page or book document get no icon, so callers must
        // accept null.
        return null;
    }
    
    /**
     * @param genAlive
     * @param bBirt
     * @return the corresponding icon (BO or BIRT in gray or color) of a BookMo, a BookPageMo or a
     *         BookDocumentMo
     */
    private static ImageIcon getIcon(boolean genAlive, boolean bBirt) {
        // Four combinations map one-to-one onto the renderer's icons: BIRT or BO, each in color
        // when alive and disabled when not.
        if (bBirt) {
            if (genAlive) {
                return RepBookJMoTreeRenderer.BIRT_TEMPLATE_DOCUMENT_ICON;
            }
            else {
                return RepBookJMoTreeRenderer.DISABLED_BIRT_TEMPLATE_DOCUMENT_ICON;
            }
        }
        else {
            if (genAlive) {
                return RepBookJMoTreeRenderer.BO_TEMPLATE_DOCUMENT_ICON;
            }
            else {
                return RepBookJMoTreeRenderer.DISABLED_BO_TEMPLATE_DOCUMENT_ICON;
            }
        }
    }
    
    /**
     * @param mo
     * @param moSet
     * @return true if the mo is not a generation or, if it is one is the generation not marked as dead
     */
    public static boolean isBookAlive(ManagedObject mo, MoSet moSet) {
        if (mo.getObjectType().equals(RepBookDocumentType.INSTANCE)) {
            return MoLinkUtils.findTargetMo(mo,RepBookDocumentType.BOOK_ID, moSet).get(RepGenerationType.IS_ALIVE);
        }
        else if (mo.getObjectType().equals(RepBookPageType.INSTANCE)) {
            ManagedObject bookDocMo = MoLinkUtils.findTargetMo(mo, RepBookPageType.BOOK_DOCUMENT_ID, moSet);
            return MoLinkUtils.findTargetMo(bookDocMo,RepBookDocumentType.BOOK_ID, moSet).get(RepGenerationType.IS_ALIVE);
        }
        else if (mo.getObjectType().equals(RepGenerationType.INSTANCE)) {
            return mo.get(RepGenerationType.IS_ALIVE);
        }
        // Objects that are not part of a book count as alive, so they are never shown as disabled.
        return true;
    }
    
    /**
     * @param moSet
     * @param mo
     * @return the Name of a BookMo, a BookPageMo or a BookDocumentMo
     */
    public static String getName(MoSet moSet, ManagedObject mo) {
        if (mo.getObjectType().equals(RepGenerationType.INSTANCE)) {
            return mo.get(RepGenerationType.NAME);
        }
        else if (mo.getObjectType().equals(RepBookPageType.INSTANCE)) {
            // Every page type other than a template page is named by its external page interval.
            if (TBookPageTypeType.TEMPLATE_PAGE_TYPE_ID != mo.get(RepBookPageType.TYPE)) {
                return MoLinkUtils.findTargetMo(mo, RepBookPageType.EXTERNAL_DOCUMENT_PAGE_ID, moSet).get(RepExternalDocumentPageType.PAGE_INTERVAL);
            }
            else {
                ManagedObject templatePageMo = MoLinkUtils.findTargetMo(mo, RepBookPageType.TEMPLATE_PAGE_ID, moSet);
                if (templatePageMo != null) {
                    return templatePageMo.get(RepTemplatePageType.NAME);
                }
                else {
                    // A page with no template page id stands for the whole document and is
                    // labelled with the "all pages" resource string.
                    if (mo.get(RepBookPageType.TEMPLATE_PAGE_ID) == null) {
                        return ATRResource.getString("ReportGenerator.generation.allPages");
                    }
                    // The result of this call is discarded, so this branch falls through to the
                    // empty-string return at the end.
                    mo.toString();
                }
            }
        }
        else if (mo.getObjectType().equals(RepBookDocumentType.INSTANCE)) {
            if (TBookDocumentTypeType.EXTERNAL_DOCUMENT_TYPE_ID == mo.get(RepBookDocumentType.TYPE)) {
                return MoLinkUtils.findTargetMo(mo, RepBookDocumentType.EXTERNAL_DOCUMENT_ID, moSet).get(RepExternalDocumentType.NAME);
            }
            else {
                return MoLinkUtils.findTargetMo(mo, RepBookDocumentType.TEMPLATE_ID, moSet).get(RepTemplateType.NAME);
            }
        }
        // Unknown object types get an empty name, as does a page whose template page link is set
        // but cannot be resolved.
        return "";
    }
    
    /**
     * @param generationMo
     * @return true if the generationMO has a type = Book, false otherwise
     */
    public static boolean isBook(ManagedObject generationMo) {
        
        // The TYPE value is unboxed, so it must be set on the generation.
        return TGenerationTypeType.BOOK_TYPE_ID == generationMo.get(RepGenerationType.TYPE);
    }
    
    /**
     * @param bookMo
     * @param moSet
     * @return true if there is a page document in each included bookDocuments
     */
    public static boolean hasPageDocument(ManagedObject bookMo, MoSet moSet) {
        MoList bookDocMos = moSet.find(RepBookDocumentType.INSTANCE,
                                       RepBookDocumentType.BOOK_ID,
                                       bookMo.get(RepGenerationType.ID));
        
        // One document without any page is enough to return false. A book with no documents
        // returns true.
        for (ManagedObject bookDocMo : bookDocMos) {
            if (!moSet.hasObjects(RepBookPageType.INSTANCE,
                                  RepBookPageType.BOOK_DOCUMENT_ID,
                                  bookDocMo.get(RepBookDocumentType.ID))) {
                return false;
            }
        }
        return true;
    }

}
