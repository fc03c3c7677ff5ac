/*
 * Downloads an XML list of banners from a URL and turns each banner element into a Banner holding
 * a type, a data string and an image name. load opens the stream, moves the pull parser onto the
 * root tag and hands it to parseBanners, which walks the root's children and reads each banner's
 * attributes through parseBanner. Any failure while fetching or parsing gives an empty list
 * instead of an exception.
 */
package com.meldaro.kids.journal.catalog.main.banner;

import android.util.Xml;

import com.meldaro.kids.journal.util.CatalogFiles;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Banner {

    public BannerType type;
    public String data;
    public String image;

    public static enum BannerType {
        LINK, JOURNAL, CATEGORY;

        public static BannerType fromString(String s) {
            if (LINK.toString().equalsIgnoreCase(s)) return LINK;
            if (JOURNAL.toString().equalsIgnoreCase(s)) return JOURNAL;
            if (CATEGORY.toString().equalsIgnoreCase(s)) return CATEGORY;

            // Matching ignores case, so "Link" and "LINK" both give LINK; a missing or unknown
            // type gives null, which the click handler treats as no action.
            return null;
        }
    }

    public static List<Banner> load(String url) {
        InputStream bannersStream = null;
        try {
            URL bannerUrl = new URL(url);
            bannersStream = bannerUrl.openStream();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(bannersStream, null);
            // Skips the XML declaration and whitespace to reach the root start tag, which
            // parseBanners then requires to be named banners.
            parser.nextTag();

            return parseBanners(parser);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CatalogFiles.closeQuietly(bannersStream);
        }

        // Reached only when fetching or parsing threw; the stream has already been closed by then.
        return new ArrayList<Banner>();
    }

    private static List<Banner> parseBanners(XmlPullParser parser) throws IOException, XmlPullParserException {
        List<Banner> banners = new ArrayList<Banner>();
        parser.require(XmlPullParser.START_TAG, null, "banners");
        while (parser.next() != XmlPullParser.END_TAG) {
            if ("banner".equals(parser.getName())) {
                banners.add(parseBanner(parser));
                // skip the banner's end tag
                parser.next();
            }
        }

        return banners;
    }

    private static Banner parseBanner(XmlPullParser parser) {
        Banner banner = new Banner();
        banner.data = parser.getAttributeValue(null, "data");
        banner.image = parser.getAttributeValue(null, "img");
        banner.type = BannerType.fromString(parser.getAttributeValue(null, "type"));

        return banner;
    }

}
