package com.cydenex.GSSc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * STAND-IN for the native camera relay and video decoder library, which can't be had here.
 * entryPoint() runs a small "Demux" on UDP 127.0.0.1:6037 until endThread(), answering the app's
 * messages as the cameras would. The cameras it knows (id, password, model, versions) come from
 * demux-cameras.properties beside this file; an unknown id is offline.
 * While a camera plays it sends a tone as its audio to UDP 6666 every 100 ms (PCM 16-bit 8 kHz
 * with an 8-byte pts trailer) and counts a video frame with each; the render, size and snapshot
 * calls report that plain frame. A recording (0x39) is a .crf file of those audio datagrams, named
 * by its start time, in the folder the request names; playback sends such a file's datagrams to
 * 6666 again, then a 1-byte datagram for its end. An upgrade (0x19) reports its progress on 6038
 * and leaves the camera with the version that the upgrade file's name gives. On UDP
 * 127.0.0.1:9999 the cameras answer the app's local probe, each with its id.
 */
public class NativeGSSc {

	static final int DEMUX_PORT = 6037;
	static final int LIVE_STATUS_PORT = 6038;
	static final int STATUS_PORT = 6039;
	static final int PUSH_PORT = 6041;
	static final int AUDIO_PORT = 6666;
	static final int PLAYBACK_PORT = 7000;
	static final int PROBE_PORT = 9999;
	static final int FRAME_WIDTH = 640;
	static final int FRAME_HEIGHT = 360;
	static final int AUDIO_BYTES = 1600;	// 800 samples, 100 ms at 8 kHz
	static final int RECORD_BYTES = AUDIO_BYTES + 8;

	static DatagramSocket demux = null;
	static DatagramSocket playbackSocket = null;
	static DatagramSocket probeSocket = null;

	// The live session
	static volatile Camera playing = null;
	static volatile boolean oldForm = false;	// a play request without 0x44: audio has no pts trailer
	static volatile int frames = 0, renderedFrames = 0;
	static FileOutputStream recording = null;

	// The playback of a recording
	static final Map<String, String> dbToCrf = new HashMap<String, String>();
	static volatile Thread player = null;
	static volatile int expectedSize = 0;
	static volatile int playbackFrames = 0, renderedPlaybackFrames = 0;
	static volatile int fileFinished = 0;

	// The push registration id and camera name each camera last got (0x88)
	static final Map<String, String> pushRegistrations = new HashMap<String, String>();
	static final Map<String, String> pushNames = new HashMap<String, String>();

	// What arrived, by message type: how many and the last one
	static final Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
	static final Map<Integer, byte[]> last = new HashMap<Integer, byte[]>();

	/** One camera of the settings file. */
	static class Camera {
		String id;
		String password;
		int model;
		int firmware;
		int config;
		String clientModel;
	}

	static final Map<String, Camera> cameras = new HashMap<String, Camera>();

	static synchronized void loadCameras() {
		if (!cameras.isEmpty())
			return;
		Properties p = new Properties();
		try (InputStream in = NativeGSSc.class.getResourceAsStream("/demux-cameras.properties")) {
			p.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("demux-cameras.properties", e);
		}
		for (String id : p.stringPropertyNames()) {
			String[] v = p.getProperty(id).split(",", -1);
			Camera c = new Camera();
			c.id = id;
			c.password = v[0].trim();
			c.model = Integer.parseInt(v[1].trim());
			c.firmware = Integer.parseInt(v[2].trim());
			c.config = Integer.parseInt(v[3].trim());
			c.clientModel = v[4].trim();
			cameras.put(id, c);
		}
	}

	static Camera camera(String id) {
		synchronized (NativeGSSc.class) {
			return cameras.get(id);
		}
	}

	// ---- the Demux ----

	public static void entryPoint() {
		loadCameras();
		DatagramSocket sock = null;
		try {
			sock = new DatagramSocket(null);
			sock.setReuseAddress(true);
			sock.bind(new InetSocketAddress("127.0.0.1", DEMUX_PORT));
			synchronized (NativeGSSc.class) {
				demux = sock;
			}
			startPlaybackListener();
			startProbeListener();
			byte[] buf = new byte[2048];
			while (!sock.isClosed()) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				sock.receive(p);
				byte[] msg = new byte[p.getLength()];
				System.arraycopy(buf, 0, msg, 0, msg.length);
				try {
					handle(sock, msg, p);
				} catch (RuntimeException e) {
					System.err.println("Demux stand-in: bad message: " + e);
				}
			}
		} catch (IOException e) {
			// endThread() closed the socket
		} finally {
			if (sock != null)
				sock.close();
		}
	}

	public static synchronized void endThread() {
		if (demux != null)
			demux.close();
		if (playbackSocket != null)
			playbackSocket.close();
		if (probeSocket != null)
			probeSocket.close();
		playing = null;
	}

	static synchronized boolean ended() {
		return demux == null || demux.isClosed();
	}

	public static synchronized int countReceived(int type) {
		Integer n = counts.get(type);
		return n == null ? 0 : n;
	}

	public static synchronized byte[] lastReceived(int type) {
		return last.get(type);
	}

	public static synchronized String pushRegistration(String camId) {
		return pushRegistrations.get(camId);
	}

	public static synchronized String pushName(String camId) {
		return pushNames.get(camId);
	}

	static void handle(DatagramSocket sock, byte[] msg, DatagramPacket from) throws IOException {
		if (msg.length < 7 || (msg[0] & 0xFF) != 0xAB || (msg[1] & 0xFF) != 0xCD)
			return;
		int type = msg[5] & 0xFF;
		synchronized (NativeGSSc.class) {
			counts.put(type, countReceived(type) + 1);
			last.put(type, msg);
		}
		if (type == 0x90)	// talk audio: 800 bytes of mu-law, not a list of variables
			return;
		Tlv req = new Tlv(msg);
		Camera c;
		switch (type) {
		case 0x03: // play
			c = camera(req.string(0x02));
			if (c == null) {
				sock.send(reply(0x04, 3, from));
			} else if (!c.password.equals(req.string(0x03))) {
				sock.send(reply(0x04, 1, from));
			} else {
				send(new Msg(0xE0).end(), LIVE_STATUS_PORT);
				send(new Msg(0xE1).end(), LIVE_STATUS_PORT);
				byte[] ok = new Msg(0x04).num(0x09, 0).num(0x0A, 0).num(0x28, c.model)
						.int4(0xC4, c.firmware).int4(0xC5, c.config).str(0xC6, c.clientModel).end();
				sock.send(new DatagramPacket(ok, ok.length, from.getSocketAddress()));
				startStream(c, req.string(0x44) == null);
			}
			break;
		case 0x09: // stop
			stopStream();
			break;
		case 0x13: // online status check: a 0x14 to 6039 for each camera asked of, after the
			// time that asking the cameras over the network takes. A known camera that has no push
			// registration yet makes the Demux ask for the push settings (0xFC to 6041).
			final java.util.List<String> ids = req.strings(0x02);
			new Thread("Demux stand-in status") {
				public void run() {
					try {
						Thread.sleep(300);
						if (ended())
							return;
						boolean stale = false;
						for (String id : ids) {
							send(statusReply(0x14, id), STATUS_PORT);
							stale |= camera(id) != null && pushRegistration(id) == null;
						}
						if (stale)
							send(new Msg(0xFC).num(0x09, 1).end(), PUSH_PORT);
					} catch (IOException | InterruptedException e) {
						System.err.println("Demux stand-in: status: " + e);
					}
				}
			}.start();
			break;
		case 0x19: // upgrade: the file named by 0x1D (FTP) or 0xF6 (HTTP)
			if ((c = camera(req.string(0x02))) != null)
				upgrade(c, req.string(0x1D) != null ? req.string(0x1D) : req.string(0xF6));
			break;
		case 0x39: // recording on or off, in the folder that 0x44 names
			record(req.number(0x14, 0) == 1 ? req.string(0x44) : null);
			break;
		case 0x88: // a camera's push settings: kept, and answered at once
			synchronized (NativeGSSc.class) {
				pushRegistrations.put(req.string(0x02), req.string(0xA5));
				pushNames.put(req.string(0x02), req.string(0xB0));
			}
			sock.send(reply(0x89, 0, from));
			break;
		case 0x56: // PTZ status: the playing camera is controllable
			if ((c = playing) != null)
				send(new Msg(0x57).num(0x28, c.model).num(0x2B, 2).end(), LIVE_STATUS_PORT);
			break;
		case 0x7E: // the camera's new password
			c = camera(req.string(0x02));
			if (c != null)
				c.password = req.string(0x03);
			sock.send(reply(0x7F, c == null ? 3 : 0, from));
			break;
		case 0x8E: // talk on or off
			send(new Msg(0x8F).num(0xB1, req.number(0xB1, 0)).end(), LIVE_STATUS_PORT);
			break;
		default: // 0x20 pan/tilt, 0x21 zoom, 0x25 network changed, 0x94 alarm: nothing to answer
			break;
		}
	}

	// A reply with response code 0 (success) or 1 and the failed reason
	static DatagramPacket reply(int type, int failedReason, DatagramPacket to) {
		Msg m = new Msg(type).num(0x09, failedReason == 0 ? 0 : 1);
		if (failedReason != 0)
			m.num(0x0A, failedReason);
		byte[] r = m.end();
		return new DatagramPacket(r, r.length, to.getSocketAddress());
	}

	static boolean hasTemperature(int model) {
		return model == 111 || model == 131 || model == 132 || model == 141 || model == 142;
	}

	// The camera's stream: each 100 ms an audio datagram to 6666 and a video frame
	static synchronized void startStream(Camera c, boolean old) {
		oldForm = old;
		boolean running = playing != null;
		playing = c;
		if (running)
			return;
		new Thread("Demux stand-in stream") {
			public void run() {
				long start = System.currentTimeMillis();
				for (int tick = 0; playing != null; tick++) {
					Camera c = playing;
					byte[] audio = audio(tick, System.currentTimeMillis() - start);
					frames++;
					try {
						send(oldForm ? java.util.Arrays.copyOf(audio, AUDIO_BYTES) : audio, AUDIO_PORT);
						if (tick % 10 == 0 && hasTemperature(c.model))
							send(new Msg(0x9A).num(0xAA, 23).num(0xAD, 0).num(0xAF, 0).end(), LIVE_STATUS_PORT);
						synchronized (NativeGSSc.class) {
							if (recording != null)
								recording.write(audio);
						}
						Thread.sleep(100);
					} catch (IOException | InterruptedException e) {
						break;
					}
				}
			}
		}.start();
	}

	static synchronized void stopStream() {
		playing = null;
		record(null);
	}

	// 100 ms of a 440 Hz tone, PCM 16-bit little-endian, and its pts in ms (8 bytes little-endian)
	static byte[] audio(int tick, long ptsms) {
		byte[] b = new byte[RECORD_BYTES];
		for (int i = 0; i < AUDIO_BYTES / 2; i++) {
			int sample = (int)(8000 * Math.sin(2 * Math.PI * 440 * (tick * 800 + i) / 8000.0));
			b[2 * i] = (byte)sample;
			b[2 * i + 1] = (byte)(sample >> 8);
		}
		for (int i = 0; i < 8; i++)
			b[AUDIO_BYTES + i] = (byte)(ptsms >> (8 * i));
		return b;
	}

	// Reports the upgrade's progress to 6038 (0x1A: status 0 accepted, 1 downloading, 2 erasing,
	// 3 writing, 4 done, each with its percentage), then the camera has the file's version:
	// "<client model>_fw_<version>.bin" or "<client model>_cfg_<version>.bin".
	static void upgrade(final Camera c, final String file) {
		new Thread("Demux stand-in upgrade") {
			public void run() {
				int[][] steps = { {0, 0}, {1, 30}, {1, 60}, {1, 100}, {2, 50}, {3, 50}, {4, 100} };
				try {
					for (int[] step : steps) {
						send(new Msg(0x1A).num(0x1E, step[0]).num(0x1F, step[1]).end(), LIVE_STATUS_PORT);
						Thread.sleep(300);
					}
				} catch (IOException | InterruptedException e) {
					return;
				}
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("_(fw|cfg)_(\\d+)").matcher(file);
				if (m.find()) {
					if (m.group(1).equals("fw"))
						c.firmware = Integer.parseInt(m.group(2));
					else
						c.config = Integer.parseInt(m.group(2));
				}
			}
		}.start();
	}

	// Starts a recording in the folder, or ends the one open when folder is null
	static synchronized void record(String folder) {
		try {
			if (recording != null)
				recording.close();
			recording = null;
			if (folder != null && playing != null) {
				new File(folder).mkdirs();
				String name = new SimpleDateFormat("yyyy-MM-dd_HHmmss").format(new Date()) + ".crf";
				recording = new FileOutputStream(new File(folder, name));
			}
		} catch (IOException e) {
			System.err.println("Demux stand-in: recording: " + e);
		}
	}

	static byte[] statusReply(int type, String id) {
		Msg m = new Msg(type).str(0x02, id);
		Camera c = camera(id);
		if (c == null)
			return m.num(0xC7, 0).end();
		return m.num(0x28, c.model).num(0xC7, 1).bytes(0xC8, new byte[] {1, 0, 0, 0, 0, 0, 0})
				.int4(0xC4, c.firmware).int4(0xC5, c.config).str(0xC6, c.clientModel).end();
	}

	static void send(byte[] msg, int port) throws IOException {
		try (DatagramSocket s = new DatagramSocket()) {
			s.send(new DatagramPacket(msg, msg.length, InetAddress.getByName("127.0.0.1"), port));
		}
	}

	/** The variables of a request, walked from byte 6 to the end sign 0xFE. */
	static class Tlv {
		final byte[] msg;

		Tlv(byte[] msg) {
			this.msg = msg;
		}

		// Offsets of each variable with this tag
		java.util.List<Integer> find(int tag) {
			java.util.List<Integer> found = new java.util.ArrayList<Integer>();
			int o = 6;
			while (o + 1 < msg.length && (msg[o] & 0xFF) != 0xFE) {
				if ((msg[o] & 0xFF) == tag)
					found.add(o);
				o += 2 + (msg[o + 1] & 0xFF);
			}
			return found;
		}

		java.util.List<String> strings(int tag) {
			java.util.List<String> s = new java.util.ArrayList<String>();
			for (int o : find(tag)) {
				int e = o + 2;
				while (e < msg.length && msg[e] != 0)
					e++;
				s.add(new String(msg, o + 2, e - o - 2));
			}
			return s;
		}

		String string(int tag) {
			java.util.List<String> s = strings(tag);
			return s.isEmpty() ? null : s.get(0);
		}

		// A numeric variable of any width, big-endian
		int number(int tag, int absent) {
			java.util.List<Integer> f = find(tag);
			if (f.isEmpty())
				return absent;
			int o = f.get(0), v = 0;
			for (int i = 0; i < (msg[o + 1] & 0xFF); i++)
				v = (v << 8) | (msg[o + 2 + i] & 0xFF);
			return v;
		}
	}

	/** A reply: AB CD, total length, version 1, type, variables, FE. */
	static class Msg {
		final java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();

		Msg(int type) {
			b.write(0xAB); b.write(0xCD); b.write(0); b.write(0); b.write(1); b.write(type);
		}

		Msg bytes(int tag, byte[] v) {
			b.write(tag); b.write(v.length); b.write(v, 0, v.length);
			return this;
		}

		Msg num(int tag, int v) {
			return bytes(tag, new byte[] {(byte)v});
		}

		Msg int4(int tag, int v) {
			return bytes(tag, new byte[] {(byte)(v >> 24), (byte)(v >> 16), (byte)(v >> 8), (byte)v});
		}

		Msg str(int tag, String s) {
			byte[] v = new byte[s.length() + 1];
			System.arraycopy(s.getBytes(), 0, v, 0, s.length());
			return bytes(tag, v);
		}

		byte[] end() {
			b.write(0xFE);
			byte[] m = b.toByteArray();
			m[2] = (byte)(m.length >> 8);
			m[3] = (byte)m.length;
			return m;
		}
	}

	// ---- playback of a recording: "<path>\0" or "stop\0" on the playback port ----

	static void startPlaybackListener() throws IOException {
		final DatagramSocket sock = new DatagramSocket(null);
		sock.setReuseAddress(true);
		sock.bind(new InetSocketAddress("127.0.0.1", PLAYBACK_PORT));
		synchronized (NativeGSSc.class) {
			playbackSocket = sock;
		}
		new Thread("Demux stand-in playback") {
			public void run() {
				byte[] buf = new byte[1024];
				try {
					while (!sock.isClosed()) {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						sock.receive(p);
						int n = 0;
						while (n < p.getLength() && buf[n] != 0)
							n++;
						String path = new String(buf, 0, n);
						stopPlayback();
						if (!path.equals("stop"))
							play(dbToCrf.containsKey(path) ? dbToCrf.get(path) : path);
					}
				} catch (IOException e) {
					// endThread() closed the socket
				}
			}
		}.start();
	}

	// ---- the cameras on this machine's network: each answers the local probe with its id ----

	static void startProbeListener() throws IOException {
		final DatagramSocket sock = new DatagramSocket(null);
		sock.setReuseAddress(true);
		sock.bind(new InetSocketAddress("127.0.0.1", PROBE_PORT));
		synchronized (NativeGSSc.class) {
			probeSocket = sock;
		}
		new Thread("Demux stand-in local cameras") {
			public void run() {
				byte[] buf = new byte[64];
				try {
					while (!sock.isClosed()) {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						sock.receive(p);
						for (String id : new java.util.TreeSet<String>(cameras.keySet())) {
							byte[] answer = id.getBytes();
							sock.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
						}
					}
				} catch (IOException e) {
					// endThread() closed the socket
				}
			}
		}.start();
	}

	static synchronized void play(final String crf) {
		fileFinished = 0;
		player = new Thread("Demux stand-in player") {
			public void run() {
				byte[] rec = new byte[RECORD_BYTES];
				try (RandomAccessFile in = new RandomAccessFile(crf, "r")) {
					long size = expectedSize > 0 ? expectedSize : in.length();
					long pos = 0;
					while (player == this && pos + RECORD_BYTES <= size) {
						if (in.length() < pos + RECORD_BYTES) {	// not all there yet
							Thread.sleep(50);
							continue;
						}
						in.seek(pos);
						in.readFully(rec);
						pos += RECORD_BYTES;
						send(rec, AUDIO_PORT);
						playbackFrames++;
						Thread.sleep(100);
					}
					if (player == this) {
						fileFinished = 1;
						send(new byte[1], AUDIO_PORT);
					}
				} catch (IOException | InterruptedException e) {
					System.err.println("Demux stand-in: playback: " + e);
				}
			}
		};
		player.start();
	}

	static synchronized void stopPlayback() {
		player = null;
	}

	// ---- the native calls ----

	public static int native_get_playback_port_number() {
		return PLAYBACK_PORT;
	}

	public static void native_live_temp_path(String path, String camId) {
	}

	public static void native_end() {
		stopStream();
	}

	public static int native_get_width() {
		return playing != null ? FRAME_WIDTH : 0;
	}

	public static int native_get_height() {
		return playing != null ? FRAME_HEIGHT : 0;
	}

	public static int native_get_jitter_debug_fps() {
		return playing != null ? 10 : 0;
	}

	public static int native_get_jitter_decode_status() {
		return playing != null ? 0 : 1;
	}

	public static int native_get_viewer_nat_type() {
		return 0;
	}

	public static int native_get_viewer_upnp_status() {
		return 0;
	}

	public static int native_get_camera_nat_type() {
		return 0;
	}

	public static int native_get_h264() {
		return 1;
	}

	public static float native_get_x_shift() {
		return 0;
	}

	public static float native_get_y_shift() {
		return 0;
	}

	public static void native_gl_create() {
	}

	public static void native_gl_reInit() {
	}

	public static void native_gl_resize(int w, int h) {
	}

	public static void native_gl_move(float dx, float dy) {
	}

	public static void native_gl_scale(float scale) {
	}

	public static void native_gl_set_local_playback(int on) {
	}

	// 1 when a new frame of the live stream was drawn
	public static int native_gl_render() {
		if (playing == null || renderedFrames == frames)
			return 0;
		renderedFrames = frames;
		return 1;
	}

	// 1 when a new frame of the playback was drawn
	public static int native_gl_local_playback_render() {
		if (renderedPlaybackFrames == playbackFrames)
			return 0;
		renderedPlaybackFrames = playbackFrames;
		return 1;
	}

	public static void native_to_gssc_audio_ptsms_time(long ptsms) {
	}

	// Writes the current frame, a plain blue picture, as RGB565; returns its size or 0
	public static int saveRGB565ToDisk(String path) {
		if (playing == null)
			return 0;
		byte[] frame = new byte[FRAME_WIDTH * FRAME_HEIGHT * 2];
		for (int i = 0; i < frame.length; i += 2) {
			frame[i] = (byte)0x1F;	// RGB565 0x051F, little-endian
			frame[i + 1] = (byte)0x05;
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(frame);
		} catch (IOException e) {
			return 0;
		}
		return frame.length;
	}

	// The file being downloaded and the name playback will be asked for
	public static synchronized void dropbox_temp_path(String crfPath, String dbPath) {
		dbToCrf.put(dbPath, crfPath);
	}

	// (2, 3, size): a file of size bytes comes; (2, 1, size): it is being written; (2, 2, 0): close
	public static void native_playback_command(int what, int command, int size) {
		if (command == 3) {
			expectedSize = size;
			fileFinished = 0;
		} else if (command == 2) {
			stopPlayback();
			expectedSize = 0;
		}
	}

	public static void native_set_local_finish_status(int status) {
		stopPlayback();
	}

	public static int native_get_file_finish_status() {
		return fileFinished;
	}
}
