/*
 * Holds the column mapping of one repository configuration and works out which result fields the
 * chaining algorithm needs. addColumn registers each column in an ordered list and in a map keyed
 * by both its internal and its repository name. After the columns are added, one of the two
 * initialise methods fills effectsForAlgo. initialiseSelectedFields also narrows the column list
 * and fills effectsFieldsValues. getFormulaProvider then maps each field to a formula id, using
 * column formulas for fields in effectsForAlgo and the shared default for every other field.
 */
package com.brabetor.metamodel.factset.metadata;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.metamodel.factset.RepoAttrResultType;
import com.brabetor.metamodel.results.ChainingFormulaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

public class RepositoryMetadata {
	private final List<RepositoryMetadataColumn> repositoryMetadataColumns = new ArrayList<>();
	/**
	 * Each column is stored under two keys. If one column's internal name equals another column's
	 * repository name, the later addColumn call overwrites the entry.
	 */
	private final Map<String,RepositoryMetadataColumn> brabetorOrRepoNameToMetaColumn = new HashMap<>();
	private String mappingVersion;
	private Integer configId;
	/**
	 * Fields of the selected effects
	 */
	private final List<Field> effectsFieldsValues = new ArrayList<>();
	/**
	 * Fields needed by the chaining algorithm, including the fields the selected effects depend on
	 */
	private final Set<Field> effectsForAlgo = new HashSet<>();


	/**
	 * Adds the field of every listed column to effectsForAlgo but leaves effectsFieldsValues
	 * empty, so it suits callers that want every field chained.
	 */
	public void initialiseAllFields() throws MessageException {
		repositoryMetadataColumns.forEach(repo -> effectsForAlgo.add(RepoAttrResultType.INSTANCE.getField(repo.getBrabetorColumnName())));
	}

	/**
	 * Accepts each effect under either name. A match adds its dependency closure to
	 * effectsForAlgo, its own field to effectsFieldsValues and its column to the list, and echoes
	 * the name in the returned list. A name given twice is added twice to the lists but only once
	 * to the set.
	 */
	public List<String> initialiseSelectedFields(List<String> effects) throws MessageException {
		// The list is replaced by the selection, while the map keeps every column so dependencies
		// outside the selection still resolve.
		repositoryMetadataColumns.clear();
		StringJoiner unknowsEffects = new StringJoiner(",");
		List<String> realEffectsFound = new ArrayList<>();
		for (String effect : effects) {
			RepositoryMetadataColumn repositoryMetadataColumn = brabetorOrRepoNameToMetaColumn.get(effect);
			if (repositoryMetadataColumn != null) {
				effectsForAlgo.addAll(fieldsToEffectsForAlgo(repositoryMetadataColumn));
				effectsFieldsValues.add(RepoAttrResultType.INSTANCE.getField(repositoryMetadataColumn.getBrabetorColumnName()));
				repositoryMetadataColumns.add(repositoryMetadataColumn);
				realEffectsFound.add(effect);
			}
			else {
				unknowsEffects.add(effect);
			}
		}
		effectsForAlgo.addAll(effectsFieldsValues);
		return realEffectsFound;
	}

	/**
	 * Recursive closure: the column's own field plus the closures of the columns named by
	 * diffArg1, diffArg2 and the two GRAP returns, each resolved through the map. For example, a
	 * column D with diffArg1 "A" and diffArg2 "B" yields the fields of D, A and B. A name missing
	 * from the map contributes nothing.
	 */
	private Set<Field> fieldsToEffectsForAlgo(RepositoryMetadataColumn repositoryMetadataColumn){
		Set<Field> res = new HashSet<>();
		if(repositoryMetadataColumn == null)
			return res;
		res.add(RepoAttrResultType.INSTANCE.getField(repositoryMetadataColumn.getBrabetorColumnName()));
		if(repositoryMetadataColumn.getDiffArg1() != null)
			res.addAll(fieldsToEffectsForAlgo(brabetorOrRepoNameToMetaColumn.get(repositoryMetadataColumn.getDiffArg1())));
		if(repositoryMetadataColumn.getDiffArg2() != null)
			res.addAll(fieldsToEffectsForAlgo(brabetorOrRepoNameToMetaColumn.get(repositoryMetadataColumn.getDiffArg2())));
		if(repositoryMetadataColumn.getGrapForwardReturn() != null)
			res.addAll(fieldsToEffectsForAlgo(brabetorOrRepoNameToMetaColumn.get(repositoryMetadataColumn.getGrapForwardReturn())));
		if(repositoryMetadataColumn.getGrapBackwardReturn() != null)
			res.addAll(fieldsToEffectsForAlgo(brabetorOrRepoNameToMetaColumn.get(repositoryMetadataColumn.getGrapBackwardReturn())));
		return res;
	}

	/**
	 * Must be called for every column before either initialise method, which read from the list
	 * and the map.
	 */
	public void addColumn(RepositoryMetadataColumn repositoryMetadataColumn){
		this.repositoryMetadataColumns.add(repositoryMetadataColumn);
		brabetorOrRepoNameToMetaColumn.put(repositoryMetadataColumn.getBrabetorColumnName(), repositoryMetadataColumn);
		brabetorOrRepoNameToMetaColumn.put(repositoryMetadataColumn.getRepoColumnName(), repositoryMetadataColumn);
	}

	public String getMappingVersion() {
		return mappingVersion;
	}

	void setMappingVersion(String mappingVersion) {
		this.mappingVersion = mappingVersion;
	}

	public Integer getConfigId() {
		return configId;
	}

	public void setConfigId(Integer configId) {
		this.configId = configId;
	}

	public List<RepositoryMetadataColumn> getRepositoryMetadataColumns() {
		return repositoryMetadataColumns;
	}

	/**
	 * Returns repository names, not internal names, of the columns in the current list that have
	 * the given value type.
	 */
	public List<String> getEffects(TypeOfValue typeOfValue){
		return repositoryMetadataColumns.stream().filter(repo -> typeOfValue == repo.getTypeOfValue()).map(repo -> repo.getRepoColumnName()).collect(Collectors.toList());
	}

	public List<Field> getEffectsFieldsValues() {
		return effectsFieldsValues;
	}

	public Set<Field> getEffectsNeededForAlgo() {
		return effectsForAlgo;
	}

	public Optional<RepositoryMetadataColumn> getMetadataForField(String fieldName) {
		return Optional.ofNullable( brabetorOrRepoNameToMetaColumn.get(fieldName));
	}

	/**
	 * Fields with no mapped column default to STRING.
	 */
	public TypeOfValue typeOfValueForField(Field field){
		Optional<RepositoryMetadataColumn> metadataForField = getMetadataForField(field.getName());
		return metadataForField.isPresent() ? metadataForField.get().getTypeOfValue() : TypeOfValue.STRING;
	}

	/**
	 * For fields in effectsForAlgo, the column is found by field name and its formula id is
	 * returned, so each such column must have a chain-linking formula set. Every other field goes
	 * to ChainingFormulaUtils.DEFAULT_FORMULA_PROVIDER.
	 */
	public Function<Field, Integer> getFormulaProvider(){
		return field -> {
			if(effectsForAlgo.contains(field)){
				return brabetorOrRepoNameToMetaColumn.get(field.getName()).getChainLinkingFormula().getFormulaId();
			} else {
				return ChainingFormulaUtils.DEFAULT_FORMULA_PROVIDER.apply(field);
			}
		};
	}
}
