/*
 * Holds one channel's id, title, type, protection marker, PIN and registration state, read and
 * written only through plain accessors with no checks. Every String field starts null, type 0 and
 * registered false until set, so a fresh item reads as an unregistered type-0 channel that, with
 * protection null, counts as public.
 */
package com.norvario.core.models;

import java.io.Serializable;

/**
 * A push channel the user can register for. type: 0 public or protected (protected when
 * protection is set), 1 content updates, 2 mass notifications.
 */
public class PushChannelItem implements Serializable {
    private String id;
    private String title;
    private int type;
    private String protection;
    private String pin;
    private boolean registered;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getProtection() {
        return protection;
    }

    public void setProtection(String protection) {
        this.protection = protection;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }
}
