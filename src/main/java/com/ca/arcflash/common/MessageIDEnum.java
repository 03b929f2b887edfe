/*
 * Lists the IDs that tag activity log entries, and resolves an error code to one of them. Each
 * lookup builds a constant name from a fixed prefix and the code, then scans every constant for a
 * case-insensitive match. A name with no matching constant resolves to MsgID_UninitResKey, so
 * callers get a constant and never null. Renaming or removing a constant changes what these
 * lookups find without any compile error, because the match is made on the name text at run time.
 */
package com.ca.arcflash.common;

/**
 * Message IDs that tag the entries of the activity log.
 */
public enum MessageIDEnum {
	/**
	 * The fallback of every lookup below, so it must stay in the enum even though nothing else
	 * refers to it.
	 */
	MsgID_UninitResKey,
	MsgID_autoprotection2jobsrunning,
	MsgID_autoprotectionlicensefailed,
	MsgID_autoprotectionnewvm,
	MsgID_autoprotectionremovevm,
	MsgID_autoprotectionskipvmcreatedbyudp,
	MsgID_autoprotectionstart,
	MsgID_autounassignpolicy,
	MsgID_failover_azure_fail_revert_snapshot,
	MsgID_failover_error_hyperv_add_networkadapter,
	MsgID_failover_error_hyperv_mount_same_disk,
	MsgID_failover_error_virtual_network_notavailable,
	MsgID_failover_process_begin_configure_bootable_session,
	MsgID_failover_process_cloud_download_driver_fail,
	MsgID_failover_process_cloud_download_driver_md5_mismatch,
	MsgID_failover_process_cloud_download_drivers_do_not_exist,
	MsgID_failover_process_cloud_driver_injection_fail,
	MsgID_failover_process_cloud_find_boot_volume,
	MsgID_failover_process_failed_ec2_volume_guid_not_found,
	MsgID_failover_process_hyperv_check_vm,
	MsgID_failover_process_hyperv_configure_network,
	MsgID_failover_process_hyperv_returne_message,
	MsgID_failover_process_vm_power_on,
	MsgID_failover_process_vm_power_on_fail,
	MsgID_failover_process_vm_shutdown,
	MsgID_failover_process_vmware_revert_snapshot_begin,
	MsgID_failover_ret_msg,
	MsgID_replicaiion_paused,
	MsgID_replicaiion_plan_paused,
	MsgID_replication_boot_volume_on_dynamic_disk,
	MsgID_replication_check_destinationsize_error,
	MsgID_replication_cloud_snapshot_not_completed,
	MsgID_replication_complete,
	MsgID_replication_conver_cloud_fail_unexpected,
	MsgID_replication_conver_nutanix_fail_unexpected,
	MsgID_replication_conversion_fail_to_connect_host,
	MsgID_replication_convert_failed_to_find_bootable_disks,
	MsgID_replication_convert_failed_to_prepare_bootable_process,
	MsgID_replication_convert_failed_to_start_bootable_process,
	MsgID_replication_create_bootableshapshot_fail,
	MsgID_replication_create_bootableshapshot_fail_job_script_not_found,
	MsgID_replication_create_bootableshapshot_success,
	MsgID_replication_create_vm,
	MsgID_replication_download_from_cloud_fail,
	MsgID_replication_exceed_azure_data_disk_size,
	MsgID_replication_exceed_azure_os_disk_size,
	MsgID_replication_fail_common_failure,
	MsgID_replication_fail_connect_nutanix,
	MsgID_replication_fail_get_cloud_conn,
	MsgID_replication_fail_no_access_to_iam_user,
	MsgID_replication_fail_to_delete_blob_snapshot,
	MsgID_replication_fail_to_list_blob_snapshot,
	MsgID_replication_fail_to_revert_to_snapshot,
	MsgID_replication_fail_to_take_blob_snapshot,
	MsgID_replication_failed_add_disk,
	MsgID_replication_failed_create_bitmap,
	MsgID_replication_failed_lock_sessions,
	MsgID_replication_failed_replication_session,
	MsgID_replication_failed_save_snapshot_info,
	MsgID_replication_failed_take_snapshot,
	MsgID_replication_failto_access_session,
	MsgID_replication_failto_parse_adrconfigure,
	MsgID_replication_find_existing_vm,
	MsgID_replication_get_next_session,
	MsgID_replication_no_backup_session,
	MsgID_replication_no_bootvolume,
	MsgID_replication_no_systemvolume,
	MsgID_replication_ret_msg,
	MsgID_replication_session,
	MsgID_replication_session_begin,
	MsgID_replication_session_begin_sc,
	MsgID_replication_session_password_file_damage,
	MsgID_replication_sessions,
	MsgID_replication_system_boot_volume_on_diff_disk,
	MsgID_replication_take_shapshot,
	MsgID_replication_upload_meta_data,
	MsgID_replication_vsb_to_ec2_run_batch_script,
	MsgID_rpsjobondatastoreskippedbecausepurging,
	MsgID_skip_one_replicaion,
	MsgID_socketexception,
	MsgID_virtual_conversion_provision_point_finish,
	MsgID_virtual_conversion_provision_point_smart_finish,
	MsgID_virtual_conversion_provision_point_smart_start,
	MsgID_virtual_conversion_provision_point_start,
	MsgID_vsb_nutanix_transportmode,
	MsgID_vspherebackupjoblicenseexpired,
	MsgID_webservice_check_volume_freespace,
	MsgID_webservice_warning_check_volume_freespace;

	/** The message of a replication error code, MsgID_afres_afrepc_<code>; MsgID_UninitResKey when it has none. */
	public static MessageIDEnum getEnumByReplcationErrCode(String code) {
		// Appends the code unchanged: for code "12" the name searched is MsgID_afres_afrepc_12. A
		// null code becomes "null" in the name, which matches no constant, so the result is
		// MsgID_UninitResKey.
		return byName("MsgID_afres_afrepc_" + code);
	}

	/** The message of a monitor service error code, MsgID_replication_monitorservice_error_<code>. */
	public static MessageIDEnum getEnumByReplcationMonServiceErrCode(int code) {
		// The int and String overloads build the same name for the same number. Both 7 and "7"
		// search for MsgID_replication_monitorservice_error_7.
		return byName("MsgID_replication_monitorservice_error_" + code);
	}

	/**
	 * The code is used as given, so a code with spaces or leading zeros such as "07" builds a
	 * different name from the int 7 and can miss the constant.
	 */
	public static MessageIDEnum getEnumByReplcationMonServiceErrCode(String code) {
		return byName("MsgID_replication_monitorservice_error_" + code);
	}

	/**
	 * Compares with equalsIgnoreCase, so a code in upper case still finds a constant named in
	 * lower case.
	 */
	private static MessageIDEnum byName(String name) {
		// values() returns a new array on each call, and the scan is linear in the number of
		// constants. This is a small cost for the few dozen constants listed here.
		for (MessageIDEnum e : values())
			if (e.name().equalsIgnoreCase(name))
				return e;
		// No constant matched the name.
		return MsgID_UninitResKey;
	}
}
