package com.brabetor.client.components.portfolio;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.metamodel.typology.TPortfConfigType;

import java.util.Set;

/**
 * Filtre les élements visibles dans un combo présentant des configurations de calcul, et déclarant un identifiant de configuration 
 * (FK sur la table PORTF_CONFIG).
 *
 */
public class ConfigComboMoFilter implements MoFilter {

  /**
   * WITH_ALL_CONFIG keeps the "all configurations" entry in the combo; WITHOUT_ALL_CONFIG hides
   * it. Other entries are unaffected.
   */
  public enum FilterType {
    WITH_ALL_CONFIG, 
    WITHOUT_ALL_CONFIG
  };
  
  private final FilterType filterType;
  
  // Liste des identifiants de configuration valables.
  // Cette liste peut être mise à jour via la méthode reset
  private Set<Integer> configIds;
  
  
  public ConfigComboMoFilter() {
    this(FilterType.WITH_ALL_CONFIG);
  }
  
  private ConfigComboMoFilter(FilterType filterType) {
    this.filterType = filterType;
  }
  
  @Override
  public boolean accept(final ManagedObject portfConfigMo) {
    
    // The "all configurations" entry is decided by the filter type alone and never by configIds. A
    // null configIds accepts every other entry.
    if (TPortfConfigType.ALL_CONFIG_MO.getId().equals(portfConfigMo.get(TPortfConfigType.ID))) {
      return filterType == FilterType.WITH_ALL_CONFIG;
    } else {
      return configIds == null || configIds.contains(portfConfigMo.get(TPortfConfigType.ID));
    }
  }
  
  /**
   * Passing null lifts the restriction so that every configuration is accepted.
   */
  public void reset(Set<Integer> configIds) {
    this.configIds = configIds;
  }
}
