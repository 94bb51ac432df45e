/*
 * Stand-in: the web tools' XSD editor, the same one-page text editor as the XML one.
 */
package org.eclipse.wst.xsd.ui.internal.editor;

import org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart;

public class InternalXSDMultiPageEditor extends XMLMultiPageEditorPart {
}
