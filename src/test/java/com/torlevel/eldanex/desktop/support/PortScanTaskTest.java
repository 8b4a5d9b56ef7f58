package com.torlevel.eldanex.desktop.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlevel.eldanex.stub.CloudServer;
import com.torlevel.eldanex.stub.UpnpGateway;
import com.torlevel.eldanex.transfer.EldanexClient;
import com.torlevel.eldanex.transfer.HttpServer;
import com.torlevel.eldanex.transfer.SpaceStore;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The automatic port mapping (PortScanTask -> PortMapper -> UpnpPortMapper) against the gateway
 * stand-in on 127.0.0.1. The client runs in its own JVM (EldanexClient is a singleton that reads
 * its external IP once) with the cloud stand-in as its proxy and discovery confined by the setting
 * upnp.ssdp.target.
 */
class PortScanTaskTest {

    static CloudServer cloud;
    static UpnpGateway gateway;

    @BeforeAll
    static void startStandIns() throws Exception {
        cloud = new CloudServer(0);
        cloud.start();
        gateway = new UpnpGateway(0);
        gateway.start();
    }

    @AfterAll
    static void stopStandIns() {
        gateway.stop();
        cloud.stop();
    }

    @Test
    void mappedAndReachablePortMakesTheClientASuperPeer(@TempDir File home) throws Exception {
        int port = freePort();
        String out = runClient(home, "serve", port);
        assertEquals("peer=2 port=" + port + " refreshed=1", out);
        List<UpnpGateway.Mapping> maps = gateway.mappings();
        assertTrue(maps.stream().anyMatch(m -> m.externalPort == port && m.internalPort == port
                && m.protocol.equals("TCP") && m.description.equals("Eldanex-" + port)), "mappings: " + maps.size());
    }

    @Test
    void mappedPortThatDoesNotAnswerLeavesPortAndPeerType(@TempDir File home) throws Exception {
        int port = freePort();
        // Nothing listens on the port: the mapping is made, the check fails, nothing changes.
        String out = runClient(home, "idle", port);
        assertEquals("peer=0 port=" + port + " refreshed=0", out);
        assertTrue(gateway.mappings().stream().anyMatch(m -> m.externalPort == port));
    }

    @Test
    void portHeldByAnotherDeviceMakesTheScanMapThePortHundredUp(@TempDir File home) throws Exception {
        int port = freePort();
        gateway.hold("TCP", port, "other-device");
        String out = runClient(home, "serve", port);
        // The refused port is skipped; the next one is mapped, but nothing answers there yet.
        assertTrue(gateway.mappings().stream().anyMatch(m -> m.externalPort == port + 100
                && m.description.equals("Eldanex-" + (port + 100))));
        assertEquals("peer=0 port=" + port + " refreshed=0", out);
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static String runClient(File home, String mode, int port) throws Exception {
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        ProcessBuilder pb = new ProcessBuilder(java,
                "-Dhttp.proxyHost=" + CloudServer.LOCAL,
                "-Dhttp.proxyPort=" + cloud.getPort(),
                "-Dupnp.ssdp.target=" + CloudServer.LOCAL + ":" + gateway.getSsdpPort(),
                "-Duser.home=" + home.getAbsolutePath(),
                "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"),
                PortScanTaskTest.class.getName(), mode, Integer.toString(port));
        pb.redirectErrorStream(true);
        File log = new File(home, "child.log");
        pb.redirectOutput(log);
        Process child = pb.start();
        assertTrue(child.waitFor(150, TimeUnit.SECONDS), "the client did not end");
        List<String> lines = Files.readAllLines(log.toPath());
        return lines.stream().filter(l -> l.startsWith("peer=")).findFirst().orElse(String.join("\n", lines));
    }

    /** The client side: mode "serve" runs the local HTTP server on the port, "idle" does not. */
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[1]);
        H2Database db = new H2Database();
        EldanexClient client = EldanexClient.initialize(db, new SpaceStore(db));
        client.setPort(port);
        if (args[0].equals("serve")) {
            HttpServer.startServer(port);
        }
        AtomicInteger refreshed = new AtomicInteger();
        DesktopHost host = (DesktopHost) Proxy.newProxyInstance(DesktopHost.class.getClassLoader(),
                new Class[] {DesktopHost.class}, (p, m, a) -> {
                    if (m.getName().equals("refresh")) {
                        refreshed.incrementAndGet();
                    }
                    return null;
                });
        SingleInstance.getInstance().pending.set(true);
        new PortScanTask(SingleInstance.getInstance(), host).run();
        System.out.println("peer=" + client.getPeerType() + " port=" + client.getPort() + " refreshed=" + refreshed.get());
        System.exit(0);
    }
}
