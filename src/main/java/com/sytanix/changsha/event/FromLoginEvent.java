/*
 * Holds a type string and a flag for whether the home fragment should be shown; the constructor
 * sets both, and each can be read or replaced later through its getter and setter.
 */
package com.sytanix.changsha.event;

public class FromLoginEvent {
    private String type;

    private boolean showHomeFragment;

    public boolean isShowHomeFragment() {
        return showHomeFragment;
    }

    public void setShowHomeFragment(boolean showHomeFragment) {
        this.showHomeFragment = showHomeFragment;
    }

    public FromLoginEvent(String type, boolean showHomeFragment) {
        this.type = type;
        this.showHomeFragment = showHomeFragment;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
