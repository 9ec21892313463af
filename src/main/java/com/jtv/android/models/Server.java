package com.jtv.android.models;

import com.activeandroid.Model;

/**
 * A streaming server of the account, stored locally. One of them is the selected one.
 */
public class Server extends Model {
    private String name;
    private String url;
    private boolean selected;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
