package com.brivivia.sleep;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The about dialog's 加群反馈 button: opens the feedback group's link.
 */
class FeedbackClickListener implements DialogInterface.OnClickListener {

    final DefaultActivity ac;

    FeedbackClickListener(DefaultActivity ac) {
        this.ac = ac;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_GROUP_KEY")));
        } catch (Exception e) {
            ac.showToast("您未安装QQ");
        }
    }
}
