/*
 * IndexConstituent.visit calls accept(this), which selects the matching overload.
 */
package com.brabetor.benchmark.constituent;

public interface ConstituentVisitor {

    void accept(ShareConstituent shareConstituent);
    void accept(IndexConstituent indexConstituent);
    void accept(BenchmarkConstituent benchmarkConstituent);
}
