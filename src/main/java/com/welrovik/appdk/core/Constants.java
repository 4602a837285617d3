package com.welrovik.appdk.core;

public class Constants {

    /**
     * Each type carries the lowercase name that getName returns.
     */
    public enum SessionType {
        LAUNCH("launch"),
        RESTORE("restore");

        private final String name;

        SessionType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

}
