/*
 * Loads a JSON client configuration once per process and exposes its values through getters and
 * setters on a single shared instance. getInstance builds that instance lazily. The constructor
 * calls readConfFile to locate and read the text, then init to parse engine, log, audit and
 * certificate settings; init ends by calling loadCertificate to read the server certificate and
 * private key files. The lookup tries a directory taken from the VestConfDir system property or
 * the user home first, then the path given to setConfFile, then a classpath resource. Read and
 * decrypt failures are printed or logged rather than thrown, and those fields keep their defaults.
 */
package com.seltavel.vestsign.external;

import com.seltavel.common.json.simple.JSONArray;
import com.seltavel.common.json.simple.JSONObject;
import com.seltavel.common.json.simple.JSONValue;
import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.SGCrypto;
import com.seltavel.javarose.service.pkcs.SGAsymmetricKeyManager;
import com.seltavel.javarose.standard.cert.SGCertificate;
import com.seltavel.vestsign.exception.VSException;
import com.seltavel.vestsign.log.VSLog;
import com.seltavel.vestsign.util.PasswordUtil;
import com.seltavel.vestsign.util.VSUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class VSConfig {
	
	/**
	 * Used as the file name in the directory lookup and as the classpath resource name.
	 */
	private static final String DEFAULT_CONF_FILE = "vestsign_client_config.json";
	static {
		// Runs when the class loads; the constructor and the retry in loadCertificate set the same
		// mode again.
		SGCrypto.setOperationMode(1120);
	}
	/**
	 * Resolved against the working directory and tried only when the file under the config
	 * directory does not exist; setConfFile replaces it.
	 */
	private static String confFile = "./properties/"+DEFAULT_CONF_FILE;
	public SGCertificate getServerCert() {
		return serverCert;
	}

	public byte[] getServerKey() {
		return serverKey;
	}

	public String getServerKeyPwd() {
		return serverKeyPwd;
	}

	public byte[] getBytesServerCert() {
		return bytesServerCert;
	}

	public byte[] getBytesServerKey() {
		return bytesServerKey;
	}

	private String moduleName = null;
	private String moduleVersion = null;
	private boolean secureMode = false;
	private boolean tcpDump = false;
	private boolean paramDump = false;
	/**
	 * Filled by init with one entry per element of the "engines" array; getEngines hands out this
	 * same list, not a copy.
	 */
	private ArrayList<EngineInfo> engines = new ArrayList<EngineInfo>();
	private String logDir = null;
	private String logPrefix = null;
	private String logSuffix = null;
	private int logLevel = -1;
	private String auditLogDir = null;
	private String auditLogPrefix = null;
	private String auditLogSuffix = null;
	/**
	 * serverKeyPwd holds the password exactly as configured; the decrypted form lives only inside
	 * loadCertificate.
	 */
	private String serverCertPath = null;
	private String serverKeyPath = null;
	private String serverKeyPwd = null;
	/**
	 * The bytes fields hold the raw file contents, and serverCert and serverKey hold the parsed
	 * forms; each stays null if its step in loadCertificate fails.
	 */
	private SGCertificate serverCert = null;
	private byte[] serverKey = null;
	private byte[] bytesServerCert = null;
	private byte[] bytesServerKey =  null;
	
	/**
	 * These four fields only feed toString, so the banner shows where the configuration came from.
	 */
	private String _userHome = null;
	private String _vestConfDir = null;
	private String loadingConfigPath = null;
	/**
	 * Collects one tag per lookup stage reached, e.g. "[userHome][classloader]" when nothing was
	 * found on disk.
	 */
	private StringBuffer _loadingMethod = new StringBuffer();
	
	
	private static VSConfig config = null;
	
	/**
	 * Synchronized so concurrent first calls build one instance; the whole file read, parse and
	 * key load runs under this lock on the first call.
	 */
	public static synchronized VSConfig getInstance() {
		if (config == null) {
			config = new VSConfig();
		}
		return config;
	}
	
	private VSConfig() {
		String sJson = null;
		SGCrypto.setOperationMode(1120);
		try {
			// An exception here is printed with the read error code, and the return skips parsing
			// and the banner.
			sJson = readConfFile();
		}catch(Exception e) {
			StringBuffer errMsg = new StringBuffer();
            errMsg.append("E-CODE:").append(VSException.ErrorContents.CONFIG_FILE_READ_ERROR.getCode());
            errMsg.append(", E-MSG:").append(VSException.ErrorContents.CONFIG_FILE_READ_ERROR.getMessage());
            System.err.println(errMsg.toString());
            e.printStackTrace();
            return;
		}
		// A null result means no source was found anywhere; it is reported under the parsing error
		// code, and the banner below still logs the default values.
		if(sJson != null) {
			init(sJson);
		}else {
			StringBuffer errMsg = new StringBuffer();
            errMsg.append("E-CODE:").append(VSException.ErrorContents.CONFIG_JSON_PARSING_ERROR.getCode());
            errMsg.append(", E-MSG:").append(VSException.ErrorContents.CONFIG_JSON_PARSING_ERROR.getMessage());
            System.err.println(errMsg.toString());
		}
		
		VSLog.info("----------------------------------------------------------");
        VSLog.info("- VestSignServer ");
        VSLog.info("-                                        2018 Acme Labs.");
        VSLog.info("----------------------------------------------------------");
        VSLog.info(toString());
        VSLog.info("----------------------------------------------------------");
	}
	
	private String readConfFile() throws IOException {
		String outJson = null;
		String userHome = System.getProperty("user.home");
		String vestConfDir = System.getProperty("VestConfDir");
		_userHome = System.getProperty("user.home");
		_vestConfDir = System.getProperty("VestConfDir");
		
		StringBuffer confDirBuffer = new StringBuffer();
		if (vestConfDir != null) {
		    _loadingMethod.append("[vestConfDir]");
		    // A trailing separator is kept as is: "/opt/vs/" stays unchanged, while "/opt/vs"
		    // becomes "/opt/vs" plus a separator, before the file name is appended.
		    if (vestConfDir.endsWith("/") || vestConfDir.endsWith("\\")) {
		        confDirBuffer.append(vestConfDir);
		    } else{
		        confDirBuffer.append(vestConfDir).append(VSUtil.FILE_SEPERATOR);
		    }
		} else {
		    _loadingMethod.append("[userHome]");
		    if(userHome.endsWith("/") || userHome.endsWith("\\")) {
                // The user-home branch adds a VestConf subdirectory, e.g. "/home/u" gives
                // "/home/u/VestConf/vestsign_client_config.json".
                confDirBuffer.append(userHome).append("VestConf").append(VSUtil.FILE_SEPERATOR);
            } else {
                confDirBuffer.append(userHome).append(VSUtil.FILE_SEPERATOR).append("VestConf").append(VSUtil.FILE_SEPERATOR);
            }
		}
		
		confDirBuffer.append(DEFAULT_CONF_FILE);
		
		 URL confFileUrl =  null;
         File cfile = new File(confDirBuffer.toString());
         if (cfile.exists()) {
             // A MalformedURLException is swallowed and leaves the URL null, so the lookup falls
             // through to the classloader stage.
             try {
                 confFileUrl = cfile.toURI().toURL();
             } catch (MalformedURLException e) {
             }
         } else {
             cfile = new File(confFile);
             if(cfile.exists()) {
                 try {
                     confFileUrl = cfile.toURI().toURL();
                 } catch (MalformedURLException e) { }
             }
         }
         
         // Records the last File tried even if it does not exist; the classloader branch
         // overwrites it with the resource URL or "null".
         loadingConfigPath = cfile.getPath();
         if(confFileUrl == null) {
             _loadingMethod.append("[classloader]");
             ClassLoader classLoader = getClass().getClassLoader();
             // When the resource is not on the classpath either, the URL stays null and
             // readConfFile returns null.
             confFileUrl = classLoader.getResource(DEFAULT_CONF_FILE);
             loadingConfigPath = String.valueOf(confFileUrl);
         }
		
		if (confFileUrl != null ) {
            StringBuffer sb = new StringBuffer();
    	    InputStream is = null;
            try {
            	is = confFileUrl.openStream();
                // InputStreamReader without a charset decodes with the platform default charset.
                BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
                char[] buffer = new char[1024*4];
                int i = 0;
                // Reads 4096-char chunks until read returns -1; the chunk count does not limit the
                // file size.
                while((i = bReader.read(buffer)) > -1) {
                    sb.append(buffer, 0, i);
                }
                outJson = sb.toString();
            }finally {
            	// Closing the underlying stream is enough here, and errors from close are ignored
            	// so the text already read is still returned.
            	if(is != null) {try {is.close();}catch(IOException e) {}}
            }
		}
		return outJson;
	}
	private void init(String sJson) {
		JSONObject jsonObj = (JSONObject)JSONValue.parse(sJson);
		// When parse yields null, init stops and every field keeps its default.
		if(jsonObj == null) {
			return;
		}
		moduleName = (String)jsonObj.get("module-name");
		moduleVersion = (String)jsonObj.get("module-version");
		// secure-mode and tcp-dump must be present as booleans; a missing key makes unboxing throw
		// a NullPointerException out of the constructor and getInstance.
		secureMode= (Boolean)jsonObj.get("secure-mode");
		tcpDump = (Boolean)jsonObj.get("tcp-dump");
		// param-dump is optional and stays false when absent.
		if(jsonObj.get("param-dump") != null) {
			paramDump = (Boolean)jsonObj.get("param-dump");
		}
		JSONArray arrEngine = (JSONArray)jsonObj.get("engines");
		// Each element must be an object with a string "server-ip" and a numeric "server-port";
		// the port is narrowed with intValue, e.g. 9000 stays 9000.
		for(Object aEngine: arrEngine) {
			String tmpIp = (String)((JSONObject)aEngine).get("server-ip");
			Number tmpPort = (Number)((JSONObject)aEngine).get("server-port");
			engines.add(new EngineInfo(tmpIp, tmpPort.intValue()));
		}
		JSONObject logJson = (JSONObject)jsonObj.get("log");
		// a leading "-" means the rest names a system property holding the directory
	    try {
	        // "-app.log.dir" reads the system property app.log.dir, and logDir is null if that
	        // property is unset. A missing log-dir makes startsWith throw, and the catch stores
	        // the same null.
	        String tmpLog = (String)logJson.get("log-dir");
	        if(tmpLog.startsWith("-")) {
	            tmpLog = tmpLog.substring(1);
                logDir = System.getProperties().getProperty(tmpLog);
            }else {
                logDir = tmpLog;
            }
        }catch(Exception e) {
            logDir = (String)logJson.get("log-dir");
        }
		logPrefix = (String)logJson.get("log-prefix");
		logSuffix = (String)logJson.get("log-suffix");
		// log-level is required; a missing key throws a NullPointerException on intValue.
		logLevel = ((Number)logJson.get("log-level")).intValue();
		JSONObject auditJson = (JSONObject)jsonObj.get("audit");
        try {
            // Same dash rule as log-dir: "-name" looks up system property name.
            String tmpLog = (String)auditJson.get("audit-dir");
            if(tmpLog.startsWith("-")) {
                tmpLog = tmpLog.substring(1);
                auditLogDir = System.getProperties().getProperty(tmpLog);
            }else {
                auditLogDir = tmpLog;
            }
        }catch(Exception e) {
            auditLogDir = (String)auditJson.get("audit-dir");
        }
		auditLogPrefix = (String)auditJson.get("audit-prefix");
		auditLogSuffix = (String)auditJson.get("audit-suffix");
		
		JSONObject certJson = (JSONObject)jsonObj.get("certificate");
		serverCertPath = (String)certJson.get("servercert");
		serverKeyPath = (String)certJson.get("serverkey");
		serverKeyPwd = (String)certJson.get("serverpwd");
		
		// Runs last, so the paths and the password it reads are the values just stored.
		loadCertificate(serverCertPath, serverKeyPath, serverKeyPwd);
	}
	
	private void loadCertificate(String servercert, String serverkey, String serverpwd) {
		String decryptedPassword = null;
		try {
			// Decryption failures are logged as fatal and not rethrown, so decryptedPassword stays
			// null.
			decryptedPassword = new String(PasswordUtil.GetDecryptedPassword(serverpwd));
		} catch (SGException e) {
			VSLog.fatal(VSException.ErrorContents.CONFIG_DECRYPT_PASSWORD_ERROR.getMessage() +"   ["+e.getMessage()+"]");
		}catch (Exception e) {
			VSLog.fatal(VSException.ErrorContents.CONFIG_DECRYPT_PASSWORD_ERROR.getMessage() +"   ["+e.getMessage()+"]");
		}
		
		byte[] pkFile = null;
		
		try {
			// The certificate is read and parsed before the key file is read. Each bytes field is
			// assigned before its parse, so the raw contents are kept even when parsing fails.
			byte[] certFile =  VSUtil.readFile(servercert);
			bytesServerCert = certFile;
			serverCert = new SGCertificate(certFile);
			pkFile = VSUtil.readFile(serverkey);
			bytesServerKey = pkFile;
			serverKey = SGAsymmetricKeyManager.toBytesPrivateKey(pkFile, decryptedPassword.getBytes());
		} catch (IOException e) {
			VSLog.fatal("VSConfig.loadCertificate fail : "+  e.getMessage());
		}catch (SGException e) {
			VSLog.fatal("VSConfig.loadCertificate fail : "+  e.getMessage());
			// The retry sets the operation mode again and repeats only the private key conversion
			// with the key bytes already read.
			VSLog.info("attemp 1 more");
			try {
				SGCrypto.setOperationMode(1120);
				serverKey = SGAsymmetricKeyManager.toBytesPrivateKey(pkFile, decryptedPassword.getBytes());
				VSLog.info("VSConfig.loadCertificate success !! ");
			} catch (SGException e1) {
				VSLog.fatal("VSConfig.loadCertificate fail : "+  e.getMessage());
			}
		}catch (Exception e) {
			VSLog.fatal("VSConfig.loadCertificate fail : "+  e.getMessage());
		}
	}

	/**
	 * Takes effect only before the first getInstance call, because the file is read once in the
	 * constructor.
	 */
	public static void setConfFile(String filePath) {
		confFile = filePath;
	}
	
	public String getModuleName() {
		return moduleName;
	}

	public String getModuleVersion() {
		return moduleVersion;
	}

	public boolean isSecureMode() {
		return secureMode;
	}

	/**
	 * Setters change the one shared instance, so every holder of getInstance sees the change.
	 */
	public void setSecureMode(boolean secureMode) {
		this.secureMode = secureMode;
	}

	public boolean isTcpDump() {
		return tcpDump;
	}

	public void setTcpDump(boolean tcpDump) {
		this.tcpDump = tcpDump;
	}

	public boolean isParamDump() {
		return paramDump;
	}

	public void setParamDump(boolean paramDump) {
		this.paramDump = paramDump;
	}

	public ArrayList<EngineInfo> getEngines() {
		return engines;
	}

	/**
	 * Replaces the list reference; callers still holding the old list from getEngines no longer
	 * see updates.
	 */
	public void setEngines(ArrayList<EngineInfo> engines) {
		this.engines = engines;
	}

	public String getLogDir() {
		return logDir;
	}

	public void setLogDir(String logDir) {
		this.logDir = logDir;
	}

	public String getLogPrefix() {
		return logPrefix;
	}

	public void setLogPrefix(String logPrefix) {
		this.logPrefix = logPrefix;
	}

	public String getLogSuffix() {
		return logSuffix;
	}

	public void setLogSuffix(String logSuffix) {
		this.logSuffix = logSuffix;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	public String getAuditLogDir() {
		return auditLogDir;
	}

	public void setAuditLogDir(String auditLogDir) {
		this.auditLogDir = auditLogDir;
	}

	public String getAuditLogPrefix() {
		return auditLogPrefix;
	}

	public void setAuditLogPrefix(String auditLogPrefix) {
		this.auditLogPrefix = auditLogPrefix;
	}

	public String getAuditLogSuffix() {
		return auditLogSuffix;
	}

	public void setAuditLogSuffix(String auditLogSuffix) {
		this.auditLogSuffix = auditLogSuffix;
	}


	@Override
	public String toString(){
		StringBuffer sBuffer = new StringBuffer();
		// Lines end with CRLF; the constructor logs this text as the startup banner.
		sBuffer.append("  module-name:").append(moduleName).append("\r\n");
		sBuffer.append("  module-version:").append(moduleVersion).append("\r\n");
		sBuffer.append("  engines:").append(engines.toString()).append("\r\n");
		sBuffer.append("  log-dir:").append(logDir).append("\r\n");
		sBuffer.append("  log-level:").append(logLevel).append("\r\n");
		sBuffer.append("  audit-dir:").append(auditLogDir).append("\r\n");
		sBuffer.append("  servercert:").append(serverCertPath).append("\r\n");
		sBuffer.append("  serverkey:").append(serverKeyPath).append("\r\n");
		// the key password is masked since this text goes to the log
		sBuffer.append("  serverKeyPwd:").append(serverKeyPwd != null ? "****" : null).append("\r\n");
		sBuffer.append("  userhome:").append(_userHome).append("\r\n");
		sBuffer.append("  vestConfDir:").append(_vestConfDir).append("\r\n");
		sBuffer.append("  loadingMethod:").append(_loadingMethod.toString()).append("\r\n");
		sBuffer.append("  loadingConfigPath:").append(loadingConfigPath).append("\r\n");
		return sBuffer.toString();
	}
	
	public static void main(String[] args) {
		// Loads the configuration and prints where it came from and what it holds.
		System.out.println(VSConfig.getInstance().toString());
	}
	
	
}
