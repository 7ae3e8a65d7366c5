/*
 * Runs the Image builder and ImageReader end to end under Robolectric against a loopback
 * HttpServer. The server serves one generated 2000×2000 PNG at /big.png and /slow.png, answers 404
 * for every other path, and counts every request in hits. A read listener registered in setUp
 * appends each delivered bitmap or exception to events. awaitEvents polls that list while idling
 * the main looper, so callbacks posted there get to run. Three latches let a test park the
 * /slow.png request on the server thread while it calls abort, and tearDown clears the memory
 * cache, calls Image.destroy and stops the server after every test.
 */
package com.netease.loginapi.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.netease.loginapi.URSdk;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** Image → ImageReader against a loopback HTTP server of the test's own, a local file and a framework resource. */
@RunWith(RobolectricTestRunner.class)
public class ImageReaderJobsTest {

    /**
     * Bound to port 0 in setUp, so the system picks a free port; base keeps the resulting URL
     * prefix.
     */
    private HttpServer server;
    private String base;
    /**
     * Served unchanged for both found paths; its length is also what the disk-copy check compares
     * against.
     */
    private byte[] bigPng;
    /**
     * Incremented on the server thread for every request, 404s included; tests use it to prove
     * that a later read came from memory or disk rather than the network.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * slowArrived opens once /slow.png reaches the handler, slowGate holds that handler until the
     * test releases it, and slowServed opens only after the body is written and the exchange
     * closed.
     */
    private final CountDownLatch slowArrived = new CountDownLatch(1);
    private final CountDownLatch slowGate = new CountDownLatch(1);
    private final CountDownLatch slowServed = new CountDownLatch(1);
    /**
     * Receives both bitmaps and exceptions, so each test casts by the position it expects.
     */
    private final List<Object> events = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        URSdk.attach(app);
        // 2000 pixels per side, so a MAX_LENGTH of 200 visibly scales it down to 200×200 in the
        // first test.
        bigPng = png(2000, 2000);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            hits.incrementAndGet();
            String path = ex.getRequestURI().getPath();
            try {
                if (path.equals("/slow.png")) {
                    slowArrived.countDown();
                    // Bounded at 5 seconds, so the server thread is not held forever if a test
                    // never opens the gate; an interrupt falls through and serves the body anyway.
                    slowGate.await(5, TimeUnit.SECONDS);
                }
            } catch (InterruptedException ignored) {
            }
            boolean found = path.equals("/big.png") || path.equals("/slow.png");
            // For a 404, a length of -1 tells HttpServer there is no response body, which is why
            // nothing is written in that case.
            ex.sendResponseHeaders(found ? 200 : 404, found ? bigPng.length : -1);
            if (found) {
                // A write failure is swallowed so the exchange is still closed and slowServed is
                // still counted down.
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bigPng);
                } catch (Exception ignored) {
                }
            }
            ex.close();
            // Counted down only after close, so the abort test knows the full response has left
            // the server.
            if (path.equals("/slow.png")) {
                slowServed.countDown();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        Image.register(new ImageReader.OnImageReadListener() {
            @Override
            public void onImageRead(TaskInput input, Bitmap bitmap) {
                events.add(bitmap);
            }

            @Override
            public void onImageReadError(TaskInput input, Exception e) {
                events.add(e);
            }
        });
    }

    @After
    public void tearDown() {
        Image.clearMemoryCache();
        Image.destroy();
        server.stop(0);
    }

    /**
     * Draws a 0x3366CC line across every 50th row of a black RGB image and encodes it as PNG; at a
     * height of 2000 that gives 40 lines, on rows 0, 50, …, 1950.
     */
    private static byte[] png(int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y += 50) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, 0x3366CC);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Idles the main looper until the read listener has seen {@code count} events. */
    private void awaitEvents(int count) throws InterruptedException {
        // 10-second deadline. Each pass sleeps 10 ms and then idles the main looper, and the final
        // assertEquals also fails if more events than expected arrived.
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, events.size());
    }

    /**
     * Fails with ClassCastException if the view holds a ColorDrawable, such as a default or error
     * drawable.
     */
    private static Bitmap shown(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    @Test
    public void urlLandsScaledThenComesFromMemoryWithItsCallableResult() throws Exception {
        ImageView first = new ImageView(app);
        // MAX_LENGTH 200 caps the longer side, so the 2000×2000 source lands as 200×200; the
        // callable's result is stored under the name "big".
        Image.name("big").setCompressArgs(new ImageCompressArgs(ImageCompressArgs.CompressMode.MAX_LENGTH, 200))
                .setCallable((input, bmp) -> bmp.getWidth() + "x" + bmp.getHeight())
                .create(base + "/big.png").into(first);
        awaitEvents(1);
        assertEquals(200, shown(first).getWidth());
        assertEquals(200, shown(first).getHeight());
        assertEquals("200x200", Image.getCallableResult("big"));

        ImageView second = new ImageView(app);
        // Same name and no compress args, yet the very same Bitmap instance comes back and hits
        // stays at 1, so the cache is looked up by name.
        Image.name("big").create(base + "/big.png").into(second);
        assertSame(shown(first), shown(second));
        assertSame(shown(first), Image.readMemory("big"));
        assertEquals(1, hits.get());

        // reload drops the cached entry, and notCacheInMem keeps the new read out of the cache
        Image.name("big").reload().notCacheInMem().create(base + "/big.png").read();
        // Three, because the memory-served read into second also reported an event; the reload's
        // bitmap is events[2], and without compress args it keeps its full 2000-pixel width.
        awaitEvents(3);
        assertEquals(2, hits.get());
        assertEquals(2000, ((Bitmap) events.get(2)).getWidth());
        assertNull(Image.readMemory("big"));
    }

    @Test
    public void missingImageShowsErrorDrawable() throws Exception {
        ImageView v = new ImageView(app);
        ColorDrawable error = new ColorDrawable(Color.RED);
        Image.name("none").setDefaultDrawable(new ColorDrawable(Color.GRAY)).setErrorDrawable(error)
                .create(base + "/none.png").into(v);
        // Checked before awaiting: the gray default is on the view as soon as into returns, and
        // only the failed read replaces it with error.
        assertTrue(v.getDrawable() instanceof ColorDrawable);
        awaitEvents(1);
        assertSame(error, v.getDrawable());
        assertTrue(((Exception) events.get(0)).getMessage().startsWith("HTTP 404"));
        // A failed read leaves nothing cached under its name.
        assertNull(Image.readMemory("none"));
    }

    @Test
    public void abortStopsAPendingRead() throws Exception {
        ImageView v = new ImageView(app);
        Image.name("slow").create(base + "/slow.png").into(v);
        // Waits until the request is parked on the server, so the abort hits a read that is really
        // in flight.
        assertTrue(slowArrived.await(5, TimeUnit.SECONDS));
        Image.abort();
        slowGate.countDown();
        assertTrue(slowServed.await(5, TimeUnit.SECONDS));
        // Gives the reading thread time to finish with the now-released response before the main
        // looper is idled; after that, no drawable, no listener event and no cache entry may have
        // appeared.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(v.getDrawable());
        assertTrue(events.isEmpty());
        assertNull(Image.readMemory("slow"));
    }

    @Test
    public void localPathResourceAndDiskCopyAreRead() throws Exception {
        File file = File.createTempFile("local", ".png");
        java.nio.file.Files.write(file.toPath(), png(300, 100));
        List<Bitmap> set = new ArrayList<>();
        // fromLocal treats the string as a file path; MAX_LENGTH 150 on 300×100 halves both sides,
        // giving 150×50 with the aspect ratio kept.
        Image.name("local").fromLocal().setCompressArgs(new ImageCompressArgs(ImageCompressArgs.CompressMode.MAX_LENGTH, 150))
                .create(file.getPath()).into(set::add);
        awaitEvents(1);
        assertEquals(150, set.get(0).getWidth());
        assertEquals(50, set.get(0).getHeight());

        // A framework drawable id is read with no target and still ends up in memory under "res".
        Image.name("res").create(android.R.drawable.ic_menu_add).read();
        awaitEvents(2);
        assertNotNull(Image.readMemory("res"));

        // a URL kept on disk by the translator is read from there once the memory cache is gone
        File disk = new File(file.getParentFile(), "disk-" + System.nanoTime() + ".png");
        // The translator maps the URL to disk, so after this read the downloaded bytes sit in that
        // file, as the length check below shows.
        Image.name("disk").setLocalPathTranslater(url -> disk.getPath()).create(base + "/big.png").read();
        awaitEvents(3);
        assertEquals(bigPng.length, disk.length());
        Image.clearMemoryCache();
        Image.name("disk").setLocalPathTranslater(url -> disk.getPath()).create(base + "/big.png").read();
        awaitEvents(4);
        // Still 1: the local file and the resource never touched the server, and the second "disk"
        // read was served from the file.
        assertEquals(1, hits.get());
        assertEquals(2000, ((Bitmap) events.get(3)).getWidth());
        disk.delete();
        file.delete();
    }
}
