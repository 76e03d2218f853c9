/*
 * Confirm handler of the uninstall dialog. If the encoded input matches the displayed code, it
 * calls ServiceUtils.uninstall, deletes the "item_data" file under StoragePaths.path when present,
 * and shows a success toast. A mismatch only shows an error toast.
 */
package com.brivivia.sleep;

import android.content.DialogInterface;
import android.widget.EditText;

import com.brivivia.sleep.util.ServiceUtils;
import com.brivivia.sleep.util.StoragePaths;

import java.io.File;

class UninstallClickListener implements DialogInterface.OnClickListener {

    final DefaultActivity ac;
    final EditText editText;
    final String password;

    UninstallClickListener(DefaultActivity ac, EditText editText, String password) {
        this.ac = ac;
        this.editText = editText;
        this.password = password;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String encoded = ServiceUtils.encode(editText.getText().toString());
        if (encoded.equals(password)) {
            ServiceUtils.uninstall();

            File file = new File(StoragePaths.path + File.separator + "item_data");
            if (file.exists()) {
                file.delete();
            }
            ac.showToast("卸载成功");
        } else {
            ac.showToast("验证码输入错误");
        }
    }
}
