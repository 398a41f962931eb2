package com.mivorix.changehome.ui.loader;

/**
 * Look of the loading indicator a request shows.
 */
public enum LoaderStyle {
    BallSpinFadeLoaderIndicator
}
