/*
 * Stand-in for the client library's session, written for this project. It keeps host, port, user
 * and password; each call opens one connection to the stand-in document server (DocumentServer),
 * sends the login with the call and keeps the status and messages of the last call.
 */
package com.opentext.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

public class LLSession {

	static final int CLIENT_FAILURE = 100;

	private final String host;
	private final int port;
	private final String username;
	private final String password;

	private int status = 0;
	private String statusMessage = "";
	private String errMsg = "";
	private String apiError = "";

	public LLSession(String host, int port, String database, String username, String password, LLValue config) {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
	}

	public int getStatus() {
		return this.status;
	}

	public String getStatusMessage() {
		return this.statusMessage;
	}

	public String getErrMsg() {
		return this.errMsg;
	}

	public String getApiError() {
		return this.apiError;
	}

	/**
	 * Sendet den Aufruf an den Server; die Argumente kommen so zurueck, wie der Server sie
	 * gefuellt hat, LLValue-Argumente werden an Ort und Stelle ueberschrieben.
	 */
	int call(String name, Object... args) {
		try (Socket socket = new Socket(this.host, this.port)) {
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(new Object[] { this.username, this.password, name, args });
			out.flush();
			Object[] reply = (Object[]) new ObjectInputStream(socket.getInputStream()).readObject();
			Object[] results = (Object[]) reply[2];
			for (int i = 0; i < args.length; i++) {
				if (args[i] instanceof LLValue) {
					((LLValue) args[i]).set((LLValue) results[i]);
				}
				else {
					args[i] = results[i];
				}
			}
			return result(name, (Integer) reply[0], (String) reply[1], "");
		} catch (IOException | ClassNotFoundException e) {
			return result(name, CLIENT_FAILURE, "Keine Verbindung zum Server " + this.host + ":" + this.port, e.toString());
		}
	}

	int result(String name, int status, String message, String detail) {
		this.status = status;
		this.statusMessage = message;
		this.errMsg = detail;
		this.apiError = status == 0 ? "" : name + " fehlgeschlagen";
		return status;
	}
}
