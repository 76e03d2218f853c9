/*
 * Confirm listener of the daemon-update dialog; like RebootClickListener it only calls
 * ServiceUtils.reboot and ignores the stored activity.
 */
package com.brivivia.sleep;

import android.content.DialogInterface;

import com.brivivia.sleep.util.ServiceUtils;

class UpdateRebootClickListener implements DialogInterface.OnClickListener {

    final DefaultActivity ac;

    UpdateRebootClickListener(DefaultActivity ac) {
        this.ac = ac;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ServiceUtils.reboot();
    }
}
