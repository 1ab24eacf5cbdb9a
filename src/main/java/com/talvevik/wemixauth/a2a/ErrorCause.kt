package com.talvevik.wemixauth.a2a

/**
 * Causes passed to WemixError.fromCause; the activity reports Cancelled, InitializeError and
 * WemixWalletNotInstalled.
 */
enum class ErrorCause {

    SdkInitSuccess,

    Unknown,

    /**
     * WEMIX3.0 Wallet 이 설치되어있지 않은 경우
     */
    WemixWalletNotInstalled,

    /**
     * WEMIX3.0 Wallet 버전이 SDK에서 지원하지 않는 버전인 경우
     */
    WemixWalletNotSupported,

    Cancelled,

    BadParameter,

    NetworkError,

    IllegalState,

    EncryptionError,

    DecryptionError,

    InitializeError,

    /**
     * WEMIX 지갑을 열 수 있는 상태가 아닐 때, Don't Keep Activity 를 활성화 하면 발생
     */
    DontKeepActivitiesEnabled,
}
