package com.seltavel.vestsign.base.code;

/**
 * 공통 상수
 */
public class CommonConst {

    /** 정상 인증서 */
    public static final int CODE_CERT_STATUS_VALID = 0;

    /** 기간만료 인증서 */
    public static final int CODE_CERT_STATUS_EXPIRED = -10;

    /** 폐지된 인증서 */
    public static final int CODE_CERT_STATUS_REVOKED = -20;

    /** 검증 불가 인증서, CRL에 없음 (폐지 미사용시 리턴코드) */
    public static final int CODE_CERT_STATUS_UNKNOWN = -30;

    /** 날짜 출력 포멧 */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Only static constants live here, and the private constructor blocks instantiation. The
     * CERT_STATUS_ values (0 to 3) overlap CODE_CERT_STATUS_VALID (0), so the two groups must not
     * be mixed.
     */
    private CommonConst() {
        // private constructor
    }

    /** CRL만을 활용 하여 폐지 검증 */
    public static final int CERT_STATUS_CRL = 0;

    /** OCSP만 을 활용하여 폐지 검증 */
    public static final int CERT_STATUS_OCSP = 1;

    /** 폐지책크 미사용 */
    public static final int CERT_STATUS_NONE = 2;

    /** RA Client */
    public static final int CERT_STATUS_RA = 3;

    /** output data encoding option (base64) */
    public static final int ENCODE_BASE64 = 0;

    /** output data encoding option (hex) */
    public static final int ENCODE_HEX = 1;

}
