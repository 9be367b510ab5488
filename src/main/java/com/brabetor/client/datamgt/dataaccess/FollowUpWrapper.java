/*
 * Forwards a treatment result id to the given result service and returns its net value errors,
 * passing any exception up to the caller.
 */
package com.brabetor.client.datamgt.dataaccess;

import com.brabetor.interfaces.datamgt.types.model.NetValueError;
import com.brabetor.interfaces.datamgt.ws.SmsResultService;

import java.util.List;

/**
 * Class that wraps calls to the result service.
 */
public class FollowUpWrapper
{
  public List<NetValueError> getNetValueErrors(final long treatmentResultId, final SmsResultService smsResultService) throws Exception
  {
    return smsResultService.selNetValueErrors(treatmentResultId);
  }
}
