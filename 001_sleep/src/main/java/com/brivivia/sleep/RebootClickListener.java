/*
 * Confirm listener of the setup-complete dialog; it only calls ServiceUtils.reboot and never uses
 * the stored activity.
 */
package com.brivivia.sleep;

import android.content.DialogInterface;

import com.brivivia.sleep.util.ServiceUtils;

class RebootClickListener implements DialogInterface.OnClickListener {

    final DefaultActivity ac;

    RebootClickListener(DefaultActivity ac) {
        this.ac = ac;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ServiceUtils.reboot();
    }
}
