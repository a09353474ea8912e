package com.jumpserver.sdk.v2.common;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Replacement for the JumpServer Java SDK: the HTTP status of an action that answers no item.
 */
@Data
@AllArgsConstructor
public class ActionResponse {
    private int code;

    public static ActionResponse actionSuccess() {
        return new ActionResponse(200);
    }
}
