/*
 * Checks where ParallelAsyncTask runs its work and delivers the outcome. doInBackground runs off
 * the main thread. Results go to onPostExecute and failures to onError, on the main looper by
 * default or on a looper given to the constructor. Errors arrive wrapped, with the thrown
 * exception as their cause.
 */
package com.belnorex.yyad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParallelAsyncTaskTest {

    /**
     * Alternates sleeping with draining the main looper until something is recorded or 500 rounds,
     * about five seconds, pass. It asserts nothing, so callers check the list afterwards.
     */
    static void runUntil(List<?> seen) throws InterruptedException {
        for (int i = 0; i < 500 && seen.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void resultReachesOnPostExecuteOnTheMainThread() throws Exception {
        final List<String> seen = new ArrayList<>();
        new ParallelAsyncTask<Integer, Void, String>() {
            @Override
            protected String doInBackground(Integer... params) {
                assertTrue(Looper.myLooper() != Looper.getMainLooper());
                // With arguments 2 and 3 this returns "sum=5".
                return "sum=" + (params[0] + params[1]);
            }

            @Override
            protected void onPostExecute(String result) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                seen.add(result);
            }
        }.execute(2, 3);
        runUntil(seen);
        assertEquals("[sum=5]", seen.toString());
    }

    @Test
    public void resultAndErrorReachTheGivenLooper() throws Exception {
        HandlerThread thread = new HandlerThread("tasks");
        thread.start();
        // Callbacks add from the handler thread while this thread reads, so the list is
        // copy-on-write.
        final List<String> seen = new CopyOnWriteArrayList<>();
        for (final boolean fail : new boolean[] {false, true}) {
            new ParallelAsyncTask<Void, Void, String>(thread.getLooper()) {
                @Override
                protected String doInBackground(Void... params) throws Exception {
                    if (fail) {
                        throw new java.io.IOException("offline");
                    }
                    return "done";
                }

                @Override
                protected void onPostExecute(String result) {
                    seen.add(Looper.myLooper() == thread.getLooper() ? result : "wrong looper");
                }

                @Override
                protected void onError(Throwable e) {
                    seen.add(e.getCause().getMessage());
                }
            }.execute();
        }
        // The main looper isn't idled here because callbacks go to the handler thread's looper,
        // which runs on its own.
        for (int i = 0; i < 500 && seen.size() < 2; i++) {
            Thread.sleep(10);
        }
        thread.quit();
        List<String> got = new ArrayList<>(seen);
        // The two tasks run in parallel and their order isn't fixed, so the list is sorted before
        // comparing.
        Collections.sort(got);
        assertEquals("[done, offline]", got.toString());
    }

    @Test
    public void failureInBackgroundReachesOnError() throws Exception {
        final List<Throwable> errors = new ArrayList<>();
        final List<String> results = new ArrayList<>();
        new ParallelAsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) throws Exception {
                throw new java.io.IOException("offline");
            }

            @Override
            protected void onPostExecute(String result) {
                results.add(result);
            }

            @Override
            protected void onError(Throwable e) {
                errors.add(e);
            }
        }.execute();
        runUntil(errors);
        assertEquals(1, errors.size());
        assertEquals("offline", errors.get(0).getCause().getMessage());
        // A failed task gets no onPostExecute call.
        assertTrue(results.isEmpty());
    }
}
