/*
 * Adds a subscription entry built in code to a catalog scheme for the Tales or the Journals build.
 * In either branch the subscription id depends on whether the current language is exactly "ru",
 * and that id is added to installedSubscriptions even when the scheme is left unchanged. If the
 * scheme lacks that subscription, a new JournalInfo listing every journal in the local catalog is
 * placed first in a fixed category and first in scheme.subsAndPacks. When neither flag is on, no
 * argument is changed.
 */
package com.meldaro.kids.journal.catalog.subscription;

import android.content.Context;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.entity.Catalog;
import com.meldaro.kids.journal.entity.Category;
import com.meldaro.kids.journal.entity.Id;
import com.meldaro.kids.journal.entity.JournalInfo;
import com.meldaro.kids.journal.entity.Scheme;
import com.meldaro.kids.journal.config.FeatureFlags;
import lib.locale.LocaleHelper;

import java.util.Set;

public class SubscriptionInjector {
    public static void addSubscription(final Set<String> installedSubscriptions, final Scheme scheme, final Catalog localCatalog, final Context context) {
        // Tales is checked first, so if both flags were on, only the Tales subscription would be
        // added.
        if (FeatureFlags.isTales()) {
            String subscriptionId;
            // Any language other than exactly "ru", including a null result, takes the "_en" id;
            // for example "en" gives "talesubs0001_en".
            if ("ru".equals(LocaleHelper.getLanguage(context))) {
                subscriptionId = "talesubs0001";
            } else {
                subscriptionId = "talesubs0001_en";
            }

            installedSubscriptions.add(subscriptionId);

            // An existing subscription with this id means nothing more is built, which stops a
            // duplicate entry when this runs again on the same scheme.
            if (scheme.hasSubscription(subscriptionId)) {
                return;
            }

            final JournalInfo subscription = new JournalInfo();
            subscription.id = subscriptionId;
            subscription.title = context.getString(R.string.subscription_tales_title);
            // The chained assignment sets both flags to true.
            subscription.isPackOrSubscription = subscription.isSubscription = true;
            subscription.shortDescription = context.getString(R.string.subscription_tales_short_description);
            subscription.longDescription = context.getString(R.string.subscription_tales_long_description);
            subscription.price = "2";
            subscription.version = 0.3f;
            subscription.numberOfPreviews = 4;
            subscription.isProgrammatical = true;

            // Ids follow the local catalog's order; an empty catalog gives a subscription with an
            // empty id list.
            for (final JournalInfo info : localCatalog.getInfos()) {
                subscription.ids.add(new Id(info.id));
            }

            // With no such category the method returns before touching subsAndPacks, so the
            // subscription is either in both lists or in neither.
            final Category category = scheme.findCategoryById("catg0005");
            if (category != null) {
                category.journals.add(0, new Id(subscription.id));
            } else {
                return;
            }

            // Index 0 puts the new subscription ahead of existing subscriptions and packs.
            scheme.subsAndPacks.add(0, subscription);
        } else if (FeatureFlags.isJournals()) {
            String subscriptionId;
            if ("ru".equals(LocaleHelper.getLanguage(context))) {
                subscriptionId = "subs0001";
            } else {
                subscriptionId = "subs0001_en";
            }

            installedSubscriptions.add(subscriptionId);

            if (scheme.hasSubscription(subscriptionId)) {
                return;
            }

            final JournalInfo subscription = new JournalInfo();
            subscription.id = subscriptionId;
            subscription.title = context.getString(R.string.subscription_journals_title);
            subscription.isPackOrSubscription = subscription.isSubscription = true;
            subscription.shortDescription = context.getString(R.string.subscription_journals_short_description);
            subscription.longDescription = context.getString(R.string.subscription_journals_long_description);
            subscription.price = "3";
            subscription.version = 0.3f;
            subscription.numberOfPreviews = 4;
            subscription.isProgrammatical = true;

            for (final JournalInfo info : localCatalog.getInfos()) {
                subscription.ids.add(new Id(info.id));
            }

            final Category category = scheme.findCategoryById("catg0000");
            if (category != null) {
                category.journals.add(0, new Id(subscription.id));
            } else {
                return;
            }

            scheme.subsAndPacks.add(0, subscription);
        }
    }
}
