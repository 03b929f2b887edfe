package com.ca.arcflash.webservice.util;

import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.ServiceException;

/**
 * Turns the refusal of a submitted job into the entry the user reads in the activity log.
 */
public class ConvertErrorCodeUtil {

	public static void submitRecoveryVMJobConvert(ServiceException e) {
		CommonService.getInstance().getNativeFacade().addLogActivity(e.getErrorCode(), null, 2, 0, MessageIDEnum.MsgID_UninitResKey,
				e.getMessage(), "", "", "", "");
	}
}
