package com.renvizo.main.aiinvite;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Invite links found on the clipboard. A ticket holds one such link for one user; it is confirmed
 * once the page bound its code, and only then may the clipboard be cleared. pendingTicket is the
 * one ticket handed from the screen that found the link to the invite page (by its id).
 */
public final class InviteClipboardManager {
    public static final InviteClipboardManager INSTANCE = new InviteClipboardManager();
    public static ClipboardTicket pendingTicket;

    /** Advanced each time an invite page closes. */
    public long generation;

    private InviteClipboardManager() {
    }

    /** Drops the ticket waiting to be claimed. */
    public void invalidate() {
        if (pendingTicket != null) {
            pendingTicket.release();
        }
        pendingTicket = null;
    }

    /** The text of the clip's first item, or null. */
    public static String extractText(ClipData data) {
        if (data == null || data.getItemCount() == 0) {
            return null;
        }
        CharSequence text = data.getItemAt(0).getText();
        return text == null ? null : text.toString();
    }

    /** A SHA-256 of the text (package name mixed in), so the clip can be recognised without keeping it. */
    public static String computeSignature(Context context, String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(context.getPackageName().getBytes(StandardCharsets.UTF_8));
            digest.update(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static final class ClipboardTicket {
        public final String id = UUID.randomUUID().toString();
        public final Context context;
        public final InviteUrlValidator.InviteLink link;
        public final long userId;
        public final String clipSignature;
        public boolean confirmed;
        public boolean released;

        public ClipboardTicket(Context context, InviteUrlValidator.InviteLink link, ClipData data, String userId) {
            this.context = context.getApplicationContext();
            this.link = link;
            this.userId = AIInviteActivity.userIdOf(userId);
            this.clipSignature = computeSignature(context, extractText(data));
        }

        /** The page bound this ticket's code. */
        public void confirm() {
            if (!released) {
                confirmed = true;
            }
        }

        public boolean isConfirmed() {
            return confirmed && !released;
        }

        /** Empties the clipboard if it still holds this ticket's text. */
        public void clearClipboard() {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) {
                return;
            }
            String current = extractText(clipboard.getPrimaryClip());
            if (!computeSignature(context, current).equals(clipSignature)) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                clipboard.clearPrimaryClip();
            } else {
                clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
            }
        }

        public void release() {
            released = true;
            if (pendingTicket == this) {
                pendingTicket = null;
            }
        }
    }
}
