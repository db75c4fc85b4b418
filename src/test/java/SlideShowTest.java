import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;

/**
 * Runs SlideShow as its host does: parameters through an AppletStub, images, status and sound
 * through an AppletContext, the applet 40x20 in a displayable Frame, then init, start, paint, stop.
 * Needs a display: run under xvfb-run.
 */
public class SlideShowTest {
	static final String LETTERS = "RGB";
	static final List<Integer> COLOURS = List.of(0xFF0000, 0x00FF00, 0x0000FF);
	static final String[] THREE = {"Image1", "R", "Image2", "G", "Image3", "B",
		"movetype1", "horizontal", "movetype2", "vertical", "movetype3", "horizontal"};

	final Map<String, String> params = new HashMap<>();
	final List<String> statuses = new ArrayList<>();
	final List<String> clipCalls = Collections.synchronizedList(new ArrayList<>());
	final Frame frame = new Frame();
	final SlideShow show = new SlideShow();

	void load(String... pairs) throws Exception {
		for (int i = 0; i < pairs.length; i += 2)
			params.put(pairs[i], pairs[i + 1]);
		show.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {AppletStub.class, AppletContext.class}, this::host));
		frame.setLayout(null);
		frame.add(show);
		show.setSize(40, 20);
		frame.addNotify();
		show.init();
	}

	/** The host's stub and context in one; an image named by a letter of LETTERS is that plain colour. */
	Object host(Object proxy, Method method, Object[] args) throws Exception {
		switch (method.getName()) {
		case "getParameter": return params.get(args[0]);
		case "getCodeBase": case "getDocumentBase": return new URL("http://localhost/show/");
		case "getAppletContext": return proxy;
		case "showStatus": statuses.add((String) args[0]); return null;
		case "getAudioClip": return Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {AudioClip.class}, (clip, call, none) -> {
				clipCalls.add(call.getName());
				return null;
			});
		case "getImage":
			int colour = LETTERS.indexOf(((URL) args[0]).getPath().substring("/show/".length()));
			if (colour < 0)
				return Toolkit.getDefaultToolkit().getImage("missing.png");
			BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
			Graphics g = image.getGraphics();
			g.setColor(new Color(COLOURS.get(colour)));
			g.fillRect(0, 0, 40, 20);
			g.dispose();
			return image;
		default: return null;
		}
	}

	/** Paints the given number of frames and reads the last along its top row, or down its left column. */
	String paint(int times, boolean across) {
		BufferedImage out = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		Graphics g = out.getGraphics();
		for (int i = 0; i < times; i++)
			show.paint(g);
		g.dispose();
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < (across ? 40 : 20); i++) {
			int colour = COLOURS.indexOf(out.getRGB(across ? i : 0, across ? 0 : i) & 0xFFFFFF);
			line.append(colour < 0 ? '?' : LETTERS.charAt(colour));
		}
		return line.toString();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10))
			assertTrue("timed out", System.currentTimeMillis() < end);
	}

	@After
	public void close() {
		show.stop();
		frame.dispose();
	}

	@Test
	public void loadsImagesUpToTheFirstMissingNumber() throws Exception {
		load("Image1", "R", "Image2", "G", "Image3", "B", "Image5", "missing", "movetype1", "horizontal");
		assertEquals(List.of("images successfully loaded"), statuses);
	}

	@Test
	public void anImageThatFailsToLoadGivesError() throws Exception {
		load("Image1", "R", "Image2", "missing", "movetype1", "horizontal");
		assertEquals(List.of("error"), statuses);
	}

	@Test
	public void anImageWithoutMovetypeWipesHorizontally() throws Exception {
		load("Image1", "R", "Image2", "G", "movetype1", "vertical");
		paint(12, true);
		assertEquals("RRGGGGGGGGGGGGGGGGGG".repeat(2), paint(4, true)); // two strips, growing 2 a frame
	}

	@Test
	public void playsEachWipeAndWrapsToTheFirstImage() throws Exception {
		params.put("ximages", "4");
		load(THREE);
		// pausestep 2 and frames 10 by default; four strips 10 wide, their incoming part growing 1 a frame
		assertEquals("R".repeat(40), paint(1, true));
		assertEquals("R".repeat(40), paint(2, true)); // the first wipe frame: incoming width 0
		assertEquals("GGGGGRRRRR".repeat(4), paint(5, true));
		assertEquals("GGGGGGGGGR".repeat(4), paint(4, true));
		assertEquals("G".repeat(40), paint(1, true));
		// yimages 2 by default: two bands 10 high, the incoming part growing downward
		assertEquals("BBBBBGGGGG".repeat(2), paint(7, false));
		assertEquals("B".repeat(20), paint(5, false));
		assertEquals("RRRRRBBBBB".repeat(4), paint(7, true));
		assertEquals("R".repeat(40), paint(5, true)); // after the last image, the first again
	}

	@Test
	public void soundLoopsWhileTheShowRunsAndStopsWithIt() throws Exception {
		params.put("sound", "tone.au");
		load(THREE);
		show.start();
		await(() -> clipCalls.contains("loop"));
		show.stop();
		assertEquals(List.of("loop", "stop"), clipCalls);
	}

	@Test
	public void stopEndsTheThreadAndStartMakesAFreshOneWithoutSound() throws Exception {
		params.put("Delay", "5");
		load(THREE);
		frame.setVisible(true);
		show.start();
		Thread first = show.animation;
		int seen = show.frameCount;
		await(() -> show.frameCount != seen);
		show.stop();
		first.join(5000);
		assertFalse(first.isAlive());
		Thread.sleep(100); // lets a repaint that the thread posted before it ended be painted
		int stopped = show.frameCount;
		Thread.sleep(100);
		assertEquals(stopped, show.frameCount);
		show.start();
		assertNotSame(first, show.animation);
		await(() -> show.frameCount != stopped);
	}
}
