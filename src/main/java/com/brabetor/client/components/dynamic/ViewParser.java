/*
 * Builds a ViewManagement from a views XML document by walking it with a SAX parser and a stack of
 * node handlers. ViewsXmlNode sits at the root and hands each table element to a TableXmlNode,
 * which looks up the object type, stores readOnly and rowLimit on it, and owns one ViewBuilder.
 * That builder is shared with the table's FilterXmlNode and ViewXmlNode children, which add filter
 * fields and view fields to it. When a table completes, its built view is added to the shared
 * ViewManagement that parse returns.
 */
package com.brabetor.client.components.dynamic;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;

import java.io.StringReader;

import org.apache.xerces.parsers.SAXParser;
import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SaxStackParser;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.saxstack.utils.XmlUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class ViewParser{

    private ViewParser() {}

    /**
     * A null xml fails on trim(); a blank one is replaced by an empty views element, so the result
     * is a ViewManagement with no views.
     */
    public static ViewManagement parse(String xml, ObjectTypesRepository typesRepository) {
        if (StringUtils.isEmptyString(xml.trim())) {
            xml = "<views></views>";
        }

        // create the model
        final ViewManagement viewManagement = new ViewManagement();

        // no external entities or DTDs are resolved
        final SAXParser parser = new SAXParser();
        // External general and parameter entities and external DTD loading are switched off before
        // parsing; a parser that rejects one of these features makes parse throw
        // IllegalStateException wrapping the SAXException.
        try {
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new IllegalStateException(e);
        }

        // parse the document
        SaxStackParser.parse(parser, new ViewsXmlNode(typesRepository, viewManagement),
                             new StringReader(xml));
        // The model is filled as a side effect of the node handlers during parsing, so it is
        // complete once SaxStackParser.parse returns.
        return viewManagement;
    }

    private static class ViewsXmlNode extends DefaultXmlNode {

        private final ObjectTypesRepository typesRepository;
        private final ViewManagement viewManagement;

        private ViewsXmlNode(ObjectTypesRepository typesRepository, ViewManagement viewManagement) {
            this.typesRepository = typesRepository;
            this.viewManagement = viewManagement;
        }

        @Override
        public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) {
            // Any other child returns this same node, so table elements are still picked up when
            // they are nested inside other elements below the root.
            if ("table".equalsIgnoreCase(childName)) { return new TableXmlNode(typesRepository, viewManagement, xmlAttrs); }
            return this;
        }
    }

    private static class TableXmlNode extends DefaultXmlNode {

        private final ObjectType objectType;
        private final ViewManagement viewManagement;
        private final ViewBuilder viewBuilder;

        private TableXmlNode(ObjectTypesRepository typesRepository, ViewManagement viewManagement, final Attributes xmlAttrs) {
            this.viewManagement = viewManagement;
            final String tableName = xmlAttrs.getValue("name");
            // The name attribute must match a type known to the repository, since the result is
            // used at once below.
            objectType = typesRepository.getObjectType(tableName);
            // readOnly and rowLimit are registered on the ObjectType itself, not on the view, and
            // only when the helper yields a non-null value; a table without them leaves the type's
            // data untouched.
            final Boolean readOnly = BooleanUtils.getBoolean(xmlAttrs.getValue("readOnly"));
            if (readOnly != null) {
                objectType.registerAdditionalData(ViewImpl.READ_ONLY_KEY, readOnly);
            }

            final Integer rowLimit = IntegerUtils.getInteger(xmlAttrs.getValue("rowLimit"));
            if (rowLimit != null) {
                objectType.registerAdditionalData(ViewImpl.ROW_LIMIT_KEY, rowLimit);
            }

            // The builder is created here so the filter and view child handlers can all add to the
            // same instance.
            viewBuilder = ViewBuilder.init(objectType);
        }

        @Override
        public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) {
            if ("filter".equalsIgnoreCase(childName)) { return new FilterXmlNode(objectType, viewBuilder); }
            if ("view".equalsIgnoreCase(childName)) { return new ViewXmlNode(objectType, viewBuilder, xmlAttrs); }
            // Children other than filter and view get SilentXmlNode.INSTANCE, so this parser adds
            // nothing for them.
            return SilentXmlNode.INSTANCE;
        }

        @Override
        public void complete() {
            // By this point the child filter and view handlers have added their fields, so
            // viewBuilder.get() sees the whole table definition.
            super.complete();
            viewManagement.addView(viewBuilder.get());
        }
    }

    private static class FilterXmlNode extends DefaultXmlNode {

        private final ObjectType objectType;
        private final ViewBuilder viewBuilder;

        private FilterXmlNode(final ObjectType objectType, ViewBuilder viewBuilder) {
            this.objectType = objectType;
            this.viewBuilder = viewBuilder;
        }

        @Override
        public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) {
            // Each field child adds the object type field with that name as a filter; all other
            // children are passed to SilentXmlNode.INSTANCE.
            if ("field".equalsIgnoreCase(childName)) {
                final String name = xmlAttrs.getValue("name");
                final Field field = objectType.getField(name);
                viewBuilder.addFilter(field);
                return SilentXmlNode.INSTANCE;
            }
            return SilentXmlNode.INSTANCE;
        }
    }

    private static class ViewXmlNode extends DefaultXmlNode {

        private final ObjectType objectType;
        private final ViewBuilder viewBuilder;
        private final String code;
        private final String en;
        private final String fr;

        private ViewXmlNode(final ObjectType objectType, ViewBuilder viewBuilder, final Attributes xmlAttrs) {
            this.objectType = objectType;
            this.viewBuilder = viewBuilder;
            // code, fr and en are read once from the view element, with null when absent, and then
            // passed unchanged with every field of this view.
            code = XmlUtils.getAttrValue("code", xmlAttrs, null);
            fr = XmlUtils.getAttrValue("fr", xmlAttrs, null);
            en = XmlUtils.getAttrValue("en", xmlAttrs, null);
        }

        @Override
        public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) {
            if ("field".equalsIgnoreCase(childName)) {
                final String name = xmlAttrs.getValue("name");
                final Field field = objectType.getField(name);
                // The order attribute is optional; its parsed value goes to the builder together
                // with the field.
                final Integer order = IntegerUtils.getInteger(XmlUtils.getAttrValue("order", xmlAttrs, ""));
                viewBuilder.addField(code, fr, en, field, order);
                return SilentXmlNode.INSTANCE;
            }
            return SilentXmlNode.INSTANCE;
        }
    }
}
