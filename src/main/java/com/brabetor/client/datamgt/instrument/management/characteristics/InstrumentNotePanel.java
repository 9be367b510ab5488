/*
 * Shows an instrument's rich-text notes inside a managed-object panel by configuring a
 * RichNotesPanel with the instrument comment fields. displayInstrument must be called to build the
 * content. The panel loads nothing itself, reports no changes and commits nothing, so note editing
 * stays within the embedded notes component.
 */
package com.brabetor.client.datamgt.instrument.management.characteristics;

import com.brabetor.client.components.notes.NoteTypeDescriptor;
import com.brabetor.client.components.notes.RichNotesPanel;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.instrument.ATTRInstrumentCommentType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.tech.TechModuleLangType;

import java.awt.BorderLayout;

class InstrumentNotePanel extends AbstractJMoPanel {

    private final MoPanelContext panelContext;

    /**
     * Keeps the context so the notes component built later can use it.
     */
    InstrumentNotePanel(MoPanelContext panelContext) {
        this.panelContext = panelContext;
    }

    /**
     * Builds the content on each call, adding a new notes component to the centre and selecting
     * the given instrument in it.
     */
    public void displayInstrument(ManagedObject instrumentMo) {
        setLayout(new BorderLayout());
        // The descriptor maps the generic notes component onto instrument comments: the instrument
        // id is the entity key, and note, HTML note and language fields come from the comment
        // type.
        RichNotesPanel richNotesPanel = new RichNotesPanel(panelContext, new NoteTypeDescriptor() {
            public Field<Integer> getEntityFieldId() {
                return ATTRInstrumentType.ID;
            }

            public LinkField getLgNoteFieldId() {
                return ATTRInstrumentCommentType.ATINS_ID;
            }

            public StringField getRichNoteField() {
                return ATTRInstrumentCommentType.NOTE;
            }

            public StringField getRichHtmlNoteField() {
                return ATTRInstrumentCommentType.HTML_NOTE;
            }

            public StringField getLangageIsoCodeField() {
                return ATTRInstrumentCommentType.LANGUAGE_ISO_CODE;
            }

            // A note key combines the descriptor's object type, the instrument id, release number
            // fixed at 1 and the chosen language's ISO code, so each instrument has one note per
            // language. For example, instrument 42 in a selected language gives the key (42, 1,
            // that language's code).
            public Key getKey(Integer entityId, ManagedObject selectedTechModuleLangMo) {
                return KeyBuilder.init(getLgObjectType())
                        .set(getLgNoteFieldId(), entityId)
                        .set(ATTRInstrumentCommentType.ATINS_RELEASE_NUMBER, 1)
                        .set(getLangageIsoCodeField(), selectedTechModuleLangMo.get(TechModuleLangType.LANGUAGE_ISO_CODE))
                        .getKey();
            }
        });
        // Selection comes after the component is fully configured, so it can load the notes for
        // this instrument.
        richNotesPanel.selectEntityNodeMo(instrumentMo);
        add(richNotesPanel, BorderLayout.CENTER);
        setName("notePanel");
    }

    /**
     * Always false, so anything checking this panel for unsaved changes finds none.
     */
    @Override
    public boolean isModified() {
        return false;
    }

    /**
     * Always reports false without saving anything.
     */
    @Override
    public boolean commit() {
        return false;
    }


    /**
     * Data comes only through displayInstrument, so the framework load step has nothing to do.
     */
    @Override
    protected void loadData() {
        // nothing...
    }

    protected void createLayout() {
        // nothing...
    }
}
