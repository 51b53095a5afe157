package prefs

/**
 * The new-user start-up popups' preferences; its class is the lock that orders their reads and
 * writes (NewUserLaunchPaywallTask takes it).
 */
object NewUserPopupPrefs
