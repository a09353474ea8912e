package com.bralelor.commons.utils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the host platform's common library: the answer of an operation, successful
 * unless set otherwise.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ResultHolder {
    private boolean success = true;
    private String message;
    private Object data;
}
