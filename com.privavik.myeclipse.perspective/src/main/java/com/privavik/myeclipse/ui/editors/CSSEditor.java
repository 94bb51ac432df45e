/*
 * Structured text editor that, after the base class builds its controls, calls
 * vU.A__111164asdfae2342fa with true.
 */
package com.privavik.myeclipse.ui.editors;

import com.privavik.eclipse.core.vU;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.sse.ui.StructuredTextEditor;

public class CSSEditor extends StructuredTextEditor
{
  public void createPartControl( Composite parent )
  {
    super.createPartControl(parent);
    vU.A__111164asdfae2342fa(true);
  }
}
