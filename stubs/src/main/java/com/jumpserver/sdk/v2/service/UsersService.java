package com.jumpserver.sdk.v2.service;

import com.jumpserver.sdk.v2.builder.JMSClient;
import com.jumpserver.sdk.v2.model.User;
import com.jumpserver.sdk.v2.model.UserGroup;

import java.util.List;

/**
 * Replacement for the JumpServer Java SDK: users, and the user groups of the current
 * organization.
 */
public class UsersService {
    private static final String USERS = "/api/v1/users/users/";
    private static final String GROUPS = "/api/v1/users/groups/";

    private final JMSClient client;

    public UsersService(JMSClient client) {
        this.client = client;
    }

    public List<User> list() {
        return client.list(USERS, User.class);
    }

    /**
     * The text is sent as it is given, so the caller encodes it for a URL.
     */
    public List<User> search(String text) {
        return client.list(USERS + "?search=" + text, User.class);
    }

    public User create(User user) {
        return client.send("POST", USERS, user, User.class);
    }

    public User get(String id) {
        return client.send("GET", USERS + id + "/", null, User.class);
    }

    public User update(User user) {
        return client.send("PUT", USERS + user.getId() + "/", user, User.class);
    }

    public void delete(String id) {
        client.request("DELETE", USERS + id + "/", null);
    }

    public List<UserGroup> userGroups() {
        return client.list(GROUPS, UserGroup.class);
    }

    public UserGroup createUserGroup(UserGroup group) {
        return client.send("POST", GROUPS, group, UserGroup.class);
    }

    public UserGroup updateUserGroup(UserGroup group) {
        return client.send("PUT", GROUPS + group.getId() + "/", group, UserGroup.class);
    }

    public void deleteUserGroup(String id) {
        client.request("DELETE", GROUPS + id + "/", null);
    }
}
