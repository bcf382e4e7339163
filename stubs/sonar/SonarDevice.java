// Stand-in for the Wi-Fi sonar device (hardware): answers SimUtils on a TCP port with pings from a simulated bottom.
package sonar;

import com.elriren.client.SimUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Takes the settings frames SimUtils sends ('P' + 8 bytes) and sends a ping every 100 ms. Run by
 * hand with {@code java -cp ... sonar.SonarDevice [port]}; tests and the start command use start().
 */
public class SonarDevice implements Runnable {
    private final ServerSocket server;

    private SonarDevice(int port) throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
    }

    /** Starts the device on a loopback port (0 = any free one) in a background thread. */
    public static SonarDevice start(int port) throws IOException {
        SonarDevice device = new SonarDevice(port);
        Thread t = new Thread(device, "sonar-device");
        t.setDaemon(true);
        t.start();
        return device;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                serve(server.accept());
            } catch (IOException e) {
                // client gone or server stopped: wait for the next client
            }
        }
    }

    private void serve(final Socket client) throws IOException {
        final SimUtils.Simulator bottom = new SimUtils.Simulator();
        final DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
        Thread settings = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        byte[] frame = new byte[9];
                        in.readFully(frame);
                        if (frame[0] == 'P') {
                            bottom.setParams(java.util.Arrays.copyOfRange(frame, 1, 9));
                        }
                    }
                } catch (IOException e) {
                    // link closed
                }
            }
        });
        settings.setDaemon(true);
        settings.start();
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(client.getOutputStream()));
        try {
            while (!server.isClosed()) {
                bottom.next().write(out);
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            client.close();
        }
    }

    public static void main(String[] args) throws Exception {
        SonarDevice device = new SonarDevice(args.length > 0 ? Integer.parseInt(args[0]) : SimUtils.PORT);
        System.out.println("sonar device on 127.0.0.1:" + device.getPort());
        device.run();
    }
}
