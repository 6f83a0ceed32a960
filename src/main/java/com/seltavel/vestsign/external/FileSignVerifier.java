/*
 * Verifies a CMS signed-data file and writes its signed content to an output file, handing the
 * checks to SignVerifier. The constructor does all input work: it reads the signed file, can
 * replace the embedded content with the bytes of a separate plain file, and loads the result into
 * the verifier. verify() must be called afterwards and does nothing if the constructor recorded an
 * error. Errors live in this object's own code and message fields, copied from the verifier when
 * it fails.
 */
package com.seltavel.vestsign.external;

import com.seltavel.javarose.crypto.SGCrypto;
import com.seltavel.javarose.standard.asn1.ASN1Sequence;
import com.seltavel.javarose.standard.asn1.DEROctetString;
import com.seltavel.javarose.standard.asn1.pkcs.ContentInfo;
import com.seltavel.javarose.standard.asn1.pkcs.PKCSObjectIdentifiers;
import com.seltavel.javarose.standard.asn1.pkcs.SignedData;
import com.seltavel.javarose.standard.asn1.util.SGASN1Encoder;
import com.seltavel.javarose.util.SGUtils;
import com.seltavel.vestsign.exception.VSException;
import com.seltavel.vestsign.log.VSLog;

public class FileSignVerifier {

    private String inputFilePath = null;
    private String outputFilePath = null;
    private String plainFilePath = null;
    /**
     * Only forwarded to the verifier in the constructor.
     */
    private int statusCheck = 0;

    private int lastErrorCode = 0;
    private String lastErrorMsg = "";

    private SignVerifier verifier = null;

    static {
        // Runs once at class load, so SGCrypto's operation mode is set before any instance exists.
        SGCrypto.setOperationMode(1120);
    }


    /**
     *
     * @param inputFilePath
     * @param outputFilePath
     * @param statusCheck
     */
    public FileSignVerifier(String inputFilePath, String outputFilePath, int statusCheck) {
        this(inputFilePath, outputFilePath, null, statusCheck);
    }

    /**
    *
    * @param inputFilePath
    * @param outputFilePath
    * @param plainFilePath
    * @param statusCheck
    */
    public FileSignVerifier(String inputFilePath, String outputFilePath, String plainFilePath, int statusCheck) {
        this.inputFilePath = inputFilePath;
        this.outputFilePath = outputFilePath;
        this.plainFilePath = plainFilePath;
        this.statusCheck = statusCheck;

        verifier = new SignVerifier();
        // Set before the signed data is loaded, and applied even if a later read fails.
        verifier.setStatusCheck(this.statusCheck);

        byte[] cmsSignedData = null;
        try {
            cmsSignedData = SGUtils.readFile(this.inputFilePath);
        } catch (Exception e) {
            setLastError(VSException.ErrorContents.SV_FILE_READ_ERROR, e.getMessage());
            VSLog.fatal(e);
            VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG:" + getLastErrorMsg() + "fileName:" + inputFilePath);

            // Returning here leaves the verifier without data; the nonzero error code makes
            // verify() skip it.
            return;
        }

        // With a plain file given, the content carried in the signed file is replaced before
        // loading, so the signature is checked against that file's bytes.
        if (this.plainFilePath != null) {
            cmsSignedData = remakeSignedData(cmsSignedData, this.plainFilePath);
            if (cmsSignedData == null) {
                return;
            }
        }

        verifier.setContentInfoOfSignedData(cmsSignedData);

    }

    /**
    * 서명 데이터의 원문을 평문 파일 내용으로 바꾸어 SignedData ContentInfo를 다시 만든다.
    *
    * @param cmsSignedData
    * @param plainFilePath
    * @return byte[]
    */
   private byte[] remakeSignedData(byte[] cmsSignedData, String plainFilePath) {
       byte[] bytesNewContentInfo = null;
       ContentInfo contentInfo = null;
       byte[] plainMsg = null;
       SignedData oldSignedData = null;

       try {
           // Any parse failure, including input that is not a ContentInfo holding SignedData, is
           // reported as an invalid content-info error, and only the exception message is logged.
           ASN1Sequence seq = SGASN1Encoder.encodeSequence(cmsSignedData);
           contentInfo = ContentInfo.getInstance(seq);
           oldSignedData = SignedData.getInstance(contentInfo.getContent());
       } catch (Exception e) {
           setLastError(VSException.ErrorContents.SV_CERT_INVALID_CONTENT_INFO_TYPE_ERROR, e.getMessage());
           VSLog.fatal(e.getMessage());

           return null;
       }

       try {
           plainMsg = SGUtils.readFile(plainFilePath);
       } catch (Exception e) {
           setLastError(VSException.ErrorContents.SV_FILE_READ_ERROR, e.getMessage());
           VSLog.fatal(e);
           VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG:" + getLastErrorMsg() + "fileName:" + plainFilePath);

           return null;
       }

       // Version, digest algorithms, certificates, CRLs and signer infos are carried over
       // unchanged; only the encapsulated content changes, to a data-type ContentInfo holding the
       // plain bytes as an octet string.
       SignedData newSignedData = new SignedData(
                oldSignedData.getVersion(),
                oldSignedData.getDigestAlgorithms(),
                new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString(plainMsg)),
                oldSignedData.getCertificates(),
                oldSignedData.getCRLs(),
                oldSignedData.getSignerInfos()
                );

       ContentInfo newContentInfo = new ContentInfo(PKCSObjectIdentifiers.signedData, newSignedData);

       try {
           bytesNewContentInfo = newContentInfo.getEncoded("DER");
       } catch(Exception e) {
           setLastError(VSException.ErrorContents.ASN_ENCODED_ERROR, e.getMessage());
           VSLog.fatal(e);
           VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG:" + getLastErrorMsg());

           return null;
       }

       return bytesNewContentInfo;
   }

    public void verify() {
        // A constructor error blocks verification, because the verifier may hold no data.
        if (getLastErrorCode() != 0) {
            return;
        }

        verifier.verify();

        // The signed message is written only when verification succeeded; otherwise the verifier's
        // code and message are copied so callers read them from this object.
        if (verifier.getLastErrorCode() == 0) {
            try {
                SGUtils.saveFile(outputFilePath, verifier.getSignedMessage());
            } catch (Exception e) {
                setLastError(VSException.ErrorContents.SV_FILE_WRITE_ERROR, e.getMessage());
                VSLog.fatal(e);
                VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG:" + getLastErrorMsg() + "fileName:" + outputFilePath);

                return;
            }
        } else {
            this.setLastErrorCode(verifier.getLastErrorCode());
            this.setLastErrorMsg(verifier.getLastErrorMsg());
        }
    }

    public CertificateInfo getSignerCertificate() {
        CertificateInfo cert = verifier.getSignerCertificate();

        // Errors are copied only when the verifier reports one; an earlier error on this object is
        // not cleared when it succeeds.
        if (verifier.getLastErrorCode() != 0) {
            this.setLastErrorCode(verifier.getLastErrorCode());
            this.setLastErrorMsg(verifier.getLastErrorMsg());
        }

        return cert;
    }


    /**
    *
    * @return int
    */
   public int getLastErrorCode() {
       return lastErrorCode;
   }

   private void setLastErrorCode(int nLastErrorCode) {
       this.lastErrorCode = nLastErrorCode;
   }

    /**
    *
    * @return String
    */
   public String getLastErrorMsg() {
       return lastErrorMsg;
   }

   private void setLastErrorMsg(String lastErrorMsg) {
       this.lastErrorMsg = lastErrorMsg;
   }

   /**
    *
    * @param errCode
    * @param errMsg
    */
   private void setLastError(int errCode, String errMsg) {
       this.setLastErrorCode(errCode);
       this.setLastErrorMsg(errMsg);

       return;
   }

   private void setLastError(VSException.ErrorContents errorContents) {
       this.setLastErrorCode(errorContents.getCode());
       this.setLastErrorMsg(errorContents.getMessage());

      return;
   }

   private void setLastError(VSException.ErrorContents errorContents, String errMsg) {
       this.setLastErrorCode(errorContents.getCode());
       // The fixed message and the detail are joined with ", ", for example "M" and "bad tag"
       // become "M, bad tag".
       this.setLastErrorMsg(errorContents.getMessage() + ", " + errMsg);

      return;
   }

}
