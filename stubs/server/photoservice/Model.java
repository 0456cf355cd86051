// Stand-in for the app's photo web service: the records it keeps (users with their cookies and
// session tokens, albums, invoices with photos, crop and cover info, parakod wallets, orders and
// card gateway attempts). Plain public fields so tests can look at them.
package photoservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Model {
    private Model() {
    }

    public static final class User {
        public String guid, userHash, fcmInstanceId;
        /** Profile from SubmitMenuElementBilgilerim; null until sent. */
        public String nameSurname, email, phoneNumber, addressLine1, addressLine2, cityName;
        /** User-Agent seen by the device-information page; null until it is opened. */
        public String deviceUserAgent;
        /** Product chosen by the last GetAppConfiguration (1 album, 2 fotokare). */
        public int productId = 1;
        public final List<Cookie> cookies = new ArrayList<>();
        /** One token per session, the newest last. */
        public final List<Token> tokens = new ArrayList<>();
        public final List<Album> albums = new ArrayList<>();
        public Wallet wallet;
        /** The other user's wallet this one joined through ConnectToParakodWallet, if any. */
        public Wallet referredBy;

        public Album album() {
            return albums.get(albums.size() - 1);
        }

        /** The open invoice: the newest invoice of the newest album. */
        public Invoice invoice() {
            return album().invoices.get(album().invoices.size() - 1);
        }

        public Token token() {
            return tokens.get(tokens.size() - 1);
        }
    }

    public static final class Cookie {
        public String guid, value;
    }

    public static final class Token {
        public String sessionGuid, guid, value;
    }

    public static final class Album {
        public String guid, name, subtitle;
        public User owner;
        public final List<Invoice> invoices = new ArrayList<>();
    }

    public static final class Invoice {
        public String guid;
        /** Order number shown to the user, "NNN NNN NN". */
        public String identifier;
        public Album album;
        public int productId = 1;
        public final List<Photo> photos = new ArrayList<>();
        /** AddCropInfo entries by PhotoGUID. */
        public final Map<String, Map<String, Object>> cropInfo = new LinkedHashMap<>();
        /** The last AddAlbumCoverInfo list. */
        public List<Object> coverInfo;
        /** Prices from the last AddPhotos. */
        public double productionPrice, albumPrice, cargoCreditCard, cargoBankTransfer, cargoDoorPayment;
        /** Set by SubmitPayment; the invoice is paid once it has an order. */
        public Order order;

        public int photoCount() {
            int count = 0;
            for (Photo photo : photos) count += photo.quantity;
            return count;
        }
    }

    public static final class Photo {
        public String guid, dynamicIdentifier;
        /** LocalPath the app sent, or Caption (the URL) for a group photo. */
        public String localPath;
        public int quantity;
        public boolean uploaded;
        /** Decoded JPEG from the upload, or the served image for a group photo. */
        public byte[] bytes;
        /** The entry as the app sent it (Width, Height, IsCropped, RotatedDegree, ...). */
        public Map<String, Object> sent;
    }

    public static final class Wallet {
        public String identifier, qrCodeIdentifier;
        public double amount;
        public boolean active;
        /** null for a gift code wallet from data.json. */
        public User owner;
    }

    public static final class Order {
        public Invoice invoice;
        /** 1 card, 2 pay at the door, 3 EFT to a bank account, 4 bank transfer / wallet. */
        public int method;
        public double totalAmount, spentParakod;
        public boolean albumIncluded;
        public String bankAccount, hepsiPayId;
    }

    public static final class CardAttempt {
        /** "direct" (PaymentUrl) or "3d" (3DPaymentKuveyt / 3DPaymentUrl). */
        public String mode;
        public String transactionId, invoiceIdentifier, messageCode;
        /** In kuruş, as the app sends it. */
        public long amount;
        public boolean approved;
    }
}
