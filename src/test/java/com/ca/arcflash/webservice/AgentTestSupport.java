package com.ca.arcflash.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.DailyScheduleDetailItem;
import com.ca.arcflash.webservice.data.DayTime;
import com.ca.arcflash.webservice.data.ScheduleDetailItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.catalina.startup.Tomcat;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;

/**
 * Starts the program as AgentMain does, with its own registry and install folder under target/; and
 * what the tests share: files, SOAP clients and their faults, waits, schedules.
 */
public class AgentTestSupport {
	/**
	 * Can be overridden with -Dtest.port and defaults to 18090; installFolder passes it on as
	 * arcflash.port, and every URL built here uses it.
	 */
	public static final int PORT = Integer.getInteger("test.port", 18090);

	public static File installFolder(String name) throws IOException {
		File home = new File("target/" + name);
		// Deleting first clears files left by an earlier run, so each test sees only what it
		// writes itself.
		deleteTree(home);
		File registry = new File(home, "registry.ini");
		// The Path value ./target/<name>/ is relative, so it resolves against the working
		// directory, the same one the File above is relative to.
		write(registry, "[SOFTWARE\\CA\\ARCFlash\\InstallPath]\nPath=./target/" + name + "/\n");
		System.setProperty("arcflash.registry", registry.getPath());
		System.setProperty("arcflash.port", String.valueOf(PORT));
		System.setProperty("arcflash.tomcatDir", "target/" + name + "-tomcat");
		return home;
	}

	public static Tomcat start() throws Exception {
		return AgentMain.start();
	}

	public static String[] get(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection();
		// Reading the status is what sends the request. For statuses of 400 and over the body
		// comes from the error stream, which may be null; a null stream gives an empty body.
		int status = connection.getResponseCode();
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		// Index 0 holds the status as text, such as "200", and index 1 holds the body.
		return new String[] { String.valueOf(status), body };
	}

	public static void write(File file, String text) throws IOException {
		// Creates any missing parent folders, so callers can write straight to new paths such as
		// Configuration/Users.properties.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** A SOAP client of one of the started program's services; it keeps its session. */
	public static <T> T client(Class<T> type, String name) {
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setServiceClass(type);
		factory.setAddress("http://127.0.0.1:" + PORT + AgentMain.SERVICES_PATH + "/" + name);
		T client = type.cast(factory.create());
		((BindingProvider) client).getRequestContext().put(BindingProvider.SESSION_MAINTAIN_PROPERTY, true);
		return client;
	}

	public static void assertFault(String code, Runnable call) {
		try {
			call.run();
			fail("no fault " + code);
		} catch (SOAPFaultException e) {
			// Only the local part of the fault code QName is compared, so the namespace plays no
			// part.
			assertEquals(code, e.getFault().getFaultCodeAsQName().getLocalPart());
		}
	}

	public static void waitFor(String what, Callable<Boolean> done, int seconds) throws Exception {
		// Polls every 100 ms, so seconds * 10 tries span about that many seconds (5 seconds gives
		// 50 checks); the time that done.call takes is added on top.
		for (int i = 0; i < seconds * 10; i++) {
			if (done.call())
				return;
			Thread.sleep(100);
		}
		fail("timed out waiting for " + what);
	}

	/** An advanced schedule of one day with one item from the start to the end time. */
	public static AdvanceSchedule schedule(int dayOfWeek, int hour, int minute, int endHour, int endMinute) {
		ScheduleDetailItem item = new ScheduleDetailItem();
		item.setStartTime(new DayTime(hour, minute));
		item.setEndTime(new DayTime(endHour, endMinute));
		DailyScheduleDetailItem day = new DailyScheduleDetailItem();
		day.setDayofWeek(dayOfWeek);
		// The lists are copied into ArrayList because Arrays.asList gives a fixed-size list.
		day.setScheduleDetailItems(new ArrayList<ScheduleDetailItem>(Arrays.asList(item)));
		AdvanceSchedule schedule = new AdvanceSchedule();
		schedule.setDailyScheduleDetailItems(new ArrayList<DailyScheduleDetailItem>(Arrays.asList(day)));
		return schedule;
	}

	/**
	 * Children go before the folder itself because File.delete fails on a non-empty folder.
	 * listFiles returns null for a plain file or a missing path, which ends the recursion.
	 */
	static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteTree(child);
		file.delete();
	}
}
