/*
 * Single-method callback that receives the result of a gift list load.
 */
package net.fenvaro.android.xmlparser;

import java.util.ArrayList;

/**
 * Receives the gift list once DialogXmlParseTask has loaded it.
 */
public interface LoadAppInfoListener {
    boolean onAppInfoLoaded(ArrayList<GiftEntity> giftList);
}
