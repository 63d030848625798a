package com.lormevio.accounting.event;

import com.lormevio.accounting.db.User;

/**
 * The current user is ready or changed. Posted when the first user is ready and after the
 * user's state was saved; a sign-in sets {@code loggedIn}, another user taking over sets
 * {@code userChanged}, a change of VIP state sets {@code changed}.
 */
public class VipStateEvent {

    public final User user;
    public boolean silent;
    public boolean loggedIn;
    public boolean changed;
    public boolean userChanged;

    public VipStateEvent(User user) {
        this.user = user;
    }

    public boolean isChanged() {
        return changed;
    }

    public boolean isUserChanged() {
        return userChanged;
    }
}
