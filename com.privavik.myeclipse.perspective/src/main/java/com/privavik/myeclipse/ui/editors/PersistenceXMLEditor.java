/*
 * Multi-page XML editor that calls vU.A__111164asdfae2342fa with true after the base class has
 * created its pages.
 */
package com.privavik.myeclipse.ui.editors;

import com.privavik.eclipse.core.vU;

import org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart;

public class PersistenceXMLEditor extends XMLMultiPageEditorPart
{
  protected void createPages()
  {
    super.createPages();
    vU.A__111164asdfae2342fa(true);
  }
}
