package com.elriren.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.elriren.client.utils.SharePreferenceUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Joins the sonar screens to the sonar: a TCP link to the device (type 2) or the built-in
 * simulator (type 1). The render, UI and connect threads all call it, so state is guarded by the
 * class lock; writes to the device go through one sender thread.
 */
public class SimUtils {
    private static final String TAG = SimUtils.class.getSimpleName();
    /** Preference holding the sonar's "host:port"; when empty the Wi-Fi gateway is used. */
    public static final String ADDRESS = "sonar_address";
    public static final int PORT = 5000;
    /** Rows of one echo column: the sonar picture is 320 rows high. */
    public static final int ROWS = 320;
    private static final int RECORD = 7;
    /** Device pings kept for drawing: the screen draws one per call and waits 500 ms when none came. */
    private static final int QUEUE = 64;

    private static Socket socket;
    private static DataOutputStream out;
    private static ExecutorService sender;
    private static final ArrayDeque<Ping> pending = new ArrayDeque<Ping>(); // device pings not yet drawn, oldest first
    private static Ping last; // newest ping of either source
    private static byte[] sent = {5, 0, 20, 3, 0, 1, 0, 1}; // settings last sent to the device
    private static final Simulator sim = new Simulator();

    /** Opens the link and waits for the first ping: 1 when the sonar answers, else 0. */
    public static int connect() {
        Socket s = new Socket();
        try {
            s.connect(address(), 3000);
            s.setSoTimeout(3000);
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            Ping first = Ping.read(in);
            s.setSoTimeout(0);
            synchronized (SimUtils.class) {
                socket = s;
                out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
                sender = Executors.newSingleThreadExecutor();
                pending.clear();
                pending.add(first);
                last = first;
            }
            startReader(s, in);
            return 1;
        } catch (IOException e) {
            Log.e(TAG, "connect: " + e.getMessage());
            try {
                s.close();
            } catch (IOException ignored) {
            }
            return 0;
        }
    }

    private static InetSocketAddress address() throws IOException {
        String address = SharePreferenceUtil.getString(App.self, ADDRESS);
        if (!TextUtils.isEmpty(address)) {
            int colon = address.lastIndexOf(':');
            return new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
        }
        WifiManager wifi = (WifiManager) App.self.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int gateway = wifi == null ? 0 : wifi.getDhcpInfo().gateway;
        if (gateway == 0) {
            throw new IOException("no sonar address");
        }
        return new InetSocketAddress((gateway & 0xFF) + "." + (gateway >> 8 & 0xFF) + "." + (gateway >> 16 & 0xFF)
                + "." + (gateway >> 24 & 0xFF), PORT);
    }

    private static void startReader(final Socket s, final DataInputStream in) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Ping ping = Ping.read(in);
                        synchronized (SimUtils.class) {
                            if (socket != s) return;
                            if (pending.size() == QUEUE) pending.poll();
                            pending.add(ping);
                            last = ping;
                        }
                    }
                } catch (IOException e) {
                    Log.i(TAG, "link closed: " + e.getMessage());
                }
                synchronized (SimUtils.class) {
                    if (socket == s) close();
                }
            }
        }, "sonar-reader").start();
    }

    public static synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            sender.shutdown();
        }
        socket = null;
        out = null;
        sender = null;
        pending.clear();
        last = null;
    }

    /** Sends the eight settings to the device. */
    public static synchronized void setParam(byte sensitivity, byte ldeep, byte mdeep, byte frequency,
                                             byte clutter, byte modle, byte sonarColor, byte bgcolor) {
        if (out == null) return;
        final DataOutputStream o = out;
        final byte[] packet = {'P', sensitivity, ldeep, mdeep, frequency, clutter, modle, sonarColor, bgcolor};
        sent = new byte[]{sensitivity, ldeep, mdeep, frequency, clutter, modle, sonarColor, bgcolor};
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    o.write(packet);
                    o.flush();
                } catch (IOException e) {
                    Log.e(TAG, "setParam: " + e.getMessage());
                }
            }
        });
    }

    /** Sets the built-in simulator used by the demo (type 1). */
    public static void setParamSim(byte sensitivity, byte ldeep, byte mdeep, byte frequency,
                                   byte clutter, byte modle, byte sonarColor, byte bgcolor) {
        sim.setParams(new byte[]{sensitivity, ldeep, mdeep, frequency, clutter, modle, sonarColor, bgcolor});
    }

    /** Bottom depth in tenths of a metre; -1 before any reading. */
    public static synchronized int getDeep() {
        return last == null ? -1 : last.deep;
    }

    /** Water temperature in tenths of a degree C; 1000 is added below zero. */
    public static synchronized int getTemperature() {
        return last == null ? -1 : last.temperature;
    }

    /** Battery level 0..10; -1 before any reading. */
    public static synchronized int getBattery() {
        return last == null ? -1 : last.battery;
    }

    /**
     * Draws the next ping: scrolls the picture one column to the left, paints the echo column at
     * the right edge and moves the 7-byte records of buf on by one, the new ping's record last.
     * Returns -1 when no new ping came.
     */
    public static int renderPlasma(Bitmap bmp, ByteBuffer buf, int bufSize, int type) {
        Ping ping;
        byte[] params;
        synchronized (SimUtils.class) {
            if (type == 1) {
                ping = sim.next();
                last = ping;
                params = sim.params();
            } else {
                ping = pending.poll();
                params = sent;
            }
        }
        if (ping == null) return -1;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        int bg = params[7] == 0 ? 0xFFFFFF : 0x000000;
        int fg = params[6] == 0 ? 0xFF0000 : params[6] == 1 ? 0x0000FF : 0x808080;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            System.arraycopy(pixels, row + 1, pixels, row, w - 1);
            pixels[row + w - 1] = blend(bg, fg, ping.echo[y * ping.echo.length / h] & 0xFF);
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);

        int records = bufSize / RECORD;
        for (int i = 0; i < (records - 1) * RECORD; i++) {
            buf.put(i, buf.get(i + RECORD));
        }
        int at = (records - 1) * RECORD;
        byte ssi = 0;
        for (int k = 0; k < 4; k++) {
            int fishType = k < ping.fishCount ? ping.fishType[k] : 0;
            ssi |= fishType << (6 - 2 * k);
            buf.put(at + 3 + k, (byte) (k < ping.fishCount ? ping.fishSc[k] : 0));
        }
        buf.put(at, (byte) (ping.deep >> 8));
        buf.put(at + 1, (byte) ping.deep);
        buf.put(at + 2, ssi);
        return 0;
    }

    private static int blend(int bg, int fg, int v) {
        int color = 0xFF000000;
        for (int shift = 0; shift <= 16; shift += 8) {
            int b = bg >> shift & 0xFF;
            int f = fg >> shift & 0xFF;
            color |= (b + (f - b) * v / 255) << shift;
        }
        return color;
    }

    /** One sounding: depth, temperature, battery, echo column and up to four fish. */
    public static class Ping {
        public int deep;
        public int temperature;
        public int battery;
        public byte[] echo = new byte[ROWS];
        public int fishCount;
        public int[] fishType = new int[4];
        public int[] fishSc = new int[4];

        public void write(DataOutputStream o) throws IOException {
            o.writeByte('S');
            o.writeShort(deep);
            o.writeShort(temperature);
            o.writeByte(battery);
            o.writeByte(fishCount);
            for (int k = 0; k < fishCount; k++) {
                o.writeByte(fishType[k]);
                o.writeByte(fishSc[k]);
            }
            o.writeShort(echo.length);
            o.write(echo);
            o.flush();
        }

        public static Ping read(DataInputStream in) throws IOException {
            if (in.readByte() != 'S') throw new IOException("bad frame");
            Ping p = new Ping();
            p.deep = in.readUnsignedShort();
            p.temperature = in.readUnsignedShort();
            p.battery = in.readByte();
            p.fishCount = in.readByte();
            for (int k = 0; k < p.fishCount; k++) {
                p.fishType[k] = in.readByte();
                p.fishSc[k] = in.readUnsignedByte();
            }
            p.echo = new byte[in.readUnsignedShort()];
            in.readFully(p.echo);
            return p;
        }
    }

    /**
     * A simulated bottom that drifts between 3 and 18 m, with surface clutter, noise and passing
     * fish, seen through the window ldeep..mdeep with the gain the sensitivity gives.
     */
    public static class Simulator {
        private final Random random = new Random();
        // sensitivity, ldeep, mdeep, frequency, clutter, modle, sonarColor, bgcolor
        private byte[] params = {5, 0, 20, 3, 0, 1, 0, 1};
        private double bottom = 8;
        private double slope;
        private double temperature = 22;
        private long pings;
        private final ArrayList<double[]> fish = new ArrayList<double[]>(); // depth, age, length, type

        public synchronized void setParams(byte[] p) {
            params = p.clone();
        }

        public synchronized byte[] params() {
            return params.clone();
        }

        public synchronized Ping next() {
            pings++;
            slope = Math.max(-0.05, Math.min(0.05, slope + random.nextGaussian() * 0.01));
            bottom += slope;
            if (bottom < 3 || bottom > 18) {
                slope = -slope;
                bottom = Math.max(3, Math.min(18, bottom));
            }
            temperature = Math.max(18, Math.min(26, temperature + random.nextGaussian() * 0.02));
            if (fish.size() < 4 && random.nextInt(40) == 0) {
                fish.add(new double[]{1 + random.nextDouble() * (bottom - 1.5), 0, 8 + random.nextInt(12), 1 + random.nextInt(3)});
            }

            Ping p = new Ping();
            p.deep = (int) Math.round(bottom * 10);
            p.temperature = (int) Math.round(temperature * 10);
            p.battery = (int) Math.max(1, 10 - pings / 36000);
            double ldeep = params[1];
            double mdeep = Math.max(params[2], ldeep + 1);
            double gain = 0.4 + params[0] * 0.08;
            int clutter = params[4];
            for (int r = 0; r < ROWS; r++) {
                double d = ldeep + (mdeep - ldeep) * (r + 0.5) / ROWS;
                double v = 0;
                if (d < 1) v += 140 * (1 - d) * (3 - clutter) / 3 * random.nextDouble();
                if (params[5] == 1) v += 50 * random.nextDouble() * (1 - clutter * 0.25);
                for (double[] f : fish) {
                    double x = 2 * f[1] / f[2] - 1;
                    if (Math.abs(d - (f[0] + 0.3 * x * x)) < 0.15) v += 220;
                }
                if (d >= bottom) v += 255 * Math.exp(-(d - bottom) / (0.6 + 0.4 * random.nextDouble()));
                p.echo[r] = (byte) Math.min(255, v * gain);
            }
            for (int i = fish.size() - 1; i >= 0; i--) {
                double[] f = fish.get(i);
                if ((int) f[1] == (int) f[2] / 2) {
                    p.fishType[p.fishCount] = (int) f[3];
                    p.fishSc[p.fishCount] = (int) Math.min(255, Math.round(f[0] * 256 / bottom));
                    p.fishCount++;
                }
                if (++f[1] > f[2]) fish.remove(i);
            }
            return p;
        }
    }
}
