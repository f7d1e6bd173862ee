/*
 * Compile-time constants for platform cryptography and third-party sign-in. AuthBank picks one of
 * the two certificates per build, using it both to encrypt requests and to check reply signatures.
 * The Alipay identifiers sit next to a wrapped signing key, and the OAuth client settings are what
 * AuthEShiMin passes to EshiminOAuth. All of them are static final strings built only from
 * literals, so Java inlines them into every class that reads them; changing a value means
 * recompiling those classes, not just this one.
 */
package com.garlator.dyrz.config;

/**
 * 平台证书、支付宝与市民云授权参数
 */
public class Constants {
    //生产环境平台证书（Base64 DER X.509）
    public static final String server_cert = "MIIDLzCCAhegAwIBAgIUU2Bq+5mTXxy2a9UI3Ylw6QxM04MwDQYJKoZIhvcNAQELBQAwJjEkMCIG"
            + "A1UEAwwbRFlSWiBwbGF0Zm9ybV9wcm9kIHN0YW5kLWluMCAXDTI2MTIxNzE5MzExNloYDzIxMjYx"
            + "MTIzMTkzMTE2WjAmMSQwIgYDVQQDDBtEWVJaIHBsYXRmb3JtX3Byb2Qgc3RhbmQtaW4wggEiMA0G"
            + "CSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCRunullAtPDxYwjSm7f7jCH8WxXDky6JQ3Kzs/Dt3w"
            + "Dcg3KuURw7D2POpL3kVs4lKXjoWVSXyDVeElhyox/ataP6Oi1AlfgwA5UaOblXZJ0IiNrQsOg5/A"
            + "3WyTKl/Svnuj2TmvRM/SioVAyorL27YT1BmusQ7AXGeHRpxrt3/NMsLjHvfNiTRfeHqacjcxaASV"
            + "IkTkapYAaF/JCcHlbpqH10LGIAe/r7l6qlAHGhwJcUc8q4guLuWnbUnujFvHFKjOXmYu0V6VSuvk"
            + "lFaGUGajhx3qwgMP8sSZmoj80iOQuyeKgWRtT7B/B0Pu/oWd35YU5po6IRHD5slpnmzAVrJRAgMB"
            + "AAGjUzBRMB0GA1UdDgQWBBSJ6j69AL4O3xmiq5WRj3nbyO2NgTAfBgNVHSMEGDAWgBSJ6j69AL4O"
            + "3xmiq5WRj3nbyO2NgTAPBgNVHRMBAf8EBTADAQH/MA0GCSqGSIb3DQEBCwUAA4IBAQCFMnHnZsQR"
            + "5O3l1esg6cPMss1pKstCiFxFUbjOlSf7DRWLFNMXLAS5kibJ3ABXuC0JMbRVpWP76n8Wx/Qf/pJ1"
            + "umvETVUDTRlQavCmWMyt+auqlGGCFBMY7065CqjaFqkZN0HGdaGXVxvzhokz9Ci5OuPkqg77U5WH"
            + "XSdZKdBGzlVdheVUq0O0tUP6Ik0fZ8za4nlDhegvIAXbwfDeYAojSZe0gRTVPwiVp+1hR3vxkqpq"
            + "hcOfYYO9ZxlLPMEHlAh4EKAWe9f3hZbDN2+/LgujdO8zjfo5jhIQAdYz6aIc9BA4sWwTzykZwG8W"
            + "gULOAuFeUVr2Vjv3MYA8tGxfottn";

    //测试环境平台证书（Base64 DER X.509）
    public static final String server_cert_t = "MIIDLzCCAhegAwIBAgIUcw2VMxBPwibfdUL6iXovGBp+DpEwDQYJKoZIhvcNAQELBQAwJjEkMCIG"
            + "A1UEAwwbRFlSWiBwbGF0Zm9ybV90ZXN0IHN0YW5kLWluMCAXDTI2MTIxNzE5MzExNloYDzIxMjYx"
            + "MTIzMTkzMTE2WjAmMSQwIgYDVQQDDBtEWVJaIHBsYXRmb3JtX3Rlc3Qgc3RhbmQtaW4wggEiMA0G"
            + "CSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDSOLoi0oStlt47y+HwFcdko3kmpt3iD3PFMGBwO3BR"
            + "p1+bdUQsgFZa7JHpGhjyAMlGgslA3QJw/H8owT0cgvpCqs/LZU5rYMM9sLgXYM5QGOCQDN2SGrDJ"
            + "yB8ajO5/DoP0OgMf8j3ZUThSXvyHtL9RImLNlt/165xfa6SLkrlyQsGSZqLKCno8hySXLdoiCIZQ"
            + "PkyxFScR08DUdEB8kpBLUc54qzS5Q2cBtd2DLwJf1rt6PjV5nOuiLusYyUXG51OGERLbQx1IJNnQ"
            + "wPhQ9wvWh72fuXJzqr8Xs4Cg9n7iV8Lcl61epzAeWuE/Iemis0uDp0G6CngDbW2TS+cwxIIVAgMB"
            + "AAGjUzBRMB0GA1UdDgQWBBR8TiXKmUPz3UG8BBeipVj0H7jCzDAfBgNVHSMEGDAWgBR8TiXKmUPz"
            + "3UG8BBeipVj0H7jCzDAPBgNVHRMBAf8EBTADAQH/MA0GCSqGSIb3DQEBCwUAA4IBAQCpPwMLDTt6"
            + "SXxBvQ+dAWAK1IZfjBhJhySAx8ThErIhzx70c3dBptV/JM/47hC/eUmrbaB0D4cbf9RBLGdImQH8"
            + "0LE9o4xyyxIyS3+PpCtPCSBFd3Ki+gLK5vMG0jmaxVeQqJgVlByi+u9/KdNToCGmHQd0ZChCg23O"
            + "FrboqKd7B+2KGNsw9pb56B+XhF1p9oFGCSSamFSn4zFkDR9bK/Fh+NRXHPviiOvRVdO98dVvw/Y1"
            + "sTpn+yjxeQWNvESSIp6vBfNVR9l5pDNTskS6NfsL0WIC0xlhrVH1EXhKMK+7M9XLp73kXqtSa3zY"
            + "0nnTY0IGcXPHbIVu6FaqYOVNbgOC";

    //支付宝签约账号（PID）与应用ID
    public static final String ALIPAY_PID = "2088000000000001";
    /**
     * Kept as a string like ALIPAY_PID, so the long digit run is never parsed as a number.
     */
    public static final String ALIPAY_APPID = "2021000000000001";

    //支付宝授权签名私钥（PKCS#8，3DES 包装，由 SSLUtils.des3decode 解开）
    public static final String RSA_PRIVATE2 = "Xt8o0eEnejoGYBd9nTknpSgdgOT8uWFo+N8ITZyBRS+OiwJ2eWE/l9ivmEq5Gnbm3SWR0WX9LeMC"
            + "WX/unVY64O/wdlvFR39czdjI9413Q7XjlgjyNxiCI0bTg0jcGr32aaWFqqty3Ch8QgZUxsPCzt4o"
            + "226X4t3wEoow9nUrB+8VAS4pkyffUSnbDwvgKJsTdu6hqF4ogOEuJSPUXO+mK5/xdGsjrkqzQkau"
            + "UbHAlZiEzRll7NIIaWwwrmcmn+yYx9Kb3Bi5k2g9Q++5MEIUBkI51t+WuHKrzxtOHeoVZXlWlJGz"
            + "iBRTodlJyavPJG3Avzjgqy33Xi3T6I4hXaHRf98S30RiL4XXDq46wEGM4VFmmG8H5cpyTD2PbULp"
            + "OUrSTlRtYJRs/yFasvGAe9dZqpbLg2drWfGj853p0BRY9d2+0CshfonjqG1Z6PTWnKjRqkXFBnG0"
            + "+PROHdmcTEoCIHS8Cjs+AVkEjYDmPGtcHvHGGnae96pBtOFhp4Y6SFE2JIK6Ba68YPjbrvAT77Z+"
            + "bRCPjgWlVkRv4Wmw0nZ0QCPJaeLgDBzfd7rvcz0FjLqq2rk/scMAHcrkOspoiNuGgAgIqCrEgDFR"
            + "4TEIORjJQdColkfEzgwnMhJNgFNUpUSKsatUmTe6Fj7rRCRYsBGRsmWVMO45JIfEhEGMlmxeY+JT"
            + "ZAlK76Q4EayEz3KHoe8fV8iZQV9x1ikL5AsVdLUg9/1TjyY/yaHDi4KA6mb8OZGGprXsEmM61jLL"
            + "d/G5besiRls4mJBm68H+yJILoLYLiHBVIDAXsdaopb0hE30KE4CqRxF/6gWZ0I+IHBrOZwwSTUQz"
            + "iDHf3aMN+/O6JPvMuJl42Xk+XjKmZJmGyu1kxus+W0Y2aiIleuQc19Ay6rqJY7Hhd7eIozBSsCnB"
            + "2agTXVoeSnc1SXZw5ZvNQXlu7xM4UXf+zWRPcv5M72qSFFaDJv1dox/1hLK6hOfJkzJANx1xRKs3"
            + "1sDnKh8FxXvDCydX33zQA/29dTJ5A4vYncj606gD8koiQsFHvar2LWFUi/pXnGtjASlXG18kC5yJ"
            + "cyhPhhVRCryxBo/KtkHgW2nVk7fK2Jw/1PODxe2qo6p8ETjGCqCJNbZBbV4/yOe3RWPQ7RIBo4c9"
            + "M5qTFjzoCz5F6qhpB5WC5MJw3AR2Rg+bYi6oi62PLxEfnf3ERXvIRBs1oRvwTI2yuGLNG7MxQzcq"
            + "mBhN9Ybqv/YiDasjqsz9YPWbTsEiKAqaa7zfA9XDBrAlo7QSJ/KyKhSKEFv8DGCJdlyPez3bevno"
            + "MdLRDVch7vsnZ2CuSjeDmBrWXDWvgl95Dk9HjmBRPKzD1fRb4vU651jxxq1YMnPS1MG5wcxLaNYf"
            + "Z9jFCcFVBcm3p5f4il8srQEpGqDGdXVM6nFY69KawXickPnvQweiyzj5emqLeN1Tt4VFD3XnLYT4"
            + "5VUu5djEt/VdHi3amh19CXNXDLOTDPKZnhWf4hoYJ1o1NYia+XzSAtZcdvxb95XfDsCFiXXz2cDL"
            + "uzwnvSd+vC9xGUP27Kv49wRkyNj4cADlXWuptz/e7PMHlbYhuJblKG0lmMlSinGrZEJdqGAOScro"
            + "9hFccLdToQCzlIjvO4OZ8C2KWjnPZuOzmvgUqnXY1UvGGz28/ZOb57foQvHfoCW7bP7TeInQIU77"
            + "F7VtcPg3qbzm9XUp5ABPjM2gp77aYhy3E1aUxwmpK8o2MymXTO1NGwU8Ye17JCWXzdAyKyKuwH2+"
            + "f0Cnl9vAa0Ilsg9kAzDZTh5WuI2H6jKKoRPGCRBl+rKnbtOY3FhT+z7dfnOdf2NHlOknOer1bS5Q"
            + "ZZOetBH3Bz18oOo2vY+KbHi5lxFtPbPVAKiI5SPMOZd3jP+SDJzynT+Zuqo0b+6QoqEuvphJrw1q"
            + "X1Zz/OX+OfUbXb44scxEZe2HIsofR8F6HNZneAsYLsAFHi0kw6QCGHLH4i+vq7MuzCfNxr9z4qkT"
            + "zwlWSwnxpZKTsqXMenG8lJFmg4Wftnj5MIRfY2+oZRWbiU1fFC1smjzC+NmYPeOU7YUEHNTHZkPr"
            + "6DPLCBbCkEMY3qq5LPA1rhvIW1IPq7H7mPmz4hEuZsDwkE6H7coJ7wMnnldeEVBjV2SOeteQNEFN"
            + "rQN4QgpjWRfFXkDtRRlLJ3iJoR4VQHI3h99Rukix/qnENsLH";

    //市民云 OAuth 客户端参数
    public static final String ESHIMIN_CLIENT_ID = "dyrz_sdk";
    /**
     * Passed with the client id as the last OAuthObject argument in AuthEShiMin.
     */
    public static final String ESHIMIN_CLIENT_SECRET = "dyrz_sdk_secret_7f3a";
    /**
     * OAuth requires this value to match the redirect registered for the client; AuthEShiMin
     * passes it as the third OAuthObject argument.
     */
    public static final String ESHIMIN_REDIRECT_URI = "http://dyrz.oauth.callback/eshimin";
    /**
     * Sent as the requested scope, the fourth OAuthObject argument.
     */
    public static final String ESHIMIN_SCOPE = "user_info";
}
