/*
 * Declares no members; both reading dialogs implement it as a shared type.
 */
package com.dorrezo.reader.ui.read.dialog;

public interface ReadDialog {
}
