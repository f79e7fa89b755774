/*
 * Runs every command against one DocumentServer that the class-level setup starts only once. Nodes
 * and users made by one test therefore stay in place for the later ones, so no test relies on run
 * order. Each test builds the documents it needs and reads their IDs back out of the printed text
 * with find. Every invocation goes through runAs, which puts the connection and login options
 * first, and then through main, which gathers standard output and standard error into one string.
 * The tests match that string exactly or by regular expression, and several error cases also check
 * that the session failure appears only once.
 */
package com.hp.livelink.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.opentext.api.DocumentServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Startet den Stand-in-Server auf einem freien Port und ruft LapiCommand.main auf wie von der
 * Kommandozeile; geprueft wird, was das Programm ausgibt.
 */
public class LapiCommandTest {

	/**
	 * Matches the ID of the Enterprise Workspace node, the first node the DocumentServer
	 * constructor creates while nextID starts at 2000.
	 */
	private static final String WORKSPACE_ID = "2000";
	/**
	 * The constructor gives 2000 to the workspace, 2001 to the search broker and 2002 to the
	 * Kundendaten category node, so this ID holds only while those three steps keep that order.
	 */
	private static final String CATEGORY_ID  = "2002";

	/**
	 * Set once in startServer; kept as a String because it goes straight into the argument array.
	 */
	private static String port;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port, and loopback keeps the server local; binding
		// here, before the thread starts, means no test can connect before the socket exists.
		ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		port = String.valueOf(socket.getLocalPort());
		// This admin password must equal the one run passes with -P, or every call ends in a login
		// failure.
		Thread server = new Thread(() -> new DocumentServer("secret").serve(socket));
		// serve loops until the socket is closed and nothing here closes it, so a daemon thread is
		// needed to let the JVM exit after the tests.
		server.setDaemon(true);
		server.start();
	}

	private static String runAs(String user, String password, String... args) {
		// The first eight slots hold the four fixed option pairs; a command of 4 words gives an
		// array of 12.
		String[] line = new String[args.length + 8];
		System.arraycopy(new String[] { "-host", "localhost", "-port", port, "-U", user, "-P", password }, 0, line, 0, 8);
		System.arraycopy(args, 0, line, 8, args.length);
		return main(line);
	}

	private static String main(String... line) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream out = System.out;
		PrintStream err = System.err;
		// Both streams write into the same buffer, so error text and normal output appear in the
		// order they were printed.
		System.setOut(new PrintStream(buffer, true));
		System.setErr(new PrintStream(buffer, true));
		try {
			LapiCommand.main(line);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		// Decodes with the platform default charset, the same one these PrintStreams used to
		// encode.
		return buffer.toString();
	}

	private static String run(String... args) {
		// Logs in as the Admin user that DocumentServer creates with ID 1000, which is why several
		// tests expect 1000 as owner or reserver.
		return runAs("Admin", "secret", args);
	}

	private static String file(String content) throws Exception {
		// The name is lapi, digits and .txt; listVersionsListsAll matches exactly that shape,
		// because only the file's name reaches the server, not its path.
		File file = File.createTempFile("lapi", ".txt");
		file.deleteOnExit();
		// getBytes uses the default charset, as do the checkout assertions, so the contents
		// compare byte for byte.
		Files.write(file.toPath(), content.getBytes());
		return file.getPath();
	}

	private static String find(String regex, String text) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		// The whole output serves as the failure message, so a failed match shows what the command
		// printed; the regex needs a capturing group 1.
		assertTrue(text, matcher.find());
		return matcher.group(1);
	}

	private static String addDoc(String name, String content) throws Exception {
		// A new document always starts at version 1; the pattern checks that and returns only the
		// digits after docID=.
		return find("OK, docID=(\\d+), version=1, time=", run("-C", "addDoc", "-name", name, "-path", file(content)));
	}

	private static String query(String broker, String where, String startAt, String howMany) {
		// Only OTName and OTDataID are selected, the two fields the server's queryRecord accepts;
		// the other query options are passed as 0.
		return run("-C", "applyQuery", "-qbr", broker, "-qsl", "OTName,OTDataID", "-qwh", where, "-qsb", "0", "-qrb", "0", "-qsa", startAt, "-qhm", howMany, "-qqc", "0");
	}

	private static int count(String text, String part) {
		// Limit -1 keeps trailing empty pieces, so each occurrence adds one piece: "axbx" split on
		// "x" gives "a", "b", "" and a count of 2, where the default limit would drop the last
		// piece and give 1. Quoting makes regex characters in part count literally.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	// ------------------------ die Kommandos -------------

	@Test
	public void addDocAnswersFirstVersion() throws Exception {
		String output = run("-C", "addDoc", "-name", "Angebot", "-path", file("erste"));
		// \R accepts whatever line break is printed, and matches requires this one line to be the
		// whole output.
		assertTrue(output, output.matches("OK, docID=\\d+, version=1, time=.+\\R"));
	}

	@Test
	public void addVersionAddsNextVersion() throws Exception {
		String docID = addDoc("Vertrag", "eins");
		assertTrue(run("-C", "addVersion", "-did", docID, "-path", file("zwei")).startsWith("OK, version=2, time="));
	}

	@Test
	public void lockVersion() throws Exception {
		String docID = addDoc("Protokoll", "text");
		assertEquals("LOCKED, docID=" + docID + ",versionID=1", run("-C", "lock", "-did", docID, "-ver", "1").trim());
	}

	@Test
	public void unlockVersion() throws Exception {
		String docID = addDoc("Notiz", "text");
		run("-C", "lock", "-did", docID);
		// No -ver is given, and the answer reports version=0, the number that
		// DocumentServer.version treats as the latest version.
		assertEquals("UNLOCKED, docID=" + docID + ", version=0", run("-C", "unlock", "-did", docID).trim());
	}

	@Test
	public void checkoutWritesVersionAskedFor() throws Exception {
		String docID = addDoc("Bericht", "Fassung 1");
		run("-C", "addVersion", "-did", docID, "-path", file("Fassung 2"));
		// The empty temp file only provides a path for checkout to overwrite; both fetches reuse
		// it.
		String target = file("");
		assertEquals("FETCHED, docID=" + docID, run("-C", "checkout", "-did", docID, "-ver", "1", "-path", target).trim());
		assertArrayEquals("Fassung 1".getBytes(), Files.readAllBytes(new File(target).toPath()));
		// Without -ver the assertion expects the newest content, Fassung 2.
		run("-C", "checkout", "-did", docID, "-path", target);
		assertArrayEquals("Fassung 2".getBytes(), Files.readAllBytes(new File(target).toPath()));
	}

	@Test
	public void listVersionsListsAll() throws Exception {
		String docID = addDoc("Liste", "a");
		String second = file("b");
		run("-C", "addVersion", "-did", docID, "-path", second);
		String[] lines = run("-C", "listVersions", "-did", docID).trim().split("\\R");
		assertEquals(2, lines.length);
		// The pattern expects docID, version number, temp file name, a date shaped like
		// dd.MM.yyyy, owner 1000 and docID again, since the server's version record keeps the node
		// ID under ID.
		assertTrue(lines[0], lines[0].matches(docID + ",1,lapi\\d+\\.txt,\\d\\d\\.\\d\\d\\.\\d{4},1000," + docID));
		// Only the start of the second line is checked; its name part is the bare file name of the
		// second temp file.
		assertTrue(lines[1], lines[1].startsWith(docID + ",2," + new File(second).getName() + ","));
	}

	@Test
	public void statusIsStoredInObjectInfo() throws Exception {
		String docID = addDoc("Status", "x");
		assertEquals("OK", run("-C", "status", "-did", docID, "-s", "7").trim());
		// With -d the command also prints the object info; newNode sets ExAtt2 to 0 on every node,
		// so a 7 there shows the status reached the node.
		assertTrue(find("Returned objectInfo=(.*)", run("-C", "status", "-did", docID, "-s", "7", "-d")).contains(", ExAtt2=7,"));
	}

	@Test
	public void ownerIsStoredInObjectInfo() throws Exception {
		String docID = addDoc("Besitz", "x");
		assertEquals("OK", run("-C", "owner", "-did", docID, "-uid", "4711").trim());
		// newNode sets UserID to the creating user, 1000 here, so 4711 shows the owner change was
		// stored.
		assertTrue(find("Returned objectInfo=(.*)", run("-C", "owner", "-did", docID, "-uid", "4711", "-d")).contains(", UserID=4711,"));
	}

	@Test
	public void createDirCreatesFolderInWorkspace() {
		String output = run("-C", "createDir", "-dir", "Akten", "-d");
		assertTrue(output, output.endsWith("OK" + System.lineSeparator()));
		// No parent option is passed, yet the folder's ParentID must be the workspace; SubType 0
		// marks it as a folder like the workspace node.
		assertTrue(output, output.contains("ParentID=" + WORKSPACE_ID + ", Name=Akten, SubType=0,"));
	}

	@Test
	public void listObjectsListsDocumentsNotFolders() throws Exception {
		run("-C", "createDir", "-dir", "Ablage");
		String docID = addDoc("Rechnung", "x");
		String output = run("-C", "listObjects", "-pfid", WORKSPACE_ID);
		// MULTILINE lets ^ and $ match at every line, because the listing also holds nodes from
		// earlier tests. The folder is created first, so a missing ,Ablage, shows that folders are
		// filtered out rather than simply absent.
		assertTrue(output, Pattern.compile("^\\d+,Rechnung," + docID + "$", Pattern.MULTILINE).matcher(output).find());
		assertTrue(output, !output.contains(",Ablage,"));
	}

	@Test
	public void createdUserLogsInWithDefaultPassword() {
		assertTrue(run("-C", "createUser", "-nu", "Schulz").matches("OK, userID=\\d+\\R"));
		String output = runAs("Schulz", "CHANGE_ME", "-C", "listObjects", "-pfid", WORKSPACE_ID);
		// No -nup was given, so the default CHANGE_ME must work; the absence of Session failure is
		// the only sign that the login succeeded.
		assertTrue(output, !output.contains("Session failure"));
	}

	@Test
	public void reserveObjectRecordsCurrentUser() throws Exception {
		String docID = addDoc("Reserviert", "x");
		assertEquals("RESERVED, docID=" + docID + ",reservedBy=1000", run("-C", "reserveObject", "-did", docID).trim());
		// status 0 is sent only to get the object info printed with -d; ReservedBy must hold 1000,
		// the ID of the logged-in Admin.
		assertTrue(find("Returned objectInfo=(.*)", run("-C", "status", "-did", docID, "-s", "0", "-d")).contains(", ReservedBy=1000"));
	}

	@Test
	public void unreserveObject() throws Exception {
		String docID = addDoc("Frei", "x");
		run("-C", "reserveObject", "-did", docID);
		assertEquals("UNRESERVED, docID=" + docID, run("-C", "unreserveObject", "-did", docID).trim());
	}

	@Test
	public void resCoutObjectReservesAndWritesFile() throws Exception {
		String docID = addDoc("Ausgeliehen", "Inhalt");
		String target = file("");
		String output = run("-C", "resCoutObject", "-did", docID, "-path", target);
		// Both answers appear in order, reservation first, joined by the platform line separator
		// that println writes.
		assertEquals("RESERVED, docID=" + docID + ",reservedBy=1000" + System.lineSeparator() + "FETCHED, docID=" + docID, output.trim());
		assertArrayEquals("Inhalt".getBytes(), Files.readAllBytes(new File(target).toPath()));
	}

	@Test
	public void unresCinObjectUnreservesAndAddsVersion() throws Exception {
		String docID = addDoc("Zurueck", "alt");
		run("-C", "reserveObject", "-did", docID);
		String output = run("-C", "unresCinObject", "-did", docID, "-path", file("neu"));
		assertTrue(output, output.startsWith("UNRESERVED, docID=" + docID + System.lineSeparator() + "OK, version=2, time="));
	}

	@Test
	public void applyQueryFindsNamesFromStartAtForHowMany() throws Exception {
		addDoc("Quartal Nord", "x");
		addDoc("Jahresbericht", "x");
		String docID = addDoc("Quartal Sued", "x");
		// Only the two Quartal documents match, visited in node-ID order. The hit counter reaches
		// 1 at Quartal Nord, which is below startAt 2 and so skipped. It reaches 2 at Quartal
		// Sued, which is kept, and howMany 1 stops there.
		assertEquals("0,Quartal Sued," + docID, query("Enterprise", "QUARTAL", "2", "1").trim());
	}

	@Test
	public void attrInfoFieldPrintsFieldOfAttributeInSet() {
		// The set path Anschrift leads AttrGetInfo into the nested set of category 2002, whose
		// Strasse attribute carries this display name.
		assertEquals("Strasse und Hausnummer", run("-C", "attrInfoField", "-pfid", CATEGORY_ID, "-spt", "Anschrift", "-atn", "Strasse", "-afn", "DisplayName").trim());
	}

	// ------------------------ Fehlerfaelle -------------

	@Test
	public void missingParameterIsReported() {
		assertTrue(run("-C", "listVersions").startsWith("Fehlender Parameter fuer Kommando listVersions: docID"));
	}

	@Test
	public void undefinedCommandIsReported() {
		String output = run("-C", "delete");
		assertTrue(output, output.startsWith("Undefiniertes Kommando: delete"));
		assertTrue(output, output.contains("Unterstuetzte Kommandos sind: addDoc, addVersion,"));
	}

	@Test
	public void missingRequiredOptionIsReported() {
		// main is called directly, so -host, -port and -P are all missing; the expected text
		// starts with the option parser's report on P.
		assertTrue(main("-C", "lock", "-U", "Admin").startsWith("Fehler:Missing required option: P"));
	}

	@Test
	public void wrongPasswordIsReportedOnce() {
		String output = runAs("Admin", "falsch", "-C", "listObjects", "-pfid", WORKSPACE_ID);
		// The count must be exactly 1, so a report printed twice fails too; the message comes from
		// the server's login check and names the user.
		assertEquals(output, 1, count(output, "Session failure status is"));
		assertTrue(output, output.contains("Message=Anmeldung fehlgeschlagen fuer User Admin"));
	}

	@Test
	public void unknownDocumentIsReportedOnce() {
		String output = run("-C", "listVersions", "-did", "99999");
		// 99999 lies far above any ID the shared server hands out during this run, so the node
		// lookup fails.
		assertEquals(output, 1, count(output, "Session failure status is"));
		assertTrue(output, output.contains("Message=Unbekannter Knoten 99999"));
	}

	@Test
	public void existingUserIsRefused() {
		run("-C", "createUser", "-nu", "Meier", "-nup", "geheim");
		// Only the second call's output is checked; the server refuses any name already in its
		// user map.
		String output = run("-C", "createUser", "-nu", "Meier", "-nup", "anders");
		assertEquals(output, 1, count(output, "Session failure status is"));
		assertTrue(output, output.contains("Message=User Meier existiert bereits"));
	}

	@Test
	public void reservedObjectIsRefused() throws Exception {
		String docID = addDoc("Doppelt", "x");
		run("-C", "reserveObject", "-did", docID);
		// The first reservation set ReservedBy, so the second fails the server's check that
		// ReservedBy is 0.
		String output = run("-C", "reserveObject", "-did", docID);
		assertTrue(output, output.contains("Message=Knoten " + docID + " ist bereits reserviert"));
	}

	@Test
	public void unknownSearchBrokerIsReported() {
		// Nirgends names no broker, and the expected text shows the ID -1 reaching the server's
		// broker check.
		assertTrue(query("Nirgends", "x", "1", "10").contains("Message=Unbekannter Search Broker -1"));
	}

	@Test
	public void unknownAttributeIsReported() {
		// Land is not among the Anschrift set's attributes, which hold only Strasse and Ort.
		String output = run("-C", "attrInfoField", "-pfid", CATEGORY_ID, "-spt", "Anschrift", "-atn", "Land", "-afn", "DisplayName");
		assertEquals(output, 1, count(output, "Session failure status is"));
		assertTrue(output, output.contains("Message=Unbekanntes Attribut Land"));
	}
}
