/*
 * Imitates the BASS calls the app uses: URL streams are really fetched over HTTP with ICY metadata
 * on a daemon thread, but play, pause and free only set the channel state, so no audio is decoded
 * or heard, unlike BASS, which plays through the output device.
 */
package com.un4seen.bass;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the BASS audio library, a native library that no registry here serves. Its network
 * part is real: a stream is fetched over HTTP asking for ICY metadata and read on its own thread,
 * each block of audio bytes is handed to the DOWNLOADPROC and the latest metadata (with its
 * StreamTitle) is kept as the channel's meta tag. The sound device is stood in for: play, pause
 * and free only change the channel's state. Only the members that the app calls are here.
 */
public class BASS {
    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    public static final int BASS_ACTIVE_PAUSED = 3;
    public static final int BASS_SYNC_META = 4;
    public static final int BASS_TAG_META = 5;

    public interface DOWNLOADPROC {
        void DOWNLOADPROC(ByteBuffer buffer, int length, Object user);
    }

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    private static final Map<Integer, Channel> channels = new ConcurrentHashMap<>();
    private static final AtomicInteger handles = new AtomicInteger(1);

    private static class Channel extends Thread {
        final int handle;
        final HttpURLConnection connection;
        final DOWNLOADPROC download;
        final Object user;
        volatile int state = BASS_ACTIVE_STOPPED;
        volatile String meta;
        volatile SYNCPROC metaSync;
        volatile Object syncUser;

        Channel(int handle, HttpURLConnection connection, DOWNLOADPROC download, Object user) {
            this.handle = handle;
            this.connection = connection;
            this.download = download;
            this.user = user;
            setDaemon(true);
        }

        @Override
        public void run() {
            int metaint = connection.getHeaderFieldInt("icy-metaint", 0);
            byte[] audio = new byte[metaint > 0 ? metaint : 8192];
            int left = metaint;
            try (InputStream in = connection.getInputStream()) {
                DataInputStream data = new DataInputStream(in);
                while (channels.get(handle) == this) {
                    int n = in.read(audio, 0, metaint > 0 ? left : audio.length);
                    if (n < 0) {
                        break;
                    }
                    if (download != null) {
                        download.DOWNLOADPROC(ByteBuffer.wrap(audio, 0, n), n, user);
                    }
                    if (metaint > 0 && (left -= n) == 0) {
                        byte[] block = new byte[data.readUnsignedByte() * 16];
                        data.readFully(block);
                        String text = new String(block, StandardCharsets.UTF_8).trim();
                        if (!text.isEmpty() && !text.equals(meta)) {
                            meta = text;
                            SYNCPROC sync = metaSync;
                            if (sync != null) {
                                // BASS passes the callback the sync's own handle; this stub always
                                // passes 1, matching the 1 that BASS_ChannelSetSync returns for
                                // every sync.
                                sync.SYNCPROC(1, handle, 0, syncUser);
                            }
                        }
                        left = metaint;
                    }
                }
            } catch (IOException e) {
                // the connection dropped or the channel was freed
            }
            state = BASS_ACTIVE_STOPPED;
        }
    }

    /** Connects and starts reading; blocks until the server answers. 0 when it cannot. */
    public static int BASS_StreamCreateURL(String url, int offset, int flags, DOWNLOADPROC proc, Object user) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return 0;
            }
            Channel channel = new Channel(handles.getAndIncrement(), connection, proc, user);
            channels.put(channel.handle, channel);
            channel.start();
            return channel.handle;
        } catch (IOException | IllegalArgumentException e) {
            return 0;
        }
    }

    public static int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        Channel channel = channels.get(handle);
        if (channel == null || type != BASS_SYNC_META) {
            return 0;
        }
        channel.syncUser = user;
        channel.metaSync = proc;
        return 1;
    }

    public static Object BASS_ChannelGetTags(int handle, int tags) {
        Channel channel = channels.get(handle);
        return channel == null || tags != BASS_TAG_META ? null : channel.meta;
    }

    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        Channel channel = channels.get(handle);
        if (channel == null || !channel.isAlive()) {
            return false;
        }
        // Only the state changes; nothing is output.
        channel.state = BASS_ACTIVE_PLAYING;
        return true;
    }

    public static boolean BASS_ChannelPause(int handle) {
        Channel channel = channels.get(handle);
        if (channel == null || channel.state != BASS_ACTIVE_PLAYING) {
            return false;
        }
        channel.state = BASS_ACTIVE_PAUSED;
        return true;
    }

    public static int BASS_ChannelIsActive(int handle) {
        Channel channel = channels.get(handle);
        return channel == null ? BASS_ACTIVE_STOPPED : channel.state;
    }

    public static boolean BASS_StreamFree(int handle) {
        Channel channel = channels.remove(handle);
        if (channel == null) {
            return false;
        }
        channel.state = BASS_ACTIVE_STOPPED;
        channel.connection.disconnect();
        return true;
    }

    /** Frees every channel. */
    public static boolean BASS_Free() {
        for (Integer handle : channels.keySet()) {
            BASS_StreamFree(handle);
        }
        return true;
    }
}
