package com.brametix.getirali.tools;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the parameters of a link that opened the app, e.g. a group link carrying "GroupGUID" or a
 * "Referral/Connect" link carrying "WalletIdentifier". A key the link doesn't carry maps to null.
 */
public class ParseDeepLink {

    /**
     * An http(s) link: the parameters of its query, decoded. For example
     * "https://host.example/Referral/Connect?WalletIdentifier=W1" gives {WalletIdentifier=W1}.
     */
    public static Map<String, String> ParseWithLink(String link) {
        return parameters(Uri.parse(link));
    }

    /**
     * The app's own scheme: "getirali://Group?GroupGUID=G1" gives {GroupGUID=G1}. Its query is read
     * the same way as in ParseWithLink.
     */
    public static Map<String, String> ParseWithData(String data) {
        return parameters(Uri.parse(data));
    }

    private static Map<String, String> parameters(Uri uri) {
        Map<String, String> params = new HashMap<>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames())
                params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
