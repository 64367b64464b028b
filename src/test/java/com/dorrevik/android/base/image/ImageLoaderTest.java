/*
 * Checks ImageLoader against a local HTTP server that draws blank PNGs of the size named in the
 * path and counts every request. Loads go through loadImage with a Heard listener; finished
 * fetches wait in pendingDeliveries and reach listeners in a batch on the main looper after 100
 * ms, which deliver() advances. The tests cover the default image for empty or null URLs, one
 * request shared by loads of one URL, the memory cache with its per-bitmap limit and
 * least-recently-used budget, and failed fetches.
 */
package com.dorrevik.android.base.image;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import com.dorrevik.android.base.data.RequestQueue;
import com.mitatec.ntktd.Game;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	private final AtomicInteger requests = new AtomicInteger();
	private final ImageLoader loader = new ImageLoader(new RequestQueue());
	private HttpServer server;

	/**
	 * Serves /<width>/<height>.png, a PNG of that size, and counts the requests.
	 */
	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port; url() reads it back from the server's
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			// For "/10/20.png" the path becomes "/10/20" and split gives ["", "10", "20"], so
			// size[1] is the width and size[2] the height.
			String[] size = exchange.getRequestURI().getPath().replace(".png", "").split("/");
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(Integer.parseInt(size[1]), Integer.parseInt(size[2]), BufferedImage.TYPE_INT_ARGB), "png", png);
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String url(int width, int height) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + width + "/" + height + ".png";
	}

	static class Heard implements ImageContainer.Listener {
		int calls;
		Bitmap bitmap;

		@Override
		public void onResponse(ImageContainer container) {
			calls++;
			bitmap = container.bitmap;
		}
	}

	private ImageContainer load(String url, Heard heard) {
		return loader.loadImage(url, null, new ImageOptions(heard));
	}

	/**
	 * Waits for the request to end, then lets the 100 ms batch go out.
	 */
	private void deliver() {
		// Nothing is in pendingDeliveries until the fetch has ended, so advancing the clock before
		// that would deliver nothing.
		Game.waitFor(() -> !loader.pendingDeliveries.isEmpty());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void emptyOrNullUrlGivesTheDefaultImageWithoutARequest() {
		Bitmap defaultImage = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		assertSame(defaultImage, loader.loadImage("", defaultImage, new ImageOptions(new Heard())).bitmap);
		assertSame(defaultImage, loader.loadImage(null, defaultImage, new ImageOptions(new Heard())).bitmap);
		assertTrue(loader.inFlightRequests.isEmpty());
	}

	@Test
	public void firstLoadIsDeliveredAfterTheBatch() {
		Heard heard = new Heard();
		load(url(10, 20), heard);
		Game.waitFor(() -> !loader.pendingDeliveries.isEmpty());
		// 99 ms is one short of the batch delay, so the listener must not have been called yet;
		// the following 1 ms crosses it.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(99));
		assertEquals(0, heard.calls);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(1, heard.calls);
		assertEquals(20, heard.bitmap.getHeight());
	}

	@Test
	public void twoLoadsOfOneUrlShareOneRequest() {
		Heard first = new Heard();
		Heard second = new Heard();
		load(url(10, 10), first);
		load(url(10, 10), second);
		deliver();
		// The second load joins the first one's request, so the server counts one request and both
		// listeners get the same Bitmap.
		assertEquals(1, requests.get());
		assertEquals(10, first.bitmap.getWidth());
		assertSame(first.bitmap, second.bitmap);
	}

	@Test
	public void cachedUrlReturnsTheBitmapAtOnceUntilTheCacheIsCleared() {
		Heard heard = new Heard();
		load(url(10, 10), heard);
		deliver();
		assertSame(heard.bitmap, load(url(10, 10), new Heard()).bitmap);
		assertEquals(1, requests.get());
		loader.clearCache();
		// After clearCache the URL is fetched again: the returned container has no bitmap yet, and
		// a second request reaches the server.
		assertNull(load(url(10, 10), new Heard()).bitmap);
		Game.waitFor(() -> requests.get() == 2);
	}

	@Test
	public void onlyBitmapsOfAtMost512000BytesAreCached() {
		// At 4 bytes a pixel for ARGB, 320×400 is 512000 bytes, exactly the limit, while 400×321
		// is 513600, just over it.
		Heard atLimit = new Heard();
		load(url(320, 400), atLimit);
		deliver();
		Heard over = new Heard();
		load(url(400, 321), over);
		deliver();
		assertEquals(321, over.bitmap.getHeight());
		assertSame(atLimit.bitmap, load(url(320, 400), new Heard()).bitmap);
		// The oversized bitmap was delivered but not cached, so loading it again gives no bitmap
		// at once and makes a third request.
		assertNull(load(url(400, 321), new Heard()).bitmap);
		Game.waitFor(() -> requests.get() == 3);
	}

	@Test
	public void cacheDropsTheLeastRecentlyUsedPastItsBudget() {
		// Six bitmaps of 512000 bytes fit in the 3 MiB budget; the seventh drops the first.
		for (int i = 0; i < 7; i++) {
			// The query string makes each URL distinct while the size, and so the byte count,
			// stays the same.
			load(url(320, 400) + "?" + i, new Heard());
			deliver();
			// Loading ?0 after the sixth image makes it the most recently used, so the seventh
			// load evicts ?1 and ?0 survives.
			if (i == 5)
				assertTrue(load(url(320, 400) + "?0", new Heard()).bitmap != null);
		}
		assertNull(load(url(320, 400) + "?1", new Heard()).bitmap);
		assertTrue(load(url(320, 400) + "?0", new Heard()).bitmap != null);
	}

	@Test
	public void unreachableUrlDeliversNoBitmap() {
		Heard heard = new Heard();
		// The failure is still delivered: the listener is called once with a null bitmap, and the
		// URL leaves inFlightRequests.
		load("http://127.0.0.1:1/x.png", heard);
		deliver();
		assertEquals(1, heard.calls);
		assertNull(heard.bitmap);
		assertTrue(loader.inFlightRequests.isEmpty());
	}
}
