/*
 * Confirm listener for the no-root dialog; confirming finishes DefaultActivity.
 */
package com.brivivia.sleep;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {

    final DefaultActivity ac;

    FinishClickListener(DefaultActivity ac) {
        this.ac = ac;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ac.finish();
    }
}
