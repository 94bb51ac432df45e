/*
 * Opens a file with each of five editors, chosen by id. For each editor it checks that the editor
 * registry maps the id to that class and that opening ends in the workbench's error editor, whose
 * status carries "The licence was refused.".
 */
package com.privavik.myeclipse.ui.editors;

import static org.junit.Assert.assertEquals;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.ErrorEditorPart;
import org.eclipse.ui.internal.registry.EditorDescriptor;
import org.junit.Test;

import com.privavik.myeclipse.perspective.Fixture;

public class EditorsTest {

	@Test
	public void eachEditorEndsInTheLicenceRefusal() throws Exception {
		IProject project = Fixture.project("editors");
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		Class<?>[] editors = { CSSEditor.class, DTDEditor.class, PersistenceXMLEditor.class, XMLEditor.class, XSDEditor.class };
		String[] names = { "a.css", "a.dtd", "persistence.xml", "a.xml", "a.xsd" };
		for (int i = 0; i < editors.length; i++) {
			// Every file gets the same "<a/>" content; only the editor id decides which editor is
			// tried.
			IFile file = Fixture.file(project, "src/" + names[i], "<a/>");
			String id = editors[i].getName();
			assertEquals(id, ((EditorDescriptor) PlatformUI.getWorkbench().getEditorRegistry().findEditor(id)).getClassName());
			IEditorPart editor = IDE.openEditor(page, file, id);
			assertEquals(ErrorEditorPart.class, editor.getClass());
			// The error editor keeps its status in the private field "error"; the message comes
			// from that status's exception.
			String refusal = ((IStatus) Fixture.field(editor, "error")).getException().getMessage();
			assertEquals("The licence was refused.", refusal);
			// Closing without saving starts the next round with no editor open.
			page.closeAllEditors(false);
		}
	}
}
