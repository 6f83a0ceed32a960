/*
 * Defines a checked exception that carries a numeric error code taken from an ErrorContents entry.
 * The exception message is that entry's text followed by optional extra detail. The enum groups
 * codes by module in negative ranges: -101 config, -151 ASN, -201 channel, -251 SV, -301 VV, -351
 * CV, -401 ENV, -421 cipher, -450 sign, -500 RA, -901 etc, and -999 as the fallback. The
 * constructors funnel into two that set the message and the code, with or without a cause.
 */
package com.seltavel.vestsign.exception;

/**
 * VestSign Exception Class VestSign 관련 사용자 정의 에러 추가시 에러코드 번호를 기존 코드 번호와 중복 되지않게 확인하고 작성할것.
 */
public class VSException extends Exception {

    /** For serialization */
    private static final long serialVersionUID = 1L;

    /** 오류관련 코드값 */
    private int errorCode = 0;

    /**
     * Error Contents for VSException. 모듈별로 구분되게 에러 코드 및 메시지가 분산이 되어 있습니다. 사용자 정의 에러 메시지 추가시
     * 메시지 및 에러코드 번호를 기존 코드 번호와 중복 되지않게 확인하고 작성할것.
     */
    public static enum ErrorContents {
        /*
         * Add a common Error Content
         */
        CONFIG_FILE_READ_ERROR(-101, "Config file read error."), 
        CONFIG_JSON_PARSING_ERROR(-102, "Config file json parsing error."),
        CONFIG_DECRYPT_PASSWORD_ERROR(-103, "Fail decrypt password. "),
        // Error concerning ASN
        ASN_INVALID_MESSAGE_SIZE_ERROR(-151, "Invalid message size. "), 
        ASN_ENCODED_ERROR(-152, "ASN Encoded error. "),

        // channel
        CHANNEL_NOT_EXIST_CHANNEL_ERROR(-201, "The connected channel does not exist. "),
        CHANNEL_WRITE_ERROR(-202, "Channel write error. "),
        CHANNEL_READ_ERROR(-203, "Channel read error. "),
        CHANNEL_PASSED_BY_VALIDATOR_ERROR(-211, "Passed by validator error. "),
        
        // Error concerning SV
        SV_CERT_HEX_OR_BASE64_DECODE_FAIL(-251,"Hex or Base64 Decode fail."),
        SV_CERT_SIGNED_MESSAGE_MISMATCH_ERROR(-252, "Signed message mismatch."),
        SV_CERT_INVALID_SIGNED_DATA_TYPE_ERROR(-253, "SignedData validation check error."),
        SV_CERT_INVALID_CONTENT_INFO_TYPE_ERROR(-254, "ContentInfo validation check error."),
        SV_CERT_VALID_CHECK_ERROR(-255, "Certification validation check error."),
        SV_CERT_NOT_SUPPORTED_CERTIFICATE_STATUS_OPTION(-256, "Not supported certificate status option."),
        SV_CERT_IO_ERROR(-257,"Certificate io error."),
        SV_CERT_UNSUPPORTED_ALGORITHM(-258,"Unsupported Algorithm."),
        SV_FILE_READ_ERROR(-259,"file read error."),
        SV_FILE_WRITE_ERROR(-260,"file write error."),
        SV_RA_RESPONSE_ERROR(-270,"Ra response error."),
        // VV
        VV_PRIVATEKEY_LOADING_ERROR(-301, "private key file loading fail. "), // 사설용
                                                                                // 인증서
                                                                                // loading
                                                                                // error
        VV_CERTIFICATE_LOADING_ERROR(-302, "Certificate loading fail. "), 
        VV_VID_MESSGAE_DECRYPT_SESSION_KEY(-303, "Decrypt session error."), 
        VV_VID_MESSGAE_DEENVELOPE_ERROR(-304, "vid message deenvelope error."),        
        VV_VID_MESSGAE_DECODE_RANDOM_ERROR(-305, "vid message decode random error."), 
        VV_VID_MESSGAE_GET_HASH_ALGORITHM(-306, "Get Hash Algorithm error."), 
        VV_VID_MESSGAE_HASH_CONTENTS_ENCODE_ERROR(-307, "Hash Contents encode error."), 
        VV_VID_MESSGAE_HASH_ERROR(-308, "Hash error."),
        VV_VID_MESSGAE_NOT_SUPPORTED_ALGORITHM(-309,"Not supported algorithm."), 
        VV_VID_MESSGAE_MISMATCH_ERROR(-310, "vid message mismatch."),
        
        // CV
        CV_CERT_HEX_OR_BASE64_DECODE_FAIL(-351,"Hex or Base64 Decode fail."), 
        CV_CERT_PEM_DECODE_FAIL(-352,"Certificate Pem Decode fail."), 
        
        // ENV
        ENV_ENVELOPE_ERROR(-401, "message envelope error."), 
        ENV_DEENVELOPE_ERROR(-402, "env message deEnvelope error."), 
        ENV_NOT_ENV_DATA_ERROR(-403, "ContentType is not envelopedData."), 
        ENV_INPUT_MSG_NULL(-404, "Input message is null."),
        ENV_HEX_OR_BASE64_DECODE_FAIL(-405, "Hex or Base64 Decode fail."),
        ENV_FILE_READ_ERROR(-406, "file read error."), 
        ENV_FILE_WRITE_ERROR(-407, "file write error."), 
        
        // Cipher
        CIP_ENCRYPT_ERROR(-421, "cipher encrypt error."),
        CIP_DECRYPT_ERROR(-422, "cipher decrypt error."), 
        CIP_FILE_READ_ERROR(-423, "file read error."),
        CIP_FILE_WRITE_ERROR(-424, "file write error."),

        // sign
        S_SIGN_ERROR (-450, "make signature error."),        
        // RA Client
        RA_CONF_FILE_READ_ERROR(-500, "ra config file read error."), 
        RA_INSTANCE_INIT_FAIL(-501, "ra client initialize fail."),
        // Etc
        ETC_HASH_ALGORITHM_ERROR (-901, "unsupported hash algorithm."),
        ETC_HASH_ERROR(-902, "hash error."),
        
        // default Error
        UNKNOWN_EXCEPTION(-999, "Unknown Exception.");

        /**
         * Both fields are set only by the constructor and never changed afterwards.
         */
        private int code;
        private String message;

        private ErrorContents(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Linear search in declaration order that returns the first entry with a matching code.
         * Codes must stay unique, or any later entry with the same code can never be found here.
         */
        public static ErrorContents getErrorContents(int code) {
            for (ErrorContents aError : ErrorContents.values()) {
                if (aError.getCode() == code) {
                    return aError;
                }
            }
            // An unmatched code such as -123 resolves to UNKNOWN_EXCEPTION.
            return UNKNOWN_EXCEPTION;
        }
    }

    public VSException(ErrorContents aErrorObject, Throwable aCause) {
        this(aErrorObject, aCause, "");
    }

    public VSException(ErrorContents aErrorObject, Throwable aCause, String aAdditionalInfo) {
        // The extra info is appended with no separator. Most entry texts end in a space, so for
        // example "Invalid message size. " plus "[input size : 4]" reads as two words, while texts
        // without a trailing space run together.
        super(aErrorObject.getMessage() + aAdditionalInfo, aCause);
        this.errorCode = aErrorObject.getCode();
    }

    /**
     * Produces exactly the entry's text as the message, with no cause.
     */
    public VSException(ErrorContents e) { // 앞으로 되도록 이 메소드를 사용 하세요.
        this(e, "");
    }

    /**
     * The stored code is the resolved entry's code, not the argument. Passing -123 gives
     * getErrorCode() == -999 and the message "Unknown Exception." followed by the extra info.
     */
    public VSException(int errorCode, String aAdditionalInfo) {
        this(ErrorContents.getErrorContents(errorCode), aAdditionalInfo);
    }

    public VSException(ErrorContents e, String aAdditionalInfo) {
        // Same message rule as the cause-taking constructor, but leaves the cause unset.
        super(e.getMessage() + aAdditionalInfo);
        this.errorCode = e.getCode();
    }

    /**
     * Returns 0 only if no constructor ran, since every constructor overwrites it with an entry's
     * negative code.
     */
    public int getErrorCode() {
        return errorCode;
    }

}
