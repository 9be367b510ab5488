/*
 * Turns one yes-or-no fact about a matrix line, whether its weights sum correctly as decided by
 * isWeightSumIsValidFor on the shared EffectOverrideMatrixObjectTypeManager, into three views.
 * These are cell colours for the matrix table, an MoCheck that reports the error against the
 * owning rule, and an icon plus text giving the gap to 1. The static factories are the only entry
 * points, and each wraps the same manager. A Style is built per line when getStyle is called and
 * caches every flag in its constructor. Its colours therefore reflect the line and target effect
 * as they were at that moment.
 */
package com.brabetor.client.fia.effectoverride.utils;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.stringifier.DoubleStringifier;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.utils.ColorUtils;
import com.brabetor.metamodel.typology.internaltypology.TEffectOverrideType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.border.Border;

public class WeightSumErrorManager {

    private WeightSumErrorManager() {
        //nothing
    }

    /**
     * effectOverrideTypeMo may be null. In that case every Style keeps its target-effect flags
     * false and targetEffectValue null, so only the source effect drives the colours.
     */
    public static RendererParameters createRendererParameter(final EffectOverrideMatrixObjectTypeManager matrixManager,
                                                             final ManagedObject effectOverrideTypeMo) {
        return new WeightSumErrorRendererParameter(matrixManager, effectOverrideTypeMo);
    }

    /**
     * The returned check is bound to the manager's object type through the AbstractMoCheck
     * constructor, so it processes matrix lines of that type.
     */
    public static MoCheck createChecker(final EffectOverrideMatrixObjectTypeManager matrixManager) {
        return new WeightSumShouldBeEqualToOne(matrixManager);
    }

    public static IconConverter createIconConverter(final EffectOverrideMatrixObjectTypeManager matrixManager) {
        return new WeightSumErrorIconConverter(matrixManager);
    }

    private static class WeightSumErrorRendererParameter implements RendererParameters {
        private static final Color DISABLED_CELL_COLOR_BACKGROUND = Color.GRAY;
        private static final Color DISABLED_CELL_COLOR_BACKGROUND_SELECTED = Color.WHITE.darker();
        private final EffectOverrideMatrixObjectTypeManager matrixManager;
        private final ManagedObject effectOverrideTypeMo;

        private WeightSumErrorRendererParameter(final EffectOverrideMatrixObjectTypeManager matrixManager,
                                                final ManagedObject effectOverrideTypeMo) {
            this.matrixManager = matrixManager;
            this.effectOverrideTypeMo = effectOverrideTypeMo;
        }

        @Override
        public Style getStyle(final ManagedObject matrixLineMo) {
            return new Style(matrixLineMo);
        }


        /**
         * Computes all flags once, in the constructor, from the line's source effect and, when
         * present, the renderer's target effect type.
         */
        private class Style implements com.brabetor.gui.mo.table.renderers.Style {
            private final boolean isPortfolioOrBenchmarkSourceEffect;
            private final boolean isAnalyticsSourceEffect;
            /**
             * These stay false unless a target effect type was supplied, which lets the colour
             * rules treat a missing target like an ordinary effect.
             */
            private boolean isPortfolioOrBenchmarkTargetEffect = false;
            private boolean isAnalyticsTargetEffect = false;
            private final boolean isValidSum;
            private boolean oneEffectIsPortfolioAndTheOtherIsBenchmark = false;
            /**
             * Null either when no target effect type was supplied or when the line holds no value
             * in that target effect's field.
             */
            private Double targetEffectValue;

            private Style(final ManagedObject matrixLineMo) {
                isValidSum = matrixManager.isWeightSumIsValidFor(matrixLineMo);
                final Integer sourceEffectId = matrixLineMo.get(matrixManager.getSourceEffectField());
                isPortfolioOrBenchmarkSourceEffect = TEffectOverrideType.isPortfolioOrBenchmarkOnlyEffect(sourceEffectId);
                isAnalyticsSourceEffect = TEffectOverrideType.effectDoesNotRequireAnalytics(sourceEffectId);
                if (effectOverrideTypeMo != null) {
                    final Integer targetEffectId = effectOverrideTypeMo.get(TEffectOverrideType.ID);
                    targetEffectValue = matrixLineMo.get(matrixManager.getEffectField(targetEffectId));
                    isPortfolioOrBenchmarkTargetEffect = TEffectOverrideType.isPortfolioOrBenchmarkOnlyEffect(targetEffectId);
                    isAnalyticsTargetEffect = TEffectOverrideType.effectDoesNotRequireAnalytics(targetEffectId);
                    oneEffectIsPortfolioAndTheOtherIsBenchmark =
                            TEffectOverrideType.oneEffectIsPortfolioAndTheOtherIsBenchmark(sourceEffectId, targetEffectId);
                }
            }

            @Override
            public Color getForegroundColor(final boolean selected) {
                // An invalid sum, or a value placed where a non-portfolio source feeds a
                // portfolio/benchmark-only target, gives dark red. Otherwise a selected cell is
                // white. Only when no target type is set does the source effect matter:
                // portfolio/benchmark gives red, checked before analytics, which gives blue.
                // Anything else gives null.
                if (isValidSum && !isNonPtfEffectIntoPtfEffectWithValue()) {
                    if (selected) {
                        return Color.WHITE;
                    } else if (effectOverrideTypeMo == null) {
                        if (isPortfolioOrBenchmarkSourceEffect) {
                            return Color.RED;
                        } else if (isAnalyticsSourceEffect) {
                            return Color.BLUE;
                        }
                    }
                } else {
                    return Color.RED.darker();
                }
                return null;
            }

            @Override
            public Color getBackgroundColor() {
                // The portfolio-versus-benchmark pair wins over every other rule, including an
                // invalid sum, so such cells always get the grey background.
                if (oneEffectIsPortfolioAndTheOtherIsBenchmark) {
                    return DISABLED_CELL_COLOR_BACKGROUND;
                } else {
                    if (isValidSum && !isNonPtfEffectIntoPtfEffectWithValue()) {
                        // Reaching here with this flag true means targetEffectValue is null, so
                        // the tan colour marks an empty non-portfolio-into-portfolio cell.
                        if (isNonPtfEffectIntoPtfEffect()) {
                            return new Color(200, 177, 138);
                        } else if (isPortfolioOrBenchmarkSourceEffect || isPortfolioOrBenchmarkTargetEffect) {
                            return ColorUtils.lighter(Color.RED, 0.15);
                        } else if (isAnalyticsTargetEffect || isAnalyticsSourceEffect) {
                            return ColorUtils.lighter(Color.BLUE, 0.15);
                        } else {
                            return null;
                        }
                    } else if (isNonPtfEffectIntoPtfEffect()) {
                        return ColorUtils.lighter(Color.RED, 0.5);
                    }
                    return Color.PINK;
                }
            }

            @Override
            public int getFontStyle() {
                return Font.PLAIN;
            }

            @Override
            public Color getSelectedBackgroundColor() {
                // Unlike the normal background, only the disabled pair and an invalid sum change
                // the selected background; a misplaced value alone keeps the default (null).
                if (oneEffectIsPortfolioAndTheOtherIsBenchmark) {
                    return DISABLED_CELL_COLOR_BACKGROUND_SELECTED;
                }
                if (!isValidSum) {
                    return Color.PINK.darker();
                }
                return null;
            }

            @Override
            public Border getCellSelectionBorder() {
                return null;
            }

            @Override
            public boolean isFullyFilled() {
                return true;
            }

            /**
             * A value here is coloured like an invalid sum by both colour methods, even when the
             * weights add up.
             */
            private boolean isNonPtfEffectIntoPtfEffectWithValue() {
                return isNonPtfEffectIntoPtfEffect() && targetEffectValue != null;
            }

            private boolean isNonPtfEffectIntoPtfEffect() {
                return isPortfolioOrBenchmarkTargetEffect && !isPortfolioOrBenchmarkSourceEffect;
            }
        }
    }

    private static class WeightSumShouldBeEqualToOne extends AbstractMoCheck {
        private final EffectOverrideMatrixObjectTypeManager matrixManager;

        private WeightSumShouldBeEqualToOne(final EffectOverrideMatrixObjectTypeManager matrixManager) {
            super(matrixManager.getObjectType());
            this.matrixManager = matrixManager;
        }

        @Override
        public void process(final ManagedObject matrixLineMo, final Date beginDate, final Date endDate, final ReadOnlyMoSet moSet,
                            final QueryBuilderFactory queryBuilderFactory, final MoReport report) {
            // Valid lines add nothing to the report. The error is attached to the rule MO reached
            // through the line's rule-id link, not to the matrix line, and carries the source
            // effect's name as EFFECT_NAME.
            if (!matrixManager.isWeightSumIsValidFor(matrixLineMo)) {
                final Message errorMessage = Message.error("message.effectOverrideRule.invalidWeight") //NOPMD .set is not a setter
                                                    .set("EFFECT_NAME",
                                                         EffectOverrideUtils.
                                                            getEffectName(matrixManager.getSourceEffectField(),
                                                                          matrixLineMo, moSet));
                report.addMessage(MoLinkUtils.findTargetMo(matrixLineMo, matrixManager.getRuleIdField(), moSet).getKey(),
                                  null, errorMessage);
            }
        }
    }

    private static class WeightSumErrorIconConverter implements IconConverter {
        /**
         * Loaded once, when the class initialises, and shared by every converter.
         */
        private static final ImageIcon WARNING_ICON = IconsResource.getImageIcon("warning.icon");
        private final EffectOverrideMatrixObjectTypeManager matrixManager;

        private WeightSumErrorIconConverter(final EffectOverrideMatrixObjectTypeManager matrixManager) {
            this.matrixManager = matrixManager;
        }

        @Override
        public ImageIcon toIcon(final ManagedObject matrixLineMo) {
            // No line yields no icon; otherwise the warning icon appears only for an invalid
            // weight sum.
            if (matrixLineMo == null) {
                return null;
            } else {
                if (!matrixManager.isWeightSumIsValidFor(matrixLineMo)) {
                    return WARNING_ICON;
                }
                return null;
            }
        }

        @Override
        public MoStringifier getStringifier() {
            return new MoStringifier() {
                @Override
                public String toString(final ManagedObject matrixLineMo, final ReadOnlyMoSet moSet) {
                    // Valid lines yield null text, so only lines flagged by the icon get a
                    // message.
                    if (matrixManager.isWeightSumIsValidFor(matrixLineMo)) {
                        return null;
                    }
                    final double currentSum = matrixManager.computeWeightSumFor(matrixLineMo);
                    // A sum of 0.8 gives remainder 0.2, which is positive, so the remainder
                    // message shows 0.2. A sum of 1.25 gives -0.25, which picks the overload
                    // message, and Math.abs shows 0.25. A remainder of exactly 0 also picks
                    // overload.
                    final double remainder = 1d - currentSum;
                    final Message errorMessage;
                    if (remainder > 0) {
                        errorMessage = Message.error("message.effectOverrideRule.invalidWeight.remainder");
                    } else {
                        errorMessage = Message.error("message.effectOverrideRule.invalidWeight.overload");
                    }
                    // The amount is formatted with the MO_CONVEXITY effect's field as a
                    // representative weight field, so it follows that field's number format.
                    final DoubleStringifier stringifier = new DoubleStringifier(getTypicalWeightField());
                    errorMessage.set("REMAINDER", stringifier.toString(Math.abs(remainder))); //NOPMD .set is not a setter
                    return errorMessage.toString();
                }

                private DoubleField getTypicalWeightField() {
                    return matrixManager.getEffectField(TEffectOverrideType.MO_CONVEXITY.get(TEffectOverrideType.ID));
                }
            };
        }
    }
}
