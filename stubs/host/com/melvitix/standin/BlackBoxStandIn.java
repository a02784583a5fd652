/*
 * Stand-in for the black box (the car dash cam), which is a device and is not rebuilt here. It
 * serves a data folder whose mnt/ and www/ stand for the box's /mnt and /www: HTTP on port 80
 * (cmd.cgi commands and the value calls the app makes), SFTP on port 22 (Apache sshd-sftp, user
 * root with the app's password) and the data port 9001 that TCPClient reads. postEvent plays the
 * box's side of an event: a POST to the phone's event server.
 */
package com.melvitix.standin;

import com.melvitix.networklibrary.SFtpUploadThread;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public class BlackBoxStandIn implements Closeable {

	/** The sample data folder shipped beside this class. */
	public static final Path SAMPLE = Paths.get("stubs/blackbox-data");

	public final Path root;
	public volatile boolean recording = true;
	/** Commands and value calls in the order they came, e.g. "Reset_BlackBox" or "rm /mnt/mmc/x". */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	/** Value calls the box leaves unanswered (404), as when it misses a request. */
	public final List<String> unanswered = Collections.synchronizedList(new ArrayList<String>());

	private static final List<String> VALUE_CALLS = Arrays.asList("setVODPath", "setVodChannel", "setProtocol",
			"getRTSPVodUrl", "setFrontPreview", "setRearPreview", "getRTSPLiveUrl", "setDvrStart", "setDvrStop",
			"Reset_BlackBox", "Notify_FwUpgrade");

	private final String host;
	private String vodPath = "";
	private String vodChannel = "0";
	private String livePreview = "front";
	private int eventSeq;
	private ServerSocket http;
	private ServerSocket data;
	private SshServer sftp;
	private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());

	/** Copies the sample folder to root (emptied first) and serves root on host. */
	public BlackBoxStandIn(String host, Path root) throws IOException {
		this.host = host;
		this.root = root.toAbsolutePath();
		delete(this.root);
		try (Stream<Path> files = Files.walk(SAMPLE)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = this.root.resolve(SAMPLE.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	public BlackBoxStandIn start() throws IOException {
		InetAddress address = InetAddress.getByName(host);
		http = new ServerSocket(80, 50, address);
		data = new ServerSocket(9001, 50, address);
		accept(http, true);
		accept(data, false);
		sftp = SshServer.setUpDefaultServer();
		sftp.setHost(host);
		sftp.setPort(22);
		sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		sftp.setPasswordAuthenticator((user, password, session) ->
				"root".equals(user) && SFtpUploadThread.SFTPPASS.equals(password));
		sftp.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sftp.setFileSystemFactory(new VirtualFileSystemFactory(root));
		sftp.start();
		return this;
	}

	@Override
	public void close() throws IOException {
		http.close();
		data.close();
		synchronized (clients) {
			for (Socket s : clients) {
				s.close();
			}
		}
		sftp.stop(true);
	}

	/** The file in the data folder that a box path such as /mnt/mmc/usetup.cfg stands for. */
	public Path file(String boxPath) {
		Path p = root.resolve(boxPath.replaceFirst("^/+", "")).normalize();
		if (!p.startsWith(root)) {
			throw new IllegalArgumentException("outside the box: " + boxPath);
		}
		return p;
	}

	private void accept(ServerSocket server, boolean isHttp) {
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					clients.add(s);
					Thread c = new Thread(() -> {
						try {
							if (isHttp) {
								serveHttp(s);
							} else {
								serveData(s);
							}
						} catch (IOException e) {
							// the client went away
						} finally {
							clients.remove(s);
							try {
								s.close();
							} catch (IOException e) {
								// closed already
							}
						}
					});
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					// closed
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private void serveHttp(Socket s) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
		String request = in.readLine();
		if (request == null) {
			return;
		}
		String line;
		while ((line = in.readLine()) != null && !line.isEmpty()) {
			// headers are not needed
		}
		String target = request.split(" ")[1];
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		Map<String, String> query = new HashMap<>();
		if (q >= 0) {
			for (String pair : target.substring(q + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		byte[] body;
		int status = 200;
		if (path.equals("/cgi-bin/cmd.cgi")) {
			body = command(query.getOrDefault("cmd", "")).getBytes(StandardCharsets.UTF_8);
		} else if (VALUE_CALLS.contains(path.substring(1)) && !unanswered.contains(path.substring(1))) {
			body = value(path.substring(1), query.get("Value")).getBytes(StandardCharsets.UTF_8);
		} else {
			Path f = file("/www" + URLDecoder.decode(path, "UTF-8"));
			if (Files.isRegularFile(f)) {
				body = Files.readAllBytes(f);
			} else {
				status = 404;
				body = "Not Found".getBytes(StandardCharsets.UTF_8);
			}
		}
		OutputStream out = s.getOutputStream();
		out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
				+ "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	/** The box's value calls, each answered as <value>...</value>. */
	synchronized String value(String name, String value) {
		log.add(value == null ? name : name + " " + value);
		String answer = "OK";
		switch (name) {
		case "setVODPath":
			vodPath = value;
			answer = Files.isRegularFile(file(value)) ? "OK" : "FAIL";
			break;
		case "setVodChannel":
			vodChannel = value;
			break;
		case "setProtocol":
			break;
		case "getRTSPVodUrl":
			String clip = file("/mnt/mmc").relativize(file(vodPath)).toString();
			answer = vodChannel.equals("1") ? clip.replace("_I1.", "_I2.") : clip;
			break;
		case "setFrontPreview":
			livePreview = "front";
			break;
		case "setRearPreview":
			livePreview = "rear";
			break;
		case "getRTSPLiveUrl":
			answer = "live/" + livePreview;
			break;
		case "setDvrStart":
			recording = true;
			break;
		case "setDvrStop":
			recording = false;
			break;
		case "Reset_BlackBox":
		case "Notify_FwUpgrade":
			break;
		}
		return "<value>" + answer + "</value>\n";
	}

	/**
	 * The box's side of an event: POSTs the event JSON of the newest EVENT recording, with that
	 * event's front and rear pictures under IMAGE when they exist, to the phone's event server and
	 * returns its answer. The stand-in has no GPS or impact sensor, so the place and level are fixed.
	 */
	public String postEvent(String phone, int port) throws IOException {
		Path video;
		try (Stream<Path> files = Files.walk(file("/mnt/mmc/EVENT"))) {
			video = files.filter(p -> p.getFileName().toString().endsWith("_I1.avi"))
					.max(Comparator.comparing(p -> p.getFileName().toString())).get();
		}
		String name = video.getFileName().toString();
		String event = name.substring(0, name.length() - "_I1.avi".length());
		String pictures = "IMAGE/" + video.getParent().getFileName() + "/" + event;
		String json = "{\"event_seq\":\"" + (++eventSeq) + "\",\"accidentLevel\":\"1\","
				+ "\"front_jpg\":\"" + picture(pictures + "_F.jpg") + "\",\"rear_jpg\":\"" + picture(pictures + "_R.jpg") + "\","
				+ "\"evt_video\":\"" + file("/mnt/mmc").relativize(video) + "\",\"latitude\":\"37.5665\",\"longitude\":\"126.9780\","
				+ "\"evt_time\":\"" + event.substring(event.indexOf('_') + 1).replace("_", "") + "\"}";
		return sendEvent(phone, port, json);
	}

	/** POSTs an event JSON to the phone's event server and returns its answer. */
	public String sendEvent(String phone, int port, String json) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + phone + ":" + port + "/event").openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The picture's path under /mnt/mmc, or "" when the box has no such picture. */
	private String picture(String path) {
		return Files.isRegularFile(file("/mnt/mmc/" + path)) ? path : "";
	}

	/** Runs one of the shell commands the app sends (ls -1p, ln -s, unzip, rm) on the data folder. */
	synchronized String command(String cmd) throws IOException {
		log.add(cmd);
		if (cmd.contains("cldvr")) {
			return recording ? "  412 root      0:42 /usr/bin/cldvr\n" : "";
		}
		List<String> args = split(cmd);
		StringBuilder out = new StringBuilder();
		switch (args.get(0)) {
		case "ls":
			Path dir = file(args.get(args.size() - 1));
			if (!Files.isDirectory(dir)) {
				return "ls: " + args.get(args.size() - 1) + ": No such file or directory\n";
			}
			try (Stream<Path> list = Files.list(dir)) {
				list.sorted().forEach(p -> out.append(p.getFileName()).append(Files.isDirectory(p) ? "/" : "").append('\n'));
			}
			break;
		case "ln":
			Path link = file(args.get(3));
			if (Files.exists(link, LinkOption.NOFOLLOW_LINKS)) {
				return "ln: " + args.get(3) + ": File exists\n";
			}
			Files.createSymbolicLink(link, file(args.get(2)));
			break;
		case "rm":
			Files.deleteIfExists(file(args.get(1)));
			break;
		case "unzip":
			Path zip = file(args.get(1));
			try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(zip))) {
				for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
					Path target = zip.getParent().resolve(e.getName()).normalize();
					if (!target.startsWith(zip.getParent())) {
						continue;
					}
					if (e.isDirectory()) {
						Files.createDirectories(target);
					} else {
						Files.createDirectories(target.getParent());
						Files.copy(zin, target, StandardCopyOption.REPLACE_EXISTING);
						out.append("  inflating: ").append(e.getName()).append('\n');
					}
				}
			}
			break;
		default:
			return "sh: " + args.get(0) + ": not found\n";
		}
		return out.toString();
	}

	/** Splits a command line on spaces, keeping '...' quoted words (with '\'' inside) whole. */
	static List<String> split(String cmd) {
		List<String> args = new ArrayList<>();
		StringBuilder word = new StringBuilder();
		boolean quoted = false;
		boolean inWord = false;
		for (int i = 0; i < cmd.length(); i++) {
			char c = cmd.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
				inWord = true;
			} else if (c == '\\' && !quoted && i + 1 < cmd.length()) {
				word.append(cmd.charAt(++i));
			} else if (c == ' ' && !quoted) {
				if (inWord) {
					args.add(word.toString());
					word.setLength(0);
					inWord = false;
				}
			} else {
				word.append(c);
				inWord = true;
			}
		}
		if (inWord) {
			args.add(word.toString());
		}
		return args;
	}

	/**
	 * The data port: each watchdog frame is answered with a one-byte 0xb0 packet, and a real-time
	 * packet (5-byte header, length in bytes 3 and 4, body, checksum, 0x03) follows every second.
	 */
	private void serveData(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		Thread sender = new Thread(() -> {
			try {
				for (int tick = 0; !s.isClosed(); tick++) {
					Thread.sleep(1000);
					send(out, realTimePacket(tick));
				}
			} catch (Exception e) {
				// the client went away
			}
		});
		sender.setDaemon(true);
		sender.start();
		byte[] frame = new byte[8];
		while (in.read(frame) > 0) {
			if ((frame[5] & 0xff) == 0xb0) {
				send(out, new byte[] { (byte) 0xb0 });
			}
		}
	}

	private void send(OutputStream out, byte[] body) throws IOException {
		byte[] packet = new byte[body.length + 7];
		packet[0] = 0x02;
		packet[1] = 0x41;
		packet[2] = 0x21;
		packet[3] = (byte) (body.length >> 8);
		packet[4] = (byte) body.length;
		System.arraycopy(body, 0, packet, 5, body.length);
		byte sum = 0;
		for (byte b : body) {
			sum ^= b;
		}
		packet[packet.length - 2] = sum;
		packet[packet.length - 1] = 0x03;
		synchronized (out) {
			out.write(packet);
			out.flush();
		}
	}

	/** Body of a real-time packet as GetRealTimeData reads it (packet offsets 23 to 60). */
	static byte[] realTimePacket(int tick) {
		byte[] body = new byte[56];
		body[0] = 0x31;
		body[18] = (byte) (40 + tick % 40);            // speed, km/h
		int rpm = 1500 + 10 * tick;
		body[19] = (byte) (rpm >> 8);
		body[20] = (byte) rpm;
		int distance = 100 * tick;
		body[23] = (byte) (distance >> 8);
		body[24] = (byte) distance;
		body[51] = 1;                                  // brake on
		body[52] = 13;                                 // gear D
		body[55] = (byte) (tick % 4);                  // turn signal
		return body;
	}

	static void delete(Path p) throws IOException {
		if (Files.isDirectory(p, LinkOption.NOFOLLOW_LINKS)) {
			try (Stream<Path> list = Files.list(p)) {
				for (Path c : (Iterable<Path>) list::iterator) {
					delete(c);
				}
			}
		}
		Files.deleteIfExists(p);
	}

	/** Runs the stand-in alone: on -Dblackbox.ip (default 127.0.0.2), serving target/blackbox-data. */
	public static void main(String[] args) throws Exception {
		String ip = System.getProperty("blackbox.ip", "127.0.0.2");
		BlackBoxStandIn box = new BlackBoxStandIn(ip, Paths.get("target/blackbox-data")).start();
		System.out.println("Black box stand-in on " + ip + " (HTTP 80, SFTP 22, data 9001), serving " + box.root);
		Thread.currentThread().join();
	}
}
