/*
 * Shows a dialog with heap figures in megabytes, read from the Java Runtime just before and just
 * after requesting garbage collection and formatted through a localized message pattern.
 */
package com.privavik.myeclipse.ui.action;

import com.privavik.eclipse.core.ui.action.AbstractActionDelegate;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.myeclipse.perspective.Messages;

import java.text.MessageFormat;
import java.text.NumberFormat;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;

public class RunGarbageCollectionActionDelegate extends AbstractActionDelegate {

    public void run(IAction action) {
        Runtime runtime = Runtime.getRuntime();
        // A double divisor keeps fractions: 268435456 bytes divided by 1048576 gives 256.0 MB, and
        // odd sizes are not truncated.
        double MB = 1024 * 1024;
        double beforeTotalMemory = runtime.totalMemory() / MB;
        double beforeMaxMemory = runtime.maxMemory() / MB;
        double beforeFreeMemory = runtime.freeMemory() / MB;
        // Used memory is derived as allocated minus free, since Runtime reports only total and
        // free memory.
        double beforeUsedMemory = beforeTotalMemory - beforeFreeMemory;
        // System.gc only requests a collection and the JVM may ignore it, so the figures after it
        // are not guaranteed to differ.
        System.gc();
        System.gc();
        System.gc();
        double afterTotalMemory = runtime.totalMemory() / MB;
        double afterMaxMemory = runtime.maxMemory() / MB;
        double afterFreeMemory = runtime.freeMemory() / MB;
        double afterUsedMemory = afterTotalMemory - afterFreeMemory;
        // Default-locale number format capped at three fraction digits, so 123.45678 shows as
        // 123.457 in an English locale.
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(3);
        // Arguments 0 to 7 are the maximum, allocated, used and free values before collection,
        // then the same four after it, in the order the message key's name lists them.
        String dialogMessage = MessageFormat.format(
                Messages.RunGarbageCollectionActionDelegate_memoryUsage_maxAllowed_allocated_used_available_afterAllowed_afterAllocated_afterUsed_afterAvailable_dialog_message,
                new Object[] { nf.format(beforeMaxMemory), nf.format(beforeTotalMemory), nf.format(beforeUsedMemory),
                        nf.format(beforeFreeMemory), nf.format(afterMaxMemory), nf.format(afterTotalMemory), nf.format(afterUsedMemory),
                        nf.format(afterFreeMemory) });
        MessageDialog.openInformation(UIUtil.getActiveShell(), Messages.RunGarbageCollectionActionDelegate_dialog_title, dialogMessage);
    }
}
