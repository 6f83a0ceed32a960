package standin;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.service.pkcs.SGPKCSSigner;
import com.seltavel.javarose.standard.asn1.kisa.SGIdentifyData;
import com.seltavel.javarose.standard.cert.SGCertificate;
import com.seltavel.snowchannel.SnowChannel;
import com.seltavel.snowchannel.SnowMessage;

import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x509.X509CertificateStructure;

/**
 * Stand-in for the VestSign engine server, which is not rebuilt. It listens on the loopback address
 * and answers the client's requests from what it reads:
 * <ul>
 * <li>CRL (type 0) and OCSP (type 1), body a certificate: CertResult 0 valid, -10 outside its
 * validity dates, -20 serial listed in the revoked-serials file (one hex serial a line);</li>
 * <li>UCPID (type 2), body SEQUENCE{ContentInfo signedData, cpRequestNumber, cpCode}: a UCPIDResult
 * from the verified signed data and its signer certificate; what only an identity provider knows
 * (nonce, CI, DI, gender, national info, birth date) is left empty;</li>
 * <li>any other type: a non-zero result code.</li>
 * </ul>
 * Usage: java -cp vestsign-stubs.jar standin.EngineStandIn port [revoked-serials-file]
 */
public class EngineStandIn {

	private static ArrayList<BigInteger> revoked = new ArrayList<BigInteger>();

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.out.println("usage : java standin.EngineStandIn port [revoked-serials-file]");
			return;
		}
		if (args.length > 1) {
			for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
				if (line.trim().length() > 0) {
					revoked.add(new BigInteger(line.trim(), 16));
				}
			}
		}
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("EngineStandIn listening on " + server.getLocalSocketAddress() + ", " + revoked.size() + " revoked serials");
		while (true) {
			final Socket socket = server.accept();
			new Thread() {
				@Override
				public void run() {
					serve(socket);
				}
			}.start();
		}
	}

	private static void serve(Socket socket) {
		try {
			SnowChannel channel = new SnowChannel(socket);
			while (true) {
				SnowMessage request = channel.read();
				SnowMessage response = new SnowMessage();
				response.setCommand(request.getCommand());
				response.addValue(answer(ASN1Sequence.getInstance(request.getValue(0))).getEncoded(ASN1Encoding.DER));
				channel.write(response);
			}
		} catch (EOFException e) {
			// the client closed the channel
		} catch (Exception e) {
			System.out.println("EngineStandIn: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * @param request ReqMessage SEQUENCE{version, type, UTCTime, reqUser, body}
	 * @return ResMessage SEQUENCE{version, type, UTCTime, resultCode, resultMessage, body}
	 */
	private static ASN1Sequence answer(ASN1Sequence request) throws IOException {
		ASN1Integer type = ASN1Integer.getInstance(request.getObjectAt(1));
		ASN1Encodable body = request.size() > 4 ? request.getObjectAt(4) : null;
		ASN1EncodableVector response = new ASN1EncodableVector();
		response.add(new ASN1Integer(1));
		response.add(type);
		response.add(new DERUTCTime(new Date()));
		switch (type.intValueExact()) {
		case 0:
		case 1:
			response.add(new ASN1Integer(0));
			response.add(new DEROctetString(new byte[0]));
			response.add(certStatus(X509CertificateStructure.getInstance(body)));
			break;
		case 2:
			response.add(new ASN1Integer(0));
			response.add(new DEROctetString(new byte[0]));
			response.add(ucpid(ASN1Sequence.getInstance(body)));
			break;
		default:
			System.out.println("EngineStandIn: type " + type + " -> -1 unsupported request type");
			response.add(new ASN1Integer(-1));
			response.add(new DEROctetString("unsupported request type".getBytes()));
		}
		return new DERSequence(response);
	}

	/**
	 * @return CertResult SEQUENCE{INTEGER code, OCTET STRING message}
	 */
	private static ASN1Sequence certStatus(X509CertificateStructure cert) {
		Date now = new Date();
		int code = 0;
		String message = "valid certificate";
		if (now.before(cert.getStartDate().getDate()) || now.after(cert.getEndDate().getDate())) {
			code = -10;
			message = "certificate outside its validity dates";
		} else if (revoked.contains(cert.getSerialNumber().getValue())) {
			code = -20;
			message = "revoked certificate";
		}
		System.out.println("EngineStandIn: status of serial " + cert.getSerialNumber().getValue().toString(16) + " -> " + code + " " + message);
		return new DERSequence(new ASN1Encodable[] { new ASN1Integer(code), new DEROctetString(message.getBytes()) });
	}

	/**
	 * @param request SEQUENCE{ContentInfo signedData, cpRequestNumber, cpCode}
	 * @return UCPIDResult in ASN1UCPIDResult's order, without the optional birth date
	 */
	private static ASN1Sequence ucpid(ASN1Sequence request) throws IOException {
		SignedData signedData = SignedData.getInstance(ContentInfo.getInstance(request.getObjectAt(0)).getContent());
		int code = 0;
		String message = "";
		try {
			if (!new SGPKCSSigner().verifySignedData(signedData.getEncoded(ASN1Encoding.DER))) {
				code = 1;
				message = "signature does not verify";
			}
		} catch (SGException e) {
			code = 2;
			message = e.getMessage();
		}
		SGCertificate signer = signerCertificate(signedData);
		SGIdentifyData identifyData = SGIdentifyData.fromNames(signer.getSubjectAlternativeName());
		System.out.println("EngineStandIn: UCPID of " + signer.getSubject() + " -> " + code + " " + message);

		ASN1EncodableVector result = new ASN1EncodableVector();
		result.add(new ASN1Integer(code));
		result.add(octets(message));
		result.add(new ASN1Integer(1));
		result.add(octets(""));
		result.add(ASN1OctetString.getInstance(request.getObjectAt(1)));
		result.add(octets(signer.getSubject()));
		result.add(ASN1OctetString.getInstance(request.getObjectAt(2)));
		result.add(octets(""));
		result.add(octets(""));
		result.add(octets(identifyData == null ? "" : identifyData.getRealName()));
		result.add(new ASN1Integer(-1));
		result.add(new ASN1Integer(-1));
		return new DERSequence(result);
	}

	private static SGCertificate signerCertificate(SignedData signedData) {
		IssuerAndSerialNumber signer = SignerInfo.getInstance(signedData.getSignerInfos().getObjectAt(0)).getIssuerAndSerialNumber();
		for (ASN1Encodable encodable : signedData.getCertificates()) {
			X509CertificateStructure cert = X509CertificateStructure.getInstance(encodable);
			if (cert.getSerialNumber().equals(signer.getCertificateSerialNumber()) && cert.getIssuer().equals(signer.getName())) {
				return new SGCertificate(cert);
			}
		}
		throw new IllegalArgumentException("no signer certificate in the signed data");
	}

	private static DEROctetString octets(String value) {
		return new DEROctetString(value.getBytes(StandardCharsets.UTF_8));
	}
}
