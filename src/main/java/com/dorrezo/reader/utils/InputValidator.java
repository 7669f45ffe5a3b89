/*
 * Turns an EditText and a ValidationRule into an RxJava stream of validity flags, one on subscribe
 * and one after each text change.
 */
package com.dorrezo.reader.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import rx.Observable;
import rx.Subscriber;

public class InputValidator {

    /** Whether the field's text meets the rule: now, and again after each edit. */
    public static Observable<Boolean> observe(final EditText editText, final ValidationRule rule) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // The first value reflects the text already in the field, so a form can set its
                // button state before the user types.
                subscriber.onNext(rule.isValid(editText.getText().toString()));
                // Each subscription adds its own watcher, and the watcher is not removed on
                // unsubscribe; the isUnsubscribed check below is what stops emissions after that.
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(rule.isValid(s.toString()));
                        }
                    }
                });
            }
        });
    }
}
