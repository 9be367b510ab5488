/*
 * Parses strategy XML into a single XmlFilter tree, and checks whether a strategy string is one of
 * the empty forms. Under the strategy root, or and and elements each get a FilterBuilder and a
 * child node whose callback adds to that builder. Leaf elements turn into filters right away and
 * go to the current callback. Builders are flushed upward only when their parent node completes.
 * At the top, CallbackImpl keeps the filter it was given last, and keeps XmlFilter.ALL if it gets
 * none.
 */
package com.brabetor.gips.strategyfilters.xml;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.functionaltools.util.xmlFilter.AndFilter;
import com.brabetor.functionaltools.util.xmlFilter.FilterBuilder;
import com.brabetor.functionaltools.util.xmlFilter.OperationVisitor;
import com.brabetor.functionaltools.util.xmlFilter.OrFilter;
import com.brabetor.functionaltools.util.xmlFilter.XmlFilter;
import com.brabetor.functionaltools.util.xmlFilter.accessor.EntityMoProvider;
import com.brabetor.functionaltools.util.xmlFilter.accessor.EntityTypeProvider;
import com.brabetor.functionaltools.util.xmlFilter.accessor.StandardDataAccessorVisitor;
import com.brabetor.functionaltools.util.xmlFilter.accessor.UserDefinedCharacDataIntegerAccessor;
import com.brabetor.functionaltools.util.xmlFilter.accessor.XmlDataAccessor;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.parsers.SAXParser;
import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SaxStackParser;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XML parser building an {@code XmlFilter} from strategy XML with the various
 * metamodels. XmlFilter tags are processed in {@code StrategyXmlNode}.
 */
public class XmlStrategyParser {
	
	/**
	 * Public so callers can write the empty form that isDefined recognises.
	 */
	public static final String EMPTY_FILTER_TAG = "<strategy></strategy>";
	private static final String EMPTY_FILTER_TAG2 = "<strategy><or></or></strategy>";

	/**
	 * Unlike XmlConditionFilterParser, this passes the given EntityMoProvider into every data
	 * accessor, so the returned filter can read entity data.
	 */
	public static XmlFilter parse(final Reader xmldata,
			final EntityMoProvider moProvider,
			final EntityTypeProvider entityTypeProvider) {
	    // A fresh callback is made on each call, so parallel parses share no result state.
	    final CallbackImpl callback = new CallbackImpl();
        final SAXParser parser = new SAXParser();
        disableExternalEntities(parser);

	    final StrategyXmlNode strategyXmlNode = new StrategyXmlNode(callback, moProvider, entityTypeProvider);

	    SaxStackParser.parse(parser, strategyXmlNode, xmldata);
	    
		// XmlFilter.ALL is returned when the strategy element yields no filter, for example with
		// an empty document element or only unknown fields.
		return callback.result;
	}

	/**
	 * A strategy string counts as defined when it is non-empty and matches neither empty form. For
	 * example, "<strategy><or></or></strategy>" returns false, and so does null if
	 * StringUtils.isNotEmpty treats null as empty.
	 */
	public static boolean isDefined(final String xmlExpertFilter) {
		return StringUtils.isNotEmpty(xmlExpertFilter)
		&& !StringUtils.equals(xmlExpertFilter, EMPTY_FILTER_TAG)
		&& !StringUtils.equals(xmlExpertFilter, EMPTY_FILTER_TAG2);
	}

	/**
	 * Keeps external entities and external DTDs from being loaded, so parsing reads only the
	 * supplied Reader.
	 */
	private static void disableExternalEntities(final SAXParser parser) {
		try {
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// feature not supported by this parser: keep its default settings
		}
	}

	// ===========================================================================
	// Annexe classes
	// ===========================================================================


	private static class StrategyXmlNode extends DefaultXmlNode {

		private final Callback callback;

		private final EntityMoProvider moProvider;
		private final EntityTypeProvider entityTypeProvider;

		private StrategyXmlNode(final Callback callback,
				final EntityMoProvider moProvider,
				final EntityTypeProvider entityTypeProvider) {
			this.callback = callback;
			this.moProvider = moProvider;
			this.entityTypeProvider = entityTypeProvider;
		}

		/**
		 * Only a strategy document element is processed; any other root produces no filter, and
		 * parse returns XmlFilter.ALL.
		 */
		@Override
		public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) {
			if ("strategy".equals(childName)) {  // strategy root
				return new DefaultFilterXmlNode(callback, moProvider, entityTypeProvider);
			}
			return SilentXmlNode.INSTANCE;
		}

		/**
		 * Handles one level of nesting. Its callback is the parent's target: CallbackImpl under
		 * strategy, or the add method of the enclosing Or or And builder.
		 */
		private static class DefaultFilterXmlNode extends DefaultXmlNode {

			private final Callback callback;

			private final EntityMoProvider moProvider;
			private final EntityTypeProvider entityTypeProvider;

			// builders are handed to the callback only in complete(),
			// once the child nodes have filled them
			private final List<FilterBuilder> builders = new ArrayList<FilterBuilder>();

			private DefaultFilterXmlNode(Callback callback,
					EntityMoProvider moProvider,
					EntityTypeProvider entityTypeProvider) {
				this.callback = callback;
				this.moProvider = moProvider;
				this.entityTypeProvider = entityTypeProvider;
			}

			@Override
			public XmlNode getSubNode(final String childName,
					final Attributes xmlAttrs) {
				// The builder is recorded now but passed upward only in complete, after the child
				// node has filled it.
				if ("or".equals(childName)) {
					final FilterBuilder builder = OrFilter.Builder.init();
					builders.add(builder);
					// The cast exposes the builder's add method, which serves as the Callback for
					// the child node, so every filter found inside the or element goes into this
					// builder.
					return new DefaultFilterXmlNode(((OrFilter.Builder) builder)::add,
							moProvider,
							entityTypeProvider);
				}

				if ("and".equals(childName)) {
					final FilterBuilder builder = AndFilter.Builder.init();
					builders.add(builder);
					return new DefaultFilterXmlNode(((AndFilter.Builder) builder)::add,
							moProvider,
							entityTypeProvider);
				}

				if ("field".equals(childName)) {
					final String fieldName = xmlAttrs.getValue("name");
					if (!StringUtils.isEmptyString(fieldName)) {
						final Field ptfField = entityTypeProvider.findField(fieldName, PortfolioType.INSTANCE);
						// An unknown field name still returns SilentXmlNode, so it adds nothing
						// and its subtree is skipped.
						if (ptfField != null) {
							addStandardCharac(xmlAttrs, ptfField);
						}
						return SilentXmlNode.INSTANCE;
					}
				}

				if ("benchmarkField".equals(childName)) {
					final String fieldName = xmlAttrs.getValue("name");
					if (!StringUtils.isEmptyString(fieldName)) {
						final Field bmkField = entityTypeProvider.findField(fieldName, BenchmarkType.INSTANCE);
						if (bmkField != null) {
							addStandardCharac(xmlAttrs, bmkField, false);
						}
						return SilentXmlNode.INSTANCE;
					}					
				}

				if ("benchmarkFromCharacField".equals(childName)) {
					final String fieldName = xmlAttrs.getValue("name");
					if (!StringUtils.isEmptyString(fieldName)) {
						final Field bmkField = entityTypeProvider.findField(fieldName, BenchmarkType.INSTANCE);
						if (bmkField != null) {
							addStandardCharac(xmlAttrs, bmkField, true);
						}
						return SilentXmlNode.INSTANCE;
					}
				}

				if ("shareField".equals(childName)) {
					final String fieldName = xmlAttrs.getValue("name");
					if (!StringUtils.isEmptyString(fieldName)) {
						final Field shareField = entityTypeProvider.findField(fieldName, PortfolioShareClassType.INSTANCE);
						if (shareField != null) {
							addStandardCharac(xmlAttrs, shareField);
						}
						return SilentXmlNode.INSTANCE;
					}
				}

				// Typogen conditions visit PortfolioTypogenType.TYPOGEN_VALUE_ID with an accessor
				// bound to the given id, instead of resolving a named field.
				if ("unlimitedId".equals(childName)) {
					final Integer typogenTypeId = IntegerUtils.getInteger(xmlAttrs.getValue("typogenTypeId"));
					if (typogenTypeId != null) {
						final XmlDataAccessor dataAccessor = new UserDefinedCharacDataIntegerAccessor(typogenTypeId, moProvider);
						final OperationVisitor operationVisitor = new OperationVisitor(xmlAttrs, dataAccessor);
						PortfolioTypogenType.TYPOGEN_VALUE_ID.safeVisitField(operationVisitor);
						final XmlFilter filter = operationVisitor.getFilter();
						if (filter != null) {
							callback.addNewOperation(filter);
						}
					}
				}
				return SilentXmlNode.INSTANCE;
			}

			/**
			 * Portfolio and share-class fields always use the non-benchmark accessor mode.
			 */
			private void addStandardCharac(final Attributes xmlAttrs, final Field ptfField) {
				addStandardCharac(xmlAttrs, ptfField, false);
			}

			/**
			 * Visits the field twice: first to choose an accessor for its type, then so
			 * OperationVisitor can build the operation from the attributes with that accessor. A
			 * null filter adds nothing.
			 */
			private void addStandardCharac(final Attributes xmlAttrs, final Field ptfField, boolean isBenchmarkFromPtfCharac) {
				final StandardDataAccessorVisitor standardDataAccessorVisitor = new StandardDataAccessorVisitor(moProvider, entityTypeProvider, isBenchmarkFromPtfCharac);
				ptfField.safeVisitField(standardDataAccessorVisitor);
				final XmlDataAccessor dataAccessor = standardDataAccessorVisitor.getAccessor();
				final OperationVisitor operationVisitor = new OperationVisitor(xmlAttrs, dataAccessor);
				ptfField.safeVisitField(operationVisitor);
				final XmlFilter filter = operationVisitor.getFilter();
				if (filter != null) {
					callback.addNewOperation(filter);
				}
			}

			/**
			 * Leaf filters reach the callback as soon as their elements are read, but builders
			 * only here. For "<or><field/><and><field/></and></or>", the or builder first gets the
			 * outer field's filter; the And filter is added only when the or node completes, after
			 * all its leaf filters.
			 */
			@Override
			public void complete() {
				super.complete();
				if (callback != null) { // call callback at the very last moment
					// complete filters from children leaf nodes
					for (FilterBuilder d : builders) {
						callback.addNewOperation(d.get());
					}
				}
			}

		}

	}

	/**
	 * Receives each filter produced at one nesting level, either a leaf filter or a finished Or or
	 * And filter.
	 */
	private interface Callback {
		void addNewOperation(final XmlFilter xmlFilter);
	}

	private static class CallbackImpl implements Callback {
		/**
		 * Starts as XmlFilter.ALL, so a strategy with no filter selects everything.
		 */
		private XmlFilter result = XmlFilter.ALL;
		@Override
		public void addNewOperation(final XmlFilter xmlFilter) {
			// Each call replaces the previous value. Since builders are flushed in complete, after
			// the leaf filters, a top-level Or or And overrides any leaf filter at the same level.
			result = xmlFilter;
		}
	}

}
