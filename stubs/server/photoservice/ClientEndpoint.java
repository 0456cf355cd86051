// Stand-in for the app's photo web service: the ClientEndpoint.asmx methods (form-encoded POSTs,
// routed by the last path segment) and the photo upload. Replies are bare JSON, or text where the
// app reads text. Every answer is worked out from the server's records.
package photoservice;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import photoservice.PhotoServer.Reply;

final class ClientEndpoint {
    private final PhotoServer server;

    ClientEndpoint(PhotoServer server) {
        this.server = server;
    }

    Reply call(String method, Map<String, String> params, HttpExchange exchange) {
        switch (method) {
            case "GetTicket": return Reply.json(serverInformation());
            case "Register": return register(params);
            case "LoginByCookie": return login(params, true);
            case "GetAppConfiguration": return login(params, false);
            case "AddPhotos": return addPhotos(params, exchange);
            case "AddCropInfo": return addCropInfo(params);
            case "AddAlbumCoverInfo": return addAlbumCoverInfo(params);
            case "SetAlbumName": return setAlbum(params, params.get("NewAlbumName"), false);
            case "SetAlbumSubtitle": return setAlbum(params, params.get("NewAlbumSubtitle"), true);
            case "SubmitMenuElementBilgilerim": return submitProfile(params);
            case "SubmitPayment": return submitPayment(params);
            case "GetUserGroupPhotos": return groupPhotos(params);
            case "ConnectToParakodWallet": return connectWallet(params);
            default: return null;
        }
    }

    private static Reply error(String message) {
        return Reply.json(Json.obj("Error", true, "Message", message));
    }

    // ---- start of a session ----

    private Map<String, Object> serverInformation() {
        String service = PhotoServer.SERVICE_HOST;
        return Json.obj(
                "ServiceUrl", service + "/ClientEndpoint.asmx",
                "PhotoUploadUrl", PhotoServer.UPLOAD_HOST + "/PhotoUpload",
                "3DPaymentUrl", service + "/PaymentService.asmx/PaymentWith3D",
                "PaymentUrl", service + "/PaymentService.asmx/PaymentWithCard",
                "PaymentRefundUrl", service + "/PaymentService.asmx/Refund",
                // the QR handler and device pages open straight in a WebView, not through ServiceForUser
                "UserQRHandler", server.base() + "/Pages/UserQR.aspx",
                "OperatorQRHandler", server.base() + "/Pages/OperatorQR.aspx",
                "3DPaymentKuveyt", service + "/PaymentService.asmx/PaymentWith3DKuveyt",
                "DeviceInformationUrl", server.base() + "/Pages/DeviceInformation.aspx");
    }

    private Reply register(Map<String, String> params) {
        Model.User user = new Model.User();
        user.guid = server.guid();
        user.userHash = server.code(32);
        user.fcmInstanceId = params.get("FCMInstanceId");
        Model.Cookie cookie = new Model.Cookie();
        cookie.guid = server.guid();
        cookie.value = server.code(40);
        user.cookies.add(cookie);
        Model.Token token = server.newSession(user);
        Model.Wallet wallet = new Model.Wallet();
        do {
            wallet.identifier = server.code(8);
        } while (server.wallet(wallet.identifier) != null);
        wallet.qrCodeIdentifier = server.guid();
        wallet.owner = user;
        user.wallet = wallet;
        server.wallets.add(wallet);
        Model.Album album = server.newAlbum(user);
        server.users.add(user);

        List<Object> invoices = new ArrayList<>();
        for (Model.Invoice invoice : album.invoices) invoices.add(invoiceJson(invoice));
        Map<String, Object> login = Json.obj(
                "GUID", user.guid,
                "UserHash", user.userHash,
                "ContactPerson", server.data.get("ContactPerson"),
                "GetiraliAlbums", List.of(Json.obj("GUID", album.guid, "Name", album.name, "Subtitle", album.subtitle, "GetiraliInvoices", invoices)),
                "GetiraliParakodWallet", walletJson(wallet),
                "GetiraliCookies", List.of(Json.obj("GUID", cookie.guid, "Value", cookie.value)),
                "GetiraliSessions", List.of(Json.obj("GUID", token.sessionGuid, "GetiraliTokens", List.of(Json.obj("GUID", token.guid, "Value", token.value)))));
        return Reply.json(Json.obj(
                "Login", List.of(login),
                "MenuElements", menuElements(user),
                "ServerInformation", serverInformation(),
                "SizesAndPrices", server.sizesAndPrices(user.productId),
                "SlideShows", server.data.get("SlideShows"),
                "BalloonMessages", server.data.get("BalloonMessages")));
    }

    /** LoginByCookie (opens a new session) and GetAppConfiguration (sets the product). */
    private Reply login(Map<String, String> params, boolean newSession) {
        Model.User user = null;
        for (Model.User candidate : server.users)
            for (Model.Cookie cookie : candidate.cookies)
                if (cookie.value.equals(params.get("Cookie")) && candidate.userHash.equals(params.get("UserHash"))) user = candidate;
        if (user == null) return error("Oturum çerezi geçersiz.");
        if (!newSession) {
            int productId;
            try {
                productId = Integer.parseInt(params.getOrDefault("ProductId", "1"));
            } catch (NumberFormatException e) {
                return error("ProductId geçersiz.");
            }
            if (server.product(productId) == null) return error("Ürün bulunamadı: " + productId);
            user.productId = productId;
            if (user.invoice().order == null) user.invoice().productId = productId;
        }
        Model.Token token = newSession ? server.newSession(user) : user.token();
        Model.Cookie cookie = user.cookies.get(0);
        Model.Album album = user.album();
        Map<String, Object> login = Json.obj(
                "GUID", user.guid,
                "UserHash", user.userHash,
                "ContactPerson", server.data.get("ContactPerson"),
                "NameSurname", user.nameSurname,
                "Email", user.email,
                "PhoneNumber", user.phoneNumber,
                "GetiraliGPSLocation", Json.obj("AddressLine1", user.addressLine1, "AddressLine2", user.addressLine2, "CityName", user.cityName),
                "GetiraliCookie", Json.obj("GUID", cookie.guid, "Value", cookie.value),
                "GetiraliAlbum", Json.obj("GUID", album.guid, "Name", album.name, "Subtitle", album.subtitle, "GetiraliInvoice", invoiceJson(user.invoice())),
                "GetiraliParakodWallet", walletJson(user.wallet),
                "GetiraliSession", Json.obj("GUID", token.sessionGuid, "GetiraliToken", Json.obj("GUID", token.guid, "Value", token.value)));
        Map<String, Object> reply = Json.obj("Login", List.of(login));
        if (newSession) reply.put("MenuElements", menuElements(user));
        reply.put("WebComponents", webComponents());
        reply.put("SizesAndPrices", server.sizesAndPrices(user.productId));
        reply.put("BalloonMessages", server.data.get("BalloonMessages"));
        reply.put("SlideShows", server.data.get("SlideShows"));
        return Reply.json(reply);
    }

    private static Map<String, Object> invoiceJson(Model.Invoice invoice) {
        return Json.obj("GUID", invoice.guid, "Owner_GetiraliAlbum", invoice.album.guid, "InvoiceIdentifier", invoice.identifier);
    }

    static Map<String, Object> walletJson(Model.Wallet wallet) {
        return Json.obj("Identifier", wallet.identifier, "QRCodeIdentifier", wallet.qrCodeIdentifier,
                "Amount", String.valueOf(PhotoServer.round(wallet.amount)), "IsActive", wallet.active);
    }

    /** data.json's MenuElements with absolute URLs; the wallet entry shows the balance as its icon text. */
    private List<Object> menuElements(Model.User user) {
        List<Object> elements = new ArrayList<>();
        for (Object item : Json.list(server.data.get("MenuElements"))) {
            Map<String, Object> element = new LinkedHashMap<>(Json.map(item));
            element.remove("IconColor");
            element.put("IconUrl", server.base() + "/Images/Icon/" + element.get("GUID") + ".png");
            String target = Json.str(element, "TargetUrl");
            if (target != null && target.startsWith("/")) element.put("TargetUrl", server.base() + target);
            if ("wallet".equals(element.get("IconText")))
                element.put("IconText", Pages.money(user.wallet.amount));
            elements.add(element);
        }
        return elements;
    }

    private List<Object> webComponents() {
        List<Object> components = new ArrayList<>();
        for (Object item : Json.list(server.data.get("WebComponents"))) {
            Map<String, Object> component = Json.map(item);
            components.add(Json.obj(
                    "Place", component.get("Place"),
                    "ButtonImageUrl", server.base() + component.get("ButtonImageUrl"),
                    "ButtonClickedImageUrl", server.base() + component.get("ButtonClickedImageUrl"),
                    "ButtonClickTargetUrl", component.get("ButtonClickTargetUrl")));
        }
        return components;
    }

    // ---- the order ----

    /** The user's unpaid invoice named by InvoiceId, or an error text. */
    private Object openInvoice(Model.User user, String invoiceId) {
        if (user == null) return "Oturum bulunamadı.";
        Model.Invoice invoice = invoiceId == null ? null : server.invoice(invoiceId);
        if (invoice == null || invoice.album.owner != user) return "Sipariş bulunamadı.";
        if (invoice.order != null) return "Bu sipariş zaten ödendi.";
        return invoice;
    }

    private Reply addPhotos(Map<String, String> params, HttpExchange exchange) {
        Object found = openInvoice(server.userByToken(params.get("Token")), params.get("InvoiceId"));
        if (found instanceof String) return error((String) found);
        Model.Invoice invoice = (Model.Invoice) found;
        List<Object> sent;
        try {
            sent = Json.parseArray(params.get("PhotoListJson"));
        } catch (IllegalArgumentException e) {
            return error("PhotoListJson okunamadı: " + e.getMessage());
        }
        List<Model.Photo> photos = new ArrayList<>();
        for (Object item : sent) {
            Map<String, Object> entry = Json.map(item);
            String path = entry.get("LocalPath") != null ? Json.str(entry, "LocalPath") : Json.str(entry, "Caption");
            if (path == null) return error("Fotoğrafın LocalPath ya da Caption alanı yok.");
            Model.Photo photo = null;
            for (Model.Photo old : invoice.photos) if (old.localPath.equals(path)) photo = old;
            if (photo == null) {
                photo = new Model.Photo();
                photo.guid = server.guid();
                photo.dynamicIdentifier = server.code(16);
                photo.localPath = path;
                // a group photo is one of ours already
                int at = path.indexOf("/Images/Group/");
                photo.bytes = at < 0 ? null : server.images.get(path.substring(at));
                photo.uploaded = photo.bytes != null;
            }
            photo.quantity = (int) Json.num(entry, "Quantity", 1);
            photo.sent = entry;
            photos.add(photo);
        }

        int productId = invoice.productId;
        Map<String, Object> product = server.product(productId);
        Map<String, Object> size = Json.map(Json.list(server.sizesAndPrices(productId)).get(0));
        List<Object> prices = Json.list(size.get("Prices"));
        int count = 0;
        for (Model.Photo photo : photos) count += photo.quantity;
        if (count > prices.size()) return error("En fazla " + prices.size() + " fotoğraf basılabilir.");

        Map<String, Object> cargo = Json.map(server.data.get("Cargo"));
        invoice.photos.clear();
        invoice.photos.addAll(photos);
        invoice.productionPrice = count == 0 ? 0 : Json.num(Json.map(prices.get(count - 1)), "PhotoPrice");
        invoice.albumPrice = Json.num(product, "AlbumPrice");
        invoice.cargoCreditCard = Json.num(cargo, "CreditCard");
        invoice.cargoBankTransfer = Json.num(cargo, "BankTransfer");
        invoice.cargoDoorPayment = PhotoServer.round(Json.num(cargo, "DoorPayment")
                + Json.num(Json.map(prices.get(prices.size() - 1)), "CargoPriceForDoorPayment"));

        List<Object> photoJson = new ArrayList<>();
        for (Model.Photo photo : photos)
            photoJson.add(Json.obj("LocalPath", photo.localPath, "GUID", photo.guid, "IsUploaded", photo.uploaded,
                    "DynamicIdentifier", photo.dynamicIdentifier, "Quantity", photo.quantity));
        return Reply.json(Json.obj(
                "IP", exchange.getRemoteAddress().getAddress().getHostAddress(),
                "GUID", invoice.guid,
                "InvoiceIdentifier", invoice.identifier,
                "ProductionPrice", invoice.productionPrice,
                "AlbumPrice", invoice.albumPrice,
                "CargoPriceForCreditCard", invoice.cargoCreditCard,
                "CargoPriceForBankTransfer", invoice.cargoBankTransfer,
                "CargoPriceForDoorPayment", invoice.cargoDoorPayment,
                "GetiraliPhotoes", photoJson));
    }

    /** The photo upload: Token, PhotoDynamicId and Image (base64 JPEG) → "OK" or "Error…". */
    Reply upload(Map<String, String> params) {
        Model.User user = server.userByToken(params.get("Token"));
        if (user == null) return Reply.text(200, "Error: Oturum bulunamadı.");
        Model.Photo photo = params.get("PhotoDynamicId") == null ? null : server.photoByDynamicId(params.get("PhotoDynamicId"));
        if (photo == null) return Reply.text(200, "Error: Fotoğraf bulunamadı.");
        boolean own = false;
        for (Model.Album album : user.albums)
            for (Model.Invoice invoice : album.invoices) own |= invoice.photos.contains(photo);
        if (!own) return Reply.text(200, "Error: Fotoğraf bu kullanıcıya ait değil.");
        String image = params.get("Image");
        byte[] bytes;
        try {
            // an unencoded '+' arrives as a space; line breaks come from Base64.DEFAULT
            bytes = Base64.getMimeDecoder().decode(image == null ? "" : image.replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            return Reply.text(200, "Error: Görüntü okunamadı.");
        }
        if (bytes.length < 3 || (bytes[0] & 0xFF) != 0xFF || (bytes[1] & 0xFF) != 0xD8)
            return Reply.text(200, "Error: Görüntü JPEG değil.");
        photo.bytes = bytes;
        photo.uploaded = true;
        return Reply.text(200, "OK");
    }

    private Reply addCropInfo(Map<String, String> params) {
        Object found = openInvoice(server.userByToken(params.get("Token")), params.get("InvoiceId"));
        if (found instanceof String) return Reply.text(200, "Error: " + found);
        Model.Invoice invoice = (Model.Invoice) found;
        List<Object> list;
        try {
            list = Json.parseArray(params.get("CropInfoListJson"));
        } catch (IllegalArgumentException e) {
            return Reply.text(200, "Error: CropInfoListJson okunamadı.");
        }
        Map<String, Map<String, Object>> crops = new LinkedHashMap<>();
        for (Object item : list) {
            Map<String, Object> crop = Json.map(item);
            String photoGuid = Json.str(crop, "PhotoGUID");
            boolean known = false;
            for (Model.Photo photo : invoice.photos) known |= photo.guid.equals(photoGuid);
            if (!known) return Reply.text(200, "Error: Fotoğraf bulunamadı: " + photoGuid);
            crops.put(photoGuid, crop);
        }
        invoice.cropInfo.putAll(crops);
        return Reply.text(200, "True");
    }

    private Reply addAlbumCoverInfo(Map<String, String> params) {
        Object found = openInvoice(server.userByToken(params.get("Token")), params.get("InvoiceId"));
        if (found instanceof String) return Reply.text(200, "Error: " + found);
        try {
            List<Object> list = Json.parseArray(params.get("AlbumCoverInfoListJson"));
            for (Object item : list) Json.num(Json.map(item), "FrameOrder");
            ((Model.Invoice) found).coverInfo = list;
        } catch (IllegalArgumentException e) {
            return Reply.text(200, "Error: AlbumCoverInfoListJson okunamadı.");
        }
        return Reply.text(200, "True");
    }

    private Reply setAlbum(Map<String, String> params, String value, boolean subtitle) {
        Model.User user = server.userByToken(params.get("Token"));
        if (user == null) return Reply.text(200, "Error: Oturum bulunamadı.");
        for (Model.Album album : user.albums) {
            if (album.guid.equalsIgnoreCase(params.getOrDefault("AlbumGUID", ""))) {
                if (subtitle) album.subtitle = value;
                else album.name = value;
                return Reply.text(200, "True");
            }
        }
        return Reply.text(200, "Error: Albüm bulunamadı.");
    }

    private Reply submitProfile(Map<String, String> params) {
        Model.User user = server.userByToken(params.get("Token"));
        if (user == null) return Reply.text(200, "Error: Oturum bulunamadı.");
        user.nameSurname = params.get("Name");
        user.email = params.get("Email");
        user.phoneNumber = params.get("CepTelefonu");
        user.addressLine1 = params.get("Adres1");
        user.addressLine2 = params.get("Adres2");
        user.cityName = params.get("Sehir");
        return Reply.text(200, "True");
    }

    private static Reply declined(String message) {
        return Reply.json(Json.obj("PaymentSuccess", false, "ClientMessage", message));
    }

    private Reply submitPayment(Map<String, String> params) {
        Model.User user = server.userByToken(params.get("Token"));
        if (user == null || (params.get("UserHash") != null && !params.get("UserHash").equals(user.userHash)))
            return declined("Oturum bulunamadı.");
        Map<String, Object> payment;
        int method;
        double total, spent;
        try {
            payment = Json.parseObject(params.get("PaymentJson"));
            method = (int) Json.num(payment, "Method");
            total = Json.num(payment, "TotalAmount");
            spent = Json.num(payment, "SpentParakod", 0);
        } catch (IllegalArgumentException e) {
            return declined("Ödeme bilgisi okunamadı: " + e.getMessage());
        }
        Object found = openInvoice(user, Json.str(payment, "Owner_GetiraliInvoice"));
        if (found instanceof String) return declined((String) found);
        Model.Invoice invoice = (Model.Invoice) found;
        if (invoice.photoCount() == 0) return declined("Siparişte fotoğraf yok.");

        double cargo;
        if (method == 1) cargo = invoice.cargoCreditCard;
        else if (method == 2) cargo = invoice.cargoDoorPayment;
        else if (method == 3 || method == 4) cargo = invoice.cargoBankTransfer;
        else return declined("Ödeme yöntemi geçersiz.");
        boolean albumIncluded = Json.bool(payment, "AlbumIncluded");
        double gross = PhotoServer.round(invoice.productionPrice + (albumIncluded ? invoice.albumPrice : 0) + cargo);
        if (spent < 0 || spent > user.wallet.amount + 0.005 || spent > gross + 0.005)
            return declined("Parakod tutarı geçersiz.");
        if (Math.abs(total - (gross - spent)) > 0.01) return declined("Ödeme tutarı siparişle uyuşmuyor.");
        String bankAccount = Json.str(payment, "To_GetiraliBankAccount");
        if (method == 3 && (bankAccount == null || bankAccount.isEmpty())) return declined("Banka hesabı seçilmedi.");
        String hepsiPayId = Json.str(payment, "HepsiPayId");
        if (method == 1 && total > 0.005) {
            boolean approved = false;
            for (Model.CardAttempt attempt : server.cardAttempts)
                approved |= attempt.approved && attempt.transactionId != null && attempt.transactionId.equals(hepsiPayId);
            if (!approved) return declined("Kart ödemesi onaylanmadı.");
        }

        Model.Order order = new Model.Order();
        order.invoice = invoice;
        order.method = method;
        order.totalAmount = total;
        order.spentParakod = spent;
        order.albumIncluded = albumIncluded;
        order.bankAccount = bankAccount;
        order.hepsiPayId = hepsiPayId;
        invoice.order = order;
        server.orders.add(order);
        user.wallet.amount = PhotoServer.round(user.wallet.amount - spent);

        Model.Album album = server.newAlbum(user);
        Model.Invoice next = album.invoices.get(0);
        return Reply.json(Json.obj(
                "PaymentSuccess", true,
                "SuccessPageUrl", server.base() + "/Pages/Success.aspx?Invoice=" + invoice.guid,
                "GetiraliAlbum", Json.obj("GUID", album.guid, "Name", album.name),
                "GetiraliInvoice", invoiceJson(next)));
    }

    // ---- group photos and the wallet ----

    private Reply groupPhotos(Map<String, String> params) {
        if (server.userByToken(params.get("Token")) == null) return error("Oturum bulunamadı.");
        List<Object> photos = new ArrayList<>();
        for (Object item : Json.list(server.data.get("Groups"))) {
            Map<String, Object> group = Json.map(item);
            if (!Json.str(group, "GUID").equalsIgnoreCase(params.getOrDefault("UserGroupGUID", ""))) continue;
            for (int n = 1; n <= Json.num(group, "PhotoCount"); n++) {
                String photo = server.base() + "/Images/Group/" + group.get("GUID") + "/" + n;
                photos.add(Json.obj("Url", photo + ".jpg", "ThumbnailUrl", photo + "_thumb.jpg"));
            }
        }
        return Reply.json(photos);
    }

    /**
     * Joins the caller's wallet (the source) with a target named by typed Identifier or scanned QR:
     * a gift code wallet moves its whole balance to the caller; another user's wallet gives both the
     * referral bonus, once per caller.
     */
    private Reply connectWallet(Map<String, String> params) {
        Model.User user = server.userByToken(params.get("Token"));
        if (user == null || (params.get("UserHash") != null && !params.get("UserHash").equals(user.userHash)))
            return Reply.json(Json.obj("Message", "Oturum bulunamadı.", "success", false));
        Model.Wallet source = user.wallet;
        String sourceId = params.getOrDefault("SourceWalletIdentifier", "");
        String sourceQr = params.getOrDefault("SourceWalletQRCodeIdentifier", "");
        if ((!sourceId.isEmpty() && !sourceId.equalsIgnoreCase(source.identifier))
                || (!sourceQr.isEmpty() && !sourceQr.equals(source.qrCodeIdentifier)))
            return walletReply(source, false, "Kaynak cüzdan bu kullanıcıya ait değil.");
        String targetId = params.getOrDefault("TargetWalletIdentifier", "").trim();
        Model.Wallet target = server.wallet(targetId.isEmpty() ? params.getOrDefault("TargetQRCodeIdentifier", "").trim() : targetId);
        if (target == null) return walletReply(source, false, "Cüzdan bulunamadı.");
        if (target == source) return walletReply(source, false, "Kendi cüzdanınıza bağlanamazsınız.");
        if (target.owner == null) {
            if (target.amount <= 0) return walletReply(source, false, "Bu kodun bakiyesi kullanılmış.");
            double amount = target.amount;
            target.amount = 0;
            source.amount = PhotoServer.round(source.amount + amount);
            source.active = true;
            return walletReply(source, true, Pages.money(amount) + " cüzdanınıza aktarıldı.");
        }
        if (user.referredBy != null) return walletReply(source, false, "Daha önce bir cüzdana bağlandınız.");
        double bonus = Json.num(server.data, "ReferralBonus");
        user.referredBy = target;
        source.amount = PhotoServer.round(source.amount + bonus);
        target.amount = PhotoServer.round(target.amount + bonus);
        source.active = true;
        target.active = true;
        return walletReply(source, true, "Cüzdanlar bağlandı, " + Pages.money(bonus) + " kazandınız.");
    }

    private static Reply walletReply(Model.Wallet wallet, boolean success, String message) {
        return Reply.json(Json.obj("Message", message, "success", success,
                "ParakodWalletAmount", String.valueOf(PhotoServer.round(wallet.amount))));
    }
}
