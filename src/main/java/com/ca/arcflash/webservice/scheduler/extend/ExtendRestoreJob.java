package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.webservice.data.restore.RestoreJob;
import com.ca.arcflash.webservice.data.restore.RestoreJobItem;
import com.ca.arcflash.webservice.data.restore.RestoreJobNode;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * A restore of items of one recovery point session of a node into the job's destination, run by
 * the engine; while it runs the node's restore job shows in the job monitors.
 */
public abstract class ExtendRestoreJob extends BaseExtendJob {
	protected RestoreJob job;

	@Override
	protected long getDefaultJobType() {
		return 1L;
	}

	public RestoreJob getJobScript() {
		return job;
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		super.execute(context);
		JobDataMap data = context.getMergedJobDataMap();
		job = (RestoreJob) data.get("Job");
		nodeUUID = job.getVmInstanceUUID();
		updateRPSInfo(data);
		runEngineJob(data, monitor -> getNativeFacade().runRestoreJob(shrmemid, job.getSessionPath(), getItemPaths(job),
				job.getDestinationPath(), monitor));
	}

	/** The paths in the session of the job's items: an item's files, or the item itself when it names none. */
	public static String[] getItemPaths(RestoreJob job) {
		List<String> items = new ArrayList<String>();
		for (RestoreJobNode node : job.getNodes())
			for (RestoreJobItem item : node.getJobItems()) {
				if (item.getFiles().length == 0)
					items.add(item.getPath());
				for (String file : item.getFiles())
					items.add(Paths.get(item.getPath(), file).toString());
			}
		return items.toArray(new String[0]);
	}
}
