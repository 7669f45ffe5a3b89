/*
 * Process-wide publish/subscribe channel. Each post wraps its payload in an EventMessage with an
 * integer code, 1 by default, and emit delivers it on the main thread through a serialized
 * PublishSubject. Observe returns an Observable narrowed to one code and one payload class. A
 * PublishSubject replays nothing, so a subscriber sees only events posted after it subscribes.
 * getInstance returns one shared bus; the public constructor makes independent buses that share no
 * events.
 */
package com.dorrezo.reader.event;

import android.os.Handler;
import android.os.Looper;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class EventBus {

    private final Subject subject;

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built bus.
     */
    private static volatile EventBus instance ;

    public EventBus() {
        // Serializing the subject keeps onNext calls from different threads from overlapping.
        subject = new SerializedSubject<>(PublishSubject.create());
    }

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    /**
     * Use this overload when observers filter on a code other than the default 1.
     */
    public void post(int code, Object payload) {
        emit(new EventMessage(code, payload));
    }

    public void post(Object payload) {
        postDefault(payload);
    }

    /**
     * Posts with code 1, so only observe(1, SomeClass) receivers get these payloads.
     */
    public void postDefault(Object payload) {
        emit(new EventMessage(1, payload));
    }

    /**
     * Subscribers update views, so an event posted off the main thread is handed to it; one posted
     * on the main thread is delivered at once.
     */
    private void emit(final EventMessage message) {
        Looper main = Looper.getMainLooper();
        if (Looper.myLooper() == main) {
            subject.onNext(message);
        } else {
            new Handler(main).post(new Runnable() {
                @Override
                public void run() {
                    subject.onNext(message);
                }
            });
        }
    }

    public <T> Observable<T> toObservable(int code, Class<T> classType) {
        return observe(code, classType);
    }

    /**
     * An event is delivered only if both its code and its payload class match. Posting new
     * Visibility(false) through post(payload) gives code 1, so it reaches observe(1,
     * Visibility.class) but not observe(2, Visibility.class) or observe(1, Flag.class). A null
     * payload fails isInstance and is never delivered. The final cast cannot fail, because the
     * filter has already checked the type.
     */
    public <T> Observable<T> observe(int code, final Class<T> classType) {
        return subject
                .ofType(EventMessage.class)
                .filter(new Func1<EventMessage, Boolean>() {
                    @Override
                    public Boolean call(EventMessage eventMessage) {
                        return  eventMessage.getCode() == code && classType.isInstance(eventMessage.getPayload());
                    }
                })
                .map(new Func1<EventMessage, Object>() {
                    @Override
                    public Object call(EventMessage eventMessage) {
                        return eventMessage.getPayload();
                    }
                })
                .cast(classType);
    }

}
