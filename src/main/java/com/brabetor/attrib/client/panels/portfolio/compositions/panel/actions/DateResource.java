/*
 * Binds a Swing Action to one kind of composition date operation: the date field its lock check
 * uses, the icon it shows and the tooltip text that becomes its name. The private constructor
 * limits subclasses to the four nested ones, and the static factories pick among them.
 * Construction writes the unlocked name and description, the icon and a disabled state into the
 * action. CompositionLockingDateHelper later calls setDescriptionAndName with the current lock
 * state.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;
import javax.swing.ImageIcon;

abstract class DateResource {

    /**
     * The action whose NAME, SHORT_DESCRIPTION, SMALL_ICON and enabled flag this object writes.
     */
    private final Action action;

    private DateResource(Action action) {
        this.action = action;
        // This runs inside the superclass constructor, so the abstract getters are called before
        // any subclass constructor body. The nested subclasses return only constants, but a
        // subclass with its own fields would see them unset here.
        setDescriptionAndName(false);
        action.putValue(Action.SMALL_ICON, getImageIcon());
        action.setEnabled(false);
    }

    abstract DateField getDateField();

    abstract String getDateLabel();

    abstract ImageIcon getImageIcon();

    abstract String getTooltipLabel();

    /**
     * With tooltip label T and locked text L, a locked call sets NAME to "T (L)" and
     * SHORT_DESCRIPTION to "T (L)...". An unlocked call drops the suffix, and since the name is
     * rebuilt from T each time, repeated calls never stack it.
     */
    protected void setDescriptionAndName(boolean isLocked) {
        String name = getTooltipLabel();
        if (isLocked) {
            name += " (" + ATRResource.getString("locked.data") + ")";
        }
        action.putValue(Action.SHORT_DESCRIPTION, name + "...");
        action.putValue(Action.NAME, name);
    }

    static DateResource initDateResource(Action action, boolean isBeginDate) {
        // True yields the begin date resource; false yields the end date one.
        return isBeginDate ?
                new BeginDateResource(action) :
                new EndDateResource(action);
    }

    static DateResource initDeleteDateResource(Action action) {
        return new DeleteDateResource(action);
    }

    static DateResource initEditDateResource(Action action) {
        return new EditDateResource(action);
    }

    static class BeginDateResource extends DateResource {

        BeginDateResource(Action action) {
            super(action);
        }

        @Override
        public DateField getDateField() {
            return PortfolioHierarchyCompositionType.BEGIN_DATE;
        }

        @Override
        public String getDateLabel() {
            return ATRResource.getString("begin_date");
        }

        @Override
        public ImageIcon getImageIcon() {
            return IconsResource.getImageIcon("beginDate");
        }

        @Override
        public String getTooltipLabel() {
            return ATRResource.getString("edit.begin.date");
        }
    }

    static class EndDateResource extends DateResource {

        EndDateResource(Action action) {
            super(action);
        }

        @Override
        public DateField getDateField() {
            return PortfolioHierarchyCompositionType.END_DATE;
        }

        @Override
        public String getDateLabel() {
            return ATRResource.getString("endDate");
        }

        @Override
        public ImageIcon getImageIcon() {
            return IconsResource.getImageIcon("endDate");
        }

        @Override
        public String getTooltipLabel() {
            return ATRResource.getString("edit.end.date");
        }
    }

    static class DeleteDateResource extends DateResource {

        DeleteDateResource(Action action) {
            super(action);
        }

        @Override
        DateField getDateField() {
            // The delete action's lock check reads the begin date, and
            // DeletePortfolioCompositeAssociationAction then moves that check one day later.
            return PortfolioHierarchyCompositionType.BEGIN_DATE;
        }

        @Override
        String getDateLabel() {
            // Delete has no date label, so any caller of getDateLabel must allow null here.
            return null;
        }

        @Override
        ImageIcon getImageIcon() {
            return IconsResource.getImageIcon("button-delete");
        }

        @Override
        String getTooltipLabel() {
            return ATRResource.getString("delete.composition");
        }
    }

    static class EditDateResource extends DateResource {

        EditDateResource(Action action) {
            super(action);
        }

        @Override
        DateField getDateField() {
            // The edit resource checks locking on the end date.
            return PortfolioHierarchyCompositionType.END_DATE;
        }

        @Override
        String getDateLabel() {
            // Like delete, edit has no date label and returns null.
            return null;
        }

        @Override
        ImageIcon getImageIcon() {
            return IconsResource.getImageIcon("button-edit");
        }

        @Override
        String getTooltipLabel() {
            return ATRResource.getString("button.Edit");
        }
    }
}
