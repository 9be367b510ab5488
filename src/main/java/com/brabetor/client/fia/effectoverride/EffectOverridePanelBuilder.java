/*
 * Builds an EffectOverridePanel in one of two modes. initialise fixes the access object and
 * read-only flag. An optional forPreview call stores a mo set and a chosen rule id, which makes
 * create use the four-argument preview constructor. Without it, create uses the two-argument
 * constructor.
 */
package com.brabetor.client.fia.effectoverride;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;

@SuppressWarnings({ "java:S145", "java:S3776" })
class EffectOverridePanelBuilder {
    private final MoAccess moAccess;
    private final boolean rightReadOnly;
    private MoSet moSet = null;
    private Integer chosenRuleId;
    private boolean forPreview = false;

    private EffectOverridePanelBuilder(MoAccess moAccess, boolean rightReadOnly) {
        this.moAccess = moAccess;
        this.rightReadOnly = rightReadOnly;
    }

    public static EffectOverridePanelBuilder initialise(MoAccess moAccess, boolean rightReadOnly) {
        return new EffectOverridePanelBuilder(moAccess, rightReadOnly);
    }

    // Must be called before create to have any effect; a second call overwrites the stored set and
    // rule id.
    EffectOverridePanelBuilder forPreview(MoSet moSet, Integer chosenRuleId) {
        this.moSet = moSet;
        this.chosenRuleId = chosenRuleId;
        this.forPreview = true;
        return this;
    }

    public EffectOverridePanel create() {
        if (forPreview) {
            return new EffectOverridePanel(moAccess, rightReadOnly, moSet, chosenRuleId);
        } else {
            return new EffectOverridePanel(moAccess, rightReadOnly);
        }
    }
}
