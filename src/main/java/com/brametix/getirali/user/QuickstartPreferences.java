/*
 * Defines string constants along with a few mutable static fields. Most fields are final. Five
 * String fields (service URL, photo upload, payment, refund and 3D payment) and the
 * APPLICATION_OPEN flag are plain statics, so any code can reassign them, and their value at a
 * given moment depends on what was last assigned.
 */
package com.brametix.getirali.user;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String TOKEN = "token";
    public static final String USER_GUID = "userGUID";
    /**
     * The lower-case userHash differs from Parameters.USER_HASH (UserHash), so the two strings do
     * not match under a case-sensitive comparison.
     */
    public static final String USER_HASH = "userHash";
    public static final String ALBUM_NAME = "albumName";

    public static final String OWNER_ALBUM = "Owner_GetiraliAlbum";

    public static final String APP_VERSION = "appVersion";
    public static final String VERSION_CODE = "versionCode";

    public static final String EMAIL = "userEmail";

    public static final String TELEFON = "telefon";

    public static final String COOKIE_VALUE = "cookieValue";
    public static final String SESSION_VALUE = "sessionValue";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    public static final String SERVER_QR_CODE = "UserQRHandler";
    public static final String SERVER_OPERATOR_QR_CODE = "OperatorQRHandler";

    public static final String ALBUM_ID = "albumID";
    public static final String COOKIE_GUID = "cookieGUID";

    public static final String PRODUCT_ID = "productId";

    public static final String ALBUM_GUID = "albumGUID";
    public static final String USER_REGISTER = "userRegister";

    public static final String MENU_ELEMENT_JSON = "menuElements";

    public static final String NAME_SURNAME = "nameSurname";

    public static final String CONTACT_PERSON = "contactPerson";

    public static final String ILCE = "ilce";

    public static final String ADRES1 = "adres1";

    public static final String SEHIR = "sehir";

    public static final String ADRES2 = "adres2";

    public static final String ALBUM_NAME_SUBTITLE = "albumNameSubtitle";
    /**
     * Starts as the literal serviceUrl. Because the field is not final, each reference reads the
     * current value at run time instead of a constant inlined at compile time.
     */
    public static String SERVER_SERVICE_URL = "serviceUrl";
    public static String SERVER_PHOTO_UPLOAD = "photoUpload";
    public static String PAYMENT_URL = "PaymentUrl";
    public static String PAYMENT_REFUND_URL = "PaymentRefundUrl";

    public static String ThreeD_PAYMENT_URL = "3DPaymentUrl";
    public static final String ThreeD_PAYMENT_URL_KUVEYT = "3DPaymentKuveyt";

    public static final String PARACODE_GUID = "paracodeGUID";

    /**
     * The values IsActive and QRCodeIdentifier are capitalised, unlike the lower-camel values used
     * by most fields here.
     */
    public static final String PARACODE_ACTIVE = "IsActive";
    public static final String PARACODE_QRCODE_IDENTIFIER = "QRCodeIdentifier";
    public static final String PARACODE_AMOUNT = "paracodeAmount";

    public static final String BALLOON_MESSAGES = "BalloonMessages";

    public static final String WEB_COMPONENTS = "webComponents";

    public static final String DEFAULT_SIZE = "defaultSize";
    public static final String SIZE_PRICES_JSON = "sizesAndPrices";

    public static final String SLIDE_SHOW = "SlideShows";

    public static final String INVOICE_GUID = "invoice_GUID";
    public static final String CROP_TOOLTIP = "cropTooltip";
    public static final String NEW_MESSAGE_RECEIVED = "newMessageReceived";
    /**
     * Starts false. It is the only non-String field and is mutable like the five URL fields above.
     */
    public static boolean APPLICATION_OPEN = false;

    public static final String IS_FACEBOOK_LOGIN = "isFacebookLogin";
    public static final String LOGIN_TOKEN = "loginToken";

}
