/*
 * Marker type with no methods that bounds the view a presenter accepts.
 */
package com.dorrezo.reader.ui.readV2.base;

public interface BaseView {
}
