package com.cydenex.GSSc;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * STAND-IN for the native camera relay and video decoder library, which can't be had here.
 * entryPoint() runs a small "Demux" on UDP 127.0.0.1:6037 until endThread(), answering the app's
 * messages as the cameras would. The cameras it knows (id, password, model, versions) come from
 * demux-cameras.properties beside this file; an unknown id is offline.
 */
public class NativeGSSc {

	static final int DEMUX_PORT = 6037;
	static final int STATUS_PORT = 6039;
	static final int PLAYBACK_PORT = 7000;

	static DatagramSocket demux = null;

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
			String[] v = p.getProperty(id).split(",");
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
	}

	static void handle(DatagramSocket sock, byte[] msg, DatagramPacket from) throws IOException {
		if (msg.length < 7 || (msg[0] & 0xFF) != 0xAB || (msg[1] & 0xFF) != 0xCD)
			return;
		Tlv req = new Tlv(msg);
		switch (msg[5] & 0xFF) {
		case 0x13: // online status check: a 0x14 to 6039 for each camera asked of
			for (String id : req.strings(0x02))
				send(statusReply(0x14, id), STATUS_PORT);
			break;
		default: // 0x25 network changed, and what needs no answer
			break;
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

		// The app reads the length as a signed (hi << 8) + lo: a low byte of 0x80 or more is
		// answered with hi + 1, so that both readings cover the whole message.
		byte[] end() {
			b.write(0xFE);
			byte[] m = b.toByteArray();
			m[2] = (byte)((m.length >> 8) + ((m.length & 0x80) != 0 ? 1 : 0));
			m[3] = (byte)m.length;
			return m;
		}
	}

	public static int native_get_playback_port_number() {
		return PLAYBACK_PORT;
	}
}
