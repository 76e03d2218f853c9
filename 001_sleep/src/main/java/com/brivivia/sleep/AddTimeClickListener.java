/*
 * Confirm handler for the add dialog. It rejects bad input in three steps (pattern, then start not
 * after end, then hour and minute ranges). Each failure reopens the dialog with the typed text and
 * shows a toast. On success it updates DefaultActivity's shared list.
 */
package com.brivivia.sleep;

import android.content.DialogInterface;
import android.widget.EditText;

import com.brivivia.sleep.entity.MainListItem;
import com.brivivia.sleep.util.SerialUtils;

/**
 * Validates the add dialog's times, then appends, persists and broadcasts a new MainListItem.
 */
class AddTimeClickListener implements DialogInterface.OnClickListener {

    final DefaultActivity ac;
    final EditText etStartTime;
    final EditText etEndTime;
    final EditText etComment;

    AddTimeClickListener(DefaultActivity ac, EditText etStartTime, EditText etEndTime, EditText etComment) {
        this.ac = ac;
        this.etStartTime = etStartTime;
        this.etEndTime = etEndTime;
        this.etComment = etComment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Storing the fields in timeSlots before validating lets showAddDialog, which fills its
        // fields from timeSlots, reopen with what the user typed instead of the defaults.
        ac.timeSlots[0] = etStartTime.getText().toString();
        ac.timeSlots[1] = etEndTime.getText().toString();
        ac.timeSlots[2] = etComment.getText().toString();
        if (!ac.timeSlots[0].matches(ac.timePattern) || !ac.timeSlots[1].matches(ac.timePattern)) {
            ac.showAddDialog();
            ac.showToast("时间格式不正确，请检查");
            return;
        }

        // The pattern check above guarantees exactly one colon with one or two digits on each
        // side, so both halves exist and parseInt cannot overflow.
        String[] startSplit = etStartTime.getText().toString().split(":");
        String[] endSplit = etEndTime.getText().toString().split(":");
        int startHour = Integer.parseInt(startSplit[0]);
        int startMin = Integer.parseInt(startSplit[1]);
        int endHour = Integer.parseInt(endSplit[0]);
        int endMin = Integer.parseInt(endSplit[1]);
        // Ranges that cross midnight are refused: "23:30" to "07:00" gives startHour 23 > endHour
        // 7. Equal times such as "06:00" to "06:00" pass.
        if (startHour > endHour || (startHour == endHour && startMin > endMin)) {
            ac.showAddDialog();
            ac.showToast("开始时间不得晚于结束时间");
            return;
        }
        // This runs after the order check, so "24:00" to "25:00" passes the order check and is
        // caught only here.
        if (startHour > 23 || startMin > 59 || endHour > 23 || endMin > 59) {
            ac.showAddDialog();
            ac.showToast("时间输入错误");
            return;
        }
        // An empty comment is stored as the placeholder "无".
        if (ac.timeSlots[2].equals("")) {
            ac.timeSlots[2] = "无";
        }
        // timeSlots are not reset, so the next add dialog opens prefilled with this entry.
        ac.items.add(new MainListItem(ac.timeSlots[0], ac.timeSlots[1], ac.timeSlots[2]));
        ac.adapter.notifyDataSetChanged();
        ac.hintView.setText("");
        SerialUtils.writeObject(ac.getApplicationContext(), ac.items, "item_data");

        SerialUtils.saveItemData(ac.getApplicationContext(), ac.items, "item_data");
        ac.sendUpdateBroadcast();
    }
}
