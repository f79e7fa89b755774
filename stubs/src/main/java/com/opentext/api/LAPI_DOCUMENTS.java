/*
 * Stand-in for the client library's document calls, written for this project. Each call is handed
 * to the stand-in document server; the local files of AddDocument, CreateVersion and FetchVersion
 * are read and written here on the client.
 */
package com.opentext.api;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class LAPI_DOCUMENTS {

	private final LLSession session;

	public LAPI_DOCUMENTS(LLSession session) {
		this.session = session;
	}

	public int AccessEnterpriseWS(LLValue info) {
		return this.session.call("AccessEnterpriseWS", info);
	}

	public int AddDocument(int volumeID, int parentID, String name, String path, LLValue objInfo, LLValue versionInfo) {
		byte[] data = read("AddDocument", path);
		return data == null ? this.session.getStatus()
				: this.session.call("AddDocument", volumeID, parentID, name, new File(path).getName(), data, objInfo, versionInfo);
	}

	public int CreateVersion(int volumeID, int nodeID, String path, LLValue versionInfo) {
		byte[] data = read("CreateVersion", path);
		return data == null ? this.session.getStatus()
				: this.session.call("CreateVersion", volumeID, nodeID, new File(path).getName(), data, versionInfo);
	}

	public int FetchVersion(int volumeID, int nodeID, int version, String path) {
		Object[] args = { volumeID, nodeID, version, null };
		int status = this.session.call("FetchVersion", args);
		if (status == 0) {
			try {
				Files.write(Paths.get(path), (byte[]) args[3]);
			} catch (IOException e) {
				return this.session.result("FetchVersion", LLSession.CLIENT_FAILURE, "Datei kann nicht geschrieben werden: " + path, e.toString());
			}
		}
		return status;
	}

	public int LockVersion(int volumeID, int nodeID, int version) {
		return this.session.call("LockVersion", volumeID, nodeID, version);
	}

	public int UnlockVersion(int volumeID, int nodeID, int version) {
		return this.session.call("UnlockVersion", volumeID, nodeID, version);
	}

	public int ListVersions(int volumeID, int nodeID, LLValue versions) {
		return this.session.call("ListVersions", volumeID, nodeID, versions);
	}

	public int GetObjectInfo(int volumeID, int nodeID, LLValue info) {
		return this.session.call("GetObjectInfo", volumeID, nodeID, info);
	}

	public int UpdateObjectInfo(int volumeID, int nodeID, LLValue info) {
		return this.session.call("UpdateObjectInfo", volumeID, nodeID, info);
	}

	public int CreateObjectEx(int volumeID, int parentID, int objType, int objSubType, String name, LLValue createInfo, LLValue objInfo) {
		return this.session.call("CreateObjectEx", volumeID, parentID, objType, objSubType, name, createInfo, objInfo);
	}

	public int ListObjects(int volumeID, int parentID, String view, String filter, int permissions, LLValue children) {
		return this.session.call("ListObjects", volumeID, parentID, view, filter, permissions, children);
	}

	public int ReserveObject(int volumeID, int nodeID, int userID) {
		return this.session.call("ReserveObject", volumeID, nodeID, userID);
	}

	public int UnreserveObject(int volumeID, int nodeID) {
		return this.session.call("UnreserveObject", volumeID, nodeID);
	}

	public int FetchCategoryVersion(LLValue catID, LLValue catVersion) {
		return this.session.call("FetchCategoryVersion", catID, catVersion);
	}

	private byte[] read(String call, String path) {
		try {
			return Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			this.session.result(call, LLSession.CLIENT_FAILURE, "Datei kann nicht gelesen werden: " + path, e.toString());
			return null;
		}
	}
}
