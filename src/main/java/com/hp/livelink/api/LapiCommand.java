package com.hp.livelink.api;

import com.opentext.api.LAPI_ATTRIBUTES;
import com.opentext.api.LAPI_DOCUMENTS;
import com.opentext.api.LAPI_SEARCH;
import com.opentext.api.LAPI_USERS;
import com.opentext.api.LLSession;
import com.opentext.api.LLValue;
import com.opentext.api.LLValueEnumeration;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Eine Kommandozeilenanwendung fuer gaengige Livelink-Operationen. 
 */
public class LapiCommand {

	// allgemeine Properties und deren Keys
	private static final String CONNECTION_PROPERTIES_FILE              = "lapicommand.properties";
	private static final String HOST_PROPERTY_NAME                      = "livelink.host";
	private static final String PORT_PROPERTY_NAME                      = "livelink.port";
	private static final String DOCUMENT_STATUS_FIELDNAME_PROPERTY_NAME = "document.status.fieldname";
	private static final String USER_DEFAULTPASSWORD_PROPERTY_NAME      = "command.user.create.password";
	private static final String USER_DEFAULTGROUPNAME_PROPERTY_NAME     = "command.user.create.groupname";

	// auszuführende API-Kommandos
	private static final String COMMAND_ADD_DOCUMENT     = "addDoc";
	private static final String COMMAND_ADD_VERSION      = "addVersion";
	private static final String COMMAND_LOCK_VERSION     = "lock";
	private static final String COMMAND_UNLOCK_VERSION   = "unlock";
	private static final String COMMAND_CHECKOUT_DOCUMENT= "checkout";
	private static final String COMMAND_LIST_VERSIONS    = "listVersions";
	private static final String COMMAND_CHANGE_STATUS    = "status";
	private static final String COMMAND_CHANGE_OWNER     = "owner";
	private static final String COMMAND_CREATE_DIRECTORY = "createDir";
	private static final String COMMAND_CREATE_USER      = "createUser";
	private static final String COMMAND_RESERVE_OBJECT   = "reserveObject";
	private static final String COMMAND_UNRESERVE_OBJECT = "unreserveObject";
	private static final String COMMAND_RESCOUT_OBJECT   = "resCoutObject";
  	private static final String COMMAND_UNRESCIN_OBJECT  = "unresCinObject";
 	private static final String COMMAND_LIST_OBJECTS     = "listObjects";  	
  	private static final String COMMAND_ATTR_INFO_FIELD  = "attrInfoField";
	private static final String COMMAND_APPLY_QUERY      = "applyQuery";
	
	/**
	 * Order here is the order commands appear in the help text and in the "Unterstuetzte
	 * Kommandos" message; adding a command needs an entry here and a branch in main.
	 */
	private static final String ALL_COMMANDS[] = {
										COMMAND_ADD_DOCUMENT, 
										COMMAND_ADD_VERSION,
										COMMAND_LOCK_VERSION,
										COMMAND_UNLOCK_VERSION,
										COMMAND_CHECKOUT_DOCUMENT,
										COMMAND_LIST_VERSIONS,
										COMMAND_CHANGE_STATUS,
										COMMAND_CHANGE_OWNER,
										COMMAND_CREATE_DIRECTORY,
										COMMAND_CREATE_USER,
										COMMAND_RESERVE_OBJECT,
										COMMAND_UNRESERVE_OBJECT,
										COMMAND_RESCOUT_OBJECT,										
										COMMAND_UNRESCIN_OBJECT,
  										COMMAND_LIST_OBJECTS,
  										COMMAND_ATTR_INFO_FIELD,
										COMMAND_APPLY_QUERY										
	};
	
	/**
	 * Used for the help text and as a fallback in main; contains() is case-sensitive while main
	 * dispatches with equalsIgnoreCase, so a command differing only in case that has no branch
	 * reports as undefined.
	 */
	private static final List ALL_COMMANDS_LIST = Arrays.asList(ALL_COMMANDS);

	
	// Parameter-Namen
	private static final String OPTION_COMMAND          = "command";
	private static final String OPTION_HOST             = "host";
	private static final String OPTION_PORT             = "port";
	private static final String OPTION_USERNAME         = "username";
	private static final String OPTION_PASSWORD         = "password";
	private static final String OPTION_DOCUMENT_ID      = "docID";
	private static final String OPTION_DOCUMENT_NAME    = "docName";
	private static final String OPTION_DOCUMENT_PATH    = "docPath";
	private static final String OPTION_VERSION_NUMBER   = "version";
	private static final String OPTION_STATUS           = "status";
	private static final String OPTION_USER_ID          = "userID";	
	private static final String OPTION_DIRECTORY        = "directory";
	private static final String OPTION_NEW_USER			= "newUser";
	private static final String OPTION_NEW_USER_PASSWORD= "newUserPassword";
	private static final String OPTION_NEW_USER_GROUP	= "newUserGroup";
	private static final String OPTION_PARENT_FOLDER_ID	= "parentFolderID";
	private static final String OPTION_ATTR_NAME 		= "attrName";
	private static final String OPTION_ATTR_INFO_FIELD_NAME 	= "attrInfoFieldName";
	private static final String OPTION_SET_PATH 		= "setPath";
	private static final String OPTION_AQ_SEARCH_BROKER = "searchBroker";
	private static final String OPTION_AQ_SELLIST 		= "selList";
	private static final String OPTION_AQ_WHERE 		= "where";
	private static final String OPTION_AQ_SORTBY 		= "sortBy";
	private static final String OPTION_AQ_RANKBY 		= "rankBy";
	private static final String OPTION_AQ_STARTAT 		= "startAt";
	private static final String OPTION_AQ_FORHOWMANY	= "forHowMany";
	private static final String OPTION_AQ_QCONVERSATION = "qConversation";

	// default-Belegungen der optionalen Parameter
	private static final String NEW_USER_DEFAULT_PASSWORD = "CHANGE_ME";
	private static final String NEW_USER_DEFAULT_GROUP    = "Standardgruppe";
	
	// einkompilierte Befehlsparameter
	private static Options options = null;
	
	// Die Property-Datei mit allen benötigten Konfigurationsparametern
	private Properties lapiProps = null;
		
	// Konfigurationsparameter für die Connection zum Livelink
	private String host = null; 
	private int port = 0;
	private String statusField = "ExAtt2";
	private String defaultPassword  = NEW_USER_DEFAULT_PASSWORD; 
	private String defaultGroupName = NEW_USER_DEFAULT_GROUP;

	private boolean verbose= false;
	private boolean debug  = false;

	
	// Session-Objekte
	private LLSession session = null;	
	private LAPI_DOCUMENTS lapiDocuments = null;
	private LAPI_USERS lapiUsers = null;
	private LAPI_SEARCH lapiSearch = null;
	private LAPI_ATTRIBUTES lapiAttr = null;

	
	static {
		options = new Options();

		// Command, username and password are required options, so parse() throws ParseException
		// when any of them is missing, before any session is created.
		Option commandOption = new Option("C", OPTION_COMMAND, true, "Das auszufuehrende Kommando. Ist eines von: " + getCommandList());
		commandOption.setRequired(true);
		options.addOption(commandOption);
		
		options.addOption(OPTION_HOST, true, "Der Livelink-Host (Name oder IP-Adresse)");
		options.addOption(OPTION_PORT, true, "Der Port auf dem Livelink-Host");
		
		Option usernameOption = new Option("U", OPTION_USERNAME, true, "Der Benutzername des ausfuehrenden Users");
		usernameOption.setRequired(true);
		options.addOption(usernameOption);

		Option passwortOption = new Option("P", OPTION_PASSWORD, true, "Das Passwort des ausfuehrenden Users");
		passwortOption.setRequired(true);
		options.addOption(passwortOption);

		options.addOption("did", OPTION_DOCUMENT_ID, true, "Die Document Id des betroffenen Dokuments");
		options.addOption("ver", OPTION_VERSION_NUMBER, true, "Die Versionsnummer des betroffenen Dokuments; falls nicht gesetzt wird die letzte Version genommen.");
		options.addOption("name", OPTION_DOCUMENT_NAME, true, "Der Name des Dokuments (fuer addDoc und addVersion)");
		options.addOption("path", OPTION_DOCUMENT_PATH, true, "Der Pfad zum Dokument (fuer addDoc und addVersion)");
		options.addOption("s", OPTION_STATUS, true, "Der neue Status(fuer Kommando status)");
		options.addOption("uid", OPTION_USER_ID, true, "Die UserId (vom neuen Owner bei Kommando owner)");
		options.addOption("dir", OPTION_DIRECTORY, true, "Der Verzeichnisname (fuer Kommando createDir)");
		options.addOption("nu", OPTION_NEW_USER, true, "Der Username des neuen Users (fuer Kommando createUser)");
		options.addOption("nup", OPTION_NEW_USER_PASSWORD, true, "Das Passwort des neuen Users (fuer Kommando createUser); falls nicht gesetzt wird ein Default-Passwort verwendet: " + NEW_USER_DEFAULT_PASSWORD);
		options.addOption("nug", OPTION_NEW_USER_GROUP, true, "Die Gruppe des neuen Users (fuer Kommando createUser) falls nicht gesetzt wird eine Default-Gruppe verwendet: " + NEW_USER_DEFAULT_GROUP);		
		options.addOption("pfid", OPTION_PARENT_FOLDER_ID, true, "Parent folder ID");
		options.addOption("atn", OPTION_ATTR_NAME, true, "Attribute name");
		options.addOption("afn", OPTION_ATTR_INFO_FIELD_NAME, true, "Attribute info field name");
		options.addOption("spt", OPTION_SET_PATH, true, "name of an existing attribute of type Set");
		options.addOption("qbr", OPTION_AQ_SEARCH_BROKER, true, "qbr-TBD !");
		options.addOption("qsl", OPTION_AQ_SELLIST, true, "qsl-TBD !");
		options.addOption("qwh", OPTION_AQ_WHERE, true, "qwh-TBD !");
		options.addOption("qsb", OPTION_AQ_SORTBY, true, "qsb-TBD !");
		options.addOption("qrb", OPTION_AQ_RANKBY, true, "qrb-TBD !");
		options.addOption("qsa", OPTION_AQ_STARTAT, true, "qsa-TBD !");
		options.addOption("qhm", OPTION_AQ_FORHOWMANY, true, "qhm-TBD !");
		options.addOption("qqc", OPTION_AQ_QCONVERSATION, true, "qqc-TBD !");
		options.addOption("v", false, "verbose mode");
		options.addOption("d", false, "debug mode - gibt komplette Livelink-Objekte aus");
	}

	
	/**
	 * Host and port given here override those from the properties file, but only when host is
	 * non-null; a null host keeps the file values, including its port.
	 */
	public LapiCommand(String host, int port, String username, String password, boolean verbose, boolean debug) {
		
		this.verbose = verbose;
		this.debug = debug;
		
		// Must run before the host check so a host from lapicommand.properties can stand in for a
		// missing command-line host.
		loadProperties(); 

		if (host != null) {	
			this.host = host;
			this.port = port;			
		}
		
		// With no host from either source the process exits with -1 after printing usage; no
		// session or API object is created.
		if (this.host != null) {			
			// The session is only constructed here; login failures surface later through status
			// codes of the first LAPI call and handleErrors.
			this.session = new LLSession(this.host, this.port, "", username, password, null);
			this.lapiDocuments = new LAPI_DOCUMENTS(this.session);
			this.lapiUsers = new LAPI_USERS(this.session);
			this.lapiSearch = new LAPI_SEARCH(this.session);
			this.lapiAttr = new LAPI_ATTRIBUTES(this.session);
			printVerbose("LLSession zu Host " + this.host + " an Port " + this.port + " mit User "+username + " initialisiert.");
		}
		else {
			System.err.println("Der Hostname muss entweder konfiguriert oder beim Aufruf als Parameter uebergeben werden.");
			printUsage();	
			System.exit(-1);
		}
		
	}
	
	/**
	 * Default-Konstruktor mit Host/Port aus Properties-File und anliegenden Parametern
	 * 
	 * @param username
	 * @param password
	 * @param verbose
	 * @param debug
	 */
	public LapiCommand(String username, String password, boolean verbose, boolean debug) {
		// Passing a null host makes the properties file the only source of host and port.
		this(null, 0, username, password, verbose, debug);
	}

	/**
	 * Loaded from the system class path; a missing file is only reported in verbose mode and
	 * leaves host null, so the constructor then exits.
	 */
	private void loadProperties() {
		InputStream inputStream = ClassLoader.getSystemResourceAsStream(CONNECTION_PROPERTIES_FILE);
		if (inputStream != null) {
		 
	    	try (inputStream) {
	    		this.lapiProps = new Properties();
	    		this.lapiProps.load(inputStream);
	    		
	    		this.host = this.lapiProps.getProperty(HOST_PROPERTY_NAME);
	    		// A non-numeric port value throws NumberFormatException, which is not caught here
	    		// and propagates out of the constructor.
	    		if (this.lapiProps.getProperty(PORT_PROPERTY_NAME) != null) {
	    			this.port = Integer.parseInt(this.lapiProps.getProperty(PORT_PROPERTY_NAME));
	    		}
	    		if (this.lapiProps.getProperty(DOCUMENT_STATUS_FIELDNAME_PROPERTY_NAME) != null) {
	    			this.statusField = this.lapiProps.getProperty(DOCUMENT_STATUS_FIELDNAME_PROPERTY_NAME);
	    		}
	    		if (this.lapiProps.getProperty(USER_DEFAULTPASSWORD_PROPERTY_NAME) != null) {
	    			this.defaultPassword = this.lapiProps.getProperty(USER_DEFAULTPASSWORD_PROPERTY_NAME);
	    		}
	    		if (this.lapiProps.getProperty(USER_DEFAULTGROUPNAME_PROPERTY_NAME) != null) {
	    			this.defaultGroupName = this.lapiProps.getProperty(USER_DEFAULTGROUPNAME_PROPERTY_NAME);
	    		}
	    		
	    		
	        } catch (IOException e) {
	        	System.err.println(e);
	        }
		}
		else {
			printVerbose("Property File: " + CONNECTION_PROPERTIES_FILE + " konnte nicht geladen werden");
		}		
	}
	
	/**
	 * The entry-point
	 * 
	 * @param args the parameters
	 */
	public static void main(String[] args) {

		// create the command line parser
		CommandLineParser parser = new GnuParser();

		try {
			// parse the command line arguments
			CommandLine line = parser.parse(options, args);

			// The short flags v and d are registered without long names, so only -v and -d enable
			// them.
			boolean verbose = line.hasOption('v');
			boolean debug = line.hasOption('d');
			
			String command  = line.getOptionValue(OPTION_COMMAND);
			if (verbose) {
				System.out.println("-> got command: " + command);
			}

		
			String host = null;
			int port = 0;
			// Host and port are only taken when both are given; a host without a port is ignored
			// and the properties file is used instead.
			if (line.hasOption(OPTION_HOST) && line.hasOption(OPTION_PORT)) {
				host = line.getOptionValue(OPTION_HOST);
				// A non-numeric port is not a ParseException and ends up in the Throwable handler
				// below.
				port = Integer.parseInt(line.getOptionValue(OPTION_PORT));
			}
			String username = line.getOptionValue(OPTION_USERNAME);
			String password = line.getOptionValue(OPTION_PASSWORD);
			
			LapiCommand lapiCommand = new LapiCommand(host, port, username, password, verbose, debug);
			
			if (COMMAND_ADD_DOCUMENT.equalsIgnoreCase(command)) {
				lapiCommand.executeAddDocument(line);
			}
			else if (COMMAND_ADD_VERSION.equalsIgnoreCase(command)) {
				lapiCommand.executeAddVersion(line);
			}
			else if (COMMAND_LOCK_VERSION.equalsIgnoreCase(command)) {
				lapiCommand.executeLockVersion(line);
			}
			else if (COMMAND_UNLOCK_VERSION.equalsIgnoreCase(command)) {
				lapiCommand.executeUnlockVersion(line);
			}
			else if (COMMAND_CHECKOUT_DOCUMENT.equalsIgnoreCase(command)) {
				lapiCommand.executeCheckout(line);
			}
			else if (COMMAND_LIST_VERSIONS.equalsIgnoreCase(command)) {
				lapiCommand.executeListVersions(line);
			}
			else if (COMMAND_CHANGE_STATUS.equalsIgnoreCase(command)) {
				lapiCommand.executeChangeStatus(line);
			}
			else if (COMMAND_CHANGE_OWNER.equalsIgnoreCase(command)) {
				lapiCommand.executeChangeOwner(line);
			}
			else if (COMMAND_CREATE_DIRECTORY.equalsIgnoreCase(command)) {
				lapiCommand.executeCreateDirectory(line);
			}
			else  if (COMMAND_CREATE_USER.equalsIgnoreCase(command)) {
				lapiCommand.executeCreateUser(line);
			}
			else if (COMMAND_RESERVE_OBJECT.equalsIgnoreCase(command)) {
				lapiCommand.executeReserveObject(line);
			}
			else if (COMMAND_UNRESERVE_OBJECT.equalsIgnoreCase(command)) {
				lapiCommand.executeUnreserveObject(line);
			}
			else if (COMMAND_RESCOUT_OBJECT.equalsIgnoreCase(command)) {
				lapiCommand.executeResCoutObject(line);
			}
			else if (COMMAND_UNRESCIN_OBJECT.equalsIgnoreCase(command)) {
				lapiCommand.executeUnresCinObject(line);
			}
			else if (COMMAND_LIST_OBJECTS.equalsIgnoreCase(command)) {
				lapiCommand.executeListObjects(line);
			}
			else if (COMMAND_ATTR_INFO_FIELD.equalsIgnoreCase(command)) {
				lapiCommand.executeAttrInfoField(line);
			}
			else if (COMMAND_APPLY_QUERY.equalsIgnoreCase(command)) {
				lapiCommand.executeApplyQuery(line);
			}
			else if (ALL_COMMANDS_LIST.contains(command)) {
				System.out.println("Kommando " + command + " wird aktuell noch nicht unterst\u00fctzt.");
			}
			else {
				System.err.println("Undefiniertes Kommando: " + command);
				System.out.println("Unterstuetzte Kommandos sind: " + getCommandList());
			}
		}
		catch (ParseException exp) {
			System.out.println("Fehler:" + exp.getMessage());
			printUsage();
		}
		catch (Throwable e) {
			System.err.println("Application encountered an exception: " + e.getMessage());
			e.printStackTrace(System.err);
		}
	}
		

	/*
	 * Zugriff auf den Enterprise Workspace und zurueckliefern der Workspace-Info
	 */
	private LLValue accessEnterpriseWS() {

		// lapiDocuments is null only if no session was built, which the constructor prevents by
		// exiting; the check still routes that case to the callers' handleErrors.
		if (this.lapiDocuments != null) {
			
		    LLValue entInfo = new LLValue().setAssocNotSet();
	    	int status = lapiDocuments.AccessEnterpriseWS(entInfo);
	    	printDebug("EnterpriseWSInfo=" + entInfo);
	    	
	    	if (status == 0) {
	    		printVerbose("Access to Enterprise Workspace successful");
			    return entInfo;
	    	}
	    	
		}
		// Errors are printed by the callers, which call handleErrors on a null result.
	    return null;
	}
	
	
	// ------------------------ die einzelnen auszufuehrenden Befehle -------------
	
	
	/**
	 * Hinzufuegen eines Dokuments. Der Name des Dokuments muessen angegeben werden (Parameter docName), sowie der Pfad
	 * zum Dokumentspeicherort des Rechners, auf dem die Anwendung ausgefuehrt wird (Parameter docPath).
	 *
	 * @param line
	 */
	private void executeAddDocument(CommandLine line) {
		
		if (!optionAvailable(line, OPTION_DOCUMENT_NAME)) return;
		if (!optionAvailable(line, OPTION_DOCUMENT_PATH)) return;

		String docName = line.getOptionValue(OPTION_DOCUMENT_NAME);
		String docPath = line.getOptionValue(OPTION_DOCUMENT_PATH);
		printVerbose("Parameter: docName=" + docName);
		printVerbose("Parameter: docPath=" + docPath);
						
		// The new document is always created directly in the Enterprise Workspace root; there is
		// no option for another parent folder.
		LLValue pwsInfo = accessEnterpriseWS();		
		if (pwsInfo != null) {

			// AddDocument creates a new document node within the enterprise workspace
						
			int parentVol = pwsInfo.toInteger("VolumeID");
			int parentID = pwsInfo.toInteger("ID");
						    	
	    	LLValue objInfo = new LLValue().setAssocNotSet(); 
	    	LLValue versionInfo = new LLValue().setAssocNotSet();
	    	
	    	// objInfo and versionInfo are output parameters filled by the call; they must be assoc
	    	// values before the call.
	    	int status = lapiDocuments.AddDocument(parentVol, parentID, docName, docPath, objInfo, versionInfo);
	    	printVerbose("LAPI call AddDocument returned: " + status);
	    	
	    	if (status == 0) {
	    		printDebug("Returned objectInfo=" + objInfo);
	    		printDebug("Returned versionInfo=" + versionInfo);
			
	    		int nodeID = objInfo.toInteger("ID");
	    		int versionNumber = versionInfo.toInteger("NUMBER");
	    		String timeStamp = objInfo.toString("CREATEDATE");

	    		System.out.println("OK, docID=" + nodeID + ", version=" +versionNumber + ", time=" + timeStamp);			    	
	    		return;
			}
		}
		handleErrors();
    }

	/**
	 * Hinzufuegen einer neuen Version eines bestehenden Dokuments. Die Node ID des Dokuments muss angegeben werden (Parameter docID), 
	 * sowie der Pfad zum Dokumentspeicherort des Rechners, auf dem die Anwendung ausgefuehrt wird (Parameter docPath).
	 *
	 * @param line
	 */
	private void executeAddVersion(CommandLine line) {
	
		if (!optionAvailable(line, OPTION_DOCUMENT_ID)) return;
		if (!optionAvailable(line, OPTION_DOCUMENT_PATH)) return;
				
		// docID must be an integer; otherwise NumberFormatException reaches main's Throwable
		// handler.
		int nodeID = Integer.parseInt(line.getOptionValue(OPTION_DOCUMENT_ID));
		String docPath = line.getOptionValue(OPTION_DOCUMENT_PATH);
		printVerbose("Parameter: docID=" + nodeID);
		printVerbose("Parameter: docPath=" + docPath);

		LLValue pwsInfo = accessEnterpriseWS();		
		if (pwsInfo != null) {
			
			// Only the volume is taken from the workspace; the document itself is identified by
			// docID alone.
			int parentVol = pwsInfo.toInteger("VolumeID");
						    	
	    	LLValue versionInfo = new LLValue().setAssocNotSet();
	    	
	    	int status = lapiDocuments.CreateVersion(parentVol, nodeID, docPath, versionInfo);
	    	printVerbose("LAPI call CreateVersion returned: " + status);
	    	
	    	if (status == 0) {
	    		printDebug("Returned versionInfo=" + versionInfo);

	    		int versionNumber = versionInfo.toInteger("NUMBER");
	    		String timeStamp = versionInfo.toString("CREATEDATE");

	    		System.out.println("OK, version=" +versionNumber + ", time=" + timeStamp);			    	
	    		return;
			}
		}
		handleErrors();		    	
    }

	/**
	 * Sperre einer Dokumentenversion. Diese Methode sperrt die Version einer bestimmten ID. 
	 * Die Node ID des Dokuments muss angegeben werden (Parameter docID), 
	 * ferner kann optional die Versionsnummer angegeben werden (Parameter version = 0 bedeutet, dass die letzte Version genommen wird).
	 *  
	 * @param line
	 */
	private void executeLockVersion(CommandLine line) {

		if (!optionAvailable(line, OPTION_DOCUMENT_ID)) return;

		int nodeID = Integer.parseInt(line.getOptionValue(OPTION_DOCUMENT_ID));
		// A missing version option defaults to 0, which the doc comment describes as the latest
		// version.
		int versionID = Integer.parseInt(line.getOptionValue(OPTION_VERSION_NUMBER, "0"));
		printVerbose("Parameter: docID=" + nodeID);
		printVerbose("Parameter: version=" + versionID);

		LLValue pwsInfo = accessEnterpriseWS();		
		if (pwsInfo != null) {
	    	int parentVol = pwsInfo.toInteger("VolumeID");
	    	
	    	int status = lapiDocuments.LockVersion(parentVol, nodeID, versionID);
	    	printVerbose("LAPI call LockVersion returned: " + status);
	    	
	    	if (status == 0) {
	    		System.out.println("LOCKED, docID=" + nodeID + ",versionID=" + versionID);			    	
	    		return;
	    	}
		}	
		handleErrors();
	}



	/**
	 * Entsperren einer Dokumentenversion. Diese Methode entsperrt die Version einer bestimmten ID. 
	 * Die Node ID des Dokuments muss angegeben werden (Parameter docID), 
	 * ferner kann optional die Versionsnummer angegeben werden (Parameter version = 0 bedeutet, dass die letzte Version genommen wird).
	 *  
	 * @param line
	 */
	private void executeUnlockVersion(CommandLine line) {

		if (!optionAvailable(line, OPTION_DOCUMENT_ID)) return;

		int docID = Integer.parseInt(line.getOptionValue(OPTION_DOCUMENT_ID));
		int versionID = Integer.parseInt(line.getOptionValue(OPTION_VERSION_NUMBER, "0"));
		printVerbose("Parameter: docID=" + docID);
		printVerbose("Parameter: version=" + versionID);

		LLValue pwsInfo = accessEnterpriseWS();		
		if (pwsInfo != null) {
	    	int parentVol = pwsInfo.toInteger("VolumeID");
	    	
	    	int status = lapiDocuments.UnlockVersion(parentVol, docID, versionID);
	    	printVerbose("LAPI call UnlockVersion returned: " + status);
	    	
	    	if (status == 0) {
	    		System.out.println("UNLOCKED, docID=" + docID + ", version=" + versionID);			    	
	    		return;
	    	}
		}	
		handleErrors();
	}

	/**
	 * Checkout eines Dokuments in ein lokales Verzeichnis. Diese Methode laedt die Version eines Dokuments einer bestimmten ID 
	 * in das vorgegebene lokale Verzeichnis.
	 * Die Node ID des Dokuments muss angegeben werden (Parameter docID), ferner kann optional die Versionsnummer angegeben werden 
	 * (Parameter version = 0 bedeutet, dass die letzte Version genommen wird). Ferner ist der Pfad im lokalen Dateisystem anzugeben
	 * (Parameter docPath).
	 *  
	 * @param line
	 */
	private void executeCheckout(CommandLine line) {

		if (!optionAvailable(line, OPTION_DOCUMENT_ID)) return;
		if (!optionAvailable(line, OPTION_DOCUMENT_PATH)) return;

		int docID = Integer.parseInt(line.getOptionValue(OPTION_DOCUMENT_ID));
		int versionID = Integer.parseInt(line.getOptionValue(OPTION_VERSION_NUMBER, "0"));
		String docPath = line.getOptionValue(OPTION_DOCUMENT_PATH);
		printVerbose("Parameter: docID=" + docID);
		printVerbose("Parameter: version=" + versionID);
		printVerbose("Parameter: docPath=" + docPath);

		LLValue pwsInfo = accessEnterpriseWS();		
		if (pwsInfo != null) {
	    	int parentVol = pwsInfo.toInteger("VolumeID");
	    	
	    	// docPath is a path on the local machine the file is written to.
	    	int status = lapiDocuments.FetchVersion(parentVol, docID, versionID, docPath);
	    	printVerbose("LAPI call FetchVersion returned: " + status);
	    	
	    	if (status == 0) {
	    		System.out.println("FETCHED, docID=" + docID);
	    		return;
	    	}
		}	
		handleErrors();
	}


	/**
	 * Sperren eines Objekts, gefolgt von Checkout eines Dokuments in ein lokales Verzeichnis.
	 * Diese Methode sperrt das Objekt mit der angegebenen ID und fuehrt anschliessend einen Checkout eines Dokuments in das angegebene 
	 * lokale Verzeichnis durch.
	 * Die Node ID des Dokuments muss angegeben werden (Parameter docID), ferner kann optional die Versionsnummer angegeben werden 
	 * (Parameter version = 0 bedeutet, dass die letzte Version genommen wird). Ferner ist der Pfad im lokalen Dateisystem anzugeben
	 * (Parameter docPath).
	 *
	 * @param line
	 */
	private void executeResCoutObject(CommandLine line) {
	
		if (!optionAvailable(line, OPTION_DOCUMENT_ID)) return;
		if (!optionAvailable(line, OPTION_DOCUMENT_PATH)) return;

		int docID = Integer.parseInt(line.getOptionValue(OPTION_DOCUMENT_ID));
		int versionID = Integer.parseInt(line.getOptionValue(OPTION_VERSION_NUMBER, "0"));
		String docPath = line.getOptionValue(OPTION_DOCUMENT_PATH);
		printVerbose("Parameter: docID=" + docID);
		printVerbose("Parameter: version=" + versionID);
		printVerbose("Parameter: docPath=" + docPath);

		LLValue pwsInfo = accessEnterpriseWS();		
		if (pwsInfo != null) {
	    	int parentVol = pwsInfo.toInteger("VolumeID");
	  
			// GetCurrentUserID writes the current user ID into pwsInfo, overwriting the workspace
			// info; the VolumeID must therefore be read before this line. That user ID reserves the
			// object.
			lapiUsers.GetCurrentUserID(pwsInfo);
			int status = lapiDocuments.ReserveObject(parentVol, docID, pwsInfo.toInteger());
	    	printVerbose("LAPI call ReserveObject returned: " + status);
	    	
	    	if (status == 0) {
	    		// pwsInfo.toInteger() prints the user ID stored by GetCurrentUserID above, not
	    		// workspace data.
	    		System.out.println("RESERVED, docID=" + docID + ",reservedBy=" + pwsInfo.toInteger());
	    		
	    		// Runs only if the reservation succeeded; if the fetch then fails the object stays
	    		// reserved.
	    		status = lapiDocuments.FetchVersion(parentVol, docID, versionID, docPath);
		    	printVerbose("LAPI call FetchVersion returned: " + status);

		    	if (status == 0) {
		    		System.out.println("FETCHED, docID=" + docID);
		    		return;
		    	}
	    	}
		}
		handleErrors();
	}
	

	/**
	 * Entsperren eines Objekts, gefolgt von Hinzufuegen einer neuen Version eines bestehenden Dokuments.
	 * Diese Methode entsperrt das Objekt mit der angegebenen ID und legt anschliessend aus der Datei im lokalen
	 * Dateisystem eine neue Version an. Die Node ID des Dokuments muss angegeben werden (Parameter docID),
	 * ferner ist der Pfad im lokalen Dateisystem anzugeben (Parameter docPath).
	 *
	 * @param line
	 */
	private void executeUnresCinObject(CommandLine line) {

		if (!optionAvailable(line, OPTION_DOCUMENT_ID)) return;
		if (!optionAvailable(line, OPTION_DOCUMENT_PATH)) return;

		int nodeID = Integer.parseInt(line.getOptionValue(OPTION_DOCUMENT_ID));
		String docPath = line.getOptionValue(OPTION_DOCUMENT_PATH);
		printVerbose("Parameter: docID=" + nodeID);
		printVerbose("Parameter: docPath=" + docPath);

		LLValue pwsInfo = accessEnterpriseWS();		
		if (pwsInfo != null) {
	    	int parentVol = pwsInfo.toInteger("VolumeID");

	    	// Unreserve comes before CreateVersion; if CreateVersion then fails the object is
	    	// already unreserved.
	    	int status = lapiDocuments.UnreserveObject(parentVol, nodeID);
	    	printVerbose("LAPI call UnreserveObject returned: " + status);
	    	
	    	if (status == 0) {
	    		System.out.println("UNRESERVED, docID=" + nodeID);
	    		
	    		LLValue versionInfo = new LLValue().setAssocNotSet();
		    	
		    	status = lapiDocuments.CreateVersion(parentVol, nodeID, docPath, versionInfo);
		    	printVerbose("LAPI call CreateVersion returned: " + status);
		    	
		    	if (status == 0) {
		    		printDebug("Returned versionInfo=" + versionInfo);

		    		int versionNumber = versionInfo.toInteger("NUMBER");
		    		String timeStamp = versionInfo.toString("CREATEDATE");

		    		System.out.println("OK, version=" +versionNumber + ", time=" + timeStamp);			    	
		    		return;
		    	}
	    	}
		}
		handleErrors();
	}

	
	/**
	 * Liste der Versionen eines Dokuments. Diese Methode listet alle Versionen einer bestimmten Node ID auf. 
	 * Die Node ID des Dokuments muss angegeben werden (Parameter docID).
	 *  
	 * @param line
	 */
	private void executeListVersions(CommandLine line) {

		if (!optionAvailable(line, OPTION_DOCUMENT_ID)) return;
				
		int nodeID = Integer.parseInt(line.getOptionValue(OPTION_DOCUMENT_ID));
		printVerbose("Parameter: docID=" + nodeID);
		
		LLValue pwsInfo = accessEnterpriseWS();		
		if (pwsInfo != null) {
	    	int parentVol = pwsInfo.toInteger("VolumeID");

	    	// Output parameter; the call fills it with a list of version records that is
	    	// enumerated below.
	    	LLValue versions = new LLValue().setAssocNotSet();
	    	int status = lapiDocuments.ListVersions(parentVol, nodeID, versions);
	    	printVerbose("LAPI call ListVersions returned: " + status);
	    	
	    	if (status == 0) {
	    			    		
	    		LLValueEnumeration enu = versions.enumerateValues();
	    		while (enu.hasMoreElements()) {
	    			LLValue version = (LLValue) enu.nextElement();
	    			int docVersion = version.toInteger("NUMBER");
	    			String id = version.toString("ID");
	    			String filename = version.toString("FILENAME");
	    			int owner = version.toInteger("OWNER");
		    		Date timeStamp = version.toDate("CREATEDATE");
		    		// A new formatter is created per version; SimpleDateFormat is not thread-safe,
		    		// but here it is only used locally.
		    		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
		    		String myDate = formatter.format(timeStamp);
		    			    			    		
	    			// The id is printed both first and last in each line, e.g.
	    			// "12345,3,file.doc,01.02.2020,1000,12345".
	    			System.out.println(id + "," + docVersion + "," + filename + "," + myDate + "," + owner + "," + id);
	    		}

	    		return;
	    	}
		}
		handleErrors();		
	}
	
	
	/**
	 * Aendern des Status eines Dokuments. Diese Methode aendert den Status eines Dokuments mit der angegebenen ID. 
	 * Die Node ID des Dokuments muss angegeben werden (Parameter docID), ferner ist der neue Status anzugeben (Parameter status).
	 *   
	 * @param line
	 */
	private void executeChangeStatus(CommandLine line) {

		if (!optionAvailable(line, OPTION_DOCUMENT_ID)) return;
		if (!optionAvailable(line, OPTION_STATUS)) return;

		int nodeID = Integer.parseInt(line.getOptionValue(OPTION_DOCUMENT_ID));
		printVerbose("Parameter: docID=" + nodeID);

		String docStatus = line.getOptionValue(OPTION_STATUS);
		printVerbose("Parameter: status=" + docStatus);
		
		LLValue pwsInfo = accessEnterpriseWS();		
		if (pwsInfo != null) {
	    	int volumeID = pwsInfo.toInteger("VolumeID");

			LLValue objectInfo = new LLValue().setAssocNotSet();
	    	int status = lapiDocuments.GetObjectInfo(volumeID, nodeID, objectInfo);
	    	printVerbose("LAPI call GetObjectInfo returned: " + status);
	    	
	    	if (status == 0) {
	    		printDebug("Returned objectInfo=" + objectInfo);

	    		// The status field name comes from document.status.fieldname or defaults to
	    		// ExAtt2; the full object info is read, changed in this one field and written
	    		// back.
	    		objectInfo.setInteger(statusField, docStatus);
	    		printDebug("Updated objectInfo=" + objectInfo);
		    	
		    	status = lapiDocuments.UpdateObjectInfo(volumeID, nodeID, objectInfo);
		    	printVerbose("LAPI call UpdateObjectInfo returned: " + status);
		    	if (status == 0) {
		    		System.out.println("OK");
		    		return;
		    	}
	    	}
		}
		handleErrors();
	}

	/**
	 * Aendern des Besitzers eines Dokuments. Diese Methode aendert den Besitzer (Owner) eines Dokuments mit der angegebenen ID. 
	 * Die Node ID des Dokuments muss angegeben werden (Parameter docID), ferner ist der neue Owner als User-ID anzugeben 
	 * (Parameter userID).
	 *   
	 * @param line
	 */
	private void executeChangeOwner(CommandLine line) {

		if (!optionAvailable(line, OPTION_DOCUMENT_ID)) return;
		if (!optionAvailable(line, OPTION_USER_ID)) return;

		int nodeID = Integer.parseInt(line.getOptionValue(OPTION_DOCUMENT_ID));
		printVerbose("Parameter: docID=" + nodeID);

		int userID = Integer.parseInt(line.getOptionValue(OPTION_USER_ID));
		printVerbose("Parameter: userID=" + userID);
		
		LLValue pwsInfo = accessEnterpriseWS();		
		if (pwsInfo != null) {
	    	int volumeID = pwsInfo.toInteger("VolumeID");

			LLValue objectInfo = new LLValue().setAssocNotSet();
	    	int status = lapiDocuments.GetObjectInfo(volumeID, nodeID, objectInfo);
	    	printVerbose("LAPI call GetObjectInfo returned: " + status);
	    	
	    	if (status == 0) {
	    		printDebug("Returned objectInfo=" + objectInfo);

		    	// Only the UserID key of the fetched object info is changed before it is written
		    	// back with UpdateObjectInfo.
		    	objectInfo.setInteger("UserID", userID);
	    		printDebug("Updated objectInfo=" + objectInfo);
		    	
		    	status = lapiDocuments.UpdateObjectInfo(volumeID, nodeID, objectInfo);
		    	printVerbose("LAPI call UpdateObjectInfo returned: " + status);
		    	if (status == 0) {
		    		System.out.println("OK");
		    		return;
		    	}
	    	}
		}
		handleErrors();
	}
	
	/**
	 * Anlegen eines Verzeichnisses. Diese Methode erstellt ein Verzeichnis im Workspace mit dem angegebenen Namen.
	 *   
	 * @param line
	 */
	private void executeCreateDirectory(CommandLine line) {

		if (!optionAvailable(line, OPTION_DIRECTORY)) return;

		String directory = line.getOptionValue(OPTION_DIRECTORY);
		printVerbose("Parameter: directory=" + directory);
		
		LLValue pwsInfo = accessEnterpriseWS();		
		if (pwsInfo != null) {
	    	int parentVol = pwsInfo.toInteger("VolumeID");
	    	int parentID = pwsInfo.toInteger("ID");

	    	// Type and subtype 0 are passed to CreateObjectEx as shown; the directory is created
	    	// directly under the Enterprise Workspace root.
	    	int objType = 0;
	    	int objSubType = 0;
	    	
	    	LLValue createInfo = new LLValue().setAssocNotSet();
	    	LLValue objInfo = new LLValue().setAssocNotSet(); 
	    	int status = lapiDocuments.CreateObjectEx(parentVol, parentID, objType, objSubType, directory, createInfo, objInfo);
	    	printVerbose("LAPI call CreateObjectEx returned: " + status);
	    	
	    	if (status == 0) {
	    		printDebug("Returned objectInfo=" + objInfo);
			    System.out.println("OK");			    	
	    		return;
			}
		}
		handleErrors();		    	
	}

	/**
	 * Anlegen eines neuen Users. Diese Methode erstellt einen neuen User mit dem angegebenen Namen.
	 * Der Parameter newUser referenziert den Loginnamen; Passwort und Gruppe sind optional, falls sie nicht gesetzt 
	 * werden, werden Default-Werte genommen.
	 *   
	 * @param line
	 */
	private void executeCreateUser(CommandLine line) {

		if (!optionAvailable(line, OPTION_NEW_USER)) return;
		
		String username = line.getOptionValue(OPTION_NEW_USER);
		// The fallbacks come from the properties file when set there, otherwise from CHANGE_ME and
		// Standardgruppe.
		String password = line.getOptionValue(OPTION_NEW_USER_PASSWORD, this.defaultPassword);
		String groupname = line.getOptionValue(OPTION_NEW_USER_GROUP, this.defaultGroupName);
		
		printVerbose("Parameter: newUser=" + username);

		// create the new user
		int privileges = 2063;
	    LLValue userData = new LLValue().setAssocNotSet();
	    int groupType = 1;
	    LLValue attributes = new LLValue().setAssocNotSet();
	    LLValue id = new LLValue().setAssocNotSet();
	
	    // id is an output parameter; the printed userID is its string form as returned by LAPI.
	    int status = lapiUsers.CreateUser(username, password, privileges, userData, groupType, groupname, attributes, id);
	    printVerbose("LAPI call CreateUser returned: " + status);
	    
	    if (status == 0) {
	    	printDebug("Returned ID object=" + id);
		    System.out.println("OK, userID=" + id);			    	
    		return;
		}
		handleErrors();
	}
	
	/**
	 * Reservieren eines Objekts. Diese Methode reserviert das Objekt mit der angegebenen ID.
	 * Die Node ID des Dokuments muss angegeben werden (Parameter docID). 
	 *
	 * @param line
	 */
	private void executeReserveObject(CommandLine line) {
	
		if (!optionAvailable(line, OPTION_DOCUMENT_ID)) return;

		int nodeID = Integer.parseInt(line.getOptionValue(OPTION_DOCUMENT_ID));
		printVerbose("Parameter: docID=" + nodeID);

		LLValue pwsInfo = accessEnterpriseWS();		
		if (pwsInfo != null) {
	    	int parentVol = pwsInfo.toInteger("VolumeID");
  
			// As in executeResCoutObject, GetCurrentUserID overwrites pwsInfo with the current
			// user ID, which reserves the object and is then printed as reservedBy.
			lapiUsers.GetCurrentUserID(pwsInfo);
			int status = lapiDocuments.ReserveObject(parentVol, nodeID, pwsInfo.toInteger());
	    	printVerbose("LAPI call ReserveObject returned: " + status);
	    	
	    	if (status == 0) {
	    		System.out.println("RESERVED, docID=" + nodeID + ",reservedBy=" + pwsInfo.toInteger());
	    		return;
			}
		}
		handleErrors();
	}

	/**
	 * Unreservieren eines Objekts. Diese Methode hebt die Reservierung des Objekts mit der angegebenen ID auf.
	 * Die Node ID des Dokuments muss angegeben werden (Parameter docID). 
	 *
	 * @param line
	 */
	private void executeUnreserveObject(CommandLine line) {

		if (!optionAvailable(line, OPTION_DOCUMENT_ID)) return;

		int nodeID = Integer.parseInt(line.getOptionValue(OPTION_DOCUMENT_ID));
		printVerbose("Parameter: docID=" + nodeID);

		LLValue pwsInfo = accessEnterpriseWS();		
		if (pwsInfo != null) {
	    	int parentVol = pwsInfo.toInteger("VolumeID");

	    	int status = lapiDocuments.UnreserveObject(parentVol, nodeID);
	    	printVerbose("LAPI call UnreserveObject returned: " + status);
	    	
	    	if (status == 0) {
	    		System.out.println("UNRESERVED, docID=" + nodeID);
	    		return;
	    	}
		}
		handleErrors();
	}

	/**
	 * Auflistung der Dokumente eines Verzeichnisses. Diese Methode listet die Dokumente (SubType 144 und 145) 
	 * direkt in einem Verzeichnis auf. 
	 * Die Node ID des Verzeichnisses muss angegeben werden (Parameter parentFolderID).
	 *  
	 * @param line
	 */
	private void executeListObjects(CommandLine line) {	
		
		if (!optionAvailable(line, OPTION_PARENT_FOLDER_ID)) return;				
		int intPFID = Integer.parseInt(line.getOptionValue(OPTION_PARENT_FOLDER_ID));
		printVerbose("Parameter: " + OPTION_PARENT_FOLDER_ID + "=" + intPFID);

		LLValue pwsInfo = accessEnterpriseWS();		
		if (pwsInfo != null) {
			int parentVol = pwsInfo.toInteger("VolumeID");
			// Only the direct children of this node are listed; there is no recursion into
			// subfolders.
			int intDocsIter = 0;
									
			LLValue node = new LLValue();
			// The list is filled into node; the mask argument 0x00FFFFFF is passed as is.
			int status = lapiDocuments.ListObjects(parentVol, intPFID, "DTree", null, 0x00FFFFFF, node);
						
			printVerbose("LAPI call ListObjects returned: " + status);
			if (status == 0) {			
					
				LLValueEnumeration enumVal = node.enumerateValues();
			    while (enumVal.hasMoreElements())
			    {
			        LLValue element = (LLValue) enumVal.nextElement();
			        int subType = element.toInteger("SubType");		        				        
			        // Only subtypes 144 and 145 are printed; the running number counts printed
			        // entries from 0.
			        if (subType == 144 || subType == 145) {
				        String name = element.toString("Name");
		    			int id = element.toInteger("ID");
		    			
		    		    System.out.println(intDocsIter + "," + name + "," + id);					    	
				        intDocsIter++;		    		    				    		    			    	
			        }
			    }
				return;
			}
		}
		handleErrors();
	}		
	
	/**
	 * Liest ein Attribute einer Kategorie aus
	 *  
	 * @param line
	 */	
	private void executeAttrInfoField(CommandLine line) {
	
		if (!optionAvailable(line, OPTION_ATTR_NAME)) return;				
		if (!optionAvailable(line, OPTION_PARENT_FOLDER_ID)) return;				
		if (!optionAvailable(line, OPTION_ATTR_INFO_FIELD_NAME)) return;				
		if (!optionAvailable(line, OPTION_SET_PATH)) return;				
		
		String strAttrName = line.getOptionValue(OPTION_ATTR_NAME); 
		int intPFID = Integer.parseInt(line.getOptionValue(OPTION_PARENT_FOLDER_ID));
		String strAttrInfoFieldName = line.getOptionValue(OPTION_ATTR_INFO_FIELD_NAME);
		String strSetPath = line.getOptionValue(OPTION_SET_PATH);
		// setPath is a comma-separated list; each part becomes one list element, e.g. "Set1,Attr"
		// gives two elements; empty trailing parts are dropped by split.
		String[] strArrSetPath = strSetPath.split(",");
		LLValue llvSetPath = new LLValue().setList();
		for (int i = 0; i < strArrSetPath.length; i++){
			printDebug(strArrSetPath[i]);
			llvSetPath.add(strArrSetPath[i]);
		}
		printVerbose("Parameter: " + OPTION_PARENT_FOLDER_ID + "=" + intPFID);
		// Unlike the other commands, this one does not access the Enterprise Workspace;
		// parentFolderID is passed on as the category ID.
		getAttrInfoField(lapiDocuments, lapiAttr, strAttrName, intPFID, strAttrInfoFieldName, llvSetPath);
		
	}
	
	
	/**
	 * Gibt ein Info-Feld eines Attributs der Kategorie mit der angegebenen ID auf der Konsole aus.
	 * @param ldDoc
	 * @param laAttr
	 * @param strAttrName
	 * @param intCatID
	 * @param strAttrInfoFieldName
	 * @param llvSetPath
	 */		                                                 
	private void getAttrInfoField(LAPI_DOCUMENTS ldDoc, LAPI_ATTRIBUTES laAttr, String strAttrName, int intCatID, String strAttrInfoFieldName, LLValue llvSetPath) {

		LLValue attrInfo = new LLValue();
		LLValue catID = new LLValue(); // ID or VersionNum to be retrieved       
		// FetchCategoryVersion takes an assoc with an ID key; catVersion is filled by the call.
		catID.setAssoc();
		catID.add("ID", intCatID);		
				
		LLValue catVersion = new LLValue(); // return value of FetchCategoryVersion  
		if (ldDoc.FetchCategoryVersion(catID, catVersion) ==  0){
			if (laAttr.AttrGetInfo(catVersion, strAttrName, llvSetPath, attrInfo) == 0){
				// The field name is looked up in the returned attribute info; the value is printed
				// without any label.
				System.out.println(attrInfo.toString(strAttrInfoFieldName));
				return;
			}
			else printDebug("getAttrInfoField: AttrGetInfo Failed.");
		}
		else printDebug("getAttrInfoField: FetchCategoryVersion Failed.");
		handleErrors();
	}
	
	
	/**
	 * Query ausführen
	 *  
	 * @param line
	 */
	private void executeApplyQuery(CommandLine line) {

		if (!optionAvailable(line, OPTION_AQ_SEARCH_BROKER)) return;
		if (!optionAvailable(line, OPTION_AQ_SELLIST)) return;
		if (!optionAvailable(line, OPTION_AQ_WHERE)) return;
		if (!optionAvailable(line, OPTION_AQ_SORTBY)) return; 
		if (!optionAvailable(line, OPTION_AQ_RANKBY)) return;
		if (!optionAvailable(line, OPTION_AQ_STARTAT)) return; 
		if (!optionAvailable(line, OPTION_AQ_FORHOWMANY)) return;
		// All eight query options are mandatory, even though several are passed through unchanged.
		if (!optionAvailable(line, OPTION_AQ_QCONVERSATION)) return;	 					
		
		String strSearchBroker = line.getOptionValue(OPTION_AQ_SEARCH_BROKER);
		
		String strSelList = line.getOptionValue(OPTION_AQ_SELLIST);
		// selList is comma-separated, e.g. "OTName,OTDataID" gives a two-element list.
		String[] strArrSelList = strSelList.split(",");
		LLValue llvSelLst = new LLValue().setList();
		for (int i = 0; i < strArrSelList.length; i++){
			printDebug(strArrSelList[i]);
			llvSelLst.add(strArrSelList[i]);
		}
		
		String strWhere = line.getOptionValue(OPTION_AQ_WHERE);
		int intSortBy = Integer.parseInt(line.getOptionValue(OPTION_AQ_SORTBY));
		String strRankBy = line.getOptionValue(OPTION_AQ_RANKBY);
		int intStartAt = Integer.parseInt(line.getOptionValue(OPTION_AQ_STARTAT));
		int intHowMany = Integer.parseInt(line.getOptionValue(OPTION_AQ_FORHOWMANY));
		String strQConversation = line.getOptionValue(OPTION_AQ_QCONVERSATION);

		printVerbose("Parameter: " + OPTION_AQ_SEARCH_BROKER + "=" + strSearchBroker);
		printVerbose("Parameter: " + OPTION_AQ_SELLIST + "=" + llvSelLst);
		printVerbose("Parameter: " + OPTION_AQ_WHERE + "=" + strWhere);
		printVerbose("Parameter: " + OPTION_AQ_SORTBY + "=" + intSortBy);
		printVerbose("Parameter: " + OPTION_AQ_RANKBY + "=" + strRankBy);
		printVerbose("Parameter: " + OPTION_AQ_STARTAT + "=" + intStartAt);
		printVerbose("Parameter: " + OPTION_AQ_FORHOWMANY + "=" + intHowMany);
		printVerbose("Parameter: " + OPTION_AQ_QCONVERSATION + "=" + strQConversation);
				
		LLValue pwsInfo = accessEnterpriseWS();		
		if (pwsInfo != null) {
			
			LLValue llvBrokers = new LLValue();
			LLValue searchBroker = new LLValue().setAssocNotSet();
			// Stays -1 when no broker name matches searchBroker exactly (case-sensitive), and
			// ApplyQuery is then called with -1.
			int brokerID = -1;
			
			if (this.lapiSearch.GetSearchBrokers(llvBrokers) == 0) {
				printVerbose("Search brokers:");
			  for (int i = 0; i < llvBrokers.size(); i++) {
			    searchBroker = llvBrokers.toValue(i);
			    printVerbose( searchBroker.toString("NodeID") + ": " +
			      searchBroker.toString("NodeName") );
			      // If several brokers share the name, the last match wins.
			      if(searchBroker.toString("NodeName").equals(strSearchBroker)){
			    	  brokerID = searchBroker.toInteger("NodeID");
			    	  printVerbose( "This is requested Broker ID = " + brokerID );
			      }
			 }
			  
			  LLValue llvQueryResults = new LLValue();
			  printDebug(brokerID +","+ llvSelLst +","+ strWhere +","+ intSortBy +","+ strRankBy +","+ intStartAt +","+ intHowMany +","+ strQConversation); 
			  
			  int status = this.lapiSearch.ApplyQuery(brokerID, llvSelLst, strWhere, intSortBy, strRankBy, intStartAt, intHowMany, strQConversation, llvQueryResults);
			  printVerbose("Search API call ApplyQuery returned: " + status);

			  if (status == 0) {
				  printDebug("OK, Returned QueryResults=" + llvQueryResults );
		    			    		

				 LLValueEnumeration llvenumQueryResults = llvQueryResults.enumerateValues();
		    	 int intObjsIter = 0;
		    	 int intDocsIter = 0;
		    	 while ( llvenumQueryResults.hasMoreElements()) {
		    		LLValue llvQRElement = ( LLValue) llvenumQueryResults.nextElement();
		    		intObjsIter++;
		    		String strName = llvQRElement.toString("OTName");
		        	String strID = llvQRElement.toString("OTDataID");
		    		System.out.println( intDocsIter + "," + strName + "," + strID);
						
					intDocsIter++;		    		    				    		    			    	
		    	 }			    	  
				  printDebug("Dokumente insgesamt: " + intDocsIter + "(von " + intObjsIter + " Objekten)\n");		    		    
				  return;
			  }									
			}else{System.out.println("Failed to get Search Brokers !");}

			
		}
		handleErrors();
		
	}
	
	/**
	 * Schreiben von Diagnosemeldungen auf der Konsole
	 */
	private void handleErrors() {
		if (this.session != null) {
			int stat = this.session.getStatus();
			String message = this.session.getStatusMessage();
			String errMsg = this.session.getErrMsg();
			String apiError = this.session.getApiError();
			if (stat != 0) {
				System.err.println("Session failure status is " + stat + " (0x" + Integer.toHexString(stat) + ")");
			}
			if (!"".equals(message) || !"".equals(errMsg) || !"".equals(apiError)) {
				System.err.println("Message=" + message);
				System.err.println("errMsg=" + errMsg);
				System.err.println("apiError=" + apiError);
			}
		}
	}
	
	
	
	/**
	 * Hilfsroutine um fuer ein Kommando erforderliche Paramter zu pruefen 
	 * @param line
	 * @param option
	 * @return
	 */
	private boolean optionAvailable(CommandLine line, String option) {
		
		if (!line.hasOption(option)) {
			// Missing parameters print usage but do not end the process with an error status.
			System.out.println("Fehlender Parameter fuer Kommando " + line.getOptionValue(OPTION_COMMAND) + ": " + option);
			printUsage();
			return false;
		}

		return true;
	}
	
	private static void printUsage() {

		HelpFormatter formatter = new HelpFormatter();
		// The program name shown in help is fixed text and does not reflect how the class was
		// actually launched.
		formatter.printHelp( "java -jar lapiCommand.jar", options );
		
	}
	
	private void printVerbose(String info) {
		if (this.verbose) {
			System.out.println("-> " + info);
		}
	}
	
	private void printDebug(String info) {
		if (this.debug) {
			System.out.println("DEBUG: " + info );
		}
	}

	/**
	 * Joins ALL_COMMANDS_LIST with ", " and no trailing separator, e.g. "addDoc, addVersion, ...,
	 * applyQuery".
	 */
	private static String getCommandList() {
		Iterator it = ALL_COMMANDS_LIST.iterator();
		StringBuffer buf = new StringBuffer();
		while (it.hasNext()) {
			buf.append(it.next());
			if (it.hasNext()) {
				buf.append(", " );
			}
		}
		return buf.toString();
	}

}
