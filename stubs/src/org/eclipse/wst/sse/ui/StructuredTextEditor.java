/*
 * Stand-in: the web tools' structured text editor, here a plain text editor.
 */
package org.eclipse.wst.sse.ui;

import org.eclipse.ui.editors.text.TextEditor;

public class StructuredTextEditor extends TextEditor {
}
