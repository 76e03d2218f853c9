/*
 * Builds the delete dialog for a long-pressed row. It generates the code shown in tv_verify and
 * passes that code, the input field and the row position to DeleteClickListener, which checks the
 * input and removes the item.
 */
package com.brivivia.sleep;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.brivivia.sleep.util.ServiceUtils;

/**
 * Long-press asks for a fresh code of passwordLength characters before allowing a delete.
 */
final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final DefaultActivity ac;

    ItemLongClickListener(DefaultActivity ac) {
        this.ac = ac;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        View deleteView = LayoutInflater.from(ac).inflate(R.layout.password_dialog_layout, null);
        String password = ServiceUtils.generateCode(ac.passwordLength);
        ((TextView) deleteView.findViewById(R.id.tv_verify)).setText(password);
        final EditText editText = deleteView.findViewById(R.id.edit_input_verify);
        ac.showConfirmDialog(deleteView, "删除项目", "删除", new DeleteClickListener(ItemLongClickListener.this, editText, password, position));
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
