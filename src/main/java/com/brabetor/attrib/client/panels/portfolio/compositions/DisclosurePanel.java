/*
 * Panel that edits a disclosure and its per-language translated comments inside a shared MoSet.
 * Construction loads or creates the Disclosure object, then builds a disclosure-type combo and a
 * portfolio-language list beside a rich-text comment editor. It then wires selection listeners and
 * force-selects the commented object and the disclosure. Picking a language gets or creates the
 * matching DisclosureLg row, seeds an empty comment from the disclosure type's template in that
 * language, and selects the row so the editor shows it. Edits stay in the MoSet; isModified reads
 * its change flag.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.html.StringRichTextUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoList;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.field.JMoRichText;
import com.brabetor.gui.mo.field.JMoRichTextBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.MoListCellRenderer;
import com.brabetor.metamodel.gips.DisclosureLgType;
import com.brabetor.metamodel.gips.DisclosureType;
import com.brabetor.metamodel.gips.TDisclosureTypeLgType;
import com.brabetor.metamodel.gips.TDisclosureTypeType;
import com.brabetor.metamodel.gips.TReasonTypeType;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

/**
 * DisclosurePanel <br>
 * Proposes translations of the disclosure comment.
 */
public class DisclosurePanel extends AbstractJMoPanel {
    private final MoAccess moAccess;
    private final MoSet moSet;
    /**
     * The combo, the language list and the rich-text editor share this one handler, so a selection
     * in any of them reaches the listeners registered here.
     */
    private final MoSelectionHandler selectionHandler = new MoSelectionHandler();
    private final MoDescriptionHandler descriptionHandler;
    private final DisclosureProvider disclosureProvider;
    private final ManagedObject reasonTypeMo;
    private JMoList availableLgs;
    private JMoRichText translatedComment;
    private ManagedObject disclosureMo;
    private JMoComboBox disclosureTypeCombo;
    /**
     * Read once in the constructor; every DisclosureLg key built in this panel pairs it with a
     * language ISO code.
     */
    private final Integer disclosureId;

    public DisclosurePanel(final DisclosureProvider disclosureProvider, ManagedObject reasonTypeMo,
            final MoAccess moAccess, final MoSet moSet) {
        super();
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.moSet = moSet;
        this.disclosureProvider = disclosureProvider;
        this.reasonTypeMo = reasonTypeMo;
        this.moAccess = moAccess;


        // Do not change the order of these 3 methods
        this.disclosureId = disclosureProvider.getDisclosureId();
        loadData();// We build the Disclosure managed object, because it is used afterwards
        createLayout();
        // end

        addListeners();
        // Runs after addListeners, so the listeners are already registered when the commented
        // object and the disclosure are force-selected.
        initialiseSelection();
        setName("DisclosurePanel");
    }

    protected void createLayout() {
        initTranslatedComment();

        // Row 0 has no vertical weight, so extra height goes to the translated panel in row 1.
        add(createCharacteristicPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));

        add(createTranslatedPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    private void addListeners() {
        selectionHandler.addListener(TDisclosureTypeType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(final ManagedObject selectedMo) {
                if (selectedMo == null) {
                    return;
                }
                // Choosing a disclosure type seeds only the default language's comment, under this
                // panel's disclosure id.
                ManagedObject defaultPtfLanguageMo = disclosureProvider.getDefaultPortfolioLanguageMo();
                final String isoCode = defaultPtfLanguageMo.get(PortfolioLanguageType.LANGUAGE_ISO_CODE);
                updateDisclosureFromTemplate(selectedMo, disclosureId, isoCode);
            }
        });

        selectionHandler.addListener(PortfolioLanguageType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(final ManagedObject selectedLgMo) {

                // Deselecting a language also clears the DisclosureLg selection, so the editor no
                // longer shows the previous translation.
                if (selectedLgMo == null) {
                    selectionHandler.clearSelection(DisclosureLgType.INSTANCE);
                    return;
                }
                ManagedObject commentLg = getOrCreateLg(selectedLgMo);

                // Whichever disclosure type was last selected supplies the template. The row's own
                // id and ISO code are passed, so the seeding targets this same row.
                final ManagedObject disclosureTypeMo = selectionHandler
                        .getLastSelectedMo(TDisclosureTypeType.INSTANCE);

                updateDisclosureFromTemplate(disclosureTypeMo, commentLg.get(DisclosureLgType.DISCLOSURE_ID),
                        commentLg.get(DisclosureLgType.LANGUAGE_ISO_CODE));

                // The row is selected after seeding, so the editor opens on the seeded text and
                // takes focus.
                selectionHandler.select(commentLg);
                translatedComment.requestFocus();
            }
        });
    }

    private void initTranslatedComment() {
        // Only languages whose id is in the provider's list appear.
        availableLgs = JMoList.init(PortfolioLanguageType.INSTANCE, this.moSet, descriptionHandler, selectionHandler)
                .withFilter(new InMoFilter(PortfolioLanguageType.ID, disclosureProvider.getPortfolioLanguageIds())).get();
        availableLgs.setCellRenderer(
                new AvailableLgsMoListCellRenderer(descriptionHandler, availableLgs.getModel(), this.moSet));

        translatedComment = JMoRichTextBuilder
                .init(DisclosureLgType.DISCLOSURE, DisclosureLgType.HTML_DISCLOSURE, moAccess.getLocale(),
                        selectionHandler, this.moSet, false)
                .withPopupMenuVisible().withToolbarsVisible().withClearButtonInToolbar().get();
    }

    private void updateDisclosureFromTemplate(final ManagedObject disclosureTypeMo, Integer disclosureId,
            String isoCode) {
        String template = getTemplate(disclosureTypeMo, isoCode);
        // An empty template leaves the MoSet untouched: no row is created and nothing is written.
        // This happens when no type is selected or the type has no translation in this language.
        if (StringUtils.isEmptyString(template)) {
            return;
        }

        Key disclosureLgKey = DisclosureUtils.createDisclosureLgKey(disclosureId, isoCode);
        ManagedObject disclosureLgMo = moSet.findMo(disclosureLgKey);
        if (disclosureLgMo == null) {
            disclosureLgMo = this.moSet.create(disclosureLgKey);
        }
        String disclosure = disclosureLgMo.get(DisclosureLgType.DISCLOSURE);
        // A non-empty comment is never overwritten. Only one that is blank as plain text gets the
        // wrapped template; for example, template "Text" is stored as
        // "<html><body>Text</body></html>".
        if (StringRichTextUtils.isPlainTextEmpty(disclosure)) {
            this.moSet.update(disclosureLgKey, DisclosureLgType.HTML_DISCLOSURE, "<html><body>" + template + "</body></html>");
        }
    }

    private String getTemplate(final ManagedObject tDisclosureTypeMo, final String isoCode) {
        if (tDisclosureTypeMo == null) {
            return "";
        }
        // The template row is keyed by ISO code and disclosure type id, and is found only if it is
        // already loaded in the MoSet.
        Key lgKey = KeyBuilder.init(TDisclosureTypeLgType.INSTANCE)
                .set(TDisclosureTypeLgType.LANGUAGE_ISO_CODE, isoCode)
                .set(TDisclosureTypeLgType.ID, tDisclosureTypeMo.get(TDisclosureTypeType.ID)).getKey();
        ManagedObject disclosureLgMo = moSet.findMo(lgKey);
        if (disclosureLgMo == null) {
            return "";
        }
        return disclosureLgMo.get(TDisclosureTypeLgType.TEMPLATE);
    }

    @Override
    protected void loadData() {
        // Check if there is a default language set before comment translation
        List<ManagedObject> ptfLgMos = this.moSet.getAll(PortfolioLanguageType.INSTANCE,
                new MoFieldFilter(PortfolioLanguageType.IS_DEFAULT, Boolean.TRUE));
        // Without a default portfolio language, an error naming the commented object is shown and
        // loading stops, leaving disclosureMo null.
        if (ptfLgMos.isEmpty()) {
            MoStringifier moStringifier = TypeStringifiers.getStringifier(disclosureProvider.getCommentedMo().getObjectType());
            String commentedObjectName = moStringifier.toString(disclosureProvider.getCommentedMo(), moSet);
            MessageDialog.showMessageDialog(this, Message.error("msg.portfLang.missingDefaultLg").set("PORTF_NAME", commentedObjectName));
            return;
        }

        disclosureMo = this.moSet.findMo(KeyBuilder.createSingle(DisclosureType.INSTANCE, disclosureId));
        if (disclosureMo == null) {
            // A missing disclosure is created in the MoSet for this id and reason type.
            disclosureMo = DisclosureUtils.createDisclosureMo(disclosureId, reasonTypeMo, moSet);
        }
    }

    public boolean isReasonIn() {
        return disclosureProvider.isReasonIn();
    }
    
    public boolean isReasonOut() {
        return disclosureProvider.isReasonOut();
    }

    /**
     * Nothing is done here and true is returned; the edits remain in the shared MoSet.
     */
    public boolean commit() {
        return true;
    }

    public boolean isModified() {
        return moSet.containsChanges();
    }

    public Integer getDisclosureId() {
        return disclosureId;
    }

    public void setComponentsName(String name) {
        // Builds each name as prefix, then the reason type's external code, then the caller's
        // name; prefix "availableLgs_", code "R1" and name "Compo1" give "availableLgs_R1Compo1".
        // Call it only after construction, once the combo exists.
        NameFormatter nameFormatter = new NameFormatter(reasonTypeMo.get(TReasonTypeType.EXT_CODE), name);
        disclosureTypeCombo.setName(nameFormatter.get("disclosureTypeCombo_"));
        translatedComment.setName(nameFormatter.get("translatedComment_"));
        availableLgs.setName(nameFormatter.get("availableLgs_"));
    }

    private JComponent createCharacteristicPanel() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler,
                moAccess.getDescriptionHandler(), false);

        // The combo offers only disclosure types whose reason id equals this panel's reason type
        // id.
        disclosureTypeCombo = (JMoComboBox) editorFactory.getEditor(DisclosureType.DISCLOSURE_TYPE_ID, false,
                new MoFieldFilter(TDisclosureTypeType.REASON_ID, reasonTypeMo.get(TReasonTypeType.ID)));

        JPanel characPanel = GUIGridPanelBuilder.init().add(descriptionHandler.getName(TDisclosureTypeType.INSTANCE),
                disclosureTypeCombo).getFilledPanel();

        characPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("characteristics.label")));
        return characPanel;
    }

    private void initialiseSelection() {
        // The commented object is selected before the disclosure.
        selectionHandler.forceSelect(disclosureProvider.getCommentedMo());
        selectionHandler.forceSelect(disclosureMo);
    }

    private JComponent createTranslatedPanel() {
        JPanel translatedPanel = new JPanel(new GridBagLayout());

        translatedPanel.add(new JLabel(ATRResource.getString("Available.Languages")), new GridBagConstraints(0, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        // The list spans columns 0 and 1; the editor spans columns 2 to 4 and, with full weight in
        // both directions, takes the spare space.
        translatedPanel.add(new JScrollPane(availableLgs), new GridBagConstraints(0, 1, 2, 1, 0.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        translatedPanel.add(new JLabel(ATRResource.getString("Comment")), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        translatedPanel.add(translatedComment, new GridBagConstraints(2, 1, 3, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        translatedPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Translated.Comment")));

        return translatedPanel;
    }

    /**
     * A new row gets the current user id in both technical user fields.
     */
    private ManagedObject getOrCreateLg(final ManagedObject mo) {
        final Key key = DisclosureUtils.createDisclosureLgKey(disclosureId,
                mo.get(PortfolioLanguageType.LANGUAGE_ISO_CODE));
        ManagedObject commentLg = moSet.findMo(key);
        if (commentLg == null) {
            commentLg = moSet.create(key);
            moSet.update(key, DisclosureLgType.TECH_USER, moAccess.getUserId());
            moSet.update(key, DisclosureLgType.TECH_USER_MODIF, moAccess.getUserId());
        }
        return commentLg;
    }

    /**
     * Only looks the row up and never creates one, so the renderer can tell a missing translation
     * apart from an existing one.
     */
    private ManagedObject getSelectedCommentLg(final ManagedObject ptfLgMo) {
        String isoCode = ptfLgMo.get(PortfolioLanguageType.LANGUAGE_ISO_CODE);
        Key key = DisclosureUtils.createDisclosureLgKey(disclosureId, isoCode);
        return moSet.findMo(key);
    }

    /**
     * Supplies the disclosure id, the commented object, the default and allowed portfolio
     * languages, and the reason direction flags the panel relies on.
     */
    public static interface DisclosureProvider {

        Integer getDisclosureId();

        ManagedObject getCommentedMo();

        ManagedObject getDefaultPortfolioLanguageMo();

        List<Integer> getPortfolioLanguageIds();
        
        boolean isReasonIn();
        
		boolean isReasonOut();
        
    }

    private class AvailableLgsMoListCellRenderer extends MoListCellRenderer {
        private AvailableLgsMoListCellRenderer(final MoDescriptionHandler descriptionHandler, final ListModel listModel,
                final MoSet moSet) {
            super(listModel, descriptionHandler.getStringifier(PortfolioLanguageType.INSTANCE),
                    descriptionHandler.getTooltipStringifier(PortfolioLanguageType.INSTANCE), moSet);
        }

        public Component getListCellRendererComponent(final JList list, final Object value, final int index,
                final boolean isSelected, final boolean cellHasFocus) {
            Component label = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            Font defaultFont = label.getFont();
            final ManagedObject portfLgMo = (ManagedObject) value;
            final ManagedObject commentLg = getSelectedCommentLg(portfLgMo);
            
            // The default language is shown in italics. A language with no row is bold and red,
            // and one whose comment is empty is red; for example, a default language with no row
            // renders bold, italic and red.
            int style = Font.PLAIN;
            if (Boolean.TRUE.equals(portfLgMo.get(PortfolioLanguageType.IS_DEFAULT))) {
                style = Font.ITALIC;
            }
            if (commentLg == null) {
                style = style | Font.BOLD;
                label.setForeground(Color.RED);
            } else {
                String commentValue = commentLg.get(DisclosureLgType.DISCLOSURE);
                if (StringUtils.isEmptyString(commentValue)) {
                    label.setForeground(Color.RED);
                }
            }

            label.setFont(defaultFont.deriveFont(style));
            return label;
        }
    }

    /**
     * Builds component names that stay distinct across panels with different reason types or
     * caller names.
     */
    static class NameFormatter {

        private final String reasonType;
        private final String compoName;

        NameFormatter(String reasonType, String compoName) {
            this.reasonType = reasonType;
            this.compoName = compoName;
        }

        public String get(String prefixeName) {
            return prefixeName + reasonType + compoName;
        }
    }
}
