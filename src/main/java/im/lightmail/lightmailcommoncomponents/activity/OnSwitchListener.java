package im.lightmail.lightmailcommoncomponents.activity;

/**
 * Told when the picture viewer switches between portrait and landscape.
 */
interface OnSwitchListener {
    void onSwitch(boolean landscape);
}
