package com.privavik.myeclipse.ui.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.MessageFormat;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.junit.After;
import org.junit.Test;

import com.privavik.myeclipse.perspective.Fixture;
import com.privavik.myeclipse.perspective.Messages;
import com.privavik.myeclipse.ui.metrics.MetricsCalculator;

public class InfoPageTest {
	private static final String WEB = "com.privavik.eclipse.j2eedt.core.webnature";
	private PreferenceDialog dialog;
	private InfoProjectPropertiesPage page;

	/**
	 * The dialog opens without blocking, so the selected page already has its controls once open
	 * returns.
	 */
	private void open(IProject project) {
		dialog = Fixture.properties(project, "com.privavik.myeclipse.perspective.info");
		page = (InfoProjectPropertiesPage) dialog.getSelectedPage();
	}

	private String label(String field) throws Exception {
		return ((Label) Fixture.field(page, field)).getText();
	}

	/** The four counts as shown: source folders, packages, compilation units, lines. */
	private String counts() throws Exception {
		return label("srcFolderCntLabel") + " " + label("pkgCntLabel") + " " + label("classCntLabel") + " " + label("locLabel");
	}

	private Button update() throws Exception {
		Button button = (Button) Fixture.field(page, "updateBtn");
		Fixture.click(button);
		return button;
	}

	private boolean enabled(String capability) {
		// Capability labels are found by their text and judged by their enabled state, which is
		// what the page uses to show that a project has that capability.
		return Fixture.find(page.getControl(), c -> c instanceof Label && capability.equals(((Label) c).getText())).isEnabled();
	}

	@After
	public void close() {
		if (dialog != null && dialog.getShell() != null) {
			dialog.close();
		}
	}

	@Test
	public void pageShowsProjectCapabilitiesDeploymentsAndStoredStatistics() throws Exception {
		IProject project = Fixture.project("info", JavaCore.NATURE_ID, WEB,
				"org.springframework.ide.eclipse.core.springnature", "com.privavik.eclipse.persistence.jpa.core.jpanature");
		// Seeds the spec version; deployments are ';'-separated entries, each of the form
		// "server|type|location".
		new ProjectScope(project).getNode("com.privavik.eclipse.j2eedt.core").put("j2eeSpec", "5.0");
		new ProjectScope(project).getNode("com.privavik.eclipse.ast.deploy.core").put("deployments",
				"Tomcat|Exploded|/srv/a;Jetty|Packaged|/srv/b");
		open(project);
		String texts = Fixture.texts(page.getControl());
		assertTrue(texts, texts.contains("info\n"));
		assertTrue(texts, texts.contains(MessageFormat.format(Messages.InfoProjectPropertiesPage_message_jee_spec, "5.0")));
		assertTrue(enabled(Messages.InfoProjectPropertiesPage_label_web) && enabled(Messages.InfoProjectPropertiesPage_label_spring)
				&& enabled(Messages.InfoProjectPropertiesPage_label_jpa));
		assertFalse(enabled(Messages.InfoProjectPropertiesPage_label_ejb) || enabled(Messages.InfoProjectPropertiesPage_label_struts));
		Table table = (Table) Fixture.find(page.getControl(), Table.class);
		assertEquals(2, table.getItemCount());
		// The label provider leaves column 0 empty for the check column, so server, type and
		// location sit in columns 1 to 3.
		assertEquals("Jetty Packaged /srv/b", table.getItem(1).getText(1) + " " + table.getItem(1).getText(2) + " " + table.getItem(1).getText(3));
		// No statistics have been stored yet, so all four counts read zero and the update time
		// shows the unavailable message.
		assertEquals("0 0 0 0", counts());
		assertEquals(Messages.InfoProjectPropertiesPage_label_lastUpdateUnavailable, label("updateTime"));
	}

	@Test
	public void updateCountsSourceOnlyAndSaves() throws Exception {
		IProject project = Fixture.project("statistics", JavaCore.NATURE_ID);
		Fixture.file(project, "src/Main.java", "class Main {}\n");
		Fixture.file(project, "src/a/A.java", "package a;\nclass A {\n}");
		Fixture.file(project, "src/a/b/B.java", "package a.b;\nclass B {}\n");
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		try (JarOutputStream out = new JarOutputStream(jar)) {
			out.putNextEntry(new ZipEntry("p/Q.java"));
			out.write("package p;\nclass Q {}\n".getBytes());
		}
		// The file is created empty and then given the jar bytes, because Fixture.file only writes
		// UTF-8 text.
		Fixture.file(project, "lib/x.jar", "").setContents(new ByteArrayInputStream(jar.toByteArray()), true, false, null);
		// The classpath has src as its only source folder and the jar as a library, so Q.java
		// inside the jar must not be counted.
		JavaCore.create(project).setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFullPath().append("src")),
				JavaCore.newLibraryEntry(project.getFullPath().append("lib/x.jar"), null, null) }, null);
		open(project);
		// With no deployments stored, the page creates no deployment table.
		assertNull(Fixture.find(page.getControl(), Table.class));
		Button button = update();
		// While the job runs, the button is disabled and relabelled.
		Fixture.waitUntil(() -> !button.isEnabled() && Messages.InfoProjectPropertiesPage_button_updating.equals(button.getText()));
		// Waits for the job, then drains the UI queue so the page updates the job posted are
		// applied.
		Fixture.waitForJobs(MetricsCalculator.class);
		// Counts: one source folder, two packages, three Java files and 1 + 3 + 2 = 6 lines, so a
		// trailing newline ends a line rather than starting another.
		assertEquals("1 2 3 6", counts());
		assertTrue(button.isEnabled());
		update();
		Fixture.waitForJobs(MetricsCalculator.class);
		// A second update gives the same counts, so counts are recomputed rather than added to the
		// old ones.
		assertEquals("1 2 3 6", counts());
		// The update time is stored as "sTime" under the "com.privavik.eclipse.core" node, and the
		// label formats that stored value.
		String time = new ProjectScope(project).getNode("com.privavik.eclipse.core").get("sTime", "");
		assertEquals(MessageFormat.format(Messages.InfoProjectPropertiesPage_label_date_lastUpdated, time), label("updateTime"));
		dialog.close();
		open(project);
		// The reopened page shows the saved counts without another update.
		assertEquals("1 2 3 6", counts());
	}

	@Test
	public void j2eeProjectWithoutJavaSchedulesNothing() throws Exception {
		open(Fixture.project("webOnly", WEB));
		// A web project with no stored spec version shows "1.4".
		assertTrue(Fixture.texts(page.getControl()).contains(MessageFormat.format(Messages.InfoProjectPropertiesPage_message_j2ee_spec, "1.4")));
		update();
		Fixture.waitForJobs(MetricsCalculator.class);
		// Without the Java nature, Update runs no statistics job, so no update time is saved.
		assertEquals(Messages.InfoProjectPropertiesPage_label_lastUpdateUnavailable, label("updateTime"));
	}
}
