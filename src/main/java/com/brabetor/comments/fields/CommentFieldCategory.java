/*
 * Lists the comment field categories. Each constant carries a code, which CommentField.createKey
 * uses to build keys such as "#FIRM.name#", and a stringifier that gives a localized label.
 * Constants built from an object type take the type's localized name through
 * CategoryStringifierImpl; the others translate a root key and a detailed key. visit sends a
 * constant to the matching method of a CommentFieldCategoryVisitor.
 */
package com.brabetor.comments.fields;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.resources.ModelContentResource;

import java.util.Locale;

public enum CommentFieldCategory {
    COMPOSITE(
	    "COMPOSITE", GipsCompositeType.INSTANCE
	    ), 
    FIRM(
	    "FIRM", GipsFirmType.INSTANCE
	    ), 
    PORTFOLIO_MAIN(
	    "PORTFOLIO_MAIN", new DetailedCategoryStringifier("Portfolio",
		    "mainCharacteristics")
	    ), 
    PORTFOLIO_OTHER(
	    "PORTFOLIO_OTHER", new DetailedCategoryStringifier("Portfolio",
		    "otherCharacteristics")
	    ), 
    BENCHMARK(
	    "BENCHMARK", BenchmarkType.INSTANCE
	    ), 
    SHARE(
      "SHARE", PortfolioShareClassType.INSTANCE
      ), 
	COMPOSITE_RESULT(
		"COMPOSITE_RESULT", new DetailedCategoryStringifier("GIPS", "outputs")
		), 
	BENCHMARK_LAST_MODIFICATION_DATE_SUB_CATEGORY(
		"BENCHMARK_LAST_MODIFICATION_DATE_SUB_CATEGORY", new DetailedCategoryStringifier("Benchmark", "lastModificationDateSubCategory")
		), 
	BENCHMARK_NAME_SUB_CATEGORY(
		"BENCHMARK_NAME_SUB_CATEGORY", new DetailedCategoryStringifier("Benchmark", "name")
		), 
	BENCHMARK_CODE_SUB_CATEGORY(
		"BENCHMARK_CODE_SUB_CATEGORY", new DetailedCategoryStringifier("Benchmark", "code")
		), 
	BENCHMARK_CURRENCY_SUB_CATEGORY(
		"BENCHMARK_CURRENCY_SUB_CATEGORY", new DetailedCategoryStringifier("Benchmark", "currency")
		), 
	BENCHMARK_CREATION_DATE_SUB_CATEGORY(
		"BENCHMARK_CREATION_DATE_SUB_CATEGORY", new DetailedCategoryStringifier("Benchmark", "creationDate")
		),
	BENCHMARK_CLOSING_DATE_SUB_CATEGORY(
		"BENCHMARK_CLOSING_DATE_SUB_CATEGORY", new DetailedCategoryStringifier("Benchmark", "closingDate")
		),
	BENCHMARK_REPORTING_NAME_SUB_CATEGORY(
		"BENCHMARK_REPORTING_NAME_SUB_CATEGORY", new DetailedCategoryStringifier("Benchmark", "reportingName")
		),
	BENCHMARK_SHORT_NAME_SUB_CATEGORY(
		"BENCHMARK_SHORT_NAME_SUB_CATEGORY", new DetailedCategoryStringifier("Benchmark", "shortName")
		),
	BENCHMARK_LONG_NAME_SUB_CATEGORY(
		"BENCHMARK_LONG_NAME_SUB_CATEGORY", new DetailedCategoryStringifier("Benchmark", "longName")
		),
	BENCHMARK_DESCRIPTION_SUB_CATEGORY(
		"BENCHMARK_DESCRIPTION_SUB_CATEGORY", new DetailedCategoryStringifier("Benchmark", "lastDescription")
		);
	
    /**
     * Equals the constant's own name for every constant declared above.
     */
    private final String code;
    private final CategoryStringifier categoryStringifier;

    /**
     * Wraps the object type, so the label comes from the description handler for the locale asked
     * for.
     */
    private CommentFieldCategory(String code, ObjectType objectType) {
	this.code = code;
	this.categoryStringifier = new CategoryStringifierImpl(objectType);
    }

    private CommentFieldCategory(String code,
	    CategoryStringifier categoryStringifier) {
	this.code = code;
	this.categoryStringifier = categoryStringifier;
    }

    public String getCode() {
	return code;
    }

    public String toString(Locale locale) {
	return categoryStringifier.toString(locale);
    }

    /**
     * Calls the visitor method named after this constant. BENCHMARK_REPORTING_NAME_SUB_CATEGORY,
     * BENCHMARK_SHORT_NAME_SUB_CATEGORY, BENCHMARK_LONG_NAME_SUB_CATEGORY and
     * BENCHMARK_DESCRIPTION_SUB_CATEGORY have no case, so they reach default and no visitor method
     * runs.
     */
    public void visit(CommentFieldCategoryVisitor visitor) {
	switch (this) {
	case COMPOSITE:
	    visitor.visitComposite();
	    break;
	case FIRM:
	    visitor.visitFirm();
	    break;
	case PORTFOLIO_MAIN:
	    visitor.visitPortfolioMain();
	    break;
	case PORTFOLIO_OTHER:
	    visitor.visitPortfolioOther();
	    break;
	case SHARE:
	  visitor.visitShare();
	  break;
	case BENCHMARK:
		visitor.visitBenchmark();
 	  break;
	case COMPOSITE_RESULT:
		visitor.visitCompositeResultCategory();
 	  break;
	case BENCHMARK_LAST_MODIFICATION_DATE_SUB_CATEGORY:
			visitor.visitBenchmarkLastModificationDateSubCategory();
		break;
	case BENCHMARK_NAME_SUB_CATEGORY:
		visitor.visitBenchmarkNameSubCategory();
		break;
	case BENCHMARK_CODE_SUB_CATEGORY:
		visitor.visitBenchmarkCodeSubCategory();
		break;
	case BENCHMARK_CURRENCY_SUB_CATEGORY:
		visitor.visitBenchmarkCurrencySubCategory();
		break;
	case BENCHMARK_CREATION_DATE_SUB_CATEGORY:
		visitor.visitBenchmarkCreationDateSubCategory();
		break;
	case BENCHMARK_CLOSING_DATE_SUB_CATEGORY:
		visitor.visitBenchmarkClosingDateSubCategory();
		break;
	default:
		break;
	}
    }

    /**
     * One callback per category handled by visit; the methods take no arguments, so an
     * implementation keeps any state it needs itself.
     */
    public interface CommentFieldCategoryVisitor {

	void visitComposite();

	void visitFirm();

	void visitPortfolioMain();

	void visitPortfolioOther();

	void visitShare();

	void visitBenchmark();

	void visitCompositeResultCategory();

	void visitBenchmarkLastModificationDateSubCategory();

	void visitBenchmarkNameSubCategory();

	void visitBenchmarkCodeSubCategory();

	void visitBenchmarkCurrencySubCategory();

	void visitBenchmarkCreationDateSubCategory();

	void visitBenchmarkClosingDateSubCategory();

    }

    /**
     * Translates at each call, so the same constant gives different text per locale; for example,
     * PORTFOLIO_MAIN translates root "Portfolio" with detail "mainCharacteristics".
     */
    private static class DetailedCategoryStringifier implements CategoryStringifier {

	private final String rootKey;
	private final String detailedKey;

	DetailedCategoryStringifier(String rootKey, String detailedKey) {
	    this.rootKey = rootKey;
	    this.detailedKey = detailedKey;
	}

	@Override
	public String toString(Locale locale) {
	    return ModelContentResource.getResource(locale).translate(rootKey,
		    detailedKey);
	}
    }

}
