/*
 * Stand-in: the web tools' XML editor, a multi-page editor with one text page on its input that
 * it saves through.
 */
package org.eclipse.wst.xml.ui.internal.tabletree;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.MultiPageEditorPart;

public class XMLMultiPageEditorPart extends MultiPageEditorPart {
	private TextEditor textEditor;

	protected void createPages() {
		textEditor = new TextEditor();
		try {
			setPageText(addPage(textEditor, getEditorInput()), "Source"); //$NON-NLS-1$
			setPartName(getEditorInput().getName());
		} catch (PartInitException e) {
			throw new IllegalStateException(e);
		}
	}

	public void doSave(IProgressMonitor monitor) {
		textEditor.doSave(monitor);
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}
}
