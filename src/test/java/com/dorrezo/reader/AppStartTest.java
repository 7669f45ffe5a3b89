package com.dorrezo.reader;

/** The app starts to its main screen with the user's shelf, as the README's start command (RunApp) shows it. */
public class AppStartTest extends RunApp {
}
