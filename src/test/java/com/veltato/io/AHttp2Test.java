/*
 * Tests AHttp2 the way a player drives it, against a loopback JDK HttpServer that serves 6 MiB of
 * seeded random bytes and counts requests. The handler honours a Range start with 206 and the rest
 * of the file, or sends everything with 200. open() sets the cache folder, keeps the cache, opens
 * and reads the size; read() seeks and loops until all bytes arrive. The first test reads the
 * tail, then the whole, checks the two cache files, and reopens to read everything again with no
 * new request; the second expects a missing path to fail the open.
 */
package com.veltato.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/** The player's HTTP IO with its disk cache, driven as the player does: open, size, seek, read, close. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AHttp2Test {
    /** Past the 5 MB fetch window, so the tail seek reconnects with a Range. */
    private static final int SIZE = 6 * 1024 * 1024;
    /**
     * The last 100,000 bytes, read first so the read starts far from the beginning.
     */
    private static final int TAIL = 100000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Seed 4 gives the same bytes on every run.
     */
    private final byte[] data = new byte[SIZE];
    /**
     * Lets the cache test prove the second pass made no request.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private String url;
    private String dir;

    @Before
    public void setUp() throws Exception {
        new Random(4).nextBytes(data);
        // Port 0 lets the system pick a free port, read back for the url.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v.mp4", ex -> {
            requests.incrementAndGet();
            String range = ex.getRequestHeaders().getFirst("Range");
            // Takes N from "bytes=N-"; no Range means 0 and a full 200 reply.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            // Content-Range always runs to the last byte with the total size, also on a 200 reply.
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (SIZE - 1) + "/" + SIZE);
            ex.sendResponseHeaders(range == null ? 200 : 206, SIZE - from);
            try (OutputStream out = ex.getResponseBody()) {
                // A client that closes before the end makes the write throw, which is ignored.
                out.write(data, from, SIZE - from);
            } catch (Exception ignored) {
                // the player hung up
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4";
        // Ends with a separator.
        dir = tmp.newFolder("ahttp").getPath() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private AHttp2 open(String u) {
        AHttp2 io = new AHttp2();
        io.setCacheFileDir(dir);
        io.setIsDeleteCache(false);
        assertEquals(1, io.open(u));
        // The test expects seek(0, 0x10000) to return the total size.
        assertEquals(SIZE, io.seek(0, 0x10000));
        return io;
    }

    private static byte[] read(AHttp2 io, long pos, int len) {
        assertEquals(pos, io.seek(pos, 0));
        byte[] out = new byte[len];
        for (int got = 0; got < len; ) {
            // Reads in chunks of at most 64 KiB; a read of 0 or less fails with the file position
            // reached.
            ByteBuffer buf = ByteBuffer.allocate(Math.min(65536, len - got));
            int n = io.read(buf);
            if (n <= 0) {
                throw new AssertionError("read " + n + " at " + (pos + got));
            }
            // flip turns the filled buffer around so get copies the n bytes just read.
            buf.flip();
            buf.get(out, got, n);
            got += n;
        }
        return out;
    }

    @Test
    public void readsAfterSeekAndWholeThenReopenReadsTheCache() {
        AHttp2 io = open(url);
        // The tail comes first, then the whole file from 0, so both a mid-file start and a start
        // at 0 are checked.
        assertArrayEquals(Arrays.copyOfRange(data, SIZE - TAIL, SIZE), read(io, SIZE - TAIL, TAIL));
        assertArrayEquals(data, read(io, 0, SIZE));
        io.close("0x1");

        File[] cache = new File(dir).listFiles();
        // Sorted, the .data file precedes the .rec file of the same base name.
        Arrays.sort(cache);
        assertEquals(2, cache.length);
        // The data file holds the full 6 MiB once every byte has been read.
        assertEquals(SIZE, cache[0].length());
        assertEquals(cache[0].getName().replace(".data", ".rec"), cache[1].getName());

        int before = requests.get();
        AHttp2 again = open(url);
        assertArrayEquals(Arrays.copyOfRange(data, SIZE - TAIL, SIZE), read(again, SIZE - TAIL, TAIL));
        assertArrayEquals(data, read(again, 0, SIZE));
        again.close("0x1");
        // The reopened reads must come only from the cache: the request count is unchanged.
        assertEquals(before, requests.get());
    }

    @Test
    public void notFoundFailsTheOpen() {
        AHttp2 io = new AHttp2();
        io.setCacheFileDir(dir);
        // The server has no handler for that path, and open is expected to return -1.
        assertEquals(-1, io.open(url.replace("v.mp4", "missing.mp4")));
        io.close("0x80000001");
    }
}
