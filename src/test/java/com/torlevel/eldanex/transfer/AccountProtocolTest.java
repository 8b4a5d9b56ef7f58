package com.torlevel.eldanex.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlevel.eldanex.stub.CloudServer;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The 3.x account calls of EldanexClient against the cloud stand-in: the packed request and the
 * state document that the client keeps (licence quota, IP-change check, contacts).
 */
class AccountProtocolTest {

    static CloudServer server;

    @BeforeAll
    static void startServer() throws Exception {
        server = new CloudServer(0);
        server.start();
        System.setProperty("http.proxyHost", CloudServer.LOCAL);
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @Test
    void loginAfterRegisterKeepsTheStateDocument() throws Exception {
        EldanexClient client = EldanexClient.getInstance();
        assertTrue(client.register("Alice", "Walker", "Alice@Example.org", "secret1", "Pet?", "Rex"));
        assertTrue(client.login("alice@example.org", "secret1"));
        assertEquals("Alice", client.getSelfName());
        assertEquals(1024L << 20, client.getRemainingBandwidth());
        assertFalse(client.isIpChanged());
        assertEquals(CloudServer.LOCAL, client.getDetectedIp());
    }

    @Test
    void acceptedConnectionRequestMakesBothContacts() throws Exception {
        EldanexClient client = EldanexClient.getInstance();
        client.register("Dora", "Lane", "dora@example.org", "secret4", "Pet?", "Bo");
        client.register("Emil", "Park", "emil@example.org", "secret5", "Pet?", "Cy");
        client.login("dora@example.org", "secret4");
        client.setContactOption("emil@example.org", true);
        client.login("emil@example.org", "secret5");
        List pending = client.doc.selectNodes("/pendingcontacts/contact");
        assertEquals(1, pending.size());
        assertEquals("dora@example.org", XmlDocument.toMap((org.w3c.dom.Node) pending.get(0)).get("USERID"));
        client.setContactOption("dora@example.org", true);
        assertTrue(client.isContact("dora@example.org"));
        client.login("dora@example.org", "secret4");
        List contacts = client.getContacts();
        assertEquals(1, contacts.size());
        assertEquals("Emil", ((Map) contacts.get(0)).get("FNAME"));
    }
}
