/*
 * Collects fixed string constants, each one public static final, in blank-line groups covering
 * users and addresses, albums and photos, QR codes and wallets, configuration, orders, payments
 * and crop data. No logic runs here. A value matters only where other code compares or sends it,
 * so renaming a field is harmless, but editing a string changes every such match.
 */
package com.brametix.getirali.user;

public class Parameters {

	public static final String USER_HASH = "UserHash";
	public static final String EMAIL = "Email";
	public static final String REGISTER = "Register";

	public static final String NAME = "Name";
	public static final String SEHIR = "Sehir";

	public static final String ADRES1 = "Adres1";

	public static final String ADRES2 = "Adres2";
	/**
	 * The value is CepTelefonu, not the field name. Several fields here differ from their values
	 * in the same way, so search by value when tracing a string.
	 */
	public static final String TELEFON = "CepTelefonu";
	public static final String ALBUM_GUID = "AlbumGUID";
	
	public static final String ALBUM_GUID_UPLOAD = "Alb";

	public static final String PHOTO_DYNAMIC_ID = "PhotoDynamicId";
	public static final String PHOTO_GUID = "PhotoGUID";

	public static final String SOURCE_QRCODE_IDENTIFIER = "SourceWalletQRCodeIdentifier";
	public static final String TARGET_QRCODE_IDENTIFIER = "TargetQRCodeIdentifier";
	public static final String SOURCE_WALLET_IDENTIFIER = "SourceWalletIdentifier";
	public static final String TARGET_WALLET_IDENTIFIER = "TargetWalletIdentifier";

	/**
	 * The value spells Parakod while the field name spells PARACODE.
	 */
	public static final String CONNECT_TO_PARACODE_WALLET = "ConnectToParakodWallet";

	public static final String SET_ALBUM_NAME = "SetAlbumName";
	
	public static final String SET_ALBUM_NAME_SUBTITLE = "SetAlbumSubtitle";

	public static final String NEW_ALBUM_NAME = "NewAlbumName";
	
	public static final String NEW_ALBUM_SUBTITLE = "NewAlbumSubtitle";

	public static final String ADD_PHOTO = "AddPhoto";
	public static final String ADD_PHOTOS = "AddPhotos";

	public static final String COOKIE = "Cookie";
	public static final String GET_APP_CONFIGURATION = "GetAppConfiguration";
	public static final String GET_SIZE_PRICES = "GetSizesAndPrices";
	/**
	 * Has the same field name as AppConst.VERSION_CODE but a different value, so the value a
	 * caller gets depends on which class it names.
	 */
	public static final String VERSION_CODE = "VersionCode";
	public static final String INVOICE_ID = "InvoiceId";

	/**
	 * Differs from CONTAINER_GETIRALI_ALBUM only in the case of its first letter, so
	 * case-sensitive comparisons treat the two as distinct strings.
	 */
	public static final String CONTAINER_GETIRALI_ALBUM_GUID = "Container_GetiraliAlbum";

	public static final String PHOTO_LIST_JSON = "PhotoListJson";
	public static final String PHOTO_JSON = "PhotoJson";

	public static final String SIZE_KB = "SizeInKb";
	public static final String WIDTH = "Width";
	public static final String HEIGHT = "Height";
	public static final String UNSELECT_PHOTO = "UnselectPhotosToPrint";
	public static final String GET_MENU_ELEMENTS = "GetMenuElements";
	public static final String TOKEN = "Token";
	public static final String FCM_INSTANCE_ID = "FCMInstanceId";
	public static final String CONTAINER_GETIRALI_ALBUM = "container_GetiraliAlbum";
	public static final String SUBMIT_MENU_ELEMENT_BILGILERIM = "SubmitMenuElementBilgilerim";

	public static final String JSON_LIST_ORDER = "JsonListOrder";
	public static final String SUBMIT_ORDER_DETAILS = "SubmitOrderDetails";

	public static final String SUBMIT_PAYMENT = "SubmitPayment";
	public static final String JSON_PAYMENT = "PaymentJson";
	
	public static final String ADD_ALBUM_COVER_INFO = "AddAlbumCoverInfo";
	public static final String CROP_INFO = "AddCropInfo";
	/**
	 * The value names album cover info, matching ADD_ALBUM_COVER_INFO rather than this field's
	 * name.
	 */
	public static final String ALBUM_CROP_INFO_JSON = "AlbumCoverInfoListJson";
	public static final String CROP_INFO_JSON = "CropInfoListJson";

	public static final String USER_GROUP_GUID = "UserGroupGUID";
	public static final String GET_USER_GROUP_PHOTO = "GetUserGroupPhotos";

	public static final String PRODUCT_ID = "ProductId";
	public static final String JSON_LIST_PHOTOES = "JsonListPhotoes";
	
	public static final String GET_TICKET = "GetTicket";
	public static final String LOGIN_BY_COOKIE = "LoginByCookie";
	public static final String LOCAL_PATH = "LocalPath";
}
