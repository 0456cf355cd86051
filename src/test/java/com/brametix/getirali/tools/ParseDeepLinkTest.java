/*
 * Checks that the deep-link parser turns a link into a map of its query parameters. A
 * custom-scheme group link gives its GroupGUID, and a web referral link gives its
 * WalletIdentifier; in each case the other key is absent.
 */
package com.brametix.getirali.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseDeepLinkTest {

    @Test
    public void groupAndReferralLinksGiveTheirIdentifiers() {
        Map<String, String> group = ParseDeepLink.ParseWithData("getirali://UserGroup?GroupGUID=6f1c-22");
        assertEquals("6f1c-22", group.get("GroupGUID"));
        assertNull(group.get("WalletIdentifier"));

        // "%2B" is percent-decoded to '+', so the map holds W+17 and not the raw text.
        Map<String, String> referral = ParseDeepLink.ParseWithLink("https://www.fotoapp.example/Referral/Connect?WalletIdentifier=W%2B17");
        assertEquals("W+17", referral.get("WalletIdentifier"));
        assertNull(referral.get("GroupGUID"));
    }
}
