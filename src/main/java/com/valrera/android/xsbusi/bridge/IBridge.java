package com.valrera.android.xsbusi.bridge;

/**
 * Set by the game (a Unity proxy); every result for the game goes through it.
 */
public interface IBridge {
    void XSSdkCallback(String type, String data);
}
