/*
 * Abstract base for RxJava subscribers, adding nothing to rx.Subscriber.
 */
package com.dorrezo.reader.rx.subscriber;

import rx.Subscriber;

public abstract class SubscriberBase<T> extends Subscriber<T> {

}
