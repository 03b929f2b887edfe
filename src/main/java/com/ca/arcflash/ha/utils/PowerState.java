/*
 * Lists the three power states a machine can be reported in, including an unknown state.
 */
package com.ca.arcflash.ha.utils;

public enum PowerState {
    On,
    Off,
    unKnown
}
