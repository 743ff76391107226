/*
 * Test doubles and helpers shared by the app's Robolectric tests. Waits run the main looper in a
 * loop until a condition holds, each bounded by DEADLINE of wall-clock time; the Engine rule
 * resets the cards engine's static state before a test and, after it, destroys its screens, closes
 * the Bluetooth sockets and waits for the app's threads to end. The shadow classes stand in for
 * the toast, the display surface, the adapter's scan and the RFCOMM sockets, whose streams are
 * in-memory Links the test reads and writes from its side.
 */
package com.cyvetra.mendicot;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToastPresenter;
import cards.AiPlayer;
import cards.DeckBase;
import cards.GameManager;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import resources.R;

/**
 * What the tests stand in for, shared by them: the device's clock and main looper (every wait has
 * a deadline in real time, kept here, where Robolectric does not rewrite the clock), its display,
 * its Bluetooth radio, Android's start of an activity by its intent, and the end of what a test
 * left running, since all test classes share one process.
 */
@DoNotInstrument
public final class DeviceSupport {

    /** Real time a wait may take before the test fails: ample for a slow, busy machine. */
    public static final long DEADLINE = 60000;

    private DeviceSupport() {
    }

    /**
     * Runs every main-looper task already due, without moving the looper's clock.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done; fails once DEADLINE has passed. */
    public static void waitFor(BooleanSupplier done, String what) {
        // Each pass runs the looper, so work posted by other threads gets executed while the test
        // waits.
        until(done, what, DeviceSupport::idle);
    }

    private static void until(BooleanSupplier done, String what, Runnable step) {
        // done is checked before each step, so a condition already true returns at once without
        // running step; the deadline is wall-clock time, so a frozen looper clock still times out.
        for (long end = System.currentTimeMillis() + DEADLINE; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            step.run();
            try {
                // Gives the game's own threads real time to run between steps.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The threads now alive, to tell a test's own threads from those before it. */
    public static Set<Thread> threads() {
        return new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    /** The threads begun since before that run the app's code. */
    public static List<Thread> appThreads(Set<Thread> before) {
        List<Thread> running = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (before.contains(thread.getKey())) continue;
            // A thread counts if any frame on its current stack is in one of the app's packages,
            // so a pool thread idling in library code is excluded even if it ran app code earlier.
            for (StackTraceElement frame : thread.getValue()) {
                String name = frame.getClassName();
                if (name.startsWith("com.cyvetra.mendicot.") || name.startsWith("cards.") || name.startsWith("voicechat.")) {
                    running.add(thread.getKey());
                    break;
                }
            }
        }
        return running;
    }

    /**
     * The app can do nothing more without input: each thread that the test began in it waits (for
     * a socket, or for another such thread) and the main looper has nothing due.
     */
    public static boolean quiet(Set<Thread> before) {
        // WAITING excludes TIMED_WAITING, so a thread in a timed sleep counts as busy, and with no
        // app threads at all the app is quiet once the looper is idle.
        return appThreads(before).stream().allMatch(t -> t.getState() == Thread.State.WAITING)
                && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** Runs step until every thread that the test began in the app has ended; fails naming the rest. */
    public static void threadsEnd(Set<Thread> before, Runnable step) {
        try {
            until(() -> appThreads(before).isEmpty(), "the app's threads to end", step);
        } catch (AssertionError e) {
            // On timeout, rethrows with each remaining thread and its stack, keeping the timeout
            // as the cause.
            StringBuilder left = new StringBuilder("the app's threads did not end:");
            for (Thread t : appThreads(before)) left.append('\n').append(t).append(Arrays.toString(t.getStackTrace()));
            throw new AssertionError(left.toString(), e);
        }
    }

    /**
     * A test of the cards engine and its screens: it starts from a new process's DeckBase state,
     * with media that plays, and runs the game that it names. At its end its screens are left as
     * Android leaves them, which quits their games, Bluetooth turns off, and each thread that it
     * began in the app must end.
     */
    public static final class Engine extends ExternalResource {
        /**
         * Taken when the rule is built with the test instance, so threads left from earlier tests
         * are not held against this one.
         */
        private final Set<Thread> before = threads();
        private final List<ActivityController<?>> screens = new ArrayList<>();
        /**
         * Read at each use, so the rule follows whichever game the test made last, and gets null
         * before there is one.
         */
        private final Supplier<GameManager> game;
        /**
         * True once seat 0 has been tapped this turn; cleared when its arrow hides or its cards
         * stop taking clicks.
         */
        private boolean tapped;

        public Engine(Supplier<GameManager> game) {
            this.game = game;
        }

        @Override protected void before() {
            // DeckBase's fields are static and the process is shared by all tests, so each test
            // begins from the same values, with playedCards at 14 by 4.
            DeckBase.activity = null;
            DeckBase.isOnline = DeckBase.isBluetooth = false;
            DeckBase.playerCount = 4;
            DeckBase.playedCards = new int[14][4];
            // Every media source reports a 100 ms duration and no preparation delay, so any media
            // the screens load can prepare and play.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        }

        /** Starts the activity for the intent, as start() does. */
        public <T extends Activity> T start(Intent intent) {
            ActivityController<T> screen = DeviceSupport.start(intent);
            screens.add(screen);
            return screen.get();
        }

        /**
         * Runs the game until done; a failure on any thread fails the test. The display draws a
         * frame each 17 ms of the looper's clock, not at once, so that the turn arrow's endless
         * animation does not hold the looper.
         */
        public void run(BooleanSupplier done, String what) {
            AtomicReference<Throwable> failure = new AtomicReference<>();
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            // Failures on any thread, including the game's, land in failure; the check inside the
            // wait rethrows the latest one on the test thread.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failure.set(e));
            // Paused, the display's frame callbacks run only as the looper's clock advances, so
            // step's 17 ms gives one frame per pass.
            ShadowChoreographer.setPaused(true);
            try {
                until(() -> {
                    if (failure.get() != null) throw new AssertionError("a thread failed", failure.get());
                    return done.getAsBoolean();
                }, what, this::step);
            } finally {
                // Restored even when the wait fails, so later tests get the earlier handler back.
                Thread.setDefaultUncaughtExceptionHandler(handler);
            }
        }

        /**
         * A frame; the game waits with real 2 s sleeps on helper threads, and those of this game
         * (begun by this test, of the engine's own Thread classes, bound to this game where the
         * compiler kept the link) are cut short as if the time had passed.
         */
        private void step() {
            // 17 ms of looper time runs what falls due in that span, frames included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            GameManager current = game.get();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Only TIMED_WAITING threads are interrupted, so a thread blocked without a
                // timeout is never woken here.
                if (thread.getState() == Thread.State.TIMED_WAITING && !before.contains(thread)
                        && thread.getClass().getName().startsWith("cards.GameManager$") && ofGame(thread, current)) {
                    thread.interrupt();
                }
            }
        }

        private static boolean ofGame(Thread thread, GameManager game) {
            try {
                // this$0 holds the instance a thread of an inner class belongs to; comparing it by
                // identity tells this game's threads from an earlier game's.
                Field outer = thread.getClass().getDeclaredField("this$0");
                outer.setAccessible(true);
                return outer.get(thread) == game;
            } catch (NoSuchFieldException e) {
                // A thread class without that field counts as this game's.
                return true;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }

        /**
         * Plays seat 0 as its player does: once a turn, when its arrow shows, taps its first card
         * that the rules allow. Returns that card, or -1.
         */
        public int tapOnTurn(Activity screen, AiPlayer me) {
            View arrow = screen.findViewById(R.id.arrow0);
            // A hidden arrow or unclickable hand ends the turn, so the next time the arrow shows a
            // new tap is allowed.
            if (arrow == null || arrow.getVisibility() != View.VISIBLE || !me.clickable) {
                tapped = false;
            } else if (!tapped) {
                // A copy is iterated, so a click that alters cardViews cannot disturb the loop;
                // hand and cardViews are paired by position.
                for (Object card : new ArrayList<Object>(me.cardViews)) {
                    int value = me.hand[me.cardViews.indexOf(card)];
                    if (game.get().canPlayCard(me, value)) {
                        tapped = true;
                        ((View) card).performClick();
                        return value;
                    }
                }
            }
            return -1;
        }

        @Override protected void after() {
            for (ActivityController<?> screen : screens) {
                // Pause, stop and destroy, in Android's order, for each screen not already
                // destroyed.
                if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
            }
            // quit is set after the screens are gone, and the wait below then runs until the app's
            // threads end.
            if (game.get() != null) game.get().quit = true;
            threadsEnd(before, () -> {
                radioOff(); // a listener that the app opens after it left, too
                step();
            });
        }
    }

    /** Starts, as Android does, the activity that the manifest registers for the intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) {
        // resolveActivity matches the intent against the manifest's filters; no match fails the
        // test instead of returning null.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, info);
        try {
            // setup takes the activity through create, start, post-create, resume and visible.
            return Robolectric.buildActivity((Class<T>) Class.forName(info.activityInfo.name), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A 100 x 100 picture of one colour, as a PNG file's bytes. */
    public static byte[] png(int colour) {
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The phone runs the app at its target SDK 29, where a text toast carries its own view. */
    @Implements(Toast.class)
    public static class LegacyToast extends ShadowToast {
        @Implementation protected static Toast makeText(Context context, CharSequence text, int duration) {
            // The toast is made as usual; the view from ToastPresenter is then attached to it.
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(ToastPresenter.getTextToastView(context, text));
            return toast;
        }
    }

    /**
     * The phone's display: a SurfaceView has a live surface while its window shows it, and each
     * frame is drawn on a canvas of its own.
     */
    @Implements(SurfaceView.class)
    public static class Display extends ShadowSurfaceView {
        /**
         * Backed by a texture, so this surface is valid.
         */
        private final Surface shown = new Surface(new SurfaceTexture(0));
        private final Surface hidden = new Surface();
        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            @Override public Surface getSurface() {
                // Attached to a window, the view gets the valid surface; otherwise the released
                // one, whose isValid is false.
                return realView.isAttachedToWindow() ? shown : hidden;
            }
            @Override public Canvas lockCanvas() {
                // A bitmap-less canvas per frame, so nothing drawn is kept.
                return new Canvas();
            }
        };
        {
            // Released at once, so it reads as invalid from the start.
            hidden.release();
        }
        @Implementation @Override protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** The sockets that the test's Bluetooth opened, listening or linked. */
    private static final Set<Closeable> opened = ConcurrentHashMap.newKeySet();

    /** Bluetooth turns off: every socket that the test's Bluetooth opened closes. */
    public static void radioOff() {
        // The concurrent set lets sockets be added from app threads and removed during this loop;
        // one added meanwhile may be missed, which after() covers by calling radioOff on every
        // step.
        for (Closeable socket : opened) {
            try {
                socket.close();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            opened.remove(socket);
        }
    }

    public static BluetoothDevice device(String mac, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * The phone's radio: a scan finds the devices in range at once, before the scan period that
     * the app waits out can end.
     */
    @Implements(BluetoothAdapter.class)
    public static class Radio extends ShadowBluetoothAdapter {
        /**
         * Devices a scan reports; tests add to it before the app scans.
         */
        public final List<BluetoothDevice> inRange = new ArrayList<>();

        @Implementation @Override protected boolean startDiscovery() {
            // The stock scan runs first, then each receiver registered for ACTION_FOUND is called
            // directly, on this thread, once per device.
            super.startDiscovery();
            Application app = RuntimeEnvironment.getApplication();
            for (BluetoothDevice device : inRange) {
                Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(found)) receiver.onReceive(app, found);
            }
            return true;
        }
    }

    /** A listening socket whose close() ends a blocked accept(), as the device's does. */
    @Implements(BluetoothServerSocket.class)
    public static class RadioServer extends ShadowBluetoothServerSocket implements Closeable {
        /**
         * Volatile, since close() runs on another thread than the one blocked in accept.
         */
        private volatile Thread accepting;
        {
            // Every server socket registers itself, so radioOff can close it.
            opened.add(this);
        }

        @Implementation @Override protected BluetoothSocket accept(int timeout) throws IOException {
            accepting = Thread.currentThread();
            try {
                return super.accept(timeout);
            } finally {
                // Cleared once accept returns, so a later close interrupts no unrelated work of
                // that thread.
                accepting = null;
            }
        }
        @Implementation @Override public void close() throws IOException {
            super.close();
            Thread thread = accepting;
            if (thread != null) thread.interrupt();
        }
    }

    /** One direction of a radio link: what one phone writes, the other reads, from any thread. */
    public static final class Link extends InputStream {
        /**
         * Bytes held as ints 0 to 255, e.g. -1 written is read as 255, as InputStream.read
         * requires.
         */
        private final ArrayDeque<Integer> bytes = new ArrayDeque<>();
        private boolean closed;
        /**
         * The app's write side, feeding add under this link's lock.
         */
        final OutputStream writer = new OutputStream() {
            @Override public void write(int b) throws IOException {
                add(new byte[] {(byte) b}, 0, 1);
            }
            @Override public void write(byte[] b, int off, int len) throws IOException {
                add(b, off, len);
            }
        };
        synchronized void add(byte[] b, int off, int len) throws IOException {
            if (closed) throw new IOException("socket closed");
            for (int i = 0; i < len; i++) bytes.add(b[off + i] & 0xff);
            notifyAll();
        }
        @Override public synchronized int read() throws IOException {
            try {
                // Bytes already queued are still returned after close; only an empty, closed link
                // throws.
                while (bytes.isEmpty()) {
                    if (closed) throw new IOException("socket closed");
                    wait();
                }
            } catch (InterruptedException e) {
                // An interrupt surfaces as InterruptedIOException, an IOException the reader can
                // handle.
                throw new InterruptedIOException();
            }
            return bytes.poll();
        }
        @Override public synchronized int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) return 0;
            // Blocks for the first byte only, then takes what is queued up to len; e.g. 3 bytes
            // queued and len 8 returns 3.
            b[off] = (byte) read();
            int n = 1;
            while (n < len && !bytes.isEmpty()) b[off + n++] = (byte) (int) bytes.poll();
            return n;
        }
        @Override public synchronized int available() {
            return bytes.size();
        }
        @Override public synchronized void close() {
            // Readers waiting for bytes wake, see closed, and throw.
            closed = true;
            notifyAll();
        }
    }

    /**
     * An RFCOMM socket whose streams are a radio link; the test plays the phone at its far end.
     * The JDK pipes of the stock shadow tie each end to the thread that used it last and hold
     * little, and the screens read from short-lived threads and poll available() before reading.
     */
    @Implements(BluetoothSocket.class)
    public static class RadioSocket extends ShadowBluetoothSocket implements Closeable {
        /**
         * What the test sends; the app reads it from getInputStream.
         */
        public final Link toApp = new Link();
        /**
         * What the app writes; the test reads it through read and readObject.
         */
        public final Link fromApp = new Link();
        {
            opened.add(this);
        }

        @Implementation protected InputStream getInputStream() {
            return toApp;
        }
        @Implementation protected OutputStream getOutputStream() {
            return fromApp.writer;
        }
        @Implementation @Override public void close() throws IOException {
            super.close();
            // Both directions close, so a blocked reader on either side fails instead of waiting.
            toApp.close();
            fromApp.close();
        }
        public void send(byte... b) {
            try {
                toApp.add(b, 0, b.length);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        public void sendObject(Object o) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // A new ObjectOutputStream per call, so each object is sent with its own stream
            // header.
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(o);
            out.flush();
            send(bytes.toByteArray());
        }
        public int read() throws IOException {
            // Waits with the main looper running, so work the app posts there can go on to write
            // the byte.
            waitFor(() -> fromApp.available() > 0, "a byte from the app");
            return fromApp.read();
        }
        public byte[] read(int n) throws IOException {
            waitFor(() -> fromApp.available() >= n, n + " bytes from the app");
            byte[] b = new byte[n];
            for (int i = 0; i < n; i++) b[i] = (byte) fromApp.read();
            return b;
        }
        /** What the app has written and the test has not read yet. */
        public byte[] readAll() throws IOException {
            // With nothing pending n is 0, and an empty array returns at once.
            return read(fromApp.available());
        }
        public Object readObject() throws Exception {
            // A stream whose every byte goes through read() above, so the main looper runs while
            // the object is parsed.
            return new ObjectInputStream(new InputStream() {
                @Override public int read() throws IOException {
                    return RadioSocket.this.read();
                }
            }).readObject();
        }
    }
}
