/*
 * Immutable Serializable record of a user's handle, display name and role; MainActivity builds it
 * from the first users row, and the role decides whether the test is public.
 */
package com.zalmeno.ablecore.UserAuthentication.Objects;

import java.io.Serializable;

public class AbleUser implements Serializable {

    private final String username, name, role;

    public AbleUser(String username, String name, String role) {
        this.username = username;
        this.name = name;
        this.role = role;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }
}
