/*
 * Mode for the static manager's setting loading: FIA or all others.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund.settingmanagers;

enum FundInFundSettingManagerType {
  OTHERS,
  FIA
}
