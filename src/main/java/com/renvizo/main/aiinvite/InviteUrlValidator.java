package com.renvizo.main.aiinvite;

import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Decides which URLs belong to the invite page, and reads an invite link out of shared text. */
public final class InviteUrlValidator {
    private static final Pattern URL = Pattern.compile("https?://\\S+");

    private InviteUrlValidator() {
    }

    /** The invite link found in a text: its code, campaign and the text it came from. */
    public static final class InviteLink {
        public final String code;
        public final String campaign;
        public final String source;

        public InviteLink(String code, String campaign, String source) {
            this.code = code;
            this.campaign = campaign;
            this.source = source;
        }
    }

    /** Same scheme, host, port and path as the invite page; the query may differ. */
    public static boolean isTrusted(String url, String inviteUrl) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(inviteUrl)) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri page = Uri.parse(inviteUrl);
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(page.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(page.getHost())
                && target.getPort() == page.getPort()
                && TextUtils.equals(trimSlash(target.getPath()), trimSlash(page.getPath()));
    }

    /**
     * The first invite-page link in the text whose code is 6 to 12 capitals or digits and whose
     * campaign (when given) is 1 to 64 letters, digits, '_' or '-'; null when there is none. With
     * requireCampaign a link without a campaign does not count.
     */
    public static InviteLink parse(String text, String inviteUrl, boolean requireCampaign) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Matcher m = URL.matcher(text);
        while (m.find()) {
            String url = m.group();
            if (!isTrusted(url, inviteUrl)) {
                continue;
            }
            Uri uri = Uri.parse(url);
            String code = uri.getQueryParameter("code");
            String campaign = uri.getQueryParameter("campaign");
            if (campaign == null) {
                if (requireCampaign) {
                    continue;
                }
                campaign = "";
            }
            if (code != null && code.matches("[A-Z0-9]{6,12}")
                    && (campaign.isEmpty() || campaign.matches("[A-Za-z0-9_-]{1,64}"))) {
                return new InviteLink(code, campaign, text);
            }
        }
        return null;
    }

    private static String trimSlash(String path) {
        if (path == null) {
            return "";
        }
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
