package com.seltavel.vestsign.external;

import com.seltavel.common.json.simple.JSONArray;
import com.seltavel.common.json.simple.JSONObject;
import com.seltavel.common.json.simple.JSONValue;
import com.seltavel.javarose.crypto.SGCrypto;
import com.seltavel.vestsign.external.usage.Usage;
import com.seltavel.vestsign.log.VSLog;
import com.seltavel.vestsign.util.VSUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * <pre>
 * VSC에서는 서명용 인증서에 포함된 OID에 따라 인증서 사용용도가 본인서명용인지 여부를 판별한다.
 * Usage 값은 각 OID별로 본인서명용 인증서인지, 용도별로 이름이 무엇인지에 대한 정보를 제공한다.
 * 이 Usage는 인증서에 포함된 OID 정보를 기반으로 요청하는 입장의 CP가 예상하는 인증서 용도와 실제 발급된 인증서의 용도가 일치하는지 검증하는 것이다.
 * 예를 들어 이 값은 해당 인증서로 전자서명을 진행하였다고 판단되었을 경우, 최종 사용자에게 "OK캐쉬백용 인증서로 전자서명 진행"하였다는 문구를 보여주기 위해 사용될 수 있다.
 * </pre>
 *
 */
public class VSCertificateUsage {
	
	/**
	 * The same file name is used under the VestConf directory, under confFile and on the
	 * classpath.
	 */
	private static final String DEFAULT_CONF_FILE = "vestsign_client_certificate_usage.json";
	
	/**
	 * A relative path, resolved against the process working directory.
	 */
	private static String confFile = "./properties/" + DEFAULT_CONF_FILE;
	
	private ArrayList<Usage> usages = new ArrayList<Usage>();
	
	private static VSCertificateUsage config = null;
	
    /**
     * Built once per class loader. It is synchronized so that concurrent first calls create a
     * single instance. The file is read only during that first call.
     */
    public static synchronized VSCertificateUsage getInstance(){
		if(config == null){
			config = new VSCertificateUsage();
		}

		return config;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<Usage> getUsages() {
		return usages;
	}
	
	private VSCertificateUsage() {
		SGCrypto.setOperationMode(1120);
		String sJson = readConfFile();
		// When no file is found, usages stays empty.
		if(sJson != null) init(sJson);
		else{
			System.out.println("Invalid Usage filepath. Usage filepath is null");
			VSLog.error("Invalid Usage filepath. Usage value is null");
		}
	}
	
	/**
	 * Usage 정보를 담은 JSON 데이터를 파일에서 읽어 처리한다.
	 * <pre>
	 * 				1. 'VestConfDir' 시스템 속성 경로 또는 '${user.home}/VestConf/' 경로 아래 설정파일이 있는지 확인한다.
	 * 				2. 없을 경우 confFile 경로(기본값 ./properties/)의 설정파일을 확인한다.
	 * 				3. 없을 경우 클래스패스에서 설정파일을 찾는다.
	 * </pre>
	 */
	private String readConfFile() {
		String outJson = null;

		// 1. 인증서 용도 파일 처리 할 경우
		//	- '${user.home}/VestConf/' 경로 아래 인증서버 용도 설정파일이 있는지 확인하여 있을 경우 해당 내용 수행
		String userHome = System.getProperty("user.home");
		// The VestConfDir system property takes precedence over user.home. A separator is added
		// only when the directory lacks a trailing one. For example, VestConfDir "/opt/conf"
		// becomes "/opt/conf" plus the separator plus the file name.
		String vestConfDir = System.getProperty("VestConfDir"); 
		StringBuffer confDirBuffer = new StringBuffer();

		// vestConfDir 변수가 있을 경우 해당 경로 우선하여 접근
		if(vestConfDir != null){
			if (vestConfDir.endsWith("/") || vestConfDir.endsWith("\\")){
				confDirBuffer.append(vestConfDir);
			} else {
				confDirBuffer.append(vestConfDir).append(VSUtil.FILE_SEPERATOR);
			}
		} else {
			if (userHome.endsWith("/") || userHome.endsWith("\\")){
				confDirBuffer.append(userHome).append("VestConf").append(VSUtil.FILE_SEPERATOR);
			} else {
				confDirBuffer.append(userHome).append(VSUtil.FILE_SEPERATOR).append("VestConf").append(VSUtil.FILE_SEPERATOR);
			}
		}
		
		confDirBuffer.append(DEFAULT_CONF_FILE);
		
		URL confFileUrl = null;
		File confDirFile = new File(confDirBuffer.toString());

		// 기본 config 파일 체크하여 파일이 있는 경우 접근 
		if(confDirFile.exists()){
			try {
				confFileUrl = confDirFile.toURI().toURL();
			} catch (MalformedURLException e1) {
				// ignore MalformedURLException
			}
		} else {
			confDirFile = new File(confFile);
			
			// 기본 '${user_home}/VestConf/' 경로 하위에 config 파일 존재하지 않을경우 실행환경내 properties 하위 경로 접근
			// default : ./properties/vestsign_client_certificate_usage.json
			if(confDirFile.exists()){
				try{
					confFileUrl = confDirFile.toURI().toURL();
				} catch (MalformedURLException e1) {
					// ignore MalformedURLException
				}
			}
		}
		
		if(confFileUrl == null){
			// confFileUrl이 null일 경우 jar내 config 설정파일 조회
			ClassLoader classLoader = getClass().getClassLoader();
			// A bare name, so the resource is looked up at the classpath root.
			confFileUrl = classLoader.getResource(DEFAULT_CONF_FILE);
		}

		if(confFileUrl != null){
			StringBuffer sb = new StringBuffer();
			InputStream inputStream = null;
			try {
				inputStream = confFileUrl.openStream();
				 
				BufferedReader reader = null;
				// Always read as UTF-8, whatever the platform charset.
				reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
					
				char[] buffer = new char[4096]; 
				int charsRead = 0; 
	         
				// read returns -1 only at end of stream, so every chunk up to charsRead is
				// appended.
				while ((charsRead = reader.read(buffer)) > -1) { 
					sb.append(buffer, 0, charsRead); 
				}
				
				outJson = sb.toString();
			} catch (IOException ioe) {
				VSLog.error(ioe.getMessage());
			} finally {
				// Only the underlying stream is closed, and this also covers the reader built on
				// it.
				if(inputStream != null)
					try {
						inputStream.close();
					} catch (IOException e) {
						VSLog.error(e.getMessage());
					}
			}
		}
		
		return outJson;		
	}
	
	private void init(String sJson) {
		// Unparseable JSON leaves usages empty. The top-level value must be an object holding an
		// "oid-context" array. Without it, the loop throws NullPointerException.
		JSONObject jsonObj = (JSONObject) JSONValue.parse(sJson);    
        if(jsonObj == null) return;
		
        JSONArray arrUsage = (JSONArray) jsonObj.get("oid-context");
		for (Object obj : arrUsage) {
			// Missing keys give null fields. corporation must be a JSON boolean, or the cast
			// throws ClassCastException.
			String oid = (String) ((JSONObject) obj).get("oid");
			String org = (String) ((JSONObject) obj).get("org");
			String usage = (String) ((JSONObject) obj).get("usage");
			Boolean corporation = (Boolean) ((JSONObject) obj).get("corporation");
			
			usages.add(new Usage(oid, org, usage, corporation));
		}
	}	

	/**
	 * 인트라넷 인증서 용도정보 설정파일 경로 설정.
	 * 인증서 용도 설정파일(vestsign_client_certificate_usage.json) 연동하여 사용할 경우 설정 파일 경로 셋팅.
	 * 본 메소드 사용 안할시 기본 설정 경로값(EXE_DIR/properties/vestsign_client_certificate_usage.json)을 파일 얻음.
	 * @param filePath 인증서 용도 정보를 담고 있는 설정파일 경로
	 */
	public static void setConfFile(String filePath){
		// Only has an effect if called before the first getInstance, because the file is read when
		// the instance is created.
		confFile = filePath;
	}
		
	public String toString() {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("oid-context:").append(usages.toString()).append("\r\n");
		return sBuffer.toString();
	}
	
	public static void main(String args[]) {
		System.out.println(VSCertificateUsage.getInstance().toString());
	}
}
