/*
 * Confirm handler of the delete dialog built by ItemLongClickListener. The item at the
 * long-pressed position is removed only when ServiceUtils.encode of the typed text equals the
 * displayed code. It then restores the empty-list hint when needed, persists under "item_data",
 * refreshes the adapter and broadcasts. A mismatch only shows a toast.
 */
package com.brivivia.sleep;

import android.content.DialogInterface;
import android.widget.EditText;

import com.brivivia.sleep.util.SerialUtils;
import com.brivivia.sleep.util.ServiceUtils;

class DeleteClickListener implements DialogInterface.OnClickListener {

    final ItemLongClickListener listener;
    final EditText editText;
    final String password;
    final int position;

    DeleteClickListener(ItemLongClickListener listener, EditText editText, String password, int position) {
        this.listener = listener;
        this.editText = editText;
        this.password = password;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String encoded = ServiceUtils.encode(editText.getText().toString());
        if (encoded.equals(password)) {
            // position was captured when the dialog opened, so it indexes the list as it was at
            // the long press.
            listener.ac.items.remove(position);
            if (listener.ac.items.size() == 0) {
                listener.ac.hintView.setText("点击右上角的+添加任务");
            }
            SerialUtils.writeObject(listener.ac, listener.ac.items, "item_data");
            SerialUtils.saveItemData(listener.ac, listener.ac.items, "item_data");
            listener.ac.adapter.notifyDataSetChanged();
            listener.ac.sendUpdateBroadcast();
        } else {
            listener.ac.showToast("验证码输入错误");
        }
    }
}
