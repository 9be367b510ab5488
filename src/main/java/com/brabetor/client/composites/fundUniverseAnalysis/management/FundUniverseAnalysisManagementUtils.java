/*
 * Groups helpers for editing FUA management objects. A dialog validates a management's name and
 * code before it accepts them. A visitor resolves a reference id from the current selections,
 * depending on the selected entity type. A MoFilter passes source holdings that are either special
 * sources or among a default set.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management;

import com.brabetor.client.components.ATRDialog;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.fua.FUAManagementType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.utils.TEntityTypeVisitorAdapter;

import java.awt.Frame;
import java.util.Set;

public class FundUniverseAnalysisManagementUtils {

    /**
     * Supplies the dialog with the MoSet, the entered name and code, and the key of the management
     * being edited; throwErrorMessage is given the text of each failed check.
     */
    public interface EditManagementDialogFunctor{
        MoSet getMoset();
        String getName();
        String getCode();
        Key getManagementKey();
        void clearErrorMessage();
        void throwErrorMessage(String message);
    }

    public static class EditManagementDialog extends ATRDialog {

        private final EditManagementDialogFunctor functor;

        public EditManagementDialog(Frame parent, String title, boolean modal, int dialogButtons, EditManagementDialogFunctor functor) {
            super(parent, title, modal, dialogButtons);
            this.functor = functor;
        }

        /**
         * Runs its checks in a fixed order: empty name, empty code, name already used, code
         * already used. The first check that fails reports its message, re-packs the dialog so the
         * message fits and returns false. Any earlier message is cleared and the dialog packed
         * before checking.
         */
        protected boolean accept() {
            functor.clearErrorMessage();
            pack();
            if (StringUtils.isEmptyString(functor.getName())) {
                functor.throwErrorMessage(GUIResource.getGuiString("moGuiUtils.MustSupplyAName"));
                pack();
                return false;
            }

            if (StringUtils.isEmptyString(functor.getCode())) {
                functor.throwErrorMessage(GUIResource.getGuiString("moGuiUtils.MustSupplyACode"));
                pack();
                return false;
            }

            if (isAlreadyUsedValue(FUAManagementType.NAME, functor.getName())) {
                functor.throwErrorMessage(GUIResource.getGuiString("moGuiUtils.NameAlreadyExists"));
                pack();
                return false;
            }

            if (isAlreadyUsedValue(FUAManagementType.CODE, functor.getCode())) {
                functor.throwErrorMessage(GUIResource.getGuiString("moGuiUtils.CodeAlreadyExists"));
                pack();
                return false;
            }

            return true;
        }

        /**
         * A match counts as used only if it belongs to another management, so the one being edited
         * keeps its own name and code. For example, if the edited key is A, a match with key A is
         * not a conflict but one with key B is.
         */
        boolean isAlreadyUsedValue(StringField field, String value) {
            final ManagedObject managementMo = functor.getMoset().find(FUAManagementType.INSTANCE, field, value).getFirstOrNull();
            return (managementMo != null && !managementMo.getKey().equals(functor.getManagementKey()));
        }
    }

    /**
     * The constructor reads the ID of the last selected entity type and visits it. Each visit
     * callback sets referenceId from the matching selected object, or null if nothing of that type
     * is selected. If no overridden callback runs, referenceId stays -1, and an
     * InvalidCodeException sets it to Integer.MIN_VALUE.
     */
    public static class ReferenceRetriever extends TEntityTypeVisitorAdapter{

        private final MoSelectionHandler selectionHandler;
        private final Integer referenceTypeId;
        private Integer referenceId = -1;



        public ReferenceRetriever(MoSelectionHandler selectionHandler) {
            this.selectionHandler = selectionHandler;
            // Expects an entity type to be selected, because the result is read without a null
            // check.
            referenceTypeId = selectionHandler.getLastSelectedMo(TEntityTypeType.INSTANCE).get(TEntityTypeType.ID);
            try {
                TEntityTypeType.visit(referenceTypeId, this);
            } catch (InvalidCodeException e) {
                referenceId = Integer.MIN_VALUE;
            }
        }

        public void visitTPortfConfig() {
            final ManagedObject configMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
            if(configMo != null) {
                referenceId = configMo.get(TPortfConfigType.ID);
            }else{
                referenceId = null;
            }
        }

        /**
         * Benchmark configs are resolved like portfolio configs, from the selected
         * TPortfConfigType object.
         */
        public void visitBenchmarkConfig() {
            visitTPortfConfig();
        }

        public void visitBenchmark() {
            final ManagedObject benchmarkMo = selectionHandler.getLastSelectedMo(BenchmarkType.INSTANCE);
            if(benchmarkMo != null) {
                referenceId = benchmarkMo.get(BenchmarkType.BENCH_ID);
            }else{
                referenceId = null;
            }
        }

        public void visitIndex() {
            final ManagedObject indexMo = selectionHandler.getLastSelectedMo(CompositeIndexType.INSTANCE);
            if(indexMo != null) {
                referenceId = indexMo.get(CompositeIndexType.ID);
            }else{
                referenceId = null;
            }
        }

        public Integer getReferenceId() {
            return referenceId;
        }

        public Integer getReferenceTypeId() {
            return referenceTypeId;
        }

    }

    /**
     * A source with ID -1 or Integer.MIN_VALUE always passes; any other source passes only if its
     * ID is among defaultSourceIds. For example, with defaults {3}, sources 3 and -1 pass while 4
     * is rejected.
     */
    public static class SourceMoFilter implements MoFilter{

        private final Set<Integer> defaultSourceIds;

        public SourceMoFilter(Set<Integer> defaultSourceIds) {
            this.defaultSourceIds = defaultSourceIds;
        }

        @Override
        public boolean accept(ManagedObject sourceMo) {
            final Integer sourceId = sourceMo.get(TSourceHoldingType.ID);
            if(!IntegerUtils.equals(Integer.valueOf(-1), sourceId) && ! IntegerUtils.equals(Integer.valueOf(Integer.MIN_VALUE), sourceId)) {
                return defaultSourceIds.contains(sourceId);
            }
            return true;
        }
    }
}
