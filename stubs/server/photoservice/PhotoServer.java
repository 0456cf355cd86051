// Stand-in for the app's photo web service: an HTTP server on 127.0.0.1 that answers the
// ClientEndpoint.asmx methods, takes the photo uploads, serves the pages the app's WebViews open,
// the images it loads and the card payment gateway. The app reaches it through the
// getirali.serviceBase setting, which replaces scheme, host and port of every service URL.
package photoservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class PhotoServer {
    /** Host the app's code is given; ServiceForUser swaps it for base(). */
    static final String SERVICE_HOST = "https://www.photo-service.example";
    static final String UPLOAD_HOST = "https://upload.photo-service.example";

    // ---- state, public for tests ----
    public final List<Model.User> users = new ArrayList<>();
    /** Every parakod wallet: the users' and the gift code wallets from data.json. */
    public final List<Model.Wallet> wallets = new ArrayList<>();
    public final List<Model.Order> orders = new ArrayList<>();
    public final List<Model.CardAttempt> cardAttempts = new ArrayList<>();

    final Map<String, Object> data;
    /** Generated images by path. */
    final Map<String, byte[]> images = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextInvoiceNumber = 10000001;

    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(8);
    private final ClientEndpoint endpoint = new ClientEndpoint(this);
    private final Pages pages = new Pages(this);

    private PhotoServer(int port) throws IOException {
        try (InputStream in = PhotoServer.class.getResourceAsStream("data.json")) {
            data = Json.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        for (Object item : Json.list(data.get("GiftWallets"))) {
            Map<String, Object> gift = Json.map(item);
            Model.Wallet wallet = new Model.Wallet();
            wallet.identifier = Json.str(gift, "Identifier");
            wallet.qrCodeIdentifier = Json.str(gift, "QRCodeIdentifier");
            wallet.amount = Json.num(gift, "Amount");
            wallet.active = true;
            wallets.add(wallet);
        }
        drawImages();
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. */
    public static PhotoServer start(int port) {
        try {
            PhotoServer server = new PhotoServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", the value for the getirali.serviceBase setting. */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        PhotoServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.base());
    }

    // ---- lookups for the endpoint, the pages and tests ----

    public synchronized Model.User userByToken(String token) {
        if (token == null) return null;
        for (Model.User user : users)
            for (Model.Token t : user.tokens)
                if (t.value.equals(token)) return user;
        return null;
    }

    public synchronized Model.User userByGuid(String guid) {
        for (Model.User user : users)
            if (user.guid.equalsIgnoreCase(guid)) return user;
        return null;
    }

    public synchronized Model.Invoice invoice(String guid) {
        for (Model.User user : users)
            for (Model.Album album : user.albums)
                for (Model.Invoice invoice : album.invoices)
                    if (invoice.guid.equalsIgnoreCase(guid)) return invoice;
        return null;
    }

    public synchronized Model.Photo photoByDynamicId(String dynamicId) {
        for (Model.User user : users)
            for (Model.Album album : user.albums)
                for (Model.Invoice invoice : album.invoices)
                    for (Model.Photo photo : invoice.photos)
                        if (photo.dynamicIdentifier.equals(dynamicId)) return photo;
        return null;
    }

    /** A wallet by its typed Identifier (any case) or its QRCodeIdentifier. */
    public synchronized Model.Wallet wallet(String identifierOrQr) {
        if (identifierOrQr == null || identifierOrQr.isEmpty()) return null;
        for (Model.Wallet wallet : wallets)
            if (wallet.identifier.equalsIgnoreCase(identifierOrQr) || wallet.qrCodeIdentifier.equals(identifierOrQr))
                return wallet;
        return null;
    }

    // ---- records ----

    String guid() {
        return UUID.randomUUID().toString();
    }

    String code(int length) {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) out.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return out.toString();
    }

    Model.Album newAlbum(Model.User user) {
        Model.Album album = new Model.Album();
        album.guid = guid();
        album.owner = user;
        user.albums.add(album);
        Model.Invoice invoice = new Model.Invoice();
        invoice.guid = guid();
        String number = String.valueOf(nextInvoiceNumber++);
        invoice.identifier = number.substring(0, 3) + " " + number.substring(3, 6) + " " + number.substring(6);
        invoice.album = album;
        invoice.productId = user.productId;
        album.invoices.add(invoice);
        return album;
    }

    Model.Token newSession(Model.User user) {
        Model.Token token = new Model.Token();
        token.sessionGuid = guid();
        token.guid = guid();
        token.value = code(32);
        user.tokens.add(token);
        return token;
    }

    /** The product entry of data.json, or null. */
    Map<String, Object> product(int productId) {
        for (Object item : Json.list(data.get("Products"))) {
            Map<String, Object> product = Json.map(item);
            if (Json.num(product, "ProductId") == productId) return product;
        }
        return null;
    }

    /** SizesAndPrices of a product: one price entry per allowed total count, 1..MaxQuantity. */
    List<Object> sizesAndPrices(int productId) {
        List<Object> sizes = new ArrayList<>();
        for (Object item : Json.list(product(productId).get("Sizes"))) {
            Map<String, Object> size = Json.map(item);
            List<Object> prices = new ArrayList<>();
            for (int quantity = 1; quantity <= Json.num(size, "MaxQuantity"); quantity++)
                prices.add(Json.obj("Quantity", quantity, "PhotoPrice", round(quantity * Json.num(size, "UnitPrice")),
                        "CargoPriceForDoorPayment", Json.num(size, "DoorPaymentFee")));
            sizes.add(Json.obj("Name", size.get("Name"), "Guid", size.get("Guid"), "Prices", prices));
        }
        return sizes;
    }

    /** Changes the catalogue: a size of a product allows at most maxQuantity photos from now on. */
    public synchronized void setMaxQuantity(int productId, String sizeName, int maxQuantity) {
        for (Object item : Json.list(product(productId).get("Sizes"))) {
            Map<String, Object> size = Json.map(item);
            if (sizeName.equals(size.get("Name"))) size.put("MaxQuantity", maxQuantity);
        }
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            readForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String bodyText = new String(body, StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) readForm(bodyText, params);
            String[] segments = path.split("/");
            String last = segments.length == 0 ? "" : segments[segments.length - 1];

            Reply reply;
            if (images.containsKey(path)) {
                reply = new Reply(200, path.endsWith(".png") ? "image/png" : "image/jpeg", images.get(path));
            } else if (path.startsWith("/PaymentService.asmx/")) {
                synchronized (this) {
                    reply = pages.gateway(last, bodyText);
                }
            } else if (path.startsWith("/Pages/") || path.startsWith("/PaymentPages/")) {
                synchronized (this) {
                    reply = pages.page(last, params, exchange);
                }
            } else {
                synchronized (this) {
                    reply = last.equals("PhotoUpload") ? endpoint.upload(params) : endpoint.call(last, params, exchange);
                }
            }
            if (reply == null) reply = Reply.text(404, "Not found: " + path);
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] message = ("Server error: " + e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, message.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(message);
            }
        } finally {
            exchange.close();
        }
    }

    private static void readForm(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                // not form data (a JSON body sent without a Content-Type)
            }
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- images: group photos, the web component button, menu icons ----

    private void drawImages() throws IOException {
        System.setProperty("java.awt.headless", "true");
        Color[] colors = {new Color(0xE5, 0x39, 0x35), new Color(0x1E, 0x88, 0xE5), new Color(0x43, 0xA0, 0x47),
                new Color(0xFB, 0x8C, 0x00), new Color(0x8E, 0x24, 0xAA), new Color(0x00, 0x89, 0x7B)};
        for (Object item : Json.list(data.get("Groups"))) {
            Map<String, Object> group = Json.map(item);
            for (int n = 1; n <= Json.num(group, "PhotoCount"); n++) {
                boolean landscape = n % 2 == 1;
                Color color = colors[(n - 1) % colors.length];
                String photo = "/Images/Group/" + group.get("GUID") + "/" + n;
                images.put(photo + ".jpg", draw(landscape ? 600 : 400, landscape ? 400 : 600, color, String.valueOf(n), "jpg"));
                images.put(photo + "_thumb.jpg", draw(landscape ? 150 : 100, landscape ? 100 : 150, color, String.valueOf(n), "jpg"));
            }
        }
        images.put("/Images/Button/normal.png", draw(96, 96, new Color(0x1E, 0x88, 0xE5), "Grup", "png"));
        images.put("/Images/Button/pressed.png", draw(96, 96, new Color(0xFB, 0x8C, 0x00), "Grup", "png"));
        for (Object item : Json.list(data.get("MenuElements"))) {
            Map<String, Object> element = Json.map(item);
            Color color = new Color(Integer.parseInt(Json.str(element, "IconColor"), 16));
            images.put("/Images/Icon/" + element.get("GUID") + ".png",
                    draw(64, 64, color, Json.str(element, "Name").substring(0, 1), "png"));
        }
    }

    /** One solid shape (a filled rectangle) with its label in white. */
    private static byte[] draw(int width, int height, Color color, String label, String format) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.min(width, height) / 3));
            int textWidth = g.getFontMetrics().stringWidth(label);
            g.drawString(label, (width - textWidth) / 2, height / 2 + g.getFontMetrics().getAscent() / 3);
        } catch (RuntimeException | Error e) {
            // no fonts on this machine: the shape alone tells the images apart
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }
}
