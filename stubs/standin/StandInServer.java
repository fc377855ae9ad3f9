// Stand-in for the cloud server that commands the devices, for one device on Wi-Fi and for the update
// server (none of them can be had here). Run: java -cp target/classes standin.StandInServer [port]
// [device MAC] [update folder]. It answers the app's commands on TCP (port 5222 unless told another),
// one UTF-8 line each way, from users, devices and alarms kept in memory; each line typed on standard
// input goes to every connected app as a push. The device answers on UDP port 988; the update folder
// (stubs/update) is served over HTTP on port 8090. All of it listens on 127.0.0.1 only.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class StandInServer {
	/** A user's password, phone ("" for a sub-account) and main account ("" for a main account). */
	static class User {
		String pwd, phone, parent;

		User(String pwd, String phone, String parent) {
			this.pwd = pwd;
			this.phone = phone;
			this.parent = parent;
		}
	}

	/** A bound device: its owner (a main account), name and type. */
	static class Device {
		String owner, name, type;
	}

	class Session {
		final PrintWriter out;
		volatile String user;

		Session(Socket socket) throws IOException {
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
		}
	}

	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
	final Map<String, User> users = new ConcurrentHashMap<String, User>();
	final Map<String, Device> devices = new ConcurrentHashMap<String, Device>();
	final Map<String, List<String>> alarms = new ConcurrentHashMap<String, List<String>>();
	final Set<String> existing = new CopyOnWriteArraySet<String>();
	final Set<Session> sessions = new CopyOnWriteArraySet<Session>();
	private final String deviceMac;
	/** The device's answer to "hlkAT at+mac=?": its MAC as comma-separated decimal numbers. */
	private final String decimalMac;
	private final Random random = new Random();

	/** The device's MAC (colon-separated hex) names the one device that exists, in both the forms the app reads. */
	public StandInServer(String deviceMac) {
		this.deviceMac = deviceMac;
		List<String> parts = new ArrayList<String>();
		StringBuilder padded = new StringBuilder();
		for (String part : deviceMac.split(":")) {
			int value = Integer.parseInt(part, 16);
			parts.add(String.valueOf(value));
			padded.append(String.format("%03d", value));
		}
		decimalMac = String.join(",", parts);
		existing.add(deviceMac.replace(":", ""));
		existing.add(padded.toString());
	}

	/** Starts the command server on this port (0: any free one) and the device; returns the port. */
	public int start(int port) throws IOException {
		final ServerSocket server = new ServerSocket(port, 50, LOOPBACK);
		daemon(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						final Socket socket = server.accept();
						daemon(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						});
					} catch (IOException e) {
						return;
					}
				}
			}
		});
		final DatagramSocket udp = new DatagramSocket(988, LOOPBACK);
		daemon(new Runnable() {
			@Override
			public void run() {
				answerDevice(udp);
			}
		});
		return server.getLocalPort();
	}

	public static HttpServer serveFiles(int port, final File folder) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(LOOPBACK, port), 0);
		http.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		http.start();
		return http;
	}

	private static void daemon(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.start();
	}

	/** "hlkAT at+mac=?" gets the MAC as comma-separated decimal numbers; "find" gets "MAC,IP". */
	private void answerDevice(DatagramSocket udp) {
		while (true) {
			try {
				DatagramPacket query = new DatagramPacket(new byte[256], 256);
				udp.receive(query);
				String text = new String(query.getData(), 0, query.getLength(), StandardCharsets.UTF_8);
				String answer = null;
				if (text.equals("hlkAT at+mac=?")) {
					answer = decimalMac;
				} else if (text.equals("find")) {
					answer = deviceMac + "," + udp.getLocalAddress().getHostAddress();
				}
				if (answer != null) {
					byte[] data = answer.getBytes(StandardCharsets.UTF_8);
					udp.send(new DatagramPacket(data, data.length, query.getSocketAddress()));
				}
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		Session session = null;
		try {
			session = new Session(socket);
			sessions.add(session);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				System.out.println("app -> " + line);
				String answer = answer(session, line.split(":", -1));
				System.out.println("app <- " + answer);
				session.out.println(answer);
			}
		} catch (IOException e) {
			System.out.println("connection ends: " + e);
		} finally {
			sessions.remove(session);
		}
	}

	/** Sends a line to every connected app; a smoke alarm is kept in its device's alarm list. */
	public void push(String line) {
		if (line.startsWith("SmogAlarm:")) {
			String data = line.substring("SmogAlarm:".length());
			alarm(data.split(":")[0]).add(data);
		}
		for (Session session : sessions) {
			session.out.println(line);
		}
	}

	public boolean online(String user) {
		for (Session session : sessions) {
			if (user.equals(session.user)) {
				return true;
			}
		}
		return false;
	}

	private List<String> alarm(String serial) {
		return alarms.computeIfAbsent(serial, key -> new CopyOnWriteArrayList<String>());
	}

	/** The main account whose devices the session's user sees. */
	private String owner(Session session) {
		User user = session.user == null ? null : users.get(session.user);
		return user == null ? "" : user.parent.isEmpty() ? session.user : user.parent;
	}

	private boolean owns(Session session, String serial) {
		Device device = devices.get(serial);
		return device != null && device.owner.equals(owner(session));
	}

	private String phoneUser(String phone) {
		for (Map.Entry<String, User> user : users.entrySet()) {
			if (user.getValue().phone.equals(phone)) {
				return user.getKey();
			}
		}
		return null;
	}

	private String children(Session session) {
		List<String> names = new ArrayList<String>();
		for (Map.Entry<String, User> user : users.entrySet()) {
			if (session.user != null && user.getValue().parent.equals(session.user)) {
				names.add(user.getKey());
			}
		}
		return "ChildList:" + String.join(",", names);
	}

	/** c[0] is the command, c[1] the client type; the rest are its arguments. */
	synchronized String answer(Session session, String[] c) {
		String command = c[0];
		if (command.equals("Login")) {
			User user = users.get(c[2]);
			if (user == null) {
				return "Failure";
			}
			if (!user.pwd.equals(c[3])) {
				return "FailurePw";
			}
			if (!c[2].equals(session.user) && online(c[2])) {
				return "Online";
			}
			session.user = c[2];
			return "Success:" + (user.parent.isEmpty() ? "1" : "2");
		} else if (command.equals("Register")) {
			String name = c[2], phone = c[4], parent = c[5];
			if (parent.isEmpty() && phoneUser(phone) != null) {
				return "PhoneHave";
			}
			if (users.containsKey(name)) {
				return "Existence";
			}
			users.put(name, new User(c[3], parent.isEmpty() ? phone : "", parent));
			return "RegisterSuccess";
		} else if (command.equals("PhoneSecurity")) {
			boolean known = phoneUser(c[2]) != null;
			// 1: a code to register a new phone; 2: a code to recover the password of a known phone.
			if (known != c[3].equals("2")) {
				return "PhoneHave";
			}
			return "PhoneNumber:" + (1000 + random.nextInt(9000));
		} else if (command.equals("RetrievePassword")) {
			String name = phoneUser(c[2]);
			if (name == null) {
				return "BackUseFail";
			}
			users.get(name).pwd = c[3];
			return "BackUseOK:" + name;
		} else if (command.equals("IsCanBind")) {
			return "CanBindResult:" + c[2] + "," + (existing.contains(c[2]) && !devices.containsKey(c[2]) ? "1" : "0");
		} else if (session.user == null) {
			return "NotLogin";
		} else if (command.equals("UpDateInfor")) {
			User user = users.get(c[2]);
			if (user == null || !c[2].equals(session.user) || !user.pwd.equals(c[3])) {
				return "Oldpwderror";
			}
			user.pwd = c[4];
			return "Updatesuccess";
		} else if (command.equals("GetChildUse")) {
			return children(session);
		} else if (command.equals("DeleteUser")) {
			User user = users.get(c[2]);
			if (user != null && user.parent.equals(session.user)) {
				users.remove(c[2]);
			}
			return children(session);
		} else if (command.equals("GetDeviceList")) {
			List<String> list = new ArrayList<String>();
			for (Map.Entry<String, Device> device : devices.entrySet()) {
				if (owns(session, device.getKey())) {
					list.add(device.getKey() + "," + device.getValue().name + "," + device.getValue().type);
				}
			}
			return "ClientList:" + String.join(";", list);
		} else if (command.equals("BindSeq")) {
			if (!existing.contains(c[3])) {
				return "SeqCanNotbind";
			}
			if (devices.containsKey(c[3])) {
				return "Seqhavebind";
			}
			Device device = new Device();
			device.owner = owner(session);
			device.name = c[2];
			device.type = c[4];
			devices.put(c[3], device);
			return "SeqbindOK";
		} else if (command.equals("UpdateDeviceInfo")) {
			if (!owns(session, c[2])) {
				return "DeviceUpdateFail";
			}
			devices.get(c[2]).name = c[3];
			devices.get(c[2]).type = c[4];
			return "DeviceUpdatesuccess";
		} else if (command.equals("DeleteDevice")) {
			if (!owns(session, c[2])) {
				return "DeleteDeviceFail";
			}
			devices.remove(c[2]);
			alarms.remove(c[2]);
			return "DeleteDeviceOK";
		} else if (command.equals("SendCommand")) {
			// The device carries out the command and answers with it.
			return owns(session, c[2]) ? "CommandOK:" + c[2] + ":" + c[3] : "CommandFail:" + c[2];
		} else if (command.equals("GetAlertList")) {
			return "AlertList:" + String.join(";", alarm(c[2]));
		}
		return "Unknown";
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5222;
		StandInServer server = new StandInServer(args.length > 1 ? args[1] : "AC:CF:23:01:02:03");
		server.start(port);
		serveFiles(8090, new File(args.length > 2 ? args[2] : "stubs/update"));
		System.out.println("stand-in server on 127.0.0.1:" + port + ", device on UDP 988, updates on HTTP 8090");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			server.push(line);
		}
		Thread.currentThread().join();
	}
}
