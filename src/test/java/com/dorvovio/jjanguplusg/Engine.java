package com.dorvovio.jjanguplusg;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Reads the engine stand-in's lines and makes the engine's calls into Natives. */
public class Engine {
	/**
	 * GPTOUCH_ENGINE_LOG must be set before this class loads.
	 */
	private static final Path LOG = Paths.get(System.getenv("GPTOUCH_ENGINE_LOG"));
	private long mark;

	public Engine() {
		// Starts at the current size, so lines from earlier tests are skipped.
		mark = size();
	}

	private static long size() {
		try {
			return Files.exists(LOG) ? Files.size(LOG) : 0;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The lines written since this Engine was made or last read. */
	public List<String> lines() {
		try {
			byte[] all = Files.exists(LOG) ? Files.readAllBytes(LOG) : new byte[0];
			// mark is a byte offset. The cast holds for logs under 2 GB.
			String text = new String(all, (int) mark, all.length - (int) mark, StandardCharsets.UTF_8);
			mark = all.length;
			List<String> lines = new ArrayList<>();
			// Blank lines, such as the one after the final newline, are dropped.
			for (String line : text.split("\n")) {
				if (!line.isEmpty()) lines.add(line);
			}
			return lines;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits up to 5 s for the lines (written from another thread) to include all of expected. */
	public List<String> await(String... expected) throws InterruptedException {
		List<String> seen = new ArrayList<>();
		// 100 tries 50 ms apart make the 5 s. containsAll ignores order and repeats.
		for (int i = 0; i < 100; i++) {
			seen.addAll(lines());
			if (seen.containsAll(List.of(expected))) break;
			Thread.sleep(50);
		}
		return seen;
	}

	/** Calls a static method of Natives as the engine does through JNI, private ones too. */
	public static Object call(String name, Object... args) throws Exception {
		for (Method m : Natives.class.getDeclaredMethods()) {
			// Takes the first method with that name and argument count. Among overloads with the
			// same count, getDeclaredMethods gives no fixed order.
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Makes a call on another thread; fails with a TimeoutException where it hangs past 5 s. */
	public static Object within5Seconds(Callable<Object> call) throws Exception {
		FutureTask<Object> task = new FutureTask<>(call);
		Thread thread = new Thread(task);
		// A daemon thread, so a call that hangs past the timeout does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		return task.get(5, TimeUnit.SECONDS);
	}
}
