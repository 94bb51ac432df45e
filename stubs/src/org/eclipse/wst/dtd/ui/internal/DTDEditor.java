/*
 * Stand-in: the web tools' DTD editor, a structured text editor.
 */
package org.eclipse.wst.dtd.ui.internal;

import org.eclipse.wst.sse.ui.StructuredTextEditor;

public class DTDEditor extends StructuredTextEditor {
}
