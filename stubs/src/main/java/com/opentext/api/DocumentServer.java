/*
 * Stand-in for the document server that the client library talks to, written for this project; it
 * is not the real server. It keeps one volume with its Enterprise Workspace, the nodes, the
 * versions and their bytes, the users, the group Standardgruppe, one search broker and one
 * category in memory while it runs, checks the login on every call and answers one call per
 * connection, Java serialization over a socket on loopback.
 *
 * Start: java -cp target/lapiCommand.jar com.opentext.api.DocumentServer <port> <adminPassword>
 */
package com.opentext.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DocumentServer {

	private static final int LOGIN_FAILED = 101;
	private static final int CALL_FAILED  = 102;

	private static final int VOLUME_ID    = 1;
	private static final int WORKSPACE_ID = 2000;
	private static final int ADMIN_ID     = 1000;

	private final Map<String, LLValue> users = new HashMap<String, LLValue>();
	private final Map<String, Integer> groups = new HashMap<String, Integer>();
	private final Map<Integer, LLValue> nodes = new TreeMap<Integer, LLValue>();
	private final Map<Integer, LLValue> versions = new HashMap<Integer, LLValue>();
	private final Map<Integer, List<byte[]>> contents = new HashMap<Integer, List<byte[]>>();
	private final LLValue brokers = new LLValue().setList();
	private final Map<Integer, LLValue> categories = new HashMap<Integer, LLValue>();

	private int nextID = WORKSPACE_ID;
	private int currentUser = ADMIN_ID;

	public DocumentServer(String adminPassword) {
		this.users.put("Admin", new LLValue().setAssoc().put("ID", ADMIN_ID).put("Password", adminPassword));
		this.groups.put("Standardgruppe", ADMIN_ID + 1);
		newNode(-1, "Enterprise", 0);
		this.brokers.list().add(new LLValue().setAssoc().put("NodeID", this.nextID++).put("NodeName", "Enterprise"));
		LLValue address = attribute("Anschrift", "Set", 0).put("Attributes", new LLValue().setAssoc()
				.put("Strasse", attribute("Strasse und Hausnummer", "String", 1)).put("Ort", attribute("Ort", "String", 1)));
		int categoryID = newNode(-1, "Kundendaten", 131).toInteger("ID");
		this.categories.put(categoryID, new LLValue().setAssoc().put("ID", categoryID).put("Name", "Kundendaten")
				.put("Attributes", new LLValue().setAssoc().put("Anschrift", address)));
	}

	public static void main(String[] args) throws IOException {
		ServerSocket socket = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("DocumentServer an Port " + socket.getLocalPort() + ", Enterprise Workspace ID=" + WORKSPACE_ID);
		new DocumentServer(args[1]).serve(socket);
	}

	public void serve(ServerSocket socket) {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				ObjectInputStream in = new ObjectInputStream(client.getInputStream());
				ObjectOutputStream out = new ObjectOutputStream(client.getOutputStream());
				out.writeObject(handle((Object[]) in.readObject()));
				out.flush();
			} catch (IOException | ClassNotFoundException e) {
				System.err.println(e);
			}
		}
	}

	/**
	 * Eine Anfrage ist { user, password, call, args }, die Antwort { status, message, args } mit den
	 * gefuellten Ausgabe-Argumenten.
	 */
	Object[] handle(Object[] request) {
		Object[] args = (Object[]) request[3];
		LLValue user = this.users.get(request[0]);
		if (user == null || !user.toString("Password").equals(request[1])) {
			return new Object[] { LOGIN_FAILED, "Anmeldung fehlgeschlagen fuer User " + request[0], args };
		}
		this.currentUser = user.toInteger("ID");
		try {
			call((String) request[2], args);
			return new Object[] { 0, "", args };
		} catch (IllegalArgumentException e) {
			return new Object[] { CALL_FAILED, e.getMessage(), args };
		}
	}

	/**
	 * Calls here ignore the volume ID they receive and look nodes up by ID alone, and any user who
	 * logs in may make every call, whereas a real server also checks permissions on each node.
	 */
	private void call(String name, Object[] a) {
		switch (name) {
		case "AccessEnterpriseWS":
			out(a[0]).set(node(WORKSPACE_ID));
			break;
		case "AddDocument":
			node((Integer) a[1]);
			LLValue document = newNode((Integer) a[1], (String) a[2], 144);
			out(a[5]).set(document);
			out(a[6]).set(addVersion(document.toInteger("ID"), (String) a[3], (byte[]) a[4]));
			break;
		case "CreateVersion":
			versions((Integer) a[1]);
			out(a[4]).set(addVersion((Integer) a[1], (String) a[2], (byte[]) a[3]));
			break;
		case "FetchVersion":
			a[3] = this.contents.get(a[1]).get(version((Integer) a[1], (Integer) a[2]).toInteger("NUMBER") - 1);
			break;
		case "LockVersion":
			version((Integer) a[1], (Integer) a[2]).put("LockedBy", this.currentUser);
			break;
		case "UnlockVersion":
			version((Integer) a[1], (Integer) a[2]).put("LockedBy", 0);
			break;
		case "ListVersions":
			out(a[2]).set(versions((Integer) a[1]));
			break;
		case "GetObjectInfo":
			out(a[2]).set(node((Integer) a[1]));
			break;
		case "UpdateObjectInfo":
			node((Integer) a[1]).assoc().putAll(out(a[2]).assoc());
			break;
		case "CreateObjectEx":
			node((Integer) a[1]);
			out(a[6]).set(newNode((Integer) a[1], (String) a[4], (Integer) a[3]));
			break;
		case "ListObjects":
			node((Integer) a[1]);
			LLValue children = new LLValue().setList();
			for (LLValue node : this.nodes.values()) {
				if (node.toInteger("ParentID") == (Integer) a[1]) {
					children.list().add(node);
				}
			}
			out(a[5]).set(children);
			break;
		case "CreateUser":
			check(!this.users.containsKey(a[0]), "User " + a[0] + " existiert bereits");
			check(this.groups.containsKey(a[5]), "Unbekannte Gruppe " + a[5]);
			this.users.put((String) a[0], new LLValue().setAssoc().put("ID", this.nextID).put("Password", a[1]).put("GroupID", this.groups.get(a[5])));
			out(a[7]).set(new LLValue(this.nextID++));
			break;
		case "GetCurrentUserID":
			out(a[0]).set(new LLValue(this.currentUser));
			break;
		case "ReserveObject":
			check(reservedBy((Integer) a[1]) == 0, "Knoten " + a[1] + " ist bereits reserviert");
			check(this.users.values().stream().anyMatch(user -> user.toInteger("ID") == (Integer) a[2]), "Unbekannter User " + a[2]);
			node((Integer) a[1]).put("ReservedBy", a[2]);
			break;
		case "UnreserveObject":
			check(reservedBy((Integer) a[1]) != 0, "Knoten " + a[1] + " ist nicht reserviert");
			node((Integer) a[1]).put("ReservedBy", 0);
			break;
		case "GetSearchBrokers":
			out(a[0]).set(this.brokers);
			break;
		case "ApplyQuery":
			check(this.brokers.list().stream().anyMatch(broker -> broker.toInteger("NodeID") == (Integer) a[0]), "Unbekannter Search Broker " + a[0]);
			LLValue hits = new LLValue().setList();
			int hit = 0;
			for (LLValue node : this.nodes.values()) {
				// The where string is taken as a plain case-insensitive substring of node names,
				// and sortBy, rankBy and the conversation argument are ignored, whereas a real
				// search broker evaluates a query.
				if (node.toString("Name").toLowerCase().contains(((String) a[2]).toLowerCase()) && ++hit >= (Integer) a[5] && hits.size() < (Integer) a[6]) {
					hits.list().add(queryRecord(node, out(a[1])));
				}
			}
			out(a[8]).set(hits);
			break;
		case "FetchCategoryVersion":
			LLValue category = this.categories.get(out(a[0]).toInteger("ID"));
			check(category != null, "Unbekannte Kategorie " + out(a[0]).toInteger("ID"));
			out(a[1]).set(category);
			break;
		case "AttrGetInfo":
			LLValue attributes = out(a[0]).toValue("Attributes");
			for (LLValue setName : out(a[2]).list()) {
				LLValue set = attributes.toValue(setName.toString());
				check(set != null && set.toString("Type").equals("Set"), "Unbekanntes Set " + setName);
				attributes = set.toValue("Attributes");
			}
			check(attributes.assoc().containsKey(a[1]), "Unbekanntes Attribut " + a[1]);
			out(a[3]).set(attributes.toValue((String) a[1]));
			break;
		default:
			throw new IllegalArgumentException("Aufruf " + name + " wird vom Server noch nicht unterstuetzt");
		}
	}

	private LLValue newNode(int parentID, String name, int subType) {
		LLValue node = new LLValue().setAssoc().put("ID", this.nextID).put("VolumeID", VOLUME_ID).put("ParentID", parentID)
				.put("Name", name).put("SubType", subType).put("UserID", this.currentUser).put("CREATEDATE", new Date()).put("ExAtt2", 0).put("ReservedBy", 0);
		this.nodes.put(this.nextID++, node);
		return node;
	}

	private LLValue addVersion(int nodeID, String fileName, byte[] data) {
		LLValue list = versions(nodeID);
		LLValue version = new LLValue().setAssoc().put("NUMBER", list.size() + 1).put("ID", nodeID).put("FILENAME", fileName)
				.put("OWNER", this.currentUser).put("CREATEDATE", new Date()).put("LockedBy", 0);
		list.list().add(version);
		this.contents.get(nodeID).add(data);
		return version;
	}

	private LLValue node(int nodeID) {
		check(this.nodes.containsKey(nodeID), "Unbekannter Knoten " + nodeID);
		return this.nodes.get(nodeID);
	}

	private static LLValue attribute(String displayName, String type, int required) {
		return new LLValue().setAssoc().put("DisplayName", displayName).put("Type", type).put("Required", required);
	}

	/** Die Felder der Suche: OTName ist der Name des Knotens, OTDataID seine ID. */
	private static LLValue queryRecord(LLValue node, LLValue selList) {
		LLValue record = new LLValue().setAssoc();
		for (LLValue field : selList.list()) {
			check(field.toString().equals("OTName") || field.toString().equals("OTDataID"), "Unbekanntes Feld " + field);
			record.put(field.toString(), node.toValue(field.toString().equals("OTName") ? "Name" : "ID"));
		}
		return record;
	}

	private int reservedBy(int nodeID) {
		return node(nodeID).toInteger("ReservedBy");
	}

	/** Die Versionsliste eines Dokuments; ein neues Dokument bekommt hier seine leere Liste. */
	private LLValue versions(int nodeID) {
		check(node(nodeID).toInteger("SubType") == 144, "Knoten " + nodeID + " ist kein Dokument");
		if (!this.versions.containsKey(nodeID)) {
			this.versions.put(nodeID, new LLValue().setList());
			this.contents.put(nodeID, new ArrayList<byte[]>());
		}
		return this.versions.get(nodeID);
	}

	/** Version 0 ist die letzte Version. */
	private LLValue version(int nodeID, int number) {
		LLValue list = versions(nodeID);
		check(number >= 0 && number <= list.size(), "Unbekannte Version " + number + " von Dokument " + nodeID);
		return list.toValue(number == 0 ? list.size() - 1 : number - 1);
	}

	private static void check(boolean condition, String message) {
		if (!condition) {
			throw new IllegalArgumentException(message);
		}
	}

	private static LLValue out(Object arg) {
		return (LLValue) arg;
	}
}
