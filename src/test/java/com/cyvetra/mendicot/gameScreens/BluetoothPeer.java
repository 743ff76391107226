package com.cyvetra.mendicot.gameScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device and the other phones of a Bluetooth game, for the tests: a radio link at the far end
 * of the app's sockets, a display for the table, and the card choice of the phones the test plays.
 * It keeps the real clock where a test runs the app's pauses at once.
 */
@DoNotInstrument
final class BluetoothPeer {

    private BluetoothPeer() {
    }

    /** One direction of a radio link: what one phone writes, the other reads, from any thread. */
    static final class Link extends InputStream {
        private final ArrayDeque<Integer> bytes = new ArrayDeque<>();
        final OutputStream writer = new OutputStream() {
            @Override public void write(int b) {
                add(new byte[] {(byte) b}, 0, 1);
            }
            @Override public void write(byte[] b, int off, int len) {
                add(b, off, len);
            }
        };
        synchronized void add(byte[] b, int off, int len) {
            for (int i = 0; i < len; i++) bytes.add(b[off + i] & 0xff);
            notifyAll();
        }
        @Override public synchronized int read() throws IOException {
            try {
                while (bytes.isEmpty()) wait();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
            return bytes.poll();
        }
        @Override public synchronized int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) return 0;
            b[off] = (byte) read();
            int n = 1;
            while (n < len && !bytes.isEmpty()) b[off + n++] = (byte) (int) bytes.poll();
            return n;
        }
        @Override public synchronized int available() {
            return bytes.size();
        }
    }

    /**
     * An RFCOMM socket whose streams are a radio link; the test plays the phone at its far end.
     * The JDK pipes of the stock shadow tie each end to the thread that used it last, and the
     * screens read from short-lived threads and poll available() before reading.
     */
    @Implements(BluetoothSocket.class)
    public static class RadioSocket extends ShadowBluetoothSocket {
        final Link toApp = new Link();
        final Link fromApp = new Link();

        @Implementation protected InputStream getInputStream() {
            return toApp;
        }
        @Implementation protected OutputStream getOutputStream() {
            return fromApp.writer;
        }
        void send(byte... b) {
            toApp.add(b, 0, b.length);
        }
        void sendObject(Object o) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(o);
            out.flush();
            send(bytes.toByteArray());
        }
        int read() throws IOException {
            waitFor(() -> fromApp.available() > 0, "a byte from the app");
            return fromApp.read();
        }
        byte[] read(int n) throws IOException {
            waitFor(() -> fromApp.available() >= n, n + " bytes from the app");
            byte[] b = new byte[n];
            for (int i = 0; i < n; i++) b[i] = (byte) fromApp.read();
            return b;
        }
        byte[] readAll() throws IOException {
            return read(fromApp.available());
        }
        Object readObject() throws Exception {
            return new ObjectInputStream(new InputStream() {
                @Override public int read() throws IOException {
                    return RadioSocket.this.read();
                }
            }).readObject();
        }
        /** Sends one picture, then waits as the host does until the app has read it all. */
        void sendPicture(byte[] picture) throws InterruptedException {
            send(picture);
            waitFor(() -> toApp.available() == 0, "the picture read");
            Thread.sleep(700);
        }
    }

    /**
     * The phone's display: a SurfaceView gets a live surface once its window is shown, and each
     * frame is drawn into a fresh buffer.
     */
    @Implements(SurfaceView.class)
    public static class ShownSurfaceView extends ShadowSurfaceView {
        private final Surface surface = new Surface();
        private final Surface notYet = new Surface();
        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            @Override public Surface getSurface() {
                return realView.isAttachedToWindow() ? surface : notYet;
            }
            @Override public Canvas lockCanvas() {
                return new Canvas();
            }
            @Override public void unlockCanvasAndPost(Canvas canvas) {
            }
        };
        {
            notYet.release();
        }
        @Implementation @Override protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done, String what) {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The rules' account of a game, card by card in turn order: a card of the suit led weighs its
     * rank, a trump 13 + rank, and the first card off the suit led makes trump; the highest card
     * takes the trick and leads the next. Turns 0 and 2 are one team, 1 and 3 the other.
     */
    static final class Tally {
        final int[] tricks = new int[2], tens = new int[2];
        private final int[] weights = new int[4];
        int turn, played;
        private int led = -1, trump = -1, trickTens;

        /** The suit the card of this turn must follow, or -1 when it leads. */
        int led() {
            return played % 4 == 0 ? -1 : led;
        }
        /** Counts the card of this turn; true once the game is decided. */
        boolean play(int card) {
            int suit = card / 13, rank = card % 13;
            if (played % 4 == 0) led = suit;
            if (suit != led && trump == -1) trump = suit;
            weights[turn] = suit == led ? rank : suit == trump ? 13 + rank : -1;
            if (rank == 8) trickTens++;
            turn = (turn + 1) % 4;
            if (++played % 4 != 0) return false;
            for (int i = 0; i < 4; i++) if (weights[i] > weights[turn]) turn = i;
            tricks[turn % 2]++;
            tens[turn % 2] += trickTens;
            trickTens = 0;
            return tens[0] + tens[1] == 4 && (tens[0] != tens[1] || tricks[0] >= 7 || tricks[1] >= 7);
        }
        boolean win() {
            return tens[0] > tens[1] || (tens[0] == tens[1] && tricks[0] >= 7);
        }
        boolean cot() {
            return tens[0] == 4 || tens[1] == 4;
        }
    }

    /** The session extras of a first game, for playAgain, as the table puts them. */
    static void assertSession(Intent again, boolean win, boolean cot) {
        assertEquals(0, again.getIntExtra("totalGames", -1));
        assertEquals(win ? 1 : 0, again.getIntExtra("gamesWon", -1));
        assertEquals(win ? 0 : 1, again.getIntExtra("gamesLost", -1));
        assertEquals(win && cot ? 1 : 0, again.getIntExtra("cotsGiven", -1));
        assertEquals(!win && cot ? 1 : 0, again.getIntExtra("cotsTaken", -1));
        long start = again.getLongExtra("startTime", 0);
        assertTrue(start > 0 && start <= System.currentTimeMillis());
    }

    /** A legal card, a Ten where one may be played, so that the game ends sooner. */
    static int choose(int[] hand, int led) {
        boolean follow = false;
        for (int c : hand) follow |= c / 13 == led;
        int pick = -1;
        for (int i = 0; i < hand.length; i++) {
            if (follow && hand[i] / 13 != led) continue;
            if (pick == -1 || hand[i] % 13 == 8) pick = i;
        }
        return pick;
    }

    static int[] remove(int[] hand, int card) {
        return Arrays.stream(hand).filter(c -> c != card).toArray();
    }
}
