/*
 * Wraps data in CMS enveloped data for a recipient certificate and opens such data with a private
 * key and password, handing the cryptography to SGEnveloper. String overloads turn text into bytes
 * with an optional charset, call the byte overloads, then Base64- or Hex-encode the result, or
 * decode it first when opening. File overloads read a file, call the same byte overloads and write
 * the result. Overloads given no certificate or key use the server certificate, key and decrypted
 * key password from VSConfig. Failures never throw: methods return null or an error code and
 * record the code and message in per-instance fields that later calls overwrite.
 */
package com.seltavel.vestsign.external;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.SGCrypto;
import com.seltavel.javarose.service.pkcs.SGEnveloper;
import com.seltavel.javarose.standard.asn1.ASN1Sequence;
import com.seltavel.javarose.standard.asn1.cms.EnvelopedData;
import com.seltavel.javarose.standard.asn1.pkcs.ContentInfo;
import com.seltavel.javarose.standard.asn1.pkcs.PKCSObjectIdentifiers;
import com.seltavel.javarose.standard.asn1.util.SGASN1Encoder;
import com.seltavel.javarose.standard.cert.SGCertificate;
import com.seltavel.javarose.util.SGUtils;
import com.seltavel.javarose.util.encoders.SGBase64;
import com.seltavel.javarose.util.encoders.SGHex;
import com.seltavel.vestsign.base.code.CommonConst;
import com.seltavel.vestsign.exception.VSException;
import com.seltavel.vestsign.log.VSLog;
import com.seltavel.vestsign.util.PasswordUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Each instance owns one SGEnveloper and one last-error pair; after a call returns null or a
 * nonzero code, getLastErrorCode and getLastErrorMsg tell why.
 */
public class Enveloper {

    private SGEnveloper enveloper = null;

    /**
     * Zero means the last byte-level or file operation succeeded; the byte-level envelope and
     * deEnvelope reset it to 0 and the message to empty before doing any work.
     */
    private int lastErrorCode = 0;
    private String lastErrorMsg = "";

    static {
        // Runs once when the class is loaded, so SGCrypto's operation mode is set before any
        // instance uses the library.
        SGCrypto.setOperationMode(1120);
    }

    public Enveloper()  {
        enveloper = new SGEnveloper();
    }

    /**
     *
     * @param message
     *            String
     * @param encodingRule
     *            int(Message Encoding 방법 : 0이면 Base64, 1이면 Hex, 그 외는 Base64)
     * @return String
     */
    public String envelope(String message, int encodingRule) {
        return envelope(message, encodingRule, null);
    }

    public String envelope(String message, int encodingRule, String inputCharset) {
        String ret = null;

        // A null message is rejected before the byte-level call that would reset the error fields,
        // so the code and message set here are what the caller then reads.
        if (message == null) {
            setLastError(VSException.ErrorContents.ENV_INPUT_MSG_NULL);
            VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG:" + getLastErrorMsg());

            return null;
        }

        byte []bytesMsg = null;
        // Without a charset the platform default encoding is used; an unsupported charset name is
        // logged and also falls back to the default instead of failing, so the enveloped bytes may
        // then be in a different encoding than the one asked for.
        if (inputCharset == null) {
            bytesMsg = message.getBytes();
        } else {
            try {
                bytesMsg = message.getBytes(inputCharset);
            } catch (UnsupportedEncodingException e) {
                VSLog.error(e);
                bytesMsg = message.getBytes();
            }
        }

        // Null means the byte overload has already recorded the error, so it is passed straight
        // up.
        byte[] bytesEnvData = envelope(bytesMsg);
        if (bytesEnvData == null) {
            return null;
        }

        // Any encodingRule other than ENCODE_HEX, including an unknown value, yields Base64; the
        // same rule must be given to deEnvelope for it to decode the text.
        switch (encodingRule) {

            case CommonConst.ENCODE_BASE64:

                ret = new String(SGBase64.encode(bytesEnvData));
                break;
            case CommonConst.ENCODE_HEX:

                ret = new String(SGHex.encode(bytesEnvData));
                break;
            default:

                ret = new String(SGBase64.encode(bytesEnvData));
        }

        return ret;
    }

    /**
     *
     * @param message
     *            byte[]
     * @return byte[]
     */
    public byte[] envelope(byte[] message) {
        // The recipient is the server certificate held in VSConfig.
        byte[] bytesCert = VSConfig.getInstance().getBytesServerCert();

        return envelope(message, bytesCert);
    }


    /**
     *
     * @param message
     *            String
     * @param certPem
     * 			  String
     * @param encodingRule
     *            int(Message Encoding 방법 : 0이면 Base64, 1이면 Hex, 그 외는 Base64)
     * @return String
     */
    public String envelope(String message, String certPem, int encodingRule) {
        return envelope(message, certPem, encodingRule, null);
    }

    public String envelope(String message, String certPem, int encodingRule, String inputCharset) {
        String ret = null;

        if (message == null) {
            setLastError(VSException.ErrorContents.ENV_INPUT_MSG_NULL);
            VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG:" + getLastErrorMsg());

            return null;
        }


        byte []bytesMsg = null;
        if (inputCharset == null) {
            bytesMsg = message.getBytes();
        } else {
            try {
                bytesMsg = message.getBytes(inputCharset);
            } catch (UnsupportedEncodingException e) {
                VSLog.error(e);
                bytesMsg = message.getBytes();
            }
        }

        SGCertificate cert = null;
        byte[] bytesCert = null;
        // The PEM text is parsed into a certificate and re-encoded as DER before being passed to
        // envelope(byte[], byte[]); only IOException is caught, and it is recorded as an ASN.1
        // encoding error.
        try {
            cert = new SGCertificate(certPem);
            bytesCert = cert.getCertificate().getEncoded("DER");
        } catch (IOException e) {
            setLastError(VSException.ErrorContents.ASN_ENCODED_ERROR, e.getMessage());
            VSLog.fatal(e);
            VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG:" + getLastErrorMsg());

            return null;
        }


        byte[] bytesEnvData = envelope(bytesMsg, bytesCert);
        if (bytesEnvData == null) {
            return null;
        }

        switch (encodingRule) {

            case CommonConst.ENCODE_BASE64:

                ret = new String(SGBase64.encode(bytesEnvData));
                break;
            case CommonConst.ENCODE_HEX:

                ret = new String(SGHex.encode(bytesEnvData));
                break;
            default:

                ret = new String(SGBase64.encode(bytesEnvData));
        }

        return ret;
    }

    /**
     *
     * @param message
     *            byte[]
     * @param cert
     *            byte[]
     * @return byte[]
     */
    public byte[] envelope(byte[] message, byte[] cert) {
        byte[] ret = null;
        byte[] envelopedData = null;
        ASN1Sequence seq = null;
        ContentInfo contentInfo = null;
        // Clearing the error first lets envelopeFile detect failure by checking getLastErrorCode
        // after this call instead of testing the returned array.
        setLastError(0, "");

        try {
            // The bytes from SGEnveloper are treated as an encoded EnvelopedData and parsed back
            // into an ASN.1 sequence so they can be embedded in a ContentInfo.
            envelopedData = enveloper.envelope(message, cert);
        } catch (SGException e) {
            setLastError(VSException.ErrorContents.ENV_ENVELOPE_ERROR, e.getMessage());
            VSLog.fatal(e);
            VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG:" + getLastErrorMsg());

            return null;
        }

        try {
            seq = SGASN1Encoder.encodeSequence(envelopedData);
        } catch (IOException e) {
            setLastError(VSException.ErrorContents.ASN_ENCODED_ERROR, e.getMessage());
            VSLog.fatal(e);
            VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG:" + getLastErrorMsg());

            return null;
        }
        // Wrapping with the envelopedData type identifier gives the full ContentInfo form that
        // deEnvelope(byte[], byte[], String) checks for, so output from here can be opened there.
        contentInfo = new ContentInfo(PKCSObjectIdentifiers.envelopedData, seq);

        try {
            ret = contentInfo.getEncoded("DER");
        } catch (IOException e) {
            setLastError(VSException.ErrorContents.ASN_ENCODED_ERROR, e.getMessage());
            VSLog.fatal(e);
            VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG:" + getLastErrorMsg());

            return null;
        }

        return ret;
    }

    /**
     *
     * @param envelopeMessage
     *            String
     * @param encodingRule
     *            int(Message Encoding 방법 : 0이면 Base64, 1이면 Hex, 그 외는 Base64)
     * @return String
     */
    public String deEnvelope(String envelopeMessage, int encodingRule) {
        return deEnvelope(envelopeMessage, encodingRule, null);
    }

    /**
     *
     * @param envelopeMessage
     *            String
     * @param encodingRule
     *            int(Message Encoding 방법 : 0이면 Base64, 1이면 Hex, 그 외는 Base64)
     * @param outputCharset
     *            String(출력 문자열의 Charset)
     * @return String
     */
    public String deEnvelope(String envelopeMessage, int encodingRule, String outputCharset) {
        byte[] bytesEnvMsg = null;
        try {
            // Every kind of decoding exception, such as one raised by malformed Base64 or Hex
            // text, is caught together and reported as a decode failure; the error fields from a
            // previous call are not cleared before this point.
            switch (encodingRule) {
                case CommonConst.ENCODE_BASE64:
                    bytesEnvMsg = SGBase64.decode(envelopeMessage);
                    break;
                case CommonConst.ENCODE_HEX:
                    bytesEnvMsg = SGHex.decode(envelopeMessage);
                    break;
                default:
                    bytesEnvMsg = SGBase64.decode(envelopeMessage);
            }
        }catch(final Exception e) {
            setLastError(VSException.ErrorContents.ENV_HEX_OR_BASE64_DECODE_FAIL, e.getMessage());
            VSLog.fatal(e);
            VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG:" + getLastErrorMsg());

            return null;
        }

        // Opens with the server key and password from config.
        byte[] bytesMsg = deEnvelope(bytesEnvMsg);
        if (bytesMsg == null) {
            return null;
        }


        String ret = null;
        // Bytes become text in the platform default charset when none is given or the given one is
        // unsupported, mirroring the envelope side, so both ends should name the same charset.
        if (outputCharset == null) {
            ret = new String(bytesMsg);
        } else {
            try {
                ret = new String(bytesMsg, outputCharset);
            } catch (UnsupportedEncodingException e) {
                VSLog.error(e);
                ret = new String(bytesMsg);
            }
        }

        return ret;
    }

    /**
     *
     * @param envelopeMessage
     *            byte[]
     * @return byte[]
     */
    public byte[] deEnvelope(byte[] envelopeMessage) {
        // The configured key password is kept encrypted and is decrypted through PasswordUtil on
        // every call; a failure there stops before the key is used.
        byte[] privateKey = VSConfig.getInstance().getBytesServerKey();
        String password = null;
        try {
            password = new String(PasswordUtil.GetDecryptedPassword(VSConfig.getInstance().getServerKeyPwd()));
        }catch(final Exception e) {
            setLastError(VSException.ErrorContents.CONFIG_DECRYPT_PASSWORD_ERROR, e.getMessage());
            VSLog.fatal(e);
            VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG:" + getLastErrorMsg());

            return null;
        }

        return deEnvelope(envelopeMessage, privateKey, password);
    }

    /**
     *
     * @param envelopeMessage
     *            String
     * @param privateKey
     *            byte[]
     * @param password
     *            String
     * @param encodingRule
     *            int(Message Encoding 방법 : 0이면 Base64, 1이면 Hex, 그 외는 Base64)
     * @return String
     */
    public String deEnvelope(String envelopeMessage, byte[] privateKey, String password, int encodingRule) {
        return deEnvelope(envelopeMessage, privateKey, password, encodingRule, null);
    }

    /**
     *
     * @param envelopeMessage
     *            String
     * @param privateKey
     *            byte[]
     * @param password
     *            String
     * @param encodingRule
     *            int(Message Encoding 방법 : 0이면 Base64, 1이면 Hex, 그 외는 Base64)
     * @param outputCharset
     *            String(출력 문자열의 Charset)
     * @return String
     */
    public String deEnvelope(String envelopeMessage, byte[] privateKey, String password, int encodingRule, String outputCharset) {
        byte[] bytesEnvMsg = null;
        try {
            switch (encodingRule) {
                case CommonConst.ENCODE_BASE64:
                    bytesEnvMsg = SGBase64.decode(envelopeMessage);
                    break;
                case CommonConst.ENCODE_HEX:
                    bytesEnvMsg = SGHex.decode(envelopeMessage);
                    break;
                default:
                    bytesEnvMsg = SGBase64.decode(envelopeMessage);
            }
        }catch(final Exception e) {
            setLastError(VSException.ErrorContents.ENV_HEX_OR_BASE64_DECODE_FAIL, e.getMessage());
            VSLog.fatal(e);
            VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG:" + getLastErrorMsg());

            return null;
        }

        // Unlike deEnvelope(String, int, String), this variant opens with the caller's key and
        // password, not the configured ones.
        byte[] bytesMsg = deEnvelope(bytesEnvMsg, privateKey, password);
        if (bytesMsg == null) {
            return null;
        }

        String ret = null;
        if (outputCharset == null) {
            ret = new String(bytesMsg);
        } else {
            try {
                ret = new String(bytesMsg, outputCharset);
            } catch (UnsupportedEncodingException e) {
                VSLog.error(e);
                ret = new String(bytesMsg);
            }
        }

        return ret;
    }

    /**
     *
     * @param envelopeMessage
     *            byte[]
     * @param privateKey
     *            byte[]
     * @param password
     *            String
     * @return byte[]
     */
    public byte[] deEnvelope(byte[] envelopeMessage, byte[] privateKey, String password) {
        byte[] ret = null;
        ContentInfo contentInfo = null;
        // Reset so deEnvelopeFile can judge success from getLastErrorCode alone.
        setLastError(0, "");

        try {
            // The input must be a whole ContentInfo, as produced by envelope(byte[], byte[]), not
            // a bare EnvelopedData.
            ASN1Sequence seq = SGASN1Encoder.encodeSequence(envelopeMessage);
            contentInfo = ContentInfo.getInstance(seq);
        } catch(IOException  e) {
            setLastError(VSException.ErrorContents.ASN_ENCODED_ERROR, e.getMessage());
            VSLog.fatal(e);
            VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG:" + getLastErrorMsg());

            return null;
        }

        // Any other content type, such as signed data, is refused with its own error before
        // decryption is attempted.
        if (!contentInfo.getContentType().equals(PKCSObjectIdentifiers.envelopedData))
        {
            setLastError(VSException.ErrorContents.ENV_NOT_ENV_DATA_ERROR);
            VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG:" + getLastErrorMsg());

            return null;
        }

        try {
            // The inner EnvelopedData is re-encoded as DER because SGEnveloper takes it as bytes;
            // the password reaches it as bytes in the platform default charset.
            EnvelopedData envData = EnvelopedData.getInstance(contentInfo.getContent());
            byte[] bytesEnvData = envData.getEncoded("DER");
            ret = enveloper.deEnvelope(bytesEnvData, privateKey, password.getBytes());
        } catch (IOException e) {
            setLastError(VSException.ErrorContents.ASN_ENCODED_ERROR, e.getMessage());
            VSLog.fatal(e);
            VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG:" + getLastErrorMsg());

            return null;
        } catch (SGException e) {
            setLastError(VSException.ErrorContents.ENV_DEENVELOPE_ERROR, e.getMessage());
            VSLog.fatal(e);
            VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG:" + getLastErrorMsg());

            return null;
        }

        return ret;
    }

    /**
     * envelope(File)
     * @param inputFilePath
     * @param outputFilePath
     * @return int
     */
    public int envelopeFile(String inputFilePath, String outputFilePath) {
        byte[] bytesCert = VSConfig.getInstance().getBytesServerCert();

        return envelopeFile(inputFilePath, outputFilePath, bytesCert);
    }

    /**
     * envelope(File)
     * @param inputFilePath
     * @param outputFilePath
     * @param cert
     * @return int
     */
    public int envelopeFile(String inputFilePath, String outputFilePath, byte[] cert) {
        // Returns 0 on success, otherwise the recorded error code; the output file is written only
        // when enveloping succeeded.
        int ret = 0;

        byte[] message = null;
        byte[] envMessage = null;
        try {
            message = SGUtils.readFile(inputFilePath);
        } catch (Exception e) {
            setLastError(VSException.ErrorContents.ENV_FILE_READ_ERROR, e.getMessage());
            VSLog.fatal(e);
            VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG:" + getLastErrorMsg() + "fileName:" + inputFilePath);

            return getLastErrorCode();
        }

        envMessage = envelope(message, cert);
        // Success is judged from the error code that envelope(byte[], byte[]) reset at its start,
        // so a stale error from an earlier call on this instance cannot cause a false failure.
        if (getLastErrorCode() != 0) {
            return getLastErrorCode();
        }

        try {
            SGUtils.saveFile(outputFilePath, envMessage);
        } catch (Exception e) {
            setLastError(VSException.ErrorContents.ENV_FILE_WRITE_ERROR, e.getMessage());
            VSLog.fatal(e);
            VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG:" + getLastErrorMsg() + "fileName:" + outputFilePath);

            return getLastErrorCode();
        }

        return ret;
    }

    /**
     * envelope(File)
     * @param inputFilePath
     * @param outputFilePath
     * @param certPem
     * @return int
     */
    public int envelopeFile(String inputFilePath, String outputFilePath, String certPem) {
        int ret = 0;

        SGCertificate cert = null;
        byte[] bytesCert = null;
        try {
            // A certificate that fails to parse ends the call before the input file is read.
            cert = new SGCertificate(certPem);
            bytesCert = cert.getCertificate().getEncoded("DER");
        } catch (IOException e) {
            setLastError(VSException.ErrorContents.ASN_ENCODED_ERROR, e.getMessage());
            VSLog.fatal(e);
            VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG:" + getLastErrorMsg());

            return getLastErrorCode();
        }

        ret = envelopeFile(inputFilePath, outputFilePath, bytesCert);

        return ret;
    }

    /**
     * deEnvelope(File)
     * @param inputFilePath
     * @param outputFilePath
     * @return int
     */
    public int deEnvelopeFile(String inputFilePath, String outputFilePath) {
        byte[] privateKey = VSConfig.getInstance().getBytesServerKey();
        String password = null;
        try {
            password = new String(PasswordUtil.GetDecryptedPassword(VSConfig.getInstance().getServerKeyPwd()));
        }catch(final Exception e) {
            setLastError(VSException.ErrorContents.CONFIG_DECRYPT_PASSWORD_ERROR, e.getMessage());
            VSLog.fatal(e);
            VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG:" + getLastErrorMsg() + "fileName:" + outputFilePath);

            return getLastErrorCode();
        }

        return deEnvelopeFile(inputFilePath, outputFilePath, privateKey, password);
    }

    /**
     * deEnvelope(File)
     * @param inputFilePath
     * @param outputFilePath
     * @param privateKey
     * @param password
     * @return int
     */
    public int deEnvelopeFile(String inputFilePath, String outputFilePath, byte[] privateKey, String password) {
        // Returns 0 on success, otherwise the recorded error code; the output file is written only
        // when opening succeeded.
        int ret = 0;

        byte[] envelopeMessage = null;
        byte[] deEnvMessage = null;
        try {
            envelopeMessage = SGUtils.readFile(inputFilePath);
        } catch (Exception e) {
            setLastError(VSException.ErrorContents.ENV_FILE_READ_ERROR, e.getMessage());
            VSLog.fatal(e);
            VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG:" + getLastErrorMsg() + "fileName:" + inputFilePath);

            return getLastErrorCode();
        }

        deEnvMessage = deEnvelope(envelopeMessage, privateKey, password);
        // As in envelopeFile, this relies on deEnvelope(byte[], byte[], String) having reset the
        // error at its start.
        if (getLastErrorCode() != 0) {
            return getLastErrorCode();
        }

        try {
            SGUtils.saveFile(outputFilePath, deEnvMessage);
        } catch (Exception e) {
            setLastError(VSException.ErrorContents.ENV_FILE_WRITE_ERROR, e.getMessage());
            VSLog.fatal(e);
            VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG:" + getLastErrorMsg() + "fileName:" + outputFilePath);

            return getLastErrorCode();
        }

        return ret;
    }

    /**
    *
    * @return int
    */
   public int getLastErrorCode() {
       return lastErrorCode;
   }

   private void setLastErrorCode(int lastErrorCode) {
       this.lastErrorCode = lastErrorCode;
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
       // Called with (0, "") to clear the error before an operation.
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
       // The fixed message and the exception text are joined, so a fixed message "M" with detail
       // "bad tag" is stored as "M, bad tag".
       this.setLastErrorMsg(errorContents.getMessage() + ", " + errMsg);

      return;
   }
}
