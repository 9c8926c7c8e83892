/*
 * Simulated GaitPro sensor module: a plain device stand-in (no real module, radio or firmware)
 * that the FastBle stand-in (com.clj.fastble) finds when it scans, under the name "GaitPro".
 * It takes the frames HW_interface builds (88 LEN_hi LEN_lo payload CS) from the UART RX
 * characteristic and answers with one frame per notification, as HW_interface's parser reads
 * them: config (54), sample period (58), status (56), start/stop (50) with a stream of 4C
 * sample frames carrying the sensors the start mask asks for, acc range (66), device info (64),
 * show me (5B), shutdown (67), calibration (62), firmware chunks (51) and the SD card (5A, 57,
 * 5D, 63, 53, 5E, 52). What a command sets (period, range, location, magnetometer calibration,
 * SD files, firmware image) is what later answers report. The samples come from a moving body
 * model: a walking sway while live, a slow tumble through every direction while calibrating.
 * Everything runs on the main looper.
 */
package simdevice;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

public class GaitProModule {
    private static final String NAME = "GaitPro";
    private static final int MAX_MTU = 512;
    private static final long ANSWER_MS = 5;
    private static final long BATCH_MS = 40;
    private static final long POWER_OFF_MS = 50;
    private static final int SENSORS = 0x0F; // ICM, MAG, ADX and BARO fitted
    private static final int[] RANGES_RAPTOR = {4, 8, 16, 30};
    private static final int[] RANGES_RED_DRAGON = {2, 4, 8, 16};
    private static final float GYRO_LSB = 16.4f; // per dps
    private static final float MAG_LSB = 1f; // the app reads magnetometer counts
    private static final float ADX_LSB = 10f; // per g, 12-bit high-g accelerometer
    private static final float BARO_LSB = 10f; // per hPa
    private static final double[] EARTH_FIELD = {220, 0, -420}; // counts, world frame
    private static final float SD_SIZE_GB = 7.4f;
    private static final int BLOCK_SIZE = 256;
    private static final String FIRMWARE = "1.4.2";

    private final String mac;
    private final int model;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random noise;
    private final float[] accBias = new float[3];
    private final float[] gyroBias = new float[3];
    private final double[] hardIron = new double[3];
    private final float[] magBias = new float[3];
    private final float[] magScale = {1, 1, 1};

    private boolean powered = true;
    private Consumer<byte[]> link;
    private Runnable linkLost;
    private int mtu = 23;
    private final ByteArrayOutputStream rx = new ByteArrayOutputStream();

    private int period = 10;
    private int rangeIndex = 1;
    private int location;
    private long streamedMs;

    private boolean streaming;
    private boolean calibrating;
    private int streamMask;
    private long streamStart;
    private int sample;
    private int frameCount;
    private final Runnable tick = this::tick;

    private final Map<String, Map<String, byte[]>> sd = new LinkedHashMap<>();
    private byte[] download;
    private int downloadPos;
    private final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    private int nextChunk;
    private int installedImageSize;

    /** The modules in range of the phone: two of them, each with its own MAC and body location. */
    public static List<GaitProModule> nearby() {
        return new ArrayList<>(Arrays.asList(
                new GaitProModule("D4:CA:6E:5A:10:01", 0x66, 2),
                new GaitProModule("D4:CA:6E:5A:10:02", 0x66, 7)));
    }

    public GaitProModule(String mac, int model, int location) {
        this.mac = mac;
        this.model = model;
        this.location = location;
        noise = new Random(mac.hashCode());
        for (int i = 0; i < 3; i++) {
            accBias[i] = (noise.nextFloat() - 0.5f) * 0.02f;
            gyroBias[i] = (noise.nextFloat() - 0.5f) * 1.0f;
            hardIron[i] = noise.nextInt(80) - 40;
        }
        // A folder per user id; files named userId_location_date.txt or userId-date-location.dat
        Map<String, byte[]> user1 = new LinkedHashMap<>();
        user1.put("1_2_1715508000000.txt", recordedFile(300));
        user1.put("1-1715510000000-7.dat", recordedFile(200));
        user1.put("LOG.TXT", "boot ok\n".getBytes(StandardCharsets.US_ASCII));
        Map<String, byte[]> user2 = new LinkedHashMap<>();
        user2.put("2_7_1715680000000.txt", recordedFile(150));
        sd.put("1", user1);
        sd.put("2", user2);
    }

    public String getName() {
        return NAME;
    }

    public String getMac() {
        return mac;
    }

    /** A module advertises while it is on and no phone is linked to it. */
    public boolean isAdvertising() {
        return powered && link == null;
    }

    /** A phone links up; notify gets every frame the module sends, linkLost runs when the module drops the link. */
    public boolean connect(Consumer<byte[]> notify, Runnable linkLost) {
        if (!isAdvertising())
            return false;
        this.link = notify;
        this.linkLost = linkLost;
        mtu = 23;
        rx.reset();
        return true;
    }

    /** The phone dropped the link: the module stops streaming and advertises again. */
    public void disconnect() {
        link = null;
        linkLost = null;
        stopStream();
        download = null;
    }

    public int exchangeMtu(int requested) {
        mtu = Math.min(requested, MAX_MTU);
        return mtu;
    }

    /** Bytes written to the RX characteristic; a frame may come in several packets. */
    public void receive(byte[] bytes) {
        rx.write(bytes, 0, bytes.length);
        byte[] buf = rx.toByteArray();
        int start = 0;
        while (true) {
            while (start < buf.length && (buf[start] & 0xFF) != 0x88)
                start++;
            if (buf.length - start < 3)
                break;
            int len = ((buf[start + 1] & 0xFF) << 8) | (buf[start + 2] & 0xFF);
            if (buf.length - start < len + 4)
                break;
            int sum = 0;
            for (int i = start; i < start + len + 3; i++)
                sum += buf[i] & 0xFF;
            if ((sum & 0xFF) == (buf[start + len + 3] & 0xFF)) {
                int[] payload = new int[len];
                for (int i = 0; i < len; i++)
                    payload[i] = buf[start + 3 + i] & 0xFF;
                if (len > 0)
                    command(payload);
            } else {
                send(0xFE, 0x0E); // bad communication
            }
            start += len + 4;
        }
        rx.reset();
        rx.write(buf, start, buf.length - start);
    }

    private void command(int[] p) {
        switch (p[0]) {
            case 0x54: // config request with the sample period
                if (p.length < 2 || p[1] == 0) {
                    send(0xFE, 0x54);
                } else {
                    period = p[1];
                    send(config());
                }
                break;
            case 0x58: // sample period alone
                if (p.length < 2 || p[1] == 0) {
                    send(0xFE, 0x58);
                } else {
                    period = p[1];
                    send(0xFF, 0x58);
                }
                break;
            case 0x56:
                send(status());
                break;
            case 0x50:
                transmit(p);
                break;
            case 0x62:
                calibration(p);
                break;
            case 0x66: // acc range index
                if (p.length >= 2 && p[1] < 4) {
                    rangeIndex = p[1];
                    send(0xFF, 0x66);
                } else {
                    send(0xFE, 0x66);
                }
                break;
            case 0x64:
                send(0x64, (NAME + "|" + mac + "|HW4.0|" + String.format("%02X", SENSORS) + "|" + modelName() + "|"
                        + FIRMWARE + "|2024-03-18|GP" + mac.replace(":", "").substring(6)).getBytes(StandardCharsets.US_ASCII));
                break;
            case 0x5B: // show me: the module blinks, nothing is sent
                break;
            case 0x67: // shutdown
                send(0xFF, 0x67);
                handler.postDelayed(this::powerOff, POWER_OFF_MS);
                break;
            case 0x51:
                firmwareChunk(p);
                break;
            case 0x5A:
            case 0x57:
            case 0x5D:
            case 0x63:
            case 0x53:
            case 0x5E:
            case 0x52:
                sdCard(p);
                break;
            default:
                send(0xFE, p[0]);
        }
    }

    /** 50 00 00 00 00 46 mask [location period] starts the stream, 50 00 00 00 00 49 00 stops it. */
    private void transmit(int[] p) {
        if (p.length >= 7 && p[5] == 0x46) {
            streamMask = p[6] & SENSORS;
            calibrating = p.length < 9;
            if (!calibrating) {
                location = p[7];
                if (p[8] > 0)
                    period = p[8];
            }
            send(0xFF, 0x46);
            startStream();
        } else if (p.length >= 6 && p[5] == 0x49) {
            stopStream();
            send(0xFF, 0x49);
        } else {
            send(0xFE, p.length > 1 && p[1] != 0 ? p[1] : 0x50); // offline capture is not fitted
        }
    }

    /** 62 0A: step 1 (module at rest); 62 64 + offsets xyz, scales xyz as float LE: store the result. */
    private void calibration(int[] p) {
        if (p.length >= 2 && p[1] == 0x0A) {
            send(0xFF, 0x59);
        } else if (p.length >= 26 && p[1] == 0x64) {
            ByteBuffer b = ByteBuffer.wrap(bytes(p, 2, 26)).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < 3; i++)
                magBias[i] = b.getFloat();
            for (int i = 0; i < 3; i++)
                magScale[i] = b.getFloat();
            send(0xFF, 0x62);
        } else {
            send(0xFE, 0x62);
        }
    }

    /** 51 hi lo + chunk, in order from chunk 0; 51 FF FE ends the image (the module then installs it, no answer). */
    private void firmwareChunk(int[] p) {
        if (p.length >= 3 && p[1] == 0xFF && p[2] == 0xFE) {
            installedImageSize = firmware.size();
            firmware.reset();
            nextChunk = 0;
            return;
        }
        int index = p.length >= 3 ? (p[1] << 8) | p[2] : -1;
        if (index == 0) {
            firmware.reset();
            nextChunk = 0;
        }
        if (index != nextChunk) {
            send(0xFE, 0x51, nextChunk >> 8, nextChunk & 0xFF);
            return;
        }
        byte[] chunk = bytes(p, 3, p.length);
        firmware.write(chunk, 0, chunk.length);
        nextChunk++;
        send(0xFF, 0x51, p[1], p[2]);
    }

    private void sdCard(int[] p) {
        String name = text(p, 1);
        switch (p[0]) {
            case 0x5A: // folders
                send(0x5A, String.join("|", sd.keySet()).getBytes(StandardCharsets.US_ASCII));
                break;
            case 0x57: // files of a folder
                Map<String, byte[]> dir = sd.get(name);
                if (dir == null)
                    send(0xFE, 0x57);
                else {
                    List<String> entries = new ArrayList<>();
                    for (Map.Entry<String, byte[]> f : dir.entrySet())
                        entries.add(f.getKey() + "&" + f.getValue().length);
                    send(0x57, String.join("|", entries).getBytes(StandardCharsets.US_ASCII));
                }
                break;
            case 0x5D: // 5D 00 00 00 name opens a file, 5D alone asks for the next block
                if (p.length > 4) {
                    download = file(text(p, 4));
                    downloadPos = 0;
                }
                if (download == null) {
                    send(0xFE, 0x5D);
                } else if (downloadPos >= download.length) {
                    download = null;
                    send(0xFF, 0x34);
                } else {
                    int n = Math.min(BLOCK_SIZE, download.length - downloadPos);
                    send(0x5D, Arrays.copyOfRange(download, downloadPos, downloadPos + n));
                    downloadPos += n;
                }
                break;
            case 0x63: // remove a file: "folder/file" or a file name
                boolean removed = false;
                for (Map.Entry<String, Map<String, byte[]>> e : sd.entrySet()) {
                    String fileName = name.startsWith(e.getKey() + "/") ? name.substring(e.getKey().length() + 1) : name;
                    if (!removed && e.getValue().remove(fileName) != null)
                        removed = true;
                }
                send(removed ? 0xFF : 0xFE, 0x63);
                break;
            case 0x53: // remove a folder
                send(sd.remove(name) != null ? 0xFF : 0xFE, 0x53);
                break;
            case 0x5E: // clear the card
                sd.clear();
                send(0xFF, 0x5E);
                break;
            case 0x52: // 52 01: OTG stick attached, every trial is copied to it
                if (p.length >= 2 && p[1] == 1) {
                    send(0xFF, 0x4A);
                    send(0xFF, 0x36);
                } else {
                    send(0xFF, 0x52);
                }
                break;
        }
    }

    private byte[] file(String name) {
        for (Map.Entry<String, Map<String, byte[]>> e : sd.entrySet()) {
            String fileName = name.startsWith(e.getKey() + "/") ? name.substring(e.getKey().length() + 1) : name;
            if (e.getValue().containsKey(fileName))
                return e.getValue().get(fileName);
        }
        return null;
    }

    private void powerOff() {
        powered = false;
        stopStream();
        Runnable lost = linkLost;
        link = null;
        linkLost = null;
        if (lost != null)
            lost.run();
    }

    private void startStream() {
        streaming = true;
        sample = 0;
        streamStart = SystemClock.uptimeMillis();
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, BATCH_MS);
    }

    private void stopStream() {
        streaming = false;
        handler.removeCallbacks(tick);
    }

    /** Sends the samples due since the last tick, as many records in a frame as the MTU allows. */
    private void tick() {
        if (!streaming)
            return;
        long due = (SystemClock.uptimeMillis() - streamStart) / period;
        int maxPayload = mtu - 3 - 4;
        ByteArrayOutputStream payload = null;
        for (; sample < due; sample++) {
            byte[] record = record(sample);
            if (payload != null && payload.size() + record.length > maxPayload) {
                notifyFrame(frame(payload.toByteArray()));
                payload = null;
            }
            if (payload == null) {
                payload = new ByteArrayOutputStream();
                payload.write(0x4C);
                payload.write((frameCount >> 8) & 0xFF);
                payload.write(frameCount & 0xFF);
                frameCount = (frameCount + 1) & 0xFFFF;
            }
            payload.write(record, 0, record.length);
        }
        if (payload != null)
            notifyFrame(frame(payload.toByteArray()));
        handler.postDelayed(tick, BATCH_MS);
    }

    /** 78 flags ts_hi ts_lo, then ICM (acc, gyro), MAG, ADX, BARO and battery as the flags say. */
    private byte[] record(int n) {
        double t = (n + 1) * period / 1000.0;
        streamedMs += period;
        boolean withBattery = n % Math.max(1, 1000 / period) == 0;
        int ts = ((n + 1) * period) & 0xFFFF;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x78);
        out.write(0xA0 | streamMask | (withBattery ? 0x10 : 0));
        out.write(ts >> 8);
        out.write(ts & 0xFF);

        double[] a = angles(t);
        double[] before = angles(t - period / 1000.0);
        double[] acc = toBody(new double[]{0, 0, 1}, a);
        if (!calibrating)
            acc[0] += 0.15 * Math.sin(2 * Math.PI * 1.8 * t);
        if ((streamMask & 0x01) != 0) {
            float accLsb = 32768f / rangeG();
            for (int i = 0; i < 3; i++)
                int16(out, (acc[i] + accBias[i] + noise.nextGaussian() * 0.003) * accLsb);
            for (int i = 0; i < 3; i++) {
                double rate = Math.toDegrees(a[i] - before[i]) / (period / 1000.0);
                int16(out, (rate + gyroBias[i] + noise.nextGaussian() * 0.05) * GYRO_LSB);
            }
        }
        if ((streamMask & 0x02) != 0) {
            double[] mag = toBody(EARTH_FIELD, a);
            for (int i = 0; i < 3; i++)
                int16(out, (mag[i] + hardIron[i] + noise.nextGaussian() * 1.5) * MAG_LSB);
        }
        if ((streamMask & 0x04) != 0) {
            for (int i = 0; i < 3; i++) {
                int v = (int) Math.max(-2048, Math.min(2047, Math.round(acc[i] * ADX_LSB)));
                int word = (v < 0 ? 0x8000 : 0) | ((v < 0 ? v + 2048 : v) << 4);
                out.write(word >> 8);
                out.write(word & 0xFF);
            }
        }
        if ((streamMask & 0x08) != 0) {
            int16(out, (1013.25 + noise.nextGaussian() * 0.02) * BARO_LSB);
            out.write(0);
        }
        if (withBattery)
            out.write(battery());
        return out.toByteArray();
    }

    /** Roll, pitch and yaw in radians at time t. */
    private double[] angles(double t) {
        if (calibrating)
            return new double[]{Math.PI * Math.sin(2 * Math.PI * 0.043 * t),
                    Math.PI / 2 * Math.sin(2 * Math.PI * 0.071 * t),
                    2 * Math.PI * 0.23 * t};
        double w = 2 * Math.PI * 0.9 * t;
        return new double[]{0.08 * Math.sin(w + 1.0), 0.35 * Math.sin(w), 0.05 * Math.sin(w / 2)};
    }

    /** A world-frame vector seen from the body turned by roll, pitch and yaw. */
    private static double[] toBody(double[] v, double[] a) {
        double r = a[0], p = a[1], y = a[2];
        double x1 = Math.cos(y) * v[0] + Math.sin(y) * v[1];
        double y1 = -Math.sin(y) * v[0] + Math.cos(y) * v[1];
        double z1 = v[2];
        double x2 = Math.cos(p) * x1 - Math.sin(p) * z1;
        double z2 = Math.sin(p) * x1 + Math.cos(p) * z1;
        return new double[]{x2, Math.cos(r) * y1 + Math.sin(r) * z2, -Math.sin(r) * y1 + Math.cos(r) * z2};
    }

    /**
     * A card file as the module records it: a 512-byte header (check bytes 10 11 12 13 at 64, then
     * 15 floats LE: acc, gyro, mag biases, acc/gyro/mag full scales, mag scales; period at 128,
     * sensor byte at 129, bit 7 = IMU), then per sample 107 + time (u32 BE), 101 + acc, gyro, mag (int16 BE).
     */
    private byte[] recordedFile(int samples) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer header = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        header.position(64);
        header.put((byte) 10).put((byte) 11).put((byte) 12).put((byte) 13);
        for (int i = 0; i < 9; i++)
            header.putFloat(0);
        header.putFloat(32768f / rangeG()).putFloat(GYRO_LSB).putFloat(MAG_LSB);
        header.putFloat(1).putFloat(1).putFloat(1);
        header.put((byte) period).put((byte) 0x80); // the IMU bit as the app reads a file header
        out.write(header.array(), 0, 512);
        for (int n = 0; n < samples; n++) {
            int time = (n + 1) * period;
            double t = time / 1000.0;
            double[] a = angles(t);
            double[] before = angles(t - period / 1000.0);
            double[] acc = toBody(new double[]{0, 0, 1}, a);
            double[] mag = toBody(EARTH_FIELD, a);
            out.write(107);
            out.write(ByteBuffer.allocate(4).putInt(time).array(), 0, 4);
            out.write(101);
            for (int i = 0; i < 3; i++)
                int16(out, acc[i] * 32768f / rangeG());
            for (int i = 0; i < 3; i++)
                int16(out, Math.toDegrees(a[i] - before[i]) / (period / 1000.0) * GYRO_LSB);
            for (int i = 0; i < 3; i++)
                int16(out, mag[i] + hardIron[i]);
        }
        return out.toByteArray();
    }

    /** 54, 21 floats LE (biases, scales, full scales), sensors, range (g), period (ms), model, location. */
    private byte[] config() {
        ByteBuffer b = ByteBuffer.allocate(90).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0x54);
        for (float v : accBias)
            b.putFloat(v);
        for (float v : gyroBias)
            b.putFloat(v);
        for (float v : magBias)
            b.putFloat(v);
        for (float v : magScale)
            b.putFloat(v);
        b.putFloat(32768f / rangeG()).putFloat(GYRO_LSB).putFloat(MAG_LSB);
        b.putFloat(0).putFloat(0).putFloat(0).putFloat(ADX_LSB);
        b.putFloat(BARO_LSB).putFloat(0);
        b.put((byte) SENSORS).put((byte) rangeG()).put((byte) period).put((byte) model).put((byte) location);
        return b.array();
    }

    /** 56, battery, SD present (101), SD size and free space in GB (float LE), no offline capture. */
    private byte[] status() {
        long used = 0;
        for (Map<String, byte[]> dir : sd.values())
            for (byte[] f : dir.values())
                used += f.length;
        ByteBuffer b = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0x56).put((byte) battery()).put((byte) 101);
        b.putFloat(SD_SIZE_GB).putFloat(SD_SIZE_GB - used / 1e9f).put((byte) 0);
        return b.array();
    }

    /** Drains one percent per minute of streaming. */
    private int battery() {
        return (int) Math.max(5, 96 - streamedMs / 60000);
    }

    private int rangeG() {
        return (model == 0x66 ? RANGES_RAPTOR : RANGES_RED_DRAGON)[rangeIndex];
    }

    private String modelName() {
        return model == 0x66 ? "Raptor.1" : "Red Dragon(HW4.0)";
    }

    private void send(int... payload) {
        byte[] b = new byte[payload.length];
        for (int i = 0; i < payload.length; i++)
            b[i] = (byte) payload[i];
        send(b);
    }

    private void send(int opcode, byte[] data) {
        byte[] b = new byte[data.length + 1];
        b[0] = (byte) opcode;
        System.arraycopy(data, 0, b, 1, data.length);
        send(b);
    }

    private void send(byte[] payload) {
        final byte[] frame = frame(payload);
        handler.postDelayed(() -> notifyFrame(frame), ANSWER_MS);
    }

    /** One notification; a frame longer than the link's MTU allows cannot be sent and is lost. */
    private void notifyFrame(byte[] frame) {
        if (link != null && frame.length <= mtu - 3)
            link.accept(frame);
    }

    private static byte[] frame(byte[] payload) {
        byte[] f = new byte[payload.length + 4];
        f[0] = (byte) 0x88;
        f[1] = (byte) (payload.length >> 8);
        f[2] = (byte) payload.length;
        int sum = 0x88 + (f[1] & 0xFF) + (f[2] & 0xFF);
        for (int i = 0; i < payload.length; i++) {
            f[i + 3] = payload[i];
            sum += payload[i] & 0xFF;
        }
        f[payload.length + 3] = (byte) sum;
        return f;
    }

    private static void int16(ByteArrayOutputStream out, double value) {
        int v = (int) Math.max(-32768, Math.min(32767, Math.round(value)));
        out.write((v >> 8) & 0xFF);
        out.write(v & 0xFF);
    }

    private static byte[] bytes(int[] p, int from, int to) {
        byte[] b = new byte[to - from];
        for (int i = from; i < to; i++)
            b[i - from] = (byte) p[i];
        return b;
    }

    private static String text(int[] p, int from) {
        return from >= p.length ? "" : new String(bytes(p, from, p.length), StandardCharsets.US_ASCII);
    }
}
