/*
 * Stand-in for the app base library's StoreType: the stores a build can be published in, each
 * with the prefix of its store-app links and of the matching web pages.
 */
package lib.common.app.base.store;

public enum StoreType {
    GOOGLE_PLAY("market://details?id=", "https://play.google.com/store/apps/details?id="),
    AMAZON("amzn://apps/android?p=", "https://www.amazon.com/gp/mas/dl/android?p="),
    SAMSUNG_STORE("samsungapps://ProductDetail/", "https://galaxystore.samsung.com/detail/"),
    CHINA("market://details?id=", "https://app.mi.com/details?id=");

    public final String storeUrlPrefix;
    public final String webUrlPrefix;

    StoreType(String storeUrlPrefix, String webUrlPrefix) {
        this.storeUrlPrefix = storeUrlPrefix;
        this.webUrlPrefix = webUrlPrefix;
    }
}
