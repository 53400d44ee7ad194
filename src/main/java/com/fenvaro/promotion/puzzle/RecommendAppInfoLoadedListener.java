package com.fenvaro.promotion.puzzle;

/**
 * Implemented by callers that need to know when the promoted app information has finished loading.
 */
public interface RecommendAppInfoLoadedListener {
    /**
     * Notify the application that the application information has been loaded and that it is possible to judge whether it is also available
     * With several applications to promote inside the APP
     */
    void onAppInfoLoaded();
}
