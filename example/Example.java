import com.seltavel.vestsign.base.code.CommonConst;
import com.seltavel.vestsign.external.Enveloper;
import com.seltavel.vestsign.external.Sign;
import com.seltavel.vestsign.external.SignVerifier;
import com.seltavel.vestsign.util.VSBase64;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * VestSign Client example: signs a message with the README's certificate and key, verifies it with
 * a CRL status check against the engine, then envelopes and de-envelopes a message with the
 * configured server certificate and key. Run from the repository root (see README).
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// The certificate and key go to sign as Base64 text, because the last argument of sign
		// sets the encoding of the certificate and key it takes as well as of the signed data it
		// returns.
		String cert = VSBase64.encode(Files.readAllBytes(Paths.get("properties/svrCert.der")));
		String key = VSBase64.encode(Files.readAllBytes(Paths.get("properties/svrPri.key")));

		Sign sign = new Sign();
		String signedData = sign.sign("Hello, VestSign", cert, key, "vestsign1234", CommonConst.ENCODE_BASE64);
		System.out.println("sign: error " + sign.getLastErrorCode() + ", signed data " + signedData);

		// CERT_STATUS_CRL makes verify ask the engine named in the configuration, so it must be
		// running for the error code to be 0.
		SignVerifier verifier = new SignVerifier(signedData, CommonConst.CERT_STATUS_CRL);
		verifier.verify();
		System.out.println("verify with CRL check: error " + verifier.getLastErrorCode() + ", message [" + verifier.getSignedMessageText() + "]");

		Enveloper enveloper = new Enveloper();
		// With no certificate given, envelope uses the configured server certificate and
		// deEnvelope the configured key and password, so this round trip only needs the
		// configuration.
		String enveloped = enveloper.envelope("Hello, envelope", CommonConst.ENCODE_BASE64);
		System.out.println("envelope: error " + enveloper.getLastErrorCode() + ", enveloped data " + enveloped);
		String opened = enveloper.deEnvelope(enveloped, CommonConst.ENCODE_BASE64);
		System.out.println("de-envelope: error " + enveloper.getLastErrorCode() + ", message [" + opened + "]");
	}
}
