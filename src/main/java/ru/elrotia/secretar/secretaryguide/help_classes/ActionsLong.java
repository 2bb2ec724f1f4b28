/*
 * Enumerates four long-press actions and their string codes. getTypeFromCode maps a code back to
 * its constant by exact, case-sensitive match and returns null for an unknown code, which
 * ActionsLongWorker.doAction logs as a warning.
 */
package ru.elrotia.secretar.secretaryguide.help_classes;

public enum ActionsLong {
    BUFFER("buffer"),
    BUFFER_PLUS("buffer_plus"),
    SHARE("share"),
    SHARE_PLUS("share_plus");

    public String getCode() {
        return code;
    }

    private String code;

    ActionsLong(String code) {
        this.code = code;
    }

    public static ActionsLong getTypeFromCode(String code) {
        if (code.equals(BUFFER.getCode())) {
            return BUFFER;
        } else if (code.equals(BUFFER_PLUS.getCode())) {
            return BUFFER_PLUS;
        } else if (code.equals(SHARE.getCode())) {
            return SHARE;
        } else if (code.equals(SHARE_PLUS.getCode())) {
            return SHARE_PLUS;
        } else {
            return null;
        }
    }
}
