/*
 * XSD multi-page editor that calls vU.A__111164asdfae2342fa with true after the base class has
 * created its pages.
 */
package com.privavik.myeclipse.ui.editors;

import com.privavik.eclipse.core.vU;

import org.eclipse.wst.xsd.ui.internal.editor.InternalXSDMultiPageEditor;

public class XSDEditor extends InternalXSDMultiPageEditor
{
  protected void createPages()
  {
    super.createPages();
    vU.A__111164asdfae2342fa(true);
  }
}
