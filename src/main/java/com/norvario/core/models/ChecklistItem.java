package com.norvario.core.models;

import java.io.Serializable;

/**
 * A checklist row: type 1 is an item with a check box, any other type a section header.
 */
public class ChecklistItem implements Serializable {
    private int type;
    private String title = "";
    public boolean checked;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
