/*
 * Holds seven constants in one enum: three operations (CREATE, UPDATE, DELETE) and four entity
 * kinds.
 */
package com.bralelor.jumpserver.common;

public enum ProcessType {
    CREATE,UPDATE,DELETE,
    ORGANIZATION,WORKSPACE,USER,CLOUDSERVER
}
