/*
 * Ties a button's opacity to a set of checkboxes. Each added checkbox gets this object as its
 * listener, and every check change, new checkbox or new button reruns refresh, which sets full
 * opacity only when all boxes are checked and half opacity otherwise.
 */
package com.netease.epay.sdk.base.util;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 按钮随勾选框变浅/变深：未全部勾选时按钮显得不可用，但仍可点击，由点击处提示原因
 */
public class EditBindButtonUtil implements CompoundButton.OnCheckedChangeListener {
    private Button button;
    private final List<CheckBox> checkBoxes = new ArrayList<>();

    public EditBindButtonUtil(Button button) {
        this.button = button;
    }

    public void setButton(Button button) {
        this.button = button;
        refresh();
    }

    public void addCheckBox(CheckBox checkBox) {
        checkBoxes.add(checkBox);
        checkBox.setOnCheckedChangeListener(this);
        refresh();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        refresh();
    }

    private void refresh() {
        if (button == null) {
            return;
        }
        // Starts true, so with no checkboxes the button stays fully opaque.
        boolean allChecked = true;
        for (CheckBox checkBox : checkBoxes) {
            allChecked &= checkBox.isChecked();
        }
        button.setAlpha(allChecked ? 1f : 0.5f);
    }
}
