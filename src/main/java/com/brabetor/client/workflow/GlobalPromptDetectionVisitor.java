/*
 * Tracks whether a prompt type is global: the visitor starts out global, and the entity-bound
 * visits (portfolio, benchmark, index, firm, composite, path, currency, task execution id and
 * their name variants) turn it non-global. The other visits leave the flag untouched. Callers
 * visit a prompt type, then read isGlobalPrompt.
 */
package com.brabetor.client.workflow;

import com.brabetor.metamodel.reporting.template.TPromptTypeType;

/**
 * Visitor used to detect if a prompt is global, i.e. does not depend on an entity such as a portfolio.
 */
class GlobalPromptDetectionVisitor implements TPromptTypeType.Visitor {
    /**
     * Only ever switched from true to false, so one instance reused over several prompt types
     * reports global only if none of them cleared it.
     */
    private boolean isGlobal = true;

    public void visitOther() {
    }

    public void visitPortfolio() {
        isGlobal = false;
    }

    public void visitProductionDate() {
    }

    public void visitBeginDate() {
    }

    public void visitLanguage() {
    }

    public void visitPeriod() {
    }

    public void visitConfiguration() {
    }

    public void visitPortfolioName() {
        isGlobal = false;
    }

    public void visitPeriodName() {
    }

    public void visitConfigurationName() {
    }

    public void visitUserId() {
    }

    public void visitBenchmark() {
        isGlobal = false;
    }

    public void visitBenchmarkName() {
        isGlobal = false;
    }

    public void visitIndex() {
        isGlobal = false;
    }

    public void visitIndexName() {
        isGlobal = false;
    }

    public void visitWFTaskExecId() {
        isGlobal = false;
    }

    public void visitFirm() {
        isGlobal = false;
    }

    public void visitFirmName() {
        isGlobal = false;
    }

    public void visitComposite() {
        isGlobal = false;
    }

    public void visitCompositeName() {
        isGlobal = false;
    }

    public void visitPath() {
        isGlobal = false;
    }

    public void visitCurrency() {
        isGlobal = false;
    }

    public boolean isGlobalPrompt() {
        return isGlobal;
    }
}
