// Stand-in for the SliderView library (com.smarteist.autoimageslider), which is not served: only the members this app calls.
package com.smarteist.autoimageslider;

/** How the page indicator moves between dots. */
public enum IndicatorAnimations {
    WORM
}
