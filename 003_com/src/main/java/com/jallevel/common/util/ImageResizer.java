/*
 * Keeps one shared scheduled thread pool for BackgroundTask jobs and provides static helpers that
 * read an image with ImageIO, scale it to fit a target box and write JPEG. scheduleRepeating
 * records each Future under its task's name, and both scheduling methods first cancel the Future
 * recorded under that name. resizeFile picks one of three scaling ways, each sized by
 * computeDimension, and thumbnailSquare crops the centred square.
 */
package com.jallevel.common.util;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import com.jallevel.common.concurrent.BackgroundTask;

public class ImageResizer {

	/**
	 * Created on the first getInstance call; the synchronized method keeps concurrent first calls
	 * from building two pools.
	 */
	private static ImageResizer			instance;
	ScheduledThreadPoolExecutor			executor;

	private int							poolSize	= 5;
	// Task & Future Map
	private final Map<String, Future>	futures		= new HashMap();

	private ImageResizer() {
		if (executor != null) {
			executor.shutdownNow();
		}
		executor = new ScheduledThreadPoolExecutor(poolSize);
		executor.setMaximumPoolSize(poolSize << 1);
	}

	public static synchronized ImageResizer getInstance() {
		if (instance == null) {
			instance = new ImageResizer();
		}
		return instance;
	}

	public final void scheduleRepeating(BackgroundTask task, Calendar startCalendar, long delay, TimeUnit tu) {
		cancel2(task.getName());
		// The first run starts at startCalendar, or at once if that is past, and delay is the period between starts.
		long initialDelay = startCalendar == null ? 0 : Math.max(0, tu.convert(startCalendar.getTimeInMillis() - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
		// The task repeats every delay units after the first start. With tu MINUTES and a start 90
		// seconds ahead, convert truncates 90000 ms to 1 minute. Since BackgroundTask.run rethrows
		// failures, one failing run ends this schedule, because scheduleAtFixedRate suppresses
		// later runs after an exception.
		final ScheduledFuture future = executor.scheduleAtFixedRate(task, initialDelay, delay, tu);
		if (futures.containsKey(task.getName())) {
			try {
				futures.get(task.getName()).cancel(true);
			} catch (Exception e) {
			}
		}
		// Entries are only overwritten, never removed, so a finished or cancelled task's Future
		// stays in the map.
		futures.put(task.getName(), future);
	}

	/**
	 * Use to remove any equal prev entries in pool.
	 * 
	 * @param task
	 * @param delay
	 * @param tu
	 */
	public final void scheduleOnce(BackgroundTask task, long delay, TimeUnit tu) {
		cancel2(task.getName());
		try {
			// The Future of a one-off run is not recorded, so cancel2 cannot reach it later.
			executor.schedule(task, delay, tu);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(new StringBuilder("BasicScheduler.work:").append(task).append(", delay:").append(executor).toString());
		}
	}

	public final void cancel2(String task) {
		try {
			// A name with no recorded Future yields null, and the swallowed exception makes the
			// call a no-op. cancel(true) interrupts a run in progress.
			futures.get(task).cancel(true);
		} catch (Exception e) {
		}
	}

	public static void resizeFile(File infile, File outfile, int width, int height, Mode mode) {
		resizeFile(infile, outfile, width, height, EnumSwitchMap.SWITCH_MAP[mode.ordinal()]);
	}

	public static void resizeFile(File infile, File outfile, int width, int height, int resizemode) {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(infile);
			os = new FileOutputStream(outfile);
			// Mode 1 scales with getScaledInstance, 2 halves the image step by step, and 3 draws
			// once through a bicubic scale transform; any other value writes nothing. Failures are
			// swallowed here, so outfile may be left empty and the caller is not told.
			switch (resizemode) {
				case 1:
					resizeStream(is, os, width, height);
					break;
				case 2:
					resizeStreamProgressive(is, os, width, height);
					break;
				case 3:
					BufferedImage img = null;
					img = ImageIO.read(is);
					Dimension d = computeDimension(img.getWidth(), img.getHeight(), width, height);
					BufferedImage tmp = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
					Graphics2D g2 = tmp.createGraphics();
					g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
					g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					// The Dimension getters return double, so these factors are fractional. For
					// example, 1000x500 into 400x400 gives 400x200 and a scale of 0.4 on both
					// axes.
					AffineTransform at = AffineTransform.getScaleInstance(d.getWidth() / img.getWidth(),
							d.getHeight() / img.getHeight());
					g2.drawRenderedImage(img, at);
					ImageIO.write(tmp, "jpg", os);
					g2.dispose();
					break;
			}
		} catch (Exception e) {
		} finally {
			try {
				os.flush();
			} catch (Exception expn) {
			}
			try {
				os.close();
			} catch (Exception expn) {
			}
			try {
				is.close();
			} catch (Exception expn) {
			}
		}
	}

	public static void resizeStream(InputStream is, OutputStream os, int width, int height) {
		try {
			BufferedImage img = ImageIO.read(is);
			Dimension d = computeDimension(img.getWidth(), img.getHeight(), width, height);
			BufferedImage tmp = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = tmp.createGraphics();
			g2.drawImage(img.getScaledInstance(d.width, d.height, Image.SCALE_SMOOTH), 0, 0, null);
			ImageIO.write(tmp, "jpg", os);
		} catch (Exception e) {
		}
	}

	public static void resizeStreamProgressive(InputStream is, OutputStream os, int width, int height) throws IOException {
		System.setProperty("java.awt.headless", "true");
		BufferedImage img = null;
		img = ImageIO.read(is);
		Dimension d = computeDimension(img.getWidth(), img.getHeight(), width, height);
		int w = img.getWidth();
		int h = img.getHeight();
		int sw = d.width;
		int sh = d.height;
		BufferedImage ret = img;
		BufferedImage scratchImage = null;
		Graphics2D g2 = null;
		int ww = w;
		int hh = h;
		// Each pass halves any side still above its target, clamps it at the target, and redraws
		// the last result bilinearly. For example, 1000x500 to 400x200 goes to 500x250, then
		// 400x200. A side already at or below its target jumps straight there, so enlarging takes
		// one pass.
		do {
			if (ww > sw) {
				ww /= 2;
				if (ww < sw) {
					ww = sw;
				}
			} else {
				ww = sw;
			}
			if (hh > sh) {
				hh /= 2;
				if (hh < sh) {
					hh = sh;
				}
			} else {
				hh = sh;
			}
			scratchImage = new BufferedImage(ww, hh, BufferedImage.TYPE_INT_RGB);
			g2 = scratchImage.createGraphics();
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.drawImage(ret, 0, 0, scratchImage.getWidth(), scratchImage.getHeight(), null);
			g2.dispose();
			ret = scratchImage;
		} while (ww != sw || hh != sh);
		// encode to output stream
		ImageIO.write(ret, "jpg", os);
	}

	public static void thumbnailSquare(File file, OutputStream out, int size) throws IOException {
		FileInputStream in = new FileInputStream(file);
		BufferedImage src;
		try {
			src = ImageIO.read(in);
		} finally {
			in.close();
		}
		int w = src.getWidth();
		int h = src.getHeight();
		// An image that fits within size on both sides is copied byte for byte, so its original
		// format is kept instead of JPEG.
		if (size >= w && size >= h) {
			FileInputStream copyIn = new FileInputStream(file);
			FileUtils.copyStream(copyIn, out);
			copyIn.close();
		} else {
			// x is the shorter side, and the crop is the centred x-by-x square. For example,
			// 300x200 crops 200x200 at (50,0) before scaling to size by size.
			int x = w >= h ? h : w;
			Rectangle rect = new Rectangle(x, x);
			rect.x = (w - rect.width) / 2;
			rect.y = (h - rect.height) / 2;
			if (rect.x < 0) {
				rect.x = 0;
			}
			if (rect.y < 0) {
				rect.y = 0;
			}
			BufferedImage cropped = src.getSubimage(rect.x, rect.y, rect.width, rect.height);
			BufferedImage thumbnail = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
			thumbnail.createGraphics().drawImage(cropped.getScaledInstance(size, size, Image.SCALE_SMOOTH), 0, 0, null);
			ImageIO.write(thumbnail, "jpg", out);
		}
	}

	/**
	 * Fits to targeth first, then, if the width overshoots targetw, subtracts the overshoot from
	 * the width and the overshoot times height/width from the height, keeping the aspect ratio.
	 * For example, 1000x500 into 400x400: ratio 0.8 gives 800x400, and an overshoot of 400 gives
	 * 400x200. Smaller images are enlarged the same way, and Dimension.setSize rounds fractional
	 * sizes up.
	 */
	public static Dimension computeDimension(double width, double height, int targetw, int targeth) {
		Dimension d = new Dimension();
		double ratio = (double) targeth / height;
		double newW = width * ratio;
		double newH = height * ratio;
		d.setSize(newW, newH);
		if (d.width > targetw) {
			double newRatio = newH / newW;
			int delta = d.width - targetw;
			d.setSize(d.getWidth() - delta, d.getHeight() - (double) delta * newRatio);
		}
		return d;
	}
}
