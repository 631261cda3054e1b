/*
 * Immutable holder for one email string, which may be null.
 */
package com.ixnebex.runningmusicapp.sharedpreference;

public class EmailShared {
    private final String email;

    public EmailShared(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
