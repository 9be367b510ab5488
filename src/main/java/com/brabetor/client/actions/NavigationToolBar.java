/*
 * Builds frame-opening actions, and optionally toolbar buttons for them, from a collection of
 * metamodel fields or from a single object type. For fields, a private visitor is run over each
 * one: every field kind except LinkField is ignored, and for a link field the repository is asked
 * for an open-frame action. A null action means no provider is registered for the link's target
 * type, so that field is skipped. Each action found is collected, and when a toolbar was supplied
 * a text-less button named after the field is added to it. Getting an action also registers
 * selection and change listeners through the repository, so each call wires up new listeners.
 */
package com.brabetor.client.actions;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JToolBar;

public class NavigationToolBar {

    /**
     * Runs the visitor with a null toolbar, so actions are only collected and no buttons are
     * created; the listeners are still registered for each action.
     */
    public static List<MoOpenFrameAction> createActions(Collection<Field> fields, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent) {
        LinkFieldFilterVisitor linkFieldFilterVisitor = visitAndGetVisitor(null, selectionHandler, moAccess, moSet, parent, fields);
        return linkFieldFilterVisitor.getActions();
    }

    public static JToolBar create(Collection<Field> fields, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent) {
        JToolBar jToolBar = new JToolBar();
        return addToToolBar(fields, selectionHandler, moAccess, moSet, jToolBar, parent);
    }

    /**
     * Returns the toolbar it was given, with one button appended per link field whose target type
     * has a provider; the collected action list is dropped.
     */
    public static JToolBar addToToolBar(Collection<Field> fields, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JToolBar jToolBar, JComponent parent) {
        visitAndGetVisitor(jToolBar, selectionHandler, moAccess, moSet, parent, fields);
        return jToolBar;
    }

    public static JToolBar create(ObjectType objectType, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent) {
        JToolBar jToolBar = new JToolBar();
        return addToToolBar(objectType, selectionHandler, moAccess, moSet, jToolBar, parent);
    }

    /**
     * Adds at most one button: none when no provider is registered for the type. Unlike link
     * buttons, this button's text is left as the JMoFrameButton sets it.
     */
    private static JToolBar addToToolBar(ObjectType objectType, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JToolBar jToolBar, JComponent parent) {
        MoOpenFrameAction openFrameAction = OpenFrameActionCreatorRepository.getOpenFrameAction(objectType, selectionHandler, moAccess, moSet, parent, ActionPropertiesProvider.NULL);
        if (openFrameAction == null) {
            return jToolBar;
        }
        // The component name is the object type name, which gives the button a stable name
        // independent of its label.
        jToolBar.add(new JMoFrameButton(openFrameAction, objectType, selectionHandler)).setName(objectType.getName());
        return jToolBar;
    }

    /**
     * Buttons and actions follow the collection's iteration order; an empty collection yields an
     * empty list and an unchanged toolbar.
     */
    private static LinkFieldFilterVisitor visitAndGetVisitor(JToolBar jToolBar, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent, Collection<Field> fields) {
        LinkFieldFilterVisitor visitor = new LinkFieldFilterVisitor(jToolBar, selectionHandler, moAccess, moSet, parent);
        for (Field field : fields) {
            field.safeVisitField(visitor);
        }
        return visitor;
    }

    /**
     * Visitor that turns link fields into actions and, when it holds a toolbar, into buttons; the
     * actions list is its only mutable state.
     */
    private static class LinkFieldFilterVisitor implements FieldVisitor {

        /**
         * Null when only actions are wanted; checked in visitLink before any button is built.
         */
        private final JToolBar jToolBar;
        private final MoSelectionHandler selectionHandler;
        private final MoAccess moAccess;
        private final MoSet moSet;
        private final JComponent parent;
        /**
         * Filled in visit order, one entry per link field that produced an action.
         */
        private final List<MoOpenFrameAction> actions = new ArrayList<MoOpenFrameAction>();

        private LinkFieldFilterVisitor(JToolBar jToolBar, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent) {
            this.jToolBar = jToolBar;
            this.selectionHandler = selectionHandler;
            this.moAccess = moAccess;
            this.moSet = moSet;
            this.parent = parent;
        }

        /**
         * This and the other non-link visit methods do nothing, so date, boolean, numeric, string
         * and long-link fields never produce an action.
         */
        public void visitDate(DateField field) throws Exception {
        }

        public void visitBoolean(BooleanField field) throws Exception {
        }

        public void visitInteger(IntegerField field) throws Exception {
        }

        public void visitShort(ShortField field) throws Exception {
        }

        public void visitString(StringField field) throws Exception {
        }

        public void visitFloat(FloatField field) throws Exception {
        }

        public void visitDouble(DoubleField field) throws Exception {
        }

        public void visitLink(LinkField field) throws Exception {
            MoOpenFrameAction openFrameAction = OpenFrameActionCreatorRepository.getOpenFrameAction(field, selectionHandler, moAccess, moSet, parent, ActionPropertiesProvider.NULL);
            if (openFrameAction == null) {
                return;
            }
            // The action is recorded before the toolbar check so createActions still receives it
            // when no toolbar is used.
            actions.add(openFrameAction);

            if (jToolBar == null) {
                return;
            }
            JMoFrameButton button = new JMoFrameButton(openFrameAction, field.getObjectType(), selectionHandler);
            // Link buttons are shown without a text label; the field name goes into the component
            // name instead.
            button.setText("");
            jToolBar.add(button).setName(field.getName());
        }

        public void visitLong(LongField field) throws Exception {
        }

        public void visitLongLink(LongLinkField field) throws Exception {
        }

        /**
         * Returns the live internal list, not a copy.
         */
        public List<MoOpenFrameAction> getActions() {
            return actions;
        }
    }
}
