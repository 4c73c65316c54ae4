/*
 * Hands out a new XmlPullParser on each call from one factory that is created lazily, on first
 * use, under a lock on the class; callers get null when the factory or the parser can't be
 * created.
 */
package com.android.activateutil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLManager {

    private static XmlPullParserFactory factory;

    private XMLManager() {
    }

    public static XmlPullParser getInstance() {

        XmlPullParser xpp = null;
        try {
            if (factory == null) {
                synchronized (XMLManager.class) {
                    if (factory == null) {
                        factory = XmlPullParserFactory.newInstance();
                    }
                }
            }
            xpp = factory.newPullParser();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return xpp;
    }

}
