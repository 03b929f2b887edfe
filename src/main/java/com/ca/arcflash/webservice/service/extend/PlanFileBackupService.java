/*
 * Base class for services whose plans are XML files read and written with JAXB. Subclasses supply
 * the config class, the folder, the file prefix and the node list. Plans are looked up by GUID, by
 * GUID and node, or by node across every file in the folder. Each lookup reads the file again, and
 * the other scheduler is created on first use under the concrete class's name.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.backup.BackupConfiguration;
import com.ca.arcflash.webservice.data.backup.extend.BaseBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.ExtendBackupNode;
import com.ca.arcflash.webservice.service.ServiceException;

import java.io.File;
import java.util.List;

import javax.xml.bind.JAXB;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;

/**
 * A backup service whose plans the console saves as files (prefix + plan GUID + ".xml") in the
 * service's configuration folder; the backups themselves run elsewhere. Its scheduler runs the
 * plans' copy, restore and throttle jobs.
 */
public abstract class PlanFileBackupService<C extends BaseBackupConfig> extends ExtendBackupService {
	/**
	 * Created lazily by the synchronized getter and named after the concrete class, so each
	 * subclass gets its own.
	 */
	private Scheduler otherScheduler;

	protected abstract Class<C> getConfigType();

	protected abstract String getConfigFolder();

	@Override
	public synchronized Scheduler getOtherScheduler() throws SchedulerException {
		if (otherScheduler == null)
			otherScheduler = createScheduler(getClass().getSimpleName() + "OtherScheduler");
		return otherScheduler;
	}

	protected File getConfigFile(String planGlobalGuid) {
		// The parts are joined directly, so getConfigFolder must end with a separator. For
		// example, folder "C:\cfg\", prefix "OneDrive_" and GUID g give "C:\cfg\OneDrive_g.xml".
		return new File(getConfigFolder() + getConfigFilePrefix() + planGlobalGuid + ".xml");
	}

	@Override
	public C getBaseBackupConfig(String planGlobalGuid) {
		File file = getConfigFile(planGlobalGuid);
		// Null when the file is missing. Otherwise every call unmarshals a new object from disk.
		return file.isFile() ? JAXB.unmarshal(file, getConfigType()) : null;
	}

	@Override
	public C getBaseBackupConfig(String planGlobalGuid, String nodeUUID) {
		C config = getBaseBackupConfig(planGlobalGuid);
		if (config == null || nodeUUID == null)
			return config;
		List<? extends ExtendBackupNode> nodes = getBackupNodeList(config);
		// Works on the freshly read copy: nodes other than nodeUUID are removed, and null is
		// returned when none is left.
		nodes.removeIf(node -> !nodeUUID.equals(node.getNodeUUID()));
		return nodes.isEmpty() ? null : config;
	}

	@Override
	public C getBaseBackupConfigByNodeUUID(String nodeUUID) {
		// Returns the first plan in folder listing order that holds the node.
		for (String planGlobalGuid : getAllPlanGlobalGuids(getConfigFolder())) {
			C config = getBaseBackupConfig(planGlobalGuid, nodeUUID);
			if (config != null)
				return config;
		}
		return null;
	}

	@Override
	public BackupConfiguration getBackupConfiguration(String planGlobalGuid) throws ServiceException {
		C config = getBaseBackupConfig(planGlobalGuid);
		// A missing plan file throws Common_NoBackupConfiguration instead of returning null.
		if (config == null)
			throw new ServiceException(FlashServiceErrorCode.Common_NoBackupConfiguration);
		return convert2BackupConfiguration(config);
	}
}
