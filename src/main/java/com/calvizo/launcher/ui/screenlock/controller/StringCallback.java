package com.calvizo.launcher.ui.screenlock.controller;

/**
 * Receives one string result.
 */
public interface StringCallback {

    void onResult(String s);
}
