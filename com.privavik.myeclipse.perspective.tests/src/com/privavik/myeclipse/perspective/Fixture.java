package com.privavik.myeclipse.perspective;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/** Shared test fixture: projects and files, waiting, and dialogs opened by the code under test. */
public class Fixture {

	/** A new open project with these natures, replacing one of that name. */
	public static IProject project(String name, String... natures) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(natures);
		project.setDescription(description, null);
		return project;
	}

	/** Creates the file, and its folders, with that content. */
	public static IFile file(IProject project, String path, String content) throws CoreException {
		IFile file = project.getFile(path);
		for (IResource parent = file.getParent(); parent instanceof IFolder && !parent.exists(); parent = file.getParent()) {
			IFolder folder = (IFolder) parent;
			while (!folder.getParent().exists()) {
				folder = (IFolder) folder.getParent();
			}
			folder.create(true, true, null);
		}
		file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	/** Runs the UI event loop until the condition holds, for at most 20 seconds. */
	public static void waitUntil(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}

	/**
	 * Runs the action, which opens a modal dialog; the dialog is handed to the check once open,
	 * then closed.
	 */
	public static void withDialog(Runnable action, Consumer<Shell> check) {
		Display display = Display.getCurrent();
		Shell main = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		boolean[] seen = { false };
		Runnable poll = new Runnable() {
			public void run() {
				Shell shell = display.getActiveShell();
				if (shell != null && shell != main && shell.isVisible()) {
					seen[0] = true;
					try {
						check.accept(shell);
					} finally {
						shell.close();
					}
				} else {
					display.timerExec(50, this);
				}
			}
		};
		display.timerExec(50, poll);
		action.run();
		waitUntil(() -> seen[0]);
	}

	/** The text of every label, link and button under the control, one per line. */
	public static String texts(Control control) {
		StringBuilder sb = new StringBuilder();
		if (control instanceof Label) {
			sb.append(((Label) control).getText()).append('\n');
		} else if (control instanceof Link) {
			sb.append(((Link) control).getText()).append('\n');
		} else if (control instanceof Button) {
			sb.append(((Button) control).getText()).append('\n');
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				sb.append(texts(child));
			}
		}
		return sb.toString();
	}
}
