/*
 * Defines the entity kinds a selection can target and a visitor through which callers handle each
 * kind. visit dispatches to exactly one visitor method matching the constant, so adding a constant
 * needs both a new case and a new visitor method.
 */
package com.brabetor.client.components.entities;

public class OptionsUtils {

	public static interface OptionsVisitor {
		public void visitFirm();
		public void visitComposite();
		public void visitPortfolioLot();
		public void visitPortfolio();
		public void visitCompositeLot();
	}
	
	public static enum Options {
		FIRM,
		COMPOSITE,
		COMPOSITE_LOT,
		PTF_LOT,
		PTF;
		
		public void visit(OptionsVisitor optionsVisitor) {
			switch (this) {
			case FIRM: optionsVisitor.visitFirm();
				break;
			case COMPOSITE:
				optionsVisitor.visitComposite();
				break;
			case COMPOSITE_LOT:
				optionsVisitor.visitCompositeLot();
				break;
			case PTF_LOT:
				optionsVisitor.visitPortfolioLot();
				break;
			case PTF:
				optionsVisitor.visitPortfolio();
				break;
			default:
				break;
			}
		}
	}
}
