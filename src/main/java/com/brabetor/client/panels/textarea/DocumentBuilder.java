/*
 * Collects content and formatting steps into an ordered list of elements through chained calls,
 * and exposes them as a Document that replays each element to a Visitor in insertion order. Style
 * calls such as setBold or setSize add markers rather than changing text, so the visitor keeps its
 * own running style and applies it to the text that follows. Sub-paragraph depth is tracked here
 * as a counter stamped into each paragraph marker, while list start and stop markers let the
 * visitor save and restore that depth. Links point either at another builder, whose document is
 * produced on demand, or at a frame action.
 */
package com.brabetor.client.panels.textarea;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class DocumentBuilder {

    /**
     * Ordered steps replayed by DocumentImpl; the list is read live, so anything added after get()
     * still shows up on later visits.
     */
    private final List<Element> elements = new ArrayList<>();
    /**
     * Current sub-paragraph depth; it starts at 0 and each NewSubParagraphElement carries the
     * value it has after the change.
     */
    private int paragraphCount = 0;

    /**
     * Entry point for chained calls; the constructor is private, so this is the only way to obtain
     * a builder.
     */
    public static DocumentBuilder init() {
        return new DocumentBuilder();
    }

    private DocumentBuilder() {
    }

    public DocumentBuilder print(String text) {
        elements.add(new TextElement(text));
        return this;
    }

    /**
     * Same as print followed by newRow.
     */
    public DocumentBuilder printLn(String text) {
        elements.add(new TextElement(text));
        elements.add(new NewRowElement());
        return this;
    }

    public DocumentBuilder newRow() {
        elements.add(new NewRowElement());
        return this;
    }

    /**
     * Sets the marker the visitor uses at each new row inside a list; it stays in effect until
     * another bullet element replaces it.
     */
    public DocumentBuilder newBulletIcon(Icon icon) {
        elements.add(new NewBulletIconElement(icon));
        return this;
    }

    /**
     * A null icon tells the visitor to fall back to the text bullet character.
     */
    public DocumentBuilder stopBulletIcon() {
        elements.add(new NewBulletIconElement(null));
        return this;
    }

    /**
     * Example: at depth 0 this records depth 1 and then a row break, so the visitor starts the
     * next line indented by one tab.
     */
    public DocumentBuilder newSubParagraph() {
        paragraphCount++;
        elements.add(new NewSubParagraphElement(paragraphCount));
        elements.add(new NewRowElement());
        return this;
    }

    /**
     * Closing below depth 0 throws InvalidCodeException; otherwise the marker carries the reduced
     * depth, which the visitor treats as a close and answers with an extra line break.
     */
    public DocumentBuilder endSubParagraph() {
        paragraphCount--;
        if (paragraphCount < 0) {
            throw new InvalidCodeException("No end paragraph without a new paragraph !!!");
        }
        elements.add(new NewSubParagraphElement(paragraphCount));
        return this;
    }

    public DocumentBuilder setBold(boolean isBold) {
        elements.add(new BoldElement(isBold));
        return this;
    }

    public DocumentBuilder setUnderLine(boolean isUnderLined) {
        elements.add(new UnderLineElement(isUnderLined));
        return this;
    }

    public DocumentBuilder setColor(Color color) {
        elements.add(new ColorElement(color));
        return this;
    }

    /**
     * The value is relative: the visitor adds it to the current font size, so a negative value
     * shrinks the text.
     */
    public DocumentBuilder setSize(int size) {
        elements.add(new SizeElement(size));
        return this;
    }

    /**
     * The target builder is wrapped in a provider so its document is created only when the link
     * element is read, and any elements the target gains before then are included.
     */
    public DocumentBuilder url(String text, final DocumentBuilder builder) {
        elements.add(new UrlDocumentElement(text, new URLDocumentProvider() {
            @Override
            public Document get() {
                return builder.get();
            }
        }));
        return this;
    }

    public DocumentBuilder url(String text, MoOpenFrameAction action) {
        elements.add(new UrlActionElement(text, action));
        return this;
    }

    /**
     * The list start marker is added before the depth increase so the visitor saves the depth from
     * outside the list; rows inside the list then get one more tab plus a bullet.
     */
    public DocumentBuilder newList() {
        elements.add(new StartListElement());
        newSubParagraph();
        return this;
    }

    /**
     * The builder's depth counter is not lowered here; the visitor restores its own depth from the
     * value saved at the list start.
     */
    public DocumentBuilder endList() {
        elements.add(new StopListElement());
        elements.add(new NewRowElement());
        return this;
    }

    /**
     * Grows the font by 2 and turns bold on for the title, then shrinks it by 2 and turns bold
     * off; with a 12-point base the title prints at 14 and later text returns to 12.
     */
    public DocumentBuilder addTitle(String title) {
        setSize(2).setBold(true).print(title).setSize(-2).setBold(false);
        return this;
    }

    /**
     * Each call returns a new view over the same live element list, not a snapshot.
     */
    public Document get() {
        return new DocumentImpl();
    }

    /**
     * A replayable document; visit passes every element, in order, to the given visitor.
     */
    public interface Document {
        void visit(Visitor visitor);
    }

    /**
     * One callback per element kind; each element calls the method for its own type, so adding an
     * element kind requires a new method here and in every implementation.
     */
    public interface Visitor {
        void visitText(TextElement textElement);

        void visitNewRow(NewRowElement newRowElement);

        void visitUrlDocument(UrlDocumentElement urlDocumentElement);

        void visitUrlAction(UrlActionElement urlActionElement);

        void visitNewSubParagrah(NewSubParagraphElement newSubParagraphElement);

        void visitNewList(StartListElement startListElement);

        void visitStopList(StopListElement stopListElement);

        void visitBold(BoldElement boldElement);

        void visitUnderLined(UnderLineElement underLineElement);

        void visitItalic(ItalicElement italicElement);

        void visitColor(ColorElement colorElement);

        void visitSize(SizeElement sizeElement);

        void visitNewIcon(NewIconElement newIconElement);

        void visitNewBulletIcon(NewBulletIconElement newBulletIconElement);

    }

    /**
     * Defers creating a linked document until it is requested.
     */
    public interface URLDocumentProvider {
        Document get();
    }

    /**
     * Private, so only the element classes in this builder can be replayed; each one dispatches
     * itself to the matching Visitor method.
     */
    private interface Element {
        void visit(Visitor visitor);
    }

    public static class TextElement implements Element {
        private final String text;

        public TextElement(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        @Override
        public void visit(Visitor visitor) {
            visitor.visitText(this);
        }
    }

    public static class NewRowElement implements Element {
        @Override
        public void visit(Visitor visitor) {
            visitor.visitNewRow(this);
        }
    }

    public static class NewBulletIconElement implements Element {
        private final Icon icon;

        public NewBulletIconElement(Icon icon) {
            this.icon = icon;
        }

        public Icon getIcon() {
            return icon;
        }

        @Override
        public void visit(Visitor visitor) {
            visitor.visitNewBulletIcon(this);
        }
    }

    public static class NewIconElement implements Element {
        private final Icon icon;

        public NewIconElement(Icon icon) {
            this.icon = icon;
        }

        public Icon getIcon() {
            return icon;
        }

        @Override
        public void visit(Visitor visitor) {
            visitor.visitNewIcon(this);
        }
    }

    public static class BoldElement implements Element {
        private final boolean bold;

        public BoldElement(boolean isBold) {
            bold = isBold;
        }

        public boolean isBold() {
            return bold;
        }

        @Override
        public void visit(Visitor visitor) {
            visitor.visitBold(this);
        }
    }

    public static class UnderLineElement implements Element {
        private final boolean underLined;

        public UnderLineElement(boolean isUnderLined) {
            underLined = isUnderLined;
        }

        public boolean isUnderLined() {
            return underLined;
        }

        @Override
        public void visit(Visitor visitor) {
            visitor.visitUnderLined(this);
        }
    }

    public static class ItalicElement implements Element {
        private final boolean italized;

        public ItalicElement(boolean isItalized) {
            italized = isItalized;
        }

        public boolean isItalized() {
            return italized;
        }

        @Override
        public void visit(Visitor visitor) {
            visitor.visitItalic(this);
        }
    }

    public static class ColorElement implements Element {
        private final Color color;

        public ColorElement(Color color) {
            this.color = color;
        }

        public Color getColor() {
            return color;
        }

        @Override
        public void visit(Visitor visitor) {
            visitor.visitColor(this);
        }
    }

    public static class SizeElement implements Element {
        private final int size;

        public SizeElement(int size) {
            this.size = size;
        }

        public int getSize() {
            return size;
        }

        @Override
        public void visit(Visitor visitor) {
            visitor.visitSize(this);
        }
    }

    public static class UrlDocumentElement implements Element {
        private final String text;
        private final URLDocumentProvider doc;

        public UrlDocumentElement(String text, URLDocumentProvider doc) {
            this.text = text;
            this.doc = doc;
        }

        /**
         * Asks the provider on every call, so for a builder-backed link each call yields a fresh
         * document view.
         */
        public Document getDoc() {
            return doc.get();
        }

        public String getText() {
            return text;
        }

        @Override
        public void visit(Visitor visitor) {
            visitor.visitUrlDocument(this);
        }
    }

    public static class UrlActionElement implements Element {
        private final String text;
        private final MoOpenFrameAction action;

        public UrlActionElement(String text, MoOpenFrameAction action) {
            this.text = text;
            this.action = action;
        }

        public MoOpenFrameAction getAction() {
            return action;
        }

        public String getText() {
            return text;
        }

        @Override
        public void visit(Visitor visitor) {
            visitor.visitUrlAction(this);
        }
    }

    /**
     * Marks a change of sub-paragraph depth; the value is the depth after the change, not a delta.
     */
    public static class NewSubParagraphElement implements Element {
        private final int paragraphCount;

        public NewSubParagraphElement(int paragraphCount) {
            this.paragraphCount = paragraphCount;
        }

        @Override
        public void visit(Visitor visitor) {
            visitor.visitNewSubParagrah(this);
        }

        public int getParagraphCount() {
            return paragraphCount;
        }
    }

    public static class StartListElement implements Element {
        @Override
        public void visit(Visitor visitor) {
            visitor.visitNewList(this);
        }

    }

    public static class StopListElement implements Element {
        @Override
        public void visit(Visitor visitor) {
            visitor.visitStopList(this);
        }

    }

    /**
     * Non-static inner class, so it reads the enclosing builder's elements list at visit time.
     */
    private class DocumentImpl implements Document {
        @Override
        public void visit(Visitor visitor) {
            for (Element element : elements) {
                element.visit(visitor);
            }
        }
    }
}
