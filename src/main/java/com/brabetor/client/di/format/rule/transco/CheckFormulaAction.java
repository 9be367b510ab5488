/*
 * Provides the check action for source-parameter rows in a table: a row gets the check icon only
 * when its formula is non-empty and not a source formula. Running the action opens a modal dialog
 * holding a FormulaPanel for the row. An anonymous provider ties that panel to the FORMULA and
 * FIELD fields of SourceParametersType. The provider also compiles expressions through
 * ExpressionFactory and sets parameters, evaluates formulas and derives null formulas through
 * visitors. Whether the action is enabled or visible depends only on the read-only flag given at
 * construction.
 */
package com.brabetor.client.di.format.rule.transco;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.di.format.FormulaPanel;
import com.brabetor.client.di.format.rule.EvaluateFormulaVisitor;
import com.brabetor.client.di.format.rule.NullFormulaVisitor;
import com.brabetor.client.di.format.rule.SetParamFormulaVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.transfos.ExpressionFactory;
import com.brabetor.di.formats.Formula;
import com.brabetor.di.formats.SourceFormula;
import com.brabetor.di.metamodel.format.SourceParametersType;
import com.brabetor.di.utils.RecordingFollowupHandler;
import com.brabetor.di.utils.RecordingMessageHandler;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class CheckFormulaAction implements ActionConverter {
	private final ImageIcon imageIcon;
	private final JPanel parentPanel;
	private final Dictionary dictionary;
	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	private final boolean rightReadOnly;
	/**
	 * One instance is created per action and reused by every getNullFormula call; its result is
	 * read straight after each visit.
	 */
	private final NullFormulaVisitor nullFormulaVisitor;

	CheckFormulaAction(JPanel parentPanel, Dictionary dictionary, MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler,
			boolean rightReadOnly) {
		this.parentPanel = parentPanel;
		this.dictionary = dictionary;
		this.moSet = moSet;
		this.selectionHandler = selectionHandler;
		this.descriptionHandler = descriptionHandler;
		this.rightReadOnly = rightReadOnly;
		// Loaded once here and handed back by toIcon for every row that qualifies.
		imageIcon = IconsResource.getImageIcon("check");
		nullFormulaVisitor = new NullFormulaVisitor();
	}

	@Override
	public MoStringifier getStringifier() {
		return null;
	}

	@Override
	public void process(ManagedObject sourceParameterMo) {
		// The dialog is modal; the cast requires the root window of parentPanel to be a Frame, or
		// a ClassCastException is thrown.
		ATRDialog dialog = new ATRDialog((Frame) SwingUtilities.getRoot(parentPanel), ATRResource.getString("testFormula.checks"), true, 2);
		dialog.setSize(600, 450);
		dialog.setResizable(false);
		dialog.getMainContainer().add(new FormulaPanel(dictionary, moSet, selectionHandler, descriptionHandler, sourceParameterMo, new FormulaPanel.FormulaProvider() {

			@Override
			public ObjectType getParamObjectType() {
				return SourceParametersType.INSTANCE;
			}

			@Override
			public StringField getFormulaField() {
				return SourceParametersType.FORMULA;
			}

			@Override
			public StringField getOutputField() {
				return SourceParametersType.FIELD;
			}

			@Override
			public Formula getNullFormula(Formula compileExpression) {
				// A null compiled formula returns null without running the shared visitor.
				if (compileExpression == null) {
					return null;
				}
				compileExpression.visit(nullFormulaVisitor);
				return nullFormulaVisitor.getFormula();
			}

			@Override
			public Formula compileFormula(String expression, Dictionary.StreamField field, Dictionary.Stream stream, RecordingMessageHandler messageHandler) {
				return ExpressionFactory.compileExpression(expression, field, stream, messageHandler);
			}

			@Override
			public void setFormulaParam(Formula formula, String param, Object value) {
				// A fresh visitor per call applies the value to the named parameter inside the
				// formula.
				formula.visit(new SetParamFormulaVisitor(param, value));
			}

			@Override
			public Object evaluateFormula(Formula formula, RecordingFollowupHandler followupHandler) throws Exception {
				// A new evaluator per call records follow-ups into the given handler; any
				// exception is passed on to the panel.
				EvaluateFormulaVisitor evaluateFormulaVisitor = new EvaluateFormulaVisitor(followupHandler);
				formula.visit(evaluateFormulaVisitor);
				return evaluateFormulaVisitor.getEvaluation();
			}

		}), BorderLayout.CENTER);
		dialog.repaint();
		dialog.pack();
		GUIUtils.centerWindow(dialog);
		// Because the dialog is modal, this call returns only once the dialog is closed.
		dialog.setVisible(true);
	}

	@Override
	public boolean hasAction(ManagedObject sourceParameterMo) {
		String formula = sourceParameterMo.get(SourceParametersType.FORMULA);
		// Source formulas are rejected before the emptiness check, so only a non-empty formula
		// that is not a source formula gives true.
		if (SourceFormula.isSourceformula(formula)) {
			return false;
		}
		return !StringUtils.isEmptyString(formula);
	}

	@Override
	public boolean isEnabled(ManagedObject mo) {
		// The row is ignored; a read-only right disables the action for every row.
		return !rightReadOnly;
	}

	@Override
	public boolean isVisible(ManagedObject mo) {
		// Visibility follows the same read-only flag as isEnabled.
		return !rightReadOnly;
	}

	@Override
	public String getToolTip(ManagedObject mo) {
		return ATRResource.getString("testFormula.checks");
	}

	@Override
	public ImageIcon toIcon(ManagedObject sourceParameterMo) {
		// Rows without the action get null, so their cells show no icon.
		if (hasAction(sourceParameterMo)) {
			return imageIcon;
		}
		return null;
	}

}
