/*
 * DTD editor that calls vU.A__111164asdfae2342fa with true once the base class has created its
 * controls.
 */
package com.privavik.myeclipse.ui.editors;

import com.privavik.eclipse.core.vU;

import org.eclipse.swt.widgets.Composite;

public class DTDEditor extends org.eclipse.wst.dtd.ui.internal.DTDEditor
{
  public void createPartControl( Composite parent )
  {
    super.createPartControl(parent);
    vU.A__111164asdfae2342fa(true);
  }
}
