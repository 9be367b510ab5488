/*
 * Shows an OK/Cancel dialog where the user types an audit comment. The text area is bound to a
 * throwaway in-memory audit comment object. A menu of localized templates can insert text at the
 * caret. showAuditCommentDialog returns the typed text on OK ("" when nothing was typed) and null
 * otherwise. getAuditCommentIfNeeded repeats it until the text is non-empty or the user cancels.
 * Templates come from cached template and localized-template objects, filtered to the locale's
 * language and sorted by their resolved names.
 */
package com.brabetor.client.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.field.JMoTextArea;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.gips.TAuditCommentTemplateLgType;
import com.brabetor.metamodel.gips.TAuditCommentTemplateType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class AuditCommentUtils {

    /**
     * Returns "" without any dialog when the access does not require comments. Otherwise it
     * returns a non-empty comment, or null after a cancel.
     */
    public static String getAuditCommentIfNeeded(MoAccess moAccess, JComponent parentComponent) {
        String auditComment = "";
        if (moAccess.isWithAuditComment()) {
            auditComment = showAuditCommentDialog(moAccess, parentComponent);
            while (auditComment != null && StringUtils.isEmptyString(auditComment)) {
                // mandatory
                auditComment = showAuditCommentDialog(moAccess, parentComponent);
            }
        }
        return auditComment;

    }

    public static String showAuditCommentDialog(MoAccess moAccess, JComponent parentComponent) {
        // The comment object lives only in a local MoSet under a fixed key. It only backs the text
        // area, so after the dialog closes the edited value is read back by that key.
        ManagedObject auditCommentMo = ManagedObjectBuilder.init(AuditCommentType.INSTANCE, KeyBuilder.createSingle(AuditCommentType.INSTANCE, -10)).getMo();
        MoSet localMoSet = MoSetBuilder.init(moAccess.getLocale()).add(auditCommentMo).getMoSet();
        MoSelectionHandler selectionHandler = new MoSelectionHandler();
        JMoTextArea commentTxt = new JMoTextArea(AuditCommentType.COMMENT, localMoSet, selectionHandler, moAccess.getDescriptionHandler(), false);
        // templates
        List<ManagedObject> typoMos = moAccess.getFromCache(TAuditCommentTemplateType.INSTANCE);
        List<ManagedObject> typoLgMos = moAccess.getFromCache(TAuditCommentTemplateLgType.INSTANCE);
        JPanel auditPanel = new JPanel(new BorderLayout());
        JToolBar toolBar = createToolBar(moAccess, commentTxt, typoMos, typoLgMos);
        auditPanel.add(toolBar, BorderLayout.NORTH);
        auditPanel.add(new JScrollPane(commentTxt), BorderLayout.CENTER);
        auditPanel.setBorder(BorderFactory.createTitledBorder(moAccess.getDescriptionHandler().getName(AuditCommentType.INSTANCE)));
        JComponentUtils.resizeComponent(commentTxt, new Dimension(500, 50));
        JOptionPane optionPane = new JOptionPane(auditPanel, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = optionPane.createDialog(parentComponent, ATRResource.getString("enter.comment"));
        // These steps run before setVisible, because the dialog from createDialog is modal and
        // blocks there until it is closed.
        optionPane.selectInitialValue();
        selectionHandler.forceSelect(auditCommentMo);
        commentTxt.requestFocus();

        dialog.setVisible(true);
        // Disposing right after setVisible returns frees the dialog's window resources. A new
        // dialog is built on each call.
        dialog.dispose();

        // The value is Integer 0 (OK_OPTION) only when OK was pressed. Cancel or closing the
        // window gives another value, so null is returned.
        if (Integer.valueOf(0).equals(optionPane.getValue())) {
            ManagedObject updatedCommentAuditMo = localMoSet.findMo(auditCommentMo.getKey());
            String commentText = updatedCommentAuditMo.get(AuditCommentType.COMMENT);
            // A field that was never filled maps to "". Callers treat that as "ask again" rather
            // than as a cancel.
            if (commentText == null) {
                return "";
            }
            return commentText;
        }
        return null;
    }

    private static JToolBar createToolBar(MoAccess moAccess, JMoTextArea commentTxt, List<ManagedObject> typoMos, List<ManagedObject> typoLgMos) {
        JToolBar toolBar = new JToolBar();
        JMenu menu = new JMenu(ATRResource.getString("templates") + "...");
        menu.setIcon(IconsResource.getImageIcon("blueDownArrow"));
        menu.setName("templateMenu");

        insertIntoMenu(commentTxt, menu, typoMos, typoLgMos, moAccess.getLocale());
        JMenuBar menuBar = new JMenuBar();
        menuBar.setMargin(new Insets(0, 0, 0, 0));
        menuBar.setBorderPainted(false);
        menuBar.add(menu);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(menuBar, BorderLayout.CENTER);
        toolBar.add(panel);
        return toolBar;
    }

    private static void insertIntoMenu(JMoTextArea commentTextArea, JMenu menu, List<ManagedObject> typoMos, List<ManagedObject> typoLGMos, Locale locale) {
        // Keeps the localized templates whose language ISO code equals the locale's language, for
        // example "fr" for Locale.FRANCE, and whose ID is not -1.
        typoLGMos = MoUtils.filter(typoLGMos, new AndFilter(new MoFieldFilter<>(TAuditCommentTemplateLgType.LANGUAGE_ISO_CODE, locale.getLanguage()), new NotFilter(
                new MoFieldFilter<>(TAuditCommentTemplateLgType.ID, -1))));
        List<JMenuItem> menuItems = new ArrayList<>(typoLGMos.size());
        for (ManagedObject typoLgMo : typoLGMos) {
            // Each item's component name is set to the resolved template name below.
            // MenuItemComparator sorts on that name.
            String templateName = findTemplateName(typoMos, typoLgMo);
            String templateValue = typoLgMo.get(TAuditCommentTemplateLgType.TEMPLATE);
            JMenuItem menuItem = new JMenuItem(new TemplateAction(templateName, templateValue, commentTextArea));
            menuItem.setName(templateName);
            menuItems.add(menuItem);
        }
        // The menu order comes from StringUtils.compare on the template names, not from the order
        // of the cached lists.
        Collections.sort(menuItems, new MenuItemComparator());
        for (JMenuItem menuItem : menuItems) {
            menu.add(menuItem);
        }
    }

    private static String findTemplateName(List<ManagedObject> typoMos, ManagedObject typoLgMo) {
        String templateName = typoLgMo.get(TAuditCommentTemplateLgType.NAME);
        if (StringUtils.isEmptyString(templateName)) {
            // Finds the parent template whose ID equals the localized template's ID. The first
            // match is used.
            ManagedObject typoMo = MoUtils.filter(typoMos, new MoFieldFilter<>(TAuditCommentTemplateType.ID, typoLgMo.get(TAuditCommentTemplateLgType.ID)))
                    .getFirstOrNull();
            // no localized name: fall back to the template's external name, then its code
            templateName = typoMo.get(TAuditCommentTemplateType.EXT_NAME);
            if (StringUtils.isEmptyString(templateName)) {
                templateName = typoMo.get(TAuditCommentTemplateType.EXT_CODE);
            }
        }
        return templateName;
    }

    /**
     * A menu action titled with the template name. Triggering it inserts the template text at the
     * caret and keeps the existing text. An empty template does nothing.
     */
    private static class TemplateAction extends CustomAbstractAction {
        private final String templateValue;
        private final JMoTextArea commentTextArea;

        private TemplateAction(String templateName, String templateValue, JMoTextArea commentTextArea) {
            this.templateValue = templateValue;
            this.commentTextArea = commentTextArea;
            putValue(NAME, templateName);
            putValue(SHORT_DESCRIPTION, templateName);
            putValue(LONG_DESCRIPTION, templateName);

        }

        @Override
        public void actionPerformed() {
            if (StringUtils.isEmptyString(templateValue)) {
                return;
            }
            commentTextArea.insert(templateValue, commentTextArea.getCaretPosition());
        }
    }

    /**
     * Compares the component names, which insertIntoMenu sets to the template names.
     */
    private static class MenuItemComparator implements Comparator<JMenuItem> {
        @Override
        public int compare(JMenuItem jMenuItem1, JMenuItem jMenuItem2) {
            return StringUtils.compare(jMenuItem1.getName(), jMenuItem2.getName());
        }

    }

}
