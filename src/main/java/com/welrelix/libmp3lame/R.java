package com.welrelix.libmp3lame;

public final class R {

    private R() {
        // Private constructor to prevent instantiation
    }
}
