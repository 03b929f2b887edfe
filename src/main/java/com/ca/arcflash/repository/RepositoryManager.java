package com.ca.arcflash.repository;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.modelmanager.RepositoryUtil;
import com.ca.arcflash.ha.model.ProductionServerRoot;

/** The agent's replica repository, Configuration\repository.xml under the install folder. */
public class RepositoryManager {
	public static ProductionServerRoot getProductionServerRoot(String afGuid) throws Exception {
		return RepositoryUtil.getInstance(CommonUtil.D2DInstallPath + "Configuration\\repository.xml").getProductionServerRoot(afGuid);
	}
}
