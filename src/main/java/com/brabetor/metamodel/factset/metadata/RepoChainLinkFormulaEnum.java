/*
 * Lists the chain-linking formulas, each pairing a unique name with a unique integer id. Instances
 * can be looked up by either value, and three predicates pick out the NA variants.
 * RepositoryMetadata uses getFormulaId to hand these ids to the chaining algorithm.
 */
package com.brabetor.metamodel.factset.metadata;

public enum RepoChainLinkFormulaEnum {
		CHAINING_AVERAGE("AVERAGE",45),
        CHAINING_AVERAGE_NA("AVERAGE_NA",46),
		CHAINING_GRAP("GRAP",44),
		CHAINING_GEOMETRIC("GEOMETRIC",2),
		CHAINING_BEGIN_VALUE("BEGIN_VALUE",9),
		CHAINING_END_VALUE("END_VALUE",10),
        CHAINING_BEGIN_NA_VALUE("BEGIN_VALUE_NA",49),
        CHAINING_END_NA_VALUE("END_VALUE_NA",50),
		CHAINING_DIFFERENCE("DIFFERENCE",48),
		CHAINING_SUM("SUM",8),
		LOGICAL_AND_IGNORE_NULL("LOGICAL_AND_IGNORE_NULL",47);

		private final String formulaName;
		private final int formulaId;

		RepoChainLinkFormulaEnum(String formulaName,int formulaId) {
			this.formulaName = formulaName;
			this.formulaId = formulaId;
		}

		/**
		 * Names are unique across constants, so comparing names gives the same result as comparing
		 * identity.
		 */
		public boolean isAverageNa(){
			return CHAINING_AVERAGE_NA.formulaName.equals(this.formulaName);
		}

		public boolean isBeginNa(){
			return CHAINING_BEGIN_NA_VALUE.formulaName.equals(this.formulaName);
		}

		public boolean isEndNa(){
			return CHAINING_END_NA_VALUE.formulaName.equals(this.formulaName);
		}

		/**
		 * Linear scan over all constants; returns null when no name matches, and a null argument
		 * throws because equals is called on it.
		 */
		public static RepoChainLinkFormulaEnum getEnum(String formulaName){
			for(RepoChainLinkFormulaEnum value : RepoChainLinkFormulaEnum.values()){
				if(formulaName.equals(value.formulaName)){
					return value;
				}
			}
			return null;
		}

		/**
		 * The == comparison unboxes formulaId, so a null argument throws NullPointerException; an
		 * id that matches no constant returns null.
		 */
		public static RepoChainLinkFormulaEnum getEnum(Integer formulaId){
			for(RepoChainLinkFormulaEnum value : RepoChainLinkFormulaEnum.values()){
				if(formulaId == value.formulaId){
					return value;
				}
			}
			return null;
		}

		/**
		 * Static and null-safe because the literal is the receiver; true only for the exact name
		 * of LOGICAL_AND_IGNORE_NULL.
		 */
		public static boolean  isCash(String fomulaName){
			return "LOGICAL_AND_IGNORE_NULL".equals(fomulaName);
		}

		public int getFormulaId() {
			return formulaId;
		}
	}
