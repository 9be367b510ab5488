/*
 * Enumerates the four composition filter choices offered in a combo box. Each constant holds a
 * localised title read from the resource bundle when the enum loads, and toString returns it so
 * the combo displays it. Callers branch on a choice through visit, which invokes the one Visitor
 * method that matches the constant.
 */
package com.brabetor.client.risk.ampere.audit;

import com.brabetor.attrib.client.resources.ATRResource;

enum CompositionFilter {
    ALL(ATRResource.getString("composition.filter.all")),
    COMPO_IN(ATRResource.getString("composition.filter.compoIn")),
    COMPO_OUT(ATRResource.getString("composition.filter.compoOut")),
    COMPO_IN_OUT(ATRResource.getString("composition.filter.compoInOut"));

    private final String title;

    CompositionFilter(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }

    interface Visitor {

        void visitAll();
        void visitCompoIn();
        void visitCompoOut();
        void visitCompoInOut();
    }

    /**
     * A null filter throws in the switch before any visitor method is called.
     */
    static void visit(CompositionFilter compoFilter, Visitor visitor) {
        switch (compoFilter) {
            case ALL:
                visitor.visitAll();
                break;
            case COMPO_IN:
                visitor.visitCompoIn();
                break;
            case COMPO_OUT:
                visitor.visitCompoOut();
                break;
            case COMPO_IN_OUT:
                visitor.visitCompoInOut();
                break;
            default:
                break;
        }
    }
}
