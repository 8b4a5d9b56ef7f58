package com.torlevel.eldanex.stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;
import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;
import javax.jnlp.UnavailableServiceException;

/**
 * Stand-in for the Web Start launcher's single-instance service (javax.jnlp), the host program
 * that hands it to the 3.x program. Usage: WebStartHost MAINCLASS [ARGS...], with
 * -Dwebstart.port=N (a port on 127.0.0.1 that marks the running copy). The first start holds the
 * port, hands the program its SingleInstanceService through ServiceManager and runs MAINCLASS; a
 * second start sends its arguments to the first, whose listeners get newActivation, and ends.
 */
public final class WebStartHost implements ServiceManagerStub, SingleInstanceService {

    private final List<SingleInstanceListener> listeners = new CopyOnWriteArrayList<SingleInstanceListener>();

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("webstart.port", 7345);
        String[] appArgs = new String[args.length - 1];
        System.arraycopy(args, 1, appArgs, 0, appArgs.length);
        final ServerSocket server;
        try {
            server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (IOException taken) {
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port);
                    DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
                out.writeInt(appArgs.length);
                for (String a : appArgs) {
                    out.writeUTF(a);
                }
            }
            System.out.println("webstart: handed to the running copy");
            return;
        }
        final WebStartHost host = new WebStartHost();
        ServiceManager.setServiceManagerStub(host);
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = server.accept(); DataInputStream in = new DataInputStream(s.getInputStream())) {
                    String[] received = new String[in.readInt()];
                    for (int i = 0; i < received.length; i++) {
                        received[i] = in.readUTF();
                    }
                    for (SingleInstanceListener l : host.listeners) {
                        l.newActivation(received);
                    }
                } catch (IOException e) {
                }
            }
        }, "webstart-host");
        t.setDaemon(true);
        t.start();
        Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) appArgs);
    }

    public Object lookup(String name) throws UnavailableServiceException {
        if ("javax.jnlp.SingleInstanceService".equals(name)) {
            return this;
        }
        throw new UnavailableServiceException(name);
    }

    public String[] getServiceNames() {
        return new String[] { "javax.jnlp.SingleInstanceService" };
    }

    public void addSingleInstanceListener(SingleInstanceListener l) {
        listeners.add(l);
    }

    public void removeSingleInstanceListener(SingleInstanceListener l) {
        listeners.remove(l);
    }
}
