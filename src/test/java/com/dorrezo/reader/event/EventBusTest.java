/*
 * Checks the app's event bus in two ways. First, a posted event reaches only live subscribers that
 * observe its type under the same code. Second, a post from a background thread is delivered on
 * the main looper's thread. Each test unsubscribes at its end, because the bus comes from
 * getInstance and may outlive the test.
 */
package com.dorrezo.reader.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    @Test
    public void anEventReachesSubscribersOfItsTypeOnly() {
        List<Object> shelf = new ArrayList<>(), login = new ArrayList<>(), gone = new ArrayList<>();
        EventBus bus = RxBus.getInstance();
        Subscription s1 = bus.observe(1, ShelfChangedEvent.class).subscribe(shelf::add);
        Subscription s2 = bus.observe(1, AccountChangedEvent.class).subscribe(login::add);
        // This second observer of the same type is unsubscribed before anything is posted, so the
        // gone list must stay empty.
        Subscription s3 = bus.observe(1, ShelfChangedEvent.class).subscribe(gone::add);
        s3.unsubscribe();

        BookAddedEvent added = new BookAddedEvent();
        // This event is posted through a different entry point than bus. The assertions below
        // expect it on the shelf list, so for observers of code 1 a BookAddedEvent must arrive as
        // a ShelfChangedEvent.
        AppEventBus.getInstance().post(added);
        bus.post(2, new RefreshShelfEvent()); // another code: not for observers of code 1

        assertEquals(1, shelf.size());
        // This is an identity check: the subscriber receives the very object that was posted.
        assertTrue(shelf.get(0) == added);
        assertTrue(login.isEmpty());
        assertTrue(gone.isEmpty());
        s1.unsubscribe();
        s2.unsubscribe();
    }

    @Test
    public void anEventPostedOffTheMainThreadArrivesOnIt() throws Exception {
        List<Thread> threads = new ArrayList<>();
        Subscription s = EventBus.getInstance().observe(1, ShelfChangedEvent.class)
                .subscribe(e -> threads.add(Thread.currentThread()));
        Thread poster = new Thread(() -> EventBus.getInstance().post(new RefreshShelfEvent()));
        poster.start();
        poster.join();
        // The posting thread has finished after join, yet nothing has been delivered. Delivery
        // waits on the main looper until idle() runs its queue.
        assertTrue(threads.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, threads.size());
        assertTrue(threads.get(0) == Looper.getMainLooper().getThread());
        s.unsubscribe();
    }
}
