package com.bralelor.commons.server.constants;

/**
 * Stand-in for the host platform's common library: types of system parameters.
 */
public class ParamConstants {

    public enum Type {
        PASSWORD("password");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
