/*
 * Multi-page XML editor that calls vU.A__111164asdfae2342fa with true before the base class
 * creates its pages.
 */
package com.privavik.myeclipse.ui.editors;

import com.privavik.eclipse.core.vU;

import org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart;

public class XMLEditor extends XMLMultiPageEditorPart {

	protected void createPages() {
		vU.A__111164asdfae2342fa(true);
		super.createPages();
	}
}
