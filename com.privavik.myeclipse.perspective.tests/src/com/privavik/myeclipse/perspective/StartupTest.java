/*
 * Exercises the plugin's early-startup hook. The installation check reads the launch arguments
 * from the "eclipse.commands" system property and must leave "eclipse.exitcode" and
 * "eclipse.exitdata" unset, which means no relaunch is requested. After startup, the enabled
 * capabilities must match the platform and licence filters. These launcher properties are
 * process-wide, so each test saves them beforehand and restores them afterwards.
 */
package com.privavik.myeclipse.perspective;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StartupTest {
	/**
	 * These are the launcher properties the check reads or may write; without the save and
	 * restore, changes to them would leak into later tests.
	 */
	private static final String[] KEYS = { "eclipse.commands", "eclipse.exitcode", "eclipse.exitdata" };
	private final Properties saved = new Properties();

	@Before
	public void save() {
		for (String key : KEYS) {
			// Only keys that are present are recorded, so restore can tell a property that was
			// missing from one that was set.
			if (System.getProperty(key) != null) {
				saved.setProperty(key, System.getProperty(key));
			}
		}
	}

	@After
	public void restore() {
		for (String key : KEYS) {
			if (saved.containsKey(key)) {
				System.setProperty(key, saved.getProperty(key));
			} else {
				// A key that was absent before the test is cleared rather than left with the value
				// the test set.
				System.clearProperty(key);
			}
		}
	}

	/** Runs the installation check on these launch arguments; it must ask for no relaunch. */
	private static void assertNoRelaunch(String commands) {
		// Arguments are given one token per line, as the launcher lists them.
		System.setProperty("eclipse.commands", commands);
		// Both results are cleared first, so any value seen afterwards can only have been set by
		// earlyStartup.
		System.clearProperty("eclipse.exitcode");
		System.clearProperty("eclipse.exitdata");
		PerspectivePlugin.getDefault().earlyStartup();
		assertNull(System.getProperty("eclipse.exitcode"));
		assertNull(System.getProperty("eclipse.exitdata"));
	}

	@Test
	public void installCheckWithoutCleanOrVmSetsNoRelaunch() {
		assertNoRelaunch("-os\nlinux\n-data\nws");
	}

	@Test
	public void installCheckWithCleanCompletes() {
		assertNoRelaunch("-os\nlinux\n-clean\n-vm\njava\n-data\nws");
	}

	@Test
	public void capabilitiesFilteredByPlatformAndLicence() throws Exception {
		// Waits for the workbench's early-startup jobs, so the activity manager shows what startup
		// enabled or disabled before it is read.
		Job.getJobManager().join(Workbench.EARLY_STARTUP_FAMILY, null);
		Set<?> enabled = PlatformUI.getWorkbench().getActivitySupport().getActivityManager().getEnabledActivityIds();
		assertFalse(enabled.contains("com.privavik.eclipse.capability.standard.desktop"));
		assertFalse(enabled.contains("com.privavik.eclipse.capability.pro.screencapture"));
		assertTrue(enabled.contains("com.privavik.eclipse.capability.standard.web20"));
		assertFalse(enabled.contains("com.privavik.eclipse.capability.pro.jsdebugging"));
	}
}
