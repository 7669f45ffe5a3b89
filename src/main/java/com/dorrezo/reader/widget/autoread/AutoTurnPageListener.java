/*
 * Callbacks AutoTurnPageSurfaceView makes to its host for display and the next page.
 */
package com.dorrezo.reader.widget.autoread;

public interface AutoTurnPageListener {
	public void showAutoTurnPageView();
	public void showAutoTurnPageDialog();
	public void getAutoNextBitmap();
}
