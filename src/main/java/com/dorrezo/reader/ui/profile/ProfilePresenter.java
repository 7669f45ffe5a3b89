/*
 * Two profile requests that a presenter runs, each for a given user id.
 */
package com.dorrezo.reader.ui.profile;

public interface ProfilePresenter {
    void loadAuthorBooks(String userId);

    void loadUserInfo(String userId);
}
