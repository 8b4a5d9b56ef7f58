package com.torlevel.eldanex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The command line start (connect, login, ping) run in its own JVM. Its fixed hosts are sent to a
 * listener on 127.0.0.1 through the JVM's proxy settings; the listener answers every request with
 * a failure, so the login fails and the process must end with status 1 after asking the server.
 */
class HeadlessLoginTest {

	@Test
	void failedLoginReachesServerAndExitsWithStatusOne() throws Exception {
		List<String> requests = new CopyOnWriteArrayList<String>();
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		proxy.start();
		File home = Files.createTempDirectory("headless-login").toFile();
		try {
			String java = new File(System.getProperty("java.home"), "bin/java").getPath();
			ProcessBuilder pb = new ProcessBuilder(java,
					"-Dhttp.proxyHost=127.0.0.1",
					"-Dhttp.proxyPort=" + proxy.getAddress().getPort(),
					"-Duser.home=" + home.getAbsolutePath(),
					"-cp", System.getProperty("java.class.path"),
					"com.torlevel.eldanex.Eldanex",
					"AUTOCONFIGFW=false", "username=nobody@example.com", "password=wrong");
			pb.directory(home);
			pb.redirectErrorStream(true);
			pb.redirectOutput(new File(home, "child.log"));
			Process child = pb.start();
			assertTrue(child.waitFor(180, TimeUnit.SECONDS), "the command line did not end");
			List<String> seen = List.copyOf(requests);
			assertEquals(1, child.exitValue(), "exit status; requests: " + seen);
			assertTrue(seen.stream().anyMatch(r -> r.startsWith("POST ") && r.contains("/b4/x/a")),
					"no login request reached the server before the exit: " + seen);
		}
		finally {
			proxy.stop(0);
		}
	}
}
