// Plain stand-in for the common services host that cannot be had.
package com.belberen.mcs.security;

public class SecurityFactory {

    public static User getUser(String usrId) {
        return new User(usrId);
    }
}
