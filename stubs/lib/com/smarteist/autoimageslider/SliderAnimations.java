// Stand-in for the SliderView library (com.smarteist.autoimageslider), which is not served: only the members this app calls.
package com.smarteist.autoimageslider;

/** How one page gives way to the next. */
public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
