// Stand-in for the app's photo web service: the pages its WebViews open (device information,
// user and operator QR handlers, menu pages, contracts, the order success page) and the card
// payment gateway, which never takes a payment: the direct call answers a MessageCode other than
// "0000" and the 3-D page ends on /PaymentPages/Fail.aspx.
package photoservice;

import com.sun.net.httpserver.HttpExchange;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import photoservice.PhotoServer.Reply;

final class Pages {
    /** The value the app looks for in a 3-D Secure page before it opens it. */
    private static final String RESPONSE_GATE = "https://boa.kuveytturk.com.tr/sanalposservice/Home/ThreeDModelResponseGate";

    private final PhotoServer server;

    Pages(PhotoServer server) {
        this.server = server;
    }

    static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount).replace('.', ',') + " TL";
    }

    private static String esc(String text) {
        if (text == null) return "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply page(String title, String body) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>");
    }

    Reply page(String name, Map<String, String> params, HttpExchange exchange) {
        Model.User user = server.userByToken(params.get("Token"));
        switch (name) {
            case "Fail.aspx":
                return page("Ödeme onaylanmadı", "<p id=\"result\">Kart ödemesi alınamadı. Siparişiniz oluşturulmadı.</p>"
                        + "<p>Sipariş: " + esc(params.get("InvoiceIdentifier")) + "</p>");
            case "Contract.aspx":
                return contract(params);
        }
        if (user == null) return page("Oturum bulunamadı", "<p>Lütfen uygulamayı yeniden açın.</p>");
        switch (name) {
            case "DeviceInformation.aspx":
                user.deviceUserAgent = exchange.getRequestHeaders().getFirst("User-Agent");
                return page("Cihaz bilgileri", "<p>Cihazınız kaydedildi.</p><p>" + esc(user.deviceUserAgent) + "</p>");
            case "Wallet.aspx":
                return page("Parakod cüzdanım", "<p>Bakiye: <b>" + money(user.wallet.amount) + "</b></p>"
                        + "<p>Parakod: <b>" + esc(user.wallet.identifier) + "</b></p>"
                        + "<p>QR kodu: " + esc(user.wallet.qrCodeIdentifier) + "</p>"
                        + "<p>Durum: " + (user.wallet.active ? "etkin" : "henüz etkin değil") + "</p>"
                        + "<p>Arkadaşlarınız bu parakodu girince ikiniz de " + money(Json.num(server.data, "ReferralBonus")) + " kazanırsınız.</p>");
            case "Orders.aspx":
                return orders(user);
            case "Success.aspx":
                Model.Invoice invoice = server.invoice(params.getOrDefault("Invoice", ""));
                if (invoice == null || invoice.album.owner != user || invoice.order == null)
                    return page("Sipariş bulunamadı", "<p>Bu numarada ödenmiş bir sipariş yok.</p>");
                return page("Teşekkürler", "<p>Siparişiniz alındı.</p><p>Sipariş no: <b>" + esc(invoice.identifier) + "</b></p>"
                        + "<p>" + invoice.photoCount() + " fotoğraf, " + methodName(invoice.order.method) + ", "
                        + money(invoice.order.totalAmount) + "</p>");
            case "UserQR.aspx":
                return userQr(params.getOrDefault("QR", ""));
            case "OperatorQR.aspx":
                return operatorQr(params.getOrDefault("QR", ""));
            default:
                return null;
        }
    }

    private static String methodName(int method) {
        switch (method) {
            case 1: return "kredi kartı";
            case 2: return "kapıda ödeme";
            case 3: return "havale/EFT";
            default: return "havale / parakod";
        }
    }

    private Reply contract(Map<String, String> params) {
        String type = params.getOrDefault("Type", "");
        Map<String, Object> contracts = Json.map(server.data.get("Contracts"));
        if (!contracts.containsKey(type)) return null;
        return page(Json.str(contracts, type), "<p>Alıcı: " + esc(params.get("IsimSoyisim")) + "</p>"
                + "<p>Teslimat adresi: " + esc(params.get("TeslimatAdresi")) + "</p>"
                + "<p>Fatura adresi: " + esc(params.get("FaturaAdresi")) + "</p>"
                + "<p>Telefon: " + esc(params.get("Telefon")) + " E-posta: " + esc(params.get("Email")) + "</p>"
                + "<p>Ödeme şekli: " + esc(params.get("OdemeSekli")) + "</p>"
                + "<p>Satıcı, siparişteki fotoğrafların baskısını ve kargoya verilmesini üstlenir; alıcı, seçtiği ödeme şekliyle "
                + "sipariş tutarını öder. Cayma hakkı kişiye özel üretilen ürünlerde kullanılamaz.</p>");
    }

    private Reply orders(Model.User user) {
        StringBuilder rows = new StringBuilder();
        for (Model.Order order : server.orders) {
            if (order.invoice.album.owner != user) continue;
            rows.append("<tr><td>").append(esc(order.invoice.identifier)).append("</td><td>").append(order.invoice.photoCount())
                    .append("</td><td>").append(methodName(order.method)).append("</td><td>").append(money(order.totalAmount)).append("</td></tr>");
        }
        if (rows.length() == 0) return page("Siparişlerim", "<p>Henüz siparişiniz yok.</p>");
        return page("Siparişlerim", "<table><tr><th>No</th><th>Fotoğraf</th><th>Ödeme</th><th>Tutar</th></tr>" + rows + "</table>");
    }

    private Reply userQr(String qr) {
        Model.Wallet wallet = server.wallet(qr);
        if (wallet != null)
            return page("Parakod", wallet.owner == null
                    ? "<p>Hediye kodu, bakiyesi " + money(wallet.amount) + ". Parakod Bağla ile cüzdanınıza aktarabilirsiniz.</p>"
                    : "<p>Bir kullanıcının parakod cüzdanı. Parakod Bağla ile bağlanabilirsiniz.</p>");
        for (Object item : Json.list(server.data.get("Groups"))) {
            Map<String, Object> group = Json.map(item);
            if (Json.str(group, "GUID").equalsIgnoreCase(qr))
                return page(Json.str(group, "Name"), "<p>" + (long) Json.num(group, "PhotoCount") + " fotoğraf paylaşıldı.</p>"
                        + "<p><a href=\"getirali://Group?GroupGUID=" + esc(qr) + "\">Fotoğrafları aç</a></p>");
        }
        return page("QR kod tanınmadı", "<p>" + esc(qr) + "</p>");
    }

    private Reply operatorQr(String qr) {
        Model.Wallet wallet = server.wallet(qr);
        if (wallet == null || wallet.owner == null) return page("Müşteri bulunamadı", "<p>" + esc(qr) + "</p>");
        int count = 0;
        String last = "-";
        for (Model.Order order : server.orders) {
            if (order.invoice.album.owner != wallet.owner) continue;
            count++;
            last = order.invoice.identifier;
        }
        return page("Müşteri", "<p>Parakod: " + esc(wallet.identifier) + ", bakiye " + money(wallet.amount) + "</p>"
                + "<p>Sipariş sayısı: " + count + ", son sipariş: " + esc(last) + "</p>");
    }

    // ---- card gateway (billing): never approves ----

    Reply gateway(String name, String body) {
        Model.CardAttempt attempt = new Model.CardAttempt();
        attempt.mode = name.startsWith("PaymentWith3D") ? "3d" : "direct";
        attempt.messageCode = "0051";
        String message = "İşlem onaylanmadı: sanal pos bu sunucuda ödeme almıyor.";
        try {
            Map<String, Object> request = Json.parseObject(body);
            attempt.invoiceIdentifier = Json.str(request, "InvoiceIdentifier");
            Object paymentObject = request.get("PaymentObject");
            if (paymentObject != null) {
                Map<String, Object> payment = Json.map(paymentObject);
                attempt.transactionId = Json.str(payment, "transactionId");
                attempt.amount = (long) Json.num(payment, "amount", 0);
            }
        } catch (IllegalArgumentException e) {
            attempt.messageCode = "0099";
            message = "İstek okunamadı.";
        }
        switch (name) {
            case "PaymentWithCard":
                break;
            case "Refund":
                attempt.mode = "refund";
                message = "İade edilecek onaylı bir ödeme yok.";
                break;
            case "PaymentWith3D":
            case "PaymentWith3DKuveyt":
                server.cardAttempts.add(attempt);
                String fail = server.base() + "/PaymentPages/Fail.aspx";
                return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
                        + "<p>Bankaya yönlendiriliyorsunuz...</p>"
                        + "<form name=\"gate\" method=\"post\" action=\"" + fail + "\">"
                        + "<input type=\"hidden\" name=\"ResponseGate\" value=\"" + RESPONSE_GATE + "\">"
                        + "<input type=\"hidden\" name=\"InvoiceIdentifier\" value=\"" + esc(attempt.invoiceIdentifier) + "\">"
                        + "<input type=\"hidden\" name=\"MessageCode\" value=\"" + attempt.messageCode + "\">"
                        + "<noscript><input type=\"submit\" value=\"Devam\"></noscript></form>"
                        + "<script>document.forms[0].submit();</script></body></html>");
            default:
                return null;
        }
        server.cardAttempts.add(attempt);
        return Reply.json(Json.obj("MessageCode", attempt.messageCode, "Message", message,
                "TransactionId", attempt.transactionId));
    }
}
