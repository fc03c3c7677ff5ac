/*
 * Holds store and product constants. The store the app is built for is named once, a fixed map
 * links product names to store product ids, and tale packs each list the product names they
 * bundle. defaultStore drives the store-specific paths and URL fallbacks in AppUtils. Fields in an
 * interface are implicitly public static final, and the nested TalePack class is implicitly public
 * and static, so all of this is shared process-wide.
 */
package com.meldaro.kids.journal.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.common.app.base.store.StoreType;

public interface ProductConstants {

    /**
     * Compared against StoreType values throughout AppUtils, so changing it here changes store
     * paths, store checks and link fallbacks together.
     */
    StoreType defaultStore = StoreType.GOOGLE_PLAY;

    /**
     * An anonymous HashMap subclass filled by an instance initializer. It holds 45 entries with
     * distinct keys. It stays mutable, and its iteration order is not the order of the put calls.
     */
    Map<String, String> productIds = new HashMap<String, String>() {{
        put("com.meldaro.tales.packmega", "talepack0001");
        put("com.meldaro.tales.sevenkozl", "tale0005");
        put("com.meldaro.tales.kolobok", "tale0006");
        put("com.meldaro.tales.teremok", "tale0007");
        put("com.meldaro.tales.kurochka", "tale0008");
        put("com.meldaro.tales.masha", "tale0009");
        put("com.meldaro.tales.twogreedybears", "tale0010");
        put("com.meldaro.tales.threebears", "tale0011");
        put("com.meldaro.tales.taleaboutfish", "tale0012");
        put("com.meldaro.tales.krylaty", "tale0013");
        put("com.meldaro.tales.rooster", "tale0014");
        put("com.meldaro.tales.manandbear", "tale0015");
        put("com.meldaro.tales.lisaidrozd", "tale0016");
        put("com.meldaro.tales.princess", "tale0017");
        put("com.meldaro.tales.morozko", "tale0018");
        put("com.meldaro.tales.kasha", "tale0019");
        put("com.meldaro.tales.rabbitshut", "tale0020");
        put("com.meldaro.tales.cockerelandmillstones", "tale0021");
        put("com.meldaro.tales.cotofey", "tale0022");
        put("com.meldaro.tales.tsarevnalyagushka", "tale0023");
        put("com.meldaro.tales.tomthumb", "tale0024");
        put("com.meldaro.tales.animalswinter", "tale0025");
        put("com.meldaro.tales.flyingship", "tale0026");
        put("com.meldaro.tales.geese", "tale0027");
        put("com.meldaro.tales.pussinboots", "tale0028");
        put("com.meldaro.tales.elena", "tale0029");
        put("com.meldaro.tales.heronandcrane", "tale0030");
        put("com.meldaro.tales.redhood", "tale0032");
        put("com.meldaro.tales.nikita", "tale0034");
        put("com.meldaro.tales.zhiharka", "tale0033");
        put("com.meldaro.tales.cinderella", "tale0035");
        put("com.meldaro.tales.spica", "tale0036");
        put("com.meldaro.tales.howagoatbuiltahut", "tale0038");
        put("com.meldaro.tales.therewasadog", "tale0037");
        put("com.meldaro.tales.twofrosts", "tale0039");
        put("com.meldaro.tales.crownking", "tale0043");
        put("com.meldaro.tales.priestandbald", "tale0040");
        put("com.meldaro.tales.sisteralenushka", "tale0042");
        put("com.meldaro.tales.pan", "tale0046");
        put("com.meldaro.tales.sivko", "tale0047");
        put("com.meldaro.tales.bychok", "tale0048");
        put("com.meldaro.tales.babayaga", "tale0045");
        put("com.meldaro.tales.ladushki", "tale0044");
        put("com.meldaro.tales.lisichkasoskalochkoi", "tale0049");
        put("com.meldaro.tales.dolphins", "tale0041");
    }};

    class TalePack {

        /**
         * Must stay above the static block: static initializers run in textual order, and the
         * constructor's register call would otherwise hit a null map.
         */
        public static final Map<String, TalePack> packs = new HashMap<String, TalePack>();

        static {
            // Each pack lists 11 product names. The constructor already registers every pack under
            // its name, so these outer put calls store the same object again under the same key.
            packs.put("com.meldaro.tales.pack",
                    new TalePack("com.meldaro.tales.pack",
                            "com.meldaro.tales.sevenkozl",
                            "com.meldaro.tales.kolobok",
                            "com.meldaro.tales.teremok",
                            "com.meldaro.tales.kurochka",
                            "com.meldaro.tales.masha",
                            "com.meldaro.tales.twogreedybears",
                            "com.meldaro.tales.threebears",
                            "com.meldaro.tales.taleaboutfish",
                            "com.meldaro.tales.krylaty",
                            "com.meldaro.tales.rooster",
                            "com.meldaro.tales.manandbear"));
            packs.put("com.meldaro.tales.pack2",
                    new TalePack("com.meldaro.tales.pack2",
                            "com.meldaro.tales.lisaidrozd",
                            "com.meldaro.tales.princess",
                            "com.meldaro.tales.morozko",
                            "com.meldaro.tales.kasha",
                            "com.meldaro.tales.rabbitshut",
                            "com.meldaro.tales.cockerelandmillstones",
                            "com.meldaro.tales.cotofey",
                            "com.meldaro.tales.tsarevnalyagushka",
                            "com.meldaro.tales.tomthumb",
                            "com.meldaro.tales.animalswinter",
                            "com.meldaro.tales.flyingship"));
            packs.put("com.meldaro.tales.pack3",
                    new TalePack("com.meldaro.tales.pack3",
                            "com.meldaro.tales.geese",
                            "com.meldaro.tales.pussinboots",
                            "com.meldaro.tales.elena",
                            "com.meldaro.tales.heronandcrane",
                            "com.meldaro.tales.redhood",
                            "com.meldaro.tales.nikita",
                            "com.meldaro.tales.zhiharka",
                            "com.meldaro.tales.cinderella",
                            "com.meldaro.tales.spica",
                            "com.meldaro.tales.howagoatbuiltahut",
                            "com.meldaro.tales.therewasadog"));
        }

        /**
         * Product names in the order given to the constructor.
         */
        private final List<String> products = new ArrayList<String>();

        /**
         * Private, so packs are only created in the static block above. The public register lets
         * other code add or replace entries.
         */
        private TalePack(String pack, String...products) {
            this.products.addAll(Arrays.asList(products));
            register(pack, this);
        }

        public static void register(String pack, TalePack talePack) {
            packs.put(pack, talePack);
        }

        public List<String> getProducts() {
            // Returns a copy, so callers can reorder or modify it without changing the pack.
            return new ArrayList<String>(products);
        }
    }
}
