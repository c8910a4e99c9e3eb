package com.welrelix.libopus;

public final class R {

    private R() {
        // Private constructor to prevent instantiation
    }
}
