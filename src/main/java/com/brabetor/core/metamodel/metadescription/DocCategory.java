/*
 * Fixed set of documentation categories, each holding an English and a French label.
 * MetaDocumentation returns EMPTY when an object type has no category registered.
 */
package com.brabetor.core.metamodel.metadescription;

public enum DocCategory {
    EMPTY("Empty", "Vide"),
    RESULTS("Results", "Resultats"),
    TABLE_MODEL("Table Models", "Modèles de tableau"),
    INSTRUMENT("Instrument", "Instrument"),
    BENCHMARK("Benchmark", "Benchmark"),
    PORTFOLIO("Portfolio", "Portefeuille"),
    PROCESSES("Processes", "Traitements");

    private final String en;
    private final String fr;

    DocCategory(String en, String fr) {
        this.en = en;
        this.fr = fr;
    }

    public String getEn() {
        return en;
    }

    public String getFr() {
        return fr;
    }
}
